/*
 * Looks up country and administrative-division records by id through the platform's business-data
 * helpers. It also rebuilds the chain of divisions above a given division by following parent ids,
 * loading one record at a time. getAllLevelAdminDivisionById calls getAdminDivisionById once per
 * level it climbs, so its cost grows with the depth of the starting division.
 */
package kd.taxc.ictm.business.admindivision;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class AdminDivisionBusiness {

	/**
	 * Returns the localized names of four municipalities in a fixed order, each loaded by its own
	 * resource key.
	 */
	public static List<String> getAdministeredId() {
		List<String> list = new ArrayList<>();
		list.add(ResManager.loadKDString("北京市", "AdminDivisionBusiness_0", "taxc-ictm", new Object[0]));
		list.add(ResManager.loadKDString("上海市", "AdminDivisionBusiness_1", "taxc-ictm", new Object[0]));
		list.add(ResManager.loadKDString("天津市", "AdminDivisionBusiness_2", "taxc-ictm", new Object[0]));
		list.add(ResManager.loadKDString("重庆市", "AdminDivisionBusiness_3", "taxc-ictm", new Object[0]));
		return list;
	}
	
	public static DynamicObject getCountryById(Long countryId) {
		return BusinessDataServiceHelper.loadSingle(countryId, "bd_country");
	}
	
	public static DynamicObject getAdminDivisionById(Long adminDivisionId) {
		return BusinessDataServiceHelper.loadSingle(adminDivisionId, "bd_admindivision");
	}
	
	public static Tuple<List<Long>, List<String>> getAllLevelAdminDivisionById(DynamicObject adminDivision, int saveLevel){
		// 等级
		int level = adminDivision.getInt("level");
		List<Long> ids = new ArrayList<>(level);
		List<String> names = new ArrayList<>(level);
		// 如果没有大于 需保存的等级，则一级一级往上去溯源
		if(level <= saveLevel) {
			ids.add(0, adminDivision.getLong("id"));
			names.add(0, adminDivision.getString("name"));
		} 
		// Climbs until level 1 and prepends each division whose level is at most saveLevel, so
		// both lists run from the top level down. For example, a level-3 start with saveLevel 2
		// skips itself and ends as [level 1, level 2]. The loop relies on each loaded parent
		// having a lower level in order to stop.
		while(level > 1) {
			adminDivision = AdminDivisionBusiness.getAdminDivisionById(adminDivision.getLong("parent.id"));
			level = adminDivision.getInt("level"); 
			if(level <= saveLevel) {
				ids.add(0, adminDivision.getLong("id"));
				names.add(0, adminDivision.getLocaleString("name").getLocaleValue());
			} 
		}
		return new Tuple<List<Long>, List<String>>(ids, names);
	}
	
	/**
	 * Returns the selected fields as plain query rows for every division whose id is in the given
	 * collection.
	 */
	public static DynamicObjectCollection queryAdminDivisionById(Collection<Long> adminDivisionIds, String selectFields) {
		return QueryServiceHelper.query(
				"bd_admindivision", 
				selectFields, 
				new QFilter[]{new QFilter("id", "in", adminDivisionIds)});
	}
 
}
