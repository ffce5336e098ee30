/*
 * Stores the last invoice title a user gave. InvoiceServiceImpl writes it after a successful
 * single submission and reads it by unionId.
 */
package com.ellerix.web.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

/**
 * 用户最近一次开票抬头 (table invoice_usercache)
 */
@Data
public class InvoiceUsercache {
    /**
     * The database generates the key on insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    private String unionId;
    /** 抬头类型 0-个人，1-单位 */
    private Integer buyerTitleType;
    private String buyerTitle;
    private String buyerTaxcode;
    private String buyerEmail;
}
