/*
 * Handles exit-side scan payment. Before pricing, it checks whether the paying user has a
 * plateless record at the park; if one exists, the fee is queried for that record's plate as a
 * plateless car. open sends the exit to the data center and then marks the user's entered
 * plateless record as exited. The fee query picks the user id by pay way, so the pay way must be
 * set on the request.
 */
package com.ellerix.web.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.domain.response.Response;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.datacenter.api.NoplateExitService;
import com.ellerix.datacenter.api.request.NoplateExitRequest;
import com.ellerix.web.common.constants.PayWayContants;
import com.ellerix.web.common.enumeration.NoplateRecordStatus;
import com.ellerix.web.common.enumeration.NoplateRecordType;
import com.ellerix.web.dao.NoplateRecordDao;
import com.ellerix.web.domain.NoplateRecord;
import com.ellerix.web.domain.QueryOrderFeeDto;
import com.ellerix.web.domain.QueryOrderFeeVo;
import com.ellerix.web.domain.SwitchTo;
import com.ellerix.web.service.ExitService;
import com.ellerix.web.service.FeePayService;
import com.ellerix.web.service.ScanQRCodeService;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExitServiceImpl implements ExitService {

  private static final Logger log = LoggerFactory.getLogger(ExitServiceImpl.class);

  @Autowired
  private NoplateRecordDao noplateRecordDao;
  @Autowired
  private FeePayService feePayService;
  @Autowired
  private NoplateExitService noplateExitService;

    @Autowired
    private ScanQRCodeService scanQRCodeService;

    @Override
    public QueryOrderFeeVo queryFeePrePay(QueryOrderFeeDto queryOrderFeeDto){
        // Stays null for a pay way that is neither WeChat nor Alipay, and the plateless lookup
        // below is still made with that null id.
        String unionId = null;
        if(PayWayContants.WECHAT.equals(queryOrderFeeDto.getPayWay())){
            unionId = queryOrderFeeDto.getOpenId();
        }
        if(PayWayContants.ALIPAY.equals(queryOrderFeeDto.getPayWay())){
            unionId = queryOrderFeeDto.getUserId();
        }
        String noplateNum = scanQRCodeService.noplateExist(unionId, queryOrderFeeDto.getParkCode());
        // A blank result leaves the request's own plate and type untouched, so an ordinary plate
        // is priced as given.
        if (StringUtils.isNotBlank(noplateNum)) {
            queryOrderFeeDto.setPlateNum(noplateNum);
            queryOrderFeeDto.setType(NoplateRecordType.无牌车.getType());
        }
        // The request was changed in place above, so the caller's object also carries the
        // plateless plate and type afterwards.
        return feePayService.queryFeePrePay(queryOrderFeeDto);
    }

    @Override
    public Response open(SwitchTo switchTo) {
        log.info("switchTo：{}", switchTo);
        NoplateExitRequest noplateExitRequest = new NoplateExitRequest();
        noplateExitRequest.setParkCode(switchTo.getParkCode());
        noplateExitRequest.setChannelId(switchTo.getChannelId());
        noplateExitRequest.setPlateNum(switchTo.getPlateNum());
        // The exit time is sent as whole seconds since the epoch, not milliseconds.
        noplateExitRequest.setExitTime(System.currentTimeMillis() / 1000);
        ObjectResponse objectResponse = noplateExitService.noplateExit(noplateExitRequest);
        log.info("<出口扫码支付>开闸成功,参数=[{}],响应=[{}]", JsonTools.toString(noplateExitRequest), JsonTools.toString(objectResponse));
        // Placed before the record update so that the local status changes only after the remote
        // exit response has been checked.
        ResponseUtils.notError(objectResponse);
        // The non-null fields of this entity form the match condition: plate, union id, park,
        // entered status and plateless type.
        NoplateRecord noplateRecord = new NoplateRecord();
        noplateRecord.setPlateNum(switchTo.getPlateNum());
        noplateRecord.setUnionId(switchTo.getUnionId());
        noplateRecord.setParkCode(switchTo.getParkCode());
        noplateRecord.setStatus(NoplateRecordStatus.已入场.getStatus());
        noplateRecord.setType(NoplateRecordType.无牌车.getType());
        // Only the fields set here are written. Every row that matches is updated, so duplicate
        // entered records for the same user and plate are all closed together.
        NoplateRecord noplateRecordUpdate = new NoplateRecord();
        noplateRecordUpdate.setStatus(NoplateRecordStatus.已出场.getStatus());
        noplateRecordUpdate.setExitTime(new Date());
        noplateRecordUpdate.setExitChannelId(switchTo.getChannelId());
        noplateRecordDao.update(noplateRecordUpdate, new QueryWrapper(noplateRecord));
        return ResponseUtils.returnSuccessResponse();
    }

}
