/*
 * Declares the exit-side fee query and the call that opens the exit gate for a vehicle.
 */
package com.ellerix.web.service;

import com.ellerix.commonbase.domain.response.Response;
import com.ellerix.web.domain.QueryOrderFeeDto;
import com.ellerix.web.domain.QueryOrderFeeVo;
import com.ellerix.web.domain.SwitchTo;

public interface ExitService {
  QueryOrderFeeVo queryFeePrePay(QueryOrderFeeDto queryOrderFeeDto);

  Response open(SwitchTo switchTo);
}
