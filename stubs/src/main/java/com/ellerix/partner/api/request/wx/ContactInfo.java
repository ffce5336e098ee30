// Stand-in for the partner library's (merchant onboarding) WeChat onboarding contact
package com.ellerix.partner.api.request.wx;

import java.io.Serializable;
import lombok.Data;

@Data
public class ContactInfo implements Serializable {
    private String contact_name;
    private String contact_id_number;
    private String mobile_phone;
    private String contact_email;
}
