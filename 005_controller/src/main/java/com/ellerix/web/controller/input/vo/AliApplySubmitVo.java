/*
 * Swagger-documented request for an Alipay onboarding application; park id, Alipay account and
 * company name are each marked @NotNull.
 */
package com.ellerix.web.controller.input.vo;

import com.ellerix.commonbase.annotation.NotNull;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel(value = "支付宝进件对象")
public class AliApplySubmitVo {

    @ApiModelProperty("车场id")
    @NotNull
    private Integer parkId;

    @ApiModelProperty("支付宝账号")
    @NotNull
    private String account;

    @ApiModelProperty("公司名称")
    @NotNull
    private String companyName;
}
