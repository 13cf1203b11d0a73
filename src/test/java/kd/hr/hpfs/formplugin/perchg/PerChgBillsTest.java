/*
 * Tests the change bills other than the new-bill template: the list's change record lookup, the
 * part-time bill's primary flag, and the hom and hdm bills' reactions to edits of action, employee
 * and job record. Every test starts from PerChgData.seed and adds the bill rows it needs through
 * row. Fields are then edited through View.set, and the bill entity is read back through bill.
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

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import standin.Host;
import standin.ListView;
import standin.View;

class PerChgBillsTest {

    @BeforeEach
    void seed() {
        PerChgData.seed();
    }

    @Test
    void listOpensTheChangeRecordOfOneBill() {
        // Bill 72 points at change record 81; bill 73 has none, which produces the second error
        // below.
        row("hpfs_chgrecord", "id", 81, "billno", "R1");
        row(NEW_BILL, "id", 72, "bb_em_tid", 1, "affrecord", 81);
        row(NEW_BILL, "id", 73, "bb_em_tid", 1);
        ListView list = Host.openList(NEW_BILL, null);
        list.select(72);
        list.op("query_affrecord");
        BillShowParameter shown = (BillShowParameter) list.shown().get(0);
        assertEquals(81L, ((Number) shown.getPkId()).longValue());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        // The child that opened holds billno R1, showing that record 81 was loaded by its pk.
        assertEquals("R1", bill(list.children().get(0)).getString("billno"));

        // Selecting two bills is refused before any lookup, and shown still holds only the first
        // form.
        list.select(72, 73);
        list.op("query_affrecord");
        list.select(73);
        list.op("query_affrecord");
        assertEquals(List.of("error: 一次只能操作一条数据。", "error: 单据未生成变动记录，无法查看人员同步明细。"),
                list.notifications());
        assertEquals(1, list.shown().size());
    }

    @Test
    void partTimeBillMakesTheAfterRecordPrimaryOnlyForANewAssignment() {
        View view = Host.open("hpfs_perchgpartbill", null, null, null);
        view.set("ba_a_chgtype", "2");
        // After change type 2 sets the after record primary, and type 3 clears it.
        assertTrue(bill(view).getBoolean("ba_po_isprimary"));
        view.set("ba_a_chgtype", "3");
        assertFalse(bill(view).getBoolean("ba_po_isprimary"));
    }

    @Test
    void homBillChangeTypesFollowTheAction() {
        // Action 34 creates new person info and a new assignment, so the bill opens with types 0,
        // 2, 0, 2.
        row("hpfs_perchghombill", "id", 75, "affaction", 34);
        View view = Host.open("hpfs_perchghombill", null, 75, null);
        DynamicObject bill = bill(view);
        assertEquals(List.of("0", "2", "0", "2"), chgTypes(bill));

        // Switching to action 33 leaves the types unchanged while no employee is chosen.
        view.set("affaction", 33);
        assertEquals(List.of("0", "2", "0", "2"), chgTypes(bill));
        // Choosing employee 1 under action 33 turns the types into 3, 0, 3, 0.
        view.set("bb_em_tid", 1);
        assertEquals(List.of("3", "0", "3", "0"), chgTypes(bill));
        // bb_em_chgtype went from "0" to "3": the employee was loaded
        assertEquals(21L, bill.getLong("bb_po_tid"));
        assertEquals(2L, bill.getLong("bb_su_superior"));

        view.set("affaction", 34);
        // Switching back to 34 restores 0, 2, 0, 2 even though an employee is loaded.
        assertEquals(List.of("0", "2", "0", "2"), chgTypes(bill));
        view.set("b_effectivedate", "2026-03-01");
        // The after entry date follows the bill's effective date.
        assertEquals(bill.getDate("b_effectivedate"), bill.getDate("ba_e_entrydate"));
    }

    /**
     * Order: before and after employee types, then before and after assignment types.
     */
    private static List<String> chgTypes(DynamicObject bill) {
        return List.of(bill.getString("bb_em_chgtype"), bill.getString("ba_em_chgtype"),
                bill.getString("bb_a_chgtype"), bill.getString("ba_a_chgtype"));
    }

    @Test
    void hdmBillLoadsOnlyWithPersonAndAction() {
        View view = Host.open("hpfs_perchghdmbill", null, null, null);
        // With no action yet, choosing the employee loads nothing.
        view.set("bb_em_tid", 1);
        assertNull(bill(view).get("bb_po_tid"));
        // Setting the action after the employee still loads nothing; only choosing the employee
        // again with an action in place does.
        view.set("affaction", 31);
        assertNull(bill(view).get("bb_po_tid"));
        view.set("bb_em_tid", null);
        view.set("bb_em_tid", 1);
        assertEquals(21L, bill(view).getLong("bb_po_tid"));

        view.set("bb_em_tid", null);
        // Choosing job record 22 fills in its employee, 2, and after position 402; the after
        // superior stays empty because 402 is the Sales leader position itself.
        view.set("bb_po_tid", 22);
        assertEquals(2L, bill(view).getLong("bb_em_tid"));
        assertEquals(402L, bill(view).getLong("ba_po_position"));
        assertNull(bill(view).get("ba_su_superior"));
    }

    @Test
    void hdmBillFollowsANewlyChosenEmployee() {
        row("hpfs_perchghdmbill", "id", 76, "bb_em_tid", 1, "bb_po_tid", 21, "affaction", 31);
        View view = Host.open("hpfs_perchghdmbill", null, 76, null);
        // Choosing Zhou Tao replaces the loaded data with his primary record 304, assignment 14
        // and Sales leader 2 as superior.
        view.set("bb_em_tid", 4);
        DynamicObject bill = bill(view);
        assertEquals(4L, bill.getLong("bb_em_tid"));
        assertEquals(304L, bill.getLong("bb_po_tid"));
        assertEquals(14L, bill.getLong("bb_a_tid"));
        assertEquals(2L, bill.getLong("bb_su_superior"));
    }
}
