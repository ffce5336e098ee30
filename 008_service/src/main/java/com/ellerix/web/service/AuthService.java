package com.ellerix.web.service;

/**
* Title: 支付宝支付相关
*
*/
public interface AuthService {
    /**
     * 获取支付宝授权码
     * @param redirectUrl
     * @param parkCode
     * @return
     */
    public String getUrl(String parkCode, String redirectUrl) ;

    /**
     * Builds a redirect URL for red-envelope change; the Alipay implementation always throws
     * instead.
     */
    public String getRedpackUrl(String parkCode, String redirectUrl, Integer redpackModel);

    public String getUnionId(String code, String parkCode) ;

}
