// Stand-in for the API gateway's SMS request
package com.ellerix.api.domain.request.sms;

import java.io.Serializable;
import lombok.Data;

@Data
public class SmsRequest implements Serializable {
    private String desMobile;
    private String content;
    private Integer times;
}
