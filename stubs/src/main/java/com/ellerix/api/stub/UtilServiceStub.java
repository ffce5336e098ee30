// Stand-in for the API gateway's partner registry: partner ids and their signing secrets from setting stubs.partner.secrets (pid:secret,...)
package com.ellerix.api.stub;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import com.ellerix.api.UtilService;
import com.ellerix.api.domain.ThirdInfo;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;

@Service
public class UtilServiceStub implements UtilService {

    @Value("${stubs.partner.secrets:test:test-secret}")
    private String secrets;

    @Override
    public ObjectResponse<ThirdInfo> selectThirdInfo(String pid) {
        for (String entry : secrets.split(",")) {
            String[] pair = entry.trim().split(":", 2);
            if (pair.length == 2 && StringUtils.isNotBlank(pid) && pair[0].equals(pid)) {
                ThirdInfo thirdInfo = new ThirdInfo();
                thirdInfo.setPid(pid);
                thirdInfo.setSecretKey(pair[1]);
                return ResultTools.success(thirdInfo);
            }
        }
        return ResultTools.fail("404", "合作方不存在");
    }
}
