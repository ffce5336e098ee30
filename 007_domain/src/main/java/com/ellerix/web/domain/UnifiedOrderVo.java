/*
 * Holds a payment order request and handles its signing: createLinkStr turns the fields into a
 * parameter string, setSign computes the signature and verifySign checks one through SignTools.
 * Both signing paths blank the client IP around the call so its value does not take part. The
 * secret is a static field, filled in when Spring builds the nested SignKey bean.
 */
package com.ellerix.web.domain;

import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.SignTools;
import lombok.Data;
import lombok.ToString;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import java.net.URLEncoder;
import java.util.Map;

@Data
@ToString
public class UnifiedOrderVo {

    /**
     * Shared by every instance, and null until Spring constructs SignKey, so signing before then
     * passes a null key.
     */
    private static String KEY;
    private String parkCode;//车场编码
    private String orderNum;//平台订单号
    private String tradeNo;//商户流水号
    private String spbillCreateIp;//客户端ip
    private String openId;
    private String userId;//用户id
    private Integer payWay;//支付方式
    private String unpayPrice;//未支付金额
    private String plateNum;//车牌号
    private String selectTradeType;//交易类型
    private String channelId;//支付渠道id
    private String sign;//签名
    private Long enterTime;
    private String retUrl;//支付后返回路径
    private String version;//版本
    private String type;//入场记录类型（无牌车）

    public String createLinkStr() {
        try {
            // Encoded on its own and then written over the raw value in the map. A null plate
            // number throws here, and the method returns null.
            String plateNum = URLEncoder.encode(this.plateNum, "utf-8");
            Map<String, Object> params = SignTools.convertMap(this);
            params.put("plateNum", plateNum);
            // The client IP is left out of the link string, as it is left out of signing.
            params.remove("spbillCreateIp");
            return DataChangeTools.createLinkString(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean verifySign() {
        try {
            String spbillCreateIp = this.spbillCreateIp;
            // The IP is blanked so its value cannot affect the check, then restored so callers see
            // the object unchanged.
            setSpbillCreateIp(null);
            boolean res = SignTools.verifyMD5Sign(this, KEY);
            setSpbillCreateIp(spbillCreateIp);
            return res;
        } catch (Exception e) {
            return false;
        }
    }

    public void setSign() {
        try {
            String spbillCreateIp = this.spbillCreateIp;
            setSpbillCreateIp(null);
            setSign(SignTools.sign(this, KEY));
            setSpbillCreateIp(spbillCreateIp);
        } catch (Exception e) {
            // On failure the signature is cleared rather than left with a stale value.
            setSign(null);
        }
    }

    /**
     * 签名密钥取自配置 web.unifiedOrder.signKey
     */
    @Component
    static class SignKey {
        /**
         * Because the key is written into a static from a bean constructor, it is only available
         * once the Spring context has created this bean.
         */
        SignKey(@Value("${web.unifiedOrder.signKey}") String key) {
            KEY = key;
        }
    }
}
