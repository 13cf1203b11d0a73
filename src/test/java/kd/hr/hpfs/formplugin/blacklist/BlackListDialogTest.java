/*
 * Covers the blacklist dialogs around the list: removal with a reason, adding system persons
 * through an F7 and an on-board confirmation, the confirmation and add-failure forms, and the info
 * tip that hands over to removal. Each case opens a dialog through Host and drives its controls.
 * It then checks stored blacklist rows, hpfs_blacklistlog entries, returned data and notifications
 * on the parent.
 */
package kd.hr.hpfs.formplugin.blacklist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import standin.Host;
import standin.ListView;
import standin.Store;
import standin.View;

class BlackListDialogTest {

    @BeforeEach
    void seed() {
        BlackListFixture.seed();
    }

    @Test
    void removeDeactivatesAndLogsEachRecord() {
        View view = Host.open("hpfs_rmblacklist", null, null, Map.of("ids", List.of(1L)));
        assertEquals("你已选中1人，请填写移除原因。", view.text("tiplabel"));
        assertFalse(view.visible("tippanel"));
        view.set("rmreason", 8L);
        view.set("rmreasondetail", "dup");
        // Confirming sets businessstatus 2 with modifier and modify time, writes exactly one
        // operation 2 log holding the reason, returns rmconfirm and closes the dialog.
        view.op("rmconfirm");
        Map<String, Object> record = Store.rows("hpfs_blacklist").get(1);
        assertEquals(List.of("2", 1001L), List.of(record.get("businessstatus"), record.get("modifier")));
        assertNotNull(record.get("modifytime"));
        Map<String, Object> log = Store.rows("hpfs_blacklistlog").get(0);
        assertEquals(List.of("2", 1L, 8L, "dup"),
                List.of(log.get("operation"), log.get("blacklist"), log.get("rmreason"), log.get("rmreasondetail")));
        assertEquals(1, Store.rows("hpfs_blacklistlog").size());
        assertEquals("rmconfirm", view.returned());
        assertTrue(view.isClosed());
    }

    @Test
    void addSystemPersonsSkipsListedOnesAndConfirmsOnBoardOnes() {
        // A perm_org row for org 300 supplies the admin org that the F7 filter restricts to.
        BlackListFixture.row("perm_org", "user", 1001L, "org", 300L);
        ListView list = Host.openList("hpfs_blacklist", null);
        list.op("addsysperson");
        View view = Host.page("hpfs_addsysperson");
        // The filter is compared as text, so the order and shape of all three QFilters must match
        // exactly.
        assertEquals("[hrpi_assignment.adminorg.id in [300], id not in [11], id in [12]]",
                view.f7("sysperson").getListFilterParameter().getQFilters().toString());
        view.set("sysperson", List.of(11L));
        // Picking only person 11, who is already listed, is refused as a whole.
        view.op("addconfirm");
        // Person 11 is reported, yet 12 and 13 go on; only 12 reaches hpfs_blackopconfirm, the
        // repeated 12 becomes one entry, and nothing is stored before OK.
        view.set("sysperson", List.of(11L, 12L, 13L, 12L));
        view.set("toreason", 7L);
        view.set("toreasondetail", "fraud");
        view.op("addconfirm");
        assertEquals(List.of("error: 所选人员都已存在黑名单系统中，请重新选择。", "error: 以下人员已存在黑名单中：[Zhao]，请重新选择。"),
                view.notifications());
        View confirm = Host.page("hpfs_blackopconfirm");
        Set<Long> persons = SerializationUtils.deSerializeFromBase64((String) confirm.getFormShowParameter().getCustomParam("persons"));
        assertEquals(Set.of(12L), persons);
        assertEquals(2, Store.rows("hpfs_blacklist").size());

        // OK saves both 12 and 13 with the shared reason, logs operation 1 for each, closes the
        // dialog and reports success on the list.
        confirm.click("btnok");
        List<Map<String, Object>> rows = Store.rows("hpfs_blacklist");
        assertEquals(List.of("Qian", "Sun"), BlackListFixture.addedNames());
        // Row 2 belongs to person 12, with admin org 300 and employee number E12.
        assertEquals(List.of(7L, "fraud", "1", true, 300L, "E12"), List.of(rows.get(2).get("toreason"), rows.get(2).get("reasondetail"),
                rows.get(2).get("datasource"), rows.get(2).get("issysperson"), rows.get(2).get("adminororg"), rows.get(2).get("empnumber")));
        assertEquals(List.of("1", "1"), BlackListFixture.logOps());
        assertTrue(view.isClosed());
        assertEquals(List.of("success: 保存成功。"), list.notifications());
    }

    @Test
    void twoUsersConfirmingAtOnceEachSaveTheirOwnSelection() {
        View mine = Host.open("hpfs_addsysperson", null, null, null);
        View other = Host.open("hpfs_addsysperson", null, null, null);
        mine.set("sysperson", List.of(13L));
        other.set("sysperson", List.of(12L));
        // Each confirm must work from its own view's selection, and exactly one person ends up
        // added.
        BlackListFixture.interleave(mine, "addconfirm", true, () -> other.op("addconfirm"));
        assertEquals(List.of("Sun"), BlackListFixture.addedNames());
    }

    @Test
    void aRehiredEmployeeIsCheckedThroughHisLatestRecord() {
        // Employee 16 points back to 15 through oldemployee and holds the current, not-hired
        // relation.
        BlackListFixture.row("hrpi_employee", "id", 15L, "name", "Zhou");
        BlackListFixture.row("hrpi_employee", "id", 16L, "name", "Zhou", "oldemployee", 15L);
        BlackListFixture.row("hrpi_empentrel", "employee", 16L, "iscurrentdata", true, "ishired", false);
        View view = Host.open("hpfs_addsysperson", null, null, null);
        view.set("sysperson", List.of(15L));
        // Picking the old record 15 puts the later record 16 on the confirmation page.
        view.op("addconfirm");
        View confirm = Host.page("hpfs_blackopconfirm");
        assertEquals(Set.of(16L), SerializationUtils.deSerializeFromBase64((String) confirm.getFormShowParameter().getCustomParam("persons")));
    }

    @Test
    void opConfirmListsPrimaryCurrentJobsAndConfirms() {
        // persons travels as a Base64-serialized set of ids, in the same form that the add dialog
        // passes.
        String persons = SerializationUtils.serializeToBase64(new HashSet<>(Set.of(12L, 13L)));
        View view = Host.open("hpfs_blackopconfirm", null, null, Map.of("persons", persons));
        // Of persons 12 and 13, only one primary current job row, 412, is listed.
        assertEquals(1, view.getModel().getEntryRowCount("entryentity"));
        assertEquals(412L, view.getModel().getEntryEntity("entryentity").get(0).getLong("empposrel.id"));
        view.click("btnok");
        assertEquals(Map.of("isConfirm", true), view.returned());
        assertTrue(view.isClosed());
    }

    @Test
    void addFailShowsTheClashingRecord() {
        // blackId is passed as a String and loads record 1 into the black field.
        View view = Host.open("hpfs_blackaddfail", null, null, Map.of("blackId", "1"));
        assertEquals(1L, view.getModel().getDataEntity().getLong("black.id"));
    }

    @Test
    void infoTipHandsOverToRemovalOnTheParent() {
        ListView list = Host.openList("hpfs_blacklist", null);
        FormShowParameter tip = new FormShowParameter();
        tip.setFormId("hpfs_blackinfotip");
        tip.setCustomParam("pkIds", List.of(2L, 1L));
        // The close callback goes to the list's first plugin under confirmremove, and OK on the
        // tip leads to the remove dialog.
        tip.setCloseCallBack(new CloseCallBack(list.plugins().get(0), "confirmremove"));
        list.showForm(tip);
        View view = Host.page("hpfs_blackinfotip");
        // The tip shows the first id of pkIds, which is 2.
        assertEquals(2L, view.getModel().getDataEntity().getLong("blacklist.id"));
        view.click("btnok");
        assertTrue(view.isClosed());
        View remove = Host.page("hpfs_rmblacklist");
        assertEquals(list, remove.getParentView());
        // Only the shown record 2 is handed on, as the Integer 2, so the list compares equal only
        // to Integer elements.
        assertEquals(List.of(2), remove.getFormShowParameter().getCustomParam("ids"));
        // Removal reports its success on the list, which is the parent view.
        remove.op("rmconfirm");
        assertEquals(List.of("success: 移除成功。"), list.notifications());
    }
}
