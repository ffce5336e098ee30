/*
 * MyBatis-Plus mapper for noplate_record rows that inherits generic CRUD and adds a plate lookup.
 */
package com.ellerix.web.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ellerix.web.domain.NoplateRecord;

import org.apache.ibatis.annotations.Select;

/**
 * The lookup reads only unionId and type from its argument and returns the plate from the
 * highest-id matching row with a non-empty plate, or null.
 */
public interface NoplateRecordDao extends BaseMapper<NoplateRecord> {


    /**
     * 根据unionId查询车牌号
     * @param noplateRecord
     * @return
     */
    @Select("SELECT plate_num FROM noplate_record WHERE union_id = #{unionId} AND type = #{type} AND plate_num IS NOT NULL AND plate_num <> '' ORDER BY id DESC LIMIT 1")
    String selectPlateByUnionId(NoplateRecord noplateRecord);
}
