/*
 * Row type for exporting call records to a spreadsheet. Each annotated field becomes a column
 * headed by its ExcelField name, and the sheet uses a light green header row.
 */
package com.ellerix.web.domain.dto;

import com.ellerix.web.domain.ExcelField;
import com.ellerix.web.domain.ExcelSheet;
import lombok.Data;
import lombok.ToString;

import org.apache.poi.hssf.util.HSSFColor;

/**
 * 通话记录
 */
@ExcelSheet(name = "通话记录", headColor = HSSFColor.HSSFColorPredefined.LIGHT_GREEN)
@Data
@ToString
public class CallLogDto {

    @ExcelField(name = "车场名称")
    private String parkName;

    @ExcelField(name = "通道名称")
    private String aisleName;

    @ExcelField(name = "方向")
    private String direction;

    @ExcelField(name = "状态")
    private String status;

    @ExcelField(name = "通话时长")
    private String callTimeStr;

    @ExcelField(name = "通话时间")
    private String callTime;

    @ExcelField(name = "操作人")
    private String operAccount;

    /**
     * The parameter order differs from the field order. operAccount comes before callTime, so
     * callers must pass the operator account sixth and the call time last.
     */
    public CallLogDto(String parkName, String aisleName, String direction, String status, String callTimeStr, String operAccount, String callTime) {
        this.parkName = parkName;
        this.aisleName = aisleName;
        this.direction = direction;
        this.status = status;
        this.callTimeStr = callTimeStr;
        this.operAccount = operAccount;
        this.callTime = callTime;
    }
}
