// Stand-in for the pay center's unified order answer
package com.ellerix.paycenter.domain.normalpay.response;

import java.io.Serializable;
import lombok.Data;

@Data
public class UnifiedOrderResponse implements Serializable {
    private String tradeNo;
    private String selectTradeType;
    private String payInfo;
}
