/*
 * Seeds the organisations, positions, employees, assignments, job records, field mapping and
 * change actions that the change bill tests read, after resetting the host. row pairs its varargs
 * into an insertion-ordered map and returns what Store.seed returns; bill reads the data entity of
 * a view's model. Order matters where tests expect the first match to be skipped, as with the
 * former record 20 placed before 21.
 */
package kd.hr.hpfs.formplugin.perchg;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Host;
import standin.Store;
import standin.View;

/**
 * Shared seeding for the change bill tests: Sales (301, leader Li Lei 2) and R&D (302, leader Zhao Min 3);
 * Wang Fang (1) is a clerk in Sales with assignment 11 and job record 21. Zhou Tao (4) is a clerk in Sales (304,
 * assignment 14) and part-time warehouse keeper (405) in Logistics (303, led by He Min 6) with job record 305.
 */
final class PerChgData {

    /**
     * Entity number of the new change bill, also named as the bill source of actions 31, 32, 33
     * and 35.
     */
    static final String NEW_BILL = "hpfs_perchgnewbill";

    private PerChgData() {
    }

    static void seed() {
        Host.reset();
        // Each organisation and position has a boid besides its id, and the bo fields are compared
        // against these, e.g. Sales 301 gives 3001.
        row("haos_adminorghr", "id", 301, "name", "Sales", "boid", 3001);
        row("haos_adminorghr", "id", 302, "name", "R&D", "boid", 3002);
        row("hbpm_positionhr", "id", 401, "boid", 4001);
        // 402, 403 and 406 are leader positions; their holders 2, 3 and 6 serve as superiors in
        // Sales, R&D and Logistics.
        row("hbpm_positionhr", "id", 402, "boid", 4002, "isleader", true);
        row("hbpm_positionhr", "id", 403, "boid", 4003, "isleader", true);
        row("hbpm_positionhr", "id", 404, "boid", 4004);
        row("haos_adminorghr", "id", 303, "name", "Logistics", "boid", 3003);
        row("hbpm_positionhr", "id", 405, "boid", 4005);
        row("hbpm_positionhr", "id", 406, "boid", 4006, "isleader", true);
        // hrbu_strategy maps org bo 3001 to 601 and 3002 to 602; Logistics 3003 has no entry.
        row("hrbu_strategy", "org", 3001, "hrbu", 601);
        row("hrbu_strategy", "org", 3002, "hrbu", 602);
        row("hrpi_employee", "id", 1, "number", "E001", "name", "Wang Fang");
        row("hrpi_employee", "id", 2, "name", "Li Lei");
        row("hrpi_employee", "id", 3, "name", "Zhao Min");
        row("hrpi_employee", "id", 4, "name", "Zhou Tao");
        row("hrpi_employee", "id", 6, "name", "He Min");
        // Employee 9 is flagged deleted, so a bill pointing at it closes on open.
        row("hrpi_employee", "id", 9, "name", "Gone", "isdeleted", true);
        row("hrpi_assignment", "id", 14, "employee", 4, "isprimary", true, "adminorg", 301);
        // Wang Fang's primary assignment 11 carries org 601, which the new bill copies into
        // ba_a_org.
        row("hrpi_assignment", "id", 11, "employee", 1, "isprimary", true, "org", 601, "adminorg", 301);
        // a former, no longer effective job record comes first and must not be loaded
        row("hrpi_empposorgrel", "id", 20, "employee", 1, "adminorg", 302, "position", 404, "isprimary", true, "businessstatus", "0");
        row("hrpi_empposorgrel", "id", 21, "employee", 1, "assignment", 11, "adminorg", 301, "position", 401, "job", 501, "isprimary", true);
        row("hrpi_empposorgrel", "id", 22, "employee", 2, "adminorg", 301, "position", 402, "isprimary", true);
        row("hrpi_empposorgrel", "id", 23, "employee", 3, "adminorg", 302, "position", 403, "isprimary", true);
        row("hrpi_empposorgrel", "id", 304, "employee", 4, "assignment", 14, "adminorg", 301, "position", 401, "isprimary", true);
        // 305 is Zhou Tao's record without isprimary, the part-time one that fills the
        // other-records entries.
        row("hrpi_empposorgrel", "id", 305, "employee", 4, "adminorg", 303, "position", 405);
        row("hrpi_empposorgrel", "id", 306, "employee", 6, "adminorg", 303, "position", 406, "isprimary", true);
        // The mapping below targets hrpi_employee, so that entity number is seeded as a
        // bos_entityobject row.
        row("bos_entityobject", "id", "hrpi_employee", "number", "hrpi_employee");
        // Mapping 41 tags extension field ba_ex_remark under panel n_extinfo_fields, to be loaded
        // with person info.
        row("hpfs_filemapping", "id", 41, "entryentity", List.of(Map.of("sourceentry", "n_extinfo_fields",
                "targetentity", "hrpi_employee",
                "subentryentity", List.of(Map.of("loadpersoninfo", true, "sourcefieldtag", "ba_ex_remark")))));
        // transfer: the after job record changes ("3")
        row("hpfs_chgaction", "id", 31, "enable", true, "mulbillsource", List.of(NEW_BILL),
                "entryentity", List.of(Map.of("chgtype", "0"), Map.of("chgtype", "3")),
                "mulemplaborreltype", List.of(701, 702));
        // new assignment, mapped extension fields cleared
        row("hpfs_chgaction", "id", 32, "enable", true, "mulbillsource", List.of(NEW_BILL), "createnewassign", true,
                "filemapping", 41, "entryentity", List.of(Map.of("chgtype", "0"), Map.of("chgtype", "3")));
        // keeps the after sections
        row("hpfs_chgaction", "id", 33, "enable", true, "mulbillsource", List.of(NEW_BILL),
                "entryentity", List.of(Map.of("chgtype", "0"), Map.of("chgtype", "1")));
        // Action 34 names no bill source, so the new bill's action lookup leaves it out.
        row("hpfs_chgaction", "id", 34, "enable", true, "createnewpersoninfo", true, "createnewassign", true);
        // Action 35 names the new bill but is disabled, so the lookup also leaves it out.
        row("hpfs_chgaction", "id", 35, "enable", false, "mulbillsource", List.of(NEW_BILL));
    }

    static Object row(String entity, Object... keyValues) {
        Map<String, Object> raw = new LinkedHashMap<>();
        // Pairs keys and values in turn; an odd count fails at the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            raw.put((String) keyValues[i], keyValues[i + 1]);
        }
        return Store.seed(entity, raw);
    }

    static DynamicObject bill(View view) {
        return view.model().getDataEntity();
    }
}
