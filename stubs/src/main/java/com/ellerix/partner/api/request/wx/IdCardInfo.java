// Stand-in for the partner library's (merchant onboarding) WeChat onboarding ID card
package com.ellerix.partner.api.request.wx;

import java.io.Serializable;
import lombok.Data;

@Data
public class IdCardInfo implements Serializable {
    private String id_card_copy;
    private String id_card_national;
    private String id_card_name;
    private String id_card_number;
    private String card_period_begin;
    private String card_period_end;
}
