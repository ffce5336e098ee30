// Stand-in for the data center's plateless-car entry (opens the entry gate)
package com.ellerix.datacenter.stub;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.datacenter.api.NoplateEnterService;
import com.ellerix.datacenter.api.request.NoplateEnterRequest;

@Service
public class NoplateEnterServiceStub implements NoplateEnterService {

    @Autowired
    private DataCenterLog dataCenterLog;

    @Override
    public ObjectResponse noplateEnter(NoplateEnterRequest request) {
        return dataCenterLog.record("noplateEnter", request);
    }
}
