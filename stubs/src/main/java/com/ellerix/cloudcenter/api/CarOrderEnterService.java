// Stands in for the cloudcenter server's API: remote interface CarOrderEnterService.
package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.api.request.CarEnterRequest;
import java.util.Map;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface CarOrderEnterService {
    ObjectResponse<Map<String, Object>> enter(CarEnterRequest request);
}
