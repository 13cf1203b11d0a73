/*
 * Builds the data that the parameter-centre tests start from and opens the centre form. seed
 * starts with Host.reset and sets the user context, so it comes before open in every case.
 */
package kd.hr.hpfs.formplugin.appconfig;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import standin.Host;
import standin.Store;
import standin.View;

/**
 * 参数中心测试数据：用户1001有人力组织100的权限，组织100、200在人力视图25中，100是人力根组织
 */
final class ParamCentreFixture {
    static final long USER = 1001L;

    private ParamCentreFixture() {
    }

    static void seed(String hdmValue) {
        Host.reset();
        // Context org 100 is the org that the centre selects when it opens.
        Host.context(USER, 100L, "zh_CN");
        Store.seed("bos_org", Map.of("id", 100L, "name", "总部人力"));
        Store.seed("bos_org", Map.of("id", 200L, "name", "分部人力"));
        Store.seed("org_view", Map.of("org", 100L, "view", 25L));
        Store.seed("org_view", Map.of("org", 200L, "view", 25L));
        Store.seed("perm_org", Map.of("user", USER, "org", 100L));
        Store.seed("param_acctbook", Map.of("app", "hpfs", "org", 100L, "acctbook", 7L));
        Store.seed("bos_app", Map.of("id", "APP1", "number", "hpfs"));
        Store.seed("hr_rootorg", Map.of("id", 100L));
        // A null hdmValue seeds no config row, which gives the tests their absent-value case.
        if (hdmValue != null) {
            Store.seed("hpfs_devparamconfig", Map.of("businesskey", "hdm_evaluationjobisctr", "businessvalue", hdmValue));
        }
    }

    static View open() {
        return Host.open("hpfs_appparamconfig", OperationStatus.ADDNEW, null, null);
    }

    /** the parameter form shown last in appparamflex */
    static View shownParam(View centre) {
        // Takes the last child, so after a node click or an org change it returns the newest
        // embedded form.
        List<View> children = centre.children();
        return children.get(children.size() - 1);
    }
}
