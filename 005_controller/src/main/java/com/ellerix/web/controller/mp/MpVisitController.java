/*
 * Serves the mini-program visitor-reservation endpoints under /mp/visit. Every handler first
 * resolves the caller with the inherited getMpCurrentUser and returns an ERROR_401 failure when
 * there is none, then delegates to ParkService or ParkVisitService. The park search keeps only
 * parks whose config has isVisit equal to 1. Reservation reads, counts and pages are scoped to the
 * caller's user id, and addOrModify builds a ParkVisit from the request body. The plate-prefix
 * lookup reads the same "CAR_CITY" cache key as WxDataController and fills it from a classpath
 * JSON file on a miss.
 */
package com.ellerix.web.controller.mp;

import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.api.ParkVisitService;
import com.ellerix.cloudcenter.api.response.ParkDto;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.cloudcenter.domain.park.ParkConfig;
import com.ellerix.cloudcenter.domain.park.ParkVisit;
import com.ellerix.cloudcenter.domain.user.MpUser;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.web.controller.BaseController;
import com.ellerix.web.controller.mp.vo.PlateVo;
import com.ellerix.web.controller.mp.vo.VisitVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/mp/visit")
@Api(value = "Server-API", tags = "访客预约")
public class MpVisitController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(MpVisitController.class);

    @Autowired
    private ParkService parkService;

    @Autowired
    private ParkVisitService parkVisitService;


    /**
     * Takes the name matches from selectParkByname and makes one getParkConfig call per match, so
     * N matches cost N extra service calls.
     */
    @RequestMapping(value = "/getParkByname", method = RequestMethod.POST)
    @ApiOperation(value = "车场名称模糊查询")
    public ObjectResponse getParkByname(HttpServletRequest request, @RequestBody ParkDto park) {

        MpUser mpCurrentUser = this.getMpCurrentUser(request);
        if (mpCurrentUser == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }

        ObjectResponse<List<ParkDto>> parkList = parkService.selectParkByname(park.getParkName());

        if (ResultTools.isSuccess(parkList)) {
            List<ParkDto> list = new ArrayList<ParkDto>();

            List<ParkDto> data = parkList.getData();
            for (ParkDto parkDto : data) {
                ObjectResponse<ParkConfig> parkConfig = parkService.getParkConfig(parkDto.getId());
                // A park is dropped when its config lookup fails or isVisit is not 1; the
                // short-circuit && keeps getData() from being read on a failed response.
                if (ResultTools.isSuccess(parkConfig) && parkConfig.getData().getIsVisit() == 1) {
                    list.add(parkDto);
                }
            }

            // Swapping only the data list keeps the original response's code and message; a failed
            // search response is returned untouched.
            parkList.setData(list);
        }
        return parkList;
    }

    /**
     * Maps visitVo's cityName to a plate prefix and returns a map with firstChar and firstLetter,
     * which is empty when no city record matches.
     */
    @ApiOperation(value = "城市车牌")
    @RequestMapping(value = "/getCarPlate", method = RequestMethod.POST)
    public ObjectResponse getCarPlate(HttpServletRequest request, @RequestBody VisitVo visitVo) {

        MpUser mpCurrentUser = this.getMpCurrentUser(request);
        if (mpCurrentUser == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        Map<String, String> map = new HashMap<String, String>();
        try {
            // On a missing or empty cache entry the JSON file is read line by line and stored
            // without its newlines under "CAR_CITY"; set is called without a timeout, so the entry
            // has no expiry.
            String content = redisTemplate.opsForValue().get("CAR_CITY");
            if (StringUtils.isEmpty(content)) {
                ClassPathResource classPathResource = new ClassPathResource("/json/car_city.json");
                InputStream inputStream = classPathResource.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
                bufferedReader.close();
                content = builder.toString();
                redisTemplate.opsForValue().set("CAR_CITY", content);
            }

            // Each array element becomes a PlateVo carrying the city and code fields used below.
            List<PlateVo> list = JSONUtil.toList(JSONUtil.parseArray(content), PlateVo.class);


            String finalCity = visitVo.getCityName();
            // A record matches when the request's city name starts with the record's city, so
            // "Xcity District" matches a record for "Xcity". When several records match, findAny
            // prefers none of them.
            PlateVo plateVo = list.stream()
                    .filter(record -> record != null && finalCity.startsWith(record.getCity()))
                    .findAny().orElse(null);
            if (Objects.nonNull(plateVo)) {
                // The code's first character becomes firstChar and its second becomes firstLetter,
                // so a code "AB" yields "A" and "B". A one-character code fills firstChar, then
                // throws on the next line.
                map.put("firstChar", plateVo.getCode().substring(0, 1));
                map.put("firstLetter", plateVo.getCode().substring(1, 2));
            }
        } catch (Exception e) {
            // Any failure here is only printed, for example an unreadable file, bad JSON or a null
            // cityName. The handler still returns success with whatever the map holds.
            e.printStackTrace();
        }

        return ResultTools.success(map);
    }


    /**
     * Looks up a reservation by visit number and returns it only when the caller owns it.
     */
    @ApiOperation(value = "查询指定访客预约")
    @RequestMapping(value = "/selectByVisitNum", method = RequestMethod.POST)
    public ObjectResponse selectByVisitNum(HttpServletRequest request, @RequestBody VisitVo visitVo) {
        MpUser mpCurrentUser = this.getMpCurrentUser(request);
        if (mpCurrentUser == null || mpCurrentUser.getId() == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        ObjectResponse<ParkVisit> visit = parkVisitService.getMpVisitByVisitNum(visitVo.getVisitNum());
        //只能查看本人的预约
        if (ResultTools.isSuccess(visit) && !mpCurrentUser.getId().equals(visit.getData().getMpUserId())) {
            // A reservation owned by someone else gets the same 404 answer as a missing one.
            // Failed lookups fall through and are returned unchanged.
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "预约不存在");
        }
        return visit;
    }


    /**
     * The count is filtered by the body's parkCode and the caller's id, never by an id from the
     * request body.
     */
    @ApiOperation(value = "分页查询访客预约条数")
    @RequestMapping(value = "/count", method = RequestMethod.POST)
    public ObjectResponse countVisit(HttpServletRequest request, @RequestBody VisitVo visitVo) {
        MpUser mpCurrentUser = this.getMpCurrentUser(request);
        if (mpCurrentUser == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        return parkVisitService.countMpVisit(visitVo.getParkCode(), mpCurrentUser.getId());

    }

    /**
     * pageNo and pageSize are passed through unchanged, so paging rules are those of getMpVisit.
     */
    @ApiOperation(value = "分页查询访客预约")
    @RequestMapping(value = "/select", method = RequestMethod.POST)
    public ObjectResponse selectVisit(HttpServletRequest request, @RequestBody VisitVo visitVo) {
        MpUser mpCurrentUser = this.getMpCurrentUser(request);
        if (mpCurrentUser == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        return parkVisitService.getMpVisit(visitVo.getParkCode(), mpCurrentUser.getId(), visitVo.getPageNo(), visitVo.getPageSize());
    }

    /**
     * Resolves parkCode to a Park, then copies the body's fields onto a new ParkVisit owned by the
     * caller and passes it to addMpVisit.
     */
    @ApiOperation(value = "添加/修改访客预约")
    @RequestMapping(value = "/addOrModify", method = RequestMethod.POST)
    public ObjectResponse addOrModify(HttpServletRequest request,@RequestBody VisitVo visitVo) {
        MpUser mpCurrentUser = this.getMpCurrentUser(request);
        if (mpCurrentUser == null || mpCurrentUser.getId() == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        ParkVisit parkVisit = new ParkVisit();
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(visitVo.getParkCode());
        // An unknown park code stops the request before anything is saved.
        if (byParkCode.getData() == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404); //查询不到车场数据,请检查停车场编号是否输入正确
        }

        // visitNum is copied only when it is non-empty; a null or empty value leaves the
        // ParkVisit's number unset.
        if (StringUtils.isNotEmpty(visitVo.getVisitNum())) {
            parkVisit.setVisitNum(visitVo.getVisitNum());
        }
        // The park's id is stored as an int through intValue().
        parkVisit.setParkId(byParkCode.getData().getId().intValue());
        parkVisit.setStartTime(visitVo.getStartTime());
        parkVisit.setEndTime(visitVo.getEndTime());
        parkVisit.setPlateNums(visitVo.getPlateNums());
        parkVisit.setVisitName(visitVo.getVisitName());
        parkVisit.setVisitPhone(visitVo.getVisitPhone());

        parkVisit.setMasterName(visitVo.getMasterName());
        parkVisit.setMasterNum(visitVo.getMasterNum());
        parkVisit.setMasterPhone(visitVo.getMasterPhone());
        parkVisit.setReason(visitVo.getReason());
        // The owner always comes from the session user, so the request body cannot assign a
        // reservation to another user.
        parkVisit.setMpUserId(mpCurrentUser.getId());

        return parkVisitService.addMpVisit(parkVisit);
    }

    /**
     * Parses strJson as a top-level JSON array with Gson and converts each element to objectClazz
     * in array order. A root that is not an array makes getAsJsonArray throw.
     */
    private List<PlateVo> parseNoHeaderJArray(String strJson, Class<PlateVo> objectClazz) {
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = parser.parse(strJson).getAsJsonArray();
        Gson gson = new Gson();
        ArrayList<PlateVo> objectList = new ArrayList<PlateVo>();
        for (JsonElement objectVo : jsonArray) {
            PlateVo vo = gson.fromJson(objectVo, objectClazz);
            objectList.add(vo);
        }
        return objectList;
    }


}
