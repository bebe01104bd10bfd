/*
 * Answers a permission check for a form. It asks IctmTaxOrgCommonBusiness for the permitted
 * taxpayer org ids under the view's app and entity, and any non-empty result counts as permitted.
 */
package kd.taxc.ictm.common.util;

import kd.bos.form.IFormView;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;

/**
 * @Description: 权限工具类
 */
public class PermissionUtils {

    /**
     * 当前用户在页面所属应用、实体上是否拥有指定权限项（至少在一个纳税主体上有权限）
     *
     * @param view       页面（列表页面时为列表所展示的实体）
     * @param permItemId 权限项ID
     */
    public static boolean hasSpecificPerm(IFormView view, String permItemId) {
        String appId = view.getFormShowParameter().getAppId();
        return !IctmTaxOrgCommonBusiness.queryTaxcMainOrgIdWithPerm(appId, view.getEntityId(), permItemId).isEmpty();
    }
}
