// Stands in for the cloudcenter server's UserService: staff accounts and MP users from the CloudStore.
package com.ellerix.cloudcenter.stub;

import com.ellerix.cloudcenter.api.UserService;
import com.ellerix.cloudcenter.api.response.SaasUserDto;
import com.ellerix.cloudcenter.domain.user.MpUser;
import com.ellerix.cloudcenter.stub.CloudStore.MpUserRec;
import com.ellerix.cloudcenter.stub.CloudStore.User;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;

@Service
public class UserServiceStub implements UserService {

    @Autowired
    private CloudStore store;

    private static SaasUserDto toDto(User u, Integer from) {
        SaasUserDto dto = new SaasUserDto();
        dto.setId(u.getId());
        dto.setFrom(from);
        dto.setUsername(u.getUsername());
        dto.setName(u.getName());
        dto.setPhone(u.getPhone());
        return dto;
    }

    private MpUserRec mpUser(Integer id) {
        return store.getMpUsers().stream().filter(m -> m.getId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public ObjectResponse<SaasUserDto> carManagerLogin(String loginName, String password, Integer from) {
        User u = store.getUsers().stream().filter(x -> x.getUsername().equalsIgnoreCase(loginName)).findFirst().orElse(null);
        if (u == null || !u.getPassword().equals(password)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_402.getCode(), "用户名或密码错误");
        }
        if (!u.getApps().contains(from)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_403.getCode(), "该账号无权登录此应用");
        }
        return ResultTools.success(toDto(u, from));
    }

    @Override
    public ObjectResponse isLocalServiceRole(Integer userId) {
        User u = store.user(userId);
        return u != null && u.isLocalAdmin() ? ResultTools.success() : ResultTools.fail(CodeConstantsEnum.ERROR_403);
    }

    @Override
    public ObjectResponse updatePassWord(Integer userId, String oldPwd, String newPwd) {
        User u = store.user(userId);
        if (u == null || !u.getPassword().equals(oldPwd)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_402.getCode(), "原密码错误");
        }
        return updatePassWord(userId, newPwd);
    }

    @Override
    public ObjectResponse updatePassWord(Integer userId, String newPwd) {
        User u = store.user(userId);
        if (u == null || StringUtils.isBlank(newPwd)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        u.setPassword(newPwd);
        return ResultTools.success();
    }

    @Override
    public ObjectResponse<SaasUserDto> getUserDetail(Integer userId) {
        User u = store.user(userId);
        return u == null ? ResultTools.fail(CodeConstantsEnum.ERROR_404) : ResultTools.success(toDto(u, null));
    }

    @Override
    public ObjectResponse<SaasUserDto> getUserByName(String loginName) {
        return store.getUsers().stream().filter(x -> x.getUsername().equalsIgnoreCase(loginName)).findFirst()
                .map(u -> ResultTools.success(toDto(u, null))).orElse(ResultTools.fail(CodeConstantsEnum.ERROR_404));
    }

    @Override
    public synchronized ObjectResponse<MpUser> mpLogin(String mobile, String openId) {
        if (StringUtils.isBlank(openId)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        MpUserRec rec = store.getMpUsers().stream().filter(m -> openId.equals(m.getOpenId())).findFirst().orElse(null);
        if (rec == null) {
            rec = new MpUserRec();
            rec.setId((int) store.nextId());
            rec.setOpenId(openId);
            store.getMpUsers().add(rec);
        }
        if (StringUtils.isNotBlank(mobile)) {
            rec.setMobile(mobile);
        }
        MpUser u = new MpUser();
        u.setId(rec.getId());
        u.setOpenId(rec.getOpenId());
        u.setMobile(rec.getMobile());
        return ResultTools.success(u);
    }

    @Override
    public ObjectResponse<List<String>> getMpUserBindPlateNum(Integer mpUserId) {
        MpUserRec rec = mpUser(mpUserId);
        return rec == null || rec.getPlates().isEmpty() ? ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "未绑定车牌")
                : ResultTools.success(new ArrayList<>(rec.getPlates()));
    }

    @Override
    public ObjectResponse addMpUserBindPlateNum(Integer mpUserId, String plateNum) {
        MpUserRec rec = mpUser(mpUserId);
        if (rec == null || StringUtils.isBlank(plateNum)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        if (rec.getPlates().contains(plateNum)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_405.getCode(), "车牌已绑定");
        }
        rec.getPlates().add(plateNum);
        return ResultTools.success();
    }

    @Override
    public ObjectResponse deleteMpUserBindPlateNum(Integer mpUserId, String plateNum) {
        MpUserRec rec = mpUser(mpUserId);
        return rec != null && rec.getPlates().remove(plateNum) ? ResultTools.success() : ResultTools.fail(CodeConstantsEnum.ERROR_404);
    }
}
