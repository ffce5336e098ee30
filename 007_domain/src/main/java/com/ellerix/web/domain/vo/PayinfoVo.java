/*
 * Payment record for one park and plate, with Lombok getters, setters and toString; amount and
 * timestamp are held as strings, next to the trade number, type and sign.
 */
package com.ellerix.web.domain.vo;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class PayinfoVo {
    private Long parkId;
    private String parkCode;
    private String parkName;
    private String plateNum;
    private String productName;
    private Date payTime;
    private String amount;
    private String tradeNo;
    private String timestamp;
    private Integer type;
    private String sign;
}
