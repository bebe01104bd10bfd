/*
 * Reads and writes the stored import history of declaration detail forms, one record per
 * organization, period and form number.
 */
package kd.taxc.ictm.business.declaredetailhis;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.ictm.common.constant.IctmEntityConstant;

/**
 * 申报事项明细表的导入历史数据库访问层
 */
public class DeclareDetailHisDao {
	
	/**
	 * 从数据库中取出申报事项明细表的导入历史数据
	 * @param orgId 组织ID
	 * @param startDate 开始时间
	 * @param endDate 结束时间
	 * @param formNumber 申报事项明细表
	 * @return 申报事项明细表的导入历史数据
	 */
	public static DynamicObject getDeclareDetailHis(Long orgId, Date startDate, Date endDate, String formNumber) {
		// All four conditions must match, so the period dates must equal the stored ones exactly.
		QFilter filter = new QFilter("orgid.id", "=", orgId).and("startdate", "=", startDate)
				.and("enddate", "=", endDate).and("tablenumber", "=", formNumber);
		return BusinessDataServiceHelper.loadSingle(IctmEntityConstant.ICTM_DECLARE_DETAIL_HIS, new QFilter[] {filter});
	}

	/**
	 * 把申报事项明细表的导入历史数据保存到数据库
	 * @param dataEntities 申报事项明细表的导入历史数据
	 */
	public static void saveDeclareDetailHisData(DynamicObject[] dataEntities) {
		// Saves all the given records in one call, whether they were loaded or newly created.
		SaveServiceHelper.save(dataEntities);
	}
	
}
