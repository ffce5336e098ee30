// Stand-in for the data center's download of records to a park's local system
package com.ellerix.datacenter.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.datacenter.api.request.SendRequest;

public interface SendService {
    ObjectResponse send(SendRequest request);
}
