// Stands in for the cloudcenter server's API: response WorkRecordDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class WorkRecordDto {
    private Integer id;
}
