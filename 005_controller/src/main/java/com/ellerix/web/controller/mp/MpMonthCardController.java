/*
 * Serves month-card endpoints for public-account users: listing cards and their products, reading
 * the caller's renewal orders, placing a renewal order and checking for unpaid temporary parking
 * fees. The read endpoints forward to MonthCarService, returning its failure response unchanged or
 * wrapping the data with ResultTools.success. order checks that the card exists, rejects a
 * requested period that DateTools.judge flags against any existing record of that card, then hands
 * off to FeePayService.monthPrePay with the client host recorded. checkMonthOrder treats every
 * lookup failure as a pass and fails only when a nonzero unpaid amount is reported.
 */
package com.ellerix.web.controller.mp;

import com.google.common.collect.Lists;
import com.ellerix.cloudcenter.api.MonthCarService;
import com.ellerix.cloudcenter.api.OrderService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.api.QueryOrderFeeService;
import com.ellerix.cloudcenter.api.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.api.response.MonthInfoDto;
import com.ellerix.cloudcenter.api.response.MonthOrderDto;
import com.ellerix.cloudcenter.api.response.MonthProductDto;
import com.ellerix.cloudcenter.api.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.monthcar.MonthInfo;
import com.ellerix.cloudcenter.domain.user.MpUser;
import com.ellerix.commonbase.DateTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.ToolsUtil;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.OrderInfo;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.web.controller.BaseController;
import com.ellerix.web.domain.response.MonthInfoResponse;
import com.ellerix.web.domain.vo.MonthOrderVo;
import com.ellerix.web.domain.vo.MpMonthPayVo;
import com.ellerix.web.service.FeePayService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @FileName MpMonthCardController.java
 * @Description 月卡控制器
 */
@RestController
@RequestMapping("/mp/month")
@Api(value = "Server-API", tags = {"月卡管理"})
public class MpMonthCardController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(MpMonthCardController.class);

    @Autowired
    private MonthCarService monthCarService;

    @Autowired
    private FeePayService feePayService;

    @Autowired
    private OrderService orderService;

    @Autowired
    private QueryOrderFeeService queryOrderFeeService;

    @Autowired
    private ParkService parkService;

    @ApiOperation(value = "获取月卡产品信息")
    @RequestMapping(value = "/info", method = RequestMethod.GET)
    public ObjectResponse getMonthInfo(@RequestParam("searchKey") String searchKey,
                                       @RequestParam("pageNo") Integer pageNo,
                                       @RequestParam("pageSize") Integer pageSize) {
        // Only searchKey and the paging values are forwarded; the remaining seven filters are
        // passed as null.
        ObjectResponse<List<MonthInfoDto>> monthCarList = monthCarService.getMonthCarList(searchKey, pageNo, pageSize, null, null, null, null, null, null,null);
        if (!ResultTools.isSuccess(monthCarList)) {
            return monthCarList;
        }
        // On success the data list is converted one entry at a time; the conversion expects
        // getData to be non-null.
        List<MonthInfoResponse> responses = getMonthInfoResponses(monthCarList);
        return ResultTools.success(responses);
    }

    @ApiOperation(value = "获取月卡产品信息")
    @RequestMapping(value = "/pro", method = RequestMethod.GET)
    public ObjectResponse getMonthProduct(@RequestParam("parkCode") String parkCode,
                                          @RequestParam("monthId") Long monthInfoId) {
        ObjectResponse<List<MonthProductDto>> monthProductList = monthCarService.getMonthProductList(parkCode, monthInfoId);
        if (!ResultTools.isSuccess(monthProductList)) {
            return monthProductList;
        }
        // Only the product list is carried over, wrapped in a fresh success response.
        return ResultTools.success(monthProductList.getData());
    }

    @ApiOperation(value = "查询所有在公众号缴费的交易记录")
    @RequestMapping(value = "/record", method = RequestMethod.POST)
    public ObjectResponse getMonthRecord(@RequestBody MonthOrderVo monthOrderVo,
                                         HttpServletRequest request) {
        MpUser mpCurrentUser = getMpCurrentUser(request);
        // The caller's id plus the body's date range and paging are forwarded unchanged.
        return monthCarService.getMonthOrderList(mpCurrentUser.getId(),
                monthOrderVo.getStartTime(), monthOrderVo.getEndTime(), monthOrderVo.getPageNo(), monthOrderVo.getPageSize());
    }

    @ApiOperation(value = "查询月卡续费明细")
    @RequestMapping(value = "/recordDetail", method = RequestMethod.GET)
    public ObjectResponse getMonthRecord(Long id, HttpServletRequest request) {
        MpUser mpCurrentUser = getMpCurrentUser(request);
        if (mpCurrentUser.getId() == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        ObjectResponse<MonthOrderDto> monthOrderDetail = monthCarService.getMonthOrderDetail(id);
        //只能查看本人的续费记录
        ObjectResponse<List<MonthOrderDto>> mine = monthCarService.getMonthOrderList(mpCurrentUser.getId(), null, null, null, null);
        // The detail is returned only if it appears in the caller's unpaged renewal list, compared
        // with MonthOrderDto equality; otherwise ERROR_404. A failed detail lookup skips the check
        // and is returned unchanged.
        if (ResultTools.isSuccess(monthOrderDetail) && !(ResultTools.isSuccess(mine) && mine.getData().contains(monthOrderDetail.getData()))) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404);
        }
        return monthOrderDetail;
    }

    @ApiOperation(value ="月卡续租下单")
    @RequestMapping(value = "/order", method = RequestMethod.POST)
    public ObjectResponse order(@RequestBody MpMonthPayVo monthPayVo, HttpServletRequest request) {
        MpUser mpCurrentUser = getMpCurrentUser(request);
        // The card is loaded by the monthId in the body; a null result stops the order with
        // ERROR_710.
        MonthInfo monthInfo = monthCarService.selectMonthInfotById(monthPayVo.getMonthId());
        //查询月卡是否存在
        if (Objects.isNull(monthInfo)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_710.getCode(), "月卡产品不存在");
        }
        //查询所有的月卡信息
        ObjectResponse<List<MonthInfo>> monthCarByPlateNum = monthCarService.getMonthCarByPlateNum(monthInfo.getId(), monthInfo.getParkId());
        if (!ResultTools.isSuccess(monthCarByPlateNum)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_710.getCode(), "月卡信息不存在");
        }
        List<MonthInfo> monthInfos = monthCarByPlateNum.getData();
        //判断续租时间段是否与已有月卡重叠
        for (MonthInfo monthinfo : monthInfos) {
            if (DateTools.judge(monthPayVo.getStartTime(),
                    monthPayVo.getEndTime(),
                    monthinfo.getStartTime(),
                    monthinfo.getEndTime())) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_710.getCode(), "当前时间段内存在已经生效的月卡");
            }
        }
        // The client's remote host is stored on the request object before it is passed to the
        // prepay service.
        monthPayVo.setSpbillCreateIp(request.getRemoteHost());
        // Whatever monthPrePay returns is wrapped in a success response.
        return ResultTools.success(feePayService.monthPrePay(mpCurrentUser,monthPayVo));
    }

    @ApiOperation(value = "校验是否能进行月卡续费")
    @RequestMapping(value = "/checkOrder", method = RequestMethod.GET)
    public ObjectResponse checkMonthOrder(@RequestParam("plateNum") String plateNum,
                                          @RequestParam("parkCode") String parkCode) {
        //查询此车是否存在订单
        ObjectResponse<OrderInfo> inPark = orderService.findInPark(plateNum, parkCode);
        // If no in-park order is found for this plate and park, there is no parking fee to settle,
        // so the renewal is allowed.
        if (!ResultTools.isSuccess(inPark)) {
            //不存在不用查停车费用
            return ResultTools.success();
        }
        //下单时校验是否还有款未支付
        QueryOrderFeeRequest queryOrderFeeRequest = new QueryOrderFeeRequest();
        queryOrderFeeRequest.setPlateNum(plateNum);
        queryOrderFeeRequest.setParkCode(parkCode);
        ObjectResponse<QueryOrderFeeResponse> response = queryOrderFeeService.queryOrderFee(queryOrderFeeRequest);
        log.info("<拉去费用返回>{}", response);
        // A failed fee query also returns success, so it never blocks a renewal.
        if (!ResultTools.isSuccess(response)) {
            return ResultTools.success();
        }
        QueryOrderFeeResponse feeResponse = response.getData();
        String unpayPrice = feeResponse.getUnpayPrice();
        // Passes when the unpaid price is null or parses to 0.0. Example: "0" gives 0.0 and
        // succeeds, while "5.00" gives 5.0 and the caller is told to settle the temporary fee.
        if (unpayPrice == null || Double.valueOf(0.0).equals(ToolsUtil.parseDouble(unpayPrice))) {
            return ResultTools.success();
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR.getCode(), "请结清临停费用");
    }

    // Copies each DTO into a response in list order, mapping id to monthId and plateNumber to
    // plateNum; the other fields keep their names.
    private List<MonthInfoResponse> getMonthInfoResponses(ObjectResponse<List<MonthInfoDto>> monthCarList) {
        List<MonthInfoResponse> responses = Lists.newArrayList();
        List<MonthInfoDto> monthInfoDtos = monthCarList.getData();
        monthInfoDtos.forEach(monthInfoDto -> {
            MonthInfoResponse monthInfoResponse = new MonthInfoResponse();
            monthInfoResponse.setMonthId(monthInfoDto.getId());
            monthInfoResponse.setProductId(monthInfoDto.getProductId());
            monthInfoResponse.setProductName(monthInfoDto.getProductName());
            monthInfoResponse.setParkCode(monthInfoDto.getParkCode());
            monthInfoResponse.setParkName(monthInfoDto.getParkName());
            monthInfoResponse.setPlateNum(monthInfoDto.getPlateNumber());

            monthInfoResponse.setCardOwner(monthInfoDto.getCardOwner());
            monthInfoResponse.setPhone(monthInfoDto.getPhone());
            monthInfoResponse.setStartTime(monthInfoDto.getStartTime());
            monthInfoResponse.setEndTime(monthInfoDto.getEndTime());
            monthInfoResponse.setPlotCount(monthInfoDto.getPlotCount());
            monthInfoResponse.setStatus(monthInfoDto.getStatus());
            monthInfoResponse.setPlotNum(monthInfoDto.getPlotNum());
            responses.add(monthInfoResponse);
        });
        return responses;
    }
}
