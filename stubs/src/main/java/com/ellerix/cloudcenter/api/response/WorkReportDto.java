// Stands in for the cloudcenter server's API: response WorkReportDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class WorkReportDto {
    private Integer id;
}
