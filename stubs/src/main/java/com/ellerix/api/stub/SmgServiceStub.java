// Stand-in for the API gateway's SMS service: messages are kept in memory instead of sent
package com.ellerix.api.stub;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.ellerix.api.SmgService;
import com.ellerix.api.domain.ApiBaseRequest;
import com.ellerix.api.domain.request.sms.SmsRequest;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Service
public class SmgServiceStub implements SmgService {

    @Getter
    private final List<SmsRequest> messages = new CopyOnWriteArrayList<>();

    @Override
    public ObjectResponse<String> sendMsg(ApiBaseRequest<SmsRequest> request) {
        SmsRequest sms = request.getBizContent();
        if (sms == null || sms.getDesMobile() == null || !sms.getDesMobile().matches("1\\d{10}") || StringUtils.isBlank(sms.getContent())) {
            return ResultTools.fail("400", "手机号或短信内容错误");
        }
        log.info("<短信桩> {} {}", sms.getDesMobile(), sms.getContent());
        messages.add(sms);
        return ResultTools.success(UUID.randomUUID().toString());
    }
}
