// Stands in for the cloudcenter server's API: remote interface MerchantUserService.
package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.api.response.MerchantDto;
import com.ellerix.cloudcenter.api.response.MerchantUserDto;
import java.math.BigDecimal;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface MerchantUserService {
    ObjectResponse<MerchantUserDto> login(String loginName, String password);
    ObjectResponse<MerchantDto> findMerchant(Integer merchantId);
    ObjectResponse modifyPwd(Integer userId, String oldPwd, String newPwd);
    ObjectResponse subMerchantMoney(Integer merchantId, BigDecimal amount);
    ObjectResponse modifyPhoto(Integer userId, String imgUrl);
}
