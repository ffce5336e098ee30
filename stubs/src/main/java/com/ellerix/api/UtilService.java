// Stand-in for the API gateway's partner secrets
package com.ellerix.api;

import com.ellerix.api.domain.ThirdInfo;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface UtilService {
    ObjectResponse<ThirdInfo> selectThirdInfo(String pid);
}
