/*
 * Exposes GET endpoints under /wx/data that mostly forward query parameters to WxService,
 * IAuthorizationService or GaoDeService and return their responses unchanged. Only token checks a
 * login, which it does by looking for a Redis key built from "MP_TOKEN_PRE:" and the accessToken
 * header. The pay endpoint picks the park for the authorization link, either from parkCode or from
 * the car's in-park order found by plateNum. match-plate feeds the city from a location lookup
 * into the same "CAR_CITY" prefix table that MpVisitController reads. The constructor sets every
 * dependency field.
 */
package com.ellerix.web.controller.mp;

import cn.hutool.json.JSONUtil;

import com.google.common.collect.Maps;
import com.ellerix.api.GaoDeService;
import com.ellerix.api.WxService;
import com.ellerix.api.response.GaoDeAddressResponse;
import com.ellerix.cloudcenter.api.OrderService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.OrderInfo;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.api.IAuthorizationService;
import com.ellerix.web.controller.mp.vo.PlateVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/wx/data")
@Api(value = "Server-API", tags = "微信数据获取")
public class WxDataController {

    private static final Logger log = LoggerFactory.getLogger(WxDataController.class);

    @Autowired
    private IAuthorizationService authorizationService;

    @Autowired
    private WxService wxService;
    @Autowired
    private GaoDeService gaoDeService;
    @Autowired
    private OrderService orderService;
    @Autowired
    private ParkService parkService;
    @Autowired
    private RedisTemplate<String,String> redisTemplate;

    /**
     * hasKey can return null, and Boolean.TRUE.equals treats that as absent. With no header, the
     * concatenation produces the key "MP_TOKEN_PRE:null".
     */
    @GetMapping(value = "/token")
    @ApiOperation(value = "获取微信token")
    public ObjectResponse token(@RequestParam(value = "appid") String appid, HttpServletRequest request){
        //仅限已登录的公众号用户
        if (!Boolean.TRUE.equals(redisTemplate.hasKey("MP_TOKEN_PRE:" + request.getHeader("accessToken")))) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        return wxService.getToken(appid);
    }

    @GetMapping(value = "/ticket")
    @ApiOperation(value = "获取微信 js api ticket")
    public ObjectResponse ticket(@RequestParam(value = "appid") String appid){
        return wxService.getTicket(appid);
    }

    @GetMapping(value = "/greet")
    @ApiOperation(value = "根据授权码获取openId")
    public ObjectResponse greetUser(@RequestParam("appid") String appid, @RequestParam("authCode") String authCode) {
        return wxService.getOpenId(appid,authCode);
    }

    @GetMapping(value = "/openId")
    @ApiOperation(value = "根据授权码获取openId")
    public ObjectResponse getOpenId(@RequestParam("parkCode") String parkCode, @RequestParam("authCode") String authCode) {
        return authorizationService.getWxOpenId(authCode, parkCode);
    }

    /**
     * Without plateNum, the link is built for the parkCode argument. With plateNum, the park is
     * taken from the car's in-park order and the parkCode argument is ignored.
     */
    @GetMapping("/pay")
    @ApiOperation(value = "根据车场获取支付的授权地址")
    public ObjectResponse loginOpenId(String parkCode,String plateNum,String retUrl) {
        //1判断是否正常上传 车牌号用于反查车场
        if (StringUtils.isEmpty(plateNum)) {
        //2走 参数传递的车场parkCode
            return authorizationService.getAuthLink4Wx(parkCode, retUrl);
        }
        // A failed order lookup, such as a car with no in-park order, is returned to the caller
        // as-is.
        ObjectResponse<OrderInfo> inPark = orderService.findInPark(plateNum, null);

        if (!ResultTools.isSuccess(inPark)) {
            return inPark;
        }
        // The order's parkId is resolved to a Park so that its parkCode can be passed to
        // getAuthLink4Wx.
        ObjectResponse<Park> park = parkService.findByParkId(inPark.getData().getParkId());
        return authorizationService.getAuthLink4Wx(park.getData().getParkCode(), retUrl);


    }

    /**
     * retUrl is percent-encoded as UTF-8 before being forwarded, so "a b&c" arrives as "a+b%26c".
     */
    @GetMapping("/pay/ps")
    @ApiOperation(value = "路内平台-获取支付的授权地址")
    public ObjectResponse loginOpenIdPS(String retUrl) throws UnsupportedEncodingException {
        retUrl = URLEncoder.encode(retUrl,"utf-8");
        return authorizationService.getYzAuthLink4Wx( retUrl);
    }

    @GetMapping(value = "/map")
    @ApiOperation(value = "根据经纬度获取地理位置信息 格式 118.406568,39.962954")
    public ObjectResponse getAddress(String location){
        return gaoDeService.getAddress(location);
    }
    /**
     * Resolves the location to an address, then maps its city to a plate prefix with firstChar and
     * firstLetter. It returns the failed address response itself when the lookup fails.
     */
    @GetMapping(value = "/match-plate")
    @ApiOperation(value = "根据经纬度获取地理位置信息 格式 118.406568,39.962954")
    public ObjectResponse  getPlateNum(String location){
        ObjectResponse<GaoDeAddressResponse> address = gaoDeService.getAddress(location);

        log.info("响应{}" ,address);

        if (!ResultTools.isSuccess(address)) {
            return address;
        }

        Map<Object, Object> map =  Maps.newHashMap();
        try {

            // Same cache fill as getCarPlate: a miss reads the classpath file, joins its lines
            // without newlines and stores the result under "CAR_CITY" with no expiry.
            String content =  redisTemplate.opsForValue().get("CAR_CITY");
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
                redisTemplate.opsForValue().set("CAR_CITY",content);
            }

            List<PlateVo> list = JSONUtil.toList(JSONUtil.parseArray(content), PlateVo.class);


            String city = address.getData().getCity();

            // When the address has no city, the province name is matched against the table
            // instead.
            if (StringUtils.isEmpty(address.getData().getCity())) {
                city = address.getData().getProvince();
            }

            String finalCity = city;
            PlateVo plateVo = list.stream()
                    .filter(record -> record != null &&  finalCity.startsWith(record.getCity()))
                    .findAny().orElse(null);
            if (Objects.nonNull(plateVo)) {
                // The first two characters of the code are split into the two map entries, for
                // example "AB" gives "A" and "B".
                map.put("firstChar",plateVo.getCode().substring(0,1));
                map.put("firstLetter",plateVo.getCode().substring(1,2));

            }



        }catch (Exception e) {
            // Failures are only printed, and the response is still a success carrying an empty or
            // partly filled map.
            e.printStackTrace();
        }



        return ResultTools.success(map);
    }

    public WxDataController(final IAuthorizationService authorizationService, final WxService wxService,
            final GaoDeService gaoDeService, final OrderService orderService, final ParkService parkService,
            final RedisTemplate<String, String> redisTemplate) {
        this.authorizationService = authorizationService;
        this.wxService = wxService;
        this.gaoDeService = gaoDeService;
        this.orderService = orderService;
        this.parkService = parkService;
        this.redisTemplate = redisTemplate;
    }
}
