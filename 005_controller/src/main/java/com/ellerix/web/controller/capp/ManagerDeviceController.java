/*
 * Spring REST controller under /manager that serves intercom call logs and park device status,
 * alarms and reports by turning request bodies or parameters into cloudcenter request objects and
 * passing them to ParkDeviceService. Most handlers first resolve a park-code string through
 * setNewParkCode from BaseController, fed with the request and any park code or name from the
 * body; several return a plain success without querying when that string is "0". The call-log
 * download builds spreadsheet rows, writes them to a temporary xlsx file, streams that file to the
 * response and then deletes it. Other handlers check input with Validator.validate or require a
 * user from getCarCurrentUser, answering 400 or 401 otherwise. Apart from the logger and the
 * injected service, the class keeps no state in fields, so calls do not depend on one another.
 */
package com.ellerix.web.controller.capp;

import com.ellerix.cloudcenter.api.ParkDeviceService;
import com.ellerix.cloudcenter.api.request.CallLogRequest;
import com.ellerix.cloudcenter.api.request.QueryCallLogRequest;
import com.ellerix.cloudcenter.api.request.QueryDeviceRequest;
import com.ellerix.cloudcenter.api.response.ParkCallLogDto;
import com.ellerix.cloudcenter.api.response.ParkDeviceDto;
import com.ellerix.cloudcenter.api.response.SaasUserDto;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.commonbase.validator.Validator;
import com.ellerix.web.common.xxl.ExcelTool;
import com.ellerix.web.controller.BaseController;
import com.ellerix.web.controller.capp.vo.CallLogVo;
import com.ellerix.web.controller.capp.vo.DeviceVo;
import com.ellerix.web.controller.capp.vo.QueryCallLogVo;
import com.ellerix.web.domain.dto.CallLogDto;
import com.ellerix.web.domain.response.ParkDeviceResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 设备相关接口.
 */
@RestController
@RequestMapping("/manager")
@Api(value = "Server-API", tags = "设备相关接口")
public class ManagerDeviceController extends BaseController {

    /**
     * Shared by the handlers that log failures; several of them log the exception at info level
     * and then return a response instead of rethrowing.
     */
    private static final Logger log = LoggerFactory.getLogger(ManagerDeviceController.class);

    /**
     * The single backend every endpoint delegates to; each handler only builds its request object
     * and passes on or reshapes the ObjectResponse it gets back.
     */
    @Autowired
    private ParkDeviceService parkDeviceService;


    /**
     * 下载对讲机的通话记录
     */
    @RequestMapping(value = "/downloadCalllog", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ApiOperation("下载通话记录")
    @ResponseBody
    public void downloadCalllog(HttpServletRequest request, HttpServletResponse response, @RequestBody QueryCallLogVo queryCallLogVo) {
        // Any exception in the whole export, including I/O on the temporary file, ends in the
        // catch below, which sets status 500 and writes no body.
        try {
            // The park name is passed as null here, unlike the count and list endpoints, so only
            // the park code from the body is given to setNewParkCode.
            String parkcodes = setNewParkCode(request, queryCallLogVo.getParkCode(), null);
            QueryCallLogRequest queryCallLogRequest = new QueryCallLogRequest();
            // Only the page size is set, to 1000; no page number is given, so which rows come back
            // depends on how the service treats a missing page number.
            queryCallLogRequest.setPageSize(1000);
            queryCallLogRequest.setParkCode(parkcodes);
            queryCallLogRequest.setStartTime(queryCallLogVo.getStartTime());
            queryCallLogRequest.setEndTime(queryCallLogVo.getEndTime());
            // A status of 0 leaves the status filter unset, so calls of every status are exported;
            // a null status throws here and ends in the 500 path.
            if (queryCallLogVo.getStatus().intValue() != 0)
                queryCallLogRequest.setStatus(queryCallLogVo.getStatus());
            queryCallLogRequest.setDirection(queryCallLogVo.getDirection());
            // The same service call used by getCallLogList, but with the larger page size set
            // above.
            ObjectResponse<List<ParkCallLogDto>> callLogList = this.parkDeviceService.getCallLogList(queryCallLogRequest);
            // When the service reports failure, nothing is written and the response goes out with
            // its default status and an empty body.
            if (ResultTools.isSuccess(callLogList)) {
                List<ParkCallLogDto> data = callLogList.getData();
                List<CallLogDto> logDtoList = new ArrayList<>();
                // A null data list from a successful response would throw here and be turned into
                // a 500 by the catch.
                for (ParkCallLogDto parkCallLogDto : data) {
                    Integer status = parkCallLogDto.getStatus();
                    String sta = "";
                    // Status 2 is shown with the answered label and every other value with the
                    // not-answered label; a null status throws on intValue.
                    if (status.intValue() == 2) {
                        sta = "已接听";
                    } else {
                        sta = "未接听";
                    }
                    // Each row keeps both the formatted call time string and the raw call time,
                    // taken straight from the service record.
                    CallLogDto callLogDto = new CallLogDto(parkCallLogDto.getParkName(), parkCallLogDto.getAisleName(), parkCallLogDto.getDirection(), sta, parkCallLogDto.getCallTimeStr(), parkCallLogDto.getOperAccount(), parkCallLogDto.getCallTime());
                    logDtoList.add(callLogDto);
                }
                // A random UUID in the name keeps concurrent downloads from writing to the same
                // temporary file.
                String filePath = "/DATADISK/logs/web/call-" + UUID.randomUUID() + ".xlsx";
                // ExcelTool.exportToFile takes a list of row lists, so the single row list is
                // wrapped in a one-element outer list.
                ExcelTool.exportToFile(Arrays.asList(new List[]{logDtoList}), filePath);
                File file = new File(filePath);
                byte[] buffer = new byte[1024];
                // This stream is opened outside the try-with-resources, but it is closed when the
                // BufferedInputStream that wraps it is closed.
                FileInputStream fis = new FileInputStream(file);
                try (BufferedInputStream bis = new BufferedInputStream(fis)) {
                    // A new SimpleDateFormat per call avoids sharing that non-thread-safe class
                    // between requests.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // The download name is the current date plus epoch seconds; for example, a
                    // millisecond clock of 12,345,678 gives the suffix 12345 before the .xlsx
                    // extension.
                    String filename = simpleDateFormat.format(new Date()) + "-calllog-" + System.currentTimeMillis() / 1000L + ".xlsx";
                    // The forced-download content type together with the attachment header asks
                    // the browser to save the file, even though the mapping declares a JSON
                    // produces type.
                    response.setContentType("application/force-download");
                    response.addHeader("Content-Disposition", "attachment;fileName=" + filename);
                    ServletOutputStream outputStream = response.getOutputStream();
                    // The file is copied in chunks of up to 1024 bytes until read returns -1; a
                    // 2500-byte file is written as 1024, 1024 and 452 bytes.
                    for (int i = bis.read(buffer); i != -1; i = bis.read(buffer)) {
                        outputStream.write(buffer, 0, i);
                    }
                } finally {
                    // Runs after streaming succeeds or fails, so the temporary file is removed
                    // once the response has been written.
                    file.delete();
                }
            }
        } catch (Exception e) {
            // The stack trace goes to standard error, not to the class logger.
            e.printStackTrace();
            // Setting 500 only has an effect if no part of the file has already been sent to the
            // client.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * 记录对讲设备通话信息.
     */
    @RequestMapping(value = "/calllog", method = RequestMethod.POST)
    @ApiOperation("记录对讲设备通话记录")
    public ObjectResponse calllog(HttpServletRequest request, @RequestBody CallLogVo callLogVo) {
        // The caller must be resolvable as a user; without one the handler returns null and
        // nothing is recorded.
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser)) {
            return null;
        }
        try {
            CallLogRequest callLogRequest = new CallLogRequest();
            // Copies every property whose name and type match between the two beans.
            BeanUtils.copyProperties(callLogVo, callLogRequest);
            // Set after the copy, so it replaces any operAccount taken from the body with the
            // logged-in username.
            callLogRequest.setOperAccount(carCurrentUser.getUsername());
            return this.parkDeviceService.addCallLog(callLogRequest);
        } catch (Exception e) {
            // Any failure from the copy or the service becomes a generic error response instead of
            // propagating.
            return ResponseUtils.returnErrorResponse(CodeConstantsEnum.ERROR.getCode(), "记录对讲设备通话记录异常");
        }
    }

    /**
     * 获取对讲设备通话记录总条数.
     */
    @RequestMapping(value = "/countCallLogList", method = RequestMethod.POST)
    @ApiOperation("获取对讲设备通话记录总条数")
    public ObjectResponse countCallLogList(HttpServletRequest request, @RequestBody QueryCallLogVo queryCallLogVo) {
        // Builds the same filter as getCallLogList so that the total matches the listed rows.
        try {
            String parkcodes = setNewParkCode(request, queryCallLogVo.getParkCode(), queryCallLogVo.getParkName());
            QueryCallLogRequest queryCallLogRequest = new QueryCallLogRequest();
            queryCallLogRequest.setParkCode(parkcodes);
            queryCallLogRequest.setStartTime(queryCallLogVo.getStartTime());
            queryCallLogRequest.setEndTime(queryCallLogVo.getEndTime());
            // A status of 0 means no status filter; a null status throws and is reported through
            // the catch as an error response.
            if (queryCallLogVo.getStatus().intValue() != 0)
                queryCallLogRequest.setStatus(queryCallLogVo.getStatus());
            queryCallLogRequest.setDirection(queryCallLogVo.getDirection());
            // Only the page number is set; the page size stays at whatever default
            // QueryCallLogRequest has.
            queryCallLogRequest.setPageNo(queryCallLogVo.getPageNo());
            return this.parkDeviceService.countCallLogList(queryCallLogRequest);
        } catch (Exception e) {
            return ResponseUtils.returnErrorResponse(CodeConstantsEnum.ERROR.getCode(), "获取对讲设备通话记录总条数异常");
        }
    }

    /**
     * 获取对讲设备通话记录.
     */
    @RequestMapping(value = "/getCallLogList", method = RequestMethod.POST)
    @ApiOperation("获取对讲设备通话记录")
    public ObjectResponse getCallLogList(HttpServletRequest request, @RequestBody QueryCallLogVo queryCallLogVo) {
        // Same filter building as countCallLogList; the service response is returned as is,
        // without the status label mapping used by the download.
        try {
            String parkcodes = setNewParkCode(request, queryCallLogVo.getParkCode(), queryCallLogVo.getParkName());
            QueryCallLogRequest queryCallLogRequest = new QueryCallLogRequest();
            queryCallLogRequest.setParkCode(parkcodes);
            queryCallLogRequest.setStartTime(queryCallLogVo.getStartTime());
            queryCallLogRequest.setEndTime(queryCallLogVo.getEndTime());
            // As in the other call-log handlers, a status of 0 leaves the status filter unset.
            if (queryCallLogVo.getStatus().intValue() != 0)
                queryCallLogRequest.setStatus(queryCallLogVo.getStatus());
            queryCallLogRequest.setDirection(queryCallLogVo.getDirection());
            queryCallLogRequest.setPageNo(queryCallLogVo.getPageNo());
            return this.parkDeviceService.getCallLogList(queryCallLogRequest);
        } catch (Exception e) {
            return ResponseUtils.returnErrorResponse(CodeConstantsEnum.ERROR.getCode(), "获取对讲设备通话记录异常");
        }
    }

    /**
     * 获取出入口设备上报的滞留车辆.
     */
    @RequestMapping(value = "/getEnexAlarm", method = RequestMethod.POST)
    @ApiOperation("获取出入口设备上报的滞留车辆")
    public ObjectResponse getEnexAlarm(HttpServletRequest request) {
        // Takes no body; the park scope comes entirely from setNewParkCode with the request alone.
        try {
            String parkcodes = setNewParkCode(request, null, null);
            return this.parkDeviceService.getChannelAlarm(parkcodes);
        } catch (Exception e) {
            // request.toString() is logged together with the exception before a generic error is
            // returned.
            log.info("获取出入口设备上报的滞留车辆异常 [{}]", request.toString(), e);
            return ResponseUtils.returnErrorResponse(CodeConstantsEnum.ERROR.getCode(), "获取出入口设备上报的滞留车辆");
        }
    }

    @ApiOperation("当前登录用户设备条数")
    @RequestMapping(value = "/countUserDeviceList", method = RequestMethod.POST)
    public ObjectResponse countUserDeviceList(HttpServletRequest request, @RequestBody DeviceVo deviceVo) {
        // The body is checked for null before any of its getters are used.
        if (Objects.isNull(deviceVo)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        // Any park code copied from the body below is replaced by this resolved value, since
        // setParkCode runs after the copy.
        String parkcodes = setNewParkCode(request, deviceVo.getParkCode(), deviceVo.getParkName());
        if ("0".equals(parkcodes)) {
            return ResultTools.success();
        }
        // Validation runs only after the "0" check, so a "0" result returns success even for a
        // body that would fail validation.
        if (Validator.validate(deviceVo)) {
            QueryDeviceRequest queryDeviceRequest = new QueryDeviceRequest();
            BeanUtils.copyProperties(deviceVo, queryDeviceRequest);
            queryDeviceRequest.setParkCode(parkcodes);
            // The body carries a single state and a single type, while the request takes lists, so
            // each present value becomes a one-element list and an absent one leaves the filter
            // unset.
            if (!Objects.isNull(deviceVo.getState())) {
                List<Integer> list = new ArrayList<>();
                list.add(deviceVo.getState());
                queryDeviceRequest.setStatus(list);
            }

            if (!Objects.isNull(deviceVo.getType())) {
                List<Integer> list = new ArrayList<>();
                list.add(deviceVo.getType());
                queryDeviceRequest.setDeviceType(list);
            }
            // Returns the service's count response unchanged.
            return this.parkDeviceService.countUserDeviceList(queryDeviceRequest);
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400);
    }

    @ApiOperation("当前登录用户设备状态列表")
    @RequestMapping(value = "/getUserDeviceList", method = RequestMethod.POST)
    public ObjectResponse getUserDeviceList(HttpServletRequest request, @RequestBody DeviceVo deviceVo) {
        // Same request building as countUserDeviceList, so the listed devices and the count use
        // identical filters.
        if (Objects.isNull(deviceVo)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        String parkcodes = setNewParkCode(request, deviceVo.getParkCode(), deviceVo.getParkName());
        if ("0".equals(parkcodes)) {
            return ResultTools.success();
        }
        if (Validator.validate(deviceVo)) {
            QueryDeviceRequest queryDeviceRequest = new QueryDeviceRequest();
            BeanUtils.copyProperties(deviceVo, queryDeviceRequest);
            queryDeviceRequest.setParkCode(parkcodes);
            if (!Objects.isNull(deviceVo.getState())) {
                List<Integer> list = new ArrayList<>();
                list.add(deviceVo.getState());
                queryDeviceRequest.setStatus(list);
            }

            if (!Objects.isNull(deviceVo.getType())) {
                List<Integer> list = new ArrayList<>();
                list.add(deviceVo.getType());
                queryDeviceRequest.setDeviceType(list);
            }
            ObjectResponse<List<ParkDeviceDto>> deviceList = this.parkDeviceService.getUserDeviceList(queryDeviceRequest);
            // A null data list skips the filtering and the response is passed back as the service
            // gave it.
            List<ParkDeviceDto> parkDeviceDtoList = deviceList.getData();
            if (null != parkDeviceDtoList) {
                // Devices whose type is 3 are dropped from this list; a device with a null type
                // would throw on intValue.
                List<ParkDeviceDto> parkDeviceDtoListNew = parkDeviceDtoList.stream().filter(parkDeviceDto -> parkDeviceDto.getDeviceType().intValue() != 3).collect(Collectors.toList());
                // The filtered list replaces the data inside the same response object, keeping its
                // other fields.
                deviceList.setData(parkDeviceDtoListNew);
            }
            return deviceList;
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400);
    }

    @RequestMapping(value = "/reportDeviceStatus", method = RequestMethod.POST)
    @ApiOperation("上报设备状态-对讲")
    public ObjectResponse reportDeviceStatus(HttpServletRequest request, @RequestBody DeviceVo deviceVo) {
        try {
            // The check runs inside the try, so the catch below can log deviceVo.getDeviceNo()
            // without deviceVo being null.
            if (Objects.isNull(deviceVo)) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_400);
            }
            // A user must be resolvable from the request, or the report is refused with 401.
            SaasUserDto carCurrentUser = getCarCurrentUser(request);
            if (Objects.isNull(carCurrentUser)) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_401);
            }
            // Only the device number, type and state are taken from the body; other fields are
            // ignored.
            return this.parkDeviceService.reportDeviceStatus(deviceVo.getDeviceNo(), deviceVo.getType(), deviceVo.getState());
        } catch (Exception e) {
            log.info("[上报设备状态失败，设备编号：] [{}]", deviceVo.getDeviceNo(), e);
            // A failed report is logged and then answered with success, so the caller cannot tell
            // it apart from a stored report.
            return ResultTools.success();
        }
    }


    @RequestMapping(value = "/getUserVDevices", method = RequestMethod.POST)
    @ApiOperation("获取当前用户语音对讲设备")
    public ObjectResponse getUserVDevices(HttpServletRequest request, @RequestBody DeviceVo deviceVo) {
        try {
            if (Objects.isNull(deviceVo)) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_400);
            }
            SaasUserDto carCurrentUser = getCarCurrentUser(request);
            if (Objects.isNull(carCurrentUser)) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_401);
            }
            // Devices are looked up by the logged-in user's id and the type from the body, not by
            // park code.
            return this.parkDeviceService.getDeviceByUser(carCurrentUser.getId(), deviceVo.getType());
        } catch (Exception e) {
            log.info("[获取当前用户语音对讲设备失败] [{}]", deviceVo, e);
            // As in reportDeviceStatus, failures are logged and answered with success.
            return ResultTools.success();
        }
    }


    @ApiOperation("统计设备报警的条数")
    @RequestMapping(value = "/countDeviceAlarm", method = RequestMethod.POST)
    public ObjectResponse countDeviceAlarm(HttpServletRequest request, @RequestBody DeviceVo deviceVo) {
        // deviceVo is dereferenced here, before the null check further down.
        String parkcodes = setNewParkCode(request, deviceVo.getParkCode(), deviceVo.getParkName());
        if ("0".equals(parkcodes)) {
            return ResultTools.success();
        }
        // The resolved code is written back into the body object itself so that the bean copy
        // below carries it into the request.
        deviceVo.setParkCode(parkcodes);
        if (Objects.isNull(deviceVo)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        if (Validator.validate(deviceVo)) {
            QueryDeviceRequest queryDeviceRequest = new QueryDeviceRequest();
            // The whole body, including the overwritten park code, is copied into the query
            // request.
            BeanUtils.copyProperties(deviceVo, queryDeviceRequest);
            return this.parkDeviceService.countDeviceAlarmList(queryDeviceRequest);
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400);
    }


    @ApiOperation("设备报警列表")
    @RequestMapping(value = "/deviceAlarmList", method = RequestMethod.POST)
    public ObjectResponse getDeviceAlarm(HttpServletRequest request, @RequestBody DeviceVo deviceVo) {
        try {
            // Unlike the handlers above, no Validator.validate check runs here; any exception is
            // logged and turned into a 400 response.
            String parkcodes = setNewParkCode(request, deviceVo.getParkCode(), deviceVo.getParkName());
            if ("0".equals(parkcodes)) {
                return ResultTools.success();
            }
            deviceVo.setParkCode(parkcodes);
            QueryDeviceRequest queryDeviceRequest = new QueryDeviceRequest();
            BeanUtils.copyProperties(deviceVo, queryDeviceRequest);

            // Logs the converted request at info level before the service call.
            log.info("[设备报警列表信息 转换后参数] [{}]", queryDeviceRequest.toString());

            return this.parkDeviceService.getDeviceAlarmList(queryDeviceRequest);
        } catch (Exception e) {
            log.info("设备报警列表异常 [{}]", deviceVo, e);
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
    }


    @ApiOperation("设备状态列表")
    @RequestMapping(value = "/deviceList", method = RequestMethod.POST)
    public ObjectResponse getDeviceList(HttpServletRequest request, @RequestBody DeviceVo deviceVo) {
        // No setNewParkCode call is made here; whatever park code the body holds is copied into
        // the request unchanged.
        if (Objects.isNull(deviceVo)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        // A body that fails validation gets 400; otherwise the service response is returned as is.
        if (Validator.validate(deviceVo)) {
            QueryDeviceRequest queryDeviceRequest = new QueryDeviceRequest();
            BeanUtils.copyProperties(deviceVo, queryDeviceRequest);
            return this.parkDeviceService.getDeviceList(queryDeviceRequest);
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400);
    }

    @ApiOperation("设备状态详情")
    @RequestMapping(value = "/deviceDetail", method = RequestMethod.GET)
    public ObjectResponse getDeviceDetail(HttpServletRequest request, @RequestParam("parkCode") String parkCode, @RequestParam("recordId") Integer recordId) {
        // The single park code from the query string goes through the same resolution as the
        // body-based handlers, and a "0" result short-circuits with success.
        String parkcodes = setNewParkCode(request, parkCode, null);
        if ("0".equals(parkcodes)) {
            return ResultTools.success();
        }
        return this.parkDeviceService.getDeviceDetail(parkcodes, recordId);
    }

    /**
     * No BaseController helper is used here, so the park code from the query string goes to the
     * service unchanged and aisleCode is optional.
     */
    @ApiOperation("设备状态")
    @RequestMapping(value = "/deviceStatus", method = RequestMethod.GET)
    public ObjectResponse deviceStatus(@RequestParam("parkCode") String parkCode, String aisleCode) {
        QueryDeviceRequest queryDeviceRequest = new QueryDeviceRequest();
        queryDeviceRequest.setParkCode(parkCode);
        // Without an aisle code the aisle filter stays unset and devices of every aisle in the
        // park are requested.
        if (aisleCode != null) {
            queryDeviceRequest.setAisleCode(Arrays.asList(new String[]{aisleCode}));
        }
        // The device type is fixed to 1 and the page to the first 20 rows, so at most one page of
        // up to 20 devices is returned.
        queryDeviceRequest.setDeviceType(Arrays.asList(new Integer[]{1}));
        queryDeviceRequest.setPageNo(1);
        queryDeviceRequest.setPageSize(20);

        ObjectResponse<List<ParkDeviceDto>> devicesResponse = parkDeviceService.getDeviceList(queryDeviceRequest);
        // On success each device is reduced to aisle code, device code, status and aisle name; a
        // failed response is returned unchanged.
        if (ResultTools.isSuccess(devicesResponse)) {
            List<ParkDeviceDto> deviceDtos = devicesResponse.getData();
            ArrayList<ParkDeviceResponse> list = new ArrayList<>();
            // A null data list in a successful response would throw here, as nothing guards
            // against it.
            for (ParkDeviceDto parkDeviceDto : deviceDtos) {
                ParkDeviceResponse parkDeviceResponse = new ParkDeviceResponse();
                parkDeviceResponse.setAisleCode(parkDeviceDto.getAisleCode());
                parkDeviceResponse.setDeviceCode(parkDeviceDto.getDeviceCode());
                parkDeviceResponse.setStatus(parkDeviceDto.getStatus());
                parkDeviceResponse.setAisleName(parkDeviceDto.getAisleName());
                list.add(parkDeviceResponse);
            }
            return ResponseUtils.returnSuccessResponse(list);
        } else {
            return devicesResponse;
        }
    }

}
