// Stand-in for the API gateway's SMS service
package com.ellerix.api;

import com.ellerix.api.domain.ApiBaseRequest;
import com.ellerix.api.domain.request.sms.SmsRequest;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface SmgService {
    ObjectResponse<String> sendMsg(ApiBaseRequest<SmsRequest> request);
}
