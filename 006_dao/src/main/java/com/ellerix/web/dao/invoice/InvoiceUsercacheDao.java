/*
 * MyBatis-Plus mapper for invoice buyer details cached per union id, adding lookup and overwrite
 * by that id.
 */
package com.ellerix.web.dao.invoice;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ellerix.web.domain.InvoiceUsercache;

import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import org.springframework.stereotype.Component;

@Component
public interface InvoiceUsercacheDao extends BaseMapper<InvoiceUsercache> {

      /**
       * Without ORDER BY, duplicates yield whichever row the database returns first; null when
       * none.
       */
      @Select("SELECT * FROM invoice_usercache WHERE union_id = #{unionId} LIMIT 1")
      InvoiceUsercache selectByUnionId(String unionId);

      /**
       * Sets all four buyer columns, nulls included, on every row matching unionId; returns the
       * affected row count.
       */
      @Update("UPDATE invoice_usercache SET buyer_title_type = #{buyerTitleType}, buyer_title = #{buyerTitle}, buyer_taxcode = #{buyerTaxcode}, buyer_email = #{buyerEmail} WHERE union_id = #{unionId}")
      int update(InvoiceUsercache invoiceUsercache);
}
