/*
 * Walks the function-version form from load to save. The layout column of the entry grid is
 * enabled, and offers a filtered form list, only while a business object is chosen. The toolbar
 * operations switch the form's status.
 */
package kd.hr.hpfs.formplugin.appconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Host;
import standin.Store;
import standin.View;

class FunctionVersionEditPluginTest {

    @Test
    void layoutEntityFollowsBusinessObjectAndStatusFollowsOperations() {
        Host.reset();
        Store.seed("bos_entityobject", Map.of("id", 1L, "dentityid", "1X1DEJ7BT3VY"));
        Store.seed("bos_formmeta", Map.of("id", 5L, "number", "layout5"));
        Store.seed("bos_formmeta", Map.of("id", "248QHXB995T8", "number", "related"));
        Object pk = Store.seed("hpfs_functionversion", Map.of("entityobject", 1L,
                "entryentity", List.of(Map.of("layoutentity", 5L), Map.of("layoutentity", 5L))));
        View view = Host.open("hpfs_functionversion", null, pk, null);
        assertTrue(view.enabled("layoutentity", 0) && view.enabled("layoutentity", 1));
        // Running the layoutentity list filter against the seeded forms keeps only the form keyed
        // 248QHXB995T8, so form 5, already used in both rows, is not offered.
        QFilter[] related = view.f7("layoutentity").getListFilterParameter().getQFilters().toArray(new QFilter[0]);
        assertEquals(List.of("248QHXB995T8"), Arrays.stream(Store.load("bos_formmeta", related)).map(DynamicObject::getPkValue).toList());

        // Clearing the business object empties the layout value in every row, locks the column and
        // removes the F7, which then reads as null.
        view.set("entityobject", null);
        assertNull(view.model().getValue("layoutentity", 0));
        assertNull(view.model().getValue("layoutentity", 1));
        assertFalse(view.enabled("layoutentity", 0) || view.enabled("layoutentity", 1));
        assertNull(view.f7("layoutentity"));

        // Choosing the object again re-enables the column even in row 1, whose value was cleared.
        view.set("entityobject", 1L);
        assertTrue(view.enabled("layoutentity", 1));

        // save leaves the form in VIEW, and modify brings it back to EDIT.
        view.op("save");
        assertEquals(OperationStatus.VIEW, view.status());
        view.op("modify");
        assertEquals(OperationStatus.EDIT, view.status());
    }
}
