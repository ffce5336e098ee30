// Stand-in for the data center's scan-pay exit (opens the exit gate)
package com.ellerix.datacenter.stub;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.datacenter.api.NoplateExitService;
import com.ellerix.datacenter.api.request.NoplateExitRequest;

@Service
public class NoplateExitServiceStub implements NoplateExitService {

    @Autowired
    private DataCenterLog dataCenterLog;

    @Override
    public ObjectResponse noplateExit(NoplateExitRequest request) {
        return dataCenterLog.record("noplateExit", request);
    }
}
