// Stands in for the cloudcenter server's API: remote interface DictionaryItemService.
package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.api.response.DictionaryItemDto;
import java.util.List;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface DictionaryItemService {
    ObjectResponse<List<DictionaryItemDto>> getOpenReasonList();
}
