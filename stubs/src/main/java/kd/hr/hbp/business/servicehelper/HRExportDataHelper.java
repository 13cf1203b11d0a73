// Stand-in for the host platform: writes rows to a real .xlsx file with Apache POI and gives its URL.
package kd.hr.hbp.business.servicehelper;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public final class HRExportDataHelper {
    private HRExportDataHelper() {
    }

    public static String getExportExcelUrl(String fileName, List<Map<String, Object>> rows, List<HRExportHeadObject> heads) throws IOException {
        Path dir = Files.createDirectories(Path.of(System.getProperty("java.io.tmpdir"), "standin-export"));
        Path file = dir.resolve((fileName == null ? "export" : fileName) + ".xlsx");
        try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
            Sheet sheet = book.createSheet();
            Row head = sheet.createRow(0);
            for (int c = 0; c < heads.size(); c++) {
                head.createCell(c).setCellValue(heads.get(c).getColumnAlias());
            }
            for (int r = 0; r < rows.size(); r++) {
                Row row = sheet.createRow(r + 1);
                for (int c = 0; c < heads.size(); c++) {
                    Object v = rows.get(r).get(heads.get(c).getColumnId());
                    row.createCell(c).setCellValue(v == null ? "" : v.toString());
                }
            }
            book.write(out);
        }
        return file.toUri().toString();
    }
}
