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
     * Total starts at zero and ratio at "0%", so a duration bucket with no data still returns
     * usable values.
     */
    private Integer total = 0;
    private String ratio = "0%";
}
