package com.ellerix.web.dao.invoice;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ellerix.web.domain.InvoiceUsercache;

import org.springframework.stereotype.Component;

/**
 * Mapper for InvoiceUsercache; queries beyond the inherited BaseMapper methods look rows up by
 * unionId.
 */
@Component
public interface InvoiceUsercacheDao extends BaseMapper<InvoiceUsercache> {

      InvoiceUsercache selectByUnionId(String unionId);

      /**
       * Distinct from the inherited updateById; returns the affected row count.
       */
      int update(InvoiceUsercache invoiceUsercache);
}
