/*
 * Maps each record type code, the strings "0" to "6", to an optional localized name.
 * getDataTypeCode returns the stored code unchanged, and getDataTypeName resolves the name through
 * MultiLangEnumBridge each time it is called.
 */
package kd.taxc.ictm.common.enums;

import kd.taxc.ictm.common.constant.MultiLangEnumBridge;

public enum RecordTypeEnum {
	/**
	 * CREATENEW has no display name, so getDataTypeName gives an empty text for it.
	 */
	CREATENEW("0",null),
	SJYTZ("1",new MultiLangEnumBridge("数据源调整","RecordTypeEnum_0","taxc-ictm")),
	SGLRTZ("2",new MultiLangEnumBridge("手工录入调整","RecordTypeEnum_1","taxc-ictm")),
	CXQS("3",new MultiLangEnumBridge("重新取数","RecordTypeEnum_2","taxc-ictm")),
	CZSJ("4",new MultiLangEnumBridge("重置数据","RecordTypeEnum_3","taxc-ictm")),
	BGSJSCFS("5",new MultiLangEnumBridge("变更数据生成方式","RecordTypeEnum_4","taxc-ictm")),
	SJDR("6", new MultiLangEnumBridge("数据导入","RecordTypeEnum_5","taxc-ictm"));;

	private String dataTypeCode;
	private MultiLangEnumBridge dataTypeName;

	private RecordTypeEnum(String dataTypeCode, MultiLangEnumBridge dataTypeName){
		this.dataTypeCode = dataTypeCode;
		this.dataTypeName = dataTypeName;
	}

	public String getDataTypeCode() {
		return dataTypeCode;
	}

	/**
	 * The null check is what keeps CREATENEW from failing here, because it is the only constant
	 * built without a bridge.
	 */
	public String getDataTypeName() {
		return dataTypeName == null ? "" : dataTypeName.loadKDString();
	}

}
