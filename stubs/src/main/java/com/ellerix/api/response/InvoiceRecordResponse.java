// Stand-in for the API gateway's e-invoice record
package com.ellerix.api.response;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import lombok.Data;

@Data
public class InvoiceRecordResponse implements Serializable {
    private String orderId;
    private Integer mpUserId;
    private List<String> tradeNos;
    private List<String> plateNums;
    private Integer buyerTitleType;
    private String buyerTitle;
    private String buyerTaxcode;
    private String buyerEmail;
    private String productName;
    private String amount;
    private Integer source;
    private Integer status;
    private Date createTime;
}
