// Stands in for the cloudcenter server's API: response OrderPayDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

import java.util.Date;

@Data
public class OrderPayDto {
    private Long id;
    private String parkCode;
    private String orderNum;
    private String plateNumber;
    private String userAccount;
    private String tradeNo;
    private String parkName;
    private Integer type;
    private Integer payWay;
    private Integer payChannel;
    private Date payTime;
    private String totalPrice;
    private String paidPrice;
    private String discountPrice;
}
