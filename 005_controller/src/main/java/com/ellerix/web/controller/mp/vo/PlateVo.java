package com.ellerix.web.controller.mp.vo;

import lombok.Data;

/**
 * 城市车牌前缀 (json/car_city.json)
 */
@Data
public class PlateVo {
    private String city;
    /** 车牌前缀，如 京A */
    private String code;
}
