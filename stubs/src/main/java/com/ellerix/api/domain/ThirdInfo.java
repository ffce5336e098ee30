// Stand-in for the API gateway's partner (third party) record
package com.ellerix.api.domain;

import java.io.Serializable;
import lombok.Data;

@Data
public class ThirdInfo implements Serializable {
    private String pid;
    private String secretKey;
}
