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
     * parkTime is numeric while fee is carried as a string.
     */
    @NotNull
    private Long parkTime;
    @NotNull
    private String fee;
    @NotNull
    private String orderNum;
}
