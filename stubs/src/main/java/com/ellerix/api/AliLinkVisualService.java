// Stand-in for the API gateway's camera live video (LinkVisual)
package com.ellerix.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface AliLinkVisualService {
    ObjectResponse<String> getPushUrl(String deviceNo);
    ObjectResponse setFps(String deviceNo, Integer type);
}
