// Stands in for the cloudcenter server's API: remote interface ParkVisitService.
package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.domain.park.ParkVisit;
import java.util.List;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface ParkVisitService {
    ObjectResponse checkVisitPlate(Long parkId, String plateNum);
    ObjectResponse<ParkVisit> getMpVisitByVisitNum(String visitNum);
    ObjectResponse<Integer> countMpVisit(String parkCode, Integer mpUserId);
    ObjectResponse<List<ParkVisit>> getMpVisit(String parkCode, Integer mpUserId, Integer pageNo, Integer pageSize);
    ObjectResponse addMpVisit(ParkVisit parkVisit);
}
