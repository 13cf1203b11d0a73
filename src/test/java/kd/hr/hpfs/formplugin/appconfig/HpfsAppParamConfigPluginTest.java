/*
 * Exercises the parameter centre, which shows a tree of parameter apps and embeds the focused
 * app's parameter form in appparamflex for the chosen HR org. Each case seeds data through
 * ParamCentreFixture and opens the centre. It then reads the tree, the org field, the newest
 * embedded form and its custom params, or the sys_param rows, MQ messages, operation logs and
 * local cache written by donothing_saveparam. The seeded business value decides whether the hdm
 * node shows, and perm_org rows for the current org decide whether save is enabled.
 */
package kd.hr.hpfs.formplugin.appconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import standin.Host;
import standin.Store;
import standin.View;

class HpfsAppParamConfigPluginTest {

    private static List<String> childIds(View centre) {
        TreeView tree = centre.getControl("treeviewap");
        return tree.getNodes().get(0).getChildren().stream().map(TreeNode::getId).collect(Collectors.toList());
    }

    /**
     * orgfield holds a DynamicObject, and its id is the org that the centre currently uses.
     */
    private static long org(View centre) {
        return ((DynamicObject) centre.model().getValue("orgfield")).getLong("id");
    }

    @Test
    void openingShowsTreeDefaultOrgAndCommonForm() {
        ParamCentreFixture.seed("TRUE");
        View centre = ParamCentreFixture.open();

        TreeView tree = centre.getControl("treeviewap");
        assertEquals("核心人力云", tree.getNodes().get(0).getText());
        assertEquals(List.of("common", "hdm"), childIds(centre));
        // common takes the focus on open, so its parameter form is the one embedded.
        assertEquals("common", tree.getTreeState().getFocusNode().get("id"));
        assertEquals(100L, org(centre));
        View param = ParamCentreFixture.shownParam(centre);
        assertEquals("hpfs_commonparam", param.formId());
        Map<String, Object> custom = param.getFormShowParameter().getCustomParams();
        // orgid comes from the context org 100, and acctbookid 7 comes from the param_acctbook row
        // for hpfs and org 100.
        assertEquals(100L, ((Number) custom.get("orgid")).longValue());
        assertEquals(7L, ((Number) custom.get("acctbookid")).longValue());
        assertEquals("hpfs", custom.get("paramappid"));
        assertEquals("15", custom.get("viewtype"));
        assertEquals(param.getPageId(), centre.pageCache().get("paramviewid"));
        // A fresh centre starts editable: edit is hidden and save is enabled.
        assertFalse(centre.visible("edit"));
        assertTrue(centre.enabled("save"));
    }

    @ParameterizedTest
    @CsvSource(value = {"TRUE,true", "yes,false", "NONE,false"})
    void hdmNodeOnlyWhenBusinessValueIsTrue(String value, boolean shown) {
        ParamCentreFixture.seed("NONE".equals(value) ? null : value);
        View centre = ParamCentreFixture.open();
        assertEquals(shown ? List.of("common", "hdm") : List.of("common"), childIds(centre));
    }

    @Test
    void saveFollowsOrgPermissionAndOrgOutsideHrViewStaysEmpty() {
        ParamCentreFixture.seed(null);
        View centre = ParamCentreFixture.open();
        // Org 200 is in HR view 25, but the user has a perm_org row only for 100, so save turns
        // off.
        centre.set("orgfield", 200L);
        assertFalse(centre.enabled("save"));

        Store.seed("perm_org", Map.of("user", ParamCentreFixture.USER, "all", true));
        // Switching to 100 and back to 200 makes real value changes, so the permission check runs
        // again and picks up the new row flagged all.
        centre.set("orgfield", 100L);
        centre.set("orgfield", 200L);
        assertTrue(centre.enabled("save"));
        Store.rows("perm_org").clear();
        // With perm_org emptied, even the default org 100 leaves save off on a new centre.
        assertFalse(ParamCentreFixture.open().enabled("save"));

        // Default org 300 is outside HR view 25, so the org field stays empty and no parameter
        // form is embedded.
        Host.context(ParamCentreFixture.USER, 300L, "zh_CN");
        View other = ParamCentreFixture.open();
        assertNull(other.model().getValue("orgfield"));
        assertTrue(other.children().isEmpty());
    }

    @Test
    void nodeClickAndOrgChangeReshowTheFocusedForm() {
        ParamCentreFixture.seed("true");
        View centre = ParamCentreFixture.open();
        centre.node("hdm");
        assertEquals("hdm_param", ParamCentreFixture.shownParam(centre).formId());

        // Changing the org reshows the focused hdm form rather than common, and its orgid follows
        // the new org.
        centre.set("orgfield", 200L);
        View param = ParamCentreFixture.shownParam(centre);
        assertEquals("hdm_param", param.formId());
        assertEquals(200L, ((Number) param.getFormShowParameter().getCustomParam("orgid")).longValue());

        // A null org is not taken: the field still reads 200 afterwards.
        centre.set("orgfield", null);
        assertEquals(200L, org(centre));
    }

    @Test
    void toolbarSaveLocksAndEditUnlocksWithPermissionRecheck() {
        ParamCentreFixture.seed(null);
        View centre = ParamCentreFixture.open();
        // save locks the centre: save is hidden, edit is shown and the embedded form is disabled.
        centre.item("save");
        assertFalse(centre.visible("save"));
        assertTrue(centre.visible("edit"));
        assertFalse(centre.enabled("appparamflex"));

        // Permissions are swapped to org 200 only, so after edit unlocks the form, the recheck for
        // the current org 100 keeps save disabled.
        Store.rows("perm_org").clear();
        Store.seed("perm_org", Map.of("user", ParamCentreFixture.USER, "org", 200L));
        centre.item("edit");
        assertTrue(centre.visible("save"));
        assertFalse(centre.visible("edit"));
        assertTrue(centre.enabled("appparamflex"));
        assertFalse(centre.enabled("save"));
    }

    @Test
    void saveParamStoresValuesSendsMqLogsAndClearsRootCache() {
        ParamCentreFixture.seed(null);
        // With acctbookenable false, the stored row and the MQ message use acctbook 0 instead of
        // the 7 seeded for org 100.
        Store.seed("param_def", Map.of("app", "hpfs", "cloud", "", "acctbookenable", false));
        Host.localCache().put("standin_commonparameters", "cached");
        View centre = ParamCentreFixture.open();
        View param = ParamCentreFixture.shownParam(centre);
        param.set("kdsysparametermqregion", "hr");
        param.set("kdsysparametermqqueue", "q1");
        // The null enableblacklist is stored as true, and showhistory, which is never set, is left
        // out of the JSON.
        param.set("enableblacklist", null);
        centre.op("donothing_saveparam");

        Map<String, Object> saved = Store.rows("sys_param").get(0);
        assertEquals(100L, ((Number) saved.get("org")).longValue());
        assertEquals(0L, ((Number) saved.get("acctbook")).longValue());
        JSONObject data = JSON.parseObject((String) saved.get("data"));
        assertEquals(Boolean.TRUE, data.get("enableblacklist"));
        assertFalse(data.containsKey("showhistory"));
        assertEquals(List.of("success: 保存成功。"), centre.notifications());
        // The MQ message carries the same JSON string as the sys_param row, together with the app,
        // view type, org and account book.
        Map<?, ?> message = (Map<?, ?>) Host.mqMessages().get(0).get("message");
        assertEquals("hpfs", message.get("appId"));
        assertEquals("15", message.get("viewType"));
        assertEquals(100L, ((Number) message.get("orgId")).longValue());
        assertEquals(0L, ((Number) message.get("acctBookId")).longValue());
        assertEquals(saved.get("data"), message.get("data"));
        assertEquals(1, Host.opLogs().size());
        assertFalse(Host.localCache().containsKey("standin_commonparameters"));
    }

    @Test
    void saveParamUsesAcctBookWhenEnabledAndSendsNoMqWithoutQueue() {
        ParamCentreFixture.seed(null);
        // With acctbookenable true, acctbook 7 is stored; a region without a queue sends no MQ
        // message, but the operation is still logged.
        Store.seed("param_def", Map.of("app", "hpfs", "cloud", "", "acctbookenable", true));
        View centre = ParamCentreFixture.open();
        ParamCentreFixture.shownParam(centre).set("kdsysparametermqregion", "hr");
        centre.op("donothing_saveparam");

        assertEquals(7L, ((Number) Store.rows("sys_param").get(0).get("acctbook")).longValue());
        assertTrue(Host.mqMessages().isEmpty());
        assertEquals(1, Host.opLogs().size());
    }

    @Test
    void savedParametersFillTheFormsShownAfterwards() {
        ParamCentreFixture.seed("TRUE");
        View centre = ParamCentreFixture.open();
        ParamCentreFixture.shownParam(centre).set("showhistory", true);
        ParamCentreFixture.shownParam(centre).set("kdsysparametermqregion", "hr");
        // Saving under common and then under hdm writes one sys_param row per app, in that order,
        // and the common form shown afterwards is filled from its stored row.
        centre.op("donothing_saveparam");
        centre.node("hdm");
        centre.op("donothing_saveparam");
        centre.node("common");

        assertEquals(List.of("hpfs", "hdm"), Store.rows("sys_param").stream().map(r -> r.get("app")).collect(Collectors.toList()));
        View common = ParamCentreFixture.shownParam(centre);
        assertEquals(List.of(true, "hr"), List.of(common.model().getValue("showhistory"),
                common.model().getValue("kdsysparametermqregion")));
    }
}
