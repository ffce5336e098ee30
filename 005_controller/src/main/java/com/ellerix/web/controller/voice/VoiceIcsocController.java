/*
 * Serves a voice-call platform. A POST with a park code, caller number and gate code looks up the
 * gate's passage information through CirMallService, caches it as JSON in Redis under VOICE_PHONE:
 * plus the number for five minutes, and replies with the agent number it was given. A later GET
 * with the same number reads that cached value back, so the lookup must come first and the read
 * must follow within the expiry. A third endpoint forwards login credentials to CirMallService for
 * a token.
 */
package com.ellerix.web.controller.voice;

import com.ellerix.cloudcenter.api.CirMallService;
import com.ellerix.cloudcenter.api.response.PassWayDto;
import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.web.domain.vo.CirmallTokenVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.util.TextUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 中通天鸿语音对接
 */
@RestController
@RequestMapping(value = "/voice")
@Api(value = "Server-API", tags = "中通天鸿语音校验")
public class VoiceIcsocController {

	private static final Logger log = LoggerFactory.getLogger(VoiceIcsocController.class);

    @Autowired
    private CirMallService cirMallService;

    @Autowired
	protected StringRedisTemplate redisTemplate;

    /**
     * Lifetime of each cached entry; the set call below applies it in minutes.
     */
    private final Integer redisTimeOut = 5;

    // 通话号码缓存key前缀
    private static final String PHONE_KEY = "VOICE_PHONE:";

    /**
     * 天鸿语音验证接口
     *
     * @param parkCode  停车场parkCode
     * @param phoneNum  通话号码
     * @param inoutCode 出入口编号
     * @param sign      返回的坐席号
     * @param extension 拼接在出入口编号后的扩展号
     * @return 校验结果json
     */
    @RequestMapping(value = "/getVoiceCheckInfo", method = RequestMethod.POST)
    @ApiOperation("中通天鸿语音验证接口")
    public String getVoiceCheckInfo(@RequestParam("parkCode") String parkCode, @RequestParam("phoneNum") String phoneNum, @RequestParam("inoutCode") String inoutCode, @RequestParam("sign") String sign,
                                    @RequestParam("extension") String extension) {
        // parkCode is only logged and takes no part in the lookup.
        log.info("[中通天鸿语音验证接口] 参数 [{}] [{}] [{}] [{}]", parkCode, phoneNum, inoutCode, sign);
        // The service is queried with the gate code and extension joined with no separator; for
        // example, inoutCode A01 and extension 2 give A012.
        String inoutCodeAll = inoutCode + extension;
        ObjectResponse objectResponse = cirMallService.getServerNumInfo(inoutCodeAll);

        PassWayDto passWayDto = null;
        // Only a code equal to the string 200 takes the data. Any other code leaves passWayDto
        // null, which is then cached as the literal null.
        if (objectResponse.getCode().equals("200")) {
            passWayDto = (PassWayDto) objectResponse.getData();
        }

        // Clears any entry left by an earlier call for the same number before the new one is
        // written.
        Boolean redisResult = redisTemplate.hasKey(PHONE_KEY + phoneNum);
        if (redisResult) {
            redisTemplate.delete(PHONE_KEY + phoneNum);
        }
        //如果查不到数据或者查询时异常  返回给中心的应该是 'null',因此需要对数据进行转化
        String passWayDtoJson = DataChangeTools.bean2gson(passWayDto);
        // The five-minute expiry restarts on each call, so the newest lookup for a number replaces
        // the older one.
        redisTemplate.opsForValue().set(PHONE_KEY + phoneNum, TextUtils.isEmpty(passWayDtoJson) ? "null" : passWayDtoJson, redisTimeOut, TimeUnit.MINUTES);

        HashMap<String, Object> hashMap = new HashMap<>(2);
        // 返回格式: {"result":"success","data":{"agent_number":sign}}
        hashMap.put("result", "success");
        HashMap<String, String> dataMap = new HashMap<>(1);
        dataMap.put("agent_number", sign);

        hashMap.put("data", dataMap);
        // sign is echoed unchanged as agent_number, whatever the lookup returned.
        String jsonResult = DataChangeTools.bean2gson(hashMap);
        log.info("[中通天鸿语音验证接口] 返回参数 [{}] ", jsonResult);
        return jsonResult;
    }

    /**
     * 获取通话号码信息
     */
    @RequestMapping(value = "/getPhoneNumInfo", method = RequestMethod.GET)
    @ApiOperation("中通天鸿通话号码信息查询接口")
    public String getPhoneNumInfo(HttpServletRequest httpServletRequest, @RequestParam("phoneNum") String phoneNum) {
        // The response data is the cached string, which is null when no lookup was made for this
        // number or its entry has expired.
        String redisFindValue = redisTemplate.opsForValue().get(PHONE_KEY + phoneNum);
        return DataChangeTools.bean2gson(ResponseUtils.returnSuccessResponse(redisFindValue));
    }

    /**
     * token获取
     */
    @RequestMapping(value = "/getCirToken", method = RequestMethod.POST)
    @ApiOperation("中通天鸿通话号码信息查询接口")
    public ObjectResponse getCirToken(HttpServletRequest httpServletRequest, @RequestBody CirmallTokenVo cirmallTokenVo) {
        // Passes the body's login name, password and refresh token straight to CirMallService and
        // returns its response unchanged.
        return cirMallService.getToken(cirmallTokenVo.getLoginName(), cirmallTokenVo.getPassword(), cirmallTokenVo.getRefreshToken());
    }

}
