// Stand-in for the partner library's (merchant onboarding) onboarding request to a pay channel
package com.ellerix.partner.api.request;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

@Data
public class BaseApplyBusinessRequest implements Serializable {
    private Integer parkId;
    private String channel;
    private Object data;

    @Getter
    @AllArgsConstructor
    public enum Channel {
        WX_CHANNEL("WX"), ALI_CHANNEL("ALI"), YZ_CHANNEL("YZ");
        private final String channel;
    }
}
