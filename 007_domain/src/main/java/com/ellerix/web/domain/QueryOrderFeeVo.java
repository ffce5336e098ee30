/*
 * Carries a queried order's fee and parking details as strings and dates, and formats money
 * whenever it is read. Each amount getter writes "0.00" back into a blank field and returns the
 * value with two decimals. Derived getters add amounts together or add the free minutes to the
 * payment time.
 */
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
     * Adds freeTime minutes to payTime, and saves a null freeTime as 0. If the addition throws, as
     * DateUtils does when payTime is null, the current time is returned instead.
     */
    public Date getFreeDate() {
        if (null == freeTime) {
            freeTime = 0L;
        }
        try {
            return DateUtils.addMinutes(payTime, freeTime.intValue());
        } catch (Exception e) {
            return new Date();
        }
    }


    /**
     * Adds unpayPrice and discountPrice, saving either as "0.00" when blank. For example, "12.5"
     * and "3" give "15.50".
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
     * Sums both discount fields. For example, discountPrice "1" and discountAmount "2.5" give
     * "3.50".
     */
    public String getAllDiscountAmount() {
        if (StringUtils.isBlank(discountAmount)) {
            discountAmount = "0.00";
        }
        if (StringUtils.isBlank(discountPrice)) {
            discountPrice = "0.00";
        }
        return new BigDecimal(discountPrice).add(new BigDecimal(discountAmount)).setScale(2).toString();
    }

    public String getUnpayPrice() {
        if (StringUtils.isBlank(unpayPrice)) {
            unpayPrice = "0.00";
        }
        return new BigDecimal(unpayPrice).setScale(2).toString();
    }

    /**
     * Parses the two-decimal string from getUnpayPrice, so the unpayDouble field itself is never
     * read here.
     */
    public Double getUnpayDouble() {
        return Double.parseDouble(getUnpayPrice());
    }
}
