// Stands in for the cloudcenter server's API: response ParkEnterOrexitCountDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class ParkEnterOrexitCountDto {
    private String time;
    private Integer enterNum;
    private Integer exitNum;
}
