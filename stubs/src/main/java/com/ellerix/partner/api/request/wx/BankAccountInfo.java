// Stand-in for the partner library's (merchant onboarding) WeChat onboarding bank account
package com.ellerix.partner.api.request.wx;

import java.io.Serializable;
import lombok.Data;

@Data
public class BankAccountInfo implements Serializable {
    private String account_name;
    private String account_bank;
    private String bank_address_code;
    private String bank_name;
    private String account_number;
}
