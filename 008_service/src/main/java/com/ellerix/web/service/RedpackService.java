package com.ellerix.web.service;

import org.springframework.ui.Model;

/**
 * Sends payment change back to the user as a red envelope.
 */
public interface RedpackService {
    /**
     * 支付宝红包找零
     * @param orderId
     * @param redpackModel
     * @param redpackAmount
     * @param model
     * @return
     */
    String send(String orderId, String payWay, Integer redpackModel, Integer redpackAmount, Model model);

    /**
     * Variant that takes park code and union id directly instead of an order id.
     */
    String sendV2(String parkCode, String unionId, Integer redpackAmount, Model model);

    String query(String outBizNo, String type);
}
