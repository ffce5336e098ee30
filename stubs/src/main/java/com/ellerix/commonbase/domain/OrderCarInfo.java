// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase.domain;

import lombok.Data;

import java.io.Serializable;

/** Lane details of an order's entry. */
@Data
public class OrderCarInfo implements Serializable {
    private String enterNo;
    private String enterImage;
}
