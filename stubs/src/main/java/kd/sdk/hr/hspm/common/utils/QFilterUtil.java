// Stand-in for the host platform: the person file app's shared filters.
package kd.sdk.hr.hspm.common.utils;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;

public final class QFilterUtil {
    private QFilterUtil() {
    }

    /** data in force: status 1 (effective) or 2 (awaiting effect) */
    public static QFilter getDataStatusFilter() {
        return new QFilter("datastatus", "in", Arrays.asList("1", "2"));
    }
}
