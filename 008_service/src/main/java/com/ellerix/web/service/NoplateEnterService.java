/*
 * Declares plateless-car entry: creating an entry for a user at a park channel, opening the gate,
 * and fetching records.
 */
package com.ellerix.web.service;

import com.ellerix.commonbase.domain.response.Response;
import com.ellerix.web.domain.EnterVo;
import com.ellerix.web.domain.NoplateRecord;

public interface NoplateEnterService {
    EnterVo enter(String parkCode, String channelId, String unionId);

    Response openEnter(String noplateRecordId);

    NoplateRecord getNoplateRecordById(String recordId);
}
