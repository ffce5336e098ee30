/*
 * Runs Wx-channel merchant onboarding through bank-lookup passthroughs, image upload and submit.
 * Upload stores an image with the merchant input service and in OSS. It caches the media id
 * against the storage path in Redis for one day, optionally runs OCR, and returns a mediaId of the
 * form "<id>###<path>". Submit saves a registration copy of the form, then builds a nested
 * ApplyBusinessSubjectRequest. That build keeps only the id part of each image reference and
 * encrypts personal and bank fields through the service before sending.
 */
package com.ellerix.web.controller.input;

import cn.hutool.json.JSONUtil;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ellerix.api.OssService;
import com.ellerix.api.WxService;
import com.ellerix.api.response.WxOcrResponse;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.commonbase.validator.Validator;
import com.ellerix.partner.api.IMerchantInputService;
import com.ellerix.partner.api.request.BaseApplyBusinessRequest;
import com.ellerix.partner.api.request.wx.ApplyBusinessSubjectRequest;
import com.ellerix.partner.api.request.wx.BankAccountInfo;
import com.ellerix.partner.api.request.wx.BizStoreInfo;
import com.ellerix.partner.api.request.wx.BusinessInfo;
import com.ellerix.partner.api.request.wx.BusinessLicenseInfo;
import com.ellerix.partner.api.request.wx.ContactInfo;
import com.ellerix.partner.api.request.wx.IdCardInfo;
import com.ellerix.partner.api.request.wx.IdentityInfo;
import com.ellerix.partner.api.request.wx.SalesInfo;
import com.ellerix.partner.api.request.wx.SettlementInfo;
import com.ellerix.partner.api.request.wx.SubjectInfo;
import com.ellerix.partner.api.request.wx.WxApplySubmitRequest;
import com.ellerix.web.controller.input.vo.WxApplySubmitVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/input/wx")
@Api(value = "微信商户进件接口",tags = {"微信商户进件接口"})
public class WxMerchantInputController {
    private static final Logger log = LoggerFactory.getLogger(WxMerchantInputController.class);

    @Autowired
    private WxService wxService;

    @Autowired
    private IMerchantInputService merchantInputService;

    @Autowired
    private ParkService parkService;

    @Autowired
    private OssService ossService;

    // Keys are media ids returned by uploadFile and values are storage paths, each kept for one
    // day.
    @Autowired
    private RedisTemplate<String,String> redisTemplate;


    // Forwards the bank keyword to the merchant input service and returns its answer unchanged.
    @GetMapping("/search-account")
    @ApiOperation(value = "开户行查询",notes = "")
    public ObjectResponse accountBank( @RequestParam("accountBank") String accountBank){
        return merchantInputService.getAccountBank(accountBank);
    }

    // Passes all four filters to the service and returns its answer unchanged.
    @GetMapping("/search-bank")
    @ApiOperation(value = "开户支行查询",notes = "")
    public ObjectResponse bankName(@RequestParam("accountBank") String accountBank,@RequestParam("province") String province, @RequestParam("city") String city,
                                   @RequestParam("bankName") String bankName){
        return merchantInputService.getBankName(accountBank,province,city,bankName);
    }

    // Order is validate, save the registration copy, then build and send. A ResponseBodyException
    // from validation or the save becomes a failure with its own code and message. One thrown by
    // buildRequest during encryption is not caught here.
    @PostMapping("/submit")
    @ApiOperation(value = "进件提交",notes = "")
    public ObjectResponse submit(@RequestBody WxApplySubmitVo wxApplySubmitVo){
        log.info("<微信进件请求参数>{}", JSONUtil.toJsonStr(wxApplySubmitVo));

        try {
            if(!Validator.validate(wxApplySubmitVo)){
                return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(),"参数缺失");
            }
            WxApplySubmitRequest wxApplySubmitRequest = new WxApplySubmitRequest();

            // Only properties with matching names are copied; the others stay unset on the
            // request.
            BeanUtils.copyProperties(wxApplySubmitVo,wxApplySubmitRequest);

            merchantInputService.saveRegisterWx(wxApplySubmitRequest);
        } catch (ResponseBodyException e) {
            return ResultTools.fail(e.getErrCode(),e.getMessage());
        }

        // Runs only after the registration copy has been saved.
        BaseApplyBusinessRequest baseApplyBusinessRequest = buildRequest(wxApplySubmitVo);
        log.info("<请求微信进件接口>参数:{}",JSONUtil.toJsonStr(baseApplyBusinessRequest));
        return merchantInputService.submitMerchantInput(baseApplyBusinessRequest);
    }
    // The image is written to a temp file so its directory and name can be passed to uploadFile
    // and ocrImage. The finally block deletes the file on every exit.
    @ApiOperation(value = "图片上传，包括OCR识别,返回图片的mid,和识别结果，type = 1 身份证, type = 2 营业执照 type = 3 其他不经过ocr识别", notes="")
    @RequestMapping(value = "/upload", method = RequestMethod.POST)
    public ObjectResponse upload(@RequestParam("image") MultipartFile multipartFile, @RequestParam("type") Integer type) throws IOException {

        // 只取文件名部分，防止路径穿越
        File file = new File("/tmp/" + FilenameUtils.getName(multipartFile.getOriginalFilename()));
        FileUtils.copyInputStreamToFile(multipartFile.getInputStream(), file);

        try {
            // The returned data is the media id. It becomes both the Redis key and the first half
            // of mediaId.
            ObjectResponse<String> stringObjectResponse = merchantInputService.uploadFile(multipartFile.getBytes(), file.getParent(), file.getName());
            if(!ResultTools.isSuccess(stringObjectResponse)){
                return stringObjectResponse;
            }

            Map<String, Object> params = Maps.newHashMap();
            //存入缓存
            String fileName = "input/wx/"+ type +"/" + System.currentTimeMillis() + "_" + multipartFile.getOriginalFilename().replace("###", "#");
            // The cached path is built from the type, the current millis and the original name.
            // For example, type 1, name "a.jpg" at 1000 gives "input/wx/1/1000_a.jpg". "###" in
            // the name is replaced by "#" so the separator appears once in mediaId.
            redisTemplate.opsForValue().set(stringObjectResponse.getData(),fileName,1, TimeUnit.DAYS);
            //咱这边的oss转存一份
            ossService.uploadFileStream(multipartFile.getBytes(),fileName);
            //组装固定格式
            params.put("mediaId", stringObjectResponse.getData() + "###" + fileName);

            // Type 3 returns only the mediaId. Any other type goes to ocrImage with the type
            // passed through.
            if(type == 3){
                return ResultTools.success(params);
            }

            ObjectResponse<WxOcrResponse> wxOcrResponseObjectResponse = wxService.ocrImage(multipartFile.getBytes(), file.getParent(), file.getName(), type);

            // An OCR failure returns the OCR response as is, while the upload, cache entry and OSS
            // copy stay in place.
            if (!ResultTools.isSuccess(wxOcrResponseObjectResponse)) {
                return wxOcrResponseObjectResponse;
            }
            params.put("ocrResult",wxOcrResponseObjectResponse.getData() );

            return ResultTools.success(params);
        } finally {
            FileUtils.deleteQuietly(file);
        }
    }

    // Maps the form onto the nested request. Each image field is read as "<id>###<path>" and only
    // the id is kept. Each personal or bank field passes through rsaEncryptOAEP, whose failure
    // aborts the whole build.
    private BaseApplyBusinessRequest buildRequest(WxApplySubmitVo wxApplySubmitVo) throws ResponseBodyException {

        // The park supplies the business code (its park code) and the store name.
        ObjectResponse<Park> byParkId = parkService.findByParkId(wxApplySubmitVo.getParkId().longValue());
        Park park = byParkId.getData();
        BaseApplyBusinessRequest baseApplyBusinessRequest = new BaseApplyBusinessRequest();
        baseApplyBusinessRequest.setParkId(wxApplySubmitVo.getParkId());
        baseApplyBusinessRequest.setChannel(BaseApplyBusinessRequest.Channel.WX_CHANNEL.getChannel());
        ApplyBusinessSubjectRequest subjectRequest = new ApplyBusinessSubjectRequest();
        //业务申请编号 (这里和服务商的参数名称一致 对应车场lpr的parkCode)
        subjectRequest.setBusiness_code(park.getParkCode());
        //超级管理员信息
        ContactInfo contactInfo = new ContactInfo();
        // Each contact field is encrypted separately; an empty result from any of them throws and
        // stops the build.
        contactInfo.setContact_name( rsaEncryptOAEP(wxApplySubmitVo.getContactName()) );
        contactInfo.setContact_id_number(rsaEncryptOAEP(wxApplySubmitVo.getContactIdNumber()));
        contactInfo.setMobile_phone(rsaEncryptOAEP(wxApplySubmitVo.getMobilePhone()) );
        contactInfo.setContact_email(rsaEncryptOAEP(wxApplySubmitVo.getContactEmail()) );

        subjectRequest.setContact_info(contactInfo);
        //主体资料
        SubjectInfo subjectInfo = new SubjectInfo();

        BusinessLicenseInfo businessLicenseInfo = new BusinessLicenseInfo();

        // Keeps the media id part. For example, "abc###input/wx/2/1000_l.jpg" gives "abc".
        String[] licenseCopy = wxApplySubmitVo.getLicenseCopy().split("###");
        businessLicenseInfo.setLicense_copy(licenseCopy[0]);

        // Removes the literal "(1/1)", so "ABC(1/1)" becomes "ABC".
        businessLicenseInfo.setLicense_number(wxApplySubmitVo.getLicenseNumber().replace("(1/1)",""));
        String merchantName = wxApplySubmitVo.getMerchantName();
        businessLicenseInfo.setMerchant_name(wxApplySubmitVo.getMerchantName());
        businessLicenseInfo.setLegal_person(wxApplySubmitVo.getLegalPerson());
        subjectInfo.setBusiness_license_info(businessLicenseInfo);

        // A merchant name containing "公司" selects the enterprise subject type. The same test below
        // picks settlement id 716 or 719 and the qualification text, so the two choices stay
        // consistent.
        if (merchantName.contains("公司")) {
            subjectInfo.setSubject_type("SUBJECT_TYPE_ENTERPRISE");
        } else {
            subjectInfo.setSubject_type("SUBJECT_TYPE_INDIVIDUAL");
        }

        //身份信息
        IdentityInfo identityInfo = new IdentityInfo();

        IdCardInfo idCardInfo = new IdCardInfo();

        String[] idCardCopy = wxApplySubmitVo.getIdCardCopy().split("###");
        idCardInfo.setId_card_copy(idCardCopy[0]);

        String[] idCardNational = wxApplySubmitVo.getIdCardNational().split("###");
        idCardInfo.setId_card_national(idCardNational[0]);

        idCardInfo.setId_card_name(rsaEncryptOAEP(wxApplySubmitVo.getIdCardName()));

        idCardInfo.setId_card_number(rsaEncryptOAEP(wxApplySubmitVo.getIdCardNumber()));

        idCardInfo.setCard_period_begin(wxApplySubmitVo.getCardPeriodBegin());
        idCardInfo.setCard_period_end(wxApplySubmitVo.getCardPeriodEnd());

        identityInfo.setId_card_info(idCardInfo);

        subjectInfo.setIdentity_info(identityInfo);


        subjectRequest.setSubject_info(subjectInfo);
        //经营资料
        BusinessInfo businessInfo = new BusinessInfo();
        businessInfo.setMerchant_shortname(wxApplySubmitVo.getMerchantShortname());
        businessInfo.setService_phone(wxApplySubmitVo.getServicePhone());

        SalesInfo salesInfo = new SalesInfo();
        List<String> salesScenesType = Lists.newArrayList();

        // The sales scene is always the single value SALES_SCENES_STORE.
        salesScenesType.add("SALES_SCENES_STORE");
        salesInfo.setSales_scenes_type(salesScenesType);

        BizStoreInfo bizStoreInfo = new BizStoreInfo();

        //以车场作为名称支持
        bizStoreInfo.setBiz_store_name(park.getParkName());
        // The comma-separated address code uses its third element, so "a,b,c" gives "c". Fewer
        // than three parts throws ArrayIndexOutOfBoundsException.
        bizStoreInfo.setBiz_address_code(wxApplySubmitVo.getParkAddressCode().split(",")[2]);

        bizStoreInfo.setBiz_store_address(wxApplySubmitVo.getParkAddress());

        List<String> storeEntrancePic = Lists.newArrayList();
        // Only one entrance picture and one indoor picture are sent, each reduced to its media id.
        storeEntrancePic.add(wxApplySubmitVo.getStoreEntrancePic().split("###")[0]);
        bizStoreInfo.setStore_entrance_pic(storeEntrancePic);

        List<String> indoorPic = Lists.newArrayList();
        indoorPic.add(wxApplySubmitVo.getIndoorPic().split("###")[0]);
        bizStoreInfo.setIndoor_pic(indoorPic);

        salesInfo.setBiz_store_info(bizStoreInfo);

        businessInfo.setSales_info(salesInfo);

        subjectRequest.setBusiness_info(businessInfo);


        //结算资料

        SettlementInfo settlementInfo = new SettlementInfo();
        if (merchantName.contains("公司")) {
            settlementInfo.setQualification_type("零售批发/生活娱乐/网上商城/其他");

            //这里结算id 默认716，企业类型商户使用此结算id
            settlementInfo.setSettlement_id("716");
        } else {
            settlementInfo.setQualification_type("零售批发/生活娱乐/其他");
            //这里结算id 默认719，非企业类型商户使用此结算id
            settlementInfo.setSettlement_id("719");

        }

        subjectRequest.setSettlement_info(settlementInfo);

        //开户信息
        BankAccountInfo bankAccountInfo = new BankAccountInfo();

        bankAccountInfo.setAccount_name(rsaEncryptOAEP(wxApplySubmitVo.getAccountName()) );

        bankAccountInfo.setAccount_bank(wxApplySubmitVo.getAccountBank());

        // Here the second element of the comma-separated code is used, so "a,b,c" gives "b".
        bankAccountInfo.setBank_address_code(wxApplySubmitVo.getBankAddressCode().split(",")[1]);

        bankAccountInfo.setBank_name(wxApplySubmitVo.getBankName());

        bankAccountInfo.setAccount_number(rsaEncryptOAEP(wxApplySubmitVo.getAccountNumber()));

        subjectRequest.setBank_account_info(bankAccountInfo);

        baseApplyBusinessRequest.setData(subjectRequest);

        return baseApplyBusinessRequest;
    }

    // A null or empty result from the service becomes a ResponseBodyException with the ERROR_401
    // code and "加密失败".
    private String rsaEncryptOAEP(String message) throws ResponseBodyException {
        String s = merchantInputService.rsaEncryptOAEP(message);
        if(StringUtils.isEmpty(s)){
            throw new ResponseBodyException(CodeConstantsEnum.ERROR_401.getCode(),"加密失败");

        }
        return s;
    }
}
