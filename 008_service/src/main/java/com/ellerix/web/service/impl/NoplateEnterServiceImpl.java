/*
 * Runs a two-step entry for cars without plates. The enter method checks the park, free spaces,
 * lane permissions and the repeat-entry rule, then saves a record in the not-entered status with a
 * plate number and returns the record id. The openEnter method takes that id, asks the data center
 * to raise the barrier, and only after that marks the record as entered. The two calls must run in
 * that order, because openEnter rejects any record that is not in the not-entered status. Records
 * are shared with ScanQRCodeService.noplateExist, which reads a user's entered records in a park
 * to detect a repeat entry.
 */
package com.ellerix.web.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.cloudcenter.domain.park.ParkConfig;
import com.ellerix.cloudcenter.domain.park.ParkInoutdevice;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.domain.response.Response;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.datacenter.api.request.NoplateEnterRequest;
import com.ellerix.web.common.enumeration.NoplateRecordStatus;
import com.ellerix.web.common.enumeration.NoplateRecordType;
import com.ellerix.web.common.exception.ParkFullException;
import com.ellerix.web.common.exception.ReEnterException;
import com.ellerix.web.common.utils.PlateNumUtils;
import com.ellerix.web.dao.NoplateRecordDao;
import com.ellerix.web.domain.EnterVo;
import com.ellerix.web.domain.NoplateRecord;
import com.ellerix.web.service.NoplateEnterService;
import com.ellerix.web.service.ScanQRCodeService;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NoplateEnterServiceImpl implements NoplateEnterService {
    private static final Logger log = LoggerFactory.getLogger(NoplateEnterServiceImpl.class);

    @Autowired
    private NoplateRecordDao noplateRecordDao;

    @Autowired
    private com.ellerix.datacenter.api.NoplateEnterService noplateEnterService;

    @Autowired
    private ParkService parkService;

    @Autowired
    private ScanQRCodeService scanQRCodeService;

    @Override
    public EnterVo enter(String parkCode, String channel, String unionId) {
        // 从云中心数据库中查询停车场
        ObjectResponse<Park> park = parkService.findByParkCode(parkCode);
        log.info("<无牌车入场>调用云中心查询停车场信息,参数={},响应=[{}]",parkCode,JsonTools.toString(park));
        // Checks the lookup response before park data is used further down.
        ResponseUtils.notError(park);
        // 验证车位是否满
        ObjectResponse<Boolean> objectResponse = parkService.isFullNoPass(park.getData().getId());
        // Entry is blocked only when this call succeeds and reports the park as full. If the check
        // call itself fails, entry goes ahead.
        if (ResultTools.isSuccess(objectResponse)) {
            Boolean isFull = objectResponse.getData();
            if (isFull) {
                // 车场已满
                log.info("<无牌车入场>车位已满,车场=[{}]", parkCode);
                throw new ParkFullException(parkCode);
            }
        }
        // 检查出入口是否允许临时车和无牌车通行
        ObjectResponse<ParkInoutdevice> channelInfo = parkService.getInOutDeviceByCode(park.getData().getId().longValue(), channel);

        // Lane rules apply only when the lane lookup succeeds. If either flag is 0, entry is
        // refused with code 405, so the lane must allow both kinds of car.
        if (ResultTools.isSuccess(channelInfo)) {
            ParkInoutdevice parkInoutdevice = channelInfo.getData();
            if(parkInoutdevice.getIsAllowTempcarrun() == 0 || parkInoutdevice.getIsAllowNocardrun()==0){
                throw new ResponseBodyException("405","无牌车请等待人工确认");
            }
        }
        // 检查此次调用查看是否重复入场
        String plateNum = scanQRCodeService.noplateExist(unionId, parkCode);
        // 如果存在车牌号，说明存在车牌信息
        if (StringUtils.isNotBlank(plateNum)) {

            // 从云中心数据库中查询停车场 查看是否允许重复入场
            ObjectResponse<ParkConfig> parkConfigObjectResponse = parkService.getParkConfig(parkCode);
            ResponseUtils.notError(parkConfigObjectResponse);
            ParkConfig parkConfig = parkConfigObjectResponse.getData();

            // 不允许重复进场
            if (parkConfig.getIsNoplateRepeatenter() == null || parkConfig.getIsNoplateRepeatenter() == 0) {
                log.info("<无牌车入场>重复入场,参数=[{}]", JsonTools.toString(plateNum));
                throw new ReEnterException(plateNum);
            }

            // 修改下面的无牌车记录为其他渠道出场
            NoplateRecord noplateRecord = new NoplateRecord();
            noplateRecord.setUnionId(unionId);
            noplateRecord.setPlateNum(plateNum);
            noplateRecord.setParkCode(parkCode);
            // 已入场状态
            noplateRecord.setStatus(NoplateRecordStatus.已入场.getStatus());
            noplateRecord.setType(NoplateRecordType.无牌车.getType());
            // 修改其他渠道出场
            NoplateRecord noplateRecordUpdate = new NoplateRecord();
            noplateRecordUpdate.setStatus(NoplateRecordStatus.其他渠道出场.getStatus());
            // 修改该用户的无牌车记录
            noplateRecordDao.update(noplateRecordUpdate, new QueryWrapper<>(noplateRecord));
        }

        NoplateRecord noplateRecord = new NoplateRecord();
        noplateRecord.setUnionId(unionId);
        noplateRecord.setType(NoplateRecordType.无牌车.getType());
        // 查询相同无牌车是否已存在记录，使用历史车牌
        plateNum = noplateRecordDao.selectPlateByUnionId(noplateRecord);

        // A new temporary plate is generated only when the user has no earlier no-plate record
        // with a plate.
        if (StringUtils.isBlank(plateNum)) {
            plateNum = PlateNumUtils.genPlateNum();
            log.info("<无牌车入场>生成临时车牌{}", plateNum);
        }

        // 保存进场记录
        noplateRecord.setStatus(NoplateRecordStatus.未入场.getStatus());
        noplateRecord.setParkCode(parkCode);
        noplateRecord.setPlateNum(plateNum);
        noplateRecord.setEnterChannelId(channel);
        noplateRecord.setCreateTime(new Date());
        noplateRecordDao.insert(noplateRecord);
        log.info("<无牌车入场>保存记录,参数=[{}]", JsonTools.toString(noplateRecord));

        // If the park data is null, an empty park name is returned.
        return new EnterVo(park.getData() != null ? park.getData().getParkName() : "", plateNum, noplateRecord.getId());
    }

    @Override
    public Response openEnter(String noplateRecordId) {

        // 查询主键有没有对应的进场记录
        NoplateRecord noplateRecord = noplateRecordDao.selectById(noplateRecordId);
        log.info("<无牌车入场>,抬杆前查询入场纪录,参数={id:{}},查询结果=[{}]",
                JsonTools.toString(noplateRecordId),
                JsonTools.toString(noplateRecord));
        // A missing record, or one already past the not-entered status, gets code 405. This stops
        // the barrier from being opened twice for the same record.
        if (noplateRecord == null || !NoplateRecordStatus.未入场.getStatus().equals(noplateRecord.getStatus())) {
            return ResponseUtils.returnErrorResponse("405");
        }

        NoplateEnterRequest noplateEnterRequest = new NoplateEnterRequest();
        noplateEnterRequest.setParkCode(noplateRecord.getParkCode());
        noplateEnterRequest.setChannelId(noplateRecord.getEnterChannelId());
        noplateEnterRequest.setPlateNum(noplateRecord.getPlateNum());
        // The enter time is sent in whole seconds since the epoch.
        noplateEnterRequest.setEnterTime(System.currentTimeMillis()/1000);
        ObjectResponse objectResponse = noplateEnterService.noplateEnter(noplateEnterRequest);
        log.info("<无牌车入场>调用数据中心无牌车入场抬杆,参数=[{}],响应=[{}]",
                JsonTools.toString(noplateEnterRequest),
                JsonTools.toString(objectResponse));
        // The status changes only after the data-center response passes this check. A failed
        // barrier call leaves the record not entered, so the call can be retried.
        ResponseUtils.notError(objectResponse);
        // 修改状态为已入场
        noplateRecord.setStatus(NoplateRecordStatus.已入场.getStatus());
        noplateRecord.setEnterTime(new Date());
        noplateRecordDao.updateById(noplateRecord);
        log.info("<无牌车入场>修改无牌车进场记录为已进场,参数=[{}]", JsonTools.toString(noplateRecord));
        return ResponseUtils.returnSuccessResponse();
    }

    @Override
    public NoplateRecord getNoplateRecordById(String noplateRecordId) {
        return noplateRecordDao.selectById(noplateRecordId);
    }
}
