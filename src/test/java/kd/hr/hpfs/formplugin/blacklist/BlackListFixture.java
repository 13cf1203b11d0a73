/*
 * Seeds the data for the blacklist tests and drives plugin operations for them. seed resets the
 * host, sets the context and writes each row through row, which pairs its varargs into an
 * insertion-ordered map before passing it to Store.seed. interleave runs every plugin's before
 * event, then other work, then every after event with a result of the given success. addedNames
 * and logOps read stored rows back so tests can assert on what was saved and logged.
 */
package kd.hr.hpfs.formplugin.blacklist;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import standin.Host;
import standin.Store;
import standin.View;

/** Shared seed: an external person (1), a system person (2, employee 11) and employees 12 (on board) and 13. */
final class BlackListFixture {
    /**
     * ID_A is the card number on seeded blacklist row 1; ID_B is on no seeded row, so an import
     * can add a person with it.
     */
    static final String ID_A = "11010519491231002X";
    static final String ID_B = "110101199003071233";

    private BlackListFixture() {
    }

    static void seed() {
        Host.reset();
        Host.context(1001L, 100L, "zh_CN");
        row("hbss_credentialstype", "id", 1010L, "name", "居民身份证");
        row("hbss_credentialstype", "id", 1020L, "name", "护照");
        row("hbss_blackreason", "id", 7L, "name", "违规");
        row("hbss_rmblackreason", "id", 8L, "name", "误加");
        row("haos_adminorghr", "id", 300L, "name", "Sales");
        // Row 1 is an external person whose phone already carries its +86 prefix and who has one
        // identity card row holding ID_A; the import rejects duplicates by matching these.
        row("hpfs_blacklist", "id", 1L, "number", "BL001", "name", "Li Lei", "phone", "+86-111", "businessstatus", "1",
                "issysperson", false, "entryentity", List.of(Map.of("cardtype", 1010L, "cardnumber", ID_A)));
        // Row 2 is a system person tied to employee 11, with reason 7 taken from the seeded
        // hbss_blackreason row.
        row("hpfs_blacklist", "id", 2L, "number", "BL002", "name", "Zhao", "phone", "133", "businessstatus", "1",
                "issysperson", true, "employee", 11L, "toreason", 7L, "reasondetail", "x");
        row("hrpi_employee", "id", 11L, "name", "Zhao");
        row("hrpi_employee", "id", 12L, "name", "Qian", "empnumber", "E12", "phone", "138", "emppicture", "p.png");
        row("hrpi_employee", "id", 13L, "name", "Sun");
        row("hrpi_empposorgrel", "id", 412L, "employee", 12L, "assignment", 212L, "adminorg", 300L, "isprimary", true);
        // Employee 12 has two primary records in Sales; only 412 has an assignment and lacks
        // iscurrentversion set to false.
        row("hrpi_empposorgrel", "id", 413L, "employee", 12L, "adminorg", 300L, "isprimary", true, "iscurrentversion", false);
        row("hrpi_empentrel", "employee", 12L, "iscurrentdata", true, "ishired", false);
        row("hrpi_empentrel", "employee", 13L, "iscurrentdata", true, "ishired", true);
    }

    static void row(String entity, Object... kv) {
        Map<String, Object> raw = new LinkedHashMap<>();
        // kv holds key, value pairs in turn; an odd length throws ArrayIndexOutOfBoundsException
        // at the last key, and a non-String key throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) {
            raw.put((String) kv[i], kv[i + 1]);
        }
        Store.seed(entity, raw);
    }

    /** runs the view's operation with another user's work between its before and after events, as on one server */
    static void interleave(View view, String key, boolean success, Runnable between) {
        FormOperate op = new FormOperate();
        op.setOperateKey(key);
        // Every before event runs ahead of between, so the other work sees whatever each plugin
        // set up in beforeDoOperation, as when two users share one server.
        view.plugins().forEach(p -> p.beforeDoOperation(new BeforeDoOperationEventArgs(op)));
        between.run();
        OperationResult result = new OperationResult();
        result.setSuccess(success);
        // The same op instance reaches both events, so plugins see one operation key; success is
        // carried on the result the after handlers read.
        view.plugins().forEach(p -> p.afterDoOperation(new AfterDoOperationEventArgs(op, key, result)));
    }

    /** the names of the blacklist rows stored after the two seeded ones, in order */
    static List<Object> addedNames() {
        List<Map<String, Object>> rows = Store.rows("hpfs_blacklist");
        // subList(2, size) skips the two seeded rows, e.g. four stored rows yield the names of
        // rows 3 and 4; fewer than two rows throws.
        return rows.subList(2, rows.size()).stream().map(r -> r.get("name")).collect(Collectors.toList());
    }

    /** the stored log rows' operations, in order */
    static List<Object> logOps() {
        return Store.rows("hpfs_blacklistlog").stream().map(r -> r.get("operation")).collect(Collectors.toList());
    }
}
