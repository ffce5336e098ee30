package com.ellerix.web.service;

import com.ellerix.commonbase.domain.OrderInfo;
import com.ellerix.commonbase.domain.response.ObjectResponse;

/**
 * Finds an order from a scanned value for the given pay type.
 */
public interface ScanQRCodeService {
    ObjectResponse<OrderInfo> searchExist(String orderVal, String payType);

    /**
     * Returns a plate number when this user has a plateless record in the park; blank otherwise.
     */
    String noplateExist(String unionId, String parkId);
}
