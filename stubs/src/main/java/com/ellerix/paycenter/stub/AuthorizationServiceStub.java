// Stand-in for the pay center's WeChat/Alipay sign-in and key service
package com.ellerix.paycenter.stub;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.util.UriComponentsBuilder;

import com.ellerix.api.UtilService;
import com.ellerix.api.domain.ThirdInfo;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.api.IAuthorizationService;

@Service
public class AuthorizationServiceStub implements IAuthorizationService {

    /**
     * One key for all parks: getCcbPubKey ignores parkCode, and while this property is left empty
     * every call fails with 404.
     */
    @Value("${stubs.paycenter.ccb-public-key:}")
    private String ccbPublicKey;

    @Autowired
    private UtilService utilService;

    /** The sign-in page of the provider answers at once: back to the redirect URL with a fresh code. */
    private ObjectResponse<String> authLink(String redirectUrl) {
        if (StringUtils.isBlank(redirectUrl)) {
            return ResultTools.fail("400", "回调地址为空");
        }
        // The code is random and never recorded, so getWxOpenId and getAliUserId accept any
        // non-blank code, not only one issued here.
        String code = UUID.randomUUID().toString().replace("-", "");
        return ResultTools.success(UriComponentsBuilder.fromUriString(redirectUrl).queryParam("code", code).build().toUriString());
    }

    @Override
    public ObjectResponse<String> getAuthLink4Wx(String parkCode, String redirectUrl) {
        return authLink(redirectUrl);
    }

    @Override
    public ObjectResponse<String> getAuthLink4Ali(String parkCode, String redirectUrl) {
        return authLink(redirectUrl);
    }

    @Override
    public ObjectResponse<String> getRedpackAuthLink4Wx(String parkCode, Integer redpackModel, String redirectUrl) {
        return authLink(redirectUrl);
    }

    @Override
    public ObjectResponse<String> getYzAuthLink4Wx(String redirectUrl) {
        return authLink(redirectUrl == null ? null : URLDecoder.decode(redirectUrl, StandardCharsets.UTF_8));
    }

    /** The same code always gives the same openId. */
    @Override
    public ObjectResponse<String> getWxOpenId(String code, String parkCode) {
        if (StringUtils.isBlank(code)) {
            return ResultTools.fail("400", "授权码为空");
        }
        // parkCode is ignored, so one code gives the same openId in every park.
        return ResultTools.success("o" + nameHash("wx:" + code).substring(0, 27));
    }

    /** The same code always gives the same Alipay user id (2088 and 12 digits). */
    @Override
    public ObjectResponse<String> getAliUserId(String code, String parkCode) {
        if (StringUtils.isBlank(code)) {
            return ResultTools.fail("400", "授权码为空");
        }
        long n = Long.parseLong(nameHash("ali:" + code).substring(0, 12), 16) % 1_000_000_000_000L;
        return ResultTools.success(String.format("2088%012d", n));
    }

    @Override
    public ObjectResponse<String> getCcbPubKey(String parkCode) {
        if (StringUtils.isBlank(ccbPublicKey)) {
            return ResultTools.fail("404", "车场未配置建行公钥");
        }
        return ResultTools.success(ccbPublicKey);
    }

    @Override
    public ObjectResponse<String> getSecurityByPid(String pid) {
        ObjectResponse<ThirdInfo> thirdInfo = utilService.selectThirdInfo(pid);
        if (!ResultTools.isSuccess(thirdInfo)) {
            return ResultTools.fail(thirdInfo.getCode(), thirdInfo.getMsg());
        }
        return ResultTools.success(thirdInfo.getData().getSecretKey());
    }

    private static String nameHash(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
