/*
 * Drives the change-category edit form through Host: each case opens a new or stored category,
 * sets number and name, runs save, and reads the notifications and stored rows. The seed puts
 * action types 11 and 12 in different business domains, links category 1 to action type 11 and
 * leaves category 2 unlinked. This lets the cases tell apart clashes with action types, clashes
 * with other categories, and a category's own values.
 */
package kd.hr.hpfs.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import standin.Host;
import standin.Store;
import standin.View;

class ChgCategoryEditPluginTest {
    /**
     * The same single message appears whichever action-type field clashes, and the cases compare
     * whole notification lists against it.
     */
    private static final String ACTION_CLASH = "error: 编码或名称在消息协同中有重复，请修改。";

    @BeforeEach
    void seed() {
        Host.reset();
        Store.seed("hbss_actiontype", Map.of("id", 11L, "number", "A01", "name", "入职", "businessdomain", 103010L));
        Store.seed("hbss_actiontype", Map.of("id", 12L, "number", "A02", "name", "离职", "businessdomain", 103020L));
        Store.seed("hpfs_chgcategory", Map.of("id", 1L, "number", "C01", "name", "调动", "actiontype", 11L));
        Store.seed("hpfs_chgcategory", Map.of("id", 2L, "number", "C02", "name", "晋升"));
    }

    /**
     * A null pk opens an ADDNEW form and any other pk opens that stored category in EDIT; save
     * runs only after both fields are set.
     */
    private static View save(Long pk, String number, String name) {
        View view = Host.open("hpfs_chgcategory", pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT, pk, null);
        view.set("number", number);
        view.set("name", name);
        view.op("save");
        return view;
    }

    private static List<Map<String, Object>> categories() {
        return Store.rows("hpfs_chgcategory");
    }

    @Nested
    class NewCategory {
        @Test
        void numberOrNameHeldByAnActionTypeIsRefused() {
            // Number A02 alone, then name 离职 alone, each match action type 12 and are refused, so
            // only the two seeded rows remain.
            assertEquals(List.of(ACTION_CLASH), save(null, "A02", "新类别").notifications());
            assertEquals(List.of(ACTION_CLASH), save(null, "C09", "离职").notifications());
            assertEquals(2, categories().size());
        }

        @Test
        void bothFieldsOfOneActionTypeInDomain103010LinkIt() {
            // Number and name both equal action type 11, in domain 103010, so the save passes and
            // the new third row is linked to 11.
            View view = save(null, "A01", "入职");
            assertTrue(view.notifications().isEmpty());
            assertEquals(3, categories().size());
            assertEquals(11L, categories().get(2).get("actiontype"));
        }

        @Test
        void bothFieldsOfAnActionTypeInAnotherDomainAreRefused() {
            assertEquals(List.of(ACTION_CLASH), save(null, "A02", "离职").notifications());
        }

        @Test
        void uniqueValuesAreTrimmedBeforeComparing() {
            // ' A01 ' trims to A01 and clashes, while ' C09 ' matches nothing; only the second
            // save adds a row, which gives three rows.
            assertEquals(List.of(ACTION_CLASH), save(null, " A01 ", "新类别").notifications());
            assertTrue(save(null, " C09 ", "新类别").notifications().isEmpty());
            assertEquals(3, categories().size());
        }
    }

    @Nested
    class ExistingCategory {
        @Test
        void numberHeldByAnotherCategoryIsRefusedFirst() {
            // Both number C02 and the name belong to category 2, yet only the number message
            // appears, so the number check runs first and ends the save.
            assertEquals(List.of("error: 编码已存在，请修改。"), save(1L, "C02", "晋升").notifications());
        }

        @Test
        void nameHeldByAnotherCategoryIsRefused() {
            assertEquals(List.of("error: 名称已存在，请修改。"), save(1L, "C01", "晋升").notifications());
        }

        @Test
        void onlyItsOwnLinkedActionTypeMayHoldItsValues() {
            // Category 1 may take the values of its linked action type 11; mixing action type 12's
            // number is refused, so the stored number stays A01 from the first save.
            assertTrue(save(1L, "A01", "入职").notifications().isEmpty());
            assertEquals(List.of(ACTION_CLASH), save(1L, "A02", "调动").notifications());
            assertEquals("A01", categories().stream().filter(r -> Long.valueOf(1L).equals(r.get("id")))
                    .findFirst().orElseThrow().get("number"));
        }

        @Test
        void unchangedValuesSave() {
            assertTrue(save(2L, "C02", "晋升").notifications().isEmpty());
        }
    }
}
