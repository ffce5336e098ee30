// Stands in for the cloudcenter server's API: request FlowRequest.
package com.ellerix.cloudcenter.api.request;

import lombok.Data;

@Data
public class FlowRequest {
    private String parkIdList;
    private Integer type;
}
