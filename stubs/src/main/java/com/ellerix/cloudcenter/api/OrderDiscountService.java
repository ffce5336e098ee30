// Stands in for the cloudcenter server's API: remote interface OrderDiscountService.
package com.ellerix.cloudcenter.api;

import com.ellerix.commonbase.domain.OrderDiscount;
import java.util.List;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface OrderDiscountService {
    ObjectResponse addDiscount(OrderDiscount orderDiscount);
    ObjectResponse<List<OrderDiscount>> findList(OrderDiscount example);
}
