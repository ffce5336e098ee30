/*
 * Serves the account endpoints for public-account users: sending an SMS verification code, logging
 * in with it, managing bound plate numbers and reading the caller's payment orders. sendMsg caches
 * the code in Redis under "MSG_PRE_MP:" plus the mobile for five minutes, and only after the SMS
 * service reports success. login reads and consumes that key and counts wrong tries under
 * "MSG_ERR_MP:". A successful login links openId to a new token and the token to the user's JSON
 * in Redis, removing the previous pair first. The remaining endpoints resolve the caller with the
 * inherited getMpCurrentUser and pass its id to the user or order service.
 */
package com.ellerix.web.controller.mp;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.ellerix.api.SmgService;
import com.ellerix.api.domain.ApiBaseRequest;
import com.ellerix.api.domain.request.sms.SmsRequest;
import com.ellerix.cloudcenter.api.OrderService;
import com.ellerix.cloudcenter.api.UserService;
import com.ellerix.cloudcenter.api.response.OrderDto;
import com.ellerix.cloudcenter.domain.user.MpUser;
import com.ellerix.commonbase.DateTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.UUIDTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.web.controller.BaseController;
import com.ellerix.web.domain.vo.MpOrderVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @FileName MpLoginController.java
 * @Description 用户登录控制器
 */
@RestController
@RequestMapping("/mp/my")
@Api(value = "Server-API", tags = {"公众号用户登录"})
public class MpLoginController extends BaseController {

    // SMS gateway client; sendMsg looks only at the code of its response before caching the
    // verification code.
    @Autowired
    private SmgService smgService;//  发送短信

    @Autowired
    private UserService userService;// 用户服务

    @Autowired
    private OrderService orderService;//订单服务

    /**
     * 发送短信验证码
     *
     * @param mobile 手机号
     * @return ObjectResponse
     * @throws Exception
     */
    @ApiOperation(value = "发送验证码")
    @RequestMapping(value = "/send", method = RequestMethod.GET)
    public ObjectResponse sendMsg(@RequestParam("mobile") String mobile) throws Exception {
        //生成一个四位验证码
        String code = UUIDTools.getNonce_str(4);
        SmsRequest smsRequest = new SmsRequest();
        smsRequest.setContent("【示例平台】您的验证码为：" + code + "，请于5分钟内输入。为保证您的账号安全，请勿将验证码告知他人。");
        smsRequest.setDesMobile(mobile);
        smsRequest.setTimes(60);
        //调用短信服务，发送短信
        ApiBaseRequest<SmsRequest> baseRequest = new ApiBaseRequest<>();
        baseRequest.setBizContent(smsRequest);
        ObjectResponse<String> response = smgService.sendMsg(baseRequest);

        //短信发送失败
        if (!response.getCode().equals(CodeConstantsEnum.SUCCESS.getCode())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_620);
        }

        // 验证码在redis中保存5分钟
        redisTemplate.opsForValue().set("MSG_PRE_MP:" + mobile, code, 5, TimeUnit.MINUTES);
        return ResultTools.success();
    }

    /**
     * 用户登录
     *
     * @param openId
     * @param mobile
     * @param verCode
     * @return ObjectResponse
     */
    @RequestMapping(value = "/login", method = RequestMethod.GET)
    @ApiOperation(value = "用户登录")
    public ObjectResponse login(@RequestParam("openId") String openId,
                                @RequestParam(value = "mobile", required = false) String mobile,
                                @RequestParam(value = "verCode", required = false) String verCode) {

        // 验证码验证（手机号与验证码必填，验证码只用一次，输错5次作废）
        if (StringUtils.isEmpty(mobile)) {
            // A missing mobile fails with the same ERROR_610 as a wrong code, before Redis is
            // touched.
            return ResultTools.fail(CodeConstantsEnum.ERROR_610);
        }
        String code = redisTemplate.opsForValue().get("MSG_PRE_MP:" + mobile);
        // Fails when the code has expired, was never sent or was voided, or when verCode differs;
        // a null verCode never equals a cached code, so it fails too.
        if (StringUtils.isEmpty(code)  || !code.equals(verCode)) {
            // increment starts the counter at 1 when the key is absent, and the expiry is reset on
            // every miss, so the five-minute window restarts with each wrong try. Example: the
            // fifth wrong try within the window gives errors = 5, both keys are deleted, and even
            // the right code then fails until a new one is sent.
            Long errors = redisTemplate.opsForValue().increment("MSG_ERR_MP:" + mobile);
            redisTemplate.expire("MSG_ERR_MP:" + mobile, 5, TimeUnit.MINUTES);
            if (errors >= 5) {
                redisTemplate.delete(Arrays.asList("MSG_PRE_MP:" + mobile, "MSG_ERR_MP:" + mobile));
            }
            return ResultTools.fail(CodeConstantsEnum.ERROR_610);
        }
        // Deleting both keys on success makes each code usable once and clears the miss count.
        redisTemplate.delete(Arrays.asList("MSG_PRE_MP:" + mobile, "MSG_ERR_MP:" + mobile));
        // 获取云端用户信息
        ObjectResponse<MpUser> response = userService.mpLogin(mobile, openId);
        // A failed cloud login returns the service's own response unchanged.
        if (!ResultTools.isSuccess(response)) {
            // 失败直接返回
            return response;
        }
        // 用户信息
        MpUser mpUser = response.getData();
        //生成token
        String token = UUID.randomUUID().toString().replace("-", "");

        //清除旧token并存入缓存
        String oldToken = redisTemplate.opsForValue().get("MP_USER_TOKEN:" + mpUser.getOpenId());
        // The old token is looked up by the openId the service returned, not the request
        // parameter; deleting its session key ends the earlier session, so one openId holds at
        // most one token.
        if (StringUtils.isNotBlank(oldToken)) {
            redisTemplate.delete("MP_TOKEN_PRE:" + oldToken);
            redisTemplate.delete("MP_USER_TOKEN:" + mpUser.getOpenId());
        }

        // Neither key is given an expiry here; later requests resolve the user from the
        // "MP_TOKEN_PRE:" entry holding the serialized MpUser.
        redisTemplate.opsForValue().set("MP_USER_TOKEN:" + mpUser.getOpenId(), token);
        redisTemplate.opsForValue().set("MP_TOKEN_PRE:" + token, new Gson().toJson(mpUser));
        //返回给前台
        Map params = Maps.newHashMap();
        params.put("accessToken", token);
        params.put("timestamp", DateTools.unixTimestamp());
        return ResultTools.success(params);
    }

    /**
     * 查询用户绑定车牌
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/query", method = RequestMethod.GET)
    @ApiOperation(value = "查询当前登录用户绑定车牌")
    public ObjectResponse queryPlateNum(HttpServletRequest request) {
        // The plate list from the user service is returned as is, success or failure.
        MpUser mpCurrentUser = getMpCurrentUser(request);

        //拉取车牌
        return userService.getMpUserBindPlateNum(mpCurrentUser.getId());
    }

    /**
     * 添加车牌
     *
     * @param request
     * @param plateNum
     * @return
     */
    @RequestMapping(value = "/add", method = RequestMethod.GET)
    @ApiOperation(value = "查询当前登录用户绑定车牌")
    public ObjectResponse addPlateNum(HttpServletRequest request,
                                      @RequestParam(value = "plateNum") String plateNum) {
        MpUser mpCurrentUser = getMpCurrentUser(request);

        //绑定车牌
        return userService.addMpUserBindPlateNum(mpCurrentUser.getId(), plateNum);
    }

    /**
     * 删除车牌
     *
     * @param request
     * @param plateNum
     * @return
     */
    @RequestMapping(value = "/delete", method = RequestMethod.GET)
    @ApiOperation(value = "删除当前登录用户绑定车牌")
    public ObjectResponse deletePlateNum(HttpServletRequest request,
                                         @RequestParam(value = "plateNum") String plateNum) {
        MpUser mpCurrentUser = getMpCurrentUser(request);

        //解绑车牌
        return userService.deleteMpUserBindPlateNum(mpCurrentUser.getId(), plateNum);
    }

    /**
     * 查询用户所有交易记录
     *
     * @param mpOrderVo
     * @param request
     * @return
     */
    @RequestMapping(value = "/order", method = RequestMethod.POST)
    @ApiOperation(value = "查询所有在公众号缴费的交易记录")
    public ObjectResponse getOrderList(@RequestBody MpOrderVo mpOrderVo,
                                       HttpServletRequest request) {
        // The body's filters and paging values are forwarded unchanged, including nulls.
        MpUser mpCurrentUser = getMpCurrentUser(request);
        return orderService.getMpOrderList(mpCurrentUser.getId(),
                mpOrderVo.getPlateNum(),
                mpOrderVo.getStartTime(),
                mpOrderVo.getEndTime(),
                mpOrderVo.getType(),
                mpOrderVo.getPageNo(),
                mpOrderVo.getPageSize());
    }


    /**
     * 查询交易明细
     *
     * @param type
     * @param id
     * @return
     */
    @RequestMapping(value = "/orderDetail", method = RequestMethod.GET)
    @ApiOperation(value = "查询所有在公众号缴费的交易明细")
    public ObjectResponse getOrderDetail(Integer type, @RequestParam("recordId") Long id, HttpServletRequest request) {
        MpUser mpCurrentUser = getMpCurrentUser(request);
        // A caller without an id is rejected with ERROR_401 before any order lookup.
        if (mpCurrentUser.getId() == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        ObjectResponse<OrderDto> detail = orderService.getMpOrderDetail(type, id);
        //只能查看本人的交易记录
        ObjectResponse<List<OrderDto>> mine = orderService.getMpOrderList(mpCurrentUser.getId(), null, null, null, type, null, null);
        // The detail is returned only if it appears in the caller's unpaged list of the same type,
        // compared with OrderDto equality; otherwise ERROR_404. Example: a recordId belonging to
        // another user succeeds at lookup, is absent from the caller's list, and yields 404. A
        // failed detail lookup skips this check and is returned unchanged.
        if (ResultTools.isSuccess(detail) && !(ResultTools.isSuccess(mine) && mine.getData().contains(detail.getData()))) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404);
        }
        return detail;
    }
}
