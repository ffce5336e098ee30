// Stands in for the cloudcenter server's API: response WorkRecordDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

import java.util.Date;

@Data
public class WorkRecordDto {
    private Integer id;
    private String parkCode;
    private Date startTime;
    private Integer count;
    private String money;
}
