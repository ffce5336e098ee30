// Stands in for the cloudcenter server's API: response OrderAuthDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

import java.util.Date;

@Data
public class OrderAuthDto {
    private String authNum;
    private String orderNum;
    private String plateNum;
    private String parkName;
    private String totalPrice;
    private String upPrice;
    private String remark;
    private Integer status;
    private Integer authStatus;
    private String operAccount;
    private String authAccount;
    private Date createTime;
}
