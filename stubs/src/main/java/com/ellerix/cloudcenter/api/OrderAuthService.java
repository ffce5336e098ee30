// Stands in for the cloudcenter server's API: remote interface OrderAuthService.
package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.api.response.OrderAuthDto;
import com.ellerix.cloudcenter.domain.order.OrderAuthInfo;
import java.util.List;
import java.util.Map;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface OrderAuthService {
    ObjectResponse<OrderAuthDto> selectOrderByOrderNum(String orderNum, int status);
    ObjectResponse<OrderAuthDto> selectOrderByAuthNum(String authNum);
    ObjectResponse addOrderAuth(OrderAuthInfo orderAuthInfo);
    ObjectResponse upOrderAuth(OrderAuthInfo orderAuthInfo);
    ObjectResponse<List<OrderAuthDto>> getOrderAuthList(String parkCode, String startTime, String endTime, List<Integer> status, Integer pageNo, Integer pageSize);
    ObjectResponse<Map<String, Object>> countOrderAuthList(String parkCode, String startTime, String endTime, List<Integer> status, Integer pageNo, Integer pageSize);
}
