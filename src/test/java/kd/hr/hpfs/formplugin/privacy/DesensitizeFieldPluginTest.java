/*
 * Checks field masking on two person pages, driven by config rows seeded into hpfs_devparamconfig
 * before each open. openPerson seeds an on-off switch and a JSON field list for hspm_pernontsprop.
 * The tests then check the displayed values, the model value, the inserted eye controls and the
 * client actions. openContact seeds a collect list whose multiField entry matches keys by prefix,
 * plus an optional list of pages where only the exact key counts. Config must be seeded before
 * Host.open, since the masking is expected right after opening.
 */
package kd.hr.hpfs.formplugin.privacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import standin.Host;
import standin.Store;
import standin.View;

class DesensitizeFieldPluginTest {
    /**
     * Eleven digits. The expected mask keeps the first and last digit and puts nine stars between
     * them, so 13812345678 becomes 1*********8.
     */
    private static final String PHONE = "13812345678";

    @BeforeEach
    void seed() {
        Host.reset();
        Store.seed("hspm_pernontsprop", Map.of("id", 5L, "phone", PHONE, "email", "wf@example.com"));
        // Both entities use id 5. hspm_percontact adds phonebak, so the prefix match has a second
        // field to hit.
        Store.seed("hspm_percontact", Map.of("id", 5L, "phone", PHONE, "phonebak", "13900001111", "email", "wf@example.com"));
    }

    private static void config(String key, String value, boolean large) {
        // Each call adds one config row keyed by businesskey. The value goes to businessvalue, or
        // to largevalue when large is true, which is how the JSON lists are stored.
        Store.seed("hpfs_devparamconfig", Map.of("businesskey", key, large ? "largevalue" : "businessvalue", value));
    }

    /**
     * Builds one field entry as JSON text, using the same key for showFieldKey and fieldKey.
     * eyeKey is left out entirely when eye is null, which is the case the no-eye test covers.
     */
    private static String field(String show, String eye) {
        return "{\"showFieldKey\":\"" + show + "\",\"fieldKey\":\"" + show + "\",\"pageKey\":\"hrpi_pernontsprop\""
                + (eye == null ? "" : ",\"eyeKey\":\"" + eye + "\"") + "}";
    }

    /**
     * Seeds the switch and a field list for showPageKey hspm_pernontsprop, then opens record 5
     * with the given status.
     */
    private static View openPerson(String enable, OperationStatus status, String... fields) {
        config("desensitize_enable", enable, false);
        config("hspm_desensitize_field", "[{\"showPageKey\":\"hspm_pernontsprop\",\"desensitizeInfoGroupFields\":["
                + String.join(",", fields) + "]}]", true);
        return Host.open("hspm_pernontsprop", status, 5L, null);
    }

    @Test
    void clickViewFieldIsMaskedUntilItsEyeIsClicked() {
        View view = openPerson("true", null, field("phone", "phone_eye"));
        // fieldProps carries what is displayed, while model() still holds the real number, so the
        // mask must not be written into the data.
        assertEquals("1*********8", view.fieldProps().get("phone"));
        assertEquals(PHONE, view.model().getValue("phone"));
        // The phone field and its eye are inserted together into phonepanelap, in that order.
        assertEquals(List.of("phone", "phone_eye"), view.inserted().get("phonepanelap"));
        assertTrue(view.actions().isEmpty());

        // Clicking the eye shows the real value and hides the eye itself.
        view.click("phone_eye");
        assertEquals(PHONE, view.fieldProps().get("phone"));
        assertFalse(view.visible("phone_eye"));
    }

    @Test
    void withoutEyeKeyThePrivacyStateIsSentOnce() {
        View view = openPerson("true", null, field("phone", null));
        // Even after a refresh operation exactly one action is expected, so the privacy state must
        // not be sent a second time.
        view.op("refresh");
        assertEquals(1, view.actions().size());
        Object[] action = view.actions().get(0);
        assertEquals("updateControlMetadata", action[0]);
        // With no eye, the field's metadata is updated to mark it private with details allowed.
        assertEquals(List.of("phone", Map.of("item", Map.of("privacy", Map.of("isprivacy", true, "canshowdetail", true)))),
                action[1]);
        assertTrue(view.inserted().isEmpty());
    }

    @Test
    void plainTextFieldKeepsItsValueAndGetsNoEye() {
        View view = openPerson("true", null, field("email", "email_eye"));
        // The email field is expected to get no mask, no eye and no action, even though an eye key
        // is configured for it.
        assertTrue(view.fieldProps().isEmpty() && view.inserted().isEmpty() && view.actions().isEmpty());
    }

    @Test
    void addNewOrASwitchedOffSwitchChangesNothing() {
        View added = openPerson("true", OperationStatus.ADDNEW, field("phone", null));
        assertTrue(added.fieldProps().isEmpty() && added.actions().isEmpty());
        // seed() is called again to start over, so the false switch row is not mixed with the true
        // row from the first open.
        seed();
        View off = openPerson("false", null, field("phone", null));
        assertTrue(off.fieldProps().isEmpty() && off.actions().isEmpty());
    }

    /**
     * A null value seeds no filter row at all. That must act like a list that leaves this page
     * out.
     */
    private static View openContact(String singlePageKeys) {
        if (singlePageKeys != null) {
            config("filter_single_page_keys", singlePageKeys, true);
        }
        // Gives the single field entry multiField true by inserting it before the closing brace of
        // the JSON built by field.
        config("hspm_collect_desensitize_field", "[" + field("phone", null).replace("}", ",\"multiField\":true}") + "]", true);
        return Host.open("hspm_percontact", null, 5L, null);
    }

    @Test
    void collectMasksEveryFieldStartingWithAMultiFieldKey() {
        // With the page absent from the filter, every field whose key starts with phone is masked.
        // phonebak, 13900001111, becomes 1*********1.
        assertEquals(Map.of("phone", "1*********8", "phonebak", "1*********1"), openContact("hspm_other").fieldProps());
        seed();
        assertEquals(Map.of("phone", "1*********8", "phonebak", "1*********1"), openContact(null).fieldProps());
    }

    @Test
    void collectMasksOnlyTheExactKeyOnAFilteredPage() {
        // Once hspm_percontact is in the comma-separated filter list, only the field named exactly
        // phone is masked.
        assertEquals(Map.of("phone", "1*********8"), openContact("hspm_other,hspm_percontact").fieldProps());
    }
}
