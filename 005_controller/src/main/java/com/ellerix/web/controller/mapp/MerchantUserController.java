/*
 * Exposes merchant-user endpoints under /discounts: login issues a random token and caches it in
 * Redis, and the other endpoints work from the current merchant user resolved from the request.
 * Login keeps two keys in step: MAPP_USER_TOKEN:<loginName> holds the user's one live token, and
 * MAPP_TOKEN_PRE:<token> holds the user as Gson JSON. A new login deletes the old token's entry,
 * and exit removes both keys. The merchant and userinfo endpoints join the current user with the
 * merchant record from MerchantUserService and turn stored image paths into URLs through
 * OssService.
 */
package com.ellerix.web.controller.mapp;

import com.google.gson.Gson;
import com.ellerix.api.OssService;
import com.ellerix.cloudcenter.api.MerchantUserService;
import com.ellerix.cloudcenter.api.response.MerchantDto;
import com.ellerix.cloudcenter.api.response.MerchantUserDto;
import com.ellerix.commonbase.MD5encryptTool;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.commonbase.validator.Validator;
import com.ellerix.web.controller.BaseController;
import com.ellerix.web.domain.dto.UserinfoDto;
import com.ellerix.web.domain.vo.LoginUserVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 商户优惠码-用户信息
 *
 */
@RestController
@RequestMapping("/discounts")
@Api(value = "Server-API", tags = {"商家优惠用户管理"})
public class MerchantUserController extends BaseController {

    // Holds both token keys written by login and removed by exit; neither write sets an expiry, so
    // entries stay until exit or a later login replaces them.
    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    private MerchantUserService merchantUserService;

	@Autowired
	private OssService ossService;

    /**
     * 登陆
     * @param loginUserVo
     * @return
     */
    @RequestMapping(value = "/login", method = RequestMethod.POST)
    @ApiOperation(value = "商家登陆")
    public ObjectResponse login(@RequestBody LoginUserVo loginUserVo){

        // A null body gets the same 400 reply as a body that fails validation.
        if (null == loginUserVo){
            return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(),CodeConstantsEnum.ERROR_400.getDesc());
        }
        //验证登录参数
        if (Validator.validate(loginUserVo)) {

            //验证登录用户
            ObjectResponse<MerchantUserDto> loginResult = merchantUserService.login(loginUserVo.getLoginName(), loginUserVo.getPassword());
            // Any non-success code from the service is passed back to the client unchanged, and no
            // token is made or stored.
            if(!loginResult.getCode().equals(CodeConstantsEnum.SUCCESS.getCode())) {
                return loginResult;
            }

            MerchantUserDto loginUser = loginResult.getData();

            //1、一个用户只生成一个token
            //2、历史token缓存作废

            String token = UUID.randomUUID().toString().replace("-", "");
            // 生成缓存用户token
            String oldToken = redisTemplate.opsForValue().get("MAPP_USER_TOKEN:" + loginUser.getLoginName());
            //判断是否已有token值
            if(StringUtils.isNotBlank(oldToken)) {
                // The previous token's user entry is deleted first so a token handed out earlier
                // no longer maps to this user in Redis; only the newest login's token remains.
                redisTemplate.delete("MAPP_TOKEN_PRE:" + oldToken);
            }
            // Together with the next write this gives two keys per user, e.g.
            // MAPP_USER_TOKEN:shop01 pointing to a 32-character hex token t, and MAPP_TOKEN_PRE:t
            // holding shop01's JSON.
            redisTemplate.opsForValue().set("MAPP_USER_TOKEN:" + loginUser.getLoginName(), token);

            //生成新token
            redisTemplate.opsForValue().set("MAPP_TOKEN_PRE:" + token, new Gson().toJson(loginUser));

            // The bare token is the reply data; clients send it back in the accessToken header,
            // which exit reads.
            return ResultTools.success(token);
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(),CodeConstantsEnum.ERROR_400.getDesc());
    }

    /**
     * 删除该用户的token
     **/
    @RequestMapping("/exit")
    @ApiOperation(value = "商家退出")
    public ObjectResponse exit(HttpServletRequest request){
        // The raw header value is kept for the second delete, because the cached user entry is
        // keyed by the token itself.
        String accessToken = request.getHeader("accessToken");
        MerchantUserDto currentUser = getMerchantCurrentUser(request);
        String loginName = currentUser.getLoginName();
        // The user must be resolved before these deletes, since its login name is needed to build
        // the first key.
        redisTemplate.delete("MAPP_USER_TOKEN:" + loginName);
        redisTemplate.delete("MAPP_TOKEN_PRE:" + accessToken);

        return ResponseUtils.returnSuccessResponse();
    }

    /**
     * 获取商户信息
     * @param request
     * @return
     */
    @RequestMapping(value = "/merchant")
    @ApiOperation(value = "商户信息")
    public ObjectResponse merchant(HttpServletRequest request){
    	MerchantUserDto currentUser = getMerchantCurrentUser(request);
        String loginName = currentUser.getLoginName();
        int merchantId = currentUser.getMerchantId();
        
        ObjectResponse<MerchantDto> merchantResponse = merchantUserService.findMerchant(merchantId);
        ResponseUtils.notError(merchantResponse);
        MerchantDto data = merchantResponse.getData();
        // The merchant DTO is filled with the user's login name and image so one reply carries
        // both; an empty stored image path gives an empty URL without calling OssService.
        data.setLoginName(loginName);
		data.setImgUrl(StringUtils.isEmpty(currentUser.getImgUrl()) ? "" : ossService.getImageUrl(currentUser.getImgUrl()));
        return ResponseUtils.returnSuccessResponse(data);
    }

	/**
	 * 获取用户信息
	 * @param request
	 * @return
     */
	@RequestMapping(value = "/userinfo")
	@ApiOperation(value = "用户信息")
	public ObjectResponse userinfo(HttpServletRequest request){
        String headImgUrl = "";
		MerchantUserDto currentUser = getMerchantCurrentUser(request);
		Integer merchantId = currentUser.getMerchantId();
		String loginName = currentUser.getLoginName();
		String imgUrl =currentUser.getImgUrl();
		String phone = currentUser.getPhone();
		String userName = currentUser.getName();

		ObjectResponse<MerchantDto> merchantResponse = merchantUserService.findMerchant(merchantId);
		ResponseUtils.notError(merchantResponse);
		MerchantDto data = merchantResponse.getData();
		String merchantName = data.getName();

		// The name field gets the merchant's name, while userName gets the user's own name.
		UserinfoDto userinfoDto = new UserinfoDto();
		userinfoDto.setName(merchantName);
		userinfoDto.setLoginName(loginName);
		userinfoDto.setPhone(phone);
		userinfoDto.setUserName(userName);
		headImgUrl = ossService.getImageUrl(imgUrl);
		userinfoDto.setPhotoUrl(headImgUrl);
		return ResponseUtils.returnSuccessResponse(userinfoDto);
	}

	/**
	 * 修改密码
	 * @param request
     * @param paraMap
     * @return
     */
	@RequestMapping(value = "/modify-pwd")
	@ApiOperation(value = "修改密码")
	public ObjectResponse modifyPwd(@RequestBody Map<String, String> paraMap, HttpServletRequest request){
		MerchantUserDto currentUser = getMerchantCurrentUser(request);
		Integer userId = currentUser.getId();

		String oldPwd = null;
		String newPwd = null;
		try {
			// Both passwords are MD5-hashed and lower-cased before they go to the service, so it
			// receives lowercase hex digests rather than plain text; if hashing throws, the value
			// stays null.
			oldPwd = MD5encryptTool.getMD5(paraMap.get("oldPwd")).toLowerCase();
			newPwd = MD5encryptTool.getMD5(paraMap.get("newPwd")).toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing user id or a failed hash of either password ends with error 400 instead of
		// calling modifyPwd.
		if(userId != null && oldPwd != null && newPwd != null){
			return merchantUserService.modifyPwd(userId, oldPwd, newPwd);
		}
		return ResponseUtils.returnErrorResponse("400");
	}

}
