/*
 * Voice-call request data whose six fields are all marked @NotNull.
 */
package com.ellerix.web.controller.capp.vo;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Data;

@Data
public class VoiceCallVo {
    @NotNull
    private String parkCode;
    @NotNull
    private String aisleCode;
    @NotNull
    private String plateNumber;
    /**
     * Parking time is held as a Long, while the fee is kept as a String.
     */
    @NotNull
    private Long parkTime;
    @NotNull
    private String fee;
    @NotNull
    private String orderNum;
}
