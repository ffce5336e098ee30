// Stands in for the cloudcenter server's API: remote interface UserService.
package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.api.response.SaasUserDto;
import com.ellerix.cloudcenter.domain.user.MpUser;
import java.util.List;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface UserService {
    ObjectResponse<SaasUserDto> carManagerLogin(String loginName, String password, Integer from);
    ObjectResponse isLocalServiceRole(Integer userId);
    ObjectResponse updatePassWord(Integer userId, String oldPwd, String newPwd);
    ObjectResponse updatePassWord(Integer userId, String newPwd);
    ObjectResponse<SaasUserDto> getUserDetail(Integer userId);
    ObjectResponse<SaasUserDto> getUserByName(String loginName);
    ObjectResponse<MpUser> mpLogin(String mobile, String openId);
    ObjectResponse<List<String>> getMpUserBindPlateNum(Integer mpUserId);
    ObjectResponse addMpUserBindPlateNum(Integer mpUserId, String plateNum);
    ObjectResponse deleteMpUserBindPlateNum(Integer mpUserId, String plateNum);
}
