package com.ellerix.web.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

@Data
public class QueryOrderFeeVo implements Serializable {
    private String tradeNo;

    private String orderNum;

    private String totalAmount;

    private String paidAmount;

    private String discountAmount;

    private String discountPrice;

    private String unpayPrice;

    //停车时间
    private String parkTime;

    private Date payTime;

    private Date queryTime;

    private String parkName;

    private String plateNum;

    private Integer status;

    private Date enterTime;

    private String timeOutLength;

    private Long freeTime;

    private Double unpayDouble;

    private String payInfo;

    private String selectTradeType;

    private String unifiedOrderVoLinkStr;

    private String retUrl;

    /**
     * Free-leave deadline: payTime plus freeTime minutes, for example 10:00 plus 15 gives 10:15. A
     * null freeTime is stored back as 0. A null payTime makes DateUtils throw, so the current time
     * is returned instead.
     */
    public Date getFreeDate() {
        if (null == freeTime) {
            freeTime = 0L;
        }
        try {
            Date date = DateUtils.addMinutes(payTime, freeTime.intValue());
            return date;
        } catch (Exception e) {
            return new Date();
        }
    }


    /**
     * Unpaid plus discount, for example "2.5" and "1" give "3.50". A blank field is written back
     * into the object as "0.00".
     */
    public String getShouldPrice() {
        //应缴费用等于 未支付的加折扣的
        if (StringUtils.isBlank(unpayPrice)) {
            unpayPrice = "0.00";
        }

        if (StringUtils.isBlank(discountPrice)) {
            discountPrice = "0.00";
        }

        BigDecimal shouldBigDecimal = new BigDecimal(unpayPrice).add(new BigDecimal(discountPrice));
        shouldBigDecimal.toString();
        // setScale(2) has no rounding mode, so a value with more than two decimals such as "1.005"
        // throws ArithmeticException. Every amount getter has this rule.
        return shouldBigDecimal.setScale(2).toString();
    }

    public String getTotalAmount() {
        if (StringUtils.isBlank(totalAmount)) {
            totalAmount = "0.00";
        }
        return new BigDecimal(totalAmount).setScale(2).toString();
    }

    public String getPaidAmount() {
        if (StringUtils.isBlank(paidAmount)) {
            paidAmount = "0.00";
        }
        return new BigDecimal(paidAmount).setScale(2).toString();
    }

    public String getDiscountAmount() {
        if (StringUtils.isBlank(discountAmount)) {
            discountAmount = "0.00";
        }
        return new BigDecimal(discountAmount).setScale(2).toString();
    }

    public String getDiscountPrice() {
        if (StringUtils.isBlank(discountPrice)) {
            discountPrice = "0.00";
        }
        return new BigDecimal(discountPrice).setScale(2).toString();
    }

    /**
     * Sum of both discount fields, for example "1.00" and "0.5" give "1.50".
     */
    public String getAllDiscountAmount() {
        if (StringUtils.isBlank(discountAmount)) {
            discountAmount = "0.00";
        }
        if (StringUtils.isBlank(discountPrice)) {
            discountPrice = "0.00";
        }
        BigDecimal decimal1 = new BigDecimal(discountPrice);
        BigDecimal decimal2 = new BigDecimal(discountAmount);
        return decimal1.add(decimal2).setScale(2).toString();
    }

    public String getUnpayPrice() {
        if (StringUtils.isBlank(unpayPrice)) {
            unpayPrice = "0.00";
        }
        return new BigDecimal(unpayPrice).setScale(2).toString();
    }

    public Double getUnpayDouble() {
        // Parses getUnpayPrice, so a null or blank unpayPrice gives 0.
        return Double.parseDouble(getUnpayPrice());
    }
}
