// Stand-in for the data center's plateless-car entry (opens the entry gate)
package com.ellerix.datacenter.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.datacenter.api.request.NoplateEnterRequest;

public interface NoplateEnterService {
    ObjectResponse noplateEnter(NoplateEnterRequest request);
}
