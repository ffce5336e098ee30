// Stand-in for the API gateway's WeChat service: tokens and tickets issued per appid, openIds derived from the code
package com.ellerix.api.stub;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.ellerix.api.WxService;
import com.ellerix.api.response.WxOcrResponse;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;

@Service
public class WxServiceStub implements WxService {

    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> tickets = new ConcurrentHashMap<>();

    private static ObjectResponse issue(Map<String, String> issued, String appid) {
        if (StringUtils.isBlank(appid)) {
            return ResultTools.fail("400", "appid为空");
        }
        return ResultTools.success(issued.computeIfAbsent(appid, a -> UUID.randomUUID().toString().replace("-", "")));
    }

    @Override
    public ObjectResponse getToken(String appid) {
        return issue(tokens, appid);
    }

    @Override
    public ObjectResponse getTicket(String appid) {
        return issue(tickets, appid);
    }

    /** The same appid and code always give the same openId. */
    @Override
    public ObjectResponse getOpenId(String appid, String authCode) {
        if (StringUtils.isAnyBlank(appid, authCode)) {
            return ResultTools.fail("400", "appid或授权码为空");
        }
        String hash = UUID.nameUUIDFromBytes((appid + ":" + authCode).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        return ResultTools.success("o" + hash.substring(0, 27));
    }

    /** No OCR engine here: the image is taken, no field is recognised (the form is filled by hand). */
    @Override
    public ObjectResponse<WxOcrResponse> ocrImage(byte[] bytes, String dir, String fileName, Integer type) {
        if (bytes == null || bytes.length == 0) {
            return ResultTools.fail("400", "图片为空");
        }
        WxOcrResponse response = new WxOcrResponse();
        response.setType(type);
        response.setFileName(fileName);
        response.setFields(Map.of());
        return ResultTools.success(response);
    }
}
