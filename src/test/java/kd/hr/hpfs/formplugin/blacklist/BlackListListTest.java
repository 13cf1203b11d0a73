/*
 * Drives the blacklist list page through the Host: list operations, the log list's viewlog column
 * and import. Each test starts from BlackListFixture.seed, so the two seeded blacklist rows come
 * first in the store. Notifications build up on the list across operations, and the first test
 * checks them as one ordered list at the end.
 */
package kd.hr.hpfs.formplugin.blacklist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import standin.Host;
import standin.ListView;
import standin.Store;
import standin.View;

class BlackListListTest {

    @BeforeEach
    void seed() {
        BlackListFixture.seed();
    }

    @Test
    void listOperationsOpenTheirForms() {
        ListView list = Host.openList("hpfs_blacklist", null);
        list.select(1L, 2L);
        // Two rows are selected, so modify is refused with an error and no child form opens.
        list.op("modify");
        assertEquals(List.of("error: 仅支持单个数据修改。"), list.notifications());
        assertTrue(list.children().isEmpty());

        list.hyperlink("name", 1L);
        assertEquals(OperationStatus.VIEW, list.children().get(0).status());
        // The hyperlink left the selection at rows 1 and 2, so this modify adds a second error,
        // checked at the end.
        list.op("modify");
        list.op("showlog");
        ListShowParameter log = (ListShowParameter) list.shown().get(1);
        assertEquals(List.of("bos_list", "hpfs_blacklistlog", ShowType.MainNewTabPage),
                List.of(log.getFormId(), log.getBillFormId(), log.getOpenStyle().getShowType()));

        list.op("rmblacklist");
        View remove = Host.page("hpfs_rmblacklist");
        assertEquals(ShowType.Modal, remove.getFormShowParameter().getOpenStyle().getShowType());
        // The removal dialog gets the selection as the custom parameter ids, which compares equal
        // to Integers 1 and 2 rather than the selected Long ids.
        assertEquals(List.of(1, 2), remove.getFormShowParameter().getCustomParam("ids"));
        // Confirming the dialog puts the success message on the list, after the two errors.
        remove.op("rmconfirm");
        list.op("addsysperson");
        // Closing the add-system-person page adds no notification: the list still holds exactly
        // three messages.
        Host.page("hpfs_addsysperson").close();
        assertEquals(List.of("error: 仅支持单个数据修改。", "error: 仅支持单个数据修改。", "success: 移除成功。"), list.notifications());
        list.select(2L);
        list.op("modify");
        // With a single row selected, modify opens a child in EDIT status, the last child added.
        assertEquals(OperationStatus.EDIT, list.children().get(list.children().size() - 1).status());
    }

    @Test
    void logListMarksOnlyUpdateRows() {
        // Log row 1 has operation 1 and row 2 has operation 3; only the latter gets viewlog, set
        // to its operation value.
        BlackListFixture.row("hpfs_blacklistlog", "id", 1L, "name", "Li Lei", "operation", "1");
        BlackListFixture.row("hpfs_blacklistlog", "id", 2L, "name", "Li Lei", "operation", "3");
        List<Map<String, Object>> rows = Host.openList("hpfs_blacklistlog", null).rows();
        assertNull(rows.get(0).get("viewlog"));
        assertEquals("3", rows.get(1).get("viewlog"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void importKeepsValidRowsAndLogsThem() {
        // Eight rows, each probing one check in order: no name, no contact at all, a card number
        // without a type, two badly formatted identity numbers, name with phone already listed,
        // name with card already listed, then one valid row.
        List<String> messages = Host.openList("hpfs_blacklist", null).importRows(List.of(
                Map.of("phone", "1"),
                Map.of("name", "A"),
                Map.of("name", "B", "cardnumberimport", BlackListFixture.ID_B),
                Map.of("name", "C", "cardtypeimport", 1010L, "cardnumberimport", "110101199003071234"),
                Map.of("name", "C", "cardtypeimport", 1010L, "cardnumberimport", "110101199002301236"),
                Map.of("name", "Li Lei", "locationcode", "86", "phonecode", "111"),
                Map.of("name", "Li Lei", "email", "l@x.cn", "cardtypeimport", 1010L, "cardnumberimport", BlackListFixture.ID_A),
                Map.of("name", "D", "locationcode", "86", "phonecode", "123456", "cardtypeimport", 1010L,
                        "cardnumberimport", BlackListFixture.ID_B)));
        // Messages use 1-based row numbers, and only the seven rejected rows get one.
        assertEquals(List.of("row 1: 姓名不能为空。", "row 2: 联系电话、邮箱、证件信息至少填写一项。",
                "row 3: 请填写完整的证件类型和证件号码。", "row 4: 身份证证件号码格式不正确，请检查。",
                "row 5: 身份证证件号码格式不正确，请检查。", "row 6: 根据姓名和联系电话，该人员已在黑名单中。",
                "row 7: 根据姓名和证件信息，该人员已在黑名单中。"), messages);
        // Index 2 is the first row after the two seeded ones: the valid row D, saved as non-system
        // with datasource 1 and its location and phone codes joined as +86-123456.
        Map<String, Object> saved = Store.rows("hpfs_blacklist").get(2);
        assertEquals(List.of("D", false, "1", "+86-123456"),
                List.of(saved.get("name"), saved.get("issysperson"), saved.get("datasource"), saved.get("phone")));
        List<Map<String, Object>> cards = (List<Map<String, Object>>) saved.get("entryentity");
        assertEquals(1, cards.size());
        assertEquals(List.of(1010L, BlackListFixture.ID_B), List.of(cards.get(0).get("cardtype"), cards.get(0).get("cardnumber")));
        // One log row, with operation 1, is written for the one saved person.
        assertEquals(List.of("1"), BlackListFixture.logOps());
    }
}
