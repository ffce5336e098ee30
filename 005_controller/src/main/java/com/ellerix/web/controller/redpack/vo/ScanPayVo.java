/*
 * Lombok @Data gives this request body getters, setters, equals and toString over its one untyped
 * params map.
 */
package com.ellerix.web.controller.redpack.vo;

import java.util.Map;

import lombok.Data;

/**
 * 对讲立柱扫码请求，params中userData为设备序列号，data为ScanPayDetailVo
 */
@Data
public class ScanPayVo {
    private Map params;
}
