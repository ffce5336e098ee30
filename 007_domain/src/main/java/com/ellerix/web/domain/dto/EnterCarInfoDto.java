/*
 * Serializable holder for the details of a vehicle entry, such as the plate, vehicle type codes,
 * image address, order number and car park name, with accessors generated by Lombok.
 */
package com.ellerix.web.domain.dto;

import lombok.Data;
import lombok.ToString;

import java.io.Serializable;

@Data
@ToString
public class EnterCarInfoDto implements Serializable {
    private String plateNumber;//车牌号
    private Integer type;
    private Integer carType;
    private String specialCar;//特殊车辆
    private String imgUrl;//图片访问地址
    private String orderNum;//订单号
    private Integer isABCar;//是否为AB车
    private String parkName;//车场名称
}
