// Stand-in for the API gateway's e-invoice record page request
package com.ellerix.api.request;

import java.io.Serializable;
import java.util.Date;
import lombok.Data;

@Data
public class InvoicePageRequest implements Serializable {
    private Integer pageNo;
    private Integer pageSize;
    private Date startTime;
    private Date endTime;
    private Integer source;
}
