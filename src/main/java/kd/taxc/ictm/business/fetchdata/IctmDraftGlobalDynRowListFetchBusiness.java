/*
 * Builds dynamic-row models for worksheet templates from other related-transaction details and
 * related-financing records. Each kept record becomes one row whose cell keys read
 * "dimension#rowNo#column", and its amount is the sum of the fetched amounts of its report items.
 * Dimensions whose second underscore segment starts with jw or jn keep only foreign or only
 * domestic counterparties. Domestic means the ids of entries numbered 156 in the enabled country
 * business definition, looked up again on every call. The detail builders write the summed amount
 * back into each DTO and record which cell each report-item list feeds, in a map the caller owns.
 * The summary builder and the question-data check read those written-back amounts, so they must
 * run after the detail builders.
 */
package kd.taxc.ictm.business.fetchdata;

import java.math.BigDecimal;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.ictm.business.bizdefinition.BizDefBusiness;
import kd.taxc.ictm.common.dto.OtherTransDetailDto;
import kd.taxc.ictm.common.dto.OtherTransSummaryDynRowDto;
import kd.taxc.ictm.common.dto.RelatedFinancingDto;
import kd.taxc.ictm.common.enums.OtherTransSummaryEnum;
import kd.taxc.ictm.common.enums.business.entryname.DynRowEntityConvert;
import kd.taxc.ictm.common.util.DateUtils;

/**
 * 底稿全局动态行取数业务：其他关联交易明细行、关联资金融通行及其他关联交易汇总行
 */
public class IctmDraftGlobalDynRowListFetchBusiness {

    /**
     * 非关联方id
     */
    public static long nonRelatedPartyId = DynRowEntityConvert.NON_RELATED_PARTY_ID;

    /**
     * 境内国家（地区）编码
     */
    private static final String DOMESTIC_COUNTRY_NUMBER = "156";

    /**
     * 境内国家（地区）id：国家地区业务字典中编码为156的项目，每次读取时查询
     */
    public static final Collection<Long> domesticCountryIds = new AbstractCollection<Long>() {
        // Every iteration runs the database query again, so two passes can see different ids, and
        // each pass costs a round trip.
        @Override
        public Iterator<Long> iterator() {
            return queryDomesticCountryIds().iterator();
        }

        // size() runs its own query, so the size and the iterated ids do not come from one
        // snapshot. The contains() inherited from AbstractCollection iterates, so it queries once
        // more.
        @Override
        public int size() {
            return queryDomesticCountryIds().size();
        }
    };

    /**
     * 其他关联交易明细列：交易方、国家（地区）、业务名称、交易内容、交易金额、标识（接入明细id,业务数据id）
     */
    private static final String PARTY_COL = "qtjymxb_jyf";
    private static final String COUNTRY_COL = "qtjymxb_gjdq";
    private static final String BIZ_NAME_COL = "qtjymxb_ywmc";
    private static final String TRANS_CONTENT_COL = "qtjymxb_jynr";
    private static final String AMOUNT_COL = "qtjymxb_jyje";
    /**
     * The id cell holds "accessDetailId,detailId", so a row can be traced back to both its access
     * detail and its business record.
     */
    private static final String ID_COL = "qtjymxb_id";

    /**
     * 关联资金融通列：交易方、国家（地区）、业务名称、交易内容、本金、年内占用起止日、约定利率、利息、标识
     */
    private static final String FINANCING_PARTY_COL = "glzjrt_jyf";
    private static final String FINANCING_COUNTRY_COL = "glzjrt_gjdq";
    private static final String FINANCING_BIZ_NAME_COL = "glzjrt_ywmc";
    private static final String FINANCING_TRANS_CONTENT_COL = "glzjrt_jynr";
    private static final String FINANCING_PRINCIPAL_COL = "glzjrt_jdjebj";
    private static final String FINANCING_START_DATE_COL = "glzjrt_startdate";
    private static final String FINANCING_END_DATE_COL = "glzjrt_enddate";
    private static final String FINANCING_RATE_COL = "glzjrt_ydll";
    private static final String FINANCING_INTEREST_COL = "glzjrt_jyjelx";
    private static final String FINANCING_ID_COL = "glzjrt_id";

    /**
     * 其他关联交易汇总列：交易方向、金额
     */
    private static final String SUMMARY_DIRECTION_COL = "qtjyhzb_jyfx";
    private static final String SUMMARY_AMOUNT_COL = "qtjyhzb_je";

    /**
     * 其他关联交易明细动态行：每条明细一行（境外/境内明细行只取交易方在境外/境内的明细），交易金额为明细报表项取数金额之和；
     * 记录明细报表项到交易金额单元格的对应关系
     */
    public static DynamicRowModel getOtherTransDetailDynRowData(Long templateId, String dynRowDimension, List<OtherTransDetailDto> data,
                                                               Map<String, BigDecimal> reportItemAmountMap, Map<List<String>, String> reportItemRowColDimensionMap) {
        List<Map<String, String>> rowList = new ArrayList<>(16);
        int row = 0;
        // Domestic ids are queried once per call and passed down, unlike the public collection
        // field, which would query again on every access.
        for (OtherTransDetailDto detail : getAreaData(dynRowDimension, data, queryDomesticCountryIds())) {
            // Row numbers start at 1 and count only the records the area filter keeps; for
            // dimension D, the third kept detail gets the prefix "D#3#".
            String prefix = dynRowDimension + "#" + (++row) + "#";
            // The sum is stored back on the DTO because the summary rows and getQuestionDataIdList
            // later read getTransAmount from these same objects. Report items without a fetched
            // amount add nothing, so a detail with none gets 0.
            detail.setTransAmount(sumAmount(detail.getReportItemId(), reportItemAmountMap));
            Map<String, String> rowData = new LinkedHashMap<>(8);
            rowData.put(prefix + PARTY_COL, toText(detail.getRelatedPartyId()));
            rowData.put(prefix + COUNTRY_COL, toText(detail.getCountryId()));
            rowData.put(prefix + BIZ_NAME_COL, toText(detail.getBizName()));
            rowData.put(prefix + TRANS_CONTENT_COL, joinIds(detail.getTransContentId()));
            // toPlainString keeps amounts out of exponent form, so 1000 never appears as 1E+3.
            rowData.put(prefix + AMOUNT_COL, detail.getTransAmount().toPlainString());
            rowData.put(prefix + ID_COL, detail.getAccessDetailId() + "," + detail.getId());
            rowList.add(rowData);
            // The whole report-item id list is the key; a later record with an equal list
            // overwrites the cell stored for the earlier one.
            reportItemRowColDimensionMap.put(detail.getReportItemId(), prefix + AMOUNT_COL);
        }
        return buildDynamicRowModel(templateId, dynRowDimension, rowList);
    }

    /**
     * 关联资金融通动态行：每条融通一行，利息为明细报表项取数金额之和；记录明细报表项到利息单元格的对应关系
     */
    public static DynamicRowModel getRelatedFinancingDynRowData(Long templateId, String dynRowDimension, List<RelatedFinancingDto> data,
                                                               Map<String, BigDecimal> reportItemAmountMap, Map<List<String>, String> reportItemRowColDimensionMap) {
        List<Map<String, String>> rowList = new ArrayList<>(16);
        int row = 0;
        for (RelatedFinancingDto financing : getAreaData(dynRowDimension, data, queryDomesticCountryIds())) {
            String prefix = dynRowDimension + "#" + (++row) + "#";
            // Here the summed fetch amount is the interest; the principal column comes from the
            // loan amount instead.
            financing.setTransAmount(sumAmount(financing.getReportItemId(), reportItemAmountMap));
            Map<String, String> rowData = new LinkedHashMap<>(12);
            rowData.put(prefix + FINANCING_PARTY_COL, toText(financing.getRelatedPartyId()));
            rowData.put(prefix + FINANCING_COUNTRY_COL, toText(financing.getCountryId()));
            rowData.put(prefix + FINANCING_BIZ_NAME_COL, toText(financing.getBizName()));
            rowData.put(prefix + FINANCING_TRANS_CONTENT_COL, joinIds(financing.getTransContentId()));
            // A missing principal or rate becomes "0", while missing dates become empty text.
            rowData.put(prefix + FINANCING_PRINCIPAL_COL, financing.getLoanAmount() == null ? "0" : financing.getLoanAmount().toPlainString());
            rowData.put(prefix + FINANCING_START_DATE_COL, financing.getYearStartDate() == null ? "" : DateUtils.format(financing.getYearStartDate(), "yyyy-MM-dd"));
            rowData.put(prefix + FINANCING_END_DATE_COL, financing.getYearEndDate() == null ? "" : DateUtils.format(financing.getYearEndDate(), "yyyy-MM-dd"));
            rowData.put(prefix + FINANCING_RATE_COL, financing.getAgreedInterestRate() == null ? "0" : financing.getAgreedInterestRate().toPlainString());
            rowData.put(prefix + FINANCING_INTEREST_COL, financing.getTransAmount().toPlainString());
            rowData.put(prefix + FINANCING_ID_COL, financing.getAccessDetailId() + "," + financing.getId());
            rowList.add(rowData);
            // Report items point at the interest cell, just as detail rows point at their amount
            // cell.
            reportItemRowColDimensionMap.put(financing.getReportItemId(), prefix + FINANCING_INTEREST_COL);
        }
        return buildDynamicRowModel(templateId, dynRowDimension, rowList);
    }

    /**
     * 其他关联交易汇总动态行：每类交易每个方向一个汇总动态行，境外、境外其他、境内、境内其他明细的交易金额合计分别写入其汇总行次
     * （相对该方向境外行次，如行次0、6、7、13写入第1、7、8、14行）。
     * 需在明细动态行生成（交易金额已计算）之后调用
     */
    public static Collection<DynamicRowModel> getOtherTransDetailSummaryDynRowData(Long templateId, Map<String, List<OtherTransDetailDto>> otherTransDetailData) {
        // Queried once and shared by every summary dynamic row built below.
        Set<Long> domesticIds = queryDomesticCountryIds();
        List<DynamicRowModel> result = new ArrayList<>(12);
        for (OtherTransSummaryEnum summaryEnum : OtherTransSummaryEnum.values()) {
            for (OtherTransSummaryDynRowDto dynRow : summaryEnum.getDynRows()) {
                List<Map<String, String>> rowList = new ArrayList<>(4);
                // Each summary dimension gets exactly four rows, for foreign, foreign-other,
                // domestic and domestic-other. Their row numbers come from the row numbers in the
                // DTO, not from the call order.
                addSummaryRow(rowList, dynRow, dynRow.getJwDynRow(), dynRow.getJwNo(), otherTransDetailData, domesticIds);
                addSummaryRow(rowList, dynRow, dynRow.getJwqtDynRow(), dynRow.getJwqtNo(), otherTransDetailData, domesticIds);
                addSummaryRow(rowList, dynRow, dynRow.getJnDynRow(), dynRow.getJnNo(), otherTransDetailData, domesticIds);
                addSummaryRow(rowList, dynRow, dynRow.getJnqtDynRow(), dynRow.getJnqtNo(), otherTransDetailData, domesticIds);
                // One model is built per summary dynamic row even when all four totals are 0.
                result.add(buildDynamicRowModel(templateId, dynRow.getSummaryDynRow(), rowList));
            }
        }
        return result;
    }

    /**
     * 问题表数据：交易金额为空或不为正数的明细id
     */
    public static Set<Long> getQuestionDataIdList(Map<String, List<OtherTransDetailDto>> data) {
        // Null lists in the map are skipped, and the set drops repeated ids. A detail whose amount
        // was never computed counts as questionable, just as one of 0 or -5 does.
        Set<Long> result = new HashSet<>(16);
        data.values().stream().filter(p -> p != null).flatMap(List::stream)
                .filter(p -> p.getTransAmount() == null || p.getTransAmount().compareTo(BigDecimal.ZERO) <= 0)
                .forEach(p -> result.add(p.getId()));
        return result;
    }

    private static void addSummaryRow(List<Map<String, String>> rowList, OtherTransSummaryDynRowDto dynRow, String detailDynRow, int rowNo,
                                      Map<String, List<OtherTransDetailDto>> otherTransDetailData, Set<Long> domesticIds) {
        // The detail dimension's area filter is applied again, so a summary totals only the
        // details that appear on that detail sheet. A dimension missing from the map totals 0, and
        // null amounts are left out.
        BigDecimal amount = getAreaData(detailDynRow, otherTransDetailData.get(detailDynRow), domesticIds).stream()
                .map(OtherTransDetailDto::getTransAmount).filter(p -> p != null).reduce(BigDecimal.ZERO, BigDecimal::add);
        // The row number is counted from the foreign row: with jwNo 3 and jnNo 10, the domestic
        // total goes to row 10 - 3 + 1 = 8. The direction name is repeated on every row.
        String prefix = dynRow.getSummaryDynRow() + "#" + (rowNo - dynRow.getJwNo() + 1) + "#";
        Map<String, String> rowData = new LinkedHashMap<>(2);
        rowData.put(prefix + SUMMARY_DIRECTION_COL, dynRow.getDirectionName());
        rowData.put(prefix + SUMMARY_AMOUNT_COL, amount.toPlainString());
        rowList.add(rowData);
    }

    /**
     * 按动态行区分境外、境内：维度第二段以jw开头只取境外交易方，以jn开头只取境内交易方，其余不区分
     */
    private static <T extends OtherTransDetailDto> List<T> getAreaData(String dynRowDimension, List<T> data, Set<Long> domesticIds) {
        if (data == null) {
            return new ArrayList<>(0);
        }
        // Only the second underscore segment is checked: "a_jwqt_b" is foreign, "a_jn" is
        // domestic, and "a" (no underscore) or "a_x" keeps every record.
        String[] split = dynRowDimension.split("_");
        String area = split.length > 1 ? split[1] : "";
        if (area.startsWith("jw")) {
            // A null country id is never in the domestic set, so such records land on the foreign
            // side.
            return data.stream().filter(p -> !domesticIds.contains(p.getCountryId())).collect(Collectors.toList());
        }
        if (area.startsWith("jn")) {
            return data.stream().filter(p -> domesticIds.contains(p.getCountryId())).collect(Collectors.toList());
        }
        // The unfiltered case returns the caller's own list, not a copy.
        return data;
    }

    private static Set<Long> queryDomesticCountryIds() {
        Set<Long> result = new HashSet<>(2);
        // If no enabled country definition exists, the set stays empty: no record counts as
        // domestic, jw rows keep everything and jn rows come out empty.
        DynamicObject bizDef = BizDefBusiness.getBizDefObject(new QFilter[]{new QFilter("number", "=", BizDefBusiness.BIZ_DEF_COUNTRY_NUMBER).and("enable", "=", "1")});
        if (bizDef == null) {
            return result;
        }
        // Every entry numbered 156 under that definition is kept, so the set can hold more than
        // one id.
        for (DynamicObject country : BizDefBusiness.getBizDefEntryCollectObject(new QFilter[]{
                new QFilter("bizdef", "=", bizDef.getLong("id")).and("number", "=", DOMESTIC_COUNTRY_NUMBER)})) {
            result.add(country.getLong("id"));
        }
        return result;
    }

    private static DynamicRowModel buildDynamicRowModel(Long templateId, String dynRowDimension, List<Map<String, String>> rowList) {
        DynamicRowModel dynamicRowModel = new DynamicRowModel();
        dynamicRowModel.setTemplateId(templateId);
        // The model's row number always points at the dimension's first row, "D#1", while each
        // cell key carries its own row number.
        dynamicRowModel.setDynRowNo(dynRowDimension + "#1");
        dynamicRowModel.setRowList(rowList);
        return dynamicRowModel;
    }

    private static BigDecimal sumAmount(List<String> reportItemIds, Map<String, BigDecimal> reportItemAmountMap) {
        // Report items with no amount in the map are skipped, not treated as errors; an empty id
        // list sums to 0.
        return reportItemIds.stream().map(reportItemAmountMap::get).filter(p -> p != null).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static String joinIds(List<Long> ids) {
        // A null list gives empty text; [3, 5] gives "3,5".
        return ids == null ? "" : ids.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    private static String toText(Object value) {
        return value == null ? "" : value.toString();
    }
}
