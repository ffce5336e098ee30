// Stand-in for the data center's device test commands
package com.ellerix.datacenter.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.datacenter.api.request.BarriergateOperRequest;
import com.ellerix.datacenter.api.request.EnterDebugRequest;
import com.ellerix.datacenter.api.request.ExitDebugRequest;
import com.ellerix.datacenter.api.request.PayDebugRequest;
import com.ellerix.datacenter.api.request.ShowSayDebugRequest;

public interface DebugService {
    ObjectResponse enterDebug(EnterDebugRequest request);
    ObjectResponse exitDebug(ExitDebugRequest request);
    ObjectResponse payDebug(PayDebugRequest request);
    ObjectResponse showSayDebug(ShowSayDebugRequest request);
    ObjectResponse barriergateOper(BarriergateOperRequest request);
}
