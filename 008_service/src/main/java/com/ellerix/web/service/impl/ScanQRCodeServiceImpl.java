/*
 * Provides two lookups used by scan payment and no-plate entry. The searchExist method resolves
 * the park code for a plate: with no park code it finds the car's in-park order and maps that
 * order's park id to a code; with a park code it requires an in-park order only for parks of the
 * 端云 data collection type. The noplateExist method finds the plate on a user's entered no-plate
 * record in a park and checks with the order service that the car is still inside. If the car is
 * not inside, the record is marked as exited by another channel. NoplateEnterServiceImpl.enter
 * uses the result to detect a repeat entry.
 */
package com.ellerix.web.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.ellerix.cloudcenter.api.OrderService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.cloudcenter.domain.park.ParkConfig;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.DataCollectionEnum;
import com.ellerix.commonbase.domain.OrderInfo;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.web.common.enumeration.NoplateRecordStatus;
import com.ellerix.web.common.enumeration.NoplateRecordType;
import com.ellerix.web.dao.NoplateRecordDao;
import com.ellerix.web.domain.NoplateRecord;
import com.ellerix.web.service.ScanQRCodeService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Desc: 显示二维码支付实现类
 */
@Service
public class ScanQRCodeServiceImpl implements ScanQRCodeService {
    private static final Logger log = LoggerFactory.getLogger(ScanQRCodeServiceImpl.class);

    @Autowired
    private OrderService orderService;

    @Autowired
    private NoplateRecordDao noplateRecordDao;

    @Autowired
    private ParkService parkService;

    //根据车牌号和停车场编号查询是否存在订单
    @Override
    public ObjectResponse<OrderInfo> searchExist(String plateNum, String parkCode) {

        // A null or empty park code takes the search path, which looks for the car across all
        // parks.
        if (StringUtils.isEmpty(parkCode)) {
            // 查询车辆在场信息
            ObjectResponse<OrderInfo> carInfoResponse = orderService.findInPark(plateNum, null);
            log.info("<扫码支付>调用查询车辆订单服务,车牌号={},停车场编号={},查询结果=[{}]", plateNum, parkCode, JsonTools.toString(carInfoResponse));
            ResponseUtils.notError(carInfoResponse);
            ObjectResponse<Park> byParkId = parkService.findByParkId(carInfoResponse.getData().getParkId());
            // The response data is the resolved park code string.
            return ResultTools.success(byParkId.getData().getParkCode());
        } else {
            ObjectResponse<ParkConfig> data = parkService.getParkConfig(parkCode);
            ParkConfig parkConfig = data.getData();
            // 端云协同的车场需确认车辆在场
            if (parkConfig.getDataCollection().equals(DataCollectionEnum.端云.getType())) {

                // 查询车辆在场信息
                ObjectResponse<OrderInfo> carInfoResponse = orderService.findInPark(plateNum, parkCode);
                log.info("<扫码支付>调用查询车辆订单服务,车牌号={},停车场编号={},查询结果=[{}]", plateNum, parkCode, JsonTools.toString(carInfoResponse));
                ResponseUtils.notError(carInfoResponse);
                // Both branches return the given park code. Only a 端云 park can fail, and it fails
                // when the in-park check does not pass.
                return ResultTools.success(parkCode);
            } else {
                return ResultTools.success(parkCode);
            }
        }
    }

    @Override
    public String noplateExist(String unionId, String parkCode) {
        // The template matches only entered no-plate records for this user in this park.
        NoplateRecord noplateRecord = new NoplateRecord();
        noplateRecord.setUnionId(unionId);
        noplateRecord.setParkCode(parkCode);
        noplateRecord.setStatus(NoplateRecordStatus.已入场.getStatus());
        noplateRecord.setType(NoplateRecordType.无牌车.getType());

        // 查询记录是否存在
        List<NoplateRecord> noplateRecords = noplateRecordDao.selectList(new QueryWrapper<>(noplateRecord));

        log.info("<无牌车记录查询>查询是否存在,参数=[{}],响应=[{}]",
                JsonTools.toString(noplateRecord),
                JsonTools.toString(noplateRecords));
        if (noplateRecords != null && noplateRecords.size() > 0) {

            // 找到有车牌号的无牌车记录
            NoplateRecord noplateRecord1 = noplateRecords.stream()
                    .filter(record -> record != null && StringUtils.isNotBlank(record.getPlateNum()))
                    .findAny().orElse(null);

            if (noplateRecord1 != null) {

                // 将无牌车记录中的的车牌重新扔去接口确保该用户车是否存在车场
                ObjectResponse<OrderInfo> orderInfoResponse;
                // A ResponseBodyException from the lookup or its check is taken to mean the car is
                // no longer in the park.
                try {
                    orderInfoResponse = orderService.findInPark(noplateRecord1.getPlateNum(), parkCode);
                    ResponseUtils.notError(orderInfoResponse);
                } catch (ResponseBodyException e) {
                    // 查询不到在场订单，将记录改为其他渠道出场
                    noplateRecord1.setStatus(NoplateRecordStatus.其他渠道出场.getStatus());
                    noplateRecordDao.updateById(noplateRecord1);
                    return null;
                }

                return noplateRecord1.getPlateNum();
            }
        }
        // Null is returned when there are no entered records or when none of them has a plate.
        return null;
    }
}
