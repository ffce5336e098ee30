// Stand-in for the API gateway's issued e-invoice (paper view)
package com.ellerix.api.domain.response.invoice;

import java.io.Serializable;
import java.util.Date;
import lombok.Data;

@Data
public class InvoicePaperInfoResponse implements Serializable {
    private String orderId;
    private String invoiceCode;
    private String invoiceNo;
    private String buyerTitle;
    private String buyerTaxcode;
    private String productName;
    private String amount;
    private Date issueTime;
}
