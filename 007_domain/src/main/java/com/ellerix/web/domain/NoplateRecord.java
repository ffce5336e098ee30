/*
 * Maps a row of a scan-or-no-plate entry record: the user by unionId, plate, park, entry and exit
 * lanes, and the create, enter and exit times.
 */
package com.ellerix.web.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.Date;

import lombok.Data;

/**
 * 无牌车/扫码入场记录 (table noplate_record)
 */
@Data
public class NoplateRecord {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String unionId;
    private String plateNum;
    private String parkCode;
    /** NoplateRecordStatus */
    private String status;
    /** NoplateRecordType */
    private String type;
    private String enterChannelId;
    private String exitChannelId;
    private Date createTime;
    private Date enterTime;
    private Date exitTime;
}
