/*
 * Exposes POST and GET endpoints under /manager that read vehicle entry and exit records, counts
 * and detail views through OrderService. Each handler first calls the inherited setNewParkCode
 * with the request and any park code or name the client sent. A result of "0" ends the call with
 * an empty success and no query. List and count handlers then write the resolved codes back into
 * the request object and check it with Validator. They forward its fields to OrderService and
 * return the service response as is, or a 400 failure. The only state is the injected service.
 */
package com.ellerix.web.controller.capp;

import com.ellerix.cloudcenter.api.OrderService;
import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.DateTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.validator.Validator;
import com.ellerix.web.controller.BaseController;
import com.ellerix.web.controller.capp.vo.AlarmPlateVo;
import com.ellerix.web.controller.capp.vo.EnterExitCarVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.util.TextUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 车辆进出场相关接口
 */
@RestController
@RequestMapping("/manager")
@Api(value = "Server-API",tags = "车辆进出场相关接口")
public class ManagerEnExController extends BaseController {
	
	/**
	 * Used only by getAlarmPlate, to log the start time it received.
	 */
	private static final Logger log = LoggerFactory.getLogger(ManagerEnExController.class);
	
	/**
	 * Every handler in this controller delegates its query to this service and returns the
	 * service's ObjectResponse unchanged.
	 */
	@Autowired
	private OrderService orderService;
	
	/**
	 * 获取车牌置信度低的订单
	 * 
	 * @param request
	 * @return
	 */
	@ApiOperation("获取车牌置信度低的订单")
	@RequestMapping(value="/getAlarmPlate",method=RequestMethod.POST)
	public ObjectResponse getAlarmPlate(HttpServletRequest request){
		// 获取当前登陆人的车场ID
		String parkcodes = setNewParkCode(request, null, null);
		// "0" from setNewParkCode short-circuits to a plain success with no data, so OrderService
		// is never called for it.
		if ("0".equals(parkcodes)) {
			return ResultTools.success();
		}
		// 获取其他参数
		String startTime = null;
		// The body is read as a raw JSON string through the inherited getJSONString, not bound
		// with @RequestBody. An empty or missing body is accepted and simply leaves startTime
		// null.
		String argString = getJSONString(request);
		if (!TextUtils.isEmpty(argString)) {
			// The null check on the next line covers gson2bean yielding no object, so startTime
			// then stays null.
			AlarmPlateVo alarmPlateVo = DataChangeTools.gson2bean(argString,AlarmPlateVo.class);
			startTime = alarmPlateVo == null?null:alarmPlateVo.getStartTime();
		}
		// A null or empty start time becomes a null Date, which the service receives as "no lower
		// bound". Otherwise DateTools.getParse decides the accepted format.
		Date startDate =  TextUtils.isEmpty(startTime) ? null : DateTools.getParse(startTime);
		log.info("getAlarmPlate  startTime=> {}",startTime);
		// 调用接口  endTime参数暂时为空
		return orderService.getAlarmPlateList(parkcodes, startDate, null);
	}
	
	/**
	 * 车辆在场信息列表的条数
	 * 
	 * @param enterExitCarVo
	 * @param request
	 * @return
	 */
	@ApiOperation("车辆在场信息列表的条数")
	@RequestMapping(value = "/countEnterList", method = RequestMethod.POST)
	public ObjectResponse countEnterList(HttpServletRequest request, @RequestBody EnterExitCarVo enterExitCarVo) {
		// 获取当前登陆人的车场ID
		String parkcodes = setNewParkCode(request, enterExitCarVo.getParkCode(),enterExitCarVo.getParkName());
		// Same "0" short-circuit as getAlarmPlate: an empty success without a count.
		if ("0".equals(parkcodes)) {
			return ResultTools.success();
		}
		// The park code passed on to OrderService is the value setNewParkCode returned, replacing
		// the one the client sent in the body.
		enterExitCarVo.setParkCode(parkcodes);
		if (Objects.isNull(enterExitCarVo)) {
			return ResultTools.fail(CodeConstantsEnum.ERROR_400);
		}
		// When Validator.validate returns false, control falls through to the 400 failure below.
		if (Validator.validate(enterExitCarVo)) {
			// The count takes the same filters as getEnterList, including reliability, plus page
			// number and size.
			return orderService.countEnterCarList(enterExitCarVo.getParkCode(),
					enterExitCarVo.getStartTime(), enterExitCarVo.getEndTime(), enterExitCarVo.getPlateNumber(),
					enterExitCarVo.getPageNo(), enterExitCarVo.getPageSize(), enterExitCarVo.getType(),
					enterExitCarVo.getReliability());
		}
		return ResultTools.fail(CodeConstantsEnum.ERROR_400);
	}
	
	/**
	 * 车辆离场信息列表的条数
	 * 
	 * @param enterExitCarVo
	 * @param request
	 * @return
	 */
	@ApiOperation("车辆离场信息列表的条数")
	@RequestMapping(value = "/countExitList", method = RequestMethod.POST)
	public ObjectResponse countExitList(HttpServletRequest request,@RequestBody EnterExitCarVo enterExitCarVo) {
		// 获取当前登陆人的车场ID
		String parkcodes = setNewParkCode(request, enterExitCarVo.getParkCode(), enterExitCarVo.getParkName());
		if ("0".equals(parkcodes)) {
			return ResultTools.success();
		}
		enterExitCarVo.setParkCode(parkcodes);
		if (Objects.isNull(enterExitCarVo)) {
			return ResultTools.fail(CodeConstantsEnum.ERROR_400);
		}
		if (Validator.validate(enterExitCarVo)) {
			// Unlike countEnterList, the exit count sends no reliability filter.
			return orderService.countExitCarList(enterExitCarVo.getParkCode(), enterExitCarVo.getStartTime(),
					enterExitCarVo.getEndTime(), enterExitCarVo.getPlateNumber(), enterExitCarVo.getPageNo(),
					enterExitCarVo.getPageSize(), enterExitCarVo.getType());
		}
		return ResultTools.fail(CodeConstantsEnum.ERROR_400);
	}
	
	/**
	 * 车辆在场信息列表
	 * 
	 * @param request
	 * @return
	 */
	@ApiOperation("车辆在场信息列表")
	@RequestMapping(value = "/getEnterList", method = RequestMethod.POST)
	public ObjectResponse getEnterList(HttpServletRequest request,@RequestBody EnterExitCarVo enterExitCarVo) {
		// 获取当前登陆人的车场ID
		String parkcodes = setNewParkCode(request, enterExitCarVo.getParkCode(),enterExitCarVo.getParkName());
		if ("0".equals(parkcodes)) {
			return ResultTools.success();
		}
		enterExitCarVo.setParkCode(parkcodes);
		if (Objects.isNull(enterExitCarVo)) {
			return ResultTools.fail(CodeConstantsEnum.ERROR_400);
		}
		if (Validator.validate(enterExitCarVo)) {
			// Forwards the same eight filters as countEnterList, so a list and its count stay
			// consistent for one request body.
			return orderService.getEnterCarList(enterExitCarVo.getParkCode(),
					enterExitCarVo.getStartTime(), enterExitCarVo.getEndTime(), enterExitCarVo.getPlateNumber(),
					enterExitCarVo.getPageNo(), enterExitCarVo.getPageSize(), enterExitCarVo.getType(),
					enterExitCarVo.getReliability());
		}
		return ResultTools.fail(CodeConstantsEnum.ERROR_400);
	}
	
	/**
	 * 车辆在场信息详情
	 * 
	 * @param parkCode
	 * @param recordId
	 * @return
	 */
	@ApiOperation("车辆在场信息详情")
	@RequestMapping(value = "/getEnterDetail", method = RequestMethod.GET)
	public ObjectResponse getEnterDetail(HttpServletRequest request, @RequestParam("parkCode") String parkCode,
			@RequestParam("recordId") Integer recordId) {
		// Detail lookups pass the query-string parkCode as the preferred code and no park name.
		String parkcodes = setNewParkCode(request, parkCode, null);
		if ("0".equals(parkcodes)) {
			return ResultTools.success();
		}
		// The service receives the resolved park codes, not the raw parkCode parameter, together
		// with the record id.
		return orderService.getEnterCarDetail(parkcodes, recordId);
	}
	
	/**
	 * 车辆离场信息列表
	 * 
	 * @param enterExitCarVo
	 * @param request
	 * @return
	 */
	@ApiOperation("车辆离场信息列表")
	@RequestMapping(value = "/getExitList", method = RequestMethod.POST)
	public ObjectResponse getExitList(HttpServletRequest request, @RequestBody EnterExitCarVo enterExitCarVo) {
		// 获取当前登陆人的车场ID
		String parkcodes = setNewParkCode(request, enterExitCarVo.getParkCode(),enterExitCarVo.getParkName());
		if ("0".equals(parkcodes)) {
			return ResultTools.success();
		}
		enterExitCarVo.setParkCode(parkcodes);
		if (Objects.isNull(enterExitCarVo)) {
			return ResultTools.fail(CodeConstantsEnum.ERROR_400);
		}
		if (Validator.validate(enterExitCarVo)) {
			// The exit list adds an enter-time range (enterStartTime to enterEndTime) on top of
			// the exit-time range, which countExitList does not pass.
			return orderService.getExitCarList(enterExitCarVo.getParkCode(),
					enterExitCarVo.getStartTime(), enterExitCarVo.getEndTime(), enterExitCarVo.getPlateNumber(),
					enterExitCarVo.getPageNo(), enterExitCarVo.getPageSize(), enterExitCarVo.getType(),
					enterExitCarVo.getEnterStartTime(),enterExitCarVo.getEnterEndTime());
		}
		return ResultTools.fail(CodeConstantsEnum.ERROR_400);
	}
	
	/**
	 * 车辆离场信息详情
	 * 
	 * @param parkCode
	 * @param recordId
	 * @return
	 */
	@ApiOperation("车辆离场信息详情")
	@RequestMapping(value = "/getExitDetail", method = RequestMethod.GET)
	public ObjectResponse getExitDetail(HttpServletRequest request, @RequestParam("parkCode") String parkCode,
			@RequestParam("recordId") Integer recordId) {
		String parkcodes = setNewParkCode(request, parkCode, null);
		if ("0".equals(parkcodes)) {
			return ResultTools.success();
		}
		// Same flow as getEnterDetail, querying exit records instead.
		return orderService.getExitCarDetail(parkcodes, recordId);
	}
}
