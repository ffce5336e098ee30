// Stand-in for the partner library's (merchant onboarding) WeChat onboarding business
package com.ellerix.partner.api.request.wx;

import java.io.Serializable;
import lombok.Data;

@Data
public class BusinessInfo implements Serializable {
    private String merchant_shortname;
    private String service_phone;
    private SalesInfo sales_info;
}
