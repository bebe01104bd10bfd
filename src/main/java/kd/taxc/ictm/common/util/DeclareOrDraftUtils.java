/*
 * Looks up an org's tax authority by reading its rows in the declaration main table, newest
 * modification first, and keeping the first non-zero taxauthority.id, or 0 when there is none.
 */
package kd.taxc.ictm.common.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;

/**
 * @Description: 申报表/底稿工具类
 */
public class DeclareOrDraftUtils {

    /**
     * 获取组织的主管税务机关：取该组织最近修改的、已填写主管税务机关的申报表或底稿上的税务机关，
     * 没有时返回0
     *
     * @param orgId 组织ID
     * @return 主管税务机关ID
     */
    public static Long getTaxauthority(String orgId) {
        // Long.valueOf throws NumberFormatException for a null or non-numeric orgId.
        QFilter filter = new QFilter("org", "=", Long.valueOf(orgId));
        // A zero id marks an empty tax authority, so those rows are skipped rather than returned.
        return QueryServiceHelper.query(MultiTableEnum.TSCOO1.getDeclareMainTable(), "taxauthority.id", new QFilter[]{filter}, "modifytime desc")
                .stream()
                .map(p -> p.getLong("taxauthority.id"))
                .filter(p -> p != 0L)
                .findFirst()
                .orElse(0L);
    }
}
