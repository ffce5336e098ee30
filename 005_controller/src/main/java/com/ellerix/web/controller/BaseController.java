/*
 * Looks up the logged-in user for each client kind. It reads the request's "accessToken" header,
 * fetches the Redis value stored under a per-kind prefix plus that token, and parses the JSON into
 * a user object. Controllers that extend this class call these helpers first and treat a null
 * car-app user as not logged in. It also reads a raw request body as text and limits a requested
 * park code to the parks the car-app user owns.
 */
package com.ellerix.web.controller;

import cn.hutool.json.JSONUtil;

import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.api.response.MerchantUserDto;
import com.ellerix.cloudcenter.api.response.ParkDto;
import com.ellerix.cloudcenter.api.response.SaasUserDto;
import com.ellerix.cloudcenter.domain.user.MpUser;
import com.ellerix.commonbase.domain.response.ObjectResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Controller;

@Controller
public class BaseController {

    /**
     * This injected request lets the no-argument getCarCurrentUser resolve the user without the
     * endpoint passing a request in.
     */
    @Resource
    private HttpServletRequest request;


    @Autowired
    protected StringRedisTemplate redisTemplate;

    @Autowired
    private ParkService parkService;



    public MerchantUserDto getMerchantCurrentUser(HttpServletRequest request) {
        String accessToken = request.getHeader("accessToken");
        // A missing header is concatenated as the text "null", so the key becomes
        // "MAPP_TOKEN_PRE:null".
        String s = redisTemplate.opsForValue().get("MAPP_TOKEN_PRE:" + accessToken);
        return JSONUtil.toBean(s, MerchantUserDto.class);
    }

    public SaasUserDto getCarCurrentUser(HttpServletRequest request) {
        String accessToken = request.getHeader("accessToken");
        String s = redisTemplate.opsForValue().get("CAPP_TOKEN_PRE:" + accessToken);
        // Parsing errors are printed and turned into null, which the calling endpoints answer with
        // 401.
        try {
            return JSONUtil.toBean(s, SaasUserDto.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public SaasUserDto getCarCurrentUser(){
        return getCarCurrentUser(request);
    }

    public MpUser getMpCurrentUser (HttpServletRequest request) {
        String accessToken = request.getHeader("accessToken");
        String s = redisTemplate.opsForValue().get("MP_TOKEN_PRE:" + accessToken);
        return JSONUtil.toBean(s, MpUser.class);
    }

    public String getJSONString(HttpServletRequest request) {
        String jsonParam = null;
        try{
            // Lines are joined with no separator, so line breaks in the body are dropped; any read
            // error leaves the result null.
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = streamReader.readLine()) != null) {
                sb.append(line);
            }
            jsonParam = sb.toString();
        } catch (Exception e){
            e.printStackTrace();
        }
        return jsonParam;
    }

    /**
     * 设置停车场编号
     * @param request
     * @return java.lang.String
     */
    public String setNewParkCode(HttpServletRequest request,String parkCode,String parkName){
        // A request with no resolvable car-app user gets null rather than a code.
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if(Objects.isNull(carCurrentUser)){
            return null;
        }

        // When only a name is given, the first of the user's parks whose name matches exactly
        // supplies the code. If none matches, the code stays empty and the checks below run.
        if (StringUtils.isEmpty(parkCode) && StringUtils.isNotEmpty(parkName)){
            //parkName 判断
            ObjectResponse<List<ParkDto>> parkList = parkService.getParkList(carCurrentUser.getId());
            List<ParkDto> data = parkList.getData();

            for (int i = 0; i < data.size(); i++) {
                ParkDto parkDto = data.get(i);
                if (parkDto.getParkName().equals(parkName)){
                    return parkDto.getParkCode();
                }
            }
        }


        String parkCodes = "";
        // Only accounts whose from value is 4 or 5 are limited to their own parks; for any other
        // value the given code is returned as is.
        if (carCurrentUser.getFrom() == 4 || carCurrentUser.getFrom() == 5) {
            StringBuffer sf = new StringBuffer();
            ObjectResponse<List<ParkDto>> parkList = parkService.getParkList(carCurrentUser.getId());
            parkList.getData().forEach(item -> {
                sf.append(item.getParkCode() + ",");
            });
            parkCodes = sf.toString();
            // Drops the trailing comma, e.g. "A01,B02," becomes "A01,B02"; an empty park list
            // leaves an empty string.
            if (parkCodes.length() > 0) {
                parkCodes = parkCodes.substring(0, parkCodes.length() - 1);
            }

            //越权验证 校验该parkCode是否属于该用户
            if (StringUtils.isEmpty(parkCode)) {
                // No code given means all owned parks, as the comma list; a code outside that list
                // returns the marker "0" instead.
                parkCode = parkCodes;
            } else if (!Arrays.asList(parkCodes.split(",")).contains(parkCode)){
                return "0";
            }
        }

        return parkCode;
    }

}
