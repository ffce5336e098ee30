/*
 * Serves the car-owner park endpoints under /boss: the logged-in user's parks, a name search over
 * them, and three dictionary lists turned into name/value pairs. Every handler first resolves the
 * current user through the inherited getCarCurrentUser and returns a 401 failure when none is
 * found, so the rest of each method can rely on a user id. All park and dictionary data comes from
 * ParkService, and the handlers only reshape or filter it.
 */
package com.ellerix.web.controller.boss;

import com.ellerix.cloudcenter.api.OrderService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.api.UserService;
import com.ellerix.cloudcenter.api.response.DictionaryItemDto;
import com.ellerix.cloudcenter.api.response.ParkDto;
import com.ellerix.cloudcenter.api.response.SaasUserDto;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.web.controller.BaseController;
import com.ellerix.web.controller.boss.vo.ParkVo;
import com.ellerix.web.domain.response.BossKvResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/boss")
@Api(value = "Server-API", tags = {"车主端车场相关接口"})
public class BossParkController extends BaseController {
    @Autowired
    private RedisTemplate<String, String> redisTemplate;
    @Autowired
    private UserService userService;
    @Autowired
    private OrderService orderService;
    @Autowired
    private ParkService parkService;

    // The service status is not consulted here: whatever list the service returned is wrapped in a
    // new success response.
    @ApiOperation("获取当前用户所有车场")
    @RequestMapping(value = "/getUserPark", method = RequestMethod.GET)
    public ObjectResponse getUserPark(HttpServletRequest request) {
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser))
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);

        ObjectResponse<List<ParkDto>> parkList = parkService.getParkList(carCurrentUser.getId());
        return ResultTools.success(parkList.getData());
    }

    // Filters the user's parks in memory by case-sensitive substring. A null parkName keeps every
    // park, and so does an empty one, since indexOf("") is 0. With parks "East Lot" and "West
    // Lot", "" keeps both and "West" keeps only the second. The filtered list replaces the data of
    // the service response, which is then returned as is. On a service failure that response goes
    // back untouched.
    @ApiOperation("模糊查询车场")
    @RequestMapping(value = "/getParkByname", method = RequestMethod.POST)
    public ObjectResponse getParkByname(@RequestBody ParkVo parkVo, HttpServletRequest request) {
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser))
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);

        ObjectResponse<List<ParkDto>> parkList = parkService.getParkList(carCurrentUser.getId());
        if (ResultTools.isSuccess(parkList)) {
            List<ParkDto> list = new ArrayList<>();
            List<ParkDto> data = parkList.getData();
            for (ParkDto parkDto : data) {
                // The null check has to come first, because indexOf(null) would throw.
                if (Objects.isNull(parkVo.getParkName()) || parkDto.getParkName().indexOf(parkVo.getParkName()) >= 0) {
                    list.add(parkDto);
                }
            }
            parkList.setData(list);
        }
        return parkList;
    }


    // Reads dictionary list 5 and copies each item's text into name and its value, as a string,
    // into value. A failed lookup answers ERROR_404 and does not pass on the service's own error.
    // An empty dictionary gives success with an empty list.
    @ApiOperation("获取支付方式")
    @RequestMapping(value = "/getPayType", method = RequestMethod.GET)
    public ObjectResponse getPayType(HttpServletRequest request) {
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser))
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        List<BossKvResponse> list = new ArrayList<>();
        ObjectResponse<List<DictionaryItemDto>> dicItemList = parkService.getDicItemList(5);
        if (ResultTools.isSuccess(dicItemList)) {
            List<DictionaryItemDto> data = dicItemList.getData();
            for (DictionaryItemDto dictionaryItemDto : data) {
                BossKvResponse bossKvResponse = new BossKvResponse();
                bossKvResponse.setName(dictionaryItemDto.getText());
                // Converts the dictionary's numeric value to the string form that BossKvResponse
                // carries.
                bossKvResponse.setValue(dictionaryItemDto.getValue().toString());
                list.add(bossKvResponse);
            }
            return ResultTools.success(list);
        }

        return ResultTools.fail(CodeConstantsEnum.ERROR_404);
    }

    // Same mapping as getPayType but over dictionary list 6. A change to the shared mapping has to
    // be made in all three handlers.
    @ApiOperation("获取车辆类型")
    @RequestMapping(value = "/getCarType", method = RequestMethod.GET)
    public ObjectResponse getCarType(HttpServletRequest request) {
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser))
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        List<BossKvResponse> list = new ArrayList<>();
        ObjectResponse<List<DictionaryItemDto>> dicItemList = parkService.getDicItemList(6);
        if (ResultTools.isSuccess(dicItemList)) {
            List<DictionaryItemDto> data = dicItemList.getData();
            for (DictionaryItemDto dictionaryItemDto : data) {
                BossKvResponse bossKvResponse = new BossKvResponse();
                bossKvResponse.setName(dictionaryItemDto.getText());
                bossKvResponse.setValue(dictionaryItemDto.getValue().toString());
                list.add(bossKvResponse);
            }
            return ResultTools.success(list);
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_404);
    }

    // Same mapping again over dictionary list 7, with the same 404 when the lookup fails.
    @ApiOperation("获取月卡状态")
    @RequestMapping(value = "/getMonthStatus", method = RequestMethod.GET)
    public ObjectResponse getMonthStatus(HttpServletRequest request) {
        SaasUserDto carCurrentUser = getCarCurrentUser(request);
        if (Objects.isNull(carCurrentUser))
            return ResultTools.fail(CodeConstantsEnum.ERROR_401);
        List<BossKvResponse> list = new ArrayList<>();
        ObjectResponse<List<DictionaryItemDto>> dicItemList = parkService.getDicItemList(7);
        if (ResultTools.isSuccess(dicItemList)) {
            List<DictionaryItemDto> data = dicItemList.getData();
            for (DictionaryItemDto dictionaryItemDto : data) {
                BossKvResponse bossKvResponse = new BossKvResponse();
                bossKvResponse.setName(dictionaryItemDto.getText());
                bossKvResponse.setValue(dictionaryItemDto.getValue().toString());
                list.add(bossKvResponse);
            }
            return ResultTools.success(list);
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_404);
    }

}
