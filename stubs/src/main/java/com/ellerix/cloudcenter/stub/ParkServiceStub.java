// Stands in for the cloudcenter server's ParkService: parks, lanes and dictionaries from the CloudStore.
package com.ellerix.cloudcenter.stub;

import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.api.response.*;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.cloudcenter.domain.park.ParkConfig;
import com.ellerix.cloudcenter.domain.park.ParkInoutdevice;
import com.ellerix.cloudcenter.stub.CloudStore.Lane;
import com.ellerix.cloudcenter.stub.CloudStore.ParkRec;
import com.ellerix.cloudcenter.stub.CloudStore.User;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.constants.PlatformPayType;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@Service
public class ParkServiceStub implements ParkService {

    @Autowired
    private CloudStore store;

    static Park toPark(ParkRec p) {
        Park park = new Park();
        park.setId(p.getId());
        park.setParkCode(p.getParkCode());
        park.setParkName(p.getParkName());
        park.setTelphone(p.getTelphone());
        park.setKey(p.getKey());
        return park;
    }

    static ParkDto toDto(ParkRec p) {
        ParkDto dto = new ParkDto();
        dto.setId(p.getId());
        dto.setParkCode(p.getParkCode());
        dto.setParkName(p.getParkName());
        return dto;
    }

    static ParkInoutdevice toInout(Lane l) {
        ParkInoutdevice d = new ParkInoutdevice();
        d.setId(l.getId());
        d.setInandoutCode(l.getCode());
        d.setInandoutName(l.getName());
        d.setIsAllowTempcarrun(l.getIsAllowTempcarrun());
        d.setIsAllowNocardrun(l.getIsAllowNocardrun());
        return d;
    }

    static PassWayDto toPassWay(ParkRec p, Lane l) {
        PassWayDto dto = new PassWayDto();
        dto.setId(l.getId());
        dto.setParkCode(p.getParkCode());
        dto.setParkName(p.getParkName());
        dto.setAisleCode(l.getCode());
        dto.setAisleName(l.getName());
        dto.setType(l.getType());
        l.getDevices().stream().filter(d -> d.getDeviceType() == 1).findFirst().ifPresent(d -> dto.setDeviceCode(d.getSerialNumber()));
        return dto;
    }

    static <T> ObjectResponse<T> notFound(String msg) {
        return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), msg);
    }

    @Override
    public ObjectResponse<Park> findByParkCode(String parkCode) {
        ParkRec p = store.park(parkCode);
        return p == null ? notFound("车场不存在") : ResultTools.success(toPark(p));
    }

    @Override
    public ObjectResponse<Park> findByParkId(Long id) {
        ParkRec p = store.park(id);
        return p == null ? notFound("车场不存在") : ResultTools.success(toPark(p));
    }

    @Override
    public ObjectResponse<Long> getFreeByParkCode(String parkCode) {
        ParkRec p = store.park(parkCode);
        return p == null ? notFound("车场不存在") : ResultTools.success(p.getFreeMinutes());
    }

    @Override
    public ObjectResponse<ParkConfig> getParkConfig(String parkCode) {
        ParkRec p = store.park(parkCode);
        return p == null ? notFound("车场不存在") : ResultTools.success(p.getConfig());
    }

    @Override
    public ObjectResponse<ParkConfig> getParkConfig(Long parkId) {
        ParkRec p = store.park(parkId);
        return p == null ? notFound("车场不存在") : ResultTools.success(p.getConfig());
    }

    /** The PlatformPayType code of the park's pay provider. */
    @Override
    public ObjectResponse<String> selectGroupPayType(String parkCode) {
        ParkRec p = store.park(parkCode);
        return p == null ? notFound("车场不存在") : ResultTools.success(PlatformPayType.valueOf(p.getPayType()).getCode());
    }

    @Override
    public ObjectResponse<Boolean> isFullNoPass(Long parkId) {
        ParkRec p = store.park(parkId);
        if (p == null) {
            return notFound("车场不存在");
        }
        long inPark = store.getOrders().stream().filter(o -> o.getStatus() == 1 && o.getParkId().equals(parkId)).count();
        return ResultTools.success(inPark >= p.getCapacity());
    }

    @Override
    public ObjectResponse<ParkInoutdevice> getInOutDeviceByCode(Long parkId, String channelCode) {
        Lane l = store.lane(store.park(parkId), channelCode);
        return l == null ? notFound("通道不存在") : ResultTools.success(toInout(l));
    }

    @Override
    public ObjectResponse<ParkInoutdevice> getChannelInfo(Long parkId, String deviceSerial) {
        CloudStore.DeviceAt at = store.device(deviceSerial);
        return at == null || !at.getPark().getId().equals(parkId) ? notFound("设备未绑定通道") : ResultTools.success(toInout(at.getLane()));
    }

    @Override
    public ObjectResponse<List<ParkDto>> getParkList(Integer userId) {
        User u = store.user(userId);
        List<ParkRec> parks = store.parksOf(u);
        return parks.isEmpty() ? notFound("未分配车场") : ResultTools.success(parks.stream().map(ParkServiceStub::toDto).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse<List<ParkDto>> getParkList(Integer userId, String parkNameKey) {
        User u = store.user(userId);
        return u == null ? notFound("用户不存在") : ResultTools.success(store.parksOf(u).stream()
                .filter(p -> parkNameKey == null || p.getParkName().contains(parkNameKey)).map(ParkServiceStub::toDto).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse<List<ParkDto>> selectParkByname(String parkName) {
        return ResultTools.success(store.getParks().stream().filter(p -> parkName == null || p.getParkName().contains(parkName))
                .map(ParkServiceStub::toDto).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse<List<ParkInoutdevice>> getChannelByType(Long parkId, int type) {
        ParkRec p = store.park(parkId);
        return p == null ? notFound("车场不存在") : ResultTools.success(p.getLanes().stream().filter(l -> l.getType() == type)
                .map(ParkServiceStub::toInout).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse<List<OrganizationTreeDto>> selectOrganizationTree(Integer userId) {
        User u = store.user(userId);
        if (u == null) {
            return notFound("用户不存在");
        }
        List<OrganizationTreeDto> tree = new ArrayList<>();
        for (ParkRec p : store.parksOf(u)) {
            tree.add(node(String.valueOf(p.getId()), p.getParkName(), 0, p, 1, null));
            p.getLanes().forEach(l -> tree.add(node("L" + l.getId(), l.getName(), p.getId().intValue(), p, 2, l.getCode())));
        }
        return ResultTools.success(tree);
    }

    private static OrganizationTreeDto node(String id, String name, int pId, ParkRec p, int type, String aisleCode) {
        OrganizationTreeDto n = new OrganizationTreeDto();
        n.setId(id);
        n.setName(name);
        n.setPId(pId);
        n.setParkId(p.getId().intValue());
        n.setType(type);
        n.setOpen(type == 1);
        n.setAisleCode(aisleCode);
        return n;
    }

    @Override
    public ObjectResponse<List<AisleDto>> getAisleList(String parkCode, Integer type) {
        ParkRec p = store.park(parkCode);
        if (p == null) {
            return notFound("车场不存在");
        }
        return ResultTools.success(p.getLanes().stream().filter(l -> type == null || type.equals(l.getType())).map(l -> {
            AisleDto a = new AisleDto();
            a.setId(l.getId());
            a.setAisleCode(l.getCode());
            a.setAisleName(l.getName());
            a.setType(l.getType());
            return a;
        }).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse<List<PassWayDto>> getUserDefultAisle(Integer userId) {
        User u = store.user(userId);
        if (u == null) {
            return notFound("用户不存在");
        }
        Set<String> codes = CloudStore.split(u.getDefaultAisles());
        List<PassWayDto> list = new ArrayList<>();
        store.parksOf(u).forEach(p -> p.getLanes().stream().filter(l -> codes.contains(l.getCode())).forEach(l -> list.add(toPassWay(p, l))));
        return ResultTools.success(list);
    }

    @Override
    public ObjectResponse modifyUserDefultAisle(String aisleCodes, Integer userId) {
        User u = store.user(userId);
        if (u == null) {
            return notFound("用户不存在");
        }
        u.setDefaultAisles(aisleCodes == null ? "" : aisleCodes);
        return ResultTools.success();
    }

    @Override
    public ObjectResponse<List<PassWayDto>> getPassageWayInfo(Integer parkId, Integer type, Integer userId) {
        User u = store.user(userId);
        ParkRec p = parkId == null ? null : store.park(parkId.longValue());
        if (u == null || p == null || !u.getParkIds().contains(p.getId())) {
            return notFound("车场不存在或无权限");
        }
        return ResultTools.success(p.getLanes().stream().filter(l -> type == null || type.equals(l.getType()))
                .map(l -> toPassWay(p, l)).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse<PassWayDto> findWayDetailByvid(String voiceDeviceId) {
        CloudStore.DeviceAt at = store.device(voiceDeviceId);
        return at == null ? notFound("设备未绑定通道") : ResultTools.success(toPassWay(at.getPark(), at.getLane()));
    }

    @Override
    public ObjectResponse<List<DictionaryItemDto>> getDicItemList(int dicType) {
        List<DictionaryItemDto> items = store.getDictionary().get(String.valueOf(dicType));
        return items == null ? notFound("字典不存在") : ResultTools.success(new ArrayList<>(items));
    }
}
