/*
 * Translates field names chosen for the main entity and for the sub-entity into the ids of
 * matching rows in a data source's field configuration. The caller's value for each name is kept
 * under the matching row id.
 */
package kd.taxc.ictm.business.datasource;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 自定义数据源 业务方法
 */
public class DatasourceService {

	/**
	 * 获取任务自定义数据源字段
	 */
	public static Map<Long, String> getDatasourceFields(DynamicObject datasource, Map<String, String> entitySelectFieldMap, Map<String, String> subEntitySelectFieldMap) {
		
		// 获取配置的单据标识
		String entityName = datasource.getString("entityname");
		String subEntityName = datasource.getString("subname");
		
		Map<Long, String> result = new HashMap<>(16);
		
		// 获取配置的分录列表
		DynamicObjectCollection datasourceEntries = datasource.getDynamicObjectCollection("entryentity");
		
		// 主分录采集获取
		for(Map.Entry<String, String> entityFieldMapEntry : entitySelectFieldMap.entrySet()) {
			// 查找对应的配置的 分录列表 与 采集主分录名列表 得出对应的采集配置列表
			Long fieldId = datasourceEntries.stream().filter(
						// 主分录
						row -> row.getString("fieldsubname").equals(entityName) 
						// 采集主分录 key 名称
						&& row.getString("fieldname").equals(entityFieldMapEntry.getKey())
					)
					.map(row -> row.getLong("id"))
					.findFirst().orElse(0L);
			
			// A name with no configured row is stored under id 0, so several unmatched names
			// overwrite one another and only the last survives. For example, keys amount (row 5)
			// and foo (no row) give {5: amount's value, 0: foo's value}.
			result.put(
					// 字段 id
					fieldId,
					// 采集主分录value
					entityFieldMapEntry.getValue());
		}
		
		// 子分录采集获取
		for(Map.Entry<String, String> subEntityFieldMapEntry : subEntitySelectFieldMap.entrySet()) {
			// 查找对应的配置的 分录列表 与 采集子分录名列表 得出对应的采集配置列表
			Long fieldId = datasourceEntries.stream().filter(
						// 子分录
						row -> row.getString("fieldsubname").equals(subEntityName) 
						// 采集子分录 key 名称
						&& row.getString("fieldname").equals(subEntityFieldMapEntry.getKey())
					)
					.map(row -> row.getLong("id"))
					.findFirst().orElse(0L);
			
			// Shares the map with the main-entity pass, so an unmatched sub-entity field also
			// lands on id 0 and replaces any unmatched main field's value.
			result.put(
					// 字段 id
					fieldId,
					// 采集子分录value
					subEntityFieldMapEntry.getValue());
		}
		
		return result;
	}
}
