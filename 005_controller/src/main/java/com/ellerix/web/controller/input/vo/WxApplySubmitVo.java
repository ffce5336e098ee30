/*
 * Carries the fields a client posts to submit a WeChat merchant application for one parking lot:
 * contact details, lot address, business license, ID card, store photos and settlement bank
 * account. Lombok @Data generates the accessors, equals, hashCode and toString, and the Swagger
 * annotations describe each field in the API docs.
 */
package com.ellerix.web.controller.input.vo;

import com.ellerix.commonbase.annotation.NotNull;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel("微信进件对象")
@Data
public class WxApplySubmitVo {

    @ApiModelProperty("车场id")
    @NotNull
    private Integer parkId;

    @ApiModelProperty("超级管理员姓名")
    @NotNull
    private String contactName;

    @ApiModelProperty("超级管理员身份证号")
    @NotNull
    private String contactIdNumber;

    @ApiModelProperty("联系手机")
    @NotNull
    private String mobilePhone;

    @ApiModelProperty("联系邮箱")
    @NotNull
    private String contactEmail;

    /**
     * Holds the province, city and district codes joined by commas, such as "a,b,c" for three
     * codes, while parkAddressName holds the matching names joined by slashes.
     */
    @ApiModelProperty("车场省市区编码 省,市,区(,分割)")
    @NotNull
    private String parkAddressCode;

    @ApiModelProperty("车场省市区名称 省/市/区")
    @NotNull
    private String parkAddressName;

    @ApiModelProperty("车场详细地址")
    @NotNull
    private String parkAddress;

    /**
     * Each image field holds the media id returned by the upload endpoint, not a file path.
     */
    @ApiModelProperty("营业执照照片mid,图片上传接口返回,不是路径")
    @NotNull
    private String licenseCopy;

    /**
     * The license and ID card text fields are meant to be filled from the OCR endpoint's result
     * for the uploaded images.
     */
    @ApiModelProperty("注册号/统一社会信用代码,通过OCR接口返回")
    @NotNull
    private String licenseNumber;

    @ApiModelProperty("商户名称,通过OCR接口返回")
    @NotNull
    private String merchantName;

    @ApiModelProperty("个体户经营者/法人姓名,通过OCR接口返回")
    @NotNull
    private String legalPerson;

    @ApiModelProperty("身份证人像面照片mid,图片上传接口返回,不是路径")
    @NotNull
    private String idCardCopy;

    @ApiModelProperty("身份证国徽面照片mid,图片上传接口返回,不是路径")
    @NotNull
    private String idCardNational;

    @ApiModelProperty("身份证姓名,通过OCR接口返回")
    @NotNull
    private String idCardName;

    @ApiModelProperty("身份证号码,通过OCR接口返回")
    @NotNull
    private String idCardNumber;

    @ApiModelProperty("身份证有效期开始时间,通过OCR接口返回")
    @NotNull
    private String cardPeriodBegin;

    @ApiModelProperty("身份证有效期结束时间,通过OCR接口返回")
    @NotNull
    private String cardPeriodEnd;

    @ApiModelProperty("商户简称")
    @NotNull
    private String merchantShortname;

    @ApiModelProperty("客服电话")
    @NotNull
    private String servicePhone;

    @ApiModelProperty("门店照片mid,图片上传接口返回,不是路径")
    @NotNull
    private String storeEntrancePic;

    @ApiModelProperty("店内环境照片mid,图片上传接口返回,不是路径")
    @NotNull
    private String indoorPic;

    @ApiModelProperty("开户名称")
    @NotNull
    private String accountName;

    @ApiModelProperty("开户银行")
    @NotNull
    private String accountBank;

    /**
     * Uses the same comma-separated province, city and district layout as parkAddressCode.
     */
    @ApiModelProperty("开户银行省市区编码 省,市,区(,分割)")
    @NotNull
    private String bankAddressCode;

    @ApiModelProperty("开户银行省市区名称 省/市/区")
    @NotNull
    private String bankAddressName;

    @ApiModelProperty("开户支行")
    @NotNull
    private String bankName;

    @ApiModelProperty("银行账号")
    @NotNull
    private String accountNumber;

}
