/*
 * Serves POST endpoints under /boss that return financial reports, statistics, vehicle entry and
 * exit lists, and payment records, each limited to the parks the logged-in user owns. Every
 * handler first gets the user from the request and answers 401 when there is none, then answers
 * 400 when a required body field is null. A park id of 0 selects all of the user's parks, which
 * getUserParks joins with commas as either ids or park codes. Any other park id is checked against
 * that same list by isUserPark before the BossService call. Statistics handlers return an empty
 * success once more than ten parks are selected, and detail handlers check ownership through the
 * order's park with isOtherUserOrder.
 */
package com.ellerix.web.controller.boss;

import com.ellerix.cloudcenter.api.OrderService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.api.response.ParkDto;
import com.ellerix.cloudcenter.api.response.SaasUserDto;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.OrderInfo;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.web.controller.BaseController;
import com.ellerix.web.controller.boss.vo.BossReportVo;
import com.ellerix.web.controller.boss.vo.OrderVo;
import com.ellerix.web.controller.boss.vo.StatisticVo;
import com.ellerix.web.domain.response.BossQueryOrderResponse;
import com.ellerix.web.service.BossService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Holds only the injected services and no per-request fields, so handlers share no state between
 * calls; the current user always comes from BaseController's getCarCurrentUser.
 */
@RestController
@RequestMapping("/boss")
@Api(value = "Server-API", tags = "车主端订单相关接口")
public class BossOrderController extends BaseController {

    /**
     * Source of the user's park list (getParkList) and of the id-to-park lookup (findByParkId);
     * every ownership check in this controller goes through it.
     */
    @Autowired
    private ParkService parkService;
    /**
     * Runs the actual queries; the controller only settles which parks are in scope and passes the
     * remaining request fields through unchanged.
     */
    @Autowired
    private BossService bossService;
    /**
     * Used only by isOtherUserOrder, to find the park an order belongs to.
     */
    @Autowired
    private OrderService orderService;


    /**
     * Month-card income report, scoped by park ids (type 2); the guard sequence here is repeated
     * by the other statistics handlers.
     */
    @ApiOperation(value="财务报表-月卡收入")
    @RequestMapping(value="/countMonthReport", method= RequestMethod.POST)
    public ObjectResponse countMonthReport(@RequestBody BossReportVo bossReportVo, HttpServletRequest request){
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        if(Objects.isNull(bossReportVo.getParkId())){
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        // Both branches below overwrite this value; it is never used as the empty string.
        String parkIds = "";
        // Park id 0 means every park of the user. For example, a user owning parks 3 and 7 gets
        // "3,7".
        if(bossReportVo.getParkId() == 0){
            parkIds = getUserParks(carCurrentUser, 2);
        }else{
            parkIds = bossReportVo.getParkId()+"";
            // Compares whole list elements, so park id 1 does not match a list "12,31"; a park the
            // user does not own ends with 401 rather than 404.
            if (!isUserPark(carCurrentUser, 2, parkIds)) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_401);
            }
        }
        //车场数量超过10个直接返回
        if(condFilter(parkIds)){
            // More than ten selected parks yields a success with no data instead of a report; a
            // single park can never hit this limit.
            return ResponseUtils.returnSuccessResponse();
        }
        // Report type and time range are passed through without validation; only the park scope is
        // decided here.
        return bossService.getMonthReport(parkIds, bossReportVo.getType(), bossReportVo.getStartTime(), bossReportVo.getEndTime());
    }

    /**
     * Temporary-parking payment report, with exactly the same user, parameter, ownership and
     * ten-park checks as countMonthReport before calling getReportPay.
     */
    @ApiOperation(value="财务报表-临停支付")
    @RequestMapping(value="/countReportPay", method= RequestMethod.POST)
    public ObjectResponse countReportPay(@RequestBody BossReportVo bossReportVo,HttpServletRequest request){
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        if(Objects.isNull(bossReportVo.getParkId())){
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        String parkIds = "";
        if(bossReportVo.getParkId() == 0){
            parkIds = getUserParks(carCurrentUser, 2);
        }else{
            parkIds = bossReportVo.getParkId()+"";
            if (!isUserPark(carCurrentUser, 2, parkIds)) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_401);
            }
        }
        //车场数量超过10个直接返回
        if(condFilter(parkIds)){
            return ResponseUtils.returnSuccessResponse();
        }
        return  bossService.getReportPay(parkIds, bossReportVo.getType(), bossReportVo.getStartTime(), bossReportVo.getEndTime());
    }


    /**
     * Requires both parkId and dayCount; monthCount is not checked and reaches getParkingTimeCount
     * as received.
     */
    @ApiOperation(value = "停车时长-统计")
    @RequestMapping(value = "/countParkTime", method = RequestMethod.POST)
    public ObjectResponse getParkTime(@RequestBody StatisticVo statisticVo, HttpServletRequest request) {
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        if (Objects.isNull(statisticVo.getParkId()) || Objects.isNull(statisticVo.getDayCount())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        String parkIds = "";
        if(statisticVo.getParkId() == 0){
            parkIds = getUserParks(carCurrentUser, 2);
        }else{
            parkIds = statisticVo.getParkId()+"";
            if (!isUserPark(carCurrentUser, 2, parkIds)) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_401);
            }
        }
        //车场数量超过10个直接返回
        if(condFilter(parkIds)){
            return ResponseUtils.returnSuccessResponse();
        }
        return bossService.getParkingTimeCount(parkIds, statisticVo.getDayCount(), statisticVo.getMonthCount());
    }

    /**
     * Income analysis with the same guards; it also accepts a start and end time, which are passed
     * to the service.
     */
    @ApiOperation(value = "收入分析-统计")
    @RequestMapping(value = "/countParkIncome", method = RequestMethod.POST)
    public ObjectResponse getOrderPay(@RequestBody StatisticVo statisticVo, HttpServletRequest request) {
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        if (Objects.isNull(statisticVo.getParkId()) || Objects.isNull(statisticVo.getDayCount())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        String parkIds = "";
        if(statisticVo.getParkId() == 0){
            parkIds = getUserParks(carCurrentUser, 2);
        }else{
            parkIds = statisticVo.getParkId()+"";
            if (!isUserPark(carCurrentUser, 2, parkIds)) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_401);
            }
        }
        // Type 2 overwrites dayCount with 0, so getOrderPayListCount receives 0 days plus the
        // month count and time range. dayCount must still be non-null to pass the earlier 400
        // check, even though it is discarded here.
        if(statisticVo.getType()==2){
            statisticVo.setDayCount(0);
        }
        //车场数量超过10个直接返回
        if(condFilter(parkIds)){
            return ResponseUtils.returnSuccessResponse();
        }
        return bossService.getOrderPayListCount(parkIds, statisticVo.getDayCount(), statisticVo.getMonthCount(), statisticVo.getStartTime(), statisticVo.getEndTime());
    }


    /**
     * Payment-method list with the same guard sequence as getParkTime, ending in getPayCountList.
     */
    @ApiOperation(value = "支付方式-统计-列表")
    @RequestMapping(value = "/countPayCountList", method = RequestMethod.POST)
    public ObjectResponse getPayCountList(@RequestBody StatisticVo statisticVo, HttpServletRequest request) {
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        if (Objects.isNull(statisticVo.getParkId()) || Objects.isNull(statisticVo.getDayCount())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        String parkIds = "";
        if(statisticVo.getParkId() == 0){
            parkIds = getUserParks(carCurrentUser, 2);
        }else{
            parkIds = statisticVo.getParkId()+"";
            if (!isUserPark(carCurrentUser, 2, parkIds)) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_401);
            }
        }
        //车场数量超过10个直接返回
        if(condFilter(parkIds)){
            return ResponseUtils.returnSuccessResponse();
        }
        return bossService.getPayCountList(parkIds, statisticVo.getDayCount(), statisticVo.getMonthCount());
    }

    /**
     * Payment-method pie data; the guards match the other statistics handlers, though the branch
     * is written differently.
     */
    @ApiOperation(value = "支付方式-统计-饼图")
    @RequestMapping(value = "/countPayWayPie", method = RequestMethod.POST)
    public ObjectResponse getPayCount(@RequestBody StatisticVo statisticVo, HttpServletRequest request) {
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        if (Objects.isNull(statisticVo.getParkId()) || Objects.isNull(statisticVo.getDayCount())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        // Starts from the requested id string. Id 0 replaces it with the full id list, and any
        // other id is checked as is, which gives the same result as the if/else form used
        // elsewhere.
        String parkIds = statisticVo.getParkId()+"";
        if(statisticVo.getParkId() == 0){
            parkIds = getUserParks(carCurrentUser, 2);
        } else if (!isUserPark(carCurrentUser, 2, parkIds)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        //车场数量超过10个直接返回
        if(condFilter(parkIds)){
            return ResponseUtils.returnSuccessResponse();
        }
        return bossService.getPayCount(parkIds, statisticVo.getDayCount(), statisticVo.getMonthCount());
    }

    /**
     * Entry and exit flow counts with the standard guard sequence, ending in getEnexFlow.
     */
    @ApiOperation(value = "进出口流量")
    @RequestMapping(value = "/countEnexFlow", method = RequestMethod.POST)
    public ObjectResponse getEnexFlow(@RequestBody StatisticVo statisticVo, HttpServletRequest request) {
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        if (Objects.isNull(statisticVo.getParkId()) || Objects.isNull(statisticVo.getDayCount())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        String parkIds = "";
        if(statisticVo.getParkId() == 0){
            parkIds = getUserParks(carCurrentUser, 2);
        }else{
            parkIds = statisticVo.getParkId()+"";
            if (!isUserPark(carCurrentUser, 2, parkIds)) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_401);
            }
        }
        //车场数量超过10个直接返回
        if(condFilter(parkIds)){
            return ResponseUtils.returnSuccessResponse();
        }
        return bossService.getEnexFlow(parkIds, statisticVo.getDayCount(), statisticVo.getMonthCount());
    }

    /**
     * Lists of exited vehicles are keyed by park code (type 1), not id, and have no ten-park
     * limit; the service result is wrapped with ResultTools.success here.
     */
    @ApiOperation(value = "离场车辆")
    @RequestMapping(value = "/getExitList", method = RequestMethod.POST)
    public ObjectResponse getExitList(@RequestBody OrderVo orderVo, HttpServletRequest request) {
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        if (Objects.isNull(orderVo.getParkId())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        if (orderVo.getParkId() == 0) {
            String parkCodes = getUserParks(carCurrentUser, 1);
            return ResultTools.success(bossService.getExitList(parkCodes, orderVo.getStartTime(), orderVo.getEndTime(), orderVo.getPlateNumber(), orderVo.getPageNo(), orderVo.getPageSize(), orderVo.getType()));
        } else {
            // Converts the numeric id into a Park to obtain its park code; a failed lookup answers
            // 404 with the message "车场编号错误" before any ownership check.
            ObjectResponse<Park> byParkId = parkService.findByParkId((long) orderVo.getParkId());
            if(!ResultTools.isSuccess(byParkId)){
                return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(),"车场编号错误");
            }
            // Ownership is checked against the user's park codes, matching the code-keyed query
            // that follows.
            if (!isUserPark(carCurrentUser, 1, byParkId.getData().getParkCode())) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_401);
            }
            return ResultTools.success(bossService.getExitList(byParkId.getData().getParkCode(), orderVo.getStartTime(), orderVo.getEndTime(), orderVo.getPlateNumber(), orderVo.getPageNo(), orderVo.getPageSize(), orderVo.getType()));
        }
    }

    /**
     * Detail of a single exited vehicle, authorised through the park of the order named by
     * orderNum.
     */
    @ApiOperation(value = "离场车辆-详情")
    @RequestMapping(value = "/getExitDetails", method = RequestMethod.POST)
    public ObjectResponse getExitDetails(@RequestBody OrderVo orderVo, HttpServletRequest request) {
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        if (Objects.isNull(orderVo.getOrderNum())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        // isOtherUserOrder is true only when the order is found and its park id is not among the
        // user's ids. An order number the lookup cannot find therefore passes through to
        // getExitDetail.
        if (isOtherUserOrder(carCurrentUser, orderVo.getOrderNum())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        return ResultTools.success(bossService.getExitDetail(orderVo.getOrderNum()));
    }

    /**
     * Vehicles still inside; the flow mirrors getExitList (code-keyed, id-to-code lookup, 404 on a
     * bad id) and ends in getEnterList.
     */
    @ApiOperation(value = "在场车辆")
    @RequestMapping(value = "/getEnterList", method = RequestMethod.POST)
    public ObjectResponse getEnterList(@RequestBody OrderVo orderVo, HttpServletRequest request) {
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        if (Objects.isNull(orderVo.getParkId())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        if (orderVo.getParkId() == 0) {
            String parkCodes = getUserParks(carCurrentUser, 1);
            return ResultTools.success(bossService.getEnterList(parkCodes, orderVo.getStartTime(), orderVo.getEndTime(), orderVo.getPlateNumber(), orderVo.getPageNo(), orderVo.getPageSize(), orderVo.getType()));
        } else {
            ObjectResponse<Park> byParkId = parkService.findByParkId((long) orderVo.getParkId());
            if(!ResultTools.isSuccess(byParkId)){
                return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(),"车场编号错误");
            }
            if (!isUserPark(carCurrentUser, 1, byParkId.getData().getParkCode())) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_401);
            }
            return ResultTools.success(bossService.getEnterList(byParkId.getData().getParkCode(), orderVo.getStartTime(), orderVo.getEndTime(), orderVo.getPlateNumber(), orderVo.getPageNo(), orderVo.getPageSize(), orderVo.getType()));
        }
    }

    /**
     * Same ownership rule as getExitDetails, ending in getEnterDetail.
     */
    @ApiOperation(value = "在场车辆-详情")
    @RequestMapping(value = "/getEnterDetails", method = RequestMethod.POST)
    public ObjectResponse getEnterDetails(@RequestBody OrderVo orderVo, HttpServletRequest request) {
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        if (Objects.isNull(orderVo.getOrderNum())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        if (isOtherUserOrder(carCurrentUser, orderVo.getOrderNum())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        return ResultTools.success(bossService.getEnterDetail(orderVo.getOrderNum()));
    }

    /**
     * Income statistics take a List<Long> of park ids instead of a joined string and apply no
     * ten-park limit.
     */
    @ApiOperation(value = "收入统计")
    @RequestMapping(value = "/getFeeDetails", method = RequestMethod.POST)
    public ObjectResponse getFeeDetails(@RequestBody BossReportVo bossReportVo, HttpServletRequest request) {
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        if (Objects.isNull(bossReportVo.getParkId())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        List<Long> parkIds = new ArrayList<>();
        if (bossReportVo.getParkId() == 0) {
            // Reads the park list directly rather than through getUserParks. If the call does not
            // succeed, parkIds stays empty and getFeeDetails is still called with an empty list.
            ObjectResponse<List<ParkDto>> parkList = parkService.getParkList(carCurrentUser.getId());
            if (ResultTools.isSuccess(parkList)) {
                List<ParkDto> data = parkList.getData();
                for (ParkDto parkDto : data) {
                    parkIds.add(parkDto.getId());
                }
            }
        } else {
            // Ownership is tested on the id string before the id is added as a Long, so an unowned
            // park never reaches the list.
            if (!isUserPark(carCurrentUser, 2, bossReportVo.getParkId() + "")) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_401);
            }
            parkIds.add(Long.valueOf(bossReportVo.getParkId()));
        }
        return ResultTools.success(bossService.getFeeDetails(parkIds, bossReportVo.getType(), bossReportVo.getStartTime(), bossReportVo.getEndTime()));
    }

    /**
     * Transaction list keyed by park code, like getExitList, with plate number, pay type, time
     * range and paging passed through.
     */
    @ApiOperation(value = "交易明细")
    @RequestMapping(value = "/payList", method = RequestMethod.POST)
    public ObjectResponse getPayList(@RequestBody OrderVo orderVo, HttpServletRequest request) {
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        if (Objects.isNull(orderVo.getParkId())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        if (orderVo.getParkId() == 0) {
            String parkCodes = getUserParks(carCurrentUser, 1);
            return ResultTools.success(bossService.getPayList(parkCodes, orderVo.getPlateNumber(), orderVo.getPayType(), orderVo.getStartTime(), orderVo.getEndTime(), orderVo.getPageNo(), orderVo.getPageSize()));
        } else {
            // A failed id lookup answers 404 here too, and the park code from the found Park is
            // used for both the check and the query.
            ObjectResponse<Park> byParkId = parkService.findByParkId((long) orderVo.getParkId());
            if(!ResultTools.isSuccess(byParkId)){
                return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(),"车场编号错误");
            }
            if (!isUserPark(carCurrentUser, 1, byParkId.getData().getParkCode())) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_401);
            }
            return ResultTools.success(bossService.getPayList(byParkId.getData().getParkCode(), orderVo.getPlateNumber(), orderVo.getPayType(), orderVo.getStartTime(), orderVo.getEndTime(), orderVo.getPageNo(), orderVo.getPageSize()));
        }
    }

    /**
     * Transaction detail is looked up by trade number rather than order number.
     */
    @ApiOperation(value = "交易明细-详情")
    @RequestMapping(value = "/getOrderPayDetail", method = RequestMethod.POST)
    public ObjectResponse getOrderPayDetail(@RequestBody OrderVo orderVo, HttpServletRequest request) {
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        if (Objects.isNull(orderVo.getTradeNo())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        // The detail is loaded first because the order number needed for the ownership check comes
        // from it; it is returned only when that check passes.
        BossQueryOrderResponse orderPayDetail = bossService.getOrderPayDetail(orderVo.getTradeNo());
        if (isOtherUserOrder(carCurrentUser, orderPayDetail.getOrderNum())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        return ResultTools.success(orderPayDetail);
    }

    /**
     * Counts comma-separated entries. For example, "1,2,...,11" splits into 11 parts, and 11 > 10
     * gives true, while exactly 10 parks gives false. An empty string splits into one empty
     * element, so it counts as 1 and returns false.
     */
    private boolean condFilter(String parks){
        String[] split = parks.split(",");
        if(split.length>10){
            return true;
        }
        return false;
    }

    /** 车场(type 1 编号, 2 id)是否属于当前用户 */
    private boolean isUserPark(SaasUserDto carCurrentUser, int type, String park) {
        // Builds a fresh list from getUserParks on every call, so each check costs one getParkList
        // call. Matching is exact per element: "5" is found in "3,5,12" but not in "15,25".
        return Arrays.asList(getUserParks(carCurrentUser, type).split(",")).contains(park);
    }

    /** 订单存在且不属于当前用户的车场 */
    private boolean isOtherUserOrder(SaasUserDto carCurrentUser, String orderNum) {
        // Order ownership is always compared by park id (type 2), whatever key the calling handler
        // used for lists.
        ObjectResponse<OrderInfo> order = orderService.findByOrderNum(orderNum);
        return ResultTools.isSuccess(order) && !isUserPark(carCurrentUser, 2, order.getData().getParkId() + "");
    }

    /**
     * Type 1 joins park codes and any other type joins park ids. For example, ids 3 and 7 append
     * "3,7," and the trailing comma is cut to give "3,7". An empty park list leaves sf empty and
     * returns "".
     */
    private String getUserParks(SaasUserDto carCurrentUser, int type) {
        String parks = "";
        StringBuffer sf = new StringBuffer();
        ObjectResponse<List<ParkDto>> parkList = parkService.getParkList(carCurrentUser.getId());
        if(type==1){
            parkList.getData().forEach(item -> {
                sf.append(item.getParkCode() + ",");
            });
        }else{
            parkList.getData().forEach(item -> {
                sf.append(item.getId() + ",");
            });
        }
        parks = sf.toString();
        // The guard keeps substring from being called with -1 when no park was appended.
        if (parks.length() > 0) {
            parks = parks.substring(0, parks.length() - 1);
        }
        return parks;
    }
}
