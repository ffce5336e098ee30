/*
 * Signs SwitchTo objects and checks their MD5 signatures by delegating to the common-base
 * SignTools, using one fixed key held in this class.
 */
package com.ellerix.web.common.utils;

import com.ellerix.web.domain.SwitchTo;

/**
 * 出口抬杆信息签名
 */
public class SignTools {
    private static final String KEY = "SWITCH_SIGN_KEY";

    public static String sign(SwitchTo switchTo) {
        return com.ellerix.commonbase.SignTools.sign(switchTo, KEY);
    }

    public static boolean verifySign(SwitchTo switchTo) {
        return com.ellerix.commonbase.SignTools.verifyMD5Sign(switchTo, KEY);
    }
}
