// Stand-in for the pay center's payment service
package com.ellerix.paycenter.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;

public interface IPayCenterService {
    ObjectResponse<UnifiedOrderResponse> doUnifiedOrder(UnifiedOrderRequest request);
    ObjectResponse getAdVert(String ip, String userAgent, Integer type);
}
