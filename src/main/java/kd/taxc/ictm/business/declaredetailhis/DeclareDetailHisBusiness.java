package kd.taxc.ictm.business.declaredetailhis;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.taxc.ictm.common.constant.CommonConstant;
import kd.taxc.ictm.common.constant.IctmEntityConstant;

import org.apache.commons.collections4.MapUtils;

/**
 * 申报事项明细表的导入历史业务类
 */
public class DeclareDetailHisBusiness {
	
	/**
	 * 取出申报事项明细表的导入历史数据，优先取隐藏页中的缓存，否则从数据库取
	 * @param orgId 组织ID
	 * @param startDate 开始时间
	 * @param endDate 结束时间
	 * @param formNumber 申报事项明细表
	 * @param hiddenSheetData 隐藏页数据
	 * @return 申报事项明细表的导入历史数据
	 */
	public static Map<String, String> getDeclareDetailHis(Long orgId, Date startDate, Date endDate, String formNumber, Map<String, String> hiddenSheetData) {
		// The hidden sheet cache holds the values of the forms hidden on the page, keyed by form
		// number. A form that is not in it is read from the database.
		String formValueCache = hiddenSheetData.get(CommonConstant.DECLARE_FILL_FORM_VALUE_CACHE);
		if(StringUtils.isNotEmpty(formValueCache)) {
			Map<String, Map<String, String>> fillFormValue = SerializationUtils.fromJsonString(formValueCache, Map.class);
			if (fillFormValue.containsKey(formNumber)) {
				return fillFormValue.get(formNumber);
			}
			return getDeclareDetailHis(orgId, startDate, endDate, formNumber, new HashMap<>(0));
		} else {
			DynamicObject declareDetailHis = DeclareDetailHisDao.getDeclareDetailHis(orgId, startDate, endDate, formNumber);
			if(declareDetailHis != null && StringUtils.isNotEmpty(declareDetailHis.getString("value_tag"))) {
				return SerializationUtils.fromJsonString(declareDetailHis.getString("value_tag"), Map.class);
			} else {
				// Returned when there is no stored record or its value_tag is blank.
				return new HashMap<>(0);
			}
		}
	}

	/**
	 * 保存申报事项明细表的导入历史数据
	 * @param orgId 组织ID
	 * @param startDate 开始时间
	 * @param endDate 结束时间
	 * @param data 申报事项明细表的导入历史数据
	 */
	public static void saveDeclareDetailHisData(Long orgId, Date startDate, Date endDate, Map<String, Map<String, String>> data) {
		// Null or empty input saves nothing.
		if(MapUtils.isEmpty(data)) {
			return ;
		}
		
		List<DynamicObject> objects = new ArrayList<>(data.size());
		for (Map.Entry<String, Map<String, String>> dataEntry : data.entrySet()) {
			// One query per form. An existing record for the same org, period and form is updated
			// in place, so no duplicate record is created.
			DynamicObject declareDetailHis = DeclareDetailHisDao.getDeclareDetailHis(orgId, startDate, endDate, dataEntry.getKey());
			DynamicObject object;
			if(declareDetailHis != null) {
				object = declareDetailHis;
			} else {
				object = BusinessDataServiceHelper.newDynamicObject(IctmEntityConstant.ICTM_DECLARE_DETAIL_HIS);
				object.set("orgid", orgId);
				object.set("startdate", startDate);
				object.set("enddate", endDate);
				object.set("tablenumber", dataEntry.getKey());
			}
			// The whole value map replaces what was stored before, with no merge.
			object.set("value_tag", SerializationUtils.toJsonString(dataEntry.getValue()));
			objects.add(object);
		}
		
		// New and updated records are saved together in one call.
		DeclareDetailHisDao.saveDeclareDetailHisData(objects.toArray(new DynamicObject[objects.size()]));
	}
	
}
