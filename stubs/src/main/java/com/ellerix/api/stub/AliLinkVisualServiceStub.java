// Stand-in for the API gateway's camera live video (LinkVisual): stream URLs under setting stubs.linkvisual.url
package com.ellerix.api.stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import com.ellerix.api.AliLinkVisualService;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;

@Service
public class AliLinkVisualServiceStub implements AliLinkVisualService {

    @Value("${stubs.linkvisual.url:rtmp://127.0.0.1:1935/live/}")
    private String url;

    /** Frame-rate setting last sent to each device. */
    private final Map<String, Integer> fps = new ConcurrentHashMap<>();

    @Override
    public ObjectResponse<String> getPushUrl(String deviceNo) {
        return StringUtils.isBlank(deviceNo) ? ResultTools.fail("400", "设备编号为空") : ResultTools.success(url + deviceNo);
    }

    @Override
    public ObjectResponse setFps(String deviceNo, Integer type) {
        if (StringUtils.isBlank(deviceNo) || type == null) {
            return ResultTools.fail("400", "设备编号或类型为空");
        }
        fps.put(deviceNo, type);
        return ResultTools.success();
    }
}
