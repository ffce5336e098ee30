// Stand-in for the API gateway's e-invoice issue request
package com.ellerix.api.domain.request.invoice;

import java.io.Serializable;
import java.util.List;
import lombok.Data;

@Data
public class InvoiceSubmitRequest implements Serializable {
    private Integer mpUserId;
    private String unionId;
    private String parkCode;
    private List<String> tradeNos;
    private List<String> plateNums;
    private Integer buyerTitleType;
    private String buyerTitle;
    private String buyerTaxcode;
    private String buyerEmail;
    private String productName;
    private String amount;
    private Integer source;
}
