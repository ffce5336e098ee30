// Stands in for the cloudcenter server's API: response ExitCarDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

import java.util.Date;

@Data
public class ExitCarDto {
    private Long id;
    private String parkCode;
    private String parkName;
    private String exitName;
    private String orderNo;
    private Date enterTime;
    private Date exitTime;
    private String paidPrice;
    private String totalPrice;
    private String discountPrice;
    private String plateNumber;
    private String enterName;
    private String parkTimeStr;
    private String enterImg;
    private String exitImg;
    private Integer type;
    private Long parkTime;
}
