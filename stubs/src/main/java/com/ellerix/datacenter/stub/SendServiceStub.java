// Stand-in for the data center's download of records to a park's local system
package com.ellerix.datacenter.stub;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.datacenter.api.SendService;
import com.ellerix.datacenter.api.request.SendRequest;

@Service
public class SendServiceStub implements SendService {

    @Autowired
    private DataCenterLog dataCenterLog;

    @Override
    public ObjectResponse send(SendRequest request) {
        return dataCenterLog.record("send", request);
    }
}
