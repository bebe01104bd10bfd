/*
 * Builds the four dynamic-row lists of a country-by-country report from member settlement records
 * of the exact period in the request. globalDynrowQuery first loads the "GJDQ-01" business
 * definition to map a region's full name to its entry id. It then fills two lists with
 * per-jurisdiction totals via getGroupMaps and two with per-member rows via getNumberMaps,
 * returning them in that fixed order. getNumberMaps leaves out organisations returned by
 * getExcludeOrgs and takes thirteen activity flags per organisation from tax-main records through
 * FIELD_MAP. Rows whose jurisdiction or country has no matching definition entry are skipped.
 */
package kd.taxc.ictm.formplugin.fetchdata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.annotation.GlobalDynamicRowPluginFlag;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractDynamicListBasePlugin;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.ictm.formplugin.settle.SettleFacility;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 跨国企业集团国别报告动态行取数
 */
@GlobalDynamicRowPluginFlag
public class IctmDeclareGBBGDynamicRowListFetchPlugin extends AbstractDynamicListBasePlugin {
    /**
     * Maps each activity cell suffix to the boolean field of tctb_tax_main it is read from; being
     * a LinkedHashMap, it yields the flags in insertion order.
     */
    private static final Map<String, String> FIELD_MAP = new LinkedHashMap<>();

    private static final String TCTB_ORG_GROUP_LATEST = "tctb_org_group_latest";

    static {
        FIELD_MAP.put("gbbgkgqyjtcystmd_yf", "development");
        FIELD_MAP.put("gbbgkgqyjtcystmd_cyhglwxzc", "assets");
        FIELD_MAP.put("gbbgkgqyjtcystmd_cg", "purchase");
        FIELD_MAP.put("gbbgkgqyjtcystmd_sczz", "manufacture");
        FIELD_MAP.put("gbbgkgqyjtcystmd_xsscyxhfx", "sales");
        FIELD_MAP.put("gbbgkgqyjtcystmd_xzglhzcfw", "amsservice");
        FIELD_MAP.put("gbbgkgqyjtcystmd_xfglftgnw", "labor");
        FIELD_MAP.put("gbbgkgqyjtcystmd_jtnbrz", "internalfinance");
        FIELD_MAP.put("gbbgkgqyjtcystmd_jrfw", "financialservice");
        FIELD_MAP.put("gbbgkgqyjtcystmd_bx", "insure");
        FIELD_MAP.put("gbbgkgqyjtcystmd_cygfhqtqygj", "instrument");
        FIELD_MAP.put("gbbgkgqyjtcystmd_fyyqy", "nonenterprises");
        FIELD_MAP.put("gbbgkgqyjtcystmd_qt", "otherbusiness");
    }

    /**
     * Returns an empty list when no business definition numbered "GJDQ-01" exists; otherwise it
     * returns four row models, each with a dynRowNo ending in "#1".
     */
    @Override
    public List<DynamicRowModel> globalDynrowQuery(BussinessParamsVo bussinessParamsVo) {
        List<DynamicRowModel> result = new ArrayList<>(20);

        // 查询
        QFilter filter = new QFilter("number", "=", "GJDQ-01");
        DynamicObject bizdef = BusinessDataServiceHelper.loadSingle("tpo_ictm_bizdef",
                "entryentity,entryentity.id,entryentity.projectname,entryentity.projectfullname", filter.toArray());
        if (bizdef == null) {
            return result;
        }
        // Keyed by full name so settlement rows can be matched by jurisdiction or country full
        // name; when two entries share a full name, the first one is kept.
        Map<String,String> nameIdMap = bizdef.getDynamicObjectCollection("entryentity").stream().collect(Collectors.toMap(k -> k.getString("projectfullname"), v -> v.getString("id"), (k1, k2)->k1));
        // The cast expects a Long under "templateId"; a missing key gives null, which is then set
        // on every row model.
        Long templateId = (Long) bussinessParamsVo.getExtendParams().get("templateId");
        // Called with the period bounds before any settlement query below runs.
        SettleFacility.updateCny(bussinessParamsVo.getStartDate(), bussinessParamsVo.getEndDate());

        //处理集团对下域行项目
        String g114010Prefix = "gbbgsdsshywhdgbfbb_fetch_item";
        // getGroupMaps does not branch on its prefix, so this list and the next hold the same
        // values under different key prefixes.
        List<Map<String, String>> g114010Maps = getGroupMaps(bussinessParamsVo, g114010Prefix, nameIdMap);
        DynamicRowModel g114010RowModel = getDynamicRowModel(templateId, g114010Prefix, g114010Maps.size());
        g114010RowModel.setRowList(g114010Maps);
        String g114011Prefix = "gbbgsdsshywhdgbfbb_fetch_yw_item";
        List<Map<String, String>> g114011Maps = getGroupMaps(bussinessParamsVo, g114011Prefix, nameIdMap);
        DynamicRowModel g114011RowModel = getDynamicRowModel(templateId, g114011Prefix, g114011Maps.size());
        g114011RowModel.setRowList(g114011Maps);

        //处理有经营活动或机构存在的境外企业
        String g114020Prefix = "gbbgkgqyjtcystmd_fetch_item";
        // The two member lists differ only in the name cell: the "yw" prefix takes
        // taxpayerenglishname, the other takes taxpayername.
        List<Map<String, String>> g114020Maps = getNumberMaps(bussinessParamsVo, g114020Prefix, nameIdMap);
        DynamicRowModel g114020RowModel = getDynamicRowModel(templateId, g114020Prefix, g114020Maps.size());
        g114020RowModel.setRowList(g114020Maps);

        String g114021Prefix = "gbbgkgqyjtcystmd_fetch_yw_item";
        List<Map<String, String>> g114021Maps = getNumberMaps(bussinessParamsVo, g114021Prefix, nameIdMap);
        DynamicRowModel g114021RowModel = getDynamicRowModel(templateId, g114021Prefix, g114021Maps.size());
        g114021RowModel.setRowList(g114021Maps);

        result.add(g114010RowModel);
        result.add(g114011RowModel);
        result.add(g114020RowModel);
        result.add(g114021RowModel);

        return result;
    }

    @Override
    public List<Map<String, Object>> query(BussinessParamsVo bussinessParamsVo) {
        return null;
    }

    /**
     * Sums settlement amounts per tax jurisdiction over records whose initstartdate and
     * initenddate equal the request dates exactly, writing one row map per jurisdiction with keys
     * "dynRowNo#column".
     */
    private List<Map<String, String>> getGroupMaps(BussinessParamsVo bussinessParamsVo, String dynRowNo, Map<String, String> nameIdMap) {
        String prefix = dynRowNo + "#";
        List<Map<String, String>> rowList = new ArrayList<>(8);
        //构造查询条件
        Date startDate = bussinessParamsVo.getStartDate();
        Date endDate = bussinessParamsVo.getEndDate();
        QFilter qFilter = new QFilter("initstartdate", "=", startDate).and("initenddate", "=", endDate);
        DataSet settleRmb = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ictm_member_settle",
                "taxjurisdiction,taxjurisdiction.fullname,registeredcapitalcny,nonrelateincomecny,relateincomecny,allincomecny,relatedinvestmentcny,sqlrhkscny,sjsdscny,jtdqsdscny,retainedearningscny,tangibleassetscny,employeesnum", qFilter.toArray(), null);
        // select distinct taxjurisdiction
        DataSet taxjurisdictionDataSet = settleRmb.copy().select("taxjurisdiction,taxjurisdiction.fullname").distinct();
        // Jurisdiction id to full name, used below to find each grouped jurisdiction's definition
        // entry id.
        Map<Long, String> taxjurisdictionMap = new HashMap<>(8);
        for (Row row : taxjurisdictionDataSet) {
            taxjurisdictionMap.put(row.getLong("taxjurisdiction"), row.getString("taxjurisdiction.fullname"));
        }
        taxjurisdictionDataSet.close();
        // Grouped rows carry only taxjurisdiction and the sums, so full names come from the
        // separate distinct map built above.
        DataSet dataSet = settleRmb.copy().groupBy(new String[]{"taxjurisdiction"}).sum("nonrelateincomecny").sum("relateincomecny").sum("allincomecny").sum("relatedinvestmentcny")
                .sum("sqlrhkscny").sum("sjsdscny").sum("jtdqsdscny").sum("retainedearningscny").sum("tangibleassetscny").sum("registeredcapitalcny")
                .sum("employeesnum").finish();
        if (!dataSet.isEmpty()) {
            while (dataSet.hasNext()) {
                Map<String, String> rowMap = new HashMap<>(8);
                Row row = dataSet.next();
                Long taxJurisdictionId = row.getLong("taxjurisdiction");
                // A group with no jurisdiction produces no row, nor does a jurisdiction whose full
                // name has no entry in nameIdMap.
                if (taxJurisdictionId == null || taxJurisdictionId == 0L) {
                    //司法管辖地不存在跳过
                    continue;
                }
                String bizDefEntryId = nameIdMap.get(taxjurisdictionMap.get(row.getLong("taxjurisdiction")));
                if (StringUtils.isEmpty(bizDefEntryId)) {
                    continue;
                }
                rowMap.put(prefix + "gbbgsdsshywhdgbfbb_gjdq", bizDefEntryId);
                // 非关联方相关交易-金额
                BigDecimal nonrelateincome = row.getBigDecimal("nonrelateincomecny");
                rowMap.put(prefix + "gbbgsdsshywhdgbfbb_fglf", String.valueOf(nonrelateincome));
                // 关联方相关交易-金额
                BigDecimal relateincome = row.getBigDecimal("relateincomecny");
                BigDecimal relatedinvestmentcny = row.getBigDecimal("relatedinvestmentcny");
                // The related-party, total and sqlrhks amounts each have the summed related
                // investment subtracted, so relateincome 500 and relatedinvestment 200 give "300";
                // the non-related amount is written as summed.
                rowMap.put(prefix + "gbbgsdsshywhdgbfbb_glf", String.valueOf(relateincome.subtract(relatedinvestmentcny)));
                // 总计-金额
                BigDecimal allincome = row.getBigDecimal("allincomecny");
                rowMap.put(prefix + "gbbgsdsshywhdgbfbb_zj", String.valueOf(allincome.subtract(relatedinvestmentcny)));
                BigDecimal sqlrhks = row.getBigDecimal("sqlrhkscny");
                rowMap.put(prefix + "gbbgsdsshywhdgbfbb_sqlrks", String.valueOf(sqlrhks.subtract(relatedinvestmentcny)));
                BigDecimal sjsds = row.getBigDecimal("sjsdscny");
                rowMap.put(prefix + "gbbgsdsshywhdgbfbb_yjnqysds", String.valueOf(sjsds));
                BigDecimal jtdqsds = row.getBigDecimal("jtdqsdscny");
                rowMap.put(prefix + "gbbgsdsshywhdgbfbb_bndjtdqysds", String.valueOf(jtdqsds));
                BigDecimal registeredcapital = row.getBigDecimal("registeredcapitalcny");
                rowMap.put(prefix + "gbbgsdsshywhdgbfbb_zczb", String.valueOf(registeredcapital));
                BigDecimal retainedearnings = row.getBigDecimal("retainedearningscny");
                rowMap.put(prefix + "gbbgsdsshywhdgbfbb_lcsy", String.valueOf(retainedearnings));
                Integer employeesnum = row.getInteger("employeesnum");
                rowMap.put(prefix + "gbbgsdsshywhdgbfbb_gyrs", String.valueOf(employeesnum));
                BigDecimal tangibleassets = row.getBigDecimal("tangibleassetscny");
                rowMap.put(prefix + "gbbgsdsshywhdgbfbb_yxzc", String.valueOf(tangibleassets));

                rowList.add(rowMap);
            }
        }
        settleRmb.close();
        dataSet.close();
        return rowList;
    }

    /**
     * Writes one row per settlement record rather than per jurisdiction, numbering the written
     * rows from 1 in query order.
     */
    private List<Map<String, String>> getNumberMaps(BussinessParamsVo bussinessParamsVo, String dynRowNo, Map<String, String> nameIdMap) {
        String prefix = dynRowNo + "#";
        List<Map<String, String>> rowList = new ArrayList<>(8);
        //构造查询条件
        Date startDate = bussinessParamsVo.getStartDate();
        Date endDate = bussinessParamsVo.getEndDate();
        QFilter qFilter = new QFilter("initstartdate", "=", startDate).and("initenddate", "=", endDate);
        DataSet settleRmb = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ictm_member_settle",
                "org,taxpayername,taxpayerenglishname,taxjurisdiction,taxjurisdiction.fullname,countryid,countryid.fullname", qFilter.toArray(), null);
        // Distinct org ids let the tax-main flags for all organisations come from a single query.
        DataSet orgDataSet = settleRmb.copy().select("org").distinct();
        Set<Long> orgIds = new HashSet<>();
        for (Row row : orgDataSet) {
            orgIds.add(row.getLong("org"));
        }
        orgDataSet.close();
        // Only tax-main records with taxjurisdiction true are read; if an organisation has
        // several, the last one read replaces its earlier flags in orgValueMap.
        QFilter taxMainFilter = new QFilter("orgid", "in", orgIds).and("taxjurisdiction", "=", true);
        DynamicObjectCollection tctbTaxMain = QueryServiceHelper.query("tctb_tax_main", "orgid,taxjurisdiction,development,assets,purchase,manufacture,sales,amsservice,labor,internalfinance,financialservice,insure,instrument,nonenterprises,otherbusiness", taxMainFilter.toArray());
        Map<Long, Map<String, String>> orgValueMap = new HashMap<>(8);
        for (DynamicObject taxMainDyo : tctbTaxMain) {
            long orgid = taxMainDyo.getLong("orgid");
            HashMap<String, String> value = new HashMap<>(8);
            for (Map.Entry<String, String> entry : FIELD_MAP.entrySet()) {
                // A true flag is written as "1" and false as "0".
                value.put(entry.getKey(), taxMainDyo.getBoolean(entry.getValue()) ? "1" : "0");
            }
            orgValueMap.put(orgid, value);
        }
        //排除免申报的组织
        int index = 1;
        // Organisations in this list are dropped before any other check; because index only
        // advances after a row is added, skipped records leave no gaps in the numbering.
        List<Long> excludeOrgs = getExcludeOrgs(startDate, endDate);
        if (!settleRmb.isEmpty()) {
            while (settleRmb.hasNext()) {
                Map<String, String> rowMap = new HashMap<>(8);
                Row row = settleRmb.next();

                Long orgId = row.getLong("org");
                if (excludeOrgs.contains(orgId)) {
                    continue;
                }

                Long taxjurisdiction = row.getLong("taxjurisdiction");
                Long countryid = row.getLong("countryid");
                if (taxjurisdiction == null || taxjurisdiction == 0L || countryid == null || countryid == 0L) {
                    //司法管辖地和境内外地区不存在跳过
                    continue;
                }
                // Both the country and the jurisdiction full names must resolve to a definition
                // entry, otherwise the record is skipped.
                String bizDefEntryIdOfCountryId = nameIdMap.get(row.getString("countryid.fullname"));
                String bizDefEntryIdOfTaxjurisdiction = nameIdMap.get(row.getString("taxjurisdiction.fullname"));
                if (StringUtils.isEmpty(bizDefEntryIdOfCountryId) || StringUtils.isEmpty(bizDefEntryIdOfTaxjurisdiction)) {
                    continue;
                }
                rowMap.put(prefix + "gbbgkgqyjtcystmd_index", String.valueOf(index));
                rowMap.put(prefix + "gbbgkgqyjtcystmd_gjdq", bizDefEntryIdOfTaxjurisdiction);

                String ggjdqdcystmc = "";
                if (dynRowNo.equals("gbbgkgqyjtcystmd_fetch_yw_item")) {
                    ggjdqdcystmc = row.getString("taxpayerenglishname");
                } else {
                    ggjdqdcystmc = row.getString("taxpayername");
                }
                rowMap.put(prefix + "gbbgkgqyjtcystmd_ggjdqdcystmc", ggjdqdcystmc);
                rowMap.put(prefix + "gbbgkgqyjtcystmd_cystzccld", bizDefEntryIdOfCountryId);

                for (Map.Entry<String, String> entry : FIELD_MAP.entrySet()) {
                    String key = prefix + entry.getKey();
                    // An organisation with no matching tax-main record gets "0" for all thirteen
                    // flags.
                    String value = orgValueMap.getOrDefault(orgId, new HashMap<>(8)).getOrDefault(entry.getKey(), "0");
                    rowMap.put(key, value);
                }
                rowList.add(rowMap);
                index++;
            }
        }
        settleRmb.close();
        return rowList;
    }

    /**
     * The row list set here is empty and only sized; globalDynrowQuery replaces it with the filled
     * list right after.
     */
    private DynamicRowModel getDynamicRowModel(Long templateId, String dynRowNo, Integer rowListSize) {
        DynamicRowModel rowModel = new DynamicRowModel();
        rowModel.setTemplateId(templateId);
        rowModel.setDynRowNo(dynRowNo + "#1");
        rowModel.setRowList(new ArrayList<>(rowListSize));
        return rowModel;
    }


    /**
     * Returns the distinct org ids of the latest group records for enterprise income tax (taxtype
     * "qysds") whose row declaration is "3", with billstatus "C" and status "2", that are in
     * effect at the end date.
     */
    public static List<Long> getExcludeOrgs(Date start, Date end) {
        QFilter statusFilter = new QFilter("status", "=", "2");
        QFilter startFilter = new QFilter("effectdate", "<=", end);
        // Both bounds compare against end: a record counts if it became effective on or before end
        // and has no invalid date or one on or after end; start is not used.
        QFilter endFilter = new QFilter("invaliddate", "is null", null).or(new QFilter("invaliddate", ">=", end));
        QFilter filter = new QFilter("orgrow.declaration", "=", "3").and("taxtype", "=", "qysds")
                .and(new QFilter("billstatus", "=", "C")).and(statusFilter).and(startFilter).and(endFilter);


        DynamicObjectCollection query = QueryServiceHelper.query(TCTB_ORG_GROUP_LATEST, "orgrow.orgid", filter.toArray());

        // A null or empty result gives an empty list, so no organisation is excluded.
        if (query == null || query.size() == 0) {
            return new ArrayList<>();
        }

        return query.stream().map(m -> m.getLong("orgrow.orgid")).distinct().collect(Collectors.toList());
    }
}
