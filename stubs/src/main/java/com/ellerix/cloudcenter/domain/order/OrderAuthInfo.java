// Stands in for the cloudcenter server's API: domain object OrderAuthInfo.
package com.ellerix.cloudcenter.domain.order;

import lombok.Data;

import java.util.Date;

@Data
public class OrderAuthInfo {
    private String authNum;
    private Date createTime;
    private String authAccount;
    private String operAccount;
    private String remark;
    private String totalPrice;
    private String orderNum;
    private int parkId;
    private Integer inandoutId;
    private Integer status;
    private Integer authStatus;
    private String upPrice;
}
