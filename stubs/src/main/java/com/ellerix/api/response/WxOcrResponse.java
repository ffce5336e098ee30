// Stand-in for the API gateway's WeChat OCR answer
package com.ellerix.api.response;

import java.io.Serializable;
import lombok.Data;

@Data
public class WxOcrResponse implements Serializable {
    private Integer type;
    private String fileName;
    private java.util.Map<String, String> fields;
}
