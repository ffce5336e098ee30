// Stand-in for the API gateway's map (reverse geocoding)
package com.ellerix.api;

import com.ellerix.api.response.GaoDeAddressResponse;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface GaoDeService {
    ObjectResponse<GaoDeAddressResponse> getAddress(String location);
}
