package kd.taxc.ictm.business.datasource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 自定义数据源 数据库访问层
 */
public class DatasourceDao {
	
	/**
	 * Loads the whole record, because the service reads its entryentity rows.
	 */
	public static DynamicObject getDataById(Long datasourceId) {
		return BusinessDataServiceHelper.loadSingle(datasourceId, "tctb_custom_datasource");
	}

}
