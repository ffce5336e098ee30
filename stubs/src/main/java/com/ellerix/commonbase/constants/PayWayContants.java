// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase.constants;

public interface PayWayContants {
    Integer WECHAT = 2;
    Integer ALIPAY = 3;
}
