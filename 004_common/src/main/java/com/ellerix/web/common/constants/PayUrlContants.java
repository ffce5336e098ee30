/*
 * Holds the redirect URL of the page shown once payment is complete.
 */
package com.ellerix.web.common.constants;

public interface PayUrlContants {
    //缴费完成页
    String REDIRECT_URL = "#####";

}
