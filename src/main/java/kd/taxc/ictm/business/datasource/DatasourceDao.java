/*
 * Loads one custom data source record by primary key for DatasourceService to read.
 */
package kd.taxc.ictm.business.datasource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.ictm.common.constant.IctmEntityConstant;

/**
 * 自定义数据源 数据库访问层
 */
public class DatasourceDao {
	
	public static DynamicObject getDataById(Long datasourceId) {
		return BusinessDataServiceHelper.loadSingle(datasourceId, IctmEntityConstant.TCTB_CUSTOM_DATASOURCE);
	}

}
