/*
 * Carries four string fields; Lombok @Data supplies getters, setters, equals, hashCode and
 * toString.
 */
package com.ellerix.web.domain.response;

import lombok.Data;

@Data
public class MpMonthPayResponse {

	private String parkCode;
	
    private String tradeNo;
    
    private String selectTradeType;
    
    private String payInfo;
}
