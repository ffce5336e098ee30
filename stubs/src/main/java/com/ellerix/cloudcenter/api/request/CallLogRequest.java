// Stands in for the cloudcenter server's API: request CallLogRequest.
package com.ellerix.cloudcenter.api.request;

import lombok.Data;

@Data
public class CallLogRequest {
    private String parkCode;
    private String aisleCode;
    private String messageCode;
    private Integer direction;
    private Integer action;
    private String deviceCode;
    private String operAccount;
}
