/*
 * Acts as an HTTP client for a roadside parking service. Each public method wraps its arguments
 * into a business payload and hands it, with a service name, to request. That method signs an
 * ApiBaseRequest with a fixed pid and key, posts it as JSON to the configured URL, and turns the
 * reply into an ObjectResponse. The order-list methods copy the fields of PsOrderListVO into a dto
 * and add the plate list. The tradeList method also converts the returned data into TradeListDto
 * objects.
 */
package com.ellerix.web.service.impl;

import cn.hutool.http.ContentType;
import cn.hutool.http.Header;
import cn.hutool.http.HttpRequest;

import com.ellerix.api.domain.ApiBaseRequest;
import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.DateTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.SignTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.web.domain.dto.PsOrderListDto;
import com.ellerix.web.domain.dto.TradeListDto;
import com.ellerix.web.domain.vo.PsOrderListVO;
import com.ellerix.web.service.RmpsService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class RmpsServiceImpl implements RmpsService {
    private static final Logger log = LoggerFactory.getLogger(RmpsServiceImpl.class);

    private static final String PID = "rmps";

    private static final String KEY = "YOUR_RMPS_SIGN_KEY";

    /**
     * The endpoint comes from the web.rmps.url property, and every service name is posted to this
     * same URL.
     */
    @Value("${web.rmps.url}")
    private String URL;

    @Override
    public ObjectResponse unpayList(PsOrderListVO psOrderListVO, List<String> plateNumList) {
        PsOrderListDto dto = new PsOrderListDto();
        // Properties with matching names are copied first. The plate list is set afterwards, so it
        // replaces any copied value.
        BeanUtils.copyProperties(psOrderListVO, dto);
        dto.setPlateNums(plateNumList);
        return request("unpayOrderList", dto);
    }

    @Override
    public ObjectResponse paidList(PsOrderListVO psOrderListVO, List<String> plateNumList) {
        PsOrderListDto dto = new PsOrderListDto();
        BeanUtils.copyProperties(psOrderListVO, dto);
        dto.setPlateNums(plateNumList);
        return request("paidOrderList", dto);
    }

    @Override
    public ObjectResponse orderDetail(String orderNum) {
        Map<String, String> para = new HashMap<>();
        para.put("orderNum", orderNum);
        return request("orderDetail", para);
    }

    @Override
    public ObjectResponse<List<TradeListDto>> tradeList(String[] tradeNos) {
        Map<String, String[]> para = new HashMap<>();
        para.put("tradeNos", tradeNos);
        ObjectResponse tradeList = request("tradeList", para);
        if(ResultTools.isSuccess(tradeList)){
            // The data goes out to JSON and back, so loosely typed parsed data becomes a list of
            // TradeListDto objects.
            List<TradeListDto> list = DataChangeTools.gson2List(DataChangeTools.bean2gson(tradeList.getData()), TradeListDto.class);
            return ResponseUtils.returnSuccessResponse(list);
        }
        // A failed response is returned unchanged, with its original code and data.
        return tradeList;
    }

    /**
     * All fields, including the timestamp, are set before signing, and sign is set only
     * afterwards. The signature therefore covers the payload, pid, service name and timestamp.
     * Requests time out after 3000 ms.
     */
    public ObjectResponse request(String serviceName, Object obj){
        ApiBaseRequest apiBaseRequest = new ApiBaseRequest();
        apiBaseRequest.setBizContent(obj);
        apiBaseRequest.setPid(PID);
        apiBaseRequest.setServiceName(serviceName);
        apiBaseRequest.setTimestamp(DateTools.unixTimestamp());
        try {
            String sign = SignTools.sign(apiBaseRequest, KEY);
            apiBaseRequest.setSign(sign);
            String paraJson = DataChangeTools.bean2gson(apiBaseRequest);
            String responseStr = HttpRequest.post(URL).header(Header.CONTENT_TYPE, ContentType.JSON.toString())
                    .header(Header.ACCEPT, "*/*").timeout(3000).body(paraJson).execute()
                    .body();
            log.info("<请求路内SAAS> serviceName[{}]，参数：{}，返回：{}", serviceName, paraJson, responseStr);
            // An HTML body means no JSON reply came back, so the call is reported as code 408.
            if (responseStr.contains("<html>")) {
                return ResponseUtils.returnErrorResponse("408", "访问不到路内SAAS服务");
            }
            ObjectResponse objectResponse = ResultTools.getObjectResponse(responseStr);
            // A null or non-200 parse result is returned as it is. A 200 reply is rebuilt as a new
            // success response that carries only its data.
            if(objectResponse == null || !objectResponse.getCode().equals("200")){
                return objectResponse;
            }else{
                return ResponseUtils.returnSuccessResponse(objectResponse.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseUtils.returnErrorResponse("500");
        }
    }
}
