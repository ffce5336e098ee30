package com.ellerix.web.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ellerix.web.domain.NoplateRecord;

/**
 * MyBatis-Plus mapper for NoplateRecord; beyond the inherited CRUD methods it adds a plate lookup
 * keyed on the record's unionId.
 */
public interface NoplateRecordDao extends BaseMapper<NoplateRecord> {


    /**
     * 根据unionId查询车牌号
     * @param noplateRecord
     * @return
     */
    String selectPlateByUnionId(NoplateRecord noplateRecord);
}
