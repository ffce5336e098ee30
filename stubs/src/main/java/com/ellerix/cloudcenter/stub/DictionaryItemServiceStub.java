// Stands in for the cloudcenter server's DictionaryItemService: dictionary items of the CloudStore.
package com.ellerix.cloudcenter.stub;

import com.ellerix.cloudcenter.api.DictionaryItemService;
import com.ellerix.cloudcenter.api.response.DictionaryItemDto;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;

@Service
public class DictionaryItemServiceStub implements DictionaryItemService {

    @Autowired
    private CloudStore store;

    @Override
    public ObjectResponse<List<DictionaryItemDto>> getOpenReasonList() {
        return ResultTools.success(new ArrayList<>(store.getDictionary().get("openReason")));
    }
}
