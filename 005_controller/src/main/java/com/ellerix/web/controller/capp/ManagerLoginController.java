/*
 * Handles manager-app login, logout, password change, user details and cash reporting under
 * /manager. Login checks credentials through UserService and creates a random 32-hex-character
 * token. It stores two Redis entries, CAPP_USER_TOKEN:<loginName> → token and
 * CAPP_TOKEN_PRE:<token> → user JSON. Any previous token for that login name is deleted first, so
 * each name keeps one current token. The other endpoints get the caller through the inherited
 * getCarCurrentUser, and logout deletes both keys again. The "from" channel code chooses what
 * extra fields login returns.
 */
package com.ellerix.web.controller.capp;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.ellerix.cloudcenter.api.OrderMoneyService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.api.UserService;
import com.ellerix.cloudcenter.api.response.ParkDto;
import com.ellerix.cloudcenter.api.response.PassWayDto;
import com.ellerix.cloudcenter.api.response.SaasUserDto;
import com.ellerix.commonbase.DateTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.commonbase.validator.Validator;
import com.ellerix.web.controller.BaseController;
import com.ellerix.web.domain.vo.LoginUserVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 用户登陆相关接口
 */

@RestController
@RequestMapping("/manager")
@Api(value = "Server-API",tags = "用户相关接口")
public class ManagerLoginController extends BaseController {

	/**
	 * Handles login, the role check, password change and user details.
	 */
	@Autowired
	private UserService userService;
	/**
	 * Records a work report at each login and serves the cash report and settlement endpoints.
	 */
	@Autowired
	private OrderMoneyService orderMoneyService;
	/**
	 * Used only during login, to fetch the user's parks and default lanes.
	 */
	@Autowired
	private ParkService parkService;

	/**
	 * 用户登陆
	 * 
	 * @param loginUserVo
	 * @return
	 */
	@ApiOperation("用户登陆")
	@RequestMapping(value = "/login", method = RequestMethod.POST)
	public ObjectResponse login(@RequestBody LoginUserVo loginUserVo) {
		if (Objects.isNull(loginUserVo)) {
			return ResultTools.fail(CodeConstantsEnum.ERROR_400);
		}
		if (Validator.validate(loginUserVo)) {
			// Channel code steering the branches below. 5 needs the local-service role and returns
			// parkCode and isDefault. 3 returns parkCode, 2 returns roleType, and 4 returns
			// isDefault.
			Integer from = loginUserVo.getFrom();
			ObjectResponse<SaasUserDto> objectResponse = userService.carManagerLogin(loginUserVo.getLoginName(), loginUserVo.getPassword(),
					from);
			// A failed credential check is passed back to the client as the service returned it.
			if (!ResultTools.isSuccess(objectResponse)) {
				return objectResponse;
			}
			SaasUserDto userDto = objectResponse.getData();

			if (from.intValue() == 5) {
				// Only for channel 5: a failed role check rejects the login with a 500 before any
				// token is stored.
				ObjectResponse localServiceRole = userService.isLocalServiceRole(userDto.getId());
				if (!ResultTools.isSuccess(localServiceRole)) {
					return ResponseUtils.returnErrorResponse("500","本系统仅允许车场管理员登录!");
				}
			}

			// 先从redis中清除该用户之前保存的token
			String token = UUID.randomUUID().toString().replace("-", "");
			// Looks up the token issued at this name's previous login, so it can be revoked before
			// the new one is stored.
			String oldToken = redisTemplate.opsForValue().get("CAPP_USER_TOKEN:" + loginUserVo.getLoginName());
					
			if (StringUtils.isNotBlank(oldToken)) {
				// Deleting the old token's user entry makes that earlier token unusable for
				// lookups keyed by CAPP_TOKEN_PRE.
				redisTemplate.delete("CAPP_TOKEN_PRE:" + oldToken);
				redisTemplate.delete("CAPP_USER_TOKEN:" + loginUserVo.getLoginName());
			}
			// Neither set call gives a timeout, so both entries last until the next login or
			// logout deletes them.
			redisTemplate.opsForValue().set("CAPP_USER_TOKEN:" + loginUserVo.getLoginName(), token);
			// The whole SaasUserDto is stored as Gson JSON under the token key.
			redisTemplate.opsForValue().set("CAPP_TOKEN_PRE:" + token, new Gson().toJson(userDto));
			Map<String, Object> params = Maps.newHashMap();
			params.put("accessToken", token);
			params.put("time", DateTools.unixTimestamp());
			// Example: a channel 3 login answers {accessToken, time, parkCode}, where parkCode is
			// the first park in the user's list.
			if(from.intValue() == 3 || from.intValue() == 5){
				// 获取车场列表  取第一个车场跳转页面
				ObjectResponse<List<ParkDto>> parkList = parkService.getParkList(userDto.getId());
				if (!ResultTools.isSuccess(parkList)) {
					// The message tells the client no park is assigned; no parkCode is returned
					// and the work report is skipped. The Redis token written above is kept.
					return ResponseUtils.returnErrorResponse("500","未分配车场");
				}
				params.put("parkCode", parkList.getData().get(0).getParkCode());
			} else if(from.intValue() == 2){
				// Channel 2 gets the user's own "from" value back as roleType.
				params.put("roleType", userDto.getFrom());
			}
			
			// 自己车道登陆的，查看自己车道是否有默认值没有默认值 则需要跳转
			if (from.intValue() == 4
					|| from.intValue() == 5) {
				ObjectResponse<List<PassWayDto>> userDefultAisle = parkService
						.getUserDefultAisle(userDto.getId());
				List<PassWayDto> data = userDefultAisle.getData();
				// "1" means the user has at least one default lane, "2" that none exist.
				if (data.size() > 0) {
					params.put("isDefault", "1");
				} else {
					params.put("isDefault", "2");
				}
			}

			// 添加工作记录报表
			orderMoneyService.addWorkReports(userDto.getId());
			// The work report is added before this success; a failure earlier in the method
			// returns before it is recorded.
			return ResultTools.success(params);
		}
		return ResultTools.fail(CodeConstantsEnum.ERROR_400);
	}

	/**
	 * 修改密码
	 * 
	 * @param params
	 * @param request
	 * @return
	 */
	@ApiOperation("修改密码")
	@RequestMapping(value = "/updatePwd", method = RequestMethod.POST)
	public ObjectResponse updatePwd(@RequestBody Map<String, String> params, HttpServletRequest request) {
		SaasUserDto carCurrentUser = getCarCurrentUser(request);

		// No resolvable current user yields 401 before the body is read.
		if (Objects.isNull(carCurrentUser)) {
			return ResultTools.fail(CodeConstantsEnum.ERROR_401);
		}
		String oldPwd = params.get("oldPwd");
		String newPwd = params.get("newPwd");

		// StringUtils.isEmpty treats both null and "" as missing, so either absent key gives 400.
		// Whitespace-only values pass through.
		if (StringUtils.isEmpty(oldPwd) || StringUtils.isEmpty(newPwd)) {
			return ResultTools.fail(CodeConstantsEnum.ERROR_400);
		}

		// The old password check and the update are both left to UserService.
		return userService.updatePassWord(carCurrentUser.getId(), oldPwd, newPwd);
	}

	/**
	 * 获取当前登陆用户的信息
	 * 
	 * @param request
	 * @return
	 */
	@ApiOperation("获取当前登录用户的信息")
	@RequestMapping(value = "/currentUser", method = RequestMethod.GET)
	public ObjectResponse getUserDetail(HttpServletRequest request) {
		SaasUserDto carCurrentUser = getCarCurrentUser(request);

		if (Objects.isNull(carCurrentUser)) {
			return ResultTools.fail(CodeConstantsEnum.ERROR_401);
		}
		return userService.getUserDetail(carCurrentUser.getId());
	}

	/**
	 * 获取当前登陆人员的车场的实收现金
	 * 
	 * @param request
	 * @param parkCode
	 * @return
	 */
	@ApiOperation("获取当前登陆人员的车场的实收现金")
	@RequestMapping(value = "/moneyReport", method = RequestMethod.GET)
	public ObjectResponse moneyReport(HttpServletRequest request, @RequestParam("parkCode") String parkCode) {
		SaasUserDto carCurrentUser = getCarCurrentUser(request);
		// The cash total is scoped by the caller's user id and the requested park code.
		return orderMoneyService.getParkReportMoney(carCurrentUser.getId(), parkCode);
	}

	/**
	 * 现金缴费结账
	 * 
	 * @param request
	 * @param parkCode
	 * @param endTime
	 * @return
	 */
	@ApiOperation("现金缴费结账")
	@RequestMapping(value = "/reportAccounts", method = RequestMethod.GET)
	public ObjectResponse reportAccounts(HttpServletRequest request, String parkCode, String endTime) {
		SaasUserDto carCurrentUser = getCarCurrentUser(request);
		// The caller's "from" value is also passed, so settlement can depend on the login channel.
		return orderMoneyService.settleAccounts(carCurrentUser.getId(), parkCode, endTime,
				carCurrentUser.getFrom());
	}
	
	/**
	 * 退出登陆
	 * 
	 * @param request
	 * @return
	 */
	@ApiOperation("退出登陆")
	@RequestMapping(value = "/exit", method = RequestMethod.GET)
	public ObjectResponse exitLogin(HttpServletRequest request) {
		// Read before the user lookup, because this header value names the CAPP_TOKEN_PRE key
		// removed below.
		String accessToken = request.getHeader("accessToken");
		SaasUserDto carCurrentUser = getCarCurrentUser(request);
		if (Objects.isNull(carCurrentUser)) {
			return ResultTools.fail(CodeConstantsEnum.ERROR_401);
		}
		String loginName = carCurrentUser.getUsername();
		// The two keys are deleted by username and by header token, mirroring the pair login
		// wrote.
		redisTemplate.delete("CAPP_USER_TOKEN:" + loginName);
		redisTemplate.delete("CAPP_TOKEN_PRE:" + accessToken);
		return ResultTools.success();
	}
}
