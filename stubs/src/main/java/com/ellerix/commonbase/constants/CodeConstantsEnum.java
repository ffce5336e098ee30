// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase.constants;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum CodeConstantsEnum {
    SUCCESS("200", "成功"),
    ERROR("500", "系统异常"),
    ERROR_400("400", "参数错误"),
    ERROR_401("401", "未登录或登录已失效"),
    ERROR_402("402", "业务处理失败"),
    ERROR_403("403", "请求被拒绝"),
    ERROR_404("404", "记录不存在"),
    ERROR_405("405", "重复操作"),
    ERROR_510("510", "已失效"),
    ERROR_610("610", "验证码错误"),
    ERROR_620("620", "短信发送失败"),
    ERROR_710("710", "月卡信息异常"),
    ERROR_2006("2006", "车场未开通移动支付");

    private final String code;
    private final String desc;
}
