/*
 * Carries a park name, plate number and no-plate record id, with Lombok-generated accessors.
 */
package com.ellerix.web.domain;

import lombok.Data;

@Data
public class EnterVo {

    private Long noplateRecordId;
    private String parkName;
    private String plateNum;

    public EnterVo() {
    }

    /**
     * The id is the last argument even though it is the first field.
     */
    public EnterVo(String parkName, String plateNum, Long noplateRecordId) {
        this.noplateRecordId = noplateRecordId;
        this.parkName = parkName;
        this.plateNum = plateNum;
    }
}
