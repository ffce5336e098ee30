// Stand-in for the partner library's (merchant onboarding) WeChat onboarding business license
package com.ellerix.partner.api.request.wx;

import java.io.Serializable;
import lombok.Data;

@Data
public class BusinessLicenseInfo implements Serializable {
    private String license_copy;
    private String license_number;
    private String merchant_name;
    private String legal_person;
}
