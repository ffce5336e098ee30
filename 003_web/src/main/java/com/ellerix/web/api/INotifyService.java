/*
 * Contract for a single call that turns a payment notification request into an ObjectResponse.
 */
package com.ellerix.web.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.web.api.request.Notification4PayRequest;

/**
 * 发送停车付款通知
 * */
public interface INotifyService {
    ObjectResponse payNotify(Notification4PayRequest request);
}
