/*
 * Serves manager-side HTTP endpoints for order fee authorization, order and plate edits, payment
 * record lists and details, and the in-park fee query with its payment notice. Most endpoints
 * first call the inherited setNewParkCode and return an empty success when it yields "0"; the list
 * and count endpoints then write its result back into the request's park code before querying. The
 * fee flow spans two calls: queryFeeInPark gets the amount and, through dealFee, inserts a pending
 * payment (status 1) whose generated trade number goes back to the caller, and notifyFee later
 * finds that payment by trade number, finishes it and links it to the operator's work report. Fee
 * authorization also spans calls: subAuthOrder files a request, modifyAuthOrder stores the
 * reviewer's state and price, and modifyOrderFee accepts a new fee only when it equals that stored
 * price. The controller keeps no state besides its injected services.
 */
package com.ellerix.web.controller.capp;

import com.ellerix.api.OssService;
import com.ellerix.cloudcenter.api.OrderAuthService;
import com.ellerix.cloudcenter.api.OrderCarInfoService;
import com.ellerix.cloudcenter.api.OrderMoneyService;
import com.ellerix.cloudcenter.api.OrderPayService;
import com.ellerix.cloudcenter.api.OrderService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.api.QueryOrderFeeService;
import com.ellerix.cloudcenter.api.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.api.response.OrderAuthDto;
import com.ellerix.cloudcenter.api.response.ParkDto;
import com.ellerix.cloudcenter.api.response.PassWayDto;
import com.ellerix.cloudcenter.api.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.api.response.SaasUserDto;
import com.ellerix.cloudcenter.api.response.WorkReportDto;
import com.ellerix.cloudcenter.domain.order.OrderAuthInfo;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.CodeTools;
import com.ellerix.commonbase.DateTools;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.ToolsUtil;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.OrderCarInfo;
import com.ellerix.commonbase.domain.OrderInfo;
import com.ellerix.commonbase.domain.OrderPay;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.commonbase.validator.Validator;
import com.ellerix.datacenter.api.ManageService;
import com.ellerix.datacenter.api.request.ModifyFeeRequest;
import com.ellerix.datacenter.api.request.PullfeeRequest;
import com.ellerix.datacenter.api.response.PullfeeResponse;
import com.ellerix.web.common.constants.PayChannelConstants;
import com.ellerix.web.controller.BaseController;
import com.ellerix.web.controller.capp.vo.NotifyFeeVo;
import com.ellerix.web.controller.capp.vo.OrderAuthVo;
import com.ellerix.web.controller.capp.vo.OrderPayVo;
import com.ellerix.web.controller.capp.vo.QueryFeeVo;
import com.ellerix.web.domain.dto.Fee2Dto;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST controller under /manager; the park-code check and the current user come from the inherited
 * setNewParkCode and getCarCurrentUser, and every endpoint answers with an ObjectResponse built by
 * a service, ResultTools or ResponseUtils.
 */
@Slf4j
@RestController
@RequestMapping("/manager")
@Api(value="Server-API",tags={"交易明细相关接口"})
public class ManagerOrderPayController extends BaseController {
    @Autowired
    private OrderPayService orderPayService;
    @Autowired
    private QueryOrderFeeService queryOrderFeeService;
    @Autowired
    private OrderMoneyService orderMoneyService;
    @Autowired
    private ParkService parkService;
    @Autowired
    private OrderService orderService;
    @Autowired
    private OrderAuthService orderAuthService;
    // Used only by modifyOrderFee: pullFee reads the live amount when no authorization record
    // exists, and modifyCacheFee writes the new fee.
    @Autowired
    private ManageService manageService ;
    @Resource
    private OrderCarInfoService orderCarInfoService;
    // Turns the stored entry-image key into a URL in dealFee.
    @Autowired
    private OssService ossService;
    
    /**
     * 修改订单金额
     */
    @ApiOperation(value = "修改订单金额")
	@RequestMapping(value="/modifyOrderFee",method=RequestMethod.POST)
    public ObjectResponse modifyOrderFee(@RequestBody OrderAuthVo orderAuthVo,
            HttpServletRequest request) {
        // The value from setNewParkCode is only compared with "0" here; the request's own parkCode
        // is what goes into the pull and modify requests below.
        String parkcodes = setNewParkCode(request,orderAuthVo.getParkCode(), null);
        if("0".equals(parkcodes)) {
            return ResultTools.success();
        }
        // upFee must also hold numeric text, because each branch below reads it with
        // Double.parseDouble, which throws NumberFormatException for anything else.
        if(StringUtils.isEmpty(orderAuthVo.getOrderNum())||StringUtils.isEmpty(orderAuthVo.getUpFee())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }

        // The same order is looked up twice, with second argument 0 and then 1; which of the two
        // lookups succeeds picks the branch below.
        ObjectResponse<OrderAuthDto> orderAuthDtoObjectResponse1 = orderAuthService.selectOrderByOrderNum(orderAuthVo.getOrderNum(), 0);
        ObjectResponse<OrderAuthDto> orderAuthDtoObjectResponse = orderAuthService.selectOrderByOrderNum(orderAuthVo.getOrderNum(), 1);
        // Neither lookup found a record, so the fee may only be set to the live amount from
        // pullFee. For example, upFee "12" and needPayPrice "12.00" parse to the same double and
        // return success without writing anything, while "10" fails with a message quoting 12.00.
        if(!ResultTools.isSuccess(orderAuthDtoObjectResponse)
                && !ResultTools.isSuccess(orderAuthDtoObjectResponse1)) {
            PullfeeRequest pullfeeRequest = new PullfeeRequest();
            pullfeeRequest.setParkCode(orderAuthVo.getParkCode());
            pullfeeRequest.setAisleCode(orderAuthVo.getAisleCode());
            pullfeeRequest.setPlateNum(orderAuthVo.getPlateNum());
            pullfeeRequest.setOrderNum(orderAuthVo.getOrderNum());
            pullfeeRequest.setCarType(orderAuthVo.getCarType());
            ObjectResponse<PullfeeResponse> pullFeeResponse = manageService.pullFee(pullfeeRequest);
            if(!ResultTools.isSuccess(pullFeeResponse)) {
                // A failed pull is passed back unchanged, keeping its own code and message.
                return pullFeeResponse;
            }
            if(Double.parseDouble(orderAuthVo.getUpFee()) == Double.parseDouble(pullFeeResponse.getData().getNeedPayPrice())) {
                return ResultTools.success();
            }
            return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(),"授权修改的金额为"+pullFeeResponse.getData().getNeedPayPrice()+"元，请与此金额一致");
        }else if(!ResultTools.isSuccess(orderAuthDtoObjectResponse)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(),"您没有修改权限，无法修改");
        }
        OrderAuthDto data = orderAuthDtoObjectResponse.getData();
        // Only authStatus 1 allows a change; any other value falls to the refusal in the else
        // branch.
        if(data.getAuthStatus() == 1) {
            // Compared as doubles, so "8" and "8.0" match; a different amount gets the message in
            // the else branch.
            if(Double.parseDouble(orderAuthVo.getUpFee()) == Double.parseDouble(data.getUpPrice())){
                SaasUserDto carCurrentUser = getCarCurrentUser(request);
                // The name stored as operAccount on the record must equal the current user's name;
                // otherwise the change is refused even when the amount matches.
                if(!data.getOperAccount().equals(carCurrentUser.getName())) {
                    return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(),"您没有修改权限，无法修改");
                }
                ModifyFeeRequest modifyFeeRequest = new ModifyFeeRequest();
                modifyFeeRequest.setAisleCode(orderAuthVo.getAisleCode());
                modifyFeeRequest.setOrderNum(orderAuthVo.getOrderNum());
                modifyFeeRequest.setParkCode(orderAuthVo.getParkCode());
                modifyFeeRequest.setPlateNum(orderAuthVo.getPlateNum());
                modifyFeeRequest.setUpFee(orderAuthVo.getUpFee());
                // The new fee is written through modifyCacheFee; on failure only the message is
                // replaced and the service's code is kept.
                ObjectResponse objectResponse = manageService.modifyCacheFee(modifyFeeRequest);
                if(!ResultTools.isSuccess(objectResponse)) {
                    objectResponse.setMsg("订单修改失败");
                }
                return objectResponse;
            }else {
                // upPrice is parsed before it goes into the message, so a stored "8" shows as
                // "8.0".
                return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(),"授权修改的金额为"+Double.parseDouble((data.getUpPrice()))+"元，请与此金额一致");
            }
        }else {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(),"您没有修改权限，无法修改");
        }
    }
	
	@ApiOperation(value = "获取授权订单详情")
	@RequestMapping(value="/getAuthDetail",method=RequestMethod.POST)
	public ObjectResponse getAuthDetails(@RequestBody OrderAuthVo orderAuthVo,HttpServletRequest request) {
	    // The value from setNewParkCode is only checked for "0"; the lookup below goes by authNum
	    // alone.
	    String parkcodes = setNewParkCode(request, orderAuthVo.getParkCode(), null);
	    if("0".equals(parkcodes)) {
	        return ResultTools.success();
	    }
	    // authNum is the only key used; an empty value gives ERROR_400.
	    if(StringUtils.isNotEmpty(orderAuthVo.getAuthNum())) {
	        return orderAuthService.selectOrderByAuthNum(orderAuthVo.getAuthNum());
	    }
	    return ResultTools.fail(CodeConstantsEnum.ERROR_400);
	}
    
    @ApiOperation(value = "审批订单")
	@RequestMapping(value="/modifyAuthOrder",method=RequestMethod.POST)
	public ObjectResponse modifyAuthOrder(@RequestBody OrderAuthVo orderAuthVo,HttpServletRequest request) {
	    String parkcodes = setNewParkCode(request, orderAuthVo.getParkCode(), null);
        if("0".equals(parkcodes)) {     
            return ResultTools.success();
        }
        // The current user is read before validation because the name becomes operAccount on the
        // updated record.
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
	    if(Validator.validate(orderAuthVo)) {
	        OrderAuthInfo orderAuthInfo = new OrderAuthInfo();
	        orderAuthInfo.setOperAccount(carCurrentUser.getName());
	        // status is always set to 1 here, while the reviewer's decision goes into authStatus
	        // from the request's state field.
	        orderAuthInfo.setStatus(1);
	        orderAuthInfo.setAuthStatus(orderAuthVo.getState());
	        orderAuthInfo.setRemark(orderAuthVo.getRemark());
	        orderAuthInfo.setAuthNum(orderAuthVo.getAuthNum());
	        orderAuthInfo.setUpPrice(orderAuthVo.getUpFee());
	        // upPrice saved here is the amount that modifyOrderFee later requires upFee to equal.
	        return orderAuthService.upOrderAuth(orderAuthInfo);
	    }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400);
    }
	
	@ApiOperation(value = "提交订单授权")
	@RequestMapping(value="/subAuthOrder",method=RequestMethod.POST)
	public ObjectResponse subAuthOrder(@RequestBody OrderAuthVo orderAuthVo,HttpServletRequest request) {
        String parkcodes = setNewParkCode(request, orderAuthVo.getParkCode(), null);
        if("0".equals(parkcodes)) {     
            return ResultTools.success();
        }
        // The user is needed both for the passage lookup and as operAccount on the new record.
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if(StringUtils.isEmpty(orderAuthVo.getOrderNum())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(),"订单号错误");
        }
        // The lookup uses argument 0, the same one modifyOrderFee uses for its first lookup; only
        // getData is checked, so any existing record blocks a second submission.
        ObjectResponse<OrderAuthDto> orderResponse = orderAuthService.selectOrderByOrderNum(orderAuthVo.getOrderNum(),0);
        if(orderResponse.getData() != null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(),"不能重复提交申请");
        }
        // The park must resolve: its id is needed both to list passages and as parkId on the
        // record.
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(orderAuthVo.getParkCode());
        if(!ResultTools.isSuccess(byParkCode)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(),"车场号错误");
        }
        // Passages are listed for the park id, argument 2 and the current user's id; a failed call
        // means the aisle cannot be resolved.
        ObjectResponse<List<PassWayDto>> passageWayInfo = parkService.getPassageWayInfo(byParkCode.getData().getId().intValue(),2, carCurrentUser.getId());
        if(!ResultTools.isSuccess(passageWayInfo)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(),"通道号错误");
        }
        List<PassWayDto> data = passageWayInfo.getData();
        // inoutId stays 0 when no passage matches. The loop takes the first passage whose
        // aisleCode equals the request's; for example, with A1 (id 5) and A2 (id 7), a request for
        // A2 gives 7.
        Integer inoutId = 0;
        for(int i = 0; i < data.size(); i++) {
            PassWayDto passWayDto = data.get(i);
            if(orderAuthVo.getAisleCode().equals(passWayDto.getAisleCode())) {
                inoutId = passWayDto.getId().intValue();
                break;
            }
        }
        // Validation runs only after the lookups, so an invalid body still costs the three service
        // calls before ERROR_400.
        if(Validator.validate(orderAuthVo)) {
            OrderAuthInfo orderAuthInfo = new OrderAuthInfo();
            orderAuthInfo.setOperAccount(carCurrentUser.getName());
            orderAuthInfo.setRemark(orderAuthVo.getRemark());
            // The request's fee is stored as the record's totalPrice; the approved price is set
            // later by modifyAuthOrder.
            orderAuthInfo.setTotalPrice(orderAuthVo.getFee());
            orderAuthInfo.setOrderNum(orderAuthVo.getOrderNum());
            orderAuthInfo.setParkId(byParkCode.getData().getId().intValue());
            orderAuthInfo.setInandoutId(inoutId);
            return orderAuthService.addOrderAuth(orderAuthInfo);
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400);
    }
	
	@ApiOperation(value = "订单修改记录列表查询")
	@RequestMapping(value="/getAuthHistoryList",method=RequestMethod.POST)
	public ObjectResponse getAuthHistoryList(@RequestBody OrderAuthVo orderAuthVo,HttpServletRequest request) {
        String parkcodes = setNewParkCode(request,orderAuthVo.getParkCode(),orderAuthVo.getParkName());
        if("0".equals(parkcodes)) {
            return ResultTools.success();
        }
        // The request's park code is replaced with the value from setNewParkCode, so the query
        // below uses that value rather than the raw input.
        orderAuthVo.setParkCode(parkcodes);
        if (Objects.isNull(orderAuthVo)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        if (Validator.validate(orderAuthVo)) {
            // The status filter here is always the single value 1, whatever the request holds;
            // getAuthList passes the request's own status list instead.
            List<Integer> status = new ArrayList<>();
            status.add(1);
            return orderAuthService.getOrderAuthList(orderAuthVo.getParkCode(),
                    orderAuthVo.getStartTime(), orderAuthVo.getEndTime(), status, orderAuthVo.getPageNo(), orderAuthVo.getPageSize());
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400);    
	}
	
	@ApiOperation(value = "订单授权列表")
	@RequestMapping(value="/getAuthList",method=RequestMethod.POST)
	public ObjectResponse getAuthList(@RequestBody OrderAuthVo orderAuthVo,HttpServletRequest request) {
        String parkcodes = setNewParkCode(request,orderAuthVo.getParkCode(),orderAuthVo.getParkName());
        if("0".equals(parkcodes)) {
            return ResultTools.success();
        }
        // As in the other list endpoints, the park code from setNewParkCode replaces the request's
        // before querying.
        orderAuthVo.setParkCode(parkcodes);
        if (Objects.isNull(orderAuthVo)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        if (Validator.validate(orderAuthVo)) {
            // Passes the request's status list as given, unlike the history endpoints, which use
            // only 1.
            return orderAuthService.getOrderAuthList(orderAuthVo.getParkCode(),
                    orderAuthVo.getStartTime(), orderAuthVo.getEndTime(), orderAuthVo.getStatus(), orderAuthVo.getPageNo(), orderAuthVo.getPageSize());
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400);    
	}
	
    @ApiOperation(value = "订单修改记录列表查询条数")
    @RequestMapping(value="/countAuthHistoryList",method=RequestMethod.POST)
    public ObjectResponse countAuthHistoryList(HttpServletRequest request,@RequestBody OrderAuthVo orderAuthVo) {
        String parkcodes = setNewParkCode(request,orderAuthVo.getParkCode(),orderAuthVo.getParkName());
        if("0".equals(parkcodes)) {
            return ResultTools.success();
        }
        orderAuthVo.setParkCode(parkcodes);
        if (Objects.isNull(orderAuthVo)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        if (Validator.validate(orderAuthVo)) {
            // Uses the same fixed status 1 as getAuthHistoryList, so the count covers the same
            // records as that list.
            List<Integer> status = new ArrayList<>();
            status.add(1);
            return orderAuthService.countOrderAuthList(orderAuthVo.getParkCode(),
                    orderAuthVo.getStartTime(), orderAuthVo.getEndTime(), status, orderAuthVo.getPageNo(), orderAuthVo.getPageSize());
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400);    
	}
    
    @ApiOperation(value = "统计订单授权列表的条数")
    @RequestMapping(value="/counAuthList",method=RequestMethod.POST)
    public ObjectResponse counAuthList(HttpServletRequest request,@RequestBody OrderAuthVo orderAuthVo) {
        String parkcodes = setNewParkCode(request,orderAuthVo.getParkCode(),orderAuthVo.getParkName());
        if("0".equals(parkcodes)) {
            return ResultTools.success();
        }
        orderAuthVo.setParkCode(parkcodes);
        if (Objects.isNull(orderAuthVo)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        if (Validator.validate(orderAuthVo)) {
            // Uses the request's status list, matching getAuthList, so count and list agree for
            // the same filters.
            return orderAuthService.countOrderAuthList(orderAuthVo.getParkCode(),
                    orderAuthVo.getStartTime(), orderAuthVo.getEndTime(), orderAuthVo.getStatus(), orderAuthVo.getPageNo(), orderAuthVo.getPageSize());
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400);
    }
	
	
	@ApiOperation(value = "取消订单")
	@RequestMapping(value="/cancelOrder",method=RequestMethod.POST)
	public ObjectResponse delOrder(@RequestBody OrderPayVo orderPayVo) {
    	// Any exception is logged by message only and turned into the generic ERROR; a body that
    	// fails Validator also reaches that final ERROR rather than ERROR_400.
    	try {
    		if (Objects.isNull(orderPayVo)) {
    			return ResultTools.fail(CodeConstantsEnum.ERROR_400);
    		}
    		if (Validator.validate(orderPayVo)) {
    			return orderService.delOrder(orderPayVo.getOrderNum());
    		}
    	}catch (Exception  e) {
    		log.error("取消订单异常，异常信息{}",e.getMessage());
    	}
    	return ResultTools.fail(CodeConstantsEnum.ERROR);
    }
	
	@ApiOperation(value = "修改车牌信息-判断场内是否存在")
	@RequestMapping(value="/checkCar",method=RequestMethod.POST)
	public ObjectResponse checkCar(@RequestBody OrderPayVo orderPayVo) {
    	try {
    		if (Objects.isNull(orderPayVo)) {
    			return ResultTools.fail(CodeConstantsEnum.ERROR_400);
    		}
    		if (Validator.validate(orderPayVo)) {
    			// Passes the order number, new plate and car type to the order service, which
    			// answers whether that car is already in the park; the exception and validation
    			// paths work as in delOrder.
    			return orderService.checkCar(orderPayVo.getOrderNum(),orderPayVo.getPlateNumber(),orderPayVo.getCarType());
    		}
    	}catch (Exception  e) {
    		log.error("判断场内是否存在，异常信息{}",e.getMessage());
    	}
    	return ResultTools.fail(CodeConstantsEnum.ERROR);
    }
	
	@ApiOperation(value = "修改车牌信息")
	@RequestMapping(value="/modifyCar",method=RequestMethod.POST)
	public ObjectResponse modifyCar(@RequestBody OrderPayVo orderPayVo) {
    	try {
    		if (Objects.isNull(orderPayVo)) {
    			return ResultTools.fail(CodeConstantsEnum.ERROR_400);
    		}
    		if (Validator.validate(orderPayVo)) {
    			// Same inputs as checkCar, but applies the plate and car-type change; failures end
    			// in the generic ERROR as in delOrder.
    			return orderService.modifyCar(orderPayVo.getOrderNum(),orderPayVo.getPlateNumber(),orderPayVo.getCarType());
    		}
    	}catch (Exception  e) {
    		log.error("修改车牌信息异常，异常信息{}",e.getMessage());
    	}
    	return ResultTools.fail(CodeConstantsEnum.ERROR);
    }
	
	@ApiOperation(value = "交易明细列表")
	@RequestMapping(value="/payList",method=RequestMethod.POST)
	public ObjectResponse getPayList(@RequestBody OrderPayVo orderPayVo,HttpServletRequest request) {
	    String parkcodes = setNewParkCode(request, orderPayVo.getParkCode(),orderPayVo.getParkName());
        if("0".equals(parkcodes)) {     
            return ResultTools.success();
        }
        // The request's park code is replaced with the result of setNewParkCode before the list
        // query.
        orderPayVo.setParkCode(parkcodes);
        if (Objects.isNull(orderPayVo)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        if (Validator.validate(orderPayVo)) {
            // When getFrom() is 3 the request's payChannel is replaced by a list holding only
            // TOLL_STATION, so these users see only toll-station payments; with no current user,
            // the requested channels are used as sent.
            SaasUserDto carCurrentUser = getCarCurrentUser(request);
            List<Integer> payChannel = null;
            if(carCurrentUser != null) {
                if(carCurrentUser.getFrom() == 3) { // 收费员
                    payChannel = new ArrayList<>();
                    payChannel.add(PayChannelConstants.TOLL_STATION);
                    orderPayVo.setPayChannel(payChannel);
                }
            }
            // orderNum and type are passed as filters along with paging; getPageNo and getPageSize
            // go straight to the service.
            return orderPayService.getOrderPayList(orderPayVo.getParkCode(), orderPayVo.getPlateNumber(),
					orderPayVo.getPayWay(), orderPayVo.getStartTime(), orderPayVo.getEndTime(), orderPayVo.getPageNo(), orderPayVo.getPageSize(),orderPayVo.getUserName(),orderPayVo.getPayChannel(),orderPayVo.getOrderNum(),orderPayVo.getType());
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400);    
	}
	
	@ApiOperation(value = "统计交易明细列表的条数")
	@RequestMapping(value="/countPayList",method=RequestMethod.POST)
	public ObjectResponse countPayList(HttpServletRequest request,@RequestBody OrderPayVo orderPayVo) {
	    String parkcodes = setNewParkCode(request,orderPayVo.getParkCode(),orderPayVo.getParkName());
        if("0".equals(parkcodes)) {     
            return ResultTools.success();
        }
        orderPayVo.setParkCode(parkcodes);
        if (Objects.isNull(orderPayVo)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        if (Validator.validate(orderPayVo)) {
            // Takes the same filters as getPayList except paging and orderNum; payChannel is
            // passed as the request holds it.
            return orderPayService.countOrderPayList(orderPayVo.getParkCode(), orderPayVo.getPlateNumber(),
					orderPayVo.getPayWay(), orderPayVo.getStartTime(), orderPayVo.getEndTime(), orderPayVo.getUserName(), orderPayVo.getPayChannel(), orderPayVo.getType());
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_400); 
	}
	
	
	@ApiOperation(value = "交易明细详情")
	@RequestMapping(value="/payDetail",method=RequestMethod.GET)
	public ObjectResponse getPayDetail(HttpServletRequest request,@RequestParam("parkCode")String parkCode,
	        @RequestParam(value="recordId" , required=false)Integer recordId, @RequestParam(value="tradeNo" , required=false)String tradeNo) {
	    // The result of setNewParkCode is used only for the "0" check; parkCode itself is kept.
	    if("0".equals(setNewParkCode(request, parkCode, null))) {
	        return ResultTools.success();
	    }
	    // An empty parkCode is filled in only for users whose getFrom() is 4: their parks are
	    // joined with commas, for example P1 and P2 give "P1,P2," and the last comma is cut to
	    // leave "P1,P2". Other users keep the empty code.
	    if(StringUtils.isEmpty(parkCode)) {
	        SaasUserDto carCurrentUser = getCarCurrentUser(request);
	        if(Objects.isNull(carCurrentUser)) {
	            // With no current user the endpoint returns a null body rather than an
	            // ObjectResponse.
	            return null;
	        }
	        StringBuffer sf = new StringBuffer();
	        if(carCurrentUser.getFrom() == 4) {
	            ObjectResponse<List<ParkDto>> parkList = parkService.getParkList(carCurrentUser.getId());
	            parkList.getData().forEach(item->{
	                sf.append(item.getParkCode() + ",");
	            });
	            String s = sf.toString();
	            parkCode = s.substring(0,s.length()-1);
	        }
	    }
		// recordId and tradeNo are both optional, so either one, or neither, goes to the service.
		return orderPayService.getOrderPayDetail(parkCode,recordId,tradeNo);   
	}
	
	@ApiOperation("场内费用查询")
    @RequestMapping(value = "/queryFeeInPark", method = RequestMethod.POST)
    public ObjectResponse queryFeeInPark(@RequestBody QueryFeeVo queryFeeVo) {
        if (Objects.isNull(queryFeeVo)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        if (Validator.validate(queryFeeVo)) {
            // 校验车场
            String parkCode = queryFeeVo.getParkCode();
            // The park must exist; its id is then passed to dealFee for the car-info lookup.
            ObjectResponse<Park> parkObjectResponse = parkService.findByParkCode(parkCode);
            if(!ResultTools.isSuccess(parkObjectResponse)) {
                return ResponseUtils.returnErrorResponse("404");
            }
            Park park = parkObjectResponse.getData();
            QueryOrderFeeRequest queryOrderFeeRequest = new QueryOrderFeeRequest();
          
            queryOrderFeeRequest.setOrderNum(queryFeeVo.getOrderNum());
            queryOrderFeeRequest.setParkCode(queryFeeVo.getParkCode());
            queryOrderFeeRequest.setCarType(queryFeeVo.getCarType());
            queryOrderFeeRequest.setPlateNum(queryFeeVo.getPlateNum());
            // The aisle code from the request is sent as the fee request's channelId.
            queryOrderFeeRequest.setChannelId(queryFeeVo.getAisleCode());
            ObjectResponse<QueryOrderFeeResponse> objectResponse = queryOrderFeeService.queryOrderFee(queryOrderFeeRequest);
            if(ResultTools.isSuccess(objectResponse)) {
                QueryOrderFeeResponse orderFeeResponse = objectResponse.getData();
                // dealFee also inserts a pending payment with a fresh trade number, so each
                // successful query creates a new record; if the insert fails, dealFee throws
                // rather than returning an error response.
                Fee2Dto fee2Dto = dealFee(orderFeeResponse,park.getId());
                return ResponseUtils.returnSuccessResponse(fee2Dto);
            } else {
                return objectResponse;
            }
        } else {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
    }
	
	@ApiOperation("场内缴费后通知")
    @RequestMapping(value = "/notifyFee", method = RequestMethod.POST)
    public ObjectResponse notifyFee(@RequestBody NotifyFeeVo notifyFeeVo,HttpServletRequest request) {
        if(Objects.isNull(notifyFeeVo)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        if(Validator.validate(notifyFeeVo)) {
            // 查询交易流水
            OrderPay orderPay = new OrderPay();
            // The tradeNo is the one dealFee generated and returned from queryFeeInPark.
            orderPay.setTradeNo(notifyFeeVo.getTradeNo());
            ObjectResponse<OrderPay> orderPayResponse = orderPayService.findOne(orderPay);
            if (ResultTools.isSuccess(orderPayResponse)) {
                OrderPay data = orderPayResponse.getData();
                // 判断交易状态 如果当前交易已支付，不需要处理
                if(data.getPayStatus() == 2){
                    log.info("<支付通知> 重复通知，不处理，直接返回，tradeNo：{}",notifyFeeVo.getTradeNo());
                    return ResponseUtils.returnSuccessResponse();
                }
                // Account, channel and pay way are filled in from the notice before the payment is
                // finished; the channel is always TOLL_STATION.
                data.setUserAccount(notifyFeeVo.getUserName());
                data.setPayChannel(PayChannelConstants.TOLL_STATION);
                data.setPayWay(notifyFeeVo.getPayWay());
                data.setUserAccount(notifyFeeVo.getUserName());
                
                // Finishing the payment comes first; the work-report link below runs only when
                // this succeeds.
                ObjectResponse objectResponse = orderPayService.finishPayAndDiscount(data);
                log.info("<支付通知>修改订单支付状态为已支付,参数=[{}],响应=[{}]",data,JsonTools.toString(objectResponse));
                if(ResultTools.isSuccess(objectResponse)) {
                    // 查找待结账记录，保存结账记录
                    SaasUserDto carCurrentUser = getCarCurrentUser(request);
                    ObjectResponse<WorkReportDto> workReportObjectResponse 
                            = orderMoneyService.getWorkReport(carCurrentUser.getId(), data.getParkId());
                    if (ResultTools.isSuccess(workReportObjectResponse)) {
                        WorkReportDto workReportDto = workReportObjectResponse.getData();
                        Integer reportId = workReportDto.getId();
                        ObjectResponse objectResponse1 = orderMoneyService.addOrderMoney(reportId, data.getId());
                        if (ResultTools.isSuccess(objectResponse1)) {
                            return ResponseUtils.returnSuccessResponse();
                        } else {
                            log.info("<支付通知> 保存结账记录未成功，tradeNo：{}，返回：{}",
                                            notifyFeeVo.getTradeNo(), objectResponse1);
                            return ResultTools.fail(CodeConstantsEnum.ERROR);
                        }
                    } else {
                        // Reached after the payment was already finished; this path returns ERROR
                        // without changing it, and a later notice with the same tradeNo stops at
                        // the status 2 check.
                        log.info("<支付通知> 未查询到待结账记录，tradeNo：{}，返回：{}",
                                        notifyFeeVo.getTradeNo(), workReportObjectResponse);
                        return ResultTools.fail(CodeConstantsEnum.ERROR);
                    }
                } else {
                    log.info("<支付通知> 更新交易状态失败，tradeNo：{}，返回：{}",
                                    notifyFeeVo.getTradeNo(), objectResponse);
                    return ResultTools.fail(CodeConstantsEnum.ERROR);
                }
            } else {
                log.info("<支付通知> 未查找到交易流水，tradeNo：{}，返回：{}",
                                notifyFeeVo.getTradeNo(), orderPayResponse);
                return ResultTools.fail(CodeConstantsEnum.ERROR_400);
            }
        } else {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
    }
	
	// Builds the fee view and records a pending payment for the queried fee; the copy runs first
	// so the explicit setters below override the copied values.
	private Fee2Dto dealFee(QueryOrderFeeResponse orderFeeResponse, Long parkId){
        Fee2Dto fee2Dto = new Fee2Dto();
        BeanUtils.copyProperties(orderFeeResponse,fee2Dto);
        // parkTime holds seconds and is turned into display text.
        fee2Dto.setParkTime(DateTools.secondTotime(orderFeeResponse.getParkTime().intValue()));
        // enterTime holds epoch seconds and is multiplied by 1000 for Date, so 1000 becomes
        // 1,000,000 ms before formatting.
        fee2Dto.setEnterTime(DateTools.getFormat(new Date(orderFeeResponse.getEnterTime().longValue()*1000L)));
        String orderNum = orderFeeResponse.getOrderNum();
        ObjectResponse<OrderInfo> orderInfoResp = orderService.findByOrderNum(orderNum);
        ObjectResponse<OrderCarInfo> objectResponse = orderCarInfoService.getCarInfo(orderNum,parkId);
        // Both lookups must succeed for entry name, image URL and order type to be set; otherwise
        // these fields keep whatever the property copy gave them.
        if(ResultTools.isSuccess(orderInfoResp) && ResultTools.isSuccess(objectResponse)) {
            OrderInfo orderInfo = orderInfoResp.getData();
            OrderCarInfo carInfo = objectResponse.getData();
            fee2Dto.setEnterName(carInfo.getEnterNo());
            fee2Dto.setImgUrl(ossService.getImageUrl(carInfo.getEnterImage()));
            fee2Dto.setType(orderInfo.getType());
        }
        
        // 插入支付记录
        String tradeNo = CodeTools.GenerateTradeNo();
        OrderPay orderPay = new OrderPay();
        // Status 1 marks the payment as pending, which notifyFee later finishes; notifyFee treats
        // status 2 as already paid.
        orderPay.setPayStatus(1);
        orderPay.setOrderNum(orderFeeResponse.getOrderNum());
        orderPay.setTradeNo(tradeNo);
        orderPay.setLastPayTime(orderFeeResponse.getPayTime());
        // Total is the unpaid amount plus the discount, so "15" and "5" give 20.0, stored as the
        // text "20.0".
        orderPay.setTotalPrice(String.valueOf(
                ToolsUtil.parseDouble(orderFeeResponse.getUnpayPrice()) + 
                ToolsUtil.parseDouble(orderFeeResponse.getDiscountPrice())));
        // paidPrice is set to the unpaid amount, and payTime is the query time rather than an
        // actual payment time.
        orderPay.setPaidPrice(orderFeeResponse.getUnpayPrice());
        orderPay.setPayTime(orderFeeResponse.getQueryTime());
        orderPay.setDiscountPrice(orderFeeResponse.getDiscountPrice());
        ObjectResponse orderPayResponse = orderPayService.addOrderPay(orderPay);
        // Success is judged only by a non-null response whose code is the string "200", not
        // through ResultTools.isSuccess.
        if(orderPayResponse != null && "200".equals
                (orderPayResponse.getCode())) {
            fee2Dto.setTradeNo(tradeNo);
        } else {
            log.error("<查询缴费>保存交易记录失败,参数=[{}],响应=[{}]", orderPay,JsonTools.toString(orderPayResponse));
            // The exception carries code "1100"; queryFeeInPark does not catch it, so it leaves
            // the endpoint and the caller gets no trade number.
            throw new ResponseBodyException("1100", "保存支付记录失败");
        }
        return fee2Dto;
    }
    
    
}
