/*
 * Keeps the current thread's AuthInfo in a ThreadLocal slot: login stores it, get and its
 * shortcuts read it, and logout clears it.
 */
package com.ellerix.web.common.utils;

import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.web.domain.AuthInfo;

import java.io.Serializable;

public class AuthUtils implements Serializable{
	private static final ThreadLocal <AuthInfo> threadLocal = new ThreadLocal<>();
	
	/**
	 * Throws a 401 ResponseBodyException when nothing was stored for this thread, so unionId and
	 * way also throw rather than return null.
	 */
	public static AuthInfo get() {
		AuthInfo authInfo = threadLocal.get();
		if (authInfo == null) {
			throw new ResponseBodyException("401","未登录");
		}
		return authInfo;
	}
	
	public static String unionId() {
		return get().getUnionId();
	}
	
	public static Integer way() {
		return get().getLoginWay();
	}
	
	public static Boolean login(AuthInfo authInfo) {
		threadLocal.set(authInfo);
		return true;
	}
	
	/**
	 * Needed when the thread's work ends, because a pooled thread would otherwise keep the
	 * previous AuthInfo into its next task.
	 */
	public static Boolean logout() {
		threadLocal.remove();
		return true;
	}
}
