// Stand-in for the API gateway's WeChat service
package com.ellerix.api;

import com.ellerix.api.response.WxOcrResponse;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface WxService {
    ObjectResponse getToken(String appid);
    ObjectResponse getTicket(String appid);
    ObjectResponse getOpenId(String appid, String authCode);
    ObjectResponse<WxOcrResponse> ocrImage(byte[] bytes, String dir, String fileName, Integer type);
}
