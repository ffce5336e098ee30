// Stand-in for the partner library's (merchant onboarding) WeChat onboarding identity
package com.ellerix.partner.api.request.wx;

import java.io.Serializable;
import lombok.Data;

@Data
public class IdentityInfo implements Serializable {
    private IdCardInfo id_card_info;
}
