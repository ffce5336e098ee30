// Stand-in for the partner library's (merchant onboarding) WeChat onboarding sales scenes
package com.ellerix.partner.api.request.wx;

import java.io.Serializable;
import java.util.List;
import lombok.Data;

@Data
public class SalesInfo implements Serializable {
    private List<String> sales_scenes_type;
    private BizStoreInfo biz_store_info;
}
