// Stand-in for the tax base module's permission helper. Grants are store rows of perm_userperm:
// user (user id), org (org id, 0 = every org), and optional app, entity, permitem (empty = any).
// A user without grant rows has no permitted org.
package kd.taxc.bdtaxr.common.tctb.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.host.Store;
import kd.bos.permission.api.HasPermOrgResult;
import kd.taxc.bdtaxr.common.helper.StoreRows;

public class PermissionUtils {
    public static final String GRANT_ENTITY = "perm_userperm";

    /** The orgs where the user holds the permission item on the app's entity (null app, entity or item = any). */
    public static HasPermOrgResult getAllPermOrgsByUserId(String appId, String entity, String permItemId, long userId) {
        boolean all = false;
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject grant : Store.rows(GRANT_ENTITY)) {
            if (StoreRows.id(grant, "user") != userId || !fits(grant, "app", appId) || !fits(grant, "entity", entity)
                    || !fits(grant, "permitem", permItemId)) {
                continue;
            }
            long org = StoreRows.id(grant, "org");
            if (org == 0L) {
                all = true;
            } else if (!orgs.contains(org)) {
                orgs.add(org);
            }
        }
        return new HasPermOrgResult(all, orgs);
    }

    /** The current user's orgs for the view's app and entity, any permission item. */
    public static HasPermOrgResult getAllPermOrgs(IFormView view) {
        return getAllPermOrgsByUserId(view.getFormShowParameter().getAppId(), view.getEntityId(), null,
                RequestContext.get().getCurrUserId());
    }

    /** Whether the user may reach the org through any grant. */
    public static boolean isPermitted(HasPermOrgResult r, long orgId) {
        return r.hasAllOrgPerm() || r.getHasPermOrgs().contains(orgId);
    }

    private static boolean fits(DynamicObject grant, String field, String wanted) {
        String v = StoreRows.text(grant, field);
        return v.isEmpty() || wanted == null || v.equals(wanted);
    }
}
