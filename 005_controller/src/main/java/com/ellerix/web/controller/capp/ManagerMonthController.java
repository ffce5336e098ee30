/*
 * Serves month-card record lists, counts and details under /manager through MonthCarService. Every
 * handler first resolves park codes with the inherited setNewParkCode, and "0" ends the call with
 * an empty success. List and count write the resolved codes into the request object, validate it,
 * and pass its filter fields to the service, returning its response or a 400 failure.
 */
package com.ellerix.web.controller.capp;

import com.ellerix.cloudcenter.api.MonthCarService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.validator.Validator;
import com.ellerix.web.controller.BaseController;
import com.ellerix.web.controller.capp.vo.MonthCarVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 月卡记录相关接口
 */
@RestController
@RequestMapping("/manager")
@Api(value = "Server-API", tags = "月卡记录相关接口")
public class ManagerMonthController extends BaseController {

	/**
	 * All three endpoints delegate to this service.
	 */
	@Autowired
	private MonthCarService monthCarService;
	@Autowired
	private ParkService parkService;

	/**
	 * 月卡记录列表
	 * 
	 * @param monthCarVo
	 * @param request
	 * @return
	 */
	@ApiOperation("月卡记录列表")
	@RequestMapping(value = "/monthCarList", method = RequestMethod.POST)
	public ObjectResponse getMonthList(@RequestBody MonthCarVo monthCarVo, HttpServletRequest request) {
		String parkcodes = setNewParkCode(request, monthCarVo.getParkCode(), monthCarVo.getParkName());
		// "0" from setNewParkCode returns an empty success without querying month cards.
		if ("0".equals(parkcodes)) {
			return ResultTools.success();
		}
		// The service sees the resolved park codes, not the parkCode sent in the body.
		monthCarVo.setParkCode(parkcodes);
		if (Objects.isNull(monthCarVo)) {
			return ResultTools.fail(CodeConstantsEnum.ERROR_400);
		}
		// A failed validation drops to the 400 failure at the end of the method.
		if (Validator.validate(monthCarVo)) {
			// Twelve filters go to the service, including paging, validity days and card property.
			return monthCarService.getMonthCarList(monthCarVo.getParkCode(),
					monthCarVo.getPlateNumber(), monthCarVo.getCardStatus(), monthCarVo.getPageNo(),
					monthCarVo.getPageSize(), monthCarVo.getStartTime(), monthCarVo.getEndTime(),
					monthCarVo.getCardOwner(), monthCarVo.getTelephone(), monthCarVo.getProductName(),
					monthCarVo.getValidDays(), monthCarVo.getCardProperty());
		}
		return ResultTools.fail(CodeConstantsEnum.ERROR_400);
	}
	
	/**
	 * 统计月卡记录列表的条数
	 * 
	 * @param monthCarVo
	 * @param request
	 * @return
	 */
	@ApiOperation("统计月卡记录列表的条数")
	@RequestMapping(value = "/countMonthCarList", method = RequestMethod.POST)
	public ObjectResponse countMonthCarList(@RequestBody MonthCarVo monthCarVo, HttpServletRequest request) {
		// 获取当前登陆人的车场ID
		String parkcodes = setNewParkCode(request, monthCarVo.getParkCode(), monthCarVo.getParkName());
		if ("0".equals(parkcodes)) {
			return ResultTools.success();
		}
		monthCarVo.setParkCode(parkcodes);
		if (Objects.isNull(monthCarVo)) {
			return ResultTools.fail(CodeConstantsEnum.ERROR_400);
		}
		if (Validator.validate(monthCarVo)) {
			// Same filters as getMonthList minus page number and size, so the count covers all
			// matching records, not one page.
			return monthCarService.countMonthCarList(monthCarVo.getParkCode(),
					monthCarVo.getPlateNumber(), monthCarVo.getCardStatus(), monthCarVo.getStartTime(),
					monthCarVo.getEndTime(), monthCarVo.getCardOwner(), monthCarVo.getTelephone(),
					monthCarVo.getProductName(), monthCarVo.getValidDays(), monthCarVo.getCardProperty());
		}
		return ResultTools.fail(CodeConstantsEnum.ERROR_400);
	}

	/**
	 * 月卡记录详情信息
	 * 
	 * @param parkCode
	 * @param recordId
	 * @return
	 */
	@ApiOperation("月卡记录详情详情")
	@RequestMapping(value = "/monthCarDetail", method = RequestMethod.GET)
	public ObjectResponse getMonthDetail(HttpServletRequest request, @RequestParam("parkCode") String parkCode,
			@RequestParam("recordId") Integer recordId) {
		// Only the query parkCode is offered as the preferred code; the resolved value, not the
		// raw parameter, is used for the lookup by recordId.
		String parkcodes = setNewParkCode(request, parkCode, null);
		if ("0".equals(parkcodes)) {
			return ResultTools.success();
		}
		return monthCarService.getMonthCarDetail(parkcodes, recordId);
	}
}
