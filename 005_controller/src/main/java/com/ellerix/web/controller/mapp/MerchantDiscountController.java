/*
 * Serves the merchant mini-program endpoints under /discounts: discount templates, QR codes for a
 * discount, in-park plate lookups, issuing per-day and per-visit discounts, and recharge and
 * discount history. Most handlers first get the calling merchant from the request through the
 * inherited getMerchantCurrentUser. They then check that the template or record belongs to that
 * merchant before acting. Both issuing paths follow one order: check the template and its validity
 * window, check remaining discount spaces and the balance against the overdraft limit, deduct
 * money through MerchantUserService, then write an OrderDiscount and decrement the space count. QR
 * codes are tracked in Redis under "DISCOUNT_NO:" keys, whose stored flag and remaining TTL drive
 * the listen-code poll.
 */
package com.ellerix.web.controller.mapp;

import com.ellerix.cloudcenter.api.MerchantDiscountService;
import com.ellerix.cloudcenter.api.MerchantUserService;
import com.ellerix.cloudcenter.api.OrderCarInfoService;
import com.ellerix.cloudcenter.api.OrderDiscountService;
import com.ellerix.cloudcenter.api.OrderService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.api.response.EnterMatchDto;
import com.ellerix.cloudcenter.api.response.MerchantDiscountDto;
import com.ellerix.cloudcenter.api.response.MerchantDto;
import com.ellerix.cloudcenter.api.response.MerchantUserDto;
import com.ellerix.cloudcenter.api.response.OrderDiscountDto;
import com.ellerix.cloudcenter.api.response.RechargeListDto;
import com.ellerix.cloudcenter.domain.merchant.DiscountDay;
import com.ellerix.cloudcenter.domain.merchant.MerchantDiscount;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.CodeTools;
import com.ellerix.commonbase.DateTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.ToolsUtil;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.OrderDiscount;
import com.ellerix.commonbase.domain.OrderInfo;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.commonbase.validator.Validator;
import com.ellerix.web.controller.BaseController;
import com.ellerix.web.controller.mapp.vo.SubDayDiscountVo;
import com.ellerix.web.domain.vo.RechargeListVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Extends BaseController for getMerchantCurrentUser, which the merchant-scoped handlers call to
 * get the merchant id used in lookups and ownership checks.
 */
@RequestMapping("/discounts")
@RestController
@Api(value = "Server-API", tags = "商家优惠小程序")
public class MerchantDiscountController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(MerchantDiscountController.class);

    @Autowired
    private MerchantDiscountService merchantDiscountService;
    @Autowired
    private StringRedisTemplate redisTemplate;
    /**
     * TTL in seconds of each QR code's Redis key; listenCode also compares the remaining TTL
     * against half of this value.
     */
    @Value("${web.qrCodeExpireTime}")
    private Integer qrCodeExpireTime;
    /**
     * Base URL prepended to the generated QR code link.
     */
    @Value("${web.qrCode.baseUrl}")
    private String host;

    @Autowired
    private MerchantUserService merchantUserService;

    @Resource
    private OrderCarInfoService orderCarInfoService;
    @Autowired
    private ParkService parkService;

    @Autowired
    private OrderDiscountService orderDiscountService;

    @Autowired
    private OrderService orderService;
    /**
     * Returns the per-visit template list from the service for the caller's merchant id, widened
     * to long.
     */
    @RequestMapping(value = "/template")
    @ApiOperation(value = "获取按次优免模板")
    public ObjectResponse getTemplate(HttpServletRequest request) {
        MerchantUserDto currentUser = getMerchantCurrentUser(request);
        return merchantDiscountService.getDiscountTemplate((long) currentUser.getMerchantId());
    }

    /**
     * Same lookup as getTemplate, but returns the single per-day template.
     */
    @RequestMapping(value = "/day-template", method = RequestMethod.GET)
    @ApiOperation("获取按天优免模板")
    public ObjectResponse getDayTemplate(HttpServletRequest request) {
        MerchantUserDto currentUser = getMerchantCurrentUser(request);
        return merchantDiscountService.getDayDiscountTemplate((long) currentUser.getMerchantId());
    }

    @RequestMapping(value = "/dis-type", method = RequestMethod.GET)
    @ApiOperation("获取优惠券支持的类型")
    public ObjectResponse getDisType(HttpServletRequest request){
        MerchantUserDto currentUser = getMerchantCurrentUser(request);
        ObjectResponse<List<MerchantDiscountDto>> countDis = merchantDiscountService.getDiscountTemplate((long) currentUser.getMerchantId());
        if(ResultTools.isSuccess(countDis)){

        }
        ObjectResponse<MerchantDiscountDto> dayDis = merchantDiscountService.getDayDiscountTemplate((long) currentUser.getMerchantId());
        if(ResultTools.isSuccess(dayDis)){

        }
        return ResultTools.success();
    }

    /**
     * Checks the merchant, that the discount is the caller's, the validity window and the balance,
     * then issues a QR link with a new discount number. No money is deducted here; the balance
     * check only proves that one deduction of the template amount could be covered.
     */
    @RequestMapping(value = "/gen-code")
    @ApiOperation("生成二维码")
    public ObjectResponse getQrCode(HttpServletRequest request, @RequestParam("disId") Long disId) {
        MerchantUserDto currentUser = getMerchantCurrentUser(request);
        ObjectResponse<MerchantDto> merchant = merchantUserService.findMerchant(currentUser.getMerchantId());
        if (!Objects.isNull(merchant) && merchant.getCode().equals(CodeConstantsEnum.SUCCESS.getCode())) {
            MerchantDto merchantDto = merchant.getData();

            BigDecimal balance = merchantDto.getBalance();
            // An overdraft flag of 1 allows going below zero up to overdrawAmount; any other value
            // forbids a negative balance.
            Boolean overdrawFlag = merchantDto.getOverdrawFlag() == 1;
            BigDecimal overdrawAmount = merchantDto.getOverdrawAmount();
            /******************** 校验优惠券 ************************/
            ObjectResponse<MerchantDiscountDto> discount = merchantDiscountService.findMerchantDiscountById(disId);
            if (!Objects.isNull(discount) && discount.getCode().equals(CodeConstantsEnum.SUCCESS.getCode())) {
                MerchantDiscountDto discountDto = discount.getData();
                if (!Objects.equals(discountDto.getMerchantId(), currentUser.getMerchantId())) {
                    return ResultTools.fail(CodeConstantsEnum.ERROR_403);
                }
                Date startTime = discountDto.getStartTime();
                Date endTime = discountDto.getEndTime();
                Date now = new Date();
                // The window is inclusive at both ends: a discount whose endTime equals now still
                // passes.
                if (startTime.compareTo(now) <= 0 && endTime.compareTo(now) >= 0) {
                    BigDecimal deductMoney = discountDto.getDeductMoney();
                    // With no overdraft, a negative result rejects. Example: balance 5,
                    // deductMoney 8 gives -3, so the request fails.
                    if(!overdrawFlag && balance.subtract(deductMoney).compareTo(BigDecimal.ZERO) == -1){
                        return ResultTools.fail(CodeConstantsEnum.ERROR.getCode(), "余额不足");
                    }
                    //当余额不足部分大于可透支金额时不可生成二维码
                    if(overdrawFlag && balance.subtract(deductMoney).compareTo(BigDecimal.ZERO) == -1 &&
                            balance.subtract(deductMoney).abs().compareTo(overdrawAmount) == 1){
                        return ResultTools.fail(CodeConstantsEnum.ERROR.getCode(), "余额不足");
                    }
                    String disNo = CodeTools.GenerateDiscountNo();
                    String qrCode = host + "/h5/discounts/view-discount?disId=" + disId + "&disNo=" + disNo + "&merchantId=" + discountDto.getMerchantId();
                    // The key uses the same disNo as the URL, so listenCode can find it; the
                    // stored "false" marks the code as not yet scanned, and the key expires after
                    // qrCodeExpireTime seconds.
                    redisTemplate.opsForValue().set("DISCOUNT_NO:" + disNo, Boolean.FALSE.toString(), qrCodeExpireTime, TimeUnit.SECONDS);
                    return ResultTools.success(qrCode);
                } else {
                    return ResultTools.fail(CodeConstantsEnum.ERROR_510.getCode(), "优惠已失效");
                }
            } else {
                // A missing or failed discount lookup is passed back to the caller unchanged.
                return discount;
            }

        } else {
            return merchant;
        }
    }

    /**
     * Fuzzy-matches plates among cars in the merchant's park, found through the merchant's parkId
     * and then the park code. isNoPlate equal to 1 switches on no-plate matching; any other value
     * leaves it off.
     */
    @RequestMapping(value = "/search-plate", method = RequestMethod.GET)
    @ApiOperation("车牌模糊匹配")
    public ObjectResponse searchPlateNum(@RequestParam("plateNum") String plateNum,
                       @RequestParam(required = false, defaultValue = "0",value = "isNoPalte") int isNoPlate,
                       @RequestParam Integer pageNo,
                       @RequestParam(required = false,value = "startTime") String  startTime,
                       @RequestParam(required = false,value = "endTime") String  endTime,
                       @RequestParam Integer pageSize,
                       HttpServletRequest request){
        // Starts as an empty response because any exception inside the try, such as a
        // ParseException from a badly formatted time, is printed and this initial value is
        // returned.
        ObjectResponse<List<EnterMatchDto>> enterMatchList=new ObjectResponse<>() ;
        try {
            MerchantUserDto  currentUser = getMerchantCurrentUser(request);
            if(StringUtils.isEmpty(plateNum)){
                return ResultTools.fail(CodeConstantsEnum.ERROR_402);
            }
            ObjectResponse<MerchantDto> merchant = merchantUserService.findMerchant(currentUser.getMerchantId());
            if(!ResultTools.isSuccess(merchant))
                return merchant;
            ObjectResponse<Park> parkResponse = parkService.findByParkId(Long.valueOf(merchant.getData().getParkId()));
            boolean noPlate = false;
            if(isNoPlate == 1){
                noPlate = true;
            }
            // Optional times must use "yyyy-MM-dd HH:mm:ss"; an absent or empty one stays null and
            // is passed to the service as null.
            SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date start =null,end = null;
            if(StringUtils.isNotEmpty(startTime))
                 start = sf.parse(startTime);
            if(StringUtils.isNotEmpty(endTime))
                 end = sf.parse(endTime);

            enterMatchList = orderCarInfoService.getEnterMatchList(parkResponse.getData().getParkCode(), start, end, plateNum, noPlate, pageNo, pageSize);
        // Any non-success result from the match becomes a 404 with the "car not in park" message,
        // whatever the service's own code was.
        if(ResultTools.isSuccess(enterMatchList)){
            return enterMatchList;
        }else {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "您的爱车不在场");
        }
        }catch (Exception e){
            e.printStackTrace();
        }
        return enterMatchList;

    }

    /**
     * Builds an EnterMatchDto for the plate's in-park order, looked up with a null park argument.
     * A plate with no such order gets a 404.
     */
    @RequestMapping(value = "/detail-plate", method = RequestMethod.GET)
    @ApiOperation("车牌详情")
    public ObjectResponse searchPlateNumDetail(
            @RequestParam("plateNum") String plateNum,
            HttpServletRequest request){
      ObjectResponse<OrderInfo> inPark = orderService.findInPark(plateNum,null);
      if(!ResultTools.isSuccess(inPark))
      return     ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "您的爱车不在场");
        OrderInfo orderInfo = inPark.getData();
        EnterMatchDto enterMatchDto = new EnterMatchDto();
        enterMatchDto.setOrderNum(orderInfo.getOrderNum());
        enterMatchDto.setPlateNumber(orderInfo.getPlateNum());
        // enterTime is held in epoch seconds, so it is multiplied by 1000 to give milliseconds for
        // formatting.
        enterMatchDto.setEnterTime(DateTools.getFormat(orderInfo.getEnterTime()*1000));
        enterMatchDto.setType(orderInfo.getType());
        enterMatchDto.setCarType(orderInfo.getCarType());
        // Park duration in seconds is now minus entry, both in seconds; for example, a car that
        // entered 3600 seconds ago passes 3600 to secondTotime. Math.toIntExact throws
        // ArithmeticException if the difference exceeds int range.
        enterMatchDto.setParkTime(DateTools.secondTotime(Math.toIntExact((System.currentTimeMillis() / 1000 - orderInfo.getEnterTime()))));
        ObjectResponse<DiscountDay> discountDayObjectResponse = merchantDiscountService.selectLastByPlateNum(plateNum,orderInfo.getParkId());
        if(ResultTools.isSuccess(discountDayObjectResponse)){
            DiscountDay data = discountDayObjectResponse.getData();
            // The discount end time is shown only when it is not yet past; an expired one leaves
            // the field unset.
            if(data.getEndTime().getTime()>=System.currentTimeMillis())
            enterMatchDto.setDisCountEndTime(DateTools.getFormat("yyyy-MM-dd HH:mm:ss",data.getEndTime()));
        }
        return  ResultTools.success(enterMatchDto);
    }
    /**
     * Issues a per-day discount. The amount charged is the template's daily deductMoney times the
     * number of days being added, counted from the end of an existing unexpired per-day discount
     * or from today.
     */
    @RequestMapping(value = "/sub-day-dis", method = RequestMethod.POST)
    @ApiOperation("发放按天优免优惠券")
    @Transactional
    public ObjectResponse subDayDis(@RequestBody SubDayDiscountVo subDayDiscountVo,
            HttpServletRequest request){
        System.out.println(subDayDiscountVo);
        MerchantUserDto currentUser = getMerchantCurrentUser(request);
        // Rejects with 402 when Validator.validate returns false for the request body, before any
        // service call.
        if(!Validator.validate(subDayDiscountVo)){
            return ResultTools.fail(CodeConstantsEnum.ERROR_402.getCode(), "请检查输入的参数是否正确");
        }
        //获取商家信息
        ObjectResponse<MerchantDto> merchant = merchantUserService.findMerchant(currentUser.getMerchantId());
        if (!Objects.isNull(merchant) && merchant.getCode().equals(CodeConstantsEnum.SUCCESS.getCode())) {{
            MerchantDto merchantDto = merchant.getData();
            //获取优惠券信息
            ObjectResponse<MerchantDiscount> merchantDiscountObjectResponse = merchantDiscountService.findTemplateInfo(subDayDiscountVo.getDiscountTemplateId());
            ResponseUtils.notError(merchantDiscountObjectResponse);
            MerchantDiscount data = merchantDiscountObjectResponse.getData();
            // The template must belong to the caller's merchant; otherwise 403 is returned.
            if (!Objects.equals(data.getMerchantId(), currentUser.getMerchantId())) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_403);
            }

            //是否有已存在未失效的维度之间新增天天数
            ObjectResponse validExistedDisCountDay = merchantDiscountService.findValidExistedDisCountDay(subDayDiscountVo.getPlateNum(), (long) merchantDto.getParkId());
            // Success here means the plate already has an unexpired per-day discount in this park,
            // so only days past its end are charged.
            if(ResultTools.isSuccess(validExistedDisCountDay)){
                DiscountDay lastDiscountDay = (DiscountDay)validExistedDisCountDay.getData();

                // Both end times get the same HOUR, MINUTE and SECOND fields set to zero so that
                // differentDays compares them on equal footing.
                Calendar endTime1 = Calendar.getInstance();
                endTime1.setTime(lastDiscountDay.getEndTime());
                endTime1.set(Calendar.HOUR,0);
                endTime1.set(Calendar.MINUTE,0);
                endTime1.set(Calendar.SECOND,0);

                Calendar endTime2 = Calendar.getInstance();
                endTime2.setTime(subDayDiscountVo.getEndTime());
                endTime2.set(Calendar.HOUR,0);
                endTime2.set(Calendar.MINUTE,0);
                endTime2.set(Calendar.SECOND,0);

                // addDays is what differentDays returns for old end to new end; zero or negative
                // means the request adds no days, and it is rejected.
                int addDays = DateTools.differentDays(endTime1.getTime(),endTime2.getTime());
                log.info("实际需扣除天数为{}",addDays);
                if(addDays <=0){
                    return ResultTools.fail(CodeConstantsEnum.ERROR_402.getCode(), "该时间段已领取过优惠");
                }

                // Example: template deductMoney 5.00 and addDays 3 give 15.0000. setScale(4) has
                // no rounding mode, so a product needing more than four decimals throws
                // ArithmeticException.
                BigDecimal bigDecimal = data.getDeductMoney().multiply(new BigDecimal(addDays)).setScale(4);
                subDayDiscountVo.setDeductMoney(bigDecimal);
                log.info("实际需扣金额为{}",bigDecimal);
            }else {
                // 无未失效的按天优惠：从今天起到结束日按模板金额计天数
                int days = DateTools.differentDays(new Date(), subDayDiscountVo.getEndTime()) + 1;
                // An end date before today makes days zero or less, and the request is rejected as
                // bad input.
                if(days <= 0){
                    return ResultTools.fail(CodeConstantsEnum.ERROR_402.getCode(), "请检查输入的参数是否正确");
                }
                subDayDiscountVo.setDeductMoney(data.getDeductMoney().multiply(new BigDecimal(days)).setScale(4));
            }


            BigDecimal balance = merchantDto.getBalance();
            Boolean overdrawFlag = merchantDto.getOverdrawFlag() == 1;
            BigDecimal overdrawAmount = merchantDto.getOverdrawAmount();
            /******************** 校验优惠券 ************************/
            ObjectResponse<MerchantDiscountDto> discount = merchantDiscountService.findMerchantDiscountById(subDayDiscountVo.getDiscountTemplateId());
            if (!Objects.isNull(discount) && discount.getCode().equals(CodeConstantsEnum.SUCCESS.getCode())) {
                MerchantDiscountDto discountDto = discount.getData();
                Date startTime = discountDto.getStartTime();
                Date endTime = discountDto.getEndTime();
                Date now = new Date();
                if (startTime.compareTo(now) <= 0 && endTime.compareTo(now) >= 0) {
                    // 判断商家剩余车位数
                    ObjectResponse checkSpaceNum = merchantDiscountService.checkSpaceNum(discountDto.getMerchantId());
                    if(!ResultTools.isSuccess(checkSpaceNum)){
                        return ResultTools.fail(CodeConstantsEnum.ERROR_402.getCode(), "当前优惠车位数已满");
                    }
                    // deductMoney is now the multi-day total set above, not the template's single
                    // amount; the balance and overdraft rules match getQrCode.
                    BigDecimal deductMoney = subDayDiscountVo.getDeductMoney();
                    if(!overdrawFlag && balance.subtract(deductMoney).compareTo(BigDecimal.ZERO) == -1){
                        return ResultTools.fail(CodeConstantsEnum.ERROR.getCode(), "余额不足");
                    }
                    //当余额不足部分大于可透支金额时不可发放优惠
                    if(overdrawFlag && balance.subtract(deductMoney).compareTo(BigDecimal.ZERO) == -1 &&
                            balance.subtract(deductMoney).abs().compareTo(overdrawAmount) == 1){
                        return ResultTools.fail(CodeConstantsEnum.ERROR.getCode(), "余额不足");
                    }



                  // The plate must have an in-park order, or the lookup's response is returned.
                  // This check comes after the balance check but before any money moves.
                  ObjectResponse<OrderInfo> inPark = orderService.findInPark(subDayDiscountVo.getPlateNum(),null);
                  if(!ResultTools.isSuccess(inPark))
                  return inPark;

                  OrderInfo orderInfo = inPark.getData();
                    // 将对应金额 扣除
                    ObjectResponse subMoneyResponse = merchantUserService.subMerchantMoney(data.getMerchantId(), subDayDiscountVo.getDeductMoney());
                    if(!ResultTools.isSuccess(subMoneyResponse)){
                        return subMoneyResponse;
                    }
                    // 生成优惠券信息
                    OrderDiscount orderDiscount = new OrderDiscount();
                    orderDiscount.setMerchantDisId(subDayDiscountVo.getDiscountTemplateId());
                    orderDiscount.setDiscountNo(CodeTools.GenerateDiscountNo());
                    orderDiscount.setDiscountName(merchantDiscountObjectResponse.getData().getName());
                    orderDiscount.setFrom(1);
                    orderDiscount.setMerchantId((long) currentUser.getMerchantId());
                    orderDiscount.setOperAccount(merchantDiscountObjectResponse.getData().getOperAccount());
                    orderDiscount.setOrderNum(orderInfo.getOrderNum());
                    orderDiscount.setParkId((long) data.getParkId());
                    orderDiscount.setSendTime(DateTools.Date());
                    orderDiscount.setStatus(0);
                    orderDiscount.setType(data.getType());// 按天优免
                    // Stores the total charged as the string of its double value; for example,
                    // 15.0000 becomes "15.0".
                    orderDiscount.setGetAmount(String.valueOf(subDayDiscountVo.getDeductMoney().doubleValue()));
                    String amount = data.getAmount();
                    orderDiscount.setAmount(amount);
                    orderDiscount.setPlateNum(subDayDiscountVo.getPlateNum());
                    orderDiscountService.addDiscount(orderDiscount);

                    //车牌优惠信息表
                    Boolean flag =true;
                    // flag decides whether a merchant space is consumed. It stays true unless the
                    // previous record for this plate and park still ends in the future, so
                    // extending an active discount does not take a second space.
                    DiscountDay discountDay = new DiscountDay();
                    // The latest DiscountDay for the plate in the order's park is used to chain
                    // the new period onto the old one.
                    ObjectResponse<DiscountDay> discountDayObjectResponse = merchantDiscountService.selectLastByPlateNum(subDayDiscountVo.getPlateNum(), orderInfo.getParkId());
                    // 说明之前的有可能是按天或者是按次存在过
                    if(ResultTools.isSuccess(discountDayObjectResponse)){
                        DiscountDay discountDayOld = discountDayObjectResponse.getData();
                        // 将老的结束时间当做新的开始时间
                        discountDay.setStartTime(discountDayOld.getEndTime());
                        // 如果老的数据还在有效时间内 车位数不用再扣了
                        if(discountDayOld.getEndTime().getTime()>System.currentTimeMillis()){
                            flag=false;
                        }

                    }else {
                        // With no earlier record, the period starts at the order's entry time,
                        // converted from seconds to milliseconds.
                        discountDay.setStartTime(new Date(orderInfo.getEnterTime()*1000));
                    }


                    discountDay.setParkId(Math.toIntExact(orderInfo.getParkId()));
                    discountDay.setMerchantDisId(Math.toIntExact(subDayDiscountVo.getDiscountTemplateId()));
                    discountDay.setDiscountNo(orderDiscount.getDiscountNo());
                    discountDay.setPlateNum(subDayDiscountVo.getPlateNum());
                    discountDay.setEndTime(subDayDiscountVo.getEndTime());
                    // The record keeps the total amount charged, not the per-day rate.
                    discountDay.setAmount(subDayDiscountVo.getDeductMoney());
                    discountDay.setIsRelease(false);
                    merchantDiscountService.saveDiscountPlateNum(discountDay);
                    if(flag){
                        // 扣减商家优惠车位数
                        merchantDiscountService.subDiscountSpaceNum(discountDto.getMerchantId());
                    }
                    // On success the money-deduction response is returned as the overall result.
                    return subMoneyResponse;

                }else {
                    return ResultTools.fail(CodeConstantsEnum.ERROR_510.getCode(), "优惠已失效");
                }
            }else {
                return discount;
            }
        }}else {
            return merchant;
        }
    }

    /**
     * Polled with a disNo from getQrCode. It succeeds only while the key exists, holds a false
     * flag, and has more than half of qrCodeExpireTime left.
     */
    @RequestMapping(value = "/listen-code")
    @ApiOperation("监听二维码扫描状态")
    public ObjectResponse listenCode(@RequestParam("disNo") String disNo) {
        String flag = redisTemplate.opsForValue().get("DISCOUNT_NO:" + disNo);
        // getExpire gives the remaining TTL in seconds. A missing key leaves flag null, which
        // falls through to the "QR code expired" reply.
        Long expire = redisTemplate.getExpire("DISCOUNT_NO:" + disNo);
        if (StringUtils.isNotBlank(flag)) {
            // Example with qrCodeExpireTime 60: a remaining TTL of 40 returns success, while 30 or
            // less returns "already scanned" even if the flag is still false. Boolean.valueOf
            // treats only "true" (any case) as scanned.
            if (!Boolean.valueOf(flag) && expire > qrCodeExpireTime / 2) {
                return ResultTools.success(null);
            } else {
                return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "二维码已经被扫描");
            }
        }
        // 二维码不存在
        return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "二维码失效");
    }

    /**
     * 充值记录列表
     */
    @RequestMapping("/recharge-list")
    @ApiOperation("充值记录列表")
    public ObjectResponse rechargeList(@RequestBody(required=false) RechargeListVo rechargeListVo, HttpServletRequest request){

        // A missing body becomes an empty RechargeListVo, so validation and the query still run
        // with null filters.
        if(rechargeListVo == null){
            rechargeListVo = new RechargeListVo();
        }
        if(Validator.validate(rechargeListVo)) {

            MerchantUserDto currentUser = getMerchantCurrentUser(request);
            int merchantId = currentUser.getMerchantId();
            // The merchant id always comes from the session user, not the request body, and that
            // same id is passed to findRechargeList.
            rechargeListVo.setMerchantId(merchantId);
                return merchantDiscountService.findRechargeList(new Long(merchantId), rechargeListVo.getSelectType(),
                        rechargeListVo.getYearMonth(), rechargeListVo.getStartDate(), rechargeListVo.getEndDate());
        } else {
            return ResponseUtils.returnErrorResponse("400");
        }
    }

    /**
     * 充值记录详情
     */
    @RequestMapping("/recharge-detail")
    @ApiOperation("充值记录详情")
    public ObjectResponse rechargeDetail(@RequestBody Map<String, Object> paraMap, HttpServletRequest request){


        // recordId must arrive as a numeric string; a non-string value throws ClassCastException
        // and non-numeric text throws NumberFormatException.
        Integer recordId = Integer.parseInt((String) paraMap.get("recordId"));
        if(ToolsUtil.isNotNull(recordId)) {
                // Ownership check: loads all of the caller's recharge records with no filters, and
                // returns 403 unless recordId is among their ids.
                ObjectResponse<List<RechargeListDto>> own = merchantDiscountService.findRechargeList((long) getMerchantCurrentUser(request).getMerchantId(), null, null, null, null);
                if (!ResultTools.isSuccess(own) || own.getData().stream().noneMatch(r -> recordId.equals(r.getId()))) {
                    return ResultTools.fail(CodeConstantsEnum.ERROR_403);
                }
                return merchantDiscountService.findRechargeDetail(recordId);
        } else {
            return ResponseUtils.returnErrorResponse("400");
        }
    }

    /**
     * 优惠列表
     */
    @RequestMapping("/discount-list")
    @ApiOperation("优惠列表")
    public ObjectResponse discountList(@RequestParam("startTime") String startTime,
            @RequestParam("endTime") String endTime,
            HttpServletRequest request) throws ParseException {

        // Both times must match "yyyy-MM-dd HH:mm"; a ParseException is not caught here and
        // propagates out of the handler.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date from = sdf.parse(startTime);
        Date to = sdf.parse(endTime);
        MerchantUserDto currentUser = getMerchantCurrentUser(request);
        int merchantId = currentUser.getMerchantId();
        return merchantDiscountService.findDiscountRecords((long) merchantId, from, to);
    }

    @RequestMapping("/discount-detail")
    @ApiOperation("优惠详情")
    public ObjectResponse discountDetail(@RequestParam("id") Long id, HttpServletRequest request) {
        // Ownership check: the id must appear among the caller's discount records fetched with no
        // time bounds, or 403 is returned.
        ObjectResponse<List<OrderDiscountDto>> own = merchantDiscountService.findDiscountRecords((long) getMerchantCurrentUser(request).getMerchantId(), null, null);
        if (!ResultTools.isSuccess(own) || own.getData().stream().noneMatch(r -> id.equals(r.getId()))) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_403);
        }
        return merchantDiscountService.findDiscountRecord(id);
    }

    /**
     * Issues one per-visit discount against an order. The order of steps is: template ownership,
     * order lookup, no prior discount on the order, space check, balance check, deduction, then
     * the discount record and the space decrement.
     */
    @RequestMapping(value = "/sub-once-dis", method = RequestMethod.GET)
    @ApiOperation("发放按次优惠")
    public ObjectResponse sendDiscount(@RequestParam("disId") Long disId,
            @RequestParam("orderNum") String orderNum, HttpServletRequest request) {
        // 获取优免券模板信息
        ObjectResponse<MerchantDiscount> merchantDiscountObjectResponse = merchantDiscountService.findTemplateInfo(disId);
        ResponseUtils.notError(merchantDiscountObjectResponse);
        MerchantDiscount data = merchantDiscountObjectResponse.getData();
        if (!Objects.equals(data.getMerchantId(), getMerchantCurrentUser(request).getMerchantId())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_403);
        }

        ObjectResponse<OrderInfo> infoResp = orderService.findByOrderNum(orderNum);
        ResponseUtils.notError(infoResp);

        // 订单号已经拥有过 按次优惠不在进行累加
        OrderDiscount orderDiscountPara = new OrderDiscount();
        orderDiscountPara.setParkId((long) data.getParkId());
        orderDiscountPara.setOrderNum(orderNum);
        // Any OrderDiscount already recorded for this order number in the template's park blocks
        // the request, so per-visit discounts never stack on one order.
        ObjectResponse<List<OrderDiscount>> objectResponse = orderDiscountService.findList(orderDiscountPara);
        if(objectResponse!=null && objectResponse.getData() !=null){
            List<OrderDiscount> orderDiscounts = objectResponse.getData();
            if(orderDiscounts.size()>0){
                return ResultTools.fail(CodeConstantsEnum.ERROR_402.getCode(), "已领取过优惠");
            }
        }


        // 判断商家剩余车位数
        ObjectResponse checkSpaceNum = merchantDiscountService.checkSpaceNum(data.getMerchantId());
        if(!ResultTools.isSuccess(checkSpaceNum)){
            return ResultTools.fail(CodeConstantsEnum.ERROR.getCode(), "当前优惠车位数已满");
        }

        //获取商家信息
        ObjectResponse<MerchantDto> merchant = merchantUserService.findMerchant(data.getMerchantId());
        if (!Objects.isNull(merchant) && merchant.getCode().equals(CodeConstantsEnum.SUCCESS.getCode())) {
            MerchantDto merchantDto = merchant.getData();

            BigDecimal balance = merchantDto.getBalance();
            Boolean overdrawFlag = merchantDto.getOverdrawFlag() == 1;
            BigDecimal overdrawAmount = merchantDto.getOverdrawAmount();
            // The single template amount is charged once; the balance and overdraft rules match
            // getQrCode and subDayDis.
            BigDecimal deductMoney = data.getDeductMoney();
            if(!overdrawFlag && balance.subtract(deductMoney).compareTo(BigDecimal.ZERO) == -1){
                return ResultTools.fail(CodeConstantsEnum.ERROR.getCode(), "余额不足");
            }
            //当余额不足部分大于可透支金额时不可发放优惠
            if(overdrawFlag && balance.subtract(deductMoney).compareTo(BigDecimal.ZERO) == -1 &&
                    balance.subtract(deductMoney).abs().compareTo(overdrawAmount) == 1){
                return ResultTools.fail(CodeConstantsEnum.ERROR.getCode(), "余额不足");
            }

            // 生成优惠券信息
            OrderDiscount orderDiscount = new OrderDiscount();
            orderDiscount.setMerchantDisId(disId);
            orderDiscount.setDiscountNo(CodeTools.GenerateDiscountNo());
            orderDiscount.setDiscountName(data.getName());
            orderDiscount.setFrom(1);
            orderDiscount.setMerchantId((long) data.getMerchantId());
            orderDiscount.setOperAccount(data.getOperAccount());
            orderDiscount.setOrderNum(orderNum);
            orderDiscount.setParkId((long) data.getParkId());
            orderDiscount.setSendTime(DateTools.Date());
            orderDiscount.setStatus(0);
            orderDiscount.setType(data.getType());
            String amount = data.getAmount();
            orderDiscount.setAmount(amount);
            orderDiscount.setGetAmount(deductMoney==null? null : String.valueOf(deductMoney.doubleValue()));
            // The plate number is copied from the order found by orderNum, not taken from the
            // request.
            orderDiscount.setPlateNum(infoResp.getData().getPlateNum());
            // 将对应金额 扣除
            ObjectResponse subMoneyResponse = merchantUserService.subMerchantMoney(data.getMerchantId(), deductMoney);
            if(!ResultTools.isSuccess(subMoneyResponse)){
                return subMoneyResponse;
            }
            orderDiscountService.addDiscount(orderDiscount);
            // 扣减商家优惠车位数
            merchantDiscountService.subDiscountSpaceNum(data.getMerchantId());
            return subMoneyResponse;

        } else {
            return merchant;
        }

    }
}
