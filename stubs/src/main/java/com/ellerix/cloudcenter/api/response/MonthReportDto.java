// Stands in for the cloudcenter server's API: response MonthReportDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class MonthReportDto {
    private Integer count;
    private String totalPrice;
}
