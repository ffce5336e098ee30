// Stand-in for the partner library's (merchant onboarding) WeChat onboarding store
package com.ellerix.partner.api.request.wx;

import java.io.Serializable;
import java.util.List;
import lombok.Data;

@Data
public class BizStoreInfo implements Serializable {
    private String biz_store_name;
    private String biz_address_code;
    private String biz_store_address;
    private List<String> store_entrance_pic;
    private List<String> indoor_pic;
}
