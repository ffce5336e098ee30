// Stands in for the cloudcenter server's OrderAuthService: fee-change requests and their reviews, kept in the CloudStore.
package com.ellerix.cloudcenter.stub;

import com.ellerix.cloudcenter.api.OrderAuthService;
import com.ellerix.cloudcenter.api.response.OrderAuthDto;
import com.ellerix.cloudcenter.domain.order.OrderAuthInfo;
import com.ellerix.cloudcenter.stub.CloudStore.Order;
import com.ellerix.cloudcenter.stub.CloudStore.ParkRec;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.*;
import java.util.stream.Collectors;

import static com.ellerix.cloudcenter.stub.CloudStore.*;

@Service
public class OrderAuthServiceStub implements OrderAuthService {

    @Autowired
    private CloudStore store;

    private OrderAuthDto toDto(OrderAuthInfo a) {
        OrderAuthDto d = new OrderAuthDto();
        BeanUtils.copyProperties(a, d);
        Order o = store.order(a.getOrderNum());
        d.setPlateNum(o == null ? null : o.getPlateNum());
        d.setParkName(store.park((long) a.getParkId()).getParkName());
        return d;
    }

    /** The latest request of the order in that state (0 submitted, 1 reviewed); fails with no data when there is none. */
    @Override
    public ObjectResponse<OrderAuthDto> selectOrderByOrderNum(String orderNum, int status) {
        return store.getAuths().stream().filter(a -> a.getOrderNum().equals(orderNum) && a.getStatus() == status)
                .max(Comparator.comparing(OrderAuthInfo::getCreateTime)).map(a -> ResultTools.success(toDto(a)))
                .orElse(ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "没有授权申请"));
    }

    @Override
    public ObjectResponse<OrderAuthDto> selectOrderByAuthNum(String authNum) {
        return store.getAuths().stream().filter(a -> a.getAuthNum().equals(authNum)).findFirst().map(a -> ResultTools.success(toDto(a)))
                .orElse(ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "授权申请不存在"));
    }

    @Override
    public synchronized ObjectResponse addOrderAuth(OrderAuthInfo info) {
        Order o = store.order(info.getOrderNum());
        if (o == null || o.getParkId() != info.getParkId()) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "订单不存在");
        }
        OrderAuthInfo a = new OrderAuthInfo();
        BeanUtils.copyProperties(info, a);
        a.setAuthNum("AU" + store.nextId());
        a.setStatus(0);
        a.setCreateTime(new Date());
        store.getAuths().add(a);
        return ResultTools.success(a.getAuthNum());
    }

    /** Records the reviewer's decision (authStatus 1 approved) and the approved price; the submitter stays in operAccount. */
    @Override
    public synchronized ObjectResponse upOrderAuth(OrderAuthInfo info) {
        OrderAuthInfo a = store.getAuths().stream().filter(x -> x.getAuthNum().equals(info.getAuthNum())).findFirst().orElse(null);
        if (a == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "授权申请不存在");
        }
        if (a.getStatus() == 1) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_405.getCode(), "该申请已审批");
        }
        a.setStatus(1);
        a.setAuthStatus(info.getAuthStatus());
        a.setAuthAccount(info.getOperAccount());
        a.setUpPrice(info.getUpPrice());
        if (info.getRemark() != null) {
            a.setRemark(info.getRemark());
        }
        return ResultTools.success();
    }

    private List<OrderAuthInfo> list(String parkCode, String startTime, String endTime, List<Integer> status) {
        Set<Long> ids = store.parksByCodes(parkCode).stream().map(ParkRec::getId).collect(Collectors.toSet());
        Date start = parse(startTime), end = parse(endTime);
        return store.getAuths().stream().filter(a -> ids.contains((long) a.getParkId()) && in(a.getCreateTime(), start, end)
                && (status == null || status.isEmpty() || status.contains(a.getStatus())))
                .sorted(Comparator.comparing(OrderAuthInfo::getCreateTime).reversed()).collect(Collectors.toList());
    }

    @Override
    public ObjectResponse<List<OrderAuthDto>> getOrderAuthList(String parkCode, String startTime, String endTime, List<Integer> status, Integer pageNo, Integer pageSize) {
        return ResultTools.success(page(list(parkCode, startTime, endTime, status), pageNo, pageSize).stream().map(this::toDto).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse<Map<String, Object>> countOrderAuthList(String parkCode, String startTime, String endTime, List<Integer> status, Integer pageNo, Integer pageSize) {
        Map<String, Object> m = new HashMap<>();
        m.put("count", list(parkCode, startTime, endTime, status).size());
        return ResultTools.success(m);
    }
}
