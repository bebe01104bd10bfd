/*
 * Loads a custom data source record by id through DatasourceDao and passes it to
 * DatasourceService, which maps the caller's selected field names to the data source's configured
 * field row ids.
 */
package kd.taxc.ictm.business.datasource;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 数据源表格业务逻辑
 */
public class DatasourceBusiness {

	public static Map<Long, String> getDatasourceFields(Long dataSourceId, Map<String, String> entitySelectFields, Map<String, String> subEntitySelectFields) {
		DynamicObject datasource = DatasourceDao.getDataById(dataSourceId);
		return DatasourceService.getDatasourceFields(datasource, entitySelectFields, subEntitySelectFields);
	}
	
}
