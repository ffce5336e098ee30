// Stand-in for the partner service of merchant onboarding at payment providers
package com.ellerix.partner.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.partner.api.request.BaseApplyBusinessRequest;
import com.ellerix.partner.api.request.wx.WxApplySubmitRequest;

public interface IMerchantInputService {
    ObjectResponse getAccountBank(String accountBank);
    ObjectResponse getBankName(String accountBank, String province, String city, String bankName);
    void saveRegisterWx(WxApplySubmitRequest request);
    ObjectResponse submitMerchantInput(BaseApplyBusinessRequest request);
    ObjectResponse searchMerchantInput(BaseApplyBusinessRequest request);
    ObjectResponse<String> uploadFile(byte[] bytes, String dir, String fileName);
    String rsaEncryptOAEP(String message);
}
