// Stand-in for the data center's device test commands
package com.ellerix.datacenter.stub;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.datacenter.api.DebugService;
import com.ellerix.datacenter.api.request.BarriergateOperRequest;
import com.ellerix.datacenter.api.request.EnterDebugRequest;
import com.ellerix.datacenter.api.request.ExitDebugRequest;
import com.ellerix.datacenter.api.request.PayDebugRequest;
import com.ellerix.datacenter.api.request.ShowSayDebugRequest;

@Service
public class DebugServiceStub implements DebugService {

    @Autowired
    private DataCenterLog dataCenterLog;

    @Override
    public ObjectResponse enterDebug(EnterDebugRequest request) {
        return dataCenterLog.record("enterDebug", request);
    }

    @Override
    public ObjectResponse exitDebug(ExitDebugRequest request) {
        return dataCenterLog.record("exitDebug", request);
    }

    @Override
    public ObjectResponse payDebug(PayDebugRequest request) {
        return dataCenterLog.record("payDebug", request);
    }

    @Override
    public ObjectResponse showSayDebug(ShowSayDebugRequest request) {
        return dataCenterLog.record("showSayDebug", request);
    }

    @Override
    public ObjectResponse barriergateOper(BarriergateOperRequest request) {
        return dataCenterLog.record("barriergateOper", request);
    }
}
