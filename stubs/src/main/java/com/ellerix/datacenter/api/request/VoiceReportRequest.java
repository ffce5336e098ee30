// Stand-in for the data center's (park devices) lane voice/screen announcement
package com.ellerix.datacenter.api.request;

import java.io.Serializable;
import lombok.Data;

@Data
public class VoiceReportRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
    private String plateNum;
    private String fee;
    private Long parkTime;
    private String orderNum;
}
