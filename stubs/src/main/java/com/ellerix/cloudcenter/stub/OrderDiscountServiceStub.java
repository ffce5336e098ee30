// Stands in for the cloudcenter server's OrderDiscountService: coupons granted to orders, kept in the CloudStore.
package com.ellerix.cloudcenter.stub;

import com.ellerix.cloudcenter.api.OrderDiscountService;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.OrderDiscount;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

@Service
public class OrderDiscountServiceStub implements OrderDiscountService {

    @Autowired
    private CloudStore store;

    @Override
    public ObjectResponse addDiscount(OrderDiscount orderDiscount) {
        if (store.order(orderDiscount.getOrderNum()) == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "订单不存在");
        }
        store.getDiscounts().add(orderDiscount);
        return ResultTools.success();
    }

    /** The coupons matching the example's parkId, orderNum and plateNum (those set). */
    @Override
    public ObjectResponse<List<OrderDiscount>> findList(OrderDiscount example) {
        return ResultTools.success(store.getDiscounts().stream()
                .filter(d -> (example.getParkId() == null || Objects.equals(example.getParkId(), d.getParkId()))
                        && (example.getOrderNum() == null || example.getOrderNum().equals(d.getOrderNum()))
                        && (example.getPlateNum() == null || example.getPlateNum().equals(d.getPlateNum())))
                .collect(Collectors.toList()));
    }
}
