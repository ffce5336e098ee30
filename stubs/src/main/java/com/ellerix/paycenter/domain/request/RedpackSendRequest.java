// Stand-in for the pay center's red-packet (change) send request
package com.ellerix.paycenter.domain.request;

import java.io.Serializable;
import lombok.Data;

@Data
public class RedpackSendRequest implements Serializable {
    private String parkCode;
    private String tradeNo;
    private Integer amount;
    private String unionId;
    private Integer type;
    private Integer redpackModel;
    private String sendName;
}
