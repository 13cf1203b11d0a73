/*
 * Opens a new person info config page and checks how the empexptype scope moves the include-before
 * tick between two checkboxes. Scope 1 shows isincludebefore, scope 2 shows isincludebeforecopy,
 * and each switch carries the tick into the box being shown; any other scope unticks and hides
 * both.
 */
package kd.hr.hpfs.formplugin.personinfo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import standin.Host;
import standin.View;

class HpfsPersonInfoConfigPluginTest {
    private View view;

    @BeforeEach
    void open() {
        Host.reset();
        view = Host.open("hpfs_personinfoconfig", OperationStatus.ADDNEW, null, null);
    }

    private boolean value(String key) {
        // Unboxes the model value, so a null value throws NullPointerException and a non-Boolean
        // throws ClassCastException.
        return (Boolean) view.model().getValue(key);
    }

    @Test
    void scopeChangesMoveTheTickIntoTheVisibleCheckbox() {
        // The page fills textfield with a preset notice when it opens.
        assertTrue(((String) view.model().getValue("textfield")).startsWith("由于企业管理或数据安全需要"));
        assertTrue(view.visible("isincludebefore"));
        assertFalse(view.visible("isincludebeforecopy"));

        view.set("isincludebefore", true);
        view.set("empexptype", "2");
        assertFalse(view.visible("isincludebefore"));
        assertTrue(view.visible("isincludebeforecopy"));
        assertTrue(value("isincludebeforecopy"));

        // Unticking the copy also unticks the hidden original.
        view.set("isincludebeforecopy", false);
        assertFalse(value("isincludebefore"));
        view.set("isincludebeforecopy", true);
        // The original is unticked while hidden, yet switching back to scope 1 takes its tick from
        // the copy.
        view.set("isincludebefore", false);
        view.set("empexptype", "1");
        assertTrue(view.visible("isincludebefore"));
        assertFalse(view.visible("isincludebeforecopy"));
        assertTrue(value("isincludebefore"));
    }

    @Test
    void anyOtherScopeUnticksAndHidesBoth() {
        view.set("isincludebefore", true);
        view.set("isincludebeforecopy", true);
        view.set("empexptype", "3");
        assertFalse(value("isincludebefore") || value("isincludebeforecopy"));
        assertFalse(view.visible("isincludebefore") || view.visible("isincludebeforecopy"));
    }
}
