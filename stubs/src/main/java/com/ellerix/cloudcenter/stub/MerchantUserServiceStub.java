// Stands in for the cloudcenter server's MerchantUserService: merchant accounts and balances, kept in the CloudStore.
package com.ellerix.cloudcenter.stub;

import com.ellerix.cloudcenter.api.MerchantUserService;
import com.ellerix.cloudcenter.api.response.MerchantDto;
import com.ellerix.cloudcenter.api.response.MerchantUserDto;
import com.ellerix.cloudcenter.stub.CloudStore.Merchant;
import com.ellerix.cloudcenter.stub.CloudStore.MerchantUser;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.math.BigDecimal;
import java.util.Objects;

@Service
public class MerchantUserServiceStub implements MerchantUserService {

    @Autowired
    private CloudStore store;

    private Merchant merchantOf(Integer userId) {
        return store.getMerchants().stream().filter(m -> m.getUsers().stream().anyMatch(u -> u.getId().equals(userId))).findFirst().orElse(null);
    }

    private MerchantUser user(Integer userId) {
        Merchant m = merchantOf(userId);
        return m == null ? null : m.getUsers().stream().filter(u -> u.getId().equals(userId)).findFirst().orElse(null);
    }

    /** Password is checked by its MD5 (lower hex), the form the store keeps. */
    @Override
    public ObjectResponse<MerchantUserDto> login(String loginName, String password) {
        for (Merchant m : store.getMerchants()) {
            for (MerchantUser u : m.getUsers()) {
                if (u.getLoginName().equals(loginName) && u.getPassword().equals(CloudStore.md5(password))) {
                    MerchantUserDto d = new MerchantUserDto();
                    d.setId(u.getId());
                    d.setMerchantId(m.getId());
                    d.setLoginName(u.getLoginName());
                    d.setName(u.getName());
                    d.setPhone(u.getPhone());
                    d.setImgUrl(u.getImgUrl());
                    return ResultTools.success(d);
                }
            }
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_402.getCode(), "用户名或密码错误");
    }

    @Override
    public ObjectResponse<MerchantDto> findMerchant(Integer merchantId) {
        Merchant m = store.merchant(merchantId);
        if (m == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "商户不存在");
        }
        MerchantDto d = new MerchantDto();
        d.setId(m.getId());
        d.setName(m.getName());
        d.setParkId(m.getParkId());
        d.setBalance(m.getBalance());
        d.setOverdrawFlag(m.getOverdrawFlag());
        d.setOverdrawAmount(m.getOverdrawAmount());
        return ResultTools.success(d);
    }

    /** Both passwords come as MD5 (lower hex). */
    @Override
    public ObjectResponse modifyPwd(Integer userId, String oldPwd, String newPwd) {
        MerchantUser u = user(userId);
        if (u == null || !u.getPassword().equals(oldPwd)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_402.getCode(), "原密码错误");
        }
        u.setPassword(newPwd);
        return ResultTools.success();
    }

    /** Takes the amount from the balance, below zero only as far as the merchant may overdraw. */
    @Override
    public synchronized ObjectResponse subMerchantMoney(Integer merchantId, BigDecimal amount) {
        Merchant m = store.merchant(merchantId);
        if (m == null || amount == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        BigDecimal left = m.getBalance().subtract(amount);
        BigDecimal floor = Objects.equals(m.getOverdrawFlag(), 1) ? m.getOverdrawAmount().negate() : BigDecimal.ZERO;
        if (left.compareTo(floor) < 0) {
            return ResultTools.fail(CodeConstantsEnum.ERROR.getCode(), "商户余额不足");
        }
        m.setBalance(left);
        return ResultTools.success();
    }

    @Override
    public ObjectResponse modifyPhoto(Integer userId, String imgUrl) {
        MerchantUser u = user(userId);
        if (u == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404);
        }
        u.setImgUrl(imgUrl);
        return ResultTools.success();
    }
}
