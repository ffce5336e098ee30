package com.ellerix.web.domain.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * Data generates equals and hashCode over all three fields.
 */
@Data
public class InParkVo implements Serializable {
    private String parkCode;
    private String parkName;
    private String plateNum;


}
