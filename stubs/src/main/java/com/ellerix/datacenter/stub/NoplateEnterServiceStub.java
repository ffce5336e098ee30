// Stand-in for the data center's plateless-car entry (opens the entry gate)
package com.ellerix.datacenter.stub;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.ellerix.cloudcenter.stub.CloudStore;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.datacenter.api.NoplateEnterService;
import com.ellerix.datacenter.api.request.NoplateEnterRequest;

@Service
public class NoplateEnterServiceStub implements NoplateEnterService {

    @Autowired
    private DataCenterLog dataCenterLog;

    @Autowired
    private CloudStore store;

    /** Opens the entry gate; the park then reports the car's entry under the given plate. */
    @Override
    public ObjectResponse noplateEnter(NoplateEnterRequest request) {
        CloudStore.ParkRec park = store.park(request.getParkCode());
        if (park != null && store.inPark(request.getPlateNum(), park.getId()) == null) {
            store.enter(park, request.getPlateNum(), 1, 1, request.getChannelId(), request.getEnterTime());
        }
        return dataCenterLog.record("noplateEnter", request);
    }
}
