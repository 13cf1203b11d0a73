/*
 * Checks the tips form "hpfs_supanddepimgtips" from the outside. Each test resets Host and seeds
 * base data and relation records into Store. It then opens the form with a relation id, a name and
 * a number as parameters, and reads back the label texts and visibility that opening produced. The
 * seeding has to happen first, because the labels are expected to carry names looked up from those
 * records by id.
 */
package kd.hr.hpfs.formplugin.personinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Store;
import standin.View;

class HpfsSupAndDepImgTipsPluginTest {

    @BeforeEach
    void seed() {
        Host.reset();
        Store.seed("haos_adminorghr", Map.of("id", 31L, "name", "研发部"));
        Store.seed("hbpm_positionhr", Map.of("id", 41L, "name", "Java工程师"));
        Store.seed("hbjm_jobhr", Map.of("id", 61L, "name", "软件开发"));
        Store.seed("hbss_postype", Map.of("id", 51L, "name", "全职任职"));
        // Record 7 links all four base data ids. Record 8 has no position and no post type, which
        // is what the fallback test relies on.
        Store.seed("hrpi_empposorgrel", Map.of("id", 7L, "adminorg", 31L, "position", 41L, "job", 61L, "postype", 51L));
        Store.seed("hrpi_empposorgrel", Map.of("id", 8L, "adminorg", 31L, "job", 61L));
    }

    private static View open(String empposrel, String number) {
        Map<String, Object> params = new HashMap<>();
        params.put("empposrel", empposrel);
        params.put("name", "王芳");
        params.put("number", number);
        // There is no status and no primary key, so the form gets the relation id, name and number
        // only as parameters.
        return Host.open("hpfs_supanddepimgtips", null, null, params);
    }

    @Test
    void labelsShowTheParamsAndTheJobRecordWithThePositionFirst() {
        View view = open("7", "E001");
        // texts() holds only labels that were given text, so this exact map also proves no other
        // label was set. The pattern label reads 岗位： because record 7 has a position.
        assertEquals(Map.of("lbl_name", "王芳", "lbl_number", "E001", "lbl_department", "研发部",
                "lbl_postype", "全职任职", "lbl_position", "Java工程师", "lbl_postpattern", "岗位："), view.texts());
        // An empty visibility map means no label was hidden or shown.
        assertTrue(view.visibility().isEmpty());
    }

    @Test
    void withoutPositionTheJobIsShownAndEmptyValuesHideTheirLabels() {
        View view = open("8", null);
        // Record 8 has no position, so the job name 软件开发 fills the position label and the pattern
        // label switches to 职位：.
        assertEquals("软件开发", view.text("lbl_position"));
        assertEquals("职位：", view.text("lbl_postpattern"));
        // number is null and record 8 has no postype, so both labels are hidden rather than shown
        // empty.
        assertFalse(view.visible("lbl_number"));
        assertFalse(view.visible("lbl_postype"));
    }

    @Test
    void aMissingOrNullIdChangesNothing() {
        // Both a Java null and the literal text "null" must be taken as no id at all.
        for (String id : new String[]{null, "null"}) {
            View view = open(id, "E001");
            assertTrue(view.texts().isEmpty() && view.visibility().isEmpty());
        }
    }
}
