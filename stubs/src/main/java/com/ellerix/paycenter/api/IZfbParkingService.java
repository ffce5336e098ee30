// Stand-in for the pay center's Alipay parking-pay service
package com.ellerix.paycenter.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.api.request.AliParkingOrderRequest;
import com.ellerix.paycenter.api.response.AliParkingQueryPlateNumResponse;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;

public interface IZfbParkingService {
    ObjectResponse<AliParkingQueryPlateNumResponse> queryPlateNum(String authCode, String parkingId, String carId);
    ObjectResponse<UnifiedOrderResponse> doUnifiedOrder(AliParkingOrderRequest request);
}
