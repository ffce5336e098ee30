// Stands in for the cloudcenter server's ParkVisitService: visitor bookings made by residents, kept in the CloudStore.
package com.ellerix.cloudcenter.stub;

import com.ellerix.cloudcenter.api.ParkVisitService;
import com.ellerix.cloudcenter.domain.park.ParkVisit;
import com.ellerix.cloudcenter.stub.CloudStore.ParkRec;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

@Service
public class ParkVisitServiceStub implements ParkVisitService {

    @Autowired
    private CloudStore store;

    /** Succeeds when the plate is booked as a visitor of that park for now. */
    @Override
    public ObjectResponse checkVisitPlate(Long parkId, String plateNum) {
        Date now = new Date();
        return store.getVisits().stream().anyMatch(v -> parkId != null && parkId == v.getParkId().longValue()
                && CloudStore.split(v.getPlateNums()).contains(plateNum) && CloudStore.in(now, v.getStartTime(), v.getEndTime()))
                ? ResultTools.success() : ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "不是预约访客车辆");
    }

    @Override
    public ObjectResponse<ParkVisit> getMpVisitByVisitNum(String visitNum) {
        return store.getVisits().stream().filter(v -> v.getVisitNum().equals(visitNum)).findFirst().map(v -> ResultTools.success(v))
                .orElse(ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "预约不存在"));
    }

    private List<ParkVisit> visits(String parkCode, Integer mpUserId) {
        ParkRec park = parkCode == null ? null : store.park(parkCode);
        return store.getVisits().stream().filter(v -> v.getMpUserId().equals(mpUserId) && (parkCode == null || park != null && park.getId() == v.getParkId().longValue()))
                .sorted(Comparator.comparing(ParkVisit::getCreateTime).reversed()).collect(Collectors.toList());
    }

    @Override
    public ObjectResponse<Integer> countMpVisit(String parkCode, Integer mpUserId) {
        return ResultTools.success(visits(parkCode, mpUserId).size());
    }

    @Override
    public ObjectResponse<List<ParkVisit>> getMpVisit(String parkCode, Integer mpUserId, Integer pageNo, Integer pageSize) {
        return ResultTools.success(CloudStore.page(visits(parkCode, mpUserId), pageNo, pageSize));
    }

    /** A new booking, or a change of the booking with that visitNum (made by the same user). */
    @Override
    public synchronized ObjectResponse addMpVisit(ParkVisit parkVisit) {
        if (parkVisit.getParkId() == null || store.park(parkVisit.getParkId().longValue()) == null || StringUtils.isBlank(parkVisit.getPlateNums())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        if (StringUtils.isNotBlank(parkVisit.getVisitNum())) {
            ParkVisit old = store.getVisits().stream().filter(v -> v.getVisitNum().equals(parkVisit.getVisitNum())).findFirst().orElse(null);
            if (old == null || !old.getMpUserId().equals(parkVisit.getMpUserId())) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "预约不存在");
            }
            BeanUtils.copyProperties(parkVisit, old, "createTime");
            return ResultTools.success(old.getVisitNum());
        }
        ParkVisit v = new ParkVisit();
        BeanUtils.copyProperties(parkVisit, v);
        v.setVisitNum("V" + store.nextId());
        v.setCreateTime(new Date());
        store.getVisits().add(v);
        return ResultTools.success(v.getVisitNum());
    }
}
