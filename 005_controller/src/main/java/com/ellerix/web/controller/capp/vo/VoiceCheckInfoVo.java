/*
 * Serializable voice-check data with Lombok getters, setters and toString, but no equals or
 * hashCode override.
 */
package com.ellerix.web.controller.capp.vo;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

@Getter
@Setter
@ToString
public class VoiceCheckInfoVo implements Serializable {
    private String parkCode;
    /**
     * Lombok keeps the underscores in accessor names, giving getPhone_num and getInout_code.
     */
    private Integer phone_num;
    private Integer inout_code;
    private String sign;
}
