// Stand-in for the data center's scan-pay exit (opens the exit gate)
package com.ellerix.datacenter.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.datacenter.api.request.NoplateExitRequest;

public interface NoplateExitService {
    ObjectResponse noplateExit(NoplateExitRequest request);
}
