package com.ellerix.web.service;

/**
* Title: 支付宝支付相关
*
*/
public interface LoginService {


    /**
     * 登陆获取授权码
     * @param payType  0:微信，1:支付宝
     * @param parkCode 车场编码
     * @param redirectUrl 重定向地址
     * @return
     */
    public String getLoginUrl(Integer payType,String parkCode,String redirectUrl);


    /**
     * 登陆获取授权码,支付宝红包找零用
     * @param payType  0:微信，1:支付宝
     * @param parkCode 车场编码
     * @param redirectUrl 重定向地址
     * @param redpackModel 1企业红包，2普通红包
     * @return
     */
    public String getRedpackLoginUrl(Integer payType, String parkCode, String redirectUrl, Integer redpackModel);

    /**
     * 微信预支付，根据code换取openId
     * @param payType  0:微信，1:支付宝
     * @param code
     * @param parkCode
     * @return
     */
    public String getUnionId(Integer payType, String code,String parkCode);


}
