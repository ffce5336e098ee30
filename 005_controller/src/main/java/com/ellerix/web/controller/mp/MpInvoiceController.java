/*
 * Serves invoice endpoints for mp users: listing orders that can be invoiced, submitting an
 * invoice, listing invoice records, showing one invoice and matching buyer titles. Listing has two
 * paths chosen by source: source 3 reads paid orders from RmpsService for the user's bound plates
 * and turns them into InvoiceResponse items, while any other source asks OrderPayService with
 * plates limited to those the user has bound. Detail and view go through refuseOthersInvoice so a
 * user is refused invoices whose mpUserId is not their own. Submission rejects the whole batch
 * when any trade number is reported as a repeat.
 */
package com.ellerix.web.controller.mp;

import com.google.common.collect.Lists;
import com.google.gson.internal.LinkedTreeMap;
import com.ellerix.api.InvoiceApi;
import com.ellerix.api.domain.request.invoice.SearchMerchantRequest;
import com.ellerix.api.request.InvoicePageRequest;
import com.ellerix.api.response.InvoiceRecordResponse;
import com.ellerix.cloudcenter.api.OrderPayService;
import com.ellerix.cloudcenter.api.UserService;
import com.ellerix.cloudcenter.api.request.InvoiceRequest;
import com.ellerix.cloudcenter.api.response.InvoiceResponse;
import com.ellerix.cloudcenter.domain.user.MpUser;
import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.DateTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.web.controller.BaseController;
import com.ellerix.web.controller.mp.vo.PageVo;
import com.ellerix.web.domain.dto.InvoiceInfoDto;
import com.ellerix.web.domain.dto.PsPaidListDto;
import com.ellerix.web.domain.vo.PsOrderListVO;
import com.ellerix.web.service.RmpsService;
import com.ellerix.web.service.impl.InvoiceServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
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
 * @description 公众号发票
 */
@RestController
@RequestMapping(value = "/mp/invoice")
@Api(value = "公众号发票", tags = {"公众号发票"})
public class MpInvoiceController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(MpInvoiceController.class);

    @Autowired
    private UserService userService;

    @Autowired
    private OrderPayService orderPayService;

    @Autowired
    private InvoiceServiceImpl invoiceService;

    @Autowired
    private InvoiceApi invoiceApi;

    @Autowired
    private RmpsService rmpsService;

    @ApiOperation(value = "获取开取发票的列表")
    @RequestMapping(value = "/list", method = RequestMethod.POST)
    private ObjectResponse getInvoiceList(HttpServletRequest request, @RequestBody PageVo vo) {
        MpUser mpUser = getMpCurrentUser(request);
        //来源为3时查询rmpsService的已支付订单
        if (vo.getSource() == 3) {
            // For source 3 the user's bound plates are fetched first; if that lookup fails, the
            // reply is 404 with the unbound-plate message.
            ObjectResponse<List<String>> response = userService.getMpUserBindPlateNum(mpUser.getId());
            if (ResultTools.isSuccess(response)) {
                List<String> plateNumList = response.getData();
                PsOrderListVO psOrderListVO = new PsOrderListVO();
                psOrderListVO.setPlateNum(vo.getPlateNum());
                psOrderListVO.setPageNo(vo.getPageNo());
                psOrderListVO.setPageSize(vo.getPageSize());
                // Dates are formatted to strings for RmpsService, whereas the other path passes
                // them on as they come; a null date stays null.
                psOrderListVO.setStartTime(vo.getStartTime()==null ? null : DateTools.getFormat(vo.getStartTime()));
                psOrderListVO.setEndTime(vo.getEndTime()==null ? null : DateTools.getFormat(vo.getEndTime()));
                ObjectResponse objectResponse = rmpsService.paidList(psOrderListVO, plateNumList);
                if(ResultTools.isSuccess(objectResponse)){
                    // The data arrives as a generic Gson map, so its dataList entry is turned back
                    // into JSON and parsed again to get typed PsPaidListDto items.
                    LinkedTreeMap dataMap = (LinkedTreeMap)objectResponse.getData();
                    List<PsPaidListDto> dataList = DataChangeTools.gson2List(DataChangeTools.bean2gson(dataMap.get("dataList")),PsPaidListDto.class);
                    Iterator<PsPaidListDto> iterator = dataList.iterator();
                    List<InvoiceResponse> invoices = new ArrayList<>();
                    // An empty page gives 404 with the no-records message rather than an empty
                    // list.
                    if(dataList!=null && dataList.size()>0){
                        // The trade numbers returned here are fetched once per request, and each
                        // order whose trade number is in that list is left out of the reply.
                        ObjectResponse<List<String>> checkedTradeNoList = invoiceApi.getCheckedTradeNoList(vo.getPlateNum(), plateNumList);
                        if(ResultTools.isSuccess(checkedTradeNoList)){
                            List<String> checkedTradeNos = checkedTradeNoList.getData();
                            while (iterator.hasNext()){
                                PsPaidListDto dto = iterator.next();
                                InvoiceResponse invoiceResponse = new InvoiceResponse();
                                if(checkedTradeNos.contains(dto.getTradeNo())){
                                    // Removing through the iterator keeps the loop valid while
                                    // dataList shrinks; the order is skipped and never added to
                                    // invoices.
                                    iterator.remove();
                                    continue;
                                }
                                BeanUtils.copyProperties(dto, invoiceResponse);
                                // Times are turned from milliseconds into whole seconds by integer
                                // division, e.g. 1700000000123 ms becomes 1700000000; a null time
                                // stays null.
                                invoiceResponse.setEnterTime(dto.getEnterTime() != null ? dto.getEnterTime().getTime() / 1000 : null);
                                invoiceResponse.setExitTime(dto.getExitTime() != null ? dto.getExitTime().getTime() / 1000 : null);
                                invoiceResponse.setPayTime(dto.getPayTime() != null ? dto.getPayTime().getTime() / 1000 : null);
                                // copyProperties matches by property name, so these two
                                // differently named fields are set by hand after the copy.
                                invoiceResponse.setPrice(dto.getPaidPrice());
                                invoiceResponse.setOrderNo(dto.getOrderNum());
                                invoices.add(invoiceResponse);
                            }
                            return ResponseUtils.returnSuccessResponse(invoices);
                        }else{
                            // When the trade-number lookup fails, every order on the page is
                            // returned with nothing filtered out.
                            while (iterator.hasNext()){
                                PsPaidListDto dto = iterator.next();
                                InvoiceResponse invoiceResponse = new InvoiceResponse();
                                BeanUtils.copyProperties(dto, invoiceResponse);
                                invoiceResponse.setEnterTime(dto.getEnterTime() != null ? dto.getEnterTime().getTime() / 1000 : null);
                                invoiceResponse.setExitTime(dto.getExitTime() != null ? dto.getExitTime().getTime() / 1000 : null);
                                invoiceResponse.setPayTime(dto.getPayTime() != null ? dto.getPayTime().getTime() / 1000 : null);
                                invoiceResponse.setPrice(dto.getPaidPrice());
                                invoiceResponse.setOrderNo(dto.getOrderNum());
                                invoices.add(invoiceResponse);
                            }
                            return ResponseUtils.returnSuccessResponse(invoices);
                        }
                    }
                    return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "暂时未找到开票记录");
                }
                // A failed paidList reply is passed back as it is.
                return objectResponse;
            }
            return ResponseUtils.returnErrorResponse("404", "未绑定车牌");
        } else {
            InvoiceRequest invoiceRequest = new InvoiceRequest();
            if (StringUtils.isNotEmpty(vo.getPlateNum())){
                //只能查询本人绑定的车牌
                ObjectResponse<List<String>> response = userService.getMpUserBindPlateNum(mpUser.getId());
                // A requested plate must be among the user's bound plates; if it is not, or the
                // lookup fails, the reply is 404, so a user cannot query plates bound to someone
                // else.
                if (!ResultTools.isSuccess(response) || !response.getData().contains(vo.getPlateNum())) {
                    return ResponseUtils.returnErrorResponse("404", "未绑定车牌");
                }
                List<String> plateNums = Lists.newArrayList();
                plateNums.add(vo.getPlateNum());
                invoiceRequest.setPlateNums(plateNums);
            } else {
                ObjectResponse<List<String>> response = userService.getMpUserBindPlateNum(mpUser.getId());
                // Without a plate filter all bound plates are queried; a failed lookup gives a
                // successful empty list rather than an error.
                if (!ResultTools.isSuccess(response)){
                    List<InvoiceResponse> responseList = Lists.newArrayList();
                    return ResultTools.success(responseList);
                }
                invoiceRequest.setPlateNums(response.getData());
            }
            invoiceRequest.setPageNo(vo.getPageNo());
            invoiceRequest.setPageSize(vo.getPageSize());
            invoiceRequest.setStartTime(vo.getStartTime());
            invoiceRequest.setEndTime(vo.getEndTime());
            return orderPayService.getInvoiceList(invoiceRequest);
        }
    }

    @ApiOperation(value = "开具发票")
    @RequestMapping(value = "/submit", method = RequestMethod.POST)
    private ObjectResponse submit(HttpServletRequest request, @RequestBody InvoiceInfoDto invoiceInfoDto) {
        log.info("<公众号发票申请提交> 参数：{}", invoiceInfoDto);
        MpUser mpUser = getMpCurrentUser(request);
        String tradeNos = invoiceInfoDto.getTradeNo();
        // tradeNo holds a comma-separated list, e.g. "T1,T2" checks T1 then T2; the first repeat
        // found rejects the request with 405 before multiSubmit is called.
        String[] split = tradeNos.split(",");
        List<String> trades = Arrays.asList(split);
        for(String s:trades) {
            if (invoiceService.validateRepeate(s)) {
                log.info("<发票申请提交> 重复提交，交易流水号：{}",s);
                return ResultTools.fail(CodeConstantsEnum.ERROR_405);
            }
        }
        return invoiceService.multiSubmit(invoiceInfoDto, mpUser);
    }

    @ApiOperation(value = "获取开票记录")
    @RequestMapping(value = "/record", method = RequestMethod.POST)
    private ObjectResponse getRecords(HttpServletRequest request, @RequestBody PageVo vo) {
        MpUser mpUser = getMpCurrentUser(request);
        InvoicePageRequest basePageRequest = new InvoicePageRequest();
        basePageRequest.setPageNo(vo.getPageNo());
        basePageRequest.setPageSize(vo.getPageSize());
        basePageRequest.setStartTime(vo.getStartTime());
        basePageRequest.setEndTime(vo.getEndTime());
        basePageRequest.setSource(vo.getSource());
        // Records are looked up by the current user's id, with source passed along as a filter.
        return invoiceApi.getInvoiceRecords(mpUser.getId(), basePageRequest);
    }

    @ApiOperation(value = "开票详情")
    @RequestMapping(value = "/detail", method = RequestMethod.GET)
    private ObjectResponse detail(HttpServletRequest request, @RequestParam("orderId") String orderId) {
        // The detail is fetched first because the ownership check needs its mpUserId; it is
        // returned only when that check does not refuse.
        ObjectResponse<InvoiceRecordResponse> detail = invoiceApi.getInvoiceDetail(orderId);
        ObjectResponse refused = refuseOthersInvoice(request, detail);
        return refused != null ? refused : detail;
    }

    @ApiOperation(value = "查看电子发票")
    @RequestMapping(value = "/view", method = RequestMethod.GET)
    private ObjectResponse view(HttpServletRequest request, @RequestParam("orderId") String orderId) {
        // The detail is fetched here only for the ownership check; the invoice itself comes from a
        // separate showInvoice call.
        ObjectResponse refused = refuseOthersInvoice(request, invoiceApi.getInvoiceDetail(orderId));
        return refused != null ? refused : invoiceApi.showInvoice(orderId);
    }

    /**
     * 只能查看本人的发票：未登录答401，发票不是本人的答404，否则为null
     */
    private ObjectResponse refuseOthersInvoice(HttpServletRequest request, ObjectResponse<InvoiceRecordResponse> detail) {
        MpUser mpUser = getMpCurrentUser(request);
        if (mpUser.getId() == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        // Ids are compared with equals, so boxed values match by value. When the detail lookup
        // fails, null is returned: detail then passes the failed reply on, and view goes on to
        // showInvoice.
        if (ResultTools.isSuccess(detail) && !mpUser.getId().equals(detail.getData().getMpUserId())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404);
        }
        return null;
    }

    @ApiOperation(value = "搜索抬头")
    @RequestMapping(value = "/match", method = RequestMethod.GET)
    private ObjectResponse match(@RequestParam("searchKey") String searchKey) {
        // The search key goes through unchanged as the buyer title; this endpoint does not read
        // the current user.
        SearchMerchantRequest searchMerchantRequest = new SearchMerchantRequest();
        searchMerchantRequest.setBuyerTitle(searchKey);
        return invoiceApi.searchMerchant(searchMerchantRequest);
    }
}
