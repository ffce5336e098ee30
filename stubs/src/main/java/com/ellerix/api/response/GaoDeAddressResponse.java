// Stand-in for the API gateway's map reverse-geocoding answer
package com.ellerix.api.response;

import java.io.Serializable;
import lombok.Data;

@Data
public class GaoDeAddressResponse implements Serializable {
    private String province;
    private String city;
}
