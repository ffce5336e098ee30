package com.ellerix.web.common.constants;

public interface PayWayContants {
    //现金支付
    Integer CASH = 1;
    //微信支付
    Integer WECHAT = 2;
    //支付宝
    Integer ALIPAY = 3;
    //银联闪付
    Integer UNIONPAY = 4;
}
