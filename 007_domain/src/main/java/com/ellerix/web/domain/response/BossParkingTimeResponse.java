/*
 * Serializable Lombok bean for one parking-time bucket, holding sdate, edate, parkTimeType, a
 * count and a ratio.
 */
package com.ellerix.web.domain.response;

import lombok.Data;

import java.io.Serializable;

/**
 * <p>
 * 停车时长返回实体
 * </p >
 */
@Data
public class BossParkingTimeResponse implements Serializable {

    private String sdate;
    private String edate;
    private String parkTimeType;
    /**
     * An unset bucket defaults to a zero count and a "0%" ratio.
     */
    private Integer total = 0;
    private String ratio = "0%";
}
