// Stand-in for the API gateway's signed request envelope
package com.ellerix.api.domain;

import java.io.Serializable;
import lombok.Data;

@Data
public class ApiBaseRequest<T> implements Serializable {
    private String pid;
    private String serviceName;
    private Long timestamp;
    private String sign;
    private T bizContent;
}
