// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase.domain.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Response implements Serializable {
    private String code;
    private String msg;
}
