// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase.constants;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** How a park's data reaches the platform. */
@Getter
@AllArgsConstructor
public enum DataCollectionEnum {
    端云(1);

    private final Integer type;
}
