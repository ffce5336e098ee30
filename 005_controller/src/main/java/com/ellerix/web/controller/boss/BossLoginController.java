/*
 * Handles sign-in, sign-out, phone lookup, password change and profile lookup for car-app accounts
 * under "/boss". Login checks credentials through UserService and then keeps two Redis entries per
 * account. "CAPP_USER_TOKEN:" plus the lowercased login name points to the token, and
 * "CAPP_TOKEN_PRE:" plus the token holds the user as JSON, which BaseController.getCarCurrentUser
 * reads back from the accessToken header. A new login removes the previous pair first, so an
 * earlier token stops resolving; both entries are written without a timeout and exit deletes them.
 */
package com.ellerix.web.controller.boss;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.ellerix.cloudcenter.api.UserService;
import com.ellerix.cloudcenter.api.response.SaasUserDto;
import com.ellerix.commonbase.DateTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.validator.Validator;
import com.ellerix.web.controller.BaseController;
import com.ellerix.web.controller.boss.vo.LoginUserVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/boss")
@Api(value = "Server-API", tags = "车主端登录相关接口")
public class BossLoginController extends BaseController {

    @Autowired
    private UserService userService;

    @RequestMapping(value = "/login", method = RequestMethod.POST)
    @ApiOperation(value = "用户登录")
    public ObjectResponse login(@RequestBody LoginUserVo loginUserVo) {
        // A missing body and a body that fails validation both end in 400.
        if (Objects.isNull(loginUserVo)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        if (Validator.validate(loginUserVo)) {
            Integer from = loginUserVo.getFrom();
            ObjectResponse<SaasUserDto> objectResponse = userService.carManagerLogin(loginUserVo.getLoginName(),
                    loginUserVo.getPassword(), from);
            if (!ResultTools.isSuccess(objectResponse)) {
                return objectResponse;
            }
            SaasUserDto userDto = objectResponse.getData();
            // A random UUID with its four hyphens removed gives a 32-character hex token.
            String token = UUID.randomUUID().toString().replace("-", "");
            // The name is lowercased for the key, so "Admin" and "admin" share one token slot.
            String oldToken = redisTemplate.opsForValue().get("CAPP_USER_TOKEN:" + loginUserVo.getLoginName().toLowerCase());
            if (StringUtils.isNotBlank(oldToken)) {
                // Deleting the old token's user entry ends the earlier session before the new
                // token is stored.
                redisTemplate.delete("CAPP_TOKEN_PRE:" + oldToken);
                redisTemplate.delete("CAPP_USER_TOKEN:" + loginUserVo.getLoginName().toLowerCase());
            }
            redisTemplate.opsForValue().set("CAPP_USER_TOKEN:" + loginUserVo.getLoginName().toLowerCase(),
                    token);
            // The whole SaasUserDto is stored as JSON; later requests rebuild the user from this
            // copy, not from UserService.
            redisTemplate.opsForValue().set("CAPP_TOKEN_PRE:" + token, new Gson().toJson(userDto));
            /** 客户端调用接口时须在header中附加accessToken参数 */
            Map params = Maps.newHashMap();
            params.put("accessToken", token);
            params.put("time", DateTools.unixTimestamp());
            return ResultTools.success(params);
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400);
    }

    @ApiOperation(value = "获取用户手机号")
    @RequestMapping(value = "/getUserPhone", method = RequestMethod.POST)
    public ObjectResponse getUserPhone(@RequestBody LoginUserVo loginUserVo,
                                       HttpServletRequest request) {
        // This needs no token: any login name is looked up, an unknown one gives 404, and a known
        // one returns the account's phone.
        if (StringUtils.isEmpty(loginUserVo.getLoginName())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        ObjectResponse<SaasUserDto> userByName = userService.getUserByName(loginUserVo.getLoginName());
        if (!ResultTools.isSuccess(userByName)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "您输入的账户不存在");
        }
        Map params = Maps.newHashMap();
        params.put("phone", userByName.getData().getPhone());
        return ResultTools.success(params);
    }

    @ApiOperation(value = "修改密码")
    @RequestMapping(value = "/updatePwd", method = RequestMethod.POST)
    public ObjectResponse updatePwd(@RequestBody LoginUserVo loginUserVo,
                                    HttpServletRequest request) {
        SaasUserDto carCurrentUser = null;
        String oldPwd = loginUserVo.getOldPwd();
        String newPwd = loginUserVo.getNewPwd();
        // With a verification code, the password is reset without the old one, and the code stored
        // under "MSG_PRE_MP:" plus the phone must equal the one sent. A missing key makes code
        // null, so equals throws and the catch also answers 610.
        if (StringUtils.isNotEmpty(loginUserVo.getVerCode())) {
            try {
                String code = redisTemplate.opsForValue().get("MSG_PRE_MP:" + loginUserVo.getPhone());
                if (!code.equals(loginUserVo.getVerCode())) {
                    return ResultTools.fail(CodeConstantsEnum.ERROR_610);
                }
            } catch (Exception e) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_610);
            }
            ObjectResponse<SaasUserDto> userByName = userService.getUserByName(loginUserVo.getLoginName());
            if (!ResultTools.isSuccess(userByName)) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "用户不存在");
            }
            carCurrentUser = userByName.getData();
            // 验证码须是发给该账户手机号的
            if (!Objects.equals(carCurrentUser.getPhone(), loginUserVo.getPhone())) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_610);
            }
            // The code is deleted only after a successful update, so a failed update leaves it
            // usable for another try.
            ObjectResponse objectResponse = userService.updatePassWord(carCurrentUser.getId(), newPwd);
            if (ResultTools.isSuccess(objectResponse)) {
                redisTemplate.delete("MSG_PRE_MP:" + loginUserVo.getPhone());
            }
            return objectResponse;
        }
        // Without a code, the caller must be logged in, and the old password goes to the
        // three-argument update.
        carCurrentUser = getCarCurrentUser(request);

        if (Objects.isNull(carCurrentUser) || Objects.isNull(carCurrentUser.getId())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        return userService.updatePassWord(carCurrentUser.getId(), oldPwd, newPwd);
    }

    @ApiOperation(value = "退出登陆")
    @RequestMapping(value = "/exit", method = RequestMethod.GET)
    public ObjectResponse exitLogin(HttpServletRequest request) {
        // The token is read before the lookup so its exact entry can be deleted once the user is
        // confirmed.
        String accessToken = request.getHeader("accessToken");
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        String loginName = carCurrentUser.getUsername();
        // Removing both keys makes the header token stop resolving and leaves no stale name slot
        // for the next login to clear.
        redisTemplate.delete("CAPP_USER_TOKEN:" + loginName);
        redisTemplate.delete("CAPP_TOKEN_PRE:" + accessToken);
        return ResultTools.success();
    }


    @ApiOperation(value = "获取当前登录用户的信息")
    @RequestMapping(value = "/currentUser", method = RequestMethod.GET)
    public ObjectResponse getUserDetail(HttpServletRequest request) {
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        // Details come from UserService by id, not from the JSON cached at login.
        return userService.getUserDetail(carCurrentUser.getId());
    }

}
