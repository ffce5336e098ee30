/*
 * Runs the invoice-application web flow. A user arrives from payment info, a scanned order link or
 * a signed apply link, then moves through the title-entry page to a JSON submit endpoint, and
 * finally to the result and download pages. Every entry page and the submit call first reject a
 * tradeNo that validateRepeate reports as already invoiced. Pages show errors by putting msg on
 * the model and rendering common_error. /scan computes its signature here from a per-pid secret.
 * /apply and /submit instead pass tradeNo, amount, timestamp and sign to the service's checkSign;
 * apply puts those same four values on the model, and submit checks them again from its DTO.
 */
package com.ellerix.web.controller.invoice;

import com.ellerix.api.domain.response.invoice.InvoicePaperInfoResponse;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.SignTools;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.paycenter.api.IAuthorizationService;
import com.ellerix.web.common.utils.AuthUtils;
import com.ellerix.web.domain.InvoiceUsercache;
import com.ellerix.web.domain.dto.InvoiceInfoDto;
import com.ellerix.web.domain.vo.PayinfoVo;
import com.ellerix.web.service.impl.InvoiceServiceImpl;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 开票控制器
 */
@Controller
@RequestMapping("/invoice")
public class InvoiceController {

    private static final Logger log = LoggerFactory.getLogger(InvoiceController.class);

    @Autowired
    private InvoiceServiceImpl invoiceService;

    @Autowired
    private IAuthorizationService authorizationService;

    /**
     * 支付简介前往发票申请
     */
    @GetMapping("/payinfo")
    public String payinfo(String tradeNo, Model model, Integer type) {
        // 重复开票
        if (invoiceService.validateRepeate(tradeNo)) {
            model.addAttribute("msg", "您已开过票，请勿重复开票！");
            return "common_error";
        }

        PayinfoVo payinfo = null;
        // type picks the lookup: 1 calls payinfo and 2 calls monthOrderpayinfo. Any other value
        // leaves payinfo null, so the request ends on the 非法参数 page. type is unboxed here, so the
        // request must supply it.
        if (type == 1) {
            payinfo = invoiceService.payinfo(tradeNo);
        } else if (type == 2) {
            payinfo = invoiceService.monthOrderpayinfo(tradeNo);
        }

        if (payinfo != null) {
            model.addAttribute("payinfoVo", payinfo);
            return "invoice/pay_info";
        } else {
            model.addAttribute("msg", "非法参数");
            return "common_error";
        }
    }

    /**
     * 订单支付扫码支付至开票申请
     */
    @GetMapping("/scan")
    public String payinfo(String pid,
                          String parkCode,
                          String orderId,
                          String payTime,
                          String amount,
                          String tradeNo,
                          String timestamp,
                          String sign,
                          Model model) {
        // The signature is checked first, so an unsigned or tampered request never reaches the
        // repeat check or the payinfo lookup.
        boolean signRet = verifySign(pid, parkCode, orderId, payTime, amount, tradeNo, timestamp, sign);
        if (!signRet) {
            model.addAttribute("msg", "签名失败，请联系管理员！");
            return "common_error";
        }

        // 重复开票
        if (invoiceService.validateRepeate(tradeNo)) {
            model.addAttribute("msg", "您已开过票，请勿重复开票！");
            return "common_error";
        }

        // This overload builds the payment view from the signed query values rather than from
        // tradeNo alone.
        PayinfoVo payinfo = invoiceService.payinfo(parkCode, orderId, payTime, amount, tradeNo);
        if (payinfo != null) {
            model.addAttribute("payinfoVo", payinfo);
            return "invoice/pay_info";
        } else {
            model.addAttribute("msg", "非法参数");
            return "common_error";
        }
    }

    /**
     * 验证签名
     */
    private boolean verifySign(String pid,
                               String parkCode,
                               String orderId,
                               String payTime,
                               String amount,
                               String tradeNo,
                               String timestamp,
                               String sign) {
        // Every request parameter except sign goes into the signed map. Adding, renaming or
        // dropping a key changes the signature the caller must produce.
        Map<String, Object> para = new HashMap<>();
        para.put("pid", pid);
        para.put("parkCode", parkCode);
        para.put("orderId", orderId);
        para.put("payTime", payTime);
        para.put("amount", amount);
        para.put("tradeNo", tradeNo);
        para.put("timestamp", timestamp);

        // The secret is looked up by the caller-supplied pid, and notError is called on the
        // response before its data is used as the signing key.
        ObjectResponse<String> securityByPid = authorizationService.getSecurityByPid(pid);
        ResponseUtils.notError(securityByPid);
        // The comparison is String.equals against the computed signature, so a missing sign
        // parameter (null) compares unequal and fails.
        if (SignTools.getMySign(para, securityByPid.getData()).equals(sign)) {
            return true;
        }
        return false;
    }

    @GetMapping("/apply")
    public String apply(String tradeNo,
                        String parkId,
                        String parkCode,
                        String amount,
                        String timestamp,
                        String sign,
                        Model model) {

        // 签名验证
        if (invoiceService.checkSign(tradeNo, amount, timestamp, sign)) {
            // 重复开票
            if (invoiceService.validateRepeate(tradeNo)) {
                model.addAttribute("msg", "您已开过票，请勿重复开票！");
                return "common_error";
            }

            // unionId can be null, and then the history lookup below is skipped, but the apply
            // page still renders.
            String unionId = AuthUtils.unionId();
            // 保存必要信息
            model.addAttribute("tradeNo", tradeNo);
            // These values are handed back to the page so that the following steps can carry them
            // forward.
            model.addAttribute("parkId", parkId);
            model.addAttribute("parkCode", parkCode);
            model.addAttribute("amount", amount);
            model.addAttribute("unionId", unionId);
            model.addAttribute("timestamp", timestamp);
            model.addAttribute("sign", sign);
            // 查询历史纪录
            if (unionId != null) {
                // Cached invoice details for this unionId are logged and exposed to the page as
                // history.
                InvoiceUsercache history = invoiceService.history(unionId);
                log.info("history: {}", history);
                model.addAttribute("history", history);
            }
            return "invoice/invoice_info";
        }

        // Reached only when checkSign rejects the tradeNo, amount, timestamp and sign combination.
        model.addAttribute("msg", "非法请求！");
        return "common_error";
    }

    /**
     * 发票抬头填写页面
     */
    @RequestMapping("/subinfo")
    public String subinfo(InvoiceInfoDto invoiceInfoDto, Model model) {
        // 重复开票
        if (invoiceService.validateRepeate(invoiceInfoDto.getTradeNo())) {
            model.addAttribute("msg", "您已开过票，请勿重复开票！");
            return "common_error";
        }

        // No signature check happens here; the DTO is passed to the title page unchanged, and
        // submit re-verifies it.
        model.addAttribute("invoiceInfoDto", invoiceInfoDto);
        return "invoice/invoice_info_sub";
    }

    @PostMapping("/searchTitle")
    @ResponseBody
    public String searchTitle(String titleName) {
        // The service's string is written straight to the response body.
        return invoiceService.searchTitle(titleName);
    }

    @PostMapping("/submit")
    @ResponseBody
    public String submit(InvoiceInfoDto invoiceInfoDto) {
        log.info("<发票申请提交> 参数：{}", invoiceInfoDto);
        // 验证签名
        if (invoiceService.checkSign(invoiceInfoDto.getTradeNo(),
                invoiceInfoDto.getAmount(), invoiceInfoDto.getTimestamp(), invoiceInfoDto.getSign())) {
            // 重复开票
            if (invoiceService.validateRepeate(invoiceInfoDto.getTradeNo())) {
                log.info("<发票申请提交> 重复提交，参数：{}", invoiceInfoDto);
                // A repeat submission gets code 405, which the client can tell apart from the 500
                // used for the other failures.
                return ResultTools.setResponse("405", CodeConstants.getName("405"));
            }
            String orderId = invoiceService.submit(invoiceInfoDto);
            if (orderId != null) {
                // The new orderId is returned as data; invoiceRet, authurl, queryResult and
                // showInvoice all take an orderId.
                return ResultTools.setResponse("200", CodeConstants.getName("200"), orderId);
            } else {
                return ResultTools.setResponse("500", CodeConstants.getName("500"));
            }
        }
        log.info("<发票申请提交> 签名错误，参数：{}", invoiceInfoDto);
        // A signature failure returns the same 500 response as a failed submit; only the log line
        // tells them apart.
        return ResultTools.setResponse("500", CodeConstants.getName("500"));
    }

    @GetMapping("/invoiceRet")
    public String invoiceRet(String orderId, Model model) {
        // Nothing is looked up here; the orderId is only passed through to the result view.
        model.addAttribute("orderId", orderId);
        return "invoice/invoice_ret";
    }

    @GetMapping("/authurl")
    public String authurl(String orderId) {
        // Without @ResponseBody, Spring resolves the returned string as a view name, so a
        // "redirect:" prefix from the service would redirect.
        return invoiceService.auth(orderId);
    }

    @PostMapping("/queryResult")
    @ResponseBody
    public String queryResult(String orderId) {
        // ret is unboxed in the if: only true gives 200, and false gives 500.
        Boolean ret = invoiceService.searchResult(orderId);
        if (ret) {
            return ResultTools.setResponse("200", CodeConstants.getName("200"));
        }
        return ResultTools.setResponse("500", CodeConstants.getName("500"));
    }

    @GetMapping("/showInvoice")
    public String showInvoice(String orderId, Model model) {
        InvoicePaperInfoResponse invoicePaperInfoResponse = invoiceService.showInvoice(orderId);
        // A null paper-info response means no invoice was found for this orderId, and the error
        // page is shown instead of the download page.
        if (invoicePaperInfoResponse != null) {
            model.addAttribute("invoicePaper", invoicePaperInfoResponse);
            return "invoice/invoice_down";
        } else {
            model.addAttribute("msg", "未找到发票");
            return "common_error";
        }
    }

    @GetMapping("/card-success")
    public String cardSuccess(Model model) {
        return "invoice/card_success";
    }
}
