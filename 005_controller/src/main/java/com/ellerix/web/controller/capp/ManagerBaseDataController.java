/*
 * Serves the manager-side base data endpoints under /manager: park lists, a combined
 * park-and-aisle tree, the organization tree, aisle lists, a pay QR link, barrier reasons and a
 * fixed special-vehicle list. Handlers that read the user's own parks or organization first
 * resolve the current user through getCarCurrentUser and return a 401 failure without one.
 * getAisleList, getQrcode, getBrakeReason and specialCar take no user. Park and channel data come
 * from ParkService and reasons from DictionaryItemService. The tree handlers return flat lists
 * whose nodes are linked by parent ids.
 */
package com.ellerix.web.controller.capp;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ellerix.cloudcenter.api.DictionaryItemService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.api.response.DictionaryItemDto;
import com.ellerix.cloudcenter.api.response.OrganizationTreeDto;
import com.ellerix.cloudcenter.api.response.ParkDto;
import com.ellerix.cloudcenter.api.response.SaasUserDto;
import com.ellerix.cloudcenter.domain.park.ParkInoutdevice;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.web.controller.BaseController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/manager")
@Api(value = "Server-API", tags = { "基础数据相关接口" })
public class ManagerBaseDataController extends BaseController {

    @Autowired
    private ParkService parkService;

    @Autowired
    private DictionaryItemService dictionaryItemService;

    // Base address read from the web.inner.url property; in this class only getQrcode uses it.
    @Value("${web.inner.url}")
    private String innerUrl;

    // Builds a flat tree list in which each park node is followed by its aisle nodes. Park nodes
    // get synthetic ids counting up from 1000000, type 1 and parent 0. Aisle nodes get type 2 and
    // the park's synthetic id as their parent. An empty or null name keeps every park; otherwise
    // only parks whose name contains it are kept. A failed park lookup still yields success with
    // an empty list.
    @RequestMapping(value = "/getUserParkAisle", method = {RequestMethod.GET})
    @ApiOperation(value = "获取当前登录用户车场通道树")
    public ObjectResponse getUserParkAisle(HttpServletRequest request, @RequestParam("name") String name){
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser))
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        List<OrganizationTreeDto> list = new ArrayList<>();
        ObjectResponse<List<ParkDto>> parkList = parkService.getParkList(carCurrentUser.getId());
        if (ResultTools.isSuccess(parkList)) {
            List<ParkDto> data = parkList.getData();
            // The counter advances only for parks that pass the filter, so ids stay consecutive.
            // With parks A, B, C and a filter matching B and C, B becomes "1000000" and C
            // "1000001".
            int key=1000000;
            for (int i = 0; i < data.size(); i++) {
                ParkDto parkDto = data.get(i);
                if (StringUtils.isNotEmpty(name)) {
                    if(!parkDto.getParkName().contains(name)) {
                        continue;
                    }
                }
                OrganizationTreeDto organizationTreeDto = new OrganizationTreeDto();
                organizationTreeDto.setId(String.valueOf(key));
                organizationTreeDto.setName(parkDto.getParkName());
                organizationTreeDto.setType(1);
                organizationTreeDto.setPId(0);
                organizationTreeDto.setParkId(parkDto.getId().intValue());
                // The test uses the index in the unfiltered list, so only the service's first park
                // can be open. If the filter drops that park, every node comes back closed, as
                // with B and C above.
                if (i == 0) {
                    organizationTreeDto.setOpen(true);
                } else {
                    organizationTreeDto.setOpen(false);
                }
                list.add(organizationTreeDto);
                // Runs after the park node is added, so its aisles follow it in the list. It also
                // runs before key++, so the aisles carry this park's id as their parent.
                getAisle(list,parkDto.getId(),key);
                key++;
            }
        }
        return ResultTools.success(list);


    }

    // Appends the park's type-1 channels, then its type-2 channels, as aisle nodes whose id is the
    // device id and whose parent is pId. A failed lookup for one type only skips that type; the
    // other is still added.
    private void getAisle(List<OrganizationTreeDto> list,Long parkId,Integer pId) {
        ObjectResponse<List<ParkInoutdevice>> channelByType = parkService.getChannelByType(parkId, 1);
        if (ResultTools.isSuccess(channelByType)) {
            List<ParkInoutdevice> data1 = channelByType.getData();
            for (int i = 0; i < data1.size(); i++) {
                OrganizationTreeDto organizationTreeDto = new OrganizationTreeDto();
                ParkInoutdevice parkInoutdevice = data1.get(i);
                organizationTreeDto.setId(String.valueOf(parkInoutdevice.getId()));
                organizationTreeDto.setName(parkInoutdevice.getInandoutName());
                organizationTreeDto.setType(2);
                organizationTreeDto.setPId(pId);
                organizationTreeDto.setAisleCode(parkInoutdevice.getInandoutCode());
                list.add(organizationTreeDto);
            }
        }

        ObjectResponse<List<ParkInoutdevice>> channelByType1 = parkService.getChannelByType(parkId, 2);
        if (ResultTools.isSuccess(channelByType1)) {
            List<ParkInoutdevice> data1 = channelByType1.getData();
            for (int i = 0; i < data1.size(); i++) {
                OrganizationTreeDto organizationTreeDto = new OrganizationTreeDto();
                ParkInoutdevice parkInoutdevice = data1.get(i);
                organizationTreeDto.setId(String.valueOf(parkInoutdevice.getId()));
                organizationTreeDto.setName(parkInoutdevice.getInandoutName());
                organizationTreeDto.setType(2);
                organizationTreeDto.setPId(pId);
                organizationTreeDto.setAisleCode(parkInoutdevice.getInandoutCode());
                list.add(organizationTreeDto);
            }
        }
    }

    // Same substring filter as the /boss search, except that StringUtils.isEmpty treats null and
    // "" alike as no filter. A failed park lookup is returned unchanged. Otherwise the whole
    // service response, not just its list, becomes the data of a new success response.
    @RequestMapping(value = "/getParkByname", method = {RequestMethod.POST})
    @ApiOperation(value = "车场名称模糊查询")
    public ObjectResponse getParkByname(HttpServletRequest request, @RequestBody ParkDto park){
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser))
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        ObjectResponse<List<ParkDto>> parkList = parkService.getParkList(carCurrentUser.getId());
        if (!ResultTools.isSuccess(parkList)) {
            return parkList;
        }
        List<ParkDto> data = parkList.getData();
        List<ParkDto> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ParkDto parkDto = data.get(i);
            if (StringUtils.isEmpty(park.getParkName()) || parkDto.getParkName().contains(park.getParkName())) {
                list.add(parkDto);
            }
        }
        parkList.setData(list);
        return ResultTools.success(parkList);
    }


    // Without a name, the organization tree is passed through whole. With a name, each node whose
    // name contains it is added, followed by its direct parent when getParent finds one. Only one
    // level of parent is added, and a parent shared by two matches is added once per match. As in
    // getParkByname, the result wraps the whole service response.
    @RequestMapping(value = "/getUserOrganization", method = {RequestMethod.GET})
    @ApiOperation(value = "获取当前登录用户组织机构树")
    public ObjectResponse getUserOrganization(HttpServletRequest request, @RequestParam("name") String name){
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser))
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        ObjectResponse<List<OrganizationTreeDto>> listObjectResponse = parkService.selectOrganizationTree(carCurrentUser.getId());
        List<OrganizationTreeDto> list = new ArrayList<>();
        if (!StringUtils.isEmpty(name)){
            List<OrganizationTreeDto> data = listObjectResponse.getData();
            for (int i = 0; i < data.size(); i++) {
                OrganizationTreeDto t = data.get(i);
                if (t.getName().contains(name)){
                    list.add(t);
                    OrganizationTreeDto parent = getParent(data, t.getPId());
                    if (parent != null){
                        list.add(parent);
                    }

                }
            }
            listObjectResponse.setData(list);
        }
        return ResultTools.success(listObjectResponse);
    }

    // Linear scan that compares each node's string id with pId rendered by String.valueOf,
    // returning the first hit or null. Because the match is on text, an id written "007" never
    // matches a pId of 7.
    private OrganizationTreeDto getParent(List<OrganizationTreeDto> data, int pId) {
        OrganizationTreeDto otd = null;
        for (int i = 0; i < data.size(); i++) {
            OrganizationTreeDto organizationTreeDto = data.get(i);
            if (organizationTreeDto.getId().equals(String.valueOf(pId))){
                otd = organizationTreeDto;
                break;
            }
        }
        return otd;
    }

    // Name filtering is left to the two-argument service call; nothing is filtered here, and the
    // service response is returned as is.
    @RequestMapping(value = "/getParkList", method = {RequestMethod.GET})
    @ApiOperation(value = "获取当前登录用户所管辖的车场信息")
    public ObjectResponse getParkList(String parkNameKey, HttpServletRequest request){
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser))
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        return parkService.getParkList(carCurrentUser.getId(),parkNameKey);
    }


    // Forwards parkCode and type straight to ParkService without resolving a user.
    @RequestMapping(value = "/getAisleList", method = {RequestMethod.GET})
    @ApiOperation(value = "获取当前车场的通道信息")
    public ObjectResponse getAisleList(@RequestParam("parkCode") String parkCode, @RequestParam("type") Integer type){
        return parkService.getAisleList(parkCode, type);
    }

    // The link is innerUrl followed by "?parkCode=" and the park code as given. It is returned
    // with a fixed hint text under the keys qrCode and tips.
    @RequestMapping(value = "/getQrcode", method = {RequestMethod.GET})
    @ApiOperation(value = "获取当前车场场内支付的二维码")
    public ObjectResponse getQrcode(@RequestParam("parkCode") String parkCode){
        String  qrCode = innerUrl + "?parkCode=" + parkCode;
        Map params = Maps.newHashMap();
        params.put("qrCode", qrCode);
        params.put("tips", "车主可以扫此二维码支付停车费");
        return ResultTools.success(params);
    }


    // The dictionary call gates both types: if it fails, its response is returned for either type.
    // Type 1 ignores the dictionary data and answers a single fixed reason with value 3. Type 2
    // removes every entry with value 4 and inserts a fixed value-4 entry at the front, so the
    // result holds exactly one such entry and it comes first. Any other type gets ERROR_400.
    @RequestMapping(value = "/getBrakeReason", method = {RequestMethod.GET})
    @ApiOperation(value = "获取开关闸原因列表")
    public ObjectResponse getBrakeReason(@RequestParam("type") Integer type){
        ObjectResponse<List<DictionaryItemDto>> openReasonList = dictionaryItemService.getOpenReasonList();
       if (!ResultTools.isSuccess(openReasonList)) {
           return openReasonList;
       }
       if (type == 1) {
           List<DictionaryItemDto> enter = Lists.newArrayList();
           DictionaryItemDto dictionaryItemDto = new DictionaryItemDto();
           dictionaryItemDto.setText("非机动车辆放行");
           dictionaryItemDto.setValue(3);
           enter.add(dictionaryItemDto);
           return ResultTools.success(enter);
       } else if (type == 2) {
           List<DictionaryItemDto> list = openReasonList.getData();
           // Removal goes through the Iterator because removing from the list inside a for-each
           // loop would raise ConcurrentModificationException on standard Java lists.
           Iterator<DictionaryItemDto> iterator = list.iterator();
           while (iterator.hasNext()) {
               DictionaryItemDto dto = iterator.next();
               if (dto.getValue() == 4) {
                   iterator.remove();
               }
           }
           DictionaryItemDto itemDto = new DictionaryItemDto();
           itemDto.setText("非正常出场");
           itemDto.setValue(4);
           list.add(0, itemDto);
           openReasonList.setData(list);
           return openReasonList;
       } else {
           return ResultTools.fail(CodeConstantsEnum.ERROR_400);
       }
    }

    // Returns six entries, ids 1 to 6, in a fixed order. They are built in code, not read from a
    // dictionary, and wrapped through ResponseUtils, not ResultTools.
    @RequestMapping(value = "/specialCar", method = {RequestMethod.GET})
    @ApiOperation(value = "获取特殊车辆列表")
    public ObjectResponse specialCar(){
        List<Map<String,Object>> list=new ArrayList<>();
        Map<String,Object> retMap1=new HashMap<>();
        retMap1.put("id",1);
        retMap1.put("name","军警车");
        list.add(retMap1);

        Map<String,Object> retMap2=new HashMap<>();
        retMap2.put("id",2);
        retMap2.put("name","使馆车");
        list.add(retMap2);

        Map<String,Object> retMap3=new HashMap<>();
        retMap3.put("id",3);
        retMap3.put("name","垃圾车");
        list.add(retMap3);

        Map<String,Object> retMap4=new HashMap<>();
        retMap4.put("id",4);
        retMap4.put("name","医务车");
        list.add(retMap4);

        Map<String,Object> retMap5=new HashMap<>();
        retMap5.put("id",5);
        retMap5.put("name","救护车");
        list.add(retMap5);

        Map<String,Object> retMap6=new HashMap<>();
        retMap6.put("id",6);
        retMap6.put("name","其他");
        list.add(retMap6);

        return ResponseUtils.returnSuccessResponse(list);
    }




}
