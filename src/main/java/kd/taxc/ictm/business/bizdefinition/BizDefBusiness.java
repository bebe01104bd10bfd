/*
 * Reads business-dictionary entries. Each of the four lookups by dictionary number first loads the
 * enabled dictionary header with that number, then loads entries of that dictionary whose chosen
 * field equals, or is in, the given value. The QFilter overloads do the actual loads; they differ
 * only in whether one or many entries come back and in which properties are fetched. The number
 * constants name dictionaries, and the two field constants name entry fields that callers can pass
 * as the match field.
 */
package kd.taxc.ictm.business.bizdefinition;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BizDefBusiness {
	
	/** 业务字典 */
	private static final String BIZ_DEF_ENTITY_NAME = "tpo_ictm_bizdef";
	/** 业务字典-分录 */
	private static final String BIZ_DEF_ENTRY_ENTITY_NAME = "tpo_ictm_bizdef_entry";
	/** 如果业务字典新增，该为对应业务字典单据编码 */
	public static final String BIZ_DEF_COUNTRY_NUMBER = "GJDQ-01";	// 国家地区
	public static final String BIZ_DEF_GLFXX_NUMBER = "GLFXX-01";	// 关联方关系
	public static final String BIZ_DEF_CURRENCY_NUMBER= "BZ-01";	// 币种
	
	/** 业务字典项目名称 */
	public static final String BIZ_DEF_ENTRY_PROJECT_NAME= "projectname";
	/** 业务字典项目全称 */
	public static final String BIZ_DEF_ENTRY_FULL_PROJECT_NAME= "projectfullname";

	/**
	 * 根据业务字典编码，匹配的字段，所需值，找到对应的业务字典分录，精确唯一
	 * 如 查找：子表：独立交易原则 业务字典下，匹配国家地区数据为广州市，则 getBizDefEntryObject("GLFXX-01", "广州市","projectname")
	 */
	public static DynamicObject getBizDefEntryObject(String bizDefNumber, Object matchFieldValue, String matchFieldSign) {
		// Only an enabled dictionary qualifies. If none matches, the entry filter below is built
		// with a bizdef id of 0 instead of reading from null.
		QFilter bizDefFilter = new QFilter(
				"number","=", bizDefNumber).and("enable","=", "1");
		DynamicObject bizDef = getBizDefObject(new QFilter[] {bizDefFilter});
		QFilter bizDefEntryFilter =  new QFilter(
				matchFieldSign, "=", matchFieldValue).and("bizdef", "=", bizDef == null ? 0L : bizDef.getLong("id"));
		return getBizDefEntryObject(new QFilter[] {bizDefEntryFilter});
	}
	
	/**
	 * 根据业务字典编码，匹配的字段，所需值，找到对应的属性(获取时间范围必含属性)
	 * 如 查找：子表：独立交易原则 业务字典下，匹配国家地区数据为广州市，则 batchGetBizDefEntryObjectWithProperty("GLFXX-01", "广州市","projectname")
	 */
	public static DynamicObject[] batchGetBizDefEntryObjectWithProperty(String bizDefNumber, Collection<Object> matchFieldValues, String matchFieldSign) {
		QFilter bizDefFilter = new QFilter(
				"number","=", bizDefNumber).and("enable","=", "1");
		DynamicObject bizDef = getBizDefObject(new QFilter[] {bizDefFilter});
		// The "in" operator matches any of the given values, so one load returns entries for
		// several values at once; for example, values {a, b} return the entries whose field is a
		// or b.
		QFilter bizDefEntryFilter =  new QFilter(
				matchFieldSign, "in", matchFieldValues).and("bizdef", "=", bizDef == null ? 0L : bizDef.getLong("id"));
		return getBizDefEntryObjectWithProperties(new QFilter[] {bizDefEntryFilter});
	}
	
	
	/**
	 * 根据业务字典编码，匹配的字段，所需值，找到对应的属性(获取时间范围必含属性)
	 * 如 查找：子表：独立交易原则 业务字典下，匹配国家地区数据为广州市，则 getBizDefEntryObjectWithProperty("GLFXX-01", "广州市","projectname")
	 */
	public static DynamicObject getBizDefEntryObjectWithProperty(String bizDefNumber, Object matchFieldValue, String matchFieldSign) {
		QFilter bizDefFilter = new QFilter(
				"number","=", bizDefNumber).and("enable","=", "1");
		DynamicObject bizDef = getBizDefObject(new QFilter[] {bizDefFilter});
		QFilter bizDefEntryFilter =  new QFilter(
				matchFieldSign, "=", matchFieldValue).and("bizdef", "=", bizDef == null ? 0L : bizDef.getLong("id"));
		return getBizDefEntryObjectWithProperty(new QFilter[] {bizDefEntryFilter});
	}
	
	/**
	 * 根据业务字典编码，匹配的字段，所需值，找到对应的属性(不获取是否有效属性)
	 * 如 查找：独立交易原则 业务字典，匹配项目全称为 研发， 找到对应项目编码（通过项目编码，去找到-子表：独立交易原则 业务字典）
	 */
	public static DynamicObject[] getBizDefEntryCollectObjectWithProperty(String bizDefNumber, Object matchFieldValue, String matchFieldSign) {
		QFilter bizDefFilter = new QFilter(
				"number","=", bizDefNumber).and("enable","=", "1");
		DynamicObject bizDef = getBizDefObject(new QFilter[] {bizDefFilter});
		QFilter bizDefEntryFilter =  new QFilter(
				matchFieldSign, "=", matchFieldValue).and("bizdef", "=", bizDef == null ? 0L : bizDef.getLong("id"));
		// Uses the same filter as the single lookup, but returns every matching entry as an array
		// instead of only one.
		return getBizDefEntryCollectObjectWithProperty(new QFilter[] {bizDefEntryFilter});
	}
	
	// 对应细化
	public static DynamicObject getBizDefEntryObject(QFilter[] filters) {
		// Loads the entry with all of its properties; the filters are expected to match exactly
		// one entry.
		return BusinessDataServiceHelper.loadSingle(
				// 业务字典分录
				BIZ_DEF_ENTRY_ENTITY_NAME, 
				// 自定义
				filters);
	}
	
	// 对应细化
	public static DynamicObject getBizDefEntryObjectWithProperty(QFilter[] filters) {
		// Loads only the listed properties, including the header and parent references, so fields
		// outside this list are not available on the result.
		return BusinessDataServiceHelper.loadSingle(
				// 业务字典分录
				BIZ_DEF_ENTRY_ENTITY_NAME,
				// 对应属性
				"bizdef.id,bizdef.name,bizdef.number,desc,expired,number,parent.id,parent.number,parent.projectname,projectfullname,projectname,standardnumber,status,validfrom",
				// 自定义
				filters);
	}
	
	// 对应细化
	public static DynamicObject[] getBizDefEntryObjectWithProperties(QFilter[] filters) {
		// Uses the same property list as the single-entry version but returns every entry the
		// filters match.
		return BusinessDataServiceHelper.load(
				// 业务字典分录
				BIZ_DEF_ENTRY_ENTITY_NAME,
				// 对应属性
				"bizdef.id,bizdef.name,bizdef.number,desc,expired,number,parent.id,parent.number,parent.projectname,projectfullname,projectname,standardnumber,status,validfrom",
				// 自定义
				filters);
	}

	// 对应细化
	public static DynamicObject[] getBizDefEntryCollectObject(QFilter[] filters) {
		// Uses a shorter property list that includes subnumber and the whole parent reference but
		// none of the dictionary header fields.
		return BusinessDataServiceHelper.load(
			// 业务字典分录
			BIZ_DEF_ENTRY_ENTITY_NAME,
			// 对应属性
			"id,subnumber,parent,projectname,projectfullname,validfrom,expired",
			// 自定义
			filters);
	}
	
	// 对应细化
	public static DynamicObject[] getBizDefEntryCollectObjectWithProperty(QFilter[] filters) {
		return BusinessDataServiceHelper.load(
				// 业务字典分录
				BIZ_DEF_ENTRY_ENTITY_NAME,
				// 对应属性
				"bizdef.id,bizdef.name,bizdef.number,desc,expired,number,parent.id,parent.number,parent.projectname,projectfullname,projectname,standardnumber,status,validfrom",
				// 自定义
				filters);
	}

	
	// 通用
	public static DynamicObject getBizDefObject(QFilter[] filters) {
		// Loads the dictionary header itself with its full property set.
		return BusinessDataServiceHelper.loadSingle(
				BIZ_DEF_ENTITY_NAME, 
				filters);
	}
	
}
