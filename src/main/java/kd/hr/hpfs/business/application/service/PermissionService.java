/*
 * Asks the HR permission service of app "hrcs" which HR organizations a user may access, then
 * turns the answer into a list of ids, or null when the user holds every organization.
 */
package kd.hr.hpfs.business.application.service;

import java.util.HashMap;
import java.util.List;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * 权限服务
 */
public final class PermissionService {

    private PermissionService() {
    }

    /**
     * 用户有权限的人力组织，拥有全部组织权限时返回null
     */
    public static List<Long> getUserHasPermOrgs(long userId, boolean includeDisabled) {
        // Arguments are positional: user id, fixed identifiers, the includeDisabled flag and an
        // empty options map; the untyped result is cast to AuthorizedOrgResult.
        AuthorizedOrgResult result = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSBizDataPermissionService", "getUserHROrgs",
                new Object[]{userId, "hpfs", "hpfs_appparamconfig", "47150e89000000ac", includeDisabled, new HashMap<>()});
        return result.isHasAllOrgPerm() ? null : result.getHasPermOrgs();
    }
}
