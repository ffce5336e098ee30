package com.ellerix.web.domain;

import com.ellerix.commonbase.utils.DataChangeTools;
import com.ellerix.commonbase.utils.SignTools;

import java.net.URLEncoder;
import java.util.Map;

import lombok.Data;

/**
 * 统一下单的参数定义
 *
 */
@Data
public class UnifiedOrderVo {
    private static final String KEY = "SIGN_KEY_PLACEHOLDER";
    private String parkCode;
    private String orderNum;
    private String tradeNo;
    private String spbillCreateIp;
    private String openId;
    private String userId;
    private Integer payWay;
    private String unpayPrice;
    private String plateNum;
    private String selectTradeType;
    private String channelId;
    private String sign;
    private Long enterTime;
    private String retUrl;
    private String version;

    /**
     * 组织参数为字符串（车牌号url编码，不含ip）
     */
    public String createLinkStr() {
        try {
            String plateNum = URLEncoder.encode(this.plateNum, "utf-8");
            //param记录参数并移除ip
            Map<String, Object> param = SignTools.convertMap(this);
            param.put("plateNum", plateNum);
            param.remove("spbillCreateIp");
            String str = DataChangeTools.createLinkString(param);
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 签名验证（不含ip）
     */
    public boolean verifySign() {
        boolean res;
        try {
            String ip = this.spbillCreateIp;
            setSpbillCreateIp(null);
            res = SignTools.verifyMD5Sign(this, KEY);
            setSpbillCreateIp(ip);
        } catch (Exception e) {
            return false;
        }
        return res;
    }

    /**
     * 设置签名
     */
    public void setSign() {
        try {
            String ip = spbillCreateIp;
            setSpbillCreateIp(null);
            String sign = SignTools.sign(this, KEY);
            setSign(sign);
            setSpbillCreateIp(ip);
        } catch (Exception e) {
            setSign(null);
        }
    }
}
