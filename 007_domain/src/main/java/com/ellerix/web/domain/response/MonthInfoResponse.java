package com.ellerix.web.domain.response;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class MonthInfoResponse implements Serializable{
    private int   monthId; //月卡ID
    private Long   productId; //产品ID
    private String productName; //产品名称
    private String parkCode;    //集团标识码
    private String parkName;    //集团名称
    private String plateNum;    //月卡车牌号
    private String cardOwner;   //车主姓名
    private String phone;       //车主电话
    private Date startTime;     //月卡开始时间
    private Date endTime;       //月卡结束时间
    private int plotCount;      //车位数
    private int status;         //状态(-1停用、1正常、3已过期、4已作废)
    private String plotNum;     //月卡车位号
}
