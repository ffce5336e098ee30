// Stands in for the cloudcenter server's CirMallService: intercom numbers of lanes (CloudStore) and call-center tokens.
package com.ellerix.cloudcenter.stub;

import com.ellerix.cloudcenter.api.CirMallService;
import com.ellerix.cloudcenter.api.response.PassWayDto;
import com.ellerix.cloudcenter.stub.CloudStore.Lane;
import com.ellerix.cloudcenter.stub.CloudStore.ParkRec;
import com.ellerix.cloudcenter.stub.CloudStore.User;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@Service
public class CirMallServiceStub implements CirMallService {

    @Autowired
    private CloudStore store;

    /** Issued call-center tokens: refresh token -> login name. */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    /** The lane whose intercom number is serverNum. */
    @Override
    public ObjectResponse<PassWayDto> getServerNumInfo(String serverNum) {
        for (ParkRec p : store.getParks()) {
            for (Lane l : p.getLanes()) {
                if (l.getServerNum() != null && l.getServerNum().equals(serverNum)) {
                    return ResultTools.success(ParkServiceStub.toPassWay(p, l));
                }
            }
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "号码未绑定通道");
    }

    /** A token for a staff account (by password), or a new one for a refresh token issued before; data = "token,refreshToken". */
    @Override
    public ObjectResponse<String> getToken(String loginName, String password, String refreshToken) {
        String name = refreshToken == null ? null : refreshTokens.remove(refreshToken);
        if (name == null) {
            User u = store.getUsers().stream().filter(x -> x.getUsername().equals(loginName) && x.getPassword().equals(password)).findFirst().orElse(null);
            if (u == null) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_401.getCode(), "账号或密码错误");
            }
            name = u.getUsername();
        }
        String refresh = UUID.randomUUID().toString().replace("-", "");
        refreshTokens.put(refresh, name);
        return ResultTools.success(UUID.randomUUID().toString().replace("-", "") + "," + refresh);
    }
}
