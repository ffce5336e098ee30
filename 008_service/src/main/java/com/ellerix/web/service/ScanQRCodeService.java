package com.ellerix.web.service;

import com.ellerix.commonbase.domain.OrderInfo;
import com.ellerix.commonbase.domain.response.ObjectResponse;

/**
 * Looks up a plate's order and a user's plateless record in a park.
 */
public interface ScanQRCodeService {
    ObjectResponse<OrderInfo> searchExist(String plateNum, String parkCode);

    /**
     * Returns a plate number when this user has a plateless record in the park; blank otherwise.
     */
    String noplateExist(String unionId, String parkCode);
}
