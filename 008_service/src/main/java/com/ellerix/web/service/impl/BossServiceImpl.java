package com.ellerix.web.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;
import com.ellerix.cloudcenter.api.MonthCarService;
import com.ellerix.cloudcenter.api.OrderCarInfoService;
import com.ellerix.cloudcenter.api.OrderPayService;
import com.ellerix.cloudcenter.api.OrderService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.api.request.BossOrderPayRequest;
import com.ellerix.cloudcenter.api.request.FlowRequest;
import com.ellerix.cloudcenter.api.request.MonthReportRequest;
import com.ellerix.cloudcenter.api.request.SumOrderPayRequest;
import com.ellerix.cloudcenter.api.response.DictionaryItemDto;
import com.ellerix.cloudcenter.api.response.EnterCarDto;
import com.ellerix.cloudcenter.api.response.ExitCarDto;
import com.ellerix.cloudcenter.api.response.MonthInfoDto;
import com.ellerix.cloudcenter.api.response.OrderPayDto;
import com.ellerix.cloudcenter.api.response.ParkEnterOrexitCountDto;
import com.ellerix.cloudcenter.api.response.PayWayCountDto;
import com.ellerix.cloudcenter.domain.order.OrderPayWayDto;
import com.ellerix.cloudcenter.domain.order.SumOrderDatePayDto;
import com.ellerix.cloudcenter.domain.order.SumOrderPayDto;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.OrderInfo;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.web.domain.response.BossParkingTimeResponse;
import com.ellerix.web.domain.response.BossQueryEnexResponse;
import com.ellerix.web.domain.response.BossQueryMonthResponse;
import com.ellerix.web.domain.response.BossQueryOrderResponse;
import com.ellerix.web.service.BossService;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class BossServiceImpl implements BossService {
    private static final Logger log = LoggerFactory.getLogger(BossServiceImpl.class);
    @Autowired
    private OrderPayService orderPayService;
    @Autowired
    private OrderService orderService;
    @Autowired
    private MonthCarService monthCarService;
    @Autowired
    private ParkService parkService;

    /**
     * Per-day cache shared by the statistics methods: values are JSON arrays of result objects,
     * keys start with PARK_PRE_BOSS:, and every write sets a lifetime that ends at the next local
     * midnight.
     */
    @Autowired
    protected StringRedisTemplate redisTemplate;
    @Resource
    private OrderCarInfoService orderCarInfoService;

    /**
     * Builds a month-card report request for a comma-joined park id list. type selects how
     * startTime and endTime are read: 1 means full days, 2 means months, 3 means years. Returns
     * the service reply unchanged, or null if anything throws.
     */
    @Override
    public ObjectResponse getMonthReport(String parkIdList, Integer type, String startTime, String endTime) {
        try {
            MonthReportRequest monthReportRequest = new MonthReportRequest();
            monthReportRequest.setParkIdList(parkIdList);
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            if (type == 1) {
                f.parse(startTime);
                f.parse(endTime);
                monthReportRequest.setStartTime(startTime);
                monthReportRequest.setEndTime(endTime);
            } else if (type == 2) {
                monthReportRequest.setStartTime(startTime + "-01");
                monthReportRequest.setEndTime(endTime + "-31");
            } else if (type == 3) {
                monthReportRequest.setStartTime(startTime + "-01-01");
                monthReportRequest.setEndTime(endTime + "-12-31");
            }
            return monthCarService.countMonthCarReport(monthReportRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same day/month/year padding as getMonthReport, but it produces full timestamps for the
     * payment-method report and does not validate the input. Returns null if the service call
     * throws.
     */
    @Override
    public ObjectResponse getReportPay(String parkIdList, Integer type, String startTime, String endTime) {
        try {
            if (type == 1) {
                startTime = startTime + " 00:00:00";
                endTime = endTime + " 23:59:59";
            } else if (type == 2) {
                startTime = startTime + "-01 00:00:00";
                endTime = endTime + "-31 23:59:59";
            } else if (type == 3) {
                startTime = startTime + "-01-01 00:00:00";
                endTime = endTime + "-12-31 23:59:59";

            }
            return orderPayService.countReportPay(
                    parkIdList, startTime, endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts exits by how long cars stayed and returns nine fixed buckets, each with a count, a
     * percentage and the date range the figures cover. Results are cached per day in Redis. The
     * cache is only read when pointMonth occurs in today's yyyy-MM-dd string, but a freshly
     * computed list is always written back.
     */
    @Override
    public ObjectResponse<List<BossParkingTimeResponse>> getParkingTimeCount(String parkIdList, Integer day, String pointMonth) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String key = "PARK_PRE_BOSS:" + Thread.currentThread().getStackTrace()[1].getMethodName().toUpperCase() + day + pointMonth + sdf.format(new Date())
                + parkIdList;
        String format = sdf.format(new Date());
        if (format.indexOf(pointMonth) >= 0) {
            String s = redisTemplate.opsForValue().get(key);
            if (!Objects.isNull(s)) {
                List<BossParkingTimeResponse> list = JSONObject.parseArray(s, BossParkingTimeResponse.class);
                return ResultTools.success(list);
            }
        }
        List<BossParkingTimeResponse> list = new ArrayList<>();
        try {
            String sdate = "";
            String edate = "";
            if (day == 2) {
                sdate = getDay(1);
            } else if (day == 7 || day == 30) {
                sdate = getDay(day);
                edate = getDay(1);
            } else {
                int daysOfMonth = getDaysOfMonth(sdf.parse(pointMonth + "-01"));
                pointMonth = pointMonth.replaceAll("-", "/");
                sdate = pointMonth + "/01";
                edate = pointMonth + "/" + daysOfMonth;
            }
            ObjectResponse<List<ExitCarDto>> listObjectResponse = orderService.countParkingTime(parkIdList, day, pointMonth);
            if (!ResultTools.isSuccess(listObjectResponse)) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "暂无数据");
            }
            List<ExitCarDto> data = listObjectResponse.getData();
            int size = Math.max(data.size(), 1);
            int M1 = 0, M2 = 0, M3 = 0, T4 = 0, T5 = 0, T6 = 0, T7 = 0, T8 = 0, T9 = 0;
            for (ExitCarDto exitCarDto : data) {
                if (!Objects.isNull(exitCarDto.getParkTime())) {
                    int parkTime = exitCarDto.getParkTime().intValue();
                    int days = parkTime / (24 * 3600);
                    int hours = (parkTime - days * 24 * 3600) / 3600;
                    int minutes = (parkTime - days * 24 * 3600 - hours * 3600) / 60;
                    if (days > 0) {
                        T9++;
                    } else {
                        if (hours > 0) {
                            if (hours >= 1 && hours < 2) {
                                T4++;
                            } else if (hours >= 2 && hours < 4) {
                                T5++;
                            } else if (hours >= 4 && hours < 6) {
                                T6++;
                            } else if (hours >= 6 && hours < 8) {
                                T7++;
                            } else if (hours >= 8 && hours < 12) {
                                T8++;
                            } else {
                                T9++;
                            }
                        } else {
                            if (minutes >= 0) {
                                if (minutes >= 10 && minutes < 30) {
                                    M2++;
                                } else if (minutes >= 30 && minutes < 60) {
                                    M3++;
                                } else {
                                    M1++;
                                }
                            }
                        }
                    }
                }
            }
            DecimalFormat df = new DecimalFormat("0.00");

            String R1 = df.format((float) M1 / size * 100);
            String R2 = df.format((float) M2 / size * 100);
            String R3 = df.format((float) M3 / size * 100);
            String R4 = df.format((float) T4 / size * 100);
            String R5 = df.format((float) T5 / size * 100);
            String R6 = df.format((float) T6 / size * 100);
            String R7 = df.format((float) T7 / size * 100);
            String R8 = df.format((float) T8 / size * 100);
            String R9 = df.format((float) T9 / size * 100);
            BossParkingTimeResponse bossParkingTimeResponse1 = new BossParkingTimeResponse();
            bossParkingTimeResponse1.setSdate(sdate);
            bossParkingTimeResponse1.setEdate(edate);
            bossParkingTimeResponse1.setTotal(M1);
            bossParkingTimeResponse1.setRatio(R1);
            bossParkingTimeResponse1.setParkTimeType("10分钟以内");
            list.add(bossParkingTimeResponse1);
            BossParkingTimeResponse bossParkingTimeResponse2 = new BossParkingTimeResponse();
            bossParkingTimeResponse2.setSdate(sdate);
            bossParkingTimeResponse2.setEdate(edate);
            bossParkingTimeResponse2.setTotal(M2);
            bossParkingTimeResponse2.setRatio(R2);
            bossParkingTimeResponse2.setParkTimeType("10-30分钟");
            list.add(bossParkingTimeResponse2);
            BossParkingTimeResponse bossParkingTimeResponse3 = new BossParkingTimeResponse();
            bossParkingTimeResponse3.setSdate(sdate);
            bossParkingTimeResponse3.setEdate(edate);
            bossParkingTimeResponse3.setTotal(M3);
            bossParkingTimeResponse3.setRatio(R3);
            bossParkingTimeResponse3.setParkTimeType("30-60分钟");
            list.add(bossParkingTimeResponse3);
            BossParkingTimeResponse bossParkingTimeResponse4 = new BossParkingTimeResponse();
            bossParkingTimeResponse4.setSdate(sdate);
            bossParkingTimeResponse4.setEdate(edate);
            bossParkingTimeResponse4.setTotal(T4);
            bossParkingTimeResponse4.setRatio(R4);
            bossParkingTimeResponse4.setParkTimeType("1-2小时");
            list.add(bossParkingTimeResponse4);
            BossParkingTimeResponse bossParkingTimeResponse5 = new BossParkingTimeResponse();
            bossParkingTimeResponse5.setSdate(sdate);
            bossParkingTimeResponse5.setEdate(edate);
            bossParkingTimeResponse5.setTotal(T5);
            bossParkingTimeResponse5.setRatio(R5);
            bossParkingTimeResponse5.setParkTimeType("2-4小时");
            list.add(bossParkingTimeResponse5);
            BossParkingTimeResponse bossParkingTimeResponse6 = new BossParkingTimeResponse();
            bossParkingTimeResponse6.setTotal(T6);
            bossParkingTimeResponse6.setEdate(edate);
            bossParkingTimeResponse6.setRatio(R6);
            bossParkingTimeResponse6.setSdate(sdate);
            bossParkingTimeResponse6.setParkTimeType("4-6小时");
            list.add(bossParkingTimeResponse6);
            BossParkingTimeResponse bossParkingTimeResponse7 = new BossParkingTimeResponse();
            bossParkingTimeResponse7.setSdate(sdate);
            bossParkingTimeResponse7.setEdate(edate);
            bossParkingTimeResponse7.setTotal(T7);
            bossParkingTimeResponse7.setRatio(R7);
            bossParkingTimeResponse7.setParkTimeType("6-8小时");
            list.add(bossParkingTimeResponse7);
            BossParkingTimeResponse bossParkingTimeResponse8 = new BossParkingTimeResponse();
            bossParkingTimeResponse8.setSdate(sdate);
            bossParkingTimeResponse8.setEdate(edate);
            bossParkingTimeResponse8.setTotal(T8);
            bossParkingTimeResponse8.setRatio(R8);
            bossParkingTimeResponse8.setParkTimeType("8-12小时");
            list.add(bossParkingTimeResponse8);
            BossParkingTimeResponse bossParkingTimeResponse9 = new BossParkingTimeResponse();
            bossParkingTimeResponse9.setSdate(sdate);
            bossParkingTimeResponse9.setEdate(edate);
            bossParkingTimeResponse9.setTotal(T9);
            bossParkingTimeResponse9.setRatio(R9);
            bossParkingTimeResponse9.setParkTimeType("12小时以上");
            list.add(bossParkingTimeResponse9);
        } catch (Exception e) {
            e.printStackTrace();
            return ResultTools.fail(CodeConstantsEnum.ERROR);
        }
        redisTemplate.opsForValue().set(key, DataChangeTools.bean2gson(list), getSeconds(), TimeUnit.SECONDS);
        return ResultTools.success(list);
    }

    /**
     * Passes the park list, day, month and year range to the payment service with payStatus fixed
     * at 2, and returns its reply unchanged. There is no caching and no date padding.
     */
    @Override
    public ObjectResponse<List<SumOrderDatePayDto>> getOrderPayListCount(String parkIdList, Integer day, String pointMonth,
                                                                          Integer startYear, Integer endYear) {
        BossOrderPayRequest sumOrderPayRequest = new BossOrderPayRequest();
        sumOrderPayRequest.setParkId(parkIdList);
        sumOrderPayRequest.setPayStatus(2);
        sumOrderPayRequest.setDay(day);
        sumOrderPayRequest.setMonth(pointMonth);
        sumOrderPayRequest.setStartYear(startYear);
        sumOrderPayRequest.setEndYear(endYear);
        return orderPayService.sumOrderPayMtype(sumOrderPayRequest);
    }

    /**
     * Returns counts per temporary payment type from the payment service, cached in Redis with the
     * same key scheme and midnight expiry as getParkingTimeCount.
     */
    @Override
    public ObjectResponse<List<OrderPayWayDto>> getPayCountList(String parkIdList, Integer day, String pointMonth) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String key = "PARK_PRE_BOSS:" + Thread.currentThread().getStackTrace()[1].getMethodName().toUpperCase() + day + pointMonth + sdf.format(new Date())
                + parkIdList;

        if (day != 3) {
            String s = redisTemplate.opsForValue().get(key);
            if (!Objects.isNull(s)) {
                List<OrderPayWayDto> orderPayWayDto = JSONObject.parseArray(s, OrderPayWayDto.class);
                return ResultTools.success(orderPayWayDto);
            }
        }
        ObjectResponse<List<OrderPayWayDto>> listObjectResponse = orderPayService.countTemPayType(parkIdList, day, pointMonth);
        if (!Objects.isNull(listObjectResponse.getData())) {
            redisTemplate.opsForValue().set(key, DataChangeTools.bean2gson(listObjectResponse.getData()), getSeconds(), TimeUnit.SECONDS);
        }
        return listObjectResponse;

    }

    /**
     * Returns counts per payment method, using the same per-day Redis cache as getPayCountList.
     * The request is a FlowRequest with the park list and type 1.
     */
    @Override
    public ObjectResponse<List<PayWayCountDto>> getPayCount(String parkIdList, Integer day, String pointMonth) {
        // 判断缓存key是否存在
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String key = "PARK_PRE_BOSS:" + Thread.currentThread().getStackTrace()[1].getMethodName().toUpperCase() + day + pointMonth + sdf.format(new Date())
                + parkIdList;

        // 如果是日查询还是需要去查数据库的
        if (day != 3) {
            String s = redisTemplate.opsForValue().get(key);
            if (!Objects.isNull(s)) {
                List<PayWayCountDto> payWayCountDtos = JSONObject.parseArray(s, PayWayCountDto.class);
                return ResultTools.success(payWayCountDtos);
            }
        }
        FlowRequest flowRequest = new FlowRequest();
        flowRequest.setParkIdList(parkIdList);
        flowRequest.setType(1);
        ObjectResponse<List<PayWayCountDto>> listObjectResponse = orderPayService.payWayCount(flowRequest, day, pointMonth);
        if (!Objects.isNull(listObjectResponse.getData())) {
            redisTemplate.opsForValue().set(key, DataChangeTools.bean2gson(listObjectResponse.getData()), getSeconds(), TimeUnit.SECONDS);
        }
        if (Objects.isNull(listObjectResponse.getData())) {
            return ResultTools.success(new ArrayList<>());
        }
        return listObjectResponse;
    }

    /**
     * Returns daily enter and exit counts from the car-info service. It uses the same caching
     * rules as getPayCount, but passes a reply without data through unchanged.
     */
    @Override
    public ObjectResponse<List<ParkEnterOrexitCountDto>> getEnexFlow(String parkIdList, Integer day, String pointMonth) {
        // 判断缓存key是否存在
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String key = "PARK_PRE_BOSS:" + Thread.currentThread().getStackTrace()[1].getMethodName().toUpperCase() + day + pointMonth + sdf.format(new Date())
                + parkIdList;

        // 如果是日查询还是需要去查数据库的
        if (day != 3) {
            String s = redisTemplate.opsForValue().get(key);
            if (!Objects.isNull(s)) {
                List<ParkEnterOrexitCountDto> payWayCountDtos = JSONObject.parseArray(s, ParkEnterOrexitCountDto.class);
                return ResultTools.success(payWayCountDtos);
            }
        }
        ObjectResponse<List<ParkEnterOrexitCountDto>> listObjectResponse = orderCarInfoService.countDaysEnterOrExitNum(parkIdList, day, pointMonth);
        if (!Objects.isNull(listObjectResponse.getData())) {
            redisTemplate.opsForValue().set(key, DataChangeTools.bean2gson(listObjectResponse.getData()), getSeconds(), TimeUnit.SECONDS);
        }
        return listObjectResponse;
    }

    /**
     * Adds up the total, paid and discount amounts for the given parks into one response, with the
     * sums written as BigDecimal strings. Type greater than 0 uses the period summary over padded
     * dates. Type 0 or below sums today's payments park by park, from midnight up to now.
     */
    @Override
    public BossQueryOrderResponse getFeeDetails(List<Long> parkIds, Integer type, String startTime, String endTime) {
        BossQueryOrderResponse response = new BossQueryOrderResponse();
        BigDecimal totalPrice = new BigDecimal("0");
        BigDecimal paidPrice = new BigDecimal("0");
        BigDecimal discountPrice = new BigDecimal("0");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SumOrderPayRequest sumOrderPayRequest = new SumOrderPayRequest();
        sumOrderPayRequest.setPayStatus(2);
        try {
            //月报或者日报的情况下可以去查统计表
            if (type == 2) {
                startTime = startTime + "-01";
                endTime = endTime + "-31";

            } else if (type == 3) {
                startTime = startTime + "-01-01";
                endTime = endTime + "-12-31";
            }
            if (type > 0) {
                ObjectResponse<SumOrderPayDto> sumOrderPayDtoObjectResponse = orderPayService.summaryReportPay(Joiner.on(",").join(parkIds),startTime,endTime);
                if (ResultTools.isSuccess(sumOrderPayDtoObjectResponse)){
                    SumOrderPayDto data = sumOrderPayDtoObjectResponse.getData();
                    totalPrice = totalPrice.add(data.getTotalPrice());
                    paidPrice = paidPrice.add(data.getPaidPrice());
                    discountPrice = discountPrice.add(data.getDiscountPrice());
                }

            } else {
                //如果参数是查天报的
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                Date d = c.getTime();
                sumOrderPayRequest.setPayTimeStart(d.getTime() / 1000);
                sumOrderPayRequest.setPayTimeEnd(System.currentTimeMillis() / 1000);
                for (Long parkId : parkIds) {
                    sumOrderPayRequest.setParkId(parkId);
                    ObjectResponse<SumOrderPayDto> sum = orderPayService.sumOrderPay(sumOrderPayRequest);
                    if (ResultTools.isSuccess(sum)){
                        SumOrderPayDto data = sum.getData();
                        totalPrice = totalPrice.add(data.getTotalPrice());
                        paidPrice = paidPrice.add(data.getPaidPrice());
                        discountPrice = discountPrice.add(data.getDiscountPrice());
                    }

                }
            }
            response.setTotalPrice(totalPrice.toString());
            response.setPaidPrice(paidPrice.toString());
            response.setDiscountPrice(discountPrice.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Returns one page of payment records as responses, with car type and payment method codes
     * turned into labels. An unsuccessful service reply yields an empty list.
     */
    @Override
    public List<BossQueryOrderResponse> getPayList(String parkCode, String plateNumber, List<Integer> payWay, Date startTime, Date endTime,
                                                   Integer pageNo, Integer pageSize) {
        List<BossQueryOrderResponse> list = new ArrayList<>();
        if (!Objects.isNull(endTime)) {
            endTime = new Date(endTime.getTime() + 1 * (60 * 1000));
        }
        ObjectResponse<List<OrderPayDto>> orderPayList = orderPayService.getOrderPayList(parkCode, plateNumber, payWay, startTime, endTime, pageNo,
                pageSize, null, null, null, null);
        if (ResultTools.isSuccess(orderPayList)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ObjectResponse<List<DictionaryItemDto>> cartype = parkService.getDicItemList(6);
            ObjectResponse<List<DictionaryItemDto>> status = parkService.getDicItemList(5);
            List<OrderPayDto> data = orderPayList.getData();
            for (OrderPayDto orderPayDto : data) {
                BossQueryOrderResponse bossQueryOrderResponse = new BossQueryOrderResponse();
                bossQueryOrderResponse.setOrderNum(orderPayDto.getOrderNum());
                bossQueryOrderResponse.setPlateNumber(orderPayDto.getPlateNumber());
                bossQueryOrderResponse.setType(orderPayDto.getType());
                if (ResultTools.isSuccess(cartype)) {
                    bossQueryOrderResponse.setTypeStr(getTypeStr(cartype.getData(), orderPayDto.getType()));
                }
                if (!Objects.isNull(orderPayDto.getPayTime())) {
                    bossQueryOrderResponse.setPayTime(simpleDateFormat.format(orderPayDto.getPayTime()));
                }
                bossQueryOrderResponse.setPayWay(orderPayDto.getPayWay());
                if (ResultTools.isSuccess(status)) {
                    bossQueryOrderResponse.setPayWayStr(getTypeStr(status.getData(), orderPayDto.getPayWay()));
                }
                bossQueryOrderResponse.setTotalPrice(orderPayDto.getTotalPrice());
                bossQueryOrderResponse.setPaidPrice(orderPayDto.getPaidPrice());
                bossQueryOrderResponse.setDiscountPrice(orderPayDto.getDiscountPrice());
                bossQueryOrderResponse.setPayChannel(orderPayDto.getPayChannel());
                bossQueryOrderResponse.setUserAccount(orderPayDto.getUserAccount());
                bossQueryOrderResponse.setTradeNo(orderPayDto.getTradeNo());
                list.add(bossQueryOrderResponse);
            }
        }
        return list;
    }

    /**
     * Looks up a single payment by trade number alone and fills the same fields as getPayList,
     * plus the park name and a pay-channel label. An unsuccessful lookup returns an empty response
     * object.
     */
    @Override
    public BossQueryOrderResponse getOrderPayDetail(String tradeNo) {
        BossQueryOrderResponse bossQueryOrderResponse = new BossQueryOrderResponse();
        ObjectResponse<OrderPayDto> orderPayDetail = orderPayService.getOrderPayDetail(null, null, tradeNo);
        if (ResultTools.isSuccess(orderPayDetail)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ObjectResponse<List<DictionaryItemDto>> cartype = parkService.getDicItemList(6);
            ObjectResponse<List<DictionaryItemDto>> status = parkService.getDicItemList(5);
            OrderPayDto orderPayDto = orderPayDetail.getData();
            bossQueryOrderResponse.setOrderNum(orderPayDto.getOrderNum());
            bossQueryOrderResponse.setPlateNumber(orderPayDto.getPlateNumber());
            bossQueryOrderResponse.setType(orderPayDto.getType());
            bossQueryOrderResponse.setPayWay(orderPayDto.getPayWay());

            if (ResultTools.isSuccess(cartype)) {
                bossQueryOrderResponse.setTypeStr(getTypeStr(cartype.getData(), orderPayDto.getType()));
            }
            if (!Objects.isNull(orderPayDto.getPayTime())) {
                bossQueryOrderResponse.setPayTime(simpleDateFormat.format(orderPayDto.getPayTime()));
            }
            bossQueryOrderResponse.setPayWay(orderPayDto.getPayWay());
            if (ResultTools.isSuccess(status)) {
                bossQueryOrderResponse.setPayWayStr(getTypeStr(status.getData(), orderPayDto.getPayWay()));
            }
            bossQueryOrderResponse.setTotalPrice(orderPayDto.getTotalPrice());
            bossQueryOrderResponse.setPaidPrice(orderPayDto.getPaidPrice());
            bossQueryOrderResponse.setDiscountPrice(orderPayDto.getDiscountPrice());
            bossQueryOrderResponse.setPayChannel(orderPayDto.getPayChannel());
            if (!Objects.isNull(orderPayDto.getPayChannel())) {
                bossQueryOrderResponse.setPayChannelStr(getPayChannel(orderPayDto.getPayChannel()));
            }
            bossQueryOrderResponse.setUserAccount(orderPayDto.getUserAccount());
            bossQueryOrderResponse.setTradeNo(orderPayDto.getTradeNo());
            bossQueryOrderResponse.setParkName(orderPayDto.getParkName());
        }
        return bossQueryOrderResponse;
    }

    /**
     * Maps a pay-channel code to its label. Codes 2 to 10 each have their own label, such as 2 for
     * QR scan payment and 3 for self-service kiosk. Every other code, including 1 and 0, gets the
     * local exit payment label that the method starts with.
     */
    private String getPayChannel(int type) {
        String channel = "本地出口支付";
        if (type == 2) {
            channel = "扫码支付";
        } else if (type == 3) {
            channel = "自助缴费机";
        } else if (type == 4) {
            channel = "中央收费站";
        } else if (type == 5) {
            channel = "第三方";
        } else if (type == 6) {
            channel = "运维管理APP";
        } else if (type == 7) {
            channel = "免密支付";
        } else if (type == 8) {
            channel = "停车机器人";
        } else if (type == 9) {
            channel = "公众号缴费";
        } else if (type == 10) {
            channel = "遥控器";
        }
        return channel;
    }

    /**
     * Returns one page of entry records, with the end time pushed one minute later as in
     * getPayList and car types turned into labels from dictionary 6. An unsuccessful reply yields
     * an empty list.
     */
    @Override
    public List<BossQueryEnexResponse> getEnterList(String parkCode, Date startTime, Date endTime, String plateNumber, Integer pageNo,
                                                    Integer pageSize, List<Integer> type) {
        List<BossQueryEnexResponse> list = new ArrayList<>();
        if (!Objects.isNull(endTime)) {
            endTime = new Date(endTime.getTime() + 1 * (60 * 1000));
        }
        ObjectResponse<List<EnterCarDto>> enterCarList = orderService.getEnterCarList(parkCode, startTime, endTime, plateNumber, pageNo, pageSize,
                type, null);
        if (ResultTools.isSuccess(enterCarList)) {
            ObjectResponse<List<DictionaryItemDto>> dicItemList = parkService.getDicItemList(6);
            List<EnterCarDto> data = enterCarList.getData();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (EnterCarDto enterCarDto : data) {
                BossQueryEnexResponse bossQueryEnexResponse = new BossQueryEnexResponse();
                bossQueryEnexResponse.setOrderNum(enterCarDto.getOrderNum());
                if (!Objects.isNull(enterCarDto.getEnterTime())) {
                    bossQueryEnexResponse.setEnterTime(simpleDateFormat.format(enterCarDto.getEnterTime()));
                }
                bossQueryEnexResponse.setPlateNumber(enterCarDto.getPlateNumber());
                bossQueryEnexResponse.setType(enterCarDto.getType());
                if (ResultTools.isSuccess(dicItemList)) {
                    bossQueryEnexResponse.setTypeStr(getTypeStr(dicItemList.getData(), enterCarDto.getType()));
                }
                bossQueryEnexResponse.setEnterName(enterCarDto.getEnterName());
                bossQueryEnexResponse.setParkTimeStr(enterCarDto.getParkTimeStr());
                list.add(bossQueryEnexResponse);
            }

        }

        return list;
    }

    /**
     * Scans the whole dictionary list and keeps the text of the last item whose value matches
     * type. It returns an empty string when nothing matches or the list is empty.
     */
    private String getTypeStr(List<DictionaryItemDto> list, Integer type) {
        String typeStr = "";
        for (DictionaryItemDto dictionaryItemDto : list) {
            if (type == dictionaryItemDto.getValue()) {
                typeStr = dictionaryItemDto.getText();
            }
        }
        return typeStr;
    }

    /**
     * Resolves an order number to its order record, then loads the park and the entry detail by
     * the order's numeric id. Fields are filled only when both the order lookup and the
     * entry-detail lookup succeed.
     */
    @Override
    public BossQueryEnexResponse getEnterDetail(String orderNum) {
        BossQueryEnexResponse bossQueryEnexResponse = new BossQueryEnexResponse();
        ObjectResponse<OrderInfo> byOrderNum = orderService.findByOrderNum(orderNum);
        if (ResultTools.isSuccess(byOrderNum)) {
            OrderInfo data = byOrderNum.getData();
            ObjectResponse<Park> byParkId = parkService.findByParkId(data.getParkId());
            ObjectResponse<EnterCarDto> enterCarDetail = orderService.getEnterCarDetail(null, data.getId().intValue());
            if (ResultTools.isSuccess(enterCarDetail)) {
                ObjectResponse<List<DictionaryItemDto>> dicItemList = parkService.getDicItemList(6);
                EnterCarDto enterCarDto = enterCarDetail.getData();
                bossQueryEnexResponse.setOrderNum(enterCarDto.getOrderNum());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if (!Objects.isNull(enterCarDto.getEnterTime())) {
                    bossQueryEnexResponse.setEnterTime(simpleDateFormat.format(enterCarDto.getEnterTime()));
                }
                bossQueryEnexResponse.setPlateNumber(enterCarDto.getPlateNumber());
                bossQueryEnexResponse.setType(enterCarDto.getType());
                if (ResultTools.isSuccess(dicItemList)) {
                    bossQueryEnexResponse.setTypeStr(getTypeStr(dicItemList.getData(), enterCarDto.getType()));
                }
                bossQueryEnexResponse.setParkTimeStr(enterCarDto.getParkTimeStr());
                if (ResultTools.isSuccess(byParkId)) {
                    bossQueryEnexResponse.setParkName(byParkId.getData().getParkName());
                }
                bossQueryEnexResponse.setEnterName(enterCarDto.getEnterName());
                bossQueryEnexResponse.setImgUrl(enterCarDto.getImgUrl());
            }

        }
        return bossQueryEnexResponse;
    }

    /**
     * Returns one page of exit records, mapping entry and exit times, paid price and car type
     * label. The end time is widened by one minute, as in the other list queries.
     */
    @Override
    public List<BossQueryEnexResponse> getExitList(String parkCode, Date startTime, Date endTime, String plateNumber, Integer pageNo,
                                                   Integer pageSize, List<Integer> type) {
        List<BossQueryEnexResponse> list = new ArrayList<>();
        if (!Objects.isNull(endTime)) {
            endTime = new Date(endTime.getTime() + 1 * (60 * 1000));
        }
        ObjectResponse<List<ExitCarDto>> exitCarList = orderService.getExitCarList(parkCode, startTime, endTime, plateNumber, pageNo, pageSize, type,
                null, null);
        if (ResultTools.isSuccess(exitCarList)) {
            ObjectResponse<List<DictionaryItemDto>> dicItemList = parkService.getDicItemList(6);
            List<ExitCarDto> data = exitCarList.getData();
            for (ExitCarDto exitCarDto : data) {
                BossQueryEnexResponse bossQueryEnexResponse = new BossQueryEnexResponse();
                bossQueryEnexResponse.setOrderNum(exitCarDto.getOrderNo());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if (!Objects.isNull(exitCarDto.getEnterTime())) {
                    bossQueryEnexResponse.setEnterTime(simpleDateFormat.format(exitCarDto.getEnterTime()));
                }
                if (!Objects.isNull(exitCarDto.getExitTime())) {
                    bossQueryEnexResponse.setExitTime(simpleDateFormat.format(exitCarDto.getExitTime()));
                }
                bossQueryEnexResponse.setPaidPrice(exitCarDto.getPaidPrice());
                bossQueryEnexResponse.setPlateNumber(exitCarDto.getPlateNumber());
                bossQueryEnexResponse.setType(exitCarDto.getType());
                if (ResultTools.isSuccess(dicItemList)) {
                    bossQueryEnexResponse.setTypeStr(getTypeStr(dicItemList.getData(), exitCarDto.getType()));
                }
                bossQueryEnexResponse.setEnterName(exitCarDto.getEnterName());
                bossQueryEnexResponse.setParkTimeStr(exitCarDto.getParkTimeStr());
                list.add(bossQueryEnexResponse);
            }

        }

        return list;
    }

    /**
     * Resolves an order number to its exit detail and fills the response with prices, images and
     * the park name. Each lookup in the chain must succeed (order, then park, then exit detail),
     * otherwise an empty response comes back.
     */
    @Override
    public BossQueryEnexResponse getExitDetail(String orderNum) {
        BossQueryEnexResponse bossQueryEnexResponse = new BossQueryEnexResponse();
        ObjectResponse<OrderInfo> byOrderNum = orderService.findByOrderNum(orderNum);
        if (ResultTools.isSuccess(byOrderNum)) {
            OrderInfo orderInfo = byOrderNum.getData();
            ObjectResponse<Park> byParkId = parkService.findByParkId(orderInfo.getParkId());
            if (ResultTools.isSuccess(byParkId)) {
                ObjectResponse<ExitCarDto> exitCarDetail = orderService.getExitCarDetail(byParkId.getData().getParkCode(), orderInfo.getId().intValue());
                if (ResultTools.isSuccess(exitCarDetail)) {
                    ExitCarDto exitCarDto = exitCarDetail.getData();
                    bossQueryEnexResponse.setOrderNum(exitCarDto.getOrderNo());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (!Objects.isNull(exitCarDto.getEnterTime())) {
                        bossQueryEnexResponse.setEnterTime(simpleDateFormat.format(exitCarDto.getEnterTime()));
                    }
                    if (!Objects.isNull(exitCarDto.getExitTime())) {
                        bossQueryEnexResponse.setExitTime(simpleDateFormat.format(exitCarDto.getExitTime()));
                    }
                    bossQueryEnexResponse.setPaidPrice(exitCarDto.getPaidPrice());
                    bossQueryEnexResponse.setPlateNumber(exitCarDto.getPlateNumber());
                    bossQueryEnexResponse.setType(exitCarDto.getType());
                    ObjectResponse<List<DictionaryItemDto>> dicItemList = parkService.getDicItemList(6);
                    if (ResultTools.isSuccess(dicItemList)) {
                        bossQueryEnexResponse.setTypeStr(getTypeStr(dicItemList.getData(), exitCarDto.getType()));
                    }
                    bossQueryEnexResponse.setParkTimeStr(exitCarDto.getParkTimeStr());
                    bossQueryEnexResponse.setEnterImage(exitCarDto.getEnterImg());
                    bossQueryEnexResponse.setExitImage(exitCarDto.getExitImg());
                    bossQueryEnexResponse.setTotalPrice(exitCarDto.getTotalPrice());
                    bossQueryEnexResponse.setDiscountPrice(exitCarDto.getDiscountPrice());
                    bossQueryEnexResponse.setParkName(byParkId.getData().getParkName());
                    bossQueryEnexResponse.setEnterName(exitCarDto.getEnterName());
                }

            }

        }
        return bossQueryEnexResponse;
    }

    /**
     * Returns one page of monthly-card records, with start and end dates formatted as yyyy-MM-dd
     * and status turned into a label from dictionary 7. An unsuccessful reply yields an empty
     * list.
     */
    @Override
    public List<BossQueryMonthResponse> getMonthCarList(String parkCode, String plateNumber, List<Integer> cardStatus, Integer pageNo, Integer pageSize,
                                                        String startTime, String endTime) {
        List<BossQueryMonthResponse> list = new ArrayList<>();
        ObjectResponse<List<MonthInfoDto>> monthCarList = monthCarService.getMonthCarList(parkCode, plateNumber, cardStatus, pageNo, pageSize, startTime,
                endTime, null, null, null, null, null);
        if (ResultTools.isSuccess(monthCarList)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            ObjectResponse<List<DictionaryItemDto>> dicItemList = parkService.getDicItemList(7);
            List<MonthInfoDto> data = monthCarList.getData();
            for (MonthInfoDto monthInfoDto : data) {
                BossQueryMonthResponse bossQueryMonthResponse = new BossQueryMonthResponse();
                bossQueryMonthResponse.setRecordId(monthInfoDto.getId());
                // 去除车牌多余的逗号
                String plateNumber1 = monthInfoDto.getPlateNumber();
                if (!Objects.isNull(plateNumber1) && !(plateNumber1.indexOf(",") == -1)) {
                    plateNumber1 = plateNumber1.replaceAll(",", " ");
                }
                bossQueryMonthResponse.setPlateNumber(plateNumber1);
                bossQueryMonthResponse.setParkCode(monthInfoDto.getParkCode());
                bossQueryMonthResponse.setPlotCount(monthInfoDto.getPlotCount());
                if (!Objects.isNull(monthInfoDto.getStartTime())) {
                    bossQueryMonthResponse.setStartTime(simpleDateFormat.format(monthInfoDto.getStartTime()));
                }
                if (!Objects.isNull(monthInfoDto.getEndTime())) {
                    bossQueryMonthResponse.setEndTime(simpleDateFormat.format(monthInfoDto.getEndTime()));
                }
                bossQueryMonthResponse.setCardOwner(monthInfoDto.getCardOwner());
                bossQueryMonthResponse.setStatus(monthInfoDto.getStatus());
                if (ResultTools.isSuccess(dicItemList)) {
                    bossQueryMonthResponse.setStatusStr(getTypeStr(dicItemList.getData(), monthInfoDto.getStatus()));
                }
                list.add(bossQueryMonthResponse);
            }
        }
        return list;

    }

    /**
     * Loads one monthly-card record by park code and record id. It fills the same fields as
     * getMonthCarList, plus the park name and the last update time.
     */
    @Override
    public BossQueryMonthResponse getMonthCarDetail(String parkCode, Integer recordId) {
        BossQueryMonthResponse bossQueryMonthResponse = new BossQueryMonthResponse();
        ObjectResponse<MonthInfoDto> monthCarDetail = monthCarService.getMonthCarDetail(parkCode, recordId);
        if (ResultTools.isSuccess(monthCarDetail)) {
            ObjectResponse<List<DictionaryItemDto>> dicItemList = parkService.getDicItemList(7);
            MonthInfoDto monthInfoDto = monthCarDetail.getData();
            bossQueryMonthResponse.setRecordId(monthInfoDto.getId());
            // 去除车牌多余的逗号
            String plateNumber1 = monthInfoDto.getPlateNumber();
            if (!Objects.isNull(plateNumber1) && !(plateNumber1.indexOf(",") == -1)) {
                plateNumber1 = plateNumber1.replaceAll(",", " ");
            }
            bossQueryMonthResponse.setPlateNumber(plateNumber1);
            bossQueryMonthResponse.setParkCode(monthInfoDto.getParkCode());
            bossQueryMonthResponse.setPlotCount(monthInfoDto.getPlotCount());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            if (!Objects.isNull(monthInfoDto.getStartTime())) {
                bossQueryMonthResponse.setStartTime(simpleDateFormat.format(monthInfoDto.getStartTime()));
            }
            if (!Objects.isNull(monthInfoDto.getEndTime())) {
                bossQueryMonthResponse.setEndTime(simpleDateFormat.format(monthInfoDto.getEndTime()));
            }
            bossQueryMonthResponse.setCardOwner(monthInfoDto.getCardOwner());
            bossQueryMonthResponse.setParkName(monthInfoDto.getParkName());
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (!Objects.isNull(monthInfoDto.getUpdateTime())) {
                bossQueryMonthResponse.setUpdateTime(simpleDateFormat.format(monthInfoDto.getUpdateTime()));
            }
            bossQueryMonthResponse.setStatus(monthInfoDto.getStatus());
            if (ResultTools.isSuccess(dicItemList)) {
                bossQueryMonthResponse.setStatusStr(getTypeStr(dicItemList.getData(), monthInfoDto.getStatus()));
            }
        }
        return bossQueryMonthResponse;
    }

    // 获取 lastDay 天前的日期,格式为 yyyy/MM/dd
    private String getDay(int lastDay) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -lastDay);
        return df.format(calendar.getTime());
    }

    private int getDaysOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /* 计算距离明天零点的秒数 */
    private int getSeconds() {
        Calendar curDate = Calendar.getInstance();
        Calendar tomorrowDate = new GregorianCalendar(curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH), curDate.get(Calendar.DATE) + 1, 0, 0, 0);
        return (int) (tomorrowDate.getTimeInMillis() - curDate.getTimeInMillis()) / 1000;

    }

    /**
     * Returns the given date moved to 00:00:00 on the same day in the default time zone. Only
     * hour, minute and second are reset, so milliseconds are kept from the input.
     */
    private static Date getStartTime(Date date) {
        Calendar dateStart = Calendar.getInstance();
        dateStart.setTime(date);
        dateStart.set(Calendar.HOUR_OF_DAY, 0);
        dateStart.set(Calendar.MINUTE, 0);
        dateStart.set(Calendar.SECOND, 0);
        return dateStart.getTime();
    }

}
