// Stand-in for the API gateway's e-invoice buyer title search
package com.ellerix.api.domain.request.invoice;

import java.io.Serializable;
import lombok.Data;

@Data
public class SearchMerchantRequest implements Serializable {
    private String buyerTitle;
}
