/*
 * A serializable name and value pair, both strings.
 */
package com.ellerix.web.domain.response;

import lombok.Data;

import java.io.Serializable;

@Data
public class BossKvResponse implements Serializable {
    private String name;
    private String value;
}
