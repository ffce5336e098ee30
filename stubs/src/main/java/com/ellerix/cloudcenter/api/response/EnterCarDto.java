// Stands in for the cloudcenter server's API: response EnterCarDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

import java.util.Date;

@Data
public class EnterCarDto {
    private Long id;
    private String parkCode;
    private String parkName;
    private String orderNum;
    private String plateNumber;
    private String enterName;
    private String parkTimeStr;
    private String imgUrl;
    private Date enterTime;
    private Integer type;
    private Integer reliability;
}
