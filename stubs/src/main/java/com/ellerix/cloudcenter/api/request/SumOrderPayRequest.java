// Stands in for the cloudcenter server's API: request SumOrderPayRequest.
package com.ellerix.cloudcenter.api.request;

import lombok.Data;

@Data
public class SumOrderPayRequest {
    private Integer payStatus;
    private Long parkId;
    private Long payTimeStart;
    private Long payTimeEnd;
}
