// Stands in for the cloudcenter server's API: remote interface ParkService.
package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.api.response.*;
import com.ellerix.cloudcenter.domain.park.*;
import java.util.List;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface ParkService {
    ObjectResponse<Park> findByParkCode(String parkCode);
    ObjectResponse<Park> findByParkId(Long id);
    ObjectResponse<Long> getFreeByParkCode(String parkCode);
    ObjectResponse<ParkConfig> getParkConfig(String parkCode);
    ObjectResponse<ParkConfig> getParkConfig(Long parkId);
    ObjectResponse<String> selectGroupPayType(String parkCode);
    ObjectResponse<Boolean> isFullNoPass(Long parkId);
    ObjectResponse<ParkInoutdevice> getInOutDeviceByCode(Long parkId, String channelCode);
    ObjectResponse<ParkInoutdevice> getChannelInfo(Long parkId, String deviceSerial);
    ObjectResponse<List<ParkDto>> getParkList(Integer userId);
    ObjectResponse<List<ParkDto>> getParkList(Integer userId, String parkNameKey);
    ObjectResponse<List<ParkDto>> selectParkByname(String parkName);
    ObjectResponse<List<ParkInoutdevice>> getChannelByType(Long parkId, int type);
    ObjectResponse<List<OrganizationTreeDto>> selectOrganizationTree(Integer userId);
    ObjectResponse<List<AisleDto>> getAisleList(String parkCode, Integer type);
    ObjectResponse<List<PassWayDto>> getUserDefultAisle(Integer userId);
    ObjectResponse modifyUserDefultAisle(String aisleCodes, Integer userId);
    ObjectResponse<List<PassWayDto>> getPassageWayInfo(Integer parkId, Integer type, Integer userId);
    ObjectResponse<PassWayDto> findWayDetailByvid(String voiceDeviceId);
    ObjectResponse<List<DictionaryItemDto>> getDicItemList(int dicType);
}
