// Stands in for the cloudcenter server's API: remote interface QueryOrderFeeService.
package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.api.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.api.response.QueryOrderFeeResponse;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface QueryOrderFeeService {
    ObjectResponse<QueryOrderFeeResponse> queryOrderFee(QueryOrderFeeRequest request);
}
