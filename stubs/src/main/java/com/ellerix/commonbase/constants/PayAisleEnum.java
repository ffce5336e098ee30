// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase.constants;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Payment aisle (acquirer) a payment goes through. */
@Getter
@AllArgsConstructor
public enum PayAisleEnum {
    WX(1), ALI(2), CCB(3), FJ(4), ABC(5), YZ(6), PARKING(7), GS(8);

    private final Integer type;
}
