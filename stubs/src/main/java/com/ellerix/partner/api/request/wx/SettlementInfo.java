// Stand-in for the partner library's (merchant onboarding) WeChat onboarding settlement
package com.ellerix.partner.api.request.wx;

import java.io.Serializable;
import lombok.Data;

@Data
public class SettlementInfo implements Serializable {
    private String settlement_id;
    private String qualification_type;
}
