// Stand-in for the partner library's (merchant onboarding) WeChat onboarding form as saved
package com.ellerix.partner.api.request.wx;

import java.io.Serializable;
import lombok.Data;

@Data
public class WxApplySubmitRequest implements Serializable {
    private Integer parkId;
    private String contactName;
    private String contactIdNumber;
    private String mobilePhone;
    private String contactEmail;
    private String parkAddressCode;
    private String parkAddressName;
    private String parkAddress;
    private String licenseCopy;
    private String licenseNumber;
    private String merchantName;
    private String legalPerson;
    private String idCardCopy;
    private String idCardNational;
    private String idCardName;
    private String idCardNumber;
    private String cardPeriodBegin;
    private String cardPeriodEnd;
    private String merchantShortname;
    private String servicePhone;
    private String storeEntrancePic;
    private String indoorPic;
    private String accountName;
    private String accountBank;
    private String bankAddressCode;
    private String bankAddressName;
    private String bankName;
    private String accountNumber;
}
