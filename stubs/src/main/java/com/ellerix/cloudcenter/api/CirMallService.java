// Stands in for the cloudcenter server's API: remote interface CirMallService.
package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.api.response.PassWayDto;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface CirMallService {
    ObjectResponse<PassWayDto> getServerNumInfo(String serverNum);
    ObjectResponse<String> getToken(String loginName, String password, String refreshToken);
}
