// Stands in for the cloudcenter server's API: response DictionaryItemDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class DictionaryItemDto {
    private String text;
    private Integer value;
}
