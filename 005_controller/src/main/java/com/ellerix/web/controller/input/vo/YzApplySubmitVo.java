/*
 * Request body for a parking lot's onboarding submission: park id, contact name and phone, address
 * codes, names and detail, plus a merchant id. Lombok @Data generates the accessors, and every
 * field except mchId carries the project's @NotNull.
 */
package com.ellerix.web.controller.input.vo;

import com.ellerix.commonbase.annotation.NotNull;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel(value = "云纵进件对象")
public class YzApplySubmitVo {

    @ApiModelProperty("车场id")
    @NotNull
    private Integer parkId;

    @ApiModelProperty("联系人姓名")
    @NotNull
    private String linkName;

    @ApiModelProperty("联系人手机")
    @NotNull
    private String linkPhone;

    @ApiModelProperty("车场地址编码(省,市,区)")
    @NotNull
    private String parkAddressCode;

    @ApiModelProperty("车场地址名称(省/市/区)")
    @NotNull
    private String parkAddressName;

    @ApiModelProperty("车场详细地址")
    @NotNull
    private String parkAddress;

    @ApiModelProperty("商户id")
    private String mchId;
}
