package com.ellerix.web.service;

import org.springframework.ui.Model;

/**
 * Sends payment change back to the user as a red envelope.
 */
public interface RedpackService {
    /**
     * 支付宝红包找零
     * @param parkCode
     * @param tradeNo
     * @param amount
     * @param redpackModel
     * @param model
     * @return
     */
    String send(String parkCode, String tradeNo, Integer amount, Integer redpackModel, Model model);

    /**
     * Variant that takes a preId instead of a trade number and amount.
     */
    String sendV2(String parkCode, String preId, Integer redpackModel, Model model);

    String query(String parkCode, String tradeNo);
}
