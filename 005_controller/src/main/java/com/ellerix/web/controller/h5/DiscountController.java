/*
 * Serves the H5 merchant discount flow: a QR page showing a discount template, a lookup of in-park
 * vehicles by plate, a claim endpoint that charges the merchant and records the discount, and the
 * result pages. Each QR code is a generated discount number kept in Redis under DISCOUNT_NO: plus
 * the number. Its value is false while unused and it lives web.qrCodeExpireTime seconds; a missing
 * key means expired and true means used. The view page creates or checks the number, and the claim
 * endpoint checks it again. After a successful charge it flips the number to true while keeping
 * its remaining lifetime.
 */
package com.ellerix.web.controller.h5;

import com.ellerix.cloudcenter.api.MerchantDiscountService;
import com.ellerix.cloudcenter.api.MerchantUserService;
import com.ellerix.cloudcenter.api.OrderCarInfoService;
import com.ellerix.cloudcenter.api.OrderDiscountService;
import com.ellerix.cloudcenter.api.OrderService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.api.response.EnterMatchDto;
import com.ellerix.cloudcenter.api.response.MerchantDto;
import com.ellerix.cloudcenter.domain.merchant.MerchantDiscount;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.CodeTools;
import com.ellerix.commonbase.DateTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.OrderDiscount;
import com.ellerix.commonbase.domain.OrderInfo;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.web.domain.dto.TemplateInfoDto;
import com.ellerix.web.service.ScanQRCodeService;

import io.swagger.annotations.ApiOperation;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/h5/discounts")
public class DiscountController {
    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    private MerchantDiscountService merchantDiscountService;

    @Autowired
    private OrderDiscountService orderDiscountService;

    @Autowired
    private ParkService parkService;

    @Autowired
    private ScanQRCodeService scanQRCodeService;

    @Autowired
    private MerchantUserService merchantUserService;

    @Resource
    private OrderCarInfoService orderCarInfoService;

    @Autowired
    private OrderService orderService;

    /**
     * Lifetime in seconds of each new discount-number key; once it lapses the key is gone, and
     * both the view page and the claim endpoint treat the code as invalid.
     */
    @Value("${web.qrCodeExpireTime}")
    private Integer qrCodeExpireTime;

    /**
     * Renders the discount page for template disId. Without a disNo, a fresh number is generated
     * and stored as unused, so each visit without one creates a new code. With a disNo, the page
     * is refused when the key is gone or already true. The template must also be within its start
     * and end times before the park code, type name and amounts are added to the model.
     */
    @RequestMapping("/view-discount")
    public String toReceive(@RequestParam("disId") Long disId,
                            @RequestParam(value = "disNo", required = false) String disNo,
                            Model model,
                            @RequestParam(value = "plateNum", defaultValue = "", required = false) String plateNum) {
        //如果有二维码 判断二维码是否被使用了
        if (StringUtils.isNotEmpty(disNo)) {
            // A missing key covers both an expired number and one that was never issued, and both
            // show the same expired message.
            String s = redisTemplate.opsForValue().get("DISCOUNT_NO:" + disNo);
            if (StringUtils.isEmpty(s) || Boolean.valueOf(s) == true) {
                model.addAttribute("msg", "当前二维码已失效");
                return "common_error";
            }
        } else {//生成新的二维码
            // Numbers created here are the ones get-discount can accept later, since it requires
            // the key to exist.
            disNo = CodeTools.GenerateDiscountNo();
            redisTemplate.opsForValue().set("DISCOUNT_NO:" + disNo, Boolean.FALSE.toString(), qrCodeExpireTime, TimeUnit.SECONDS);
        }
        //检测当前优惠券是否可用
        ObjectResponse<MerchantDiscount> merchantDiscountObjectResponse = merchantDiscountService.findTemplateInfo(disId);
        ResponseUtils.notError(merchantDiscountObjectResponse);
        MerchantDiscount data = merchantDiscountObjectResponse.getData();
        Date startTime = data.getStartTime();
        Date endTime = data.getEndTime();
        Date now = new Date();
        // Both bounds are inclusive: a template whose end time equals now still passes.
        if (!(startTime.compareTo(now) <= 0 && endTime.compareTo(now) >= 0)) { //日期过期，给定提示
            model.addAttribute("msg", "优惠已过期");
            return "common_error";
        }
        //获取车场信息
        ObjectResponse<Park> park = parkService.findByParkId((long) data.getParkId());
        //组装视图数据
        TemplateInfoDto templateInfoDto = new TemplateInfoDto();
        templateInfoDto.setType(data.getType());
        templateInfoDto.setAmount(data.getAmount());
        templateInfoDto.setDiscountName(data.getName());
        templateInfoDto.setParkId((long) data.getParkId());
        templateInfoDto.setStartTime(DateTools.getFormat(data.getStartTime()));
        templateInfoDto.setEndTime(DateTools.getFormat(data.getEndTime()));
        templateInfoDto.setDeductMoney(data.getDeductMoney());
        //类型昵称
        int type = data.getType();
        String typeName = "";
        // Type codes 1 to 4 map to full-free, duration, cash and percent-off coupon names; any
        // other code leaves typeName empty.
        switch (type) {
            case 1:
                typeName = "全免券";
                break;
            case 2:
                typeName = "时长券";
                break;
            case 3:
                typeName = "代金券";
                break;
            case 4:
                typeName = "折扣券";
                break;

        }
        templateInfoDto.setTypeName(typeName);
        templateInfoDto.setParkCode(park.getData().getParkCode());
        templateInfoDto.setDisId(disId);
        model.addAttribute("templateInfo", templateInfoDto);
        model.addAttribute("disNo", disNo);
        model.addAttribute("plateNum", plateNum);
        return "h5discount/discount";
    }

    /**
     * Claims discount disId for order orderNum with QR number disNo. The checks run in this order:
     * the number is unused, the order exists, the order has no earlier discount, the template is
     * in date, the merchant has free discount space, and the balance allows deductMoney. Only
     * after all of them is the merchant charged, the discount saved, the number marked used and
     * the space count lowered.
     */
    @RequestMapping("/get-discount")
    @ResponseBody
    public ObjectResponse getDiscount(@RequestParam("disId") Long disId,
                                      @RequestParam("disNo") String disNo, @RequestParam("orderNum") String orderNum) {
        // Same test as the view page: a missing key or a true value rejects the claim.
        String used = redisTemplate.opsForValue().get("DISCOUNT_NO:" + disNo);
        if (StringUtils.isEmpty(used) || Boolean.parseBoolean(used)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR.getCode(), "当前二维码已失效");
        }
        ObjectResponse<OrderInfo> infoResp = orderService.findByOrderNum(orderNum);
        ResponseUtils.notError(infoResp);
        //判断是否领过了
        if (!allowRepeat) {
            OrderDiscount claimed = new OrderDiscount();
            claimed.setParkId(infoResp.getData().getParkId());
            claimed.setOrderNum(orderNum);
            ObjectResponse<List<OrderDiscount>> claimedList = orderDiscountService.findList(claimed);
            if (claimedList != null && claimedList.getData() != null && !claimedList.getData().isEmpty()) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_405.getCode(), "已领取过优惠");
            }
        }
        //是否可以发放优惠券
        ObjectResponse<MerchantDiscount> merchantDiscountObjectResponse = merchantDiscountService.findTemplateInfo(disId);
        ResponseUtils.notError(merchantDiscountObjectResponse);
        //检测日期是否可用
        MerchantDiscount data = merchantDiscountObjectResponse.getData();
        Date startTime = data.getStartTime();
        Date endTime = data.getEndTime();
        Date now = new Date();
        if (!(startTime.compareTo(now) <= 0 && endTime.compareTo(now) >= 0)) {//日期过期，给定提示
            return ResultTools.fail(CodeConstantsEnum.ERROR.getCode(), "优惠券已经过期");
        }
        //检测空间数量
        ObjectResponse checkSpaceNum = merchantDiscountService.checkSpaceNum(data.getMerchantId());
        if (!ResultTools.isSuccess(checkSpaceNum)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR.getCode(), "当前优惠车位数已满");
        }
        //判断商户余额是否足够
        ObjectResponse<MerchantDto> merchant = merchantUserService.findMerchant(data.getMerchantId());
        // A non-success merchant lookup is returned to the caller unchanged, keeping its own code
        // and message.
        if (Objects.isNull(merchant) || !merchant.getCode().equals(CodeConstantsEnum.SUCCESS.getCode())) {
            return merchant;
        }
        //是否允许透支
        MerchantDto merchantDto = merchant.getData();
        BigDecimal balance = merchantDto.getBalance();
        //是否透支
        Boolean overdrawFlag = merchantDto.getOverdrawFlag() == 1 ? true : false;
        BigDecimal overdrawAmount = merchantDto.getOverdrawAmount();
        BigDecimal deductMoney = data.getDeductMoney();
        if (!overdrawFlag) { //不允许透支
            //商户余额是否足够
            if (balance.subtract(deductMoney).compareTo(BigDecimal.ZERO) == -1) { //商户余额不足
                return ResultTools.fail(CodeConstantsEnum.ERROR.getCode(), "商户余额不足");
            }
        } else { //允许透支
            // With overdraft, the shortfall may reach overdrawAmount inclusively: balance 5,
            // deductMoney 8 and limit 3 give a shortfall of 3, which passes, while a limit of 2 is
            // refused.
            if (balance.subtract(deductMoney).compareTo(BigDecimal.ZERO) == -1 && balance.subtract(deductMoney).abs().compareTo(overdrawAmount) == 1) {
                return ResultTools.fail(CodeConstantsEnum.ERROR.getCode(), "商户余额不足");
            }
        }
        OrderDiscount orderDiscount = new OrderDiscount();
        orderDiscount.setMerchantDisId(disId);
        orderDiscount.setDiscountNo(disNo);
        orderDiscount.setDiscountName(data.getName());
        orderDiscount.setFrom(1);
        orderDiscount.setMerchantId((long) data.getMerchantId());
        orderDiscount.setOperAccount(data.getOperAccount());
        orderDiscount.setOrderNum(orderNum);
        orderDiscount.setParkId((long) data.getParkId());
        orderDiscount.setSendTime(DateTools.Date());
        orderDiscount.setStatus(0);
        orderDiscount.setType(data.getType());
        orderDiscount.setAmount(data.getAmount());
        // The amount goes through double before becoming a string, so a BigDecimal of 8 is stored
        // as 8.0 and 8.50 as 8.5.
        orderDiscount.setGetAmount(deductMoney == null ? null : String.valueOf(deductMoney.doubleValue()));
        orderDiscount.setPlateNum(infoResp.getData().getPlateNum());
        //商户扣款
        ObjectResponse response = merchantUserService.subMerchantMoney(data.getMerchantId(), deductMoney);
        if (!ResultTools.isSuccess(response)) {
            return response;
        }
        orderDiscountService.addDiscount(orderDiscount);
        // The used flag keeps the key's remaining lifetime; when getExpire reports no positive TTL
        // (Redis gives -2 for a missing key and -1 for no expiry), the flag is not written.
        Long ttl = redisTemplate.getExpire("DISCOUNT_NO:" + disNo);
        if (ttl != null && ttl > 0) {
            redisTemplate.opsForValue().set("DISCOUNT_NO:" + disNo, Boolean.TRUE.toString(), ttl, TimeUnit.SECONDS);
        }
        //扣款之后使优惠空间减一
        merchantDiscountService.subDiscountSpaceNum(data.getMerchantId());
        // The charge response doubles as the endpoint's result.
        return response;
    }


    /**
     * Fixed at false, so both the claim endpoint and the plate search allow only one discount per
     * order.
     */
    private static final Boolean allowRepeat = false;

    /**
     * Finds the in-park order for plateNum at parkCode and tells whether it can still take a
     * discount. It returns the order response when none was given and error 405 when one exists.
     * Any lookup failure or other exception gives error 404.
     */
    @GetMapping("/search-plateNum")
    @ResponseBody
    public ObjectResponse exist(String plateNum, String parkCode) {
        try {
            ObjectResponse<OrderInfo> orderInfoObjectResponse = orderService.findInPark(plateNum, parkCode);
            ResponseUtils.notError(orderInfoObjectResponse);
            //判断是否收过了
            OrderInfo data = orderInfoObjectResponse.getData();
            if (allowRepeat) {
                return orderInfoObjectResponse;
            }
            OrderDiscount orderDiscount = new OrderDiscount();
            orderDiscount.setParkId(data.getParkId());
            orderDiscount.setOrderNum(data.getOrderNum());
            ObjectResponse<List<OrderDiscount>> objectResponse = orderDiscountService.findList(orderDiscount);
            // A missing discount list counts as no discounts, so the order is returned.
            if (objectResponse == null || objectResponse.getData() == null) {
                return orderInfoObjectResponse;
            }
            List<OrderDiscount> orderDiscounts = objectResponse.getData();
            if (orderDiscounts.size() > 0) {
                return ResponseUtils.returnErrorResponse("405");
            }
            return orderInfoObjectResponse;
        } catch (ResponseBodyException e) {
            // A ResponseBodyException and any other exception both map to 404; only the second
            // prints a stack trace.
            return ResponseUtils.returnErrorResponse("404");
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseUtils.returnErrorResponse("404");
        }
    }

    @RequestMapping(value = "/error", method = RequestMethod.GET)
    public String error(@RequestParam("plateNum") String plateNum, @RequestParam("disId") String disId, @RequestParam("disNo") String disNo, Model model) {
        // Copies the three request parameters into the h5discount/error view unchanged.
        model.addAttribute("plateNum", plateNum);
        model.addAttribute("disId", disId);
        model.addAttribute("disNo", disNo);
        return "h5discount/error";
    }

    /**
     * 车牌模糊匹配
     */
    @RequestMapping(value = "/search-plate", method = RequestMethod.GET)
    @ApiOperation("车牌模糊匹配")
    @ResponseBody
    public ObjectResponse searchPlateNum(@RequestParam("plateNum") String plateNum, @RequestParam("disId") Long disId,
                                         @RequestParam Integer pageNo, @RequestParam Integer pageSize) {
        // An empty plate is rejected before any service call.
        if (StringUtils.isEmpty(plateNum)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_402);
        }
        //优惠模板信息
        ObjectResponse<MerchantDiscount> merchantDiscountObjectResponse = merchantDiscountService.findTemplateInfo(disId);
        ResponseUtils.notError(merchantDiscountObjectResponse);
        MerchantDiscount data = merchantDiscountObjectResponse.getData();
        //获取车场信息
        ObjectResponse<Park> byParkId = parkService.findByParkId((long) data.getParkId());
        // The park code is taken from the template's park, so the search covers only the park the
        // discount belongs to; any non-success reply is reported as 404 with a not-in-park
        // message.
        ObjectResponse<List<EnterMatchDto>> enterMatchList = orderCarInfoService.getEnterMatchList(byParkId.getData().getParkCode(), null, null, plateNum, false, pageNo, pageSize);
        if (!ResultTools.isSuccess(enterMatchList)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "您的爱车不在场");
        }
        return enterMatchList;
    }

    @RequestMapping(value = "/success", method = RequestMethod.GET)
    public String success(@RequestParam("disId") Long disId, Model model) {
        ObjectResponse<MerchantDiscount> merchantDiscountObjectResponse = merchantDiscountService.findTemplateInfo(disId);
        ResponseUtils.notError(merchantDiscountObjectResponse);
        MerchantDiscount data = merchantDiscountObjectResponse.getData();
        int type = data.getType();
        String amount = data.getAmount();
        String unit = "";
        String typeName = "";
        // These patterns have no integer zero, so 0.5 formats as .50 and 12 as 12.00 with ###.00,
        // while ###.0 turns 8 into 8.0.
        DecimalFormat df1 = new DecimalFormat("###.00");
        DecimalFormat df2 = new DecimalFormat("###.0");
        switch (type) {
            case 1:
                amount = "全免";
                typeName = "全免券";
                break;
            case 2:
                unit = "分钟";
                typeName = "时长券";
                break;
            case 3:
                // For types 3 and 4 the amount must parse as a number; otherwise
                // NumberFormatException leaves the handler.
                amount = df1.format(Double.parseDouble(amount));
                unit = "元";
                typeName = "代金券";
                break;
            case 4:
                amount = df2.format(Double.parseDouble(amount));
                unit = "折";
                typeName = "折扣券";
                break;
        }
        model.addAttribute("amount", amount);
        model.addAttribute("unit", unit);
        model.addAttribute("typeName", typeName);
        return "h5discount/success";
    }
}
