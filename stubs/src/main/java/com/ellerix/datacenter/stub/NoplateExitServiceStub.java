// Stand-in for the data center's scan-pay exit (opens the exit gate)
package com.ellerix.datacenter.stub;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.ellerix.cloudcenter.stub.CloudStore;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.datacenter.api.NoplateExitService;
import com.ellerix.datacenter.api.request.NoplateExitRequest;

@Service
public class NoplateExitServiceStub implements NoplateExitService {

    @Autowired
    private DataCenterLog dataCenterLog;

    @Autowired
    private CloudStore store;

    /** Opens the exit gate; the park then reports the car's exit by that lane. */
    @Override
    public ObjectResponse noplateExit(NoplateExitRequest request) {
        CloudStore.ParkRec park = store.park(request.getParkCode());
        CloudStore.Order order = park == null ? null : store.inPark(request.getPlateNum(), park.getId());
        if (order != null) {
            store.exit(order.getOrderNum(), request.getChannelId(), request.getExitTime());
        }
        return dataCenterLog.record("noplateExit", request);
    }
}
