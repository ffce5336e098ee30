// Stand-in for the partner library's (merchant onboarding) WeChat onboarding application
package com.ellerix.partner.api.request.wx;

import java.io.Serializable;
import lombok.Data;

@Data
public class ApplyBusinessSubjectRequest implements Serializable {
    private String business_code;
    private ContactInfo contact_info;
    private SubjectInfo subject_info;
    private BusinessInfo business_info;
    private SettlementInfo settlement_info;
    private BankAccountInfo bank_account_info;
}
