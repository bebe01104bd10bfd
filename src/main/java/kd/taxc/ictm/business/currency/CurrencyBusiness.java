/*
 * Loads one currency record by id; a null id returns null at once and no query runs.
 */
package kd.taxc.ictm.business.currency;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.ictm.common.constant.IctmEntityConstant;

/**
 * 币别业务类
 */
public class CurrencyBusiness {

    /**
     * 根据ID获取币别，ID为空或币别不存在（如-1表示无核算组织）时返回null
     *
     * @param currencyId 币别ID
     */
    public static DynamicObject getCurrencyById(Long currencyId) {
        if (currencyId == null) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(IctmEntityConstant.BD_CURRENCY, new QFilter[]{new QFilter("id", "=", currencyId)});
    }
}
