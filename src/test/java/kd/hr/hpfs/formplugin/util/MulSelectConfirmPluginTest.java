/*
 * Checks form hpfs_mulselectconfirm in two ways. The first test sets each language with
 * Host.context before opening the form and reads the width it got. The second passes counts, a
 * file name, a header list and rows as parameters. It checks the counts appear as label texts, and
 * that the export operation gives one download whose file is an xlsx workbook holding the header
 * and rows in order.
 */
package kd.hr.hpfs.formplugin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.View;

class MulSelectConfirmPluginTest {

    @Test
    void widthFollowsTheLanguage() {
        Host.reset();
        // Russian shares the English width and Korean the Japanese one. Each width is read in the
        // language set just before that open.
        Map<String, String> widths = Map.of("zh_CN", "420px", "en_US", "600px", "ru_RU", "600px", "ko_KR", "500px", "ja_JP", "500px");
        widths.forEach((lang, width) -> {
            // User 1, org 0 and the language under test.
            Host.context(1L, 0L, lang);
            View view = Host.open("hpfs_mulselectconfirm", null, null, null);
            assertEquals(width, view.getFormShowParameter().getFormConfig().getWidth().getLocaleValue(), lang);
        });
    }

    @Test
    void countsAreShownAndTheExportIsDownloaded() throws Exception {
        Host.reset();
        View view = Host.open("hpfs_mulselectconfirm", null, null, Map.of("sumlabel", 12, "coincidentlabel", 5,
                "filename", "persons",
                "headDataList", List.of(Map.of("columnId", "number", "columnAlias", "工号"), Map.of("columnId", "name", "columnAlias", "姓名")),
                "exportDataList", List.of(Map.of("number", "E001", "name", "王芳"), Map.of("number", "E002", "name", "李雷"))));
        // The counts go in as numbers and come back as label text, along with incongruentlabel
        // expected as "0".
        assertEquals(Map.of("sumlabel", "12", "coincidentlabel", "5", "incongruentlabel", "0"), view.texts());

        // The export must give exactly one action: "download" with a file URI as its second
        // element, which is then opened as a workbook.
        view.op("donothing_export");
        assertEquals(1, view.actions().size());
        assertEquals("download", view.actions().get(0)[0]);
        try (InputStream in = Files.newInputStream(Path.of(URI.create((String) view.actions().get(0)[1])));
             XSSFWorkbook book = new XSSFWorkbook(in)) {
            // Row 0 holds the columnAlias headers in headDataList order. Rows 1 and 2 hold the
            // values taken by columnId from each exportDataList map, in list order.
            Sheet sheet = book.getSheetAt(0);
            assertEquals(List.of("工号", "姓名", "E001", "王芳", "E002", "李雷"), List.of(
                    sheet.getRow(0).getCell(0).getStringCellValue(), sheet.getRow(0).getCell(1).getStringCellValue(),
                    sheet.getRow(1).getCell(0).getStringCellValue(), sheet.getRow(1).getCell(1).getStringCellValue(),
                    sheet.getRow(2).getCell(0).getStringCellValue(), sheet.getRow(2).getCell(1).getStringCellValue()));
        }
    }
}
