// Stand-in for the pay center's WeChat/Alipay sign-in and key service
package com.ellerix.paycenter.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface IAuthorizationService {
    ObjectResponse<String> getAuthLink4Wx(String parkCode, String redirectUrl);
    ObjectResponse<String> getAuthLink4Ali(String parkCode, String redirectUrl);
    ObjectResponse<String> getRedpackAuthLink4Wx(String parkCode, Integer redpackModel, String redirectUrl);
    ObjectResponse<String> getYzAuthLink4Wx(String redirectUrl);
    ObjectResponse<String> getWxOpenId(String code, String parkCode);
    ObjectResponse<String> getAliUserId(String code, String parkCode);
    ObjectResponse<String> getCcbPubKey(String parkCode);
    ObjectResponse<String> getSecurityByPid(String pid);
}
