/*
 * Drives the blacklist bill form through Host on BlackListFixture's records. The cases cover
 * adding an external person, editing a record, a save alongside another view's add, and viewing
 * then modifying a record. They read back notifications, forms shown by the plugin, stored
 * hpfs_blacklist rows, and the operation codes logged in hpfs_blacklistlog.
 */
package kd.hr.hpfs.formplugin.blacklist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import standin.Host;
import standin.Store;
import standin.View;

class BlackListBillTest {

    @BeforeEach
    void seed() {
        BlackListFixture.seed();
    }

    /**
     * Adds a grid row with the newentry operation, then fills cardtype and cardnumber at the given
     * index, so rows must be added in order 0, 1 and so on.
     */
    private static void addCard(View view, int row, long type, String number) {
        view.op("newentry", Map.of("entryId", "entryentity"));
        view.set("cardtype", type, row);
        view.set("cardnumber", number, row);
    }

    @Test
    void addExternalPersonChecksContactsCardsAndClashes() {
        View view = Host.open("hpfs_blacklist", OperationStatus.ADDNEW, null, null);
        assertEquals("添加外部人员", view.title());
        view.set("name", "Li Lei");
        // Each failed save adds one error, in this order: no contact at all, a card without a
        // number, a badly formatted number, then the same card type twice.
        view.op("save");
        addCard(view, 0, 1010L, null);
        view.op("save");
        view.set("cardnumber", "110101199003071234", 0);
        view.op("save");
        view.set("cardnumber", BlackListFixture.ID_B, 0);
        addCard(view, 1, 1010L, BlackListFixture.ID_B);
        view.op("save");
        assertEquals(List.of("error: 联系电话、邮箱、证件信息至少填写一项。", "error: 请填写完整的证件类型和证件号码。",
                "error: 身份证证件号码格式不正确，请检查。", "error: 证件类型不允许重复。"), view.notifications());
        // the first card, then the phone, is the one of the active row 1
        view.set("cardtype", 1020L, 1);
        // ID_A on row 0 clashes with a stored record and opens hpfs_blackaddfail; after the switch
        // back to ID_B, the first phone clashes with record 1, hence blackId 1, and neither save
        // stores a row.
        view.set("cardnumber", BlackListFixture.ID_A, 0);
        view.op("save");
        view.set("cardnumber", BlackListFixture.ID_B, 0);
        view.set("phone", "+86-111");
        view.op("save");
        assertEquals(List.of("hpfs_blackaddfail", "hpfs_blackaddfail"), view.shown().stream().map(FormShowParameter::getFormId).toList());
        assertEquals("1", view.shown().get(1).getCustomParam("blackId"));
        assertEquals(2, Store.rows("hpfs_blacklist").size());

        // A new phone ends the clashes, so the save adds a third row with datasource 1 and
        // issysperson false, and logs one operation 1.
        view.set("phone", "+86-222");
        view.op("save");
        Map<String, Object> saved = Store.rows("hpfs_blacklist").get(2);
        assertEquals(List.of("1", false), List.of(saved.get("datasource"), saved.get("issysperson")));
        assertEquals(List.of("1"), BlackListFixture.logOps());
    }

    @Test
    void editLogsOnlyRealChangesWithTheOldValues() {
        View view = Host.open("hpfs_blacklist", OperationStatus.EDIT, 1L, null);
        assertFalse(view.visible("tippanel"));
        assertFalse(view.visible("cardpanel"));
        // A save with no changes writes no log.
        view.op("save");
        assertTrue(BlackListFixture.logOps().isEmpty());
        view.set("email", "li@x.cn");
        view.op("save");
        assertTrue(view.shown().isEmpty());
        Map<String, Object> log = Store.rows("hpfs_blacklistlog").get(0);
        // The edit log names only the changed field and keeps its old empty value as JSON, under
        // operation 3.
        assertEquals(List.of("3", "email", "{\"email\":\"\"}"), List.of(log.get("operation"), log.get("changefields"), log.get("oldvalue")));

        // Record 2 opens with hpfs_simplecard embedded in cardpanel, and its name, grid and row
        // buttons are locked.
        View sys = Host.open("hpfs_blacklist", OperationStatus.EDIT, 2L, null);
        FormShowParameter card = sys.shown().get(0);
        assertEquals(List.of("hpfs_simplecard", "cardpanel"), List.of(card.getFormId(), card.getOpenStyle().getTargetKey()));
        assertEquals("hpfs_simplecard", sys.children().get(0).formId());
        assertFalse(sys.enabled("name") || sys.enabled("entryentity") || sys.visible("newentryitem") || sys.visible("deleteentryitem"));
    }

    @Test
    void aSaveLogsOnlyItsOwnSucceededBillWhileAnotherUserSaves() {
        View edit = Host.open("hpfs_blacklist", OperationStatus.EDIT, 1L, null);
        View add = Host.open("hpfs_blacklist", OperationStatus.ADDNEW, null, null);
        add.set("name", "Wu");
        add.set("phone", "+86-555");
        // The unchanged edit save runs alongside the other view's add, and only the add's
        // operation 1 is logged; the later round with the email change adds no log either.
        BlackListFixture.interleave(edit, "save", true, () -> add.op("save"));
        assertEquals(List.of("1"), BlackListFixture.logOps());
        edit.set("email", "li@x.cn");
        BlackListFixture.interleave(edit, "save", false, () -> { });
        assertEquals(List.of("1"), BlackListFixture.logOps());
    }

    @Test
    void viewShowsTheReasonAndModifySwitchesToEdit() {
        View view = Host.open("hpfs_blacklist", OperationStatus.VIEW, 2L, null);
        assertEquals("hpfs_simplecard", view.shown().get(0).getFormId());
        // Loading fills the view-only reason fields but leaves no business-changed property, so
        // the record does not count as modified.
        assertEquals(7L, view.getModel().getDataEntity().getLong("toreasonview.id"));
        assertEquals("x", view.getModel().getValue("reasondetailview"));
        assertFalse(view.getModel().getDataEntity().getDataEntityState().getBizChangedProperties().iterator().hasNext());
        // modify switches the form to EDIT, but the name stays locked.
        view.op("modify");
        assertEquals(OperationStatus.EDIT, view.status());
        assertFalse(view.enabled("name"));
    }
}
