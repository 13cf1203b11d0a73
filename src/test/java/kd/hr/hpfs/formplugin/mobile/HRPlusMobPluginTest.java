/*
 * Opens the HR mobile home page and clicks its three panels, checking that they open their forms
 * in click order and that only the second, the quit application page, is shown as a bill while the
 * other two use plain form parameters.
 */
package kd.hr.hpfs.formplugin.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import standin.Host;
import standin.View;

class HRPlusMobPluginTest {

    @Test
    void eachPanelOpensItsMobilePage() {
        Host.reset();
        View view = Host.open("hpfs_hrplusmob", null, null, null);
        view.click("hompanel");
        view.click("htmpanel");
        view.click("hspmpanel");
        List<FormShowParameter> shown = view.shown();
        assertEquals(List.of("hom_welcome", "htm_quitapplyemp_mob", "hspm_moberhome"),
                shown.stream().map(FormShowParameter::getFormId).toList());
        assertFalse(shown.get(0) instanceof BillShowParameter);
        assertTrue(shown.get(1) instanceof BillShowParameter);
        assertFalse(shown.get(2) instanceof BillShowParameter);
    }
}
