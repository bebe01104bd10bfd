/*
 * Queries every other-transaction record with its org, year, related party, description and amount
 * fields, passing an empty filter array so no row is left out by org or year.
 */
package kd.taxc.ictm.business.othertransdetail;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.ictm.common.constant.IctmEntityConstant;

/**
 * 其他交易情况
 */
public class OtherTransDetailBusiness {
    /**
     * 获取所有其他交易情况数据
     */
    public static DynamicObjectCollection getAllData() {
        return QueryServiceHelper.query(IctmEntityConstant.ICTM_OTHER_TRANS_DETAIL,
                "org,org.number,year,relatedparty,relatedparty.name,transactiondesc,transamount",
                new QFilter[]{});
    }
}
