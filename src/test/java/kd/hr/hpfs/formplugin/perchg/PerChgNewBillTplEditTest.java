/*
 * Exercises the new change bill's form plugin through Host views over PerChgData's seed. The tests
 * trace how setting the employee, a job record, the action or an organisation clears and reloads
 * the before and after sections, how the two job-record entries are filled and tagged with change
 * types, and which rows the action and labour relation lookups offer. A saved bill whose employee
 * is deleted or absent closes on open with a single error.
 */
package kd.hr.hpfs.formplugin.perchg;

import static kd.hr.hpfs.formplugin.perchg.PerChgData.NEW_BILL;
import static kd.hr.hpfs.formplugin.perchg.PerChgData.bill;
import static kd.hr.hpfs.formplugin.perchg.PerChgData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Host;
import standin.Store;
import standin.View;

class PerChgNewBillTplEditTest {

    /**
     * Error shown when a bill's employee is flagged deleted or its bill row is absent.
     */
    private static final String DELETED = "error: 操作失败，人员数据已被删除，可能是入职撤回导致，请检查数据。";

    @BeforeEach
    void seed() {
        PerChgData.seed();
    }

    private static View newBill() {
        return Host.open(NEW_BILL, null, null, null);
    }

    @Test
    void opensOnlyBillsWhoseEmployeeStillExists() {
        // Bill 71 points at deleted employee 9, and id 79 is not stored at all; both close with
        // the same error.
        row(NEW_BILL, "id", 71, "bb_em_tid", 9);
        row(NEW_BILL, "id", 72, "bb_em_tid", 1);
        View deleted = Host.open(NEW_BILL, null, 71, null);
        View missing = Host.open(NEW_BILL, null, 79, null);
        View fine = Host.open(NEW_BILL, null, 72, null);
        assertTrue(deleted.isClosed() && missing.isClosed());
        assertEquals(List.of(DELETED), deleted.notifications());
        assertEquals(List.of(DELETED), missing.notifications());
        assertFalse(fine.isClosed());
        assertEquals(1L, bill(fine).getLong("bb_em_tid"));
    }

    @Test
    void bindingHidesEmptyPanelsKeepsExtKeysAndPresetsQuickChange() {
        // Quick change passes the employee in the custom params, so the bill opens already loaded
        // for employee 1, with data source 1.
        View view = Host.open(NEW_BILL, null, null, Map.of("isquickchange", true, "employeeid", 1));
        // n_extinfo_fields holds mapping 41's field and stays visible, while n_extinfo holds none
        // and is hidden.
        assertTrue(view.visible("n_extinfo_fields"));
        assertFalse(view.visible("n_extinfo"));
        // The mapped field tags are cached as a JSON array under extField.
        assertEquals("[\"ba_ex_remark\"]", view.pageCache().get("extField"));
        assertEquals(1L, bill(view).getLong("bb_em_tid"));
        assertEquals("1", bill(view).getString("initdatasource"));
        assertEquals(21L, bill(view).getLong("bb_po_tid"));
    }

    @Test
    void choosingEmployeeOrJobRecordClearsAndLoadsTheBill() {
        View view = newBill();
        // Employee 1 loads assignment 11 and current record 21 rather than the former 20, with
        // Sales leader 2 as both default and after superior.
        view.set("bb_em_tid", 1);
        DynamicObject bill = bill(view);
        assertEquals("Wang Fang", bill.getString("ba_em_name"));
        assertEquals(11L, bill.getLong("bb_a_tid"));
        assertEquals(601L, bill.getLong("ba_a_org"));
        assertEquals(21L, bill.getLong("bb_po_tid"));
        assertEquals(3001L, bill.getLong("ba_po_adminorgbo"));
        assertEquals(4001L, bill.getLong("bb_po_positionbo"));
        assertEquals(2L, bill.getLong("bb_su_defsuperior"));
        assertEquals(2L, bill.getLong("ba_su_superior"));

        view.set("ba_ex_remark", "kept");
        // Clearing the employee empties the loaded before fields but keeps the edited extension
        // field.
        view.set("bb_em_tid", null);
        assertNull(bill.get("bb_po_tid"));
        assertNull(bill.get("bb_em_name"));
        assertNull(bill.get("bb_su_superior"));
        assertEquals("kept", bill.getString("ba_ex_remark"));

        // Zhao Min heads R&D himself: nobody else leads there
        view.set("bb_po_tid", 23);
        // Choosing record 23 fills in its employee 3 and R&D; no assignment is loaded because 23
        // names none.
        assertEquals(3L, bill.getLong("bb_em_tid"));
        assertEquals(302L, bill.getLong("bb_po_adminorg"));
        assertNull(bill.get("bb_su_superior"));
        assertNull(bill.get("bb_a_tid"));
    }

    @Test
    void changingTheActionKeepsWhatItsRulesKeepAndReloadsTheRest() {
        View view = newBill();
        view.set("bb_em_tid", 1);
        // Under action 31 the before position and after org are edited, and R&D's leader 3 becomes
        // the after superior.
        view.set("affaction", 31);
        view.set("bb_po_position", 404);
        view.set("ba_po_adminorg", 302);
        view.set("ba_ex_remark", "note");
        DynamicObject bill = bill(view);

        // Action 33 keeps the after sections, so every edit survives and the superior stays 3.
        view.set("affaction", 33);
        assertEquals(404L, bill.getLong("bb_po_position"));
        assertEquals(302L, bill.getLong("ba_po_adminorg"));
        assertEquals(3L, bill.getLong("ba_su_superior"));
        assertEquals("note", bill.getString("ba_ex_remark"));

        // Action 32 keeps the before edit but reloads the after side: Sales with superior 2,
        // assignment 11, and the remark mapped by 41 cleared.
        view.set("affaction", 32);
        assertEquals(404L, bill.getLong("bb_po_position"));
        assertEquals(301L, bill.getLong("ba_po_adminorg"));
        assertEquals(2L, bill.getLong("ba_su_superior"));
        assertEquals(11L, bill.getLong("ba_a_tid"));
        assertNull(bill.get("ba_ex_remark"));
        // No is_reload_ key is left in the page cache once the reload is done.
        assertFalse(view.pageCache().keySet().stream().anyMatch(k -> k.startsWith("is_reload_")));
    }

    @Test
    void otherJobRecordsFillBothEntriesAndAnActionChangeKeepsTheBeforeRows() {
        View view = newBill();
        view.set("bb_em_tid", 1);
        DynamicObject bill = bill(view);
        // Wang Fang has no other job record, so the after entry starts empty.
        assertEquals(0, bill.getDynamicObjectCollection("entry_a_emppos").size());

        view.set("bb_em_tid", 4);
        view.set("affaction", 31);
        // Zhou Tao's primary 304 is the main record, and his part-time 305 fills one row in each
        // entry, with Logistics leader 6 and type 0.
        assertEquals(304L, bill.getLong("bb_po_tid"));
        DynamicObject before = bill.getDynamicObjectCollection("entry_b_emppos").get(0);
        DynamicObject after = bill.getDynamicObjectCollection("entry_a_emppos").get(0);
        assertEquals(List.of(305L, 4005L, 6L, "0"), List.of(before.getLong("b_po_tid"),
                before.getLong("b_po_positionbo"), before.getLong("b_su_superior"), before.getString("b_po_chgtype")));
        assertEquals(List.of(305L, 6L, "0"), List.of(after.getLong("a_po_tid"), after.getLong("a_su_defsuperior"),
                after.getString("a_po_chgtype")));

        // Editing the after row's position to 406 marks it 3; moving the before row to Sales gives
        // it Sales leader 2 as superior.
        view.set("a_po_position", 406, 0);
        view.set("b_po_adminorg", 301, 0);
        assertEquals("3", after.getString("a_po_chgtype"));
        assertEquals(2L, before.getLong("b_su_superior"));
        // Action 33 keeps the edited before row, now typed 3, but reloads the after row back to
        // position 405 and type 0.
        view.set("affaction", 33);
        assertEquals(1, bill.getDynamicObjectCollection("entry_b_emppos").size());
        assertEquals(List.of("3", 301L), List.of(before.getString("b_po_chgtype"), before.getLong("b_po_adminorg")));
        assertEquals(List.of("0", 405L), List.of(bill.getString("entry_a_emppos.a_po_chgtype"),
                bill.getLong("entry_a_emppos.a_po_position")));
    }

    @Test
    void anActionChangeKeepsTheEditedAfterName() {
        View view = newBill();
        view.set("bb_em_tid", 1);
        view.set("affaction", 31);
        view.set("ba_em_name", "Wang Fang-Li");
        view.set("affaction", 32);
        assertEquals(List.of("Wang Fang-Li", "E001", "Wang Fang"), List.of(bill(view).getString("ba_em_name"),
                bill(view).getString("ba_em_number"), bill(view).getString("bb_em_name")));
    }

    @Test
    void orgEditsRebuildCompanionsSuperiorsAndManageOrg() {
        View view = newBill();
        view.set("bb_em_tid", 1);
        view.set("ba_po_adminorg", 302);
        DynamicObject bill = bill(view);
        assertEquals(3002L, bill.getLong("ba_po_adminorgbo"));
        assertEquals(3L, bill.getLong("ba_su_defsuperior"));
        assertEquals(301L, bill.getLong("bb_a_manageadminorg"));
        assertEquals(601L, bill.getLong("bb_a_org"));

        view.set("bb_a_chgtype", "3");
        assertEquals(302L, bill.getLong("bb_a_manageadminorg"));
        assertEquals(602L, bill.getLong("bb_a_org"));

        view.set("ba_a_chgtype", "2");
        assertEquals(301L, bill.getLong("bb_a_manageadminorg"));
        assertEquals(302L, bill.getLong("ba_a_manageadminorg"));
        assertEquals(602L, bill.getLong("ba_a_org"));
        assertEquals(3002L, bill.getLong("ba_a_manageadminorgbo"));
    }

    @Test
    void entryRowsNeedEmployeeAndActionAndTrackTheirChangeType() {
        View view = newBill();
        Map<String, Object> entry = Map.of("entryId", "entry_b_emppos");
        // With no employee and no action, the new-row operation adds nothing and shows a tip
        // instead.
        view.op("b_newentry", entry);
        assertEquals(List.of("tip: 请先选择员工和变动操作。"), view.notifications());
        assertEquals(0, bill(view).getDynamicObjectCollection("entry_b_emppos").size());

        // Bill 72 has an employee, an action and one row in each entry, so the operation can add a
        // second before row.
        row(NEW_BILL, "id", 72, "bb_em_tid", 1, "affaction", 31,
                "entry_b_emppos", List.of(Map.of("b_po_chgtype", "0")), "entry_a_emppos", List.of(Map.of("a_po_chgtype", "0")));
        view = Host.open(NEW_BILL, null, 72, null);
        view.op("b_newentry", entry);
        List<DynamicObject> rows = bill(view).getDynamicObjectCollection("entry_b_emppos");
        // A new row starts at change type 2 and keeps it through an edit, while editing the
        // existing type 0 row turns it into 3.
        assertEquals("2", rows.get(1).getString("b_po_chgtype"));
        view.set("b_su_superior", 2, 1);
        view.set("b_su_superior", 2, 0);
        assertEquals("2", rows.get(1).getString("b_po_chgtype"));
        assertEquals("3", rows.get(0).getString("b_po_chgtype"));
    }

    @Test
    void rowSuperiorsFollowTheEditedSide() {
        // The after row carries its own superior 2, which before-side edits leave alone.
        row(NEW_BILL, "id", 72, "bb_em_tid", 1, "entry_b_emppos", List.of(Map.of("b_po_chgtype", "0")),
                "entry_a_emppos", List.of(Map.of("a_po_chgtype", "0", "a_su_superior", 2)));
        View view = Host.open(NEW_BILL, null, 72, null);
        // Moving the before row to R&D gives it R&D leader 3 as superior, and position 401 fills
        // bo 4001.
        view.set("b_po_adminorg", 302, 0);
        view.set("b_po_position", 401, 0);
        DynamicObject bill = bill(view);
        assertEquals(3L, bill.getLong("entry_b_emppos.b_su_superior"));
        assertEquals(4001L, bill.getLong("entry_b_emppos.b_po_positionbo"));
        assertEquals(2L, bill.getLong("entry_a_emppos.a_su_superior"));

        // After-side edits set the after default superior from Sales, while the before superior
        // stays 3.
        view.set("a_po_adminorg", 301, 0);
        view.set("a_po_job", 501, 0);
        assertEquals(2L, bill.getLong("entry_a_emppos.a_su_defsuperior"));
        assertEquals(3L, bill.getLong("entry_b_emppos.b_su_superior"));
    }

    @Test
    void lookupsFollowBillSourceAndTheActionsLabourLists() {
        View view = newBill();
        // The action lookup offers 31, 32 and 33 only: 34 has no bill source and 35 is disabled.
        assertEquals(List.of(31L, 32L, 33L), ids("hpfs_chgaction", view.f7("affaction").getListFilterParameter().getQFilters()));
        row("hbss_laborreltype", "id", 701);
        row("hbss_laborreltype", "id", 702);
        row("hbss_laborreltype", "id", 703);
        // With no action yet, the labour relation lookup gets no filter.
        view.f7("ba_e_laborreltype");
        assertEquals(List.of(), view.f7Filters("ba_e_laborreltype"));
        view.set("affaction", 31);
        view.f7("ba_e_laborreltype");
        // Action 31 limits the lookup to its listed types 701 and 702, which leaves 703 out.
        assertEquals(List.of(701L, 702L), ids("hbss_laborreltype", view.f7Filters("ba_e_laborreltype")));
        view.f7("ba_e_laborrelstatus");
        // Labour relation status gets no filter even once an action is set.
        assertEquals(List.of(), view.f7Filters("ba_e_laborrelstatus"));
    }

    private static List<Object> ids(String entity, List<QFilter> filters) {
        // Loads the rows the filters match and returns their primary keys in store order.
        return List.of(Store.load(entity, filters.toArray(new QFilter[0]))).stream().map(DynamicObject::getPkValue).toList();
    }
}
