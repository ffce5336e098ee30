/*
 * Writes a list of object lists to one .xlsx file, one sheet per list in the given order. For each
 * non-empty list, the class of the first element supplies the sheet name and header fill colour.
 * Its own declared fields marked @ExcelField become the columns and are read by reflection. Row 0
 * holds the headers, each element becomes the next row, and every value is written as text.
 */
package com.ellerix.web.common.xxl;

import com.ellerix.web.domain.ExcelField;
import com.ellerix.web.domain.ExcelSheet;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Excel 导出: 每个列表一个 sheet, sheet 名与表头颜色取自行类的 @ExcelSheet, 列取自 @ExcelField 字段.
 */
public class ExcelTool {

    public static void exportToFile(List<List<?>> sheetDataList, String filePath) throws Exception {
        try (Workbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(filePath)) {
            for (List<?> dataList : sheetDataList) {
                // A null or empty list still gets a default-named sheet, so sheet positions keep
                // matching the positions of the input lists.
                if (dataList == null || dataList.isEmpty()) {
                    workbook.createSheet();
                    continue;
                }
                // Columns come only from the first element's class; every other element must be of
                // that class, since Field.get on an object of another class throws
                // IllegalArgumentException.
                Class<?> clazz = dataList.get(0).getClass();
                ExcelSheet excelSheet = clazz.getAnnotation(ExcelSheet.class);
                Sheet sheet = excelSheet == null || excelSheet.name().isEmpty() ? workbook.createSheet() : workbook.createSheet(excelSheet.name());
                List<Field> fields = new ArrayList<>();
                // getDeclaredFields leaves out inherited fields, and the column order follows the
                // order the JVM returns the fields in.
                for (Field field : clazz.getDeclaredFields()) {
                    if (field.isAnnotationPresent(ExcelField.class)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
                // One header style is shared by all header cells; without @ExcelSheet it has no
                // fill.
                CellStyle headStyle = workbook.createCellStyle();
                if (excelSheet != null) {
                    headStyle.setFillForegroundColor(excelSheet.headColor().getIndex());
                    headStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                }
                Row head = sheet.createRow(0);
                CellStyle[] styles = new CellStyle[fields.size()];
                for (int i = 0; i < fields.size(); i++) {
                    ExcelField excelField = fields.get(i).getAnnotation(ExcelField.class);
                    Cell cell = head.createCell(i);
                    cell.setCellValue(excelField.name().isEmpty() ? fields.get(i).getName() : excelField.name());
                    cell.setCellStyle(headStyle);
                    if (excelField.width() > 0) {
                        sheet.setColumnWidth(i, excelField.width());
                    }
                    // Each column gets its own style, so alignment can differ per column while
                    // every data cell in that column shares one style object.
                    styles[i] = workbook.createCellStyle();
                    styles[i].setAlignment(excelField.align());
                }
                for (int r = 0; r < dataList.size(); r++) {
                    Row row = sheet.createRow(r + 1);
                    for (int i = 0; i < fields.size(); i++) {
                        Object value = fields.get(i).get(dataList.get(r));
                        Cell cell = row.createCell(i);
                        if (value instanceof Date) {
                            // Dates are formatted with the column's own dateformat pattern, so a
                            // pattern of yyyy-MM-dd gives a ten-character day string in the cell.
                            value = new SimpleDateFormat(fields.get(i).getAnnotation(ExcelField.class).dateformat()).format((Date) value);
                        }
                        // Numbers are stored as string cells too, and a null value becomes an
                        // empty string.
                        cell.setCellValue(value == null ? "" : value.toString());
                        cell.setCellStyle(styles[i]);
                    }
                }
            }
            // Nothing reaches the file until all sheets are built; the output stream was opened
            // first, so if anything throws before this line the file exists but stays empty.
            workbook.write(out);
        }
    }
}
