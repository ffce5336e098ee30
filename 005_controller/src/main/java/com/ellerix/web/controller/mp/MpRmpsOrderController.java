/*
 * Lets a logged-in WeChat user list unpaid and paid on-street orders and view one order, all
 * limited to the plates bound to that user. Each endpoint first reads the user's bound plates from
 * UserService. The list endpoints pass those plates to RmpsService as the filter. The detail
 * endpoint fetches the order first and only returns it when its plate is among them.
 */
package com.ellerix.web.controller.mp;

import com.ellerix.cloudcenter.api.UserService;
import com.ellerix.cloudcenter.domain.user.MpUser;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.web.controller.BaseController;
import com.ellerix.web.domain.vo.PsOrderListVO;
import com.ellerix.web.service.RmpsService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p><code>MpRmpsOrderController</code></p>
 * 路内订单相关
 */

@RestController
@RequestMapping("/mp/ps/order")
@Api(value = "Server-API", tags = "路内平台")
public class MpRmpsOrderController extends BaseController {
    private static final Logger log = LoggerFactory.getLogger(MpRmpsOrderController.class);
    @Autowired
    private UserService userService;
    @Autowired
    private RmpsService rmpsService;

    /**
     * 待支付订单列表
     */
    @ApiOperation("待支付订单列表接口")
    @RequestMapping(value = "/unpaylist", method = RequestMethod.GET)
    public ObjectResponse unpaylist(PsOrderListVO psOrderListVO, HttpServletRequest request) {
        MpUser mpCurrentUser = getMpCurrentUser(request);
        // The bound plate list is the only filter besides psOrderListVO; what an empty list
        // returns is up to RmpsService.
        ObjectResponse<List<String>> response = userService.getMpUserBindPlateNum(mpCurrentUser.getId());
        if (ResultTools.isSuccess(response)) {
            List<String> plateNumList = response.getData();
            return rmpsService.unpayList(psOrderListVO, plateNumList);
        }
        // A failed binding lookup is reported as 404 "no bound plate" instead of the service's own
        // error.
        return ResponseUtils.returnErrorResponse("404", "未绑定车牌");
    }

    /**
     * 已支付订单列表
     */
    @GetMapping("/paidlist")
    @ApiOperation("已支付订单列表接口")
    public ObjectResponse paidlist(PsOrderListVO psOrderListVO, HttpServletRequest request) {
        MpUser mpCurrentUser = getMpCurrentUser(request);
        ObjectResponse<List<String>> response = userService.getMpUserBindPlateNum(mpCurrentUser.getId());
        if (ResultTools.isSuccess(response)) {
            List<String> plateNumList = response.getData();
            return rmpsService.paidList(psOrderListVO, plateNumList);
        }
        return ResponseUtils.returnErrorResponse("404", "未绑定车牌");
    }

    /**
     * 订单详情
     */
    @ApiOperation("订单详情接口")
    @RequestMapping(value = "/orderdetail/{orderNum}", method = RequestMethod.GET)
    public ObjectResponse orderdetail(@PathVariable String orderNum, HttpServletRequest request) {
        MpUser mpCurrentUser = getMpCurrentUser(request);
        ObjectResponse<List<String>> response = userService.getMpUserBindPlateNum(mpCurrentUser.getId());
        // The order is fetched before ownership is known, so the plate check below runs against
        // the fetched data.
        ObjectResponse detail = rmpsService.orderDetail(orderNum);
        //只能查看本人绑定车牌的订单
        if (ResultTools.isSuccess(detail) && !(ResultTools.isSuccess(response) && response.getData().contains(((Map) detail.getData()).get("plateNum")))) {
            return ResponseUtils.returnErrorResponse("404", "未绑定车牌");
        }
        return detail;
    }


}
