// Stand-in for the data center's park-device service (lane cameras, gates, fees, voice)
package com.ellerix.datacenter.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.datacenter.api.request.CloseBrakeRequest;
import com.ellerix.datacenter.api.request.EnterRequest;
import com.ellerix.datacenter.api.request.ExitRequest;
import com.ellerix.datacenter.api.request.ModifyFeeRequest;
import com.ellerix.datacenter.api.request.OpenBrakeRequest;
import com.ellerix.datacenter.api.request.PullfeeRequest;
import com.ellerix.datacenter.api.request.VoiceReportRequest;
import com.ellerix.datacenter.api.response.PullfeeResponse;

public interface ManageService {
    ObjectResponse getCarInfoFromRedis(String parkCode, String aisleCode, Integer type);
    ObjectResponse getCarInfoFromCamera(String parkCode, String aisleCode, Integer type);
    ObjectResponse allowEnter(EnterRequest request);
    ObjectResponse allowExit(ExitRequest request);
    ObjectResponse requestOpenBrake(OpenBrakeRequest request);
    ObjectResponse requestCloseBrake(CloseBrakeRequest request);
    ObjectResponse<PullfeeResponse> pullFee(PullfeeRequest request);
    ObjectResponse callVoiceReport(VoiceReportRequest request);
    ObjectResponse modifyCacheFee(ModifyFeeRequest request);
}
