// Stand-in for the pay center's signed envelope of its notifications
package com.ellerix.paycenter.domain.request;

import java.io.Serializable;
import lombok.Data;

@Data
public class PayCenterBaseRequest<T> implements Serializable {
    private String pid;
    private Long timestamp;
    private String sign;
    private T bizContent;
}
