// Stand-in for the pay center's red-packet (change) service
package com.ellerix.paycenter.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.domain.request.RedpackSendRequest;

public interface IRedpackService {
    ObjectResponse sendRedpack(RedpackSendRequest request);
    ObjectResponse sendRedpackV2(String preId, Integer way, String unionId, String sendName);
    ObjectResponse queryRedpack(String parkCode, String tradeNo);
}
