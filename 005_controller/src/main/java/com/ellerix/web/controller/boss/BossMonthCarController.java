/*
 * Serves month-card record list and detail queries under "/boss", limited to the parks that
 * ParkService.getParkList returns for the logged-in car-app user. Each endpoint resolves the user
 * from the token, checks the requested park against the comma list built by getUserPark, and only
 * then calls BossService. A park id of 0 in the list request selects all of the user's parks at
 * once.
 */
package com.ellerix.web.controller.boss;

import com.ellerix.cloudcenter.api.OrderPayService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.api.response.ParkDto;
import com.ellerix.cloudcenter.api.response.SaasUserDto;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.web.controller.BaseController;
import com.ellerix.web.controller.capp.vo.MonthCarVo;
import com.ellerix.web.service.BossService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/boss")
@Api(value = "Server-API", tags = "车主端月卡相关接口")
public class BossMonthCarController extends BaseController {

    /**
     * BaseController's parkService is private, so this class injects its own.
     */
    @Autowired
    private ParkService parkService;

    @Autowired
    private OrderPayService orderPayService;

    @Autowired
    private BossService bossService;

    @ApiOperation(value = "月卡记录")
    @RequestMapping(value = "/getMonthCarList", method = RequestMethod.POST)
    public ObjectResponse getMonthCarList(@RequestBody MonthCarVo monthCarVo, HttpServletRequest request) {
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        // A null park id gives 400; zero passes the whole comma list, e.g. "A01,B02", as the park
        // argument.
        if (Objects.isNull(monthCarVo.getParkId())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        if (monthCarVo.getParkId() == 0) {
            String parkCodes = getUserPark(carCurrentUser);

            return ResultTools.success(bossService.getMonthCarList(parkCodes, monthCarVo.getPlateNumber(), monthCarVo.getCardStatus(), monthCarVo.getPageNo(),
                    monthCarVo.getPageSize(), monthCarVo.getStartTime(), monthCarVo.getEndTime()));

        }

        // Any other id is resolved to its park first; an unknown id gives 404 with a message.
        ObjectResponse<Park> byParkId = parkService.findByParkId((long) monthCarVo.getParkId());
        if (!ResultTools.isSuccess(byParkId)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "车场编号错误");
        }
        // Ownership is an exact match against the split list. A user with no parks yields [""]
        // after the split, so no real code passes and the answer is 401.
        if (!Arrays.asList(getUserPark(carCurrentUser).split(",")).contains(byParkId.getData().getParkCode())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }

        // The code looked up from the id, not one sent by the client, is what gets queried.
        return ResultTools.success(bossService.getMonthCarList(byParkId.getData().getParkCode(), monthCarVo.getPlateNumber(), monthCarVo.getCardStatus(), monthCarVo.getPageNo(),
                monthCarVo.getPageSize(), monthCarVo.getStartTime(), monthCarVo.getEndTime()));
    }



    @ApiOperation(value = "月卡记录-详情")
    @RequestMapping(value = "/getMonthCarDetail", method = RequestMethod.POST)
    public ObjectResponse getMonthCarDetail(@RequestBody MonthCarVo monthCarVo, HttpServletRequest request) {
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        // Both the park code and the record id are required before the same ownership check.
        if (Objects.isNull(monthCarVo.getParkCode()) || Objects.isNull(monthCarVo.getRecordId())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        if (!Arrays.asList(getUserPark(carCurrentUser).split(",")).contains(monthCarVo.getParkCode())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        }
        return ResultTools.success(bossService.getMonthCarDetail(monthCarVo.getParkCode(), monthCarVo.getRecordId()));
    }


    /**
     * Joins the user's park codes with commas and trims the last one: codes A01 and B02 give
     * "A01,B02", and no parks give an empty string.
     */
    private String getUserPark(SaasUserDto carCurrentUser) {
        String parkCodes = "";

        StringBuffer sf = new StringBuffer();
        ObjectResponse<List<ParkDto>> parkList = parkService.getParkList(carCurrentUser.getId());
        parkList.getData().forEach(item -> {
            sf.append(item.getParkCode() + ",");
        });
        parkCodes = sf.toString();
        if (parkCodes.length() > 0) {
            parkCodes = parkCodes.substring(0, parkCodes.length() - 1);
        }
        return parkCodes;
    }
}
