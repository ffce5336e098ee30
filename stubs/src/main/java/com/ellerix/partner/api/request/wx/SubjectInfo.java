// Stand-in for the partner library's (merchant onboarding) WeChat onboarding subject
package com.ellerix.partner.api.request.wx;

import java.io.Serializable;
import lombok.Data;

@Data
public class SubjectInfo implements Serializable {
    private String subject_type;
    private BusinessLicenseInfo business_license_info;
    private IdentityInfo identity_info;
}
