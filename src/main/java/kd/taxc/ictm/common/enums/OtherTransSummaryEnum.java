/*
 * Lists six transaction categories (ownership and use-right deals for tangible and intangible
 * assets, financial asset deals and service deals), each holding a localized display name and two
 * row descriptors. Callers pick a constant and read getName for its text and getDynRows for its
 * descriptors. All constants share one layout: the first descriptor is built on the integers 0, 6,
 * 7 and 13, the second on 16, 22, 23 and 29, and only the key prefixes and labels differ.
 */
package kd.taxc.ictm.common.enums;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.resource.ResManager;
import kd.taxc.ictm.common.constant.MultiLangEnumBridge;
import kd.taxc.ictm.common.dto.OtherTransSummaryDynRowDto;

/**
 * Every constant's arguments, including the ResManager label lookups, are evaluated once when the
 * enum class initialises, so the descriptor labels stay fixed for the life of the class.
 */
public enum OtherTransSummaryEnum {

	/**
	 * Each descriptor takes four key and integer pairs, then a summary key, then a label; the
	 * first five constants reuse the label keys OtherTransSummaryEnum_6 and _7 for their two
	 * descriptors.
	 */
	YXZC_OWNERSHIP_TRANS(new MultiLangEnumBridge("有形资产所有权交易", "OtherTransSummaryEnum_0","taxc-ictm"),
			Stream.of(
					new OtherTransSummaryDynRowDto("yxzcsyqjy_jwcrdynrow", 0, "yxzcsyqjy_jwcrqtdynrow", 6,
							"yxzcsyqjy_jncrdynrow", 7, "yxzcsyqjy_jncrqtdynrow", 13, "yxzcownershipcr_dynrow", ResManager.loadKDString("出让", "OtherTransSummaryEnum_6", "taxc-ictm")),
					new OtherTransSummaryDynRowDto("yxzcsyqjy_jwsrdynrow", 16, "yxzcsyqjy_jwsrqtdynrow", 22,
							"yxzcsyqjy_jnsrdynrow", 23, "yxzcsyqjy_jnsrqtdynrow", 29, "yxzcownershipsr_dynrow", ResManager.loadKDString("受让", "OtherTransSummaryEnum_7", "taxc-ictm")))
					.collect(Collectors.toList())),
	WXZC_OWNERSHIP_TRANS(new MultiLangEnumBridge("无形资产所有权交易", "OtherTransSummaryEnum_1","taxc-ictm"),
			Stream.of(
					new OtherTransSummaryDynRowDto("wxzcsyqjy_jwcrdynrow", 0, "wxzcsyqjy_jwcrqtdynrow", 6,
							"wxzcsyqjy_jncrdynrow", 7, "wxzcsyqjy_jncrqtdynrow", 13, "wxzcownershipcr_dynrow", ResManager.loadKDString("出让", "OtherTransSummaryEnum_6", "taxc-ictm")),
					new OtherTransSummaryDynRowDto("wxzcsyqjy_jwsrdynrow", 16, "wxzcsyqjy_jwsrqtdynrow", 22,
							"wxzcsyqjy_jnsrdynrow", 23, "wxzcsyqjy_jnsrqtdynrow", 29, "wxzcownershipsr_dynrow", ResManager.loadKDString("受让", "OtherTransSummaryEnum_7", "taxc-ictm")))
					.collect(Collectors.toList())),
	YXZC_USE_RIGHT_TRANS(new MultiLangEnumBridge("有形资产使用权交易", "OtherTransSummaryEnum_2","taxc-ictm"),
			Stream.of(
					new OtherTransSummaryDynRowDto("yxzcuse_jwcrdynrow", 0, "yxzcuse_jwcrqtdynrow", 6,
							"yxzcuse_jncrdynrow", 7, "yxzcuse_jncrqtdynrow", 13, "yxzcusecr_dynrow", ResManager.loadKDString("出让", "OtherTransSummaryEnum_6", "taxc-ictm")),
					new OtherTransSummaryDynRowDto("yxzcuse_jwsrdynrow", 16, "yxzcuse_jwsrqtdynrow", 22,
							"yxzcuse_jnsrdynrow", 23, "yxzcuse_jnsrqtdynrow", 29, "yxzcusesr_dynrow", ResManager.loadKDString("受让", "OtherTransSummaryEnum_7", "taxc-ictm")))
					.collect(Collectors.toList())),
	WXZC_USE_RIGHT_TRANS(new MultiLangEnumBridge("无形资产使用权交易", "OtherTransSummaryEnum_3","taxc-ictm"),
			Stream.of(
					new OtherTransSummaryDynRowDto("wxzcuse_jwcrdynrow", 0, "wxzcuse_jwcrqtdynrow", 6,
							"wxzcuse_jncrdynrow", 7, "wxzcuse_jncrqtdynrow", 13, "wxzcusecr_dynrow", ResManager.loadKDString("出让", "OtherTransSummaryEnum_6", "taxc-ictm")),
					new OtherTransSummaryDynRowDto("wxzcuse_jwsrdynrow", 16, "wxzcuse_jwsrqtdynrow", 22,
							"wxzcuse_jnsrdynrow", 23, "wxzcuse_jnsrqtdynrow", 29, "wxzcusesr_dynrow", ResManager.loadKDString("受让", "OtherTransSummaryEnum_7", "taxc-ictm")))
					.collect(Collectors.toList())),
	FINANCIAL_ASSET_TRNAS(new MultiLangEnumBridge("金融资产交易", "OtherTransSummaryEnum_4","taxc-ictm"),
			Stream.of(
					new OtherTransSummaryDynRowDto("jrzcjy_jwcrdynrow", 0, "jrzcjy_jwcrqtdynrow", 6,
							"jrzcjy_jncrdynrow", 7, "jrzcjy_jncrqtdynrow", 13, "jrzcjycr_dynrow", ResManager.loadKDString("出让", "OtherTransSummaryEnum_6", "taxc-ictm")),
					new OtherTransSummaryDynRowDto("jrzcjy_jwsrdynrow", 16, "jrzcjy_jwsrqtdynrow", 22,
							"jrzcjy_jnsrdynrow", 23, "jrzcjy_jnsrqtdynrow", 29, "jrzcjysr_dynrow", ResManager.loadKDString("受让", "OtherTransSummaryEnum_7", "taxc-ictm")))
					.collect(Collectors.toList())),
	/**
	 * This constant uses OtherTransSummaryEnum_8 and _9 for its labels, so its two descriptors
	 * read 收入 and 支出 instead of the 出让 and 受让 used by the other constants.
	 */
	SERVICE_TRANS(new MultiLangEnumBridge("劳务交易", "OtherTransSummaryEnum_5","taxc-ictm"),
			Stream.of(
					new OtherTransSummaryDynRowDto("lwjy_jwsrdynrow", 0, "lwjy_jwsrqtdynrow", 6, "lwjy_jnsrdynrow",
							7, "lwjy_jnsrqtdynrow", 13, "lwjysr_dynrow", ResManager.loadKDString("收入", "OtherTransSummaryEnum_8", "taxc-ictm")),
					new OtherTransSummaryDynRowDto("lwjy_jwzcdynrow", 16, "lwjy_jwzcqtdynrow", 22, "lwjy_jnzcdynrow",
							23, "lwjy_jnzcqtdynrow", 29, "lwjyzc_dynrow", ResManager.loadKDString("支出", "OtherTransSummaryEnum_9", "taxc-ictm")))
					.collect(Collectors.toList())),
	;

	/**
	 * Kept as a bridge rather than a string so getName resolves the text on each call, unlike the
	 * labels inside dynRows.
	 */
	private MultiLangEnumBridge name;
	private List<OtherTransSummaryDynRowDto> dynRows;

	private OtherTransSummaryEnum(MultiLangEnumBridge name, List<OtherTransSummaryDynRowDto> dynRows) {
		this.name = name;
		this.dynRows = dynRows;
	}

	public String getName() {
		return name.loadKDString();
	}

	/**
	 * Returns the list held by the constant itself, so anything done to it is seen by every later
	 * caller.
	 */
	public List<OtherTransSummaryDynRowDto> getDynRows() {
		return dynRows;
	}

}
