package com.ellerix.web.domain.response;

import lombok.Data;

import java.io.Serializable;

/**
 * <p>
 * 进场车辆信息
 * </p >
 */
@Data
public class BossQueryEnexResponse implements Serializable {

    private String parkName;//停车场名称
    private String orderNum;//订单号
    private String plateNumber;//车牌号
    private Integer type;//1-进场 2-出场
    private String typeStr;//1-进场 2-出场
    private String enterTime;//进场时间
    private String exitTime;//出场时间
    private String parkTimeStr;//停车时长
    private String enterName;//通道
    private String imgUrl;//缩略图
    private String paidPrice;//已支付金额
    private String enterImage;//入场图
    private String exitImage;//出场图
    private String totalPrice;//应收金额
    private String discountPrice;//优惠金额
}
