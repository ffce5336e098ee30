// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase.constants;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Payment platform configured for a park. */
@Getter
@AllArgsConstructor
public enum PlatformPayType {
    WX_ALI_PAY("1"), CCB_PAY("2"), FJ_PAY("3"), ABC_PAY("4"), YZ_PAY("5"), PARKING_PAY("6"), GS_PAY("7");

    private final String code;
}
