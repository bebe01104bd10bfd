// Stand-in for the tax base module's org-group helper: the validity filter of a group row at a date.
package kd.taxc.bdtaxr.common.tctb.common.util;

import java.util.Date;

import kd.bos.orm.query.QFilter;

public class OrgUtils {

    /** effectdate on or before the date, and invaliddate empty or on/after it. */
    public static QFilter getQFilter(Date date) {
        return new QFilter("effectdate", "<=", date)
                .and(new QFilter("invaliddate", ">=", date).or(new QFilter("invaliddate", "is null", null)));
    }
}
