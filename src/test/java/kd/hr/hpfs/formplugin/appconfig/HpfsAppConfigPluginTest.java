/*
 * Checks that the app configuration form keeps the salarycomp and salarynocomp tick groups
 * exclusive. A tick in one group clears and locks the other group, and both groups unlock once
 * neither holds a tick. When a loaded record has ticks in both groups, the salarycomp group wins.
 */
package kd.hr.hpfs.formplugin.appconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import standin.Host;
import standin.Store;
import standin.View;

class HpfsAppConfigPluginTest {

    @BeforeEach
    void reset() {
        Host.reset();
    }

    @Test
    void tickingOneGroupClearsAndDisablesTheOther() {
        View view = Host.open("hpfs_appconfig", OperationStatus.ADDNEW, null, null);
        // salarynocompstd is ticked first, so ticking salarycompdetail must reset it to FALSE, not
        // merely disable it.
        view.set("salarynocompstd", true);
        view.set("salarycompdetail", true);
        assertEquals(Boolean.FALSE, view.model().getValue("salarynocompstd"));
        assertFalse(view.enabled("salarynocompstd"));
        assertFalse(view.enabled("salarynocompdetail"));
        assertTrue(view.enabled("salarycompstd"));

        // Unticking leaves no tick in either group, because salarynocompstd was already cleared,
        // so both groups open again.
        view.set("salarycompdetail", false);
        assertTrue(view.enabled("salarynocompstd"));
        assertTrue(view.enabled("salarycompstd"));

        view.set("salarynocompdetail", true);
        assertFalse(view.enabled("salarycompstd"));
        assertFalse(view.enabled("salarycompdetail"));
        assertTrue(view.enabled("salarynocompstd"));
    }

    @Test
    void loadedTicksInBothGroupsKeepTheCompliantOnes() {
        // The seeded row holds ticks in both groups; loading keeps salarycompstd and clears and
        // locks the salarynocomp pair.
        Object pk = Store.seed("hpfs_appconfig", Map.of("salarycompstd", true, "salarynocompstd", true, "salarynocompdetail", true));
        View view = Host.open("hpfs_appconfig", null, pk, null);
        assertEquals(Boolean.TRUE, view.model().getValue("salarycompstd"));
        assertEquals(Boolean.FALSE, view.model().getValue("salarynocompstd"));
        assertEquals(Boolean.FALSE, view.model().getValue("salarynocompdetail"));
        assertFalse(view.enabled("salarynocompdetail"));
    }
}
