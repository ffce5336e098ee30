/*
 * Serves the operator-side entry/exit lane screens: reading camera or cached plate data for a
 * lane, letting a car in or out, opening or closing the barrier, voice prompts, fee re-pull and
 * cash payment. Most endpoints turn a VO into a datacenter request, forward it through
 * ManageService and replace the message on failure. Read endpoints enrich the camera data with
 * park, order, month-car and image lookups. payCash chains several services in a fixed order (fee
 * pull, pay record, dispatch, shift report link) and then calls allowExit in-process, so a paid
 * car leaves without a second request.
 */
package com.ellerix.web.controller.capp;

import com.ellerix.api.OssService;
import com.ellerix.cloudcenter.api.MonthCarService;
import com.ellerix.cloudcenter.api.OrderCarInfoService;
import com.ellerix.cloudcenter.api.OrderMoneyService;
import com.ellerix.cloudcenter.api.OrderPayService;
import com.ellerix.cloudcenter.api.OrderService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.api.ParkVisitService;
import com.ellerix.cloudcenter.api.response.OrganizationTreeDto;
import com.ellerix.cloudcenter.api.response.ParkDto;
import com.ellerix.cloudcenter.api.response.PassWayDto;
import com.ellerix.cloudcenter.api.response.SaasUserDto;
import com.ellerix.cloudcenter.api.response.WorkReportDto;
import com.ellerix.cloudcenter.domain.monthcar.MonthInfo;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.CodeTools;
import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.DateTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.ToolsUtil;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.OrderCarInfo;
import com.ellerix.commonbase.domain.OrderInfo;
import com.ellerix.commonbase.domain.OrderPay;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.commonbase.validator.Validator;
import com.ellerix.datacenter.api.ManageService;
import com.ellerix.datacenter.api.SendService;
import com.ellerix.datacenter.api.request.CloseBrakeRequest;
import com.ellerix.datacenter.api.request.EnterRequest;
import com.ellerix.datacenter.api.request.ExitRequest;
import com.ellerix.datacenter.api.request.OpenBrakeRequest;
import com.ellerix.datacenter.api.request.PullfeeRequest;
import com.ellerix.datacenter.api.request.SendRequest;
import com.ellerix.datacenter.api.request.VoiceReportRequest;
import com.ellerix.datacenter.api.response.EnterCarInfoResponse;
import com.ellerix.datacenter.api.response.ExitCarInfoResponse;
import com.ellerix.datacenter.api.response.PullfeeResponse;
import com.ellerix.datacenter.enumeration.DownServiceEnum;
import com.ellerix.web.common.constants.PayChannelConstants;
import com.ellerix.web.common.constants.PayWayContants;
import com.ellerix.web.controller.BaseController;
import com.ellerix.web.controller.capp.vo.AisleVo;
import com.ellerix.web.controller.capp.vo.EnterInfoVo;
import com.ellerix.web.controller.capp.vo.EnterMatchVo;
import com.ellerix.web.controller.capp.vo.ExitInfoVo;
import com.ellerix.web.controller.capp.vo.FeeVo;
import com.ellerix.web.controller.capp.vo.OpenBrakeVo;
import com.ellerix.web.controller.capp.vo.ParkPassWayVo;
import com.ellerix.web.controller.capp.vo.PayCashRespVo;
import com.ellerix.web.controller.capp.vo.PayCashVo;
import com.ellerix.web.controller.capp.vo.VoiceCallVo;
import com.ellerix.web.domain.dto.EnterCarInfoDto;
import com.ellerix.web.domain.dto.ExitCarInfoDto;
import com.ellerix.web.domain.dto.FeeDto;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.TextUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * All routes sit under /manager. The current operator is resolved per request through
 * BaseController's getCarCurrentUser, and that user's id or username is passed to the services for
 * permission checks and audit fields.
 */
@RestController
@RequestMapping("/manager")
@Api(value = "Server-API", tags = "通道管理相关接口")
public class ManagerInOutController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(ManagerInOutController.class);

    /**
     * Gives the stored entry record of an order: its enter image for the exit screens, and the
     * paged entry-match search.
     */
    @Resource
    private OrderCarInfoService orderCarInfoService;

    /**
     * Datacenter gateway for lane hardware: camera and cached plate reads, enter and exit release,
     * barrier open and close, voice report and fee pull all go through it.
     */
    @Autowired
    private ManageService manageService;

    /**
     * Month-car lookups: validity for getCarType, the month record for AB-car and month-end
     * display.
     */
    @Autowired
    private MonthCarService monthCarService;

    @Autowired
    private ParkService parkService;

    @Autowired
    private OrderService orderService;

    @Autowired
    private OrderMoneyService orderMoneyService;

    /**
     * Only used to turn the enter image value stored on OrderCarInfo into an image URL for the
     * exit screens.
     */
    @Autowired
    private OssService ossService;

    @Autowired
    private ParkVisitService parkVisitService;

    /**
     * Pushes a saved cash payment down to the park after payCash has stored it.
     */
    @Autowired
    private SendService sendService;

    @Autowired
    private OrderPayService orderPayService;

    /**
     * 功能描述: 设置用户首页默认通道
     */
    @RequestMapping(value = "/setUserDefaultAisle", method = RequestMethod.POST)
    @ApiOperation("设置用户首页默认通道")
    public ObjectResponse setUserDefaultAisle(HttpServletRequest request, @RequestBody AisleVo aisleVo) {
        // Any failure, including a missing current user, collapses into the single generic error
        // message below.
        try {
            SaasUserDto carCurrentUser = getCarCurrentUser(request);
            // The aisle code string is stored as given. getUserDefaultAisle writes the same field
            // back as a comma-joined list, so a caller may pass several codes joined by commas.
            return parkService.modifyUserDefultAisle(aisleVo.getAisleCode(), carCurrentUser.getId());
        } catch (Exception e) {
            return ResponseUtils.returnErrorResponse(CodeConstantsEnum.ERROR.getCode(), "设置用户首页默认显示通道失败");
        }
    }

    /**
     * 功能描述: 获取用户首页默认通道
     */
    @RequestMapping(value = "/getUserDefaultAisle", method = RequestMethod.GET)
    @ApiOperation("获取用户首页默认通道")
    public ObjectResponse getUserDefultPassageWay(HttpServletRequest request, @RequestParam(name = "mode", required = false) String mode) {
        // With no mode, returns only the user's saved default aisles after pruning. With any
        // non-empty mode, returns every type-2 aisle of every permitted park, with the defaults
        // moved to the front.
        try {
            // 查询用户的默认通道
            SaasUserDto carCurrentUser = getCarCurrentUser(request);
            ObjectResponse<List<PassWayDto>> listObjectResponse = parkService.getUserDefultAisle(carCurrentUser.getId());
            // 查询用户对车场的权限
            ObjectResponse<List<ParkDto>> parkList = parkService.getParkList(carCurrentUser.getId());

            // 默认通道名
            List<PassWayDto> passWayDtoListDef = listObjectResponse.getData();
            // 可查看车场
            List<ParkDto> parkDtoListDef = parkList.getData();

            // A null default list skips pruning and write-back entirely; the stored defaults are
            // left untouched.
            if (null != passWayDtoListDef) {
                // 对用户首页默认通道进行过滤，排除掉没有权限的通道或者无效的通道
                List<PassWayDto> passWayDtoListDefNew = parkDtoListDef != null ?
                        passWayDtoListDef.stream().filter(passWayDto -> parkDtoListDef.stream().map(parkDto -> parkDto.getParkCode()).collect(Collectors.toList()).contains(passWayDto.getParkCode()))
                                .collect(Collectors.toList()) : new ArrayList<>();

                // The pruned list replaces the response data, so both the mode-less return and the
                // merge below use the filtered defaults.
                listObjectResponse.setData(passWayDtoListDefNew);

                // Persists the pruned result on every read so stale or unauthorised defaults are
                // removed from storage. Example: remaining aisles A1 and B2 are saved as "A1,B2";
                // none left saves an empty string.
                if (passWayDtoListDefNew.size() > 0) {
                    // 进行更新操作(用 , 拼接)
                    String defAisleNew = passWayDtoListDefNew.stream().map(passWayDto -> passWayDto.getAisleCode()).collect(Collectors.joining(","));
                    parkService.modifyUserDefultAisle(defAisleNew, carCurrentUser.getId());
                } else {
                    parkService.modifyUserDefultAisle("", carCurrentUser.getId());
                }
            }

            // TextUtils.isEmpty treats null and "" alike, so an absent mode parameter returns the
            // defaults response.
            if (TextUtils.isEmpty(mode)) {
                // 返回默认通道信息
                return listObjectResponse;
            }

            // Builds the full aisle list park by park. A park whose aisle query does not return
            // code "200" contributes nothing, and the loop does not stop.
            List<PassWayDto> passWayDtoList = new ArrayList<>();
            if (parkList.getCode().equals("200")) {
                List<ParkDto> parkDtoList = parkList.getData();

                for (ParkDto parkDto : parkDtoList) {

                    // The constant 2 is passed as the query type to getPassageWayInfo, the same
                    // parameter the /getPassageWay endpoint takes from its VO.
                    ObjectResponse<List<PassWayDto>> passageWayInfo = parkService.getPassageWayInfo(parkDto.getId().intValue(), 2, carCurrentUser.getId());
                    if (passageWayInfo.getCode().equals("200")) {
                        passWayDtoList.addAll(passageWayInfo.getData());
                    }
                }
            }

            if (listObjectResponse.getCode().equals("200")) {
                // Removing the defaults before inserting them at index 0 puts each default first
                // exactly once. removeAll matches through PassWayDto.equals, so duplicates go only
                // if that type compares by value.
                passWayDtoList.removeAll(listObjectResponse.getData());
                passWayDtoList.addAll(0, listObjectResponse.getData());
            }
            // 返回数据
            return ResponseUtils.returnSuccessResponse(passWayDtoList);
        } catch (Exception e) {
            // Any exception in the lookups, the update or the merge returns this generic error
            // instead of a partial list.
            return ResponseUtils.returnErrorResponse(CodeConstantsEnum.ERROR.getCode(), "获取用户首页默认通道失败");
        }
    }


    /**
     * @Description: 根据语音对讲设备id获取通道信息
     * @return: com.ellerix.commonbase.domain.response.ObjectResponse
     */
    @RequestMapping(value = "/getWayDetailByvid", method = RequestMethod.GET)
    @ApiOperation("根据语音对讲设备id获取通道信息")
    public ObjectResponse getWayDetailByvid(HttpServletRequest request, @RequestParam("voiceDeviceId") String voiceDeviceId) {
        // Returns the aisle bound to a voice intercom device only when the device's park appears
        // in the caller's organization tree. Otherwise, and on any exception, it returns success
        // with no data, so the client cannot tell "not permitted" from "not found".
        try {
            if (StringUtils.isEmpty(voiceDeviceId)) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(), "设备编号不能为空");
            }
            ObjectResponse<PassWayDto> wayDetailByvid = parkService.findWayDetailByvid(voiceDeviceId);
            // Resolves the device's aisle to its park so the park's numeric id can be compared
            // with the tree nodes.
            ObjectResponse<Park> byParkCode = parkService.findByParkCode(wayDetailByvid.getData().getParkCode());
            SaasUserDto carCurrentUser = getCarCurrentUser(request);
            ObjectResponse<List<OrganizationTreeDto>> listObjectResponse = parkService.selectOrganizationTree(carCurrentUser.getId());
            List<OrganizationTreeDto> data = listObjectResponse.getData();
            Long id = byParkCode.getData().getId();
            boolean key = false;
            // Linear scan over the tree nodes. Nodes with no parkId, such as non-park nodes, are
            // skipped, and the first matching node ends the search.
            for (int i = 0; i < data.size(); i++) {
                OrganizationTreeDto organizationTreeDto = data.get(i);
                // Both ids are compared as int values, so the Long park id and the node's parkId
                // match on their low 32 bits.
                if (organizationTreeDto.getParkId() != null && organizationTreeDto.getParkId().intValue() == id.intValue()) {
                    key = true;
                    break;
                }
            }
            if (key) {
                return ResultTools.success(wayDetailByvid.getData());
            }
            return ResultTools.success();
        } catch (Exception e) {
            log.info("根据语音对讲设备id获取通道信息失败，参数：{}", voiceDeviceId);
            // Errors are logged at info level with the device id only and reported as an empty
            // success.
            return ResultTools.success();
        }
    }

    /**
     * 功能描述: 根据用户id或者车场获取通道信息
     */
    @RequestMapping(value = "/getPassageWay", method = RequestMethod.POST)
    @ApiOperation("获取通道和监控设备信息")
    public ObjectResponse getPassageWayInfo(HttpServletRequest request, @RequestBody ParkPassWayVo parkPassWayVo) {
        try {
            SaasUserDto carCurrentUser = getCarCurrentUser(request);
            // The whole service response, with its own code and message, becomes the payload of an
            // outer success. Clients must therefore read the nested code.
            ObjectResponse<List<PassWayDto>> passageWayInfo = parkService.getPassageWayInfo(parkPassWayVo.getId(), parkPassWayVo.getType(), carCurrentUser.getId());
            return ResultTools.success(passageWayInfo);
        } catch (Exception e) {
            log.info("获取通道和监控设备信息失败，参数：{}, {}", parkPassWayVo.getId(), parkPassWayVo.getType());
            // Failures are swallowed the same way as in getWayDetailByvid: logged, then returned
            // as an empty success.
            return ResultTools.success();
        }
    }

    /**
     * 功能描述: 根据车牌号获取车辆信息
     */
    @RequestMapping(value = "/getCarDetail", method = RequestMethod.GET)
    @ApiOperation("根据车牌号获取车辆信息(修改车牌时触发)")
    public ObjectResponse getCarDetail(@RequestParam("parkCode") String parkCode,
                                       @RequestParam("aisleCode") String aisleCode,
                                       @RequestParam("plateNumber") String plateNumber,
                                       @RequestParam("type") Integer type) {
        // 获取相机缓存
        ObjectResponse carInfoFromRedis = manageService.getCarInfoFromRedis(parkCode, aisleCode, type);
        // type is passed through to the cache read unchanged: 1 reads the entry-side record and 2
        // the exit-side record, matching the branches below. On failure the service response is
        // returned with only its message replaced.
        if (!ResultTools.isSuccess(carInfoFromRedis)) {
            carInfoFromRedis.setMsg("无法连接通道相机");
            return carInfoFromRedis;
        } else {
            // The operator has edited the plate, so the camera snapshot supplies image, car type
            // and order number, while the plate and the recomputed type come from the edited
            // value.
            if (type == 1) {
                // 进场
                EnterCarInfoResponse enterCarInfoResponse = DataChangeTools.convert2bean(carInfoFromRedis.getData(), EnterCarInfoResponse.class);
                ObjectResponse<Park> park = parkService.findByParkCode(parkCode);
                if (!ResultTools.isSuccess(park)) {
                    return ResultTools.fail(CodeConstantsEnum.ERROR_404);
                } else {
                    EnterCarInfoDto carInfoDto = new EnterCarInfoDto();
                    // A month-car or visitor match on the edited plate overrides the camera's
                    // type. getCarType returns 0 when neither applies, and then the camera's type
                    // is kept.
                    int carType = getCarType(park.getData().getId(), plateNumber);
                    if (carType > 0) {
                        carInfoDto.setType(carType);
                    } else {
                        // 获取车辆类型
                        carInfoDto.setType(enterCarInfoResponse.getType());
                    }
                    carInfoDto.setImgUrl(enterCarInfoResponse.getImgUrl());
                    carInfoDto.setPlateNumber(plateNumber);
                    carInfoDto.setCarType(enterCarInfoResponse.getCarType());
                    carInfoDto.setSpecialCar(null);
                    carInfoDto.setOrderNum(enterCarInfoResponse.getOrderNum());
                    return ResultTools.success(carInfoDto);
                }
            } else if (type == 2) {
                // 出场
                ExitCarInfoResponse exitCarInfoResponse = DataChangeTools.convert2bean(carInfoFromRedis.getData(), ExitCarInfoResponse.class);
                ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
                // Finds the open order by exact plate first. If none is found, fuzzyPlate searches
                // by park id, aisle and plate, and a failure of that search is returned to the
                // caller as is.
                ObjectResponse<OrderInfo> inPark = orderService.findInPark(plateNumber, parkCode);
                if (!ResultTools.isSuccess(inPark)) {
                    inPark = orderService.fuzzyPlate(byParkCode.getData().getId(), aisleCode, plateNumber);
                    if (!ResultTools.isSuccess(inPark)) {
                        return inPark;
                    }
                }
                // From here the DTO is built from the matched order rather than the camera, so
                // enter and exit plates both show the order's plate.
                OrderInfo orderInfo = inPark.getData();
                ExitCarInfoDto carInfoDto = new ExitCarInfoDto();
                int carType = getCarType(orderInfo.getParkId(), plateNumber);
                if (carType > 0) {
                    carInfoDto.setType(carType);
                } else {
                    // 获取车辆类型
                    carInfoDto.setType(orderInfo.getType());
                }
                carInfoDto.setOrderNum(orderInfo.getOrderNum());
                carInfoDto.setEnterNum(orderInfo.getPlateNum());
                carInfoDto.setExitNum(orderInfo.getPlateNum());
                carInfoDto.setCarType(orderInfo.getCarType());
                carInfoDto.setSpecialCar(null);
                // OrderInfo keeps enterTime in seconds, so it is scaled to milliseconds for
                // formatting.
                carInfoDto.setEnterTime(DateTools.getFormat(orderInfo.getEnterTime() * 1000));
                carInfoDto.setExitTime(DateTools.getFormat(exitCarInfoResponse.getExitTime()));
                // Parking duration in seconds: camera exit time in ms divided by 1000, minus the
                // order's enter time in seconds. Example: exit 5,000,000 ms and enter 1,400 s give
                // 5,000 - 1,400 = 3,600 s.
                carInfoDto.setParkTime(exitCarInfoResponse.getExitTime().getTime() / 1000 - orderInfo.getEnterTime());
                carInfoDto.setImgUrl(exitCarInfoResponse.getImgUrl());
                ObjectResponse<OrderCarInfo> carInfo = orderCarInfoService.getCarInfo(inPark.getData().getOrderNum(), inPark.getData().getParkId());
                // The enter image is optional; if the entry record lookup fails, the DTO goes out
                // without enterImgUrl.
                if (ResultTools.isSuccess(carInfo)) {
                    carInfoDto.setEnterImgUrl(ossService.getImageUrl(carInfo.getData().getEnterImage()));
                }

                return ResultTools.success(carInfoDto);
            } else {
                // Any type other than 1 or 2 is rejected with ERROR_402.
                return ResultTools.fail(CodeConstantsEnum.ERROR_402);
            }
        }
    }

    /**
     * Classifies a plate at a park: 2 when a valid month-car record is found, else 5 when the
     * visitor-plate check succeeds, else 0. The month check runs first, so a plate that is both
     * month car and visitor gets 2.
     */
    private int getCarType(Long parkId, String plateNum) {
        ObjectResponse<MonthInfo> validMonthCar = monthCarService.getValidMonthCar(parkId, plateNum);
        if (ResultTools.isSuccess(validMonthCar)) {
            return 2;
        }
        ObjectResponse objectResponse = parkVisitService.checkVisitPlate(parkId, plateNum);
        if (ResultTools.isSuccess(objectResponse)) {
            return 5;
        }
        return 0;
    }

    /**
     * 获取入口通道信息
     */
    @RequestMapping(value = "/getPassageWayEnterInfo", method = RequestMethod.GET)
    @ApiOperation("获取当前通道的入口信息")
    public ObjectResponse getEnterInfo(@RequestParam("parkCode") String parkCode,
                                       @RequestParam("aisleCode") String aisleCode,
                                       @RequestParam("type") String type) {
        // type "1" asks the entry camera live and "2" reads the cached entry record (the 1
        // argument selects the entry side). Any other value is rejected before a service call is
        // made.
        ObjectResponse carInfoFromCamera = null;
        if ("1".equals(type)) {
            carInfoFromCamera = manageService.getCarInfoFromCamera(parkCode, aisleCode, 1);
        } else if ("2".equals(type)) {
            // 获取缓存
            carInfoFromCamera = manageService.getCarInfoFromRedis(parkCode, aisleCode, 1);
        } else {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(), "获取入口通道信息失败,通道类型错误");
        }

        // On a failed read the service response is returned with a camera-connection message
        // instead of its own text.
        if (!ResultTools.isSuccess(carInfoFromCamera)) {
            carInfoFromCamera.setMsg("无法连接通道相机");
            return carInfoFromCamera;
        }

        EnterCarInfoResponse enterCarInfoResponse = DataChangeTools.convert2bean(carInfoFromCamera.getData(), EnterCarInfoResponse.class);
        EnterCarInfoDto carInfoDto = new EnterCarInfoDto();
        // The placeholder plate "未识别" is shown as an empty field for the operator to fill in.
        // allowEnter maps an empty plate back to the same placeholder.
        carInfoDto.setPlateNumber("未识别".equals(enterCarInfoResponse.getEnterNum()) ? "" : enterCarInfoResponse.getEnterNum());
        carInfoDto.setType(enterCarInfoResponse.getType());
        carInfoDto.setCarType(enterCarInfoResponse.getCarType());
        //默认为普通车
        carInfoDto.setSpecialCar(null);
        carInfoDto.setImgUrl(enterCarInfoResponse.getImgUrl());
        carInfoDto.setOrderNum(enterCarInfoResponse.getOrderNum());
        // Starts as 0 and becomes 1 only when the plate has a month-car record and isAbCar
        // confirms it for that record's id and plot count.
        carInfoDto.setIsABCar(0);
        orderService.findByOrderNum(enterCarInfoResponse.getOrderNum());
        // The park lookup result is used without a success check; its name fills the DTO and its
        // id drives the month-car query.
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
        carInfoDto.setParkName(byParkCode.getData().getParkName());

        // 查询是否为AB车
        ObjectResponse<MonthInfo> monthCar = monthCarService.getMonthCar(byParkCode.getData().getId(), carInfoDto.getPlateNumber());
        // A plate without a month-car record skips the AB check and keeps isABCar at 0.
        if (monthCar.getData() != null) {
            if (monthCarService.isAbCar(byParkCode.getData().getId(), carInfoDto.getPlateNumber(), monthCar.getData().getId(), monthCar.getData().getPlotCount())) {
                carInfoDto.setIsABCar(1);
            }
        }

        return ResultTools.success(carInfoDto);
    }

    /**
     * 获取入口通道信息
     */
    @RequestMapping(value = "/getEnterInfo", method = RequestMethod.GET)
    @ApiOperation("获取当前通道的入口信息(带车牌)")
    public ObjectResponse getEnterInfo(@RequestParam("parkCode") String parkCode,
                                       @RequestParam("aisleCode") String aisleCode) {

        // Cached-entry variant with no park name or AB-car enrichment. A failed read is passed
        // back with the service's own message.
        ObjectResponse carInfoFromRedis = manageService.getCarInfoFromRedis(parkCode, aisleCode, 1);
        if (!ResultTools.isSuccess(carInfoFromRedis)) {
            return carInfoFromRedis;
        }
        EnterCarInfoResponse enterCarInfoResponse = DataChangeTools.convert2bean(carInfoFromRedis.getData(), EnterCarInfoResponse.class);
        EnterCarInfoDto carInfoDto = new EnterCarInfoDto();
        carInfoDto.setPlateNumber("未识别".equals(enterCarInfoResponse.getEnterNum()) ? "" : enterCarInfoResponse.getEnterNum());
        carInfoDto.setType(enterCarInfoResponse.getType());
        carInfoDto.setCarType(enterCarInfoResponse.getCarType());
        carInfoDto.setSpecialCar(null);
        carInfoDto.setImgUrl(enterCarInfoResponse.getImgUrl());
        carInfoDto.setOrderNum(enterCarInfoResponse.getOrderNum());
        return ResultTools.success(carInfoDto);

    }

    /**
     * 获取入口通道信息
     */
    @RequestMapping(value = "/getCurrEnterInfo", method = RequestMethod.GET)
    @ApiOperation("获取当前通道的入口信息(实时)")
    public ObjectResponse getCurrEnterInfo(@RequestParam("parkCode") String parkCode,
                                           @RequestParam("aisleCode") String aisleCode) {

        // Same mapping as /getEnterInfo, but the data comes from a live camera request.
        ObjectResponse carInfoFromCamera = manageService.getCarInfoFromCamera(parkCode, aisleCode, 1);
        if (!ResultTools.isSuccess(carInfoFromCamera)) {
            return carInfoFromCamera;
        }

        EnterCarInfoResponse enterCarInfoResponse = DataChangeTools.convert2bean(carInfoFromCamera.getData(), EnterCarInfoResponse.class);
        EnterCarInfoDto carInfoDto = new EnterCarInfoDto();
        carInfoDto.setPlateNumber("未识别".equals(enterCarInfoResponse.getEnterNum()) ? "" : enterCarInfoResponse.getEnterNum());
        carInfoDto.setType(enterCarInfoResponse.getType());
        carInfoDto.setCarType(enterCarInfoResponse.getCarType());
        carInfoDto.setSpecialCar(null);
        carInfoDto.setImgUrl(enterCarInfoResponse.getImgUrl());
        carInfoDto.setOrderNum(enterCarInfoResponse.getOrderNum());
        return ResultTools.success(carInfoDto);

    }

    /**
     * 允许入场
     */
    @RequestMapping(value = "/allowEnter", method = RequestMethod.POST)
    @ApiOperation("允许入场")
    public ObjectResponse allowEnter(@RequestBody EnterInfoVo enterInfoVo) {
        // Validator.validate decides on the VO's own constraints; failure returns the fixed 400
        // message below without calling the datacenter.
        if (Validator.validate(enterInfoVo)) {
            EnterRequest enterRequest = new EnterRequest();
            enterRequest.setParkCode(enterInfoVo.getParkCode());
            enterRequest.setAisleCode(enterInfoVo.getAisleCode());
            // An empty plate is sent as the placeholder "未识别", so the datacenter always receives a
            // plate string.
            enterRequest.setPlateNum(StringUtils.isEmpty(enterInfoVo.getPlateNumber()) ? "未识别" : enterInfoVo.getPlateNumber());
            // A non-empty specialCar forces type 3 and overrides the type the operator picked;
            // otherwise the operator's type is used.
            if (StringUtils.isEmpty(enterInfoVo.getSpecialCar())) {
                enterRequest.setType(enterInfoVo.getType());
            } else {
                enterRequest.setType(3);
                enterRequest.setSpecialCar(enterInfoVo.getSpecialCar());
            }
            enterRequest.setCarType(enterInfoVo.getCarType());
            // specialCar is set again unconditionally, so it is sent as received, null or empty
            // included, in both branches.
            enterRequest.setSpecialCar(enterInfoVo.getSpecialCar());
            //有订单号
            enterRequest.setOrderNum(enterInfoVo.getOrderNum());

            // The no-argument getCarCurrentUser from BaseController supplies the operator name
            // recorded on the entry.
            SaasUserDto userDto = getCarCurrentUser();
            enterRequest.setOperaUser(userDto.getUsername());
            ObjectResponse objectResponse = manageService.allowEnter(enterRequest);
            // Only the message is replaced on failure; the service's code and data are returned as
            // they came.
            if (!ResultTools.isSuccess(objectResponse)) {
                // 修改错误信息
                objectResponse.setMsg("入场失败");
            }
            return objectResponse;
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(), "车场编号/车辆类型不能为空");
    }

    /**
     * 获取出口通道信息
     */
    @RequestMapping(value = "/getPassageWayExitInfo", method = RequestMethod.GET)
    @ApiOperation("获取当前通道的出口信息")
    public ObjectResponse getExitInfo(@RequestParam("parkCode") String parkCode,
                                      @RequestParam("aisleCode") String aisleCode,
                                      @RequestParam("type") String type) {
        // Same type switch as the entry endpoint, with side 2 selecting the exit lane's camera or
        // cached record.
        ObjectResponse carInfoFromCamera = null;
        if ("1".equals(type)) {
            carInfoFromCamera = manageService.getCarInfoFromCamera(parkCode, aisleCode, 2);
        } else if ("2".equals(type)) {
            // 获取缓存
            carInfoFromCamera = manageService.getCarInfoFromRedis(parkCode, aisleCode, 2);
        } else {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(), "通道类型错误");
        }

        if (!ResultTools.isSuccess(carInfoFromCamera)) {
            carInfoFromCamera.setMsg("相机相应超时，请重试");
            return carInfoFromCamera;
        }

        ExitCarInfoResponse exitCarInfoResponse = DataChangeTools.convert2bean(carInfoFromCamera.getData(), ExitCarInfoResponse.class);
        ExitCarInfoDto carInfoDto = new ExitCarInfoDto();
        // The placeholder "未识别" is blanked for display, as on the entry screens.
        carInfoDto.setExitNum("未识别".equals(exitCarInfoResponse.getExitNum()) ? "" : exitCarInfoResponse.getExitNum());
        carInfoDto.setType(exitCarInfoResponse.getType());
        carInfoDto.setCarType(exitCarInfoResponse.getCarType());
        carInfoDto.setSpecialCar(null);
        carInfoDto.setExitTime(DateTools.getFormat(exitCarInfoResponse.getExitTime()));
        // The park lookup result is used without a success check, only for the park name.
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
        carInfoDto.setParkName(byParkCode.getData().getParkName());
        carInfoDto.setImgUrl(exitCarInfoResponse.getImgUrl());
        // Order number, enter plate, enter time and duration are filled only when the exit record
        // carries an enter time, that is, when a matching entry was found. Duration is (exit ms /
        // 1000) - (enter ms / 1000): exit 9,000,000 ms and enter 5,400,000 ms give 3,600 s.
        if (exitCarInfoResponse.getEnterTime() != null) {
            //出场入场车牌号相同、订单号相同
            carInfoDto.setOrderNum(exitCarInfoResponse.getOrderNum());
            carInfoDto.setEnterNum(exitCarInfoResponse.getEnterNum());
            carInfoDto.setEnterTime(Objects.isNull(exitCarInfoResponse.getEnterTime()) ? null : DateTools.getFormat(exitCarInfoResponse.getEnterTime()));
            carInfoDto.setParkTime(exitCarInfoResponse.getExitTime().getTime() / 1000 - exitCarInfoResponse.getEnterTime().getTime() / 1000);
        }
        // The open-order lookup uses the enter plate, which is set only inside the branch above;
        // without an enter time the lookup runs with that field unset.
        ObjectResponse<OrderInfo> inPark = orderService.findInPark(carInfoDto.getEnterNum(), parkCode);
        if (ResultTools.isSuccess(inPark)) {
            ObjectResponse<OrderCarInfo> carInfo = orderCarInfoService.getCarInfo(inPark.getData().getOrderNum(), inPark.getData().getParkId());
            if (ResultTools.isSuccess(carInfo)) {
                carInfoDto.setEnterImgUrl(ossService.getImageUrl(carInfo.getData().getEnterImage()));
            }

            // The month-car check uses the exit plate. When a record exists, its end time is shown
            // so the operator can see when the pass expires.
            ObjectResponse<MonthInfo> monthCar = monthCarService.getMonthCar(inPark.getData().getParkId(), carInfoDto.getExitNum());
            if (monthCar.getData() != null) {
                carInfoDto.setMonthEndTime(DateTools.getFormat(monthCar.getData().getEndTime()));
            }
        }

        return ResultTools.success(carInfoDto);

    }

    /**
     * 获取出口通道信息
     */
    @RequestMapping(value = "/getExitInfo", method = RequestMethod.GET)
    @ApiOperation("获取当前通道的出口信息(带车牌)")
    public ObjectResponse getExitInfo(@RequestParam("parkCode") String parkCode,
                                      @RequestParam("aisleCode") String aisleCode) {
        // Cached exit-record variant without park name, in-park order, entry image or month-car
        // lookups.
        ObjectResponse carInfoFromRedis = manageService.getCarInfoFromRedis(parkCode, aisleCode, 2);
        if (!ResultTools.isSuccess(carInfoFromRedis)) {
            return carInfoFromRedis;
        }
        ExitCarInfoResponse exitCarInfoResponse = DataChangeTools.convert2bean(carInfoFromRedis.getData(), ExitCarInfoResponse.class);
        ExitCarInfoDto carInfoDto = new ExitCarInfoDto();
        carInfoDto.setExitNum("未识别".equals(exitCarInfoResponse.getExitNum()) ? "" : exitCarInfoResponse.getExitNum());
        carInfoDto.setType(exitCarInfoResponse.getType());
        carInfoDto.setCarType(exitCarInfoResponse.getCarType());
        carInfoDto.setSpecialCar(null);
        carInfoDto.setExitTime(DateTools.getFormat(exitCarInfoResponse.getExitTime()));
        if(exitCarInfoResponse.getEnterTime()!=null) {
            //出场入场车牌号相同、订单号相同
            carInfoDto.setExitNum("未识别".equals(exitCarInfoResponse.getExitNum()) ? "" : exitCarInfoResponse.getExitNum());
            carInfoDto.setOrderNum(exitCarInfoResponse.getOrderNum());
            carInfoDto.setEnterNum(exitCarInfoResponse.getEnterNum());
            carInfoDto.setEnterTime(Objects.isNull(exitCarInfoResponse.getEnterTime()) ? null : DateTools.getFormat(exitCarInfoResponse.getEnterTime()));
            carInfoDto.setParkTime(exitCarInfoResponse.getExitTime().getTime() / 1000 - exitCarInfoResponse.getEnterTime().getTime() / 1000);
        }
        carInfoDto.setImgUrl(exitCarInfoResponse.getImgUrl());
        return ResultTools.success(carInfoDto);

    }

    /**
     * 获取出口通道信息
     */
    @RequestMapping(value = "/getCurrExitInfo", method = RequestMethod.GET)
    @ApiOperation("获取当前通道的出口信息(实时)")
    public ObjectResponse getCurrExitInfo(@RequestParam("parkCode") String parkCode,
                                          @RequestParam("aisleCode") String aisleCode) {
        // Live-camera exit variant; apart from the source of the data it builds the same DTO as
        // /getExitInfo.
        ObjectResponse carInfoFromRedis = manageService.getCarInfoFromCamera(parkCode, aisleCode, 2);
        if (!ResultTools.isSuccess(carInfoFromRedis)) {
            return carInfoFromRedis;
        }
        ExitCarInfoResponse exitCarInfoResponse = DataChangeTools.convert2bean(carInfoFromRedis.getData(), ExitCarInfoResponse.class);
        ExitCarInfoDto carInfoDto = new ExitCarInfoDto();
        carInfoDto.setExitNum("未识别".equals(exitCarInfoResponse.getExitNum()) ? "" : exitCarInfoResponse.getExitNum());
        carInfoDto.setType(exitCarInfoResponse.getType());
        carInfoDto.setCarType(exitCarInfoResponse.getCarType());
        carInfoDto.setSpecialCar(null);
        carInfoDto.setExitTime(DateTools.getFormat(exitCarInfoResponse.getExitTime()));
        carInfoDto.setImgUrl(exitCarInfoResponse.getImgUrl());
        if(exitCarInfoResponse.getEnterTime()!=null) {
            //出场入场车牌号相同、订单号相同
            carInfoDto.setOrderNum(exitCarInfoResponse.getOrderNum());
            carInfoDto.setEnterNum(exitCarInfoResponse.getEnterNum());
            carInfoDto.setEnterTime(Objects.isNull(exitCarInfoResponse.getEnterTime()) ? null : DateTools.getFormat(exitCarInfoResponse.getEnterTime()));
            carInfoDto.setParkTime(exitCarInfoResponse.getExitTime().getTime() / 1000 - exitCarInfoResponse.getEnterTime().getTime() / 1000);
        }
        return ResultTools.success(carInfoDto);

    }


    /**
     * 入场匹配
     */
    @ApiOperation("入场匹配")
    @RequestMapping(value = "/enterMatch", method = RequestMethod.POST)
    public ObjectResponse enterMatch(@RequestBody EnterMatchVo enterMatchVo) {
        // The paging and filter fields are forwarded unchanged, and the service's paged result is
        // returned directly.
        if (Validator.validate(enterMatchVo)) {
            return orderCarInfoService.getEnterMatchList(enterMatchVo.getParkCode(), enterMatchVo.getStartTime(), enterMatchVo.getEndTime(), enterMatchVo.getPlateNumber(), enterMatchVo.getIsNoPalte(), enterMatchVo.getPageNo(), enterMatchVo.getPageSize());
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(), "车场编号不能为空");
    }


    /**
     * 请求语音播报
     */
    @ApiOperation("请求语音播报")
    @RequestMapping(value = "/voiceCall", method = RequestMethod.POST)
    public ObjectResponse voiceCall(@RequestBody VoiceCallVo voiceCallVo) {
        // The explicit null check comes before Validator.validate, so a missing body gets a 400
        // response without reaching the validator.
        if (Objects.isNull(voiceCallVo)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        // Entry and exit timestamps use millisecond precision so the latency of the voice call can
        // be read from the log.
        log.info("voiceCall 接收到请求数据 > {}", DateTools.getFormat("yyMMddHHmmssSSS", new Date()));
        if (Validator.validate(voiceCallVo)) {
            VoiceReportRequest voiceReportRequest = new VoiceReportRequest();
            //	车编号	是	String	LV76
            voiceReportRequest.setParkCode(voiceCallVo.getParkCode());
            //	通道id	是
            voiceReportRequest.setAisleCode(voiceCallVo.getAisleCode());
            //	车牌号	否	String	陕A77777
            voiceReportRequest.setPlateNum(voiceCallVo.getPlateNumber());
            //	费用	否	double	0.00
            voiceReportRequest.setFee(voiceCallVo.getFee());
            //	停车时间(提示语中仅需要时长)	否	Long	5432(1小时30分12秒)
            voiceReportRequest.setParkTime(voiceCallVo.getParkTime());
            //是	String	订单号
            voiceReportRequest.setOrderNum(voiceCallVo.getOrderNum());
            // Plate, fee, park time and order number are optional for the prompt; the datacenter
            // decides how the message is worded.
            ObjectResponse objectResponse = manageService.callVoiceReport(voiceReportRequest);
            if (!ResultTools.isSuccess(objectResponse)) {
                // 修改错误信息
                objectResponse.setMsg("语音播报失败");
            }
            log.info("voiceCall 数据处理完成 > {}", DateTools.getFormat("yyMMddHHmmssSSS", new Date()));
            return objectResponse;
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400);
    }


    /**
     * 允许出场
     */
    @ApiOperation("允许出场")
    @RequestMapping(value = "/allowExit", method = RequestMethod.POST)
    public ObjectResponse allowExit(@RequestBody ExitInfoVo exitInfoVo) {
        log.info("allowExit => {}", exitInfoVo);
        // Validation failure returns the 400 message below; the in-park check and release happen
        // only for a valid VO.
        if (Validator.validate(exitInfoVo)) {
            //检测是否重复出场
            ObjectResponse<OrderInfo> inPark = orderService.findInPark(StringUtils.isEmpty(exitInfoVo.getPlateNumber()) ? "未识别" : exitInfoVo.getPlateNumber(), exitInfoVo.getParkCode());
            if (!ResultTools.isSuccess(inPark)) {
                return ResultTools.fail(inPark.getCode(), "车辆已经离场");
            }
            ExitRequest exitRequest = new ExitRequest();
            exitRequest.setParkCode(exitInfoVo.getParkCode());
            exitRequest.setAisleCode(exitInfoVo.getAisleCode());
            exitRequest.setPlateNum(StringUtils.isEmpty(exitInfoVo.getPlateNumber()) ? "未识别" : exitInfoVo.getPlateNumber());
            // As in allowEnter, a non-empty specialCar sends type 3 instead of the given type.
            if (StringUtils.isEmpty(exitInfoVo.getSpecialCar())) {
                exitRequest.setType(exitInfoVo.getType());
            } else {
                exitRequest.setType(3);
            }
            exitRequest.setCarType(exitInfoVo.getCarType());
            exitRequest.setSpecialCar(exitInfoVo.getSpecialCar());
            // Times and the four price fields are forwarded exactly as the client or payCash
            // supplied them; no fee is recomputed here.
            exitRequest.setEnterTime(exitInfoVo.getEnterTime());
            exitRequest.setExitTime(exitInfoVo.getExitTime());
            exitRequest.setTotalPrice(exitInfoVo.getTotalPrice());
            exitRequest.setPaidPrice(exitInfoVo.getPaidPrice());
            exitRequest.setDiscountPrice(exitInfoVo.getDiscountPrice());
            exitRequest.setNeedPayPrice(exitInfoVo.getNeedPayPrice());
            exitRequest.setOrderNum(exitInfoVo.getOrderNum());
            // payCash also calls this method in-process, so its result becomes payCash's
            // openSuccess flag.
            ObjectResponse objectResponse = manageService.allowExit(exitRequest);
            if (!ResultTools.isSuccess(objectResponse)) {
                // 修改错误信息
                objectResponse.setMsg("开闸失败");
            }
            return objectResponse;
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(), "车场类型不能为空");
    }

    /**
     * 手动关闸
     */
    @ApiOperation("手动关闸")
    @RequestMapping(value = "/closeBrake", method = RequestMethod.POST)
    public ObjectResponse closeBrake(@RequestBody OpenBrakeVo openBrakeVo, HttpServletRequest request) {
        // Null body is rejected before validation, as in voiceCall and openBrake.
        if (Objects.isNull(openBrakeVo)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        if (Validator.validate(openBrakeVo)) {
            CloseBrakeRequest closeBrakeRequest = new CloseBrakeRequest();
            closeBrakeRequest.setParkCode(openBrakeVo.getParkCode());
            closeBrakeRequest.setAisleCode(openBrakeVo.getAisleCode());
            //	记录类型/1入0出	是	int	1(出)
            closeBrakeRequest.setRecordType(openBrakeVo.getRecordType());
            //	车牌号无牌照时传”无牌车”既可	是	String	陕Y88888
            closeBrakeRequest.setPlateNum(openBrakeVo.getPlateNumber());
            closeBrakeRequest.setOrderNum(openBrakeVo.getOrderNum());
            // The operator's username from the request is recorded as the account that closed the
            // barrier.
            SaasUserDto carCurrentUser = getCarCurrentUser(request);
            closeBrakeRequest.setOperAccount(carCurrentUser.getUsername());
            ObjectResponse objectResponse = manageService.requestCloseBrake(closeBrakeRequest);
            if (!ResultTools.isSuccess(objectResponse)) {
                // 修改错误信息
                objectResponse.setMsg("关闸失败");
            }
            return objectResponse;
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400);
    }

    /**
     * 手动开闸
     */
    @ApiOperation("手动开闸")
    @RequestMapping(value = "/openBrake", method = RequestMethod.POST)
    public ObjectResponse openBrake(@RequestBody OpenBrakeVo openBrakeVo, HttpServletRequest request) {
        if (Objects.isNull(openBrakeVo)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        // Unlike allowExit, manual opening does not check for an open order first; the reason type
        // is forwarded so the datacenter records why the barrier was lifted.
        if (Validator.validate(openBrakeVo)) {
            OpenBrakeRequest openBrakeRequest = new OpenBrakeRequest();
            openBrakeRequest.setParkCode(openBrakeVo.getParkCode());
            openBrakeRequest.setAisleCode(openBrakeVo.getAisleCode());
            //	记录类型
            openBrakeRequest.setRecordType(openBrakeVo.getRecordType());
            //	开闸原因	是	int	1(系统故障)/2(车辆过少)/3(异常情况)/8(其他原因)
            //	VIP和免费车8(不需要根据车牌匹配原因传8)
            openBrakeRequest.setReasonType(openBrakeVo.getReasonType());
            openBrakeRequest.setPlateNum(openBrakeVo.getPlateNumber());
            openBrakeRequest.setOrderNum(openBrakeVo.getOrderNum());
            // The operator's username is recorded as the account that opened the barrier.
            SaasUserDto carCurrentUser = getCarCurrentUser(request);
            openBrakeRequest.setOperAccount(carCurrentUser.getUsername());
            ObjectResponse objectResponse = manageService.requestOpenBrake(openBrakeRequest);
            if (!ResultTools.isSuccess(objectResponse)) {
                // 修改错误信息
                objectResponse.setMsg("开闸失败");
            }
            return objectResponse;
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400);
    }

    /**
     * 重新拉取费用
     */
    @ApiOperation("重新拉取费用")
    @RequestMapping(value = "/findFee", method = RequestMethod.POST)
    public ObjectResponse findFee(@RequestBody FeeVo feeVo) {
        // Second route to the same logic; both /findFee and /findFree behave identically.
        return findFree(feeVo);
    }

    @ApiOperation("重新取去费用")
    @RequestMapping(value = "/findFree", method = RequestMethod.POST)
    public ObjectResponse findFree(@RequestBody FeeVo feeVo) {
        // Re-pulls the current fee from the datacenter for the given order and lane, then
        // normalises the four amounts to two-decimal strings.
        if (Validator.validate(feeVo)) {
            PullfeeRequest pullfeeRequest = new PullfeeRequest();
            pullfeeRequest.setParkCode(feeVo.getParkCode());
            pullfeeRequest.setAisleCode(feeVo.getAisleCode());
            pullfeeRequest.setPlateNum(feeVo.getPlateNumber());
            pullfeeRequest.setOrderNum(feeVo.getOrderNum());
            pullfeeRequest.setCarType(feeVo.getCarType());
            // A failed pull is returned unchanged, code and message included.
            ObjectResponse<PullfeeResponse> pullFeeResponse = manageService.pullFee(pullfeeRequest);
            if (ResultTools.isSuccess(pullFeeResponse)) {
                PullfeeResponse data = pullFeeResponse.getData();
                FeeDto feeDto = new FeeDto();

                // Amounts are rounded away from zero to two decimals, so any fraction of a cent
                // rounds up: "12.341" becomes "12.35" and "5" becomes "5.00". A missing or empty
                // amount is shown as "0.00"; a non-numeric string makes the BigDecimal constructor
                // throw.
                if (StringUtils.isNotEmpty(data.getTotalPrice())) {
                    feeDto.setTotalPrice(new BigDecimal(data.getTotalPrice()).setScale(2, BigDecimal.ROUND_UP).toString());
                } else {
                    feeDto.setTotalPrice("0.00");
                }
                if (StringUtils.isNotEmpty(data.getPaidPrice())) {
                    feeDto.setPaidPrice(new BigDecimal(data.getPaidPrice()).setScale(2, BigDecimal.ROUND_UP).toString());
                } else {
                    feeDto.setPaidPrice("0.00");
                }

                if (StringUtils.isNotEmpty(data.getDiscountPrice())) {
                    feeDto.setDiscountPrice(new BigDecimal(data.getDiscountPrice()).setScale(2, BigDecimal.ROUND_UP).toString());
                } else {
                    feeDto.setDiscountPrice("0.00");
                }
                if (StringUtils.isNotEmpty(data.getNeedPayPrice())) {
                    feeDto.setNeedPayPrice(new BigDecimal(data.getNeedPayPrice()).setScale(2, BigDecimal.ROUND_UP).toString());
                } else {
                    feeDto.setNeedPayPrice("0.00");
                }
                return ResultTools.success(feeDto);
            } else {
                return pullFeeResponse;
            }
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(), "订单号不能为空");
    }

    /**
     * 现金缴费
     */
    @ApiOperation("现金收费")
    @RequestMapping(value = "/payCash", method = RequestMethod.POST)
    public ObjectResponse payCash(@RequestBody PayCashVo payCashVo, HttpServletRequest request) {
        // The fee is always pulled fresh rather than taken from the client, so the recorded
        // payment matches the datacenter's current amount.
        log.info("payCashVo==>{}", payCashVo);
        if (Validator.validate(payCashVo)) {
            PullfeeRequest pullfeeRequest = new PullfeeRequest();
            pullfeeRequest.setParkCode(payCashVo.getParkCode());
            pullfeeRequest.setAisleCode(payCashVo.getAisleCode());
            pullfeeRequest.setPlateNum(payCashVo.getPlateNum());
            pullfeeRequest.setOrderNum(payCashVo.getOrderNum());
            pullfeeRequest.setCarType(payCashVo.getCarType());
            ObjectResponse<PullfeeResponse> pullFeeResponse = manageService.pullFee(pullfeeRequest);
            if (ResultTools.isSuccess(pullFeeResponse)) {
                PullfeeResponse data = pullFeeResponse.getData();
                // A zero amount due means nothing is left to collect. Returning code "402" here
                // prevents a second cash record for an already settled order.
                if (ToolsUtil.parseFloat(data.getNeedPayPrice()) == 0) {
                    return new ObjectResponse("402", "已缴费，请勿重复缴费");
                }
                OrderPay orderPay = new OrderPay();
                // The park must resolve before anything is written; on failure its response is
                // returned as is.
                ObjectResponse<Park> parkObjectResponse = parkService.findByParkCode(payCashVo.getParkCode());
                if (!ResultTools.isSuccess(parkObjectResponse)) {
                    log.info("[车场查询失败，参数：] [{}]  [返回：] [{}]", payCashVo.getParkCode(),parkObjectResponse);
                    return parkObjectResponse;
                }
                SaasUserDto carCurrentUser = getCarCurrentUser(request);
                Park park = parkObjectResponse.getData();
                orderPay.setParkId(park.getId());
                // The payment is saved with status 2, the cash pay way, the YGT channel and a
                // freshly generated trade number, with the lane code as channel id.
                orderPay.setPayStatus(2);
                orderPay.setOrderNum(payCashVo.getOrderNum());
                orderPay.setChannelId(payCashVo.getAisleCode());
                //现金支付
                orderPay.setPayWay(PayWayContants.CASH);
                orderPay.setTradeNo(CodeTools.GenerateTradeNo());
                orderPay.setLastPayTime(data.getLastPayTime());
                // Total is the amount due plus the discount, summed as doubles and written with
                // String.valueOf. Example: due "10.5" and discount "2" give "12.5".
                orderPay.setTotalPrice(String.valueOf(ToolsUtil.parseDouble(data.getNeedPayPrice()) + ToolsUtil.parseDouble(data.getDiscountPrice())));
                orderPay.setPaidPrice(data.getNeedPayPrice());
                orderPay.setPayTime(data.getQueryTime());
                orderPay.setPayChannel(PayChannelConstants.YGT);
                orderPay.setDiscountPrice(data.getDiscountPrice());
                orderPay.setUserAccount(carCurrentUser.getUsername());
                ObjectResponse objectResponse = orderPayService.addOrderPay(orderPay);
                // addOrderPay's data is taken as the new payment's Long id; it is used both for
                // the downward send and for the shift-report link.
                if (ResultTools.isSuccess(objectResponse)) {
                    //下发预缴费记录
                    SendRequest sendRequest = new SendRequest();
                    sendRequest.setParkId(park.getId());
                    sendRequest.setServiceId((Long)objectResponse.getData());
                    sendRequest.setServiceType(DownServiceEnum.预缴费.getServiceType());
                    // The send result is only logged. A failed dispatch does not stop the flow or
                    // change the response.
                    ObjectResponse send = sendService.send(sendRequest);
                    log.info("<现金缴费> 下发预缴费，参数:{},返回:{}",sendRequest,send);
                    Long id = (Long) objectResponse.getData();
                    // Links the payment to the operator's work report at this park. If no report
                    // is found, the method falls through to the generic error, although the
                    // payment record has already been saved and sent.
                    ObjectResponse<WorkReportDto> workReportObjectResponse = orderMoneyService.getWorkReport(carCurrentUser.getId(), park.getId());
                    if (ResultTools.isSuccess(workReportObjectResponse)) {
                        WorkReportDto workReportDto = workReportObjectResponse.getData();
                        Integer reportId = workReportDto.getId();
                        ObjectResponse objectResponse1 = orderMoneyService.addOrderMoney(reportId, id);
                        // The order is looked up for its enter time only. When it is missing, the
                        // exit request uses the current time as enter time.
                        ObjectResponse<OrderInfo> orderInfoObjectResponse = orderService.findByOrderNum(payCashVo.getOrderNum());
                        OrderInfo orderInfo = orderInfoObjectResponse.getData();
                        if (ResultTools.isSuccess(objectResponse1)) {
                            // The pulled fee is rewritten to show the cash as paid and nothing
                            // due, and both the exit request and the response carry these values.
                            data.setPaidPrice(data.getNeedPayPrice());
                            data.setNeedPayPrice("0.00");
                            //自动离场
                            ExitInfoVo exitInfoVo = new ExitInfoVo();
                            // copyProperties fills the ExitInfoVo fields whose names match
                            // PayCashVo. The plate is set explicitly afterwards because the source
                            // field is named plateNum.
                            BeanUtils.copyProperties(payCashVo, exitInfoVo);
                            exitInfoVo.setPlateNumber(payCashVo.getPlateNum());
                            // The auto exit is sent with type 1 and defaults the car type to 1
                            // when the client gave none.
                            exitInfoVo.setType(1);
                            // 入场时间以秒存储
                            exitInfoVo.setEnterTime(null!=orderInfo?new Date(orderInfo.getEnterTime() * 1000):new Date());
                            exitInfoVo.setExitTime(new Date());
                            exitInfoVo.setTotalPrice(StringUtils.isEmpty(data.getTotalPrice()) ? "0.00" : data.getTotalPrice());
                            exitInfoVo.setPaidPrice(StringUtils.isEmpty(data.getPaidPrice()) ? "0.00" : data.getPaidPrice());
                            exitInfoVo.setDiscountPrice(StringUtils.isEmpty(data.getDiscountPrice()) ? "0.00" : data.getDiscountPrice());
                            exitInfoVo.setNeedPayPrice(StringUtils.isEmpty(data.getNeedPayPrice()) ? "0.00" : data.getNeedPayPrice());
                            exitInfoVo.setCarType(null == payCashVo.getCarType() ? 1 : payCashVo.getCarType());
                            // allowExit re-runs its validation and in-park check. If the release
                            // fails, the payment still stands and the failure is reported only
                            // through openSuccess.
                            ObjectResponse objectResponse2 = allowExit(exitInfoVo);
                            log.info("离场返回：{}",objectResponse2);
                            PayCashRespVo payCashRespVo = new PayCashRespVo();
                            BeanUtils.copyProperties(data, payCashRespVo);
                            // openSuccess is 1 when the barrier release succeeded and 0 otherwise,
                            // next to the adjusted fee fields copied from the pull response.
                            payCashRespVo.setOpenSuccess(ResultTools.isSuccess(objectResponse2) ? 1 : 0);
                            return ResultTools.success(payCashRespVo);
                        }
                    }
                }
            }
            // Reached when the fee pull, the payment insert, the work-report lookup or the money
            // link fails.
            return ResultTools.fail(CodeConstantsEnum.ERROR);
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400);
    }
}
