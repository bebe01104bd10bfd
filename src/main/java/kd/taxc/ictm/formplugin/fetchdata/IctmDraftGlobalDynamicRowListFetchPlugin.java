/*
 * Builds the dynamic-row models of a draft form and the matching fetched cell summaries by running
 * the rule engine once for every declare-rule configuration and each of its rule parameters.
 * globalDynrowQuery drives the run. Before each rule calculation it stores the configuration's row
 * dimension and data type in fields. handleDetailData, the handler handed to the detail rule
 * service, reads those fields to file converted detail rows by dimension. Afterwards the collected
 * rows become row models, the cell summaries are merged per target report item, given unique
 * values and passed to the rule-fetch service's addCellData, and on a re-fetch the row cells are
 * reset from the merged last amounts.
 */
package kd.taxc.ictm.formplugin.fetchdata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.business.rulefetch.RuleFetchServiceImpl;
import kd.taxc.bdtaxr.common.annotation.GlobalDynamicRowPluginFlag;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.refactor.template.dynamic.DynamicRowService;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractDynamicListBasePlugin;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.utils.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;
import kd.taxc.ictm.business.fetchdata.IctmDraftGlobalDynRowListFetchBusiness;
import kd.taxc.ictm.business.orggroup.OrgGroupBusiness;
import kd.taxc.ictm.business.relatedparty.RelatedPartyBusiness;
import kd.taxc.ictm.business.rulefetch.RuleEngineDetailDataHandler;
import kd.taxc.ictm.business.rulefetch.impl.DefaultRuleAccessConfigServiceImpl;
import kd.taxc.ictm.business.rulefetch.impl.DefaultRuleCalculateServiceImpl;
import kd.taxc.ictm.business.rulefetch.impl.DetailRuleEngineServiceImpl;
import kd.taxc.ictm.business.rulefetch.impl.IctmRuleAccessConfigServiceImpl;
import kd.taxc.ictm.common.dto.IctmRuleEnginParamDto;
import kd.taxc.ictm.common.dto.IctmRuleFetchCardDto;
import kd.taxc.ictm.common.dto.IctmRuleFetchCellSummaryDto;
import kd.taxc.ictm.common.dto.IctmRuleFetchDetailDto;
import kd.taxc.ictm.common.dto.OtherTransDetailDto;
import kd.taxc.ictm.common.dto.RelatedFinancingDto;
import kd.taxc.ictm.common.dto.RuleAccessDetailDto;
import kd.taxc.ictm.common.enums.DeclareRuleConfigEnum;
import kd.taxc.ictm.common.enums.DynRowDataTypeEnum;
import kd.taxc.ictm.common.enums.EntryNameEnum;

import org.apache.commons.collections4.CollectionUtils;

@GlobalDynamicRowPluginFlag
public class IctmDraftGlobalDynamicRowListFetchPlugin extends AbstractDynamicListBasePlugin implements RuleEngineDetailDataHandler {

    private static final Log logger = LogFactory.getLog(IctmDraftGlobalDynamicRowListFetchPlugin.class);

    /**
     * Other-transaction detail rows collected by handleDetailData, keyed by the row dimension that
     * was current when they arrived; the lists only grow and are never cleared within this
     * instance.
     */
    private Map<String, List<OtherTransDetailDto>> otherTransDetailData = new HashMap<>(12);
    /**
     * Related-financing rows, kept the same way as otherTransDetailData.
     */
    private Map<String, List<RelatedFinancingDto>> relatedFinancingData = new HashMap<>(2);
    /**
     * Row dimension and data type of the configuration being calculated; handleDetailData reads
     * both to choose the map and key that receive detail rows.
     */
    private String dynRowDimension;
    private int dataType;
    /**
     * Related parties loaded on the first handleDetailData call and reused by later calls on the
     * same instance.
     */
    private DynamicObject[] relatedParties;

    /**
     * Key of the template id in the extend params; both reads cast its value to Long, so any other
     * type throws ClassCastException.
     */
    public static final String TEMPLATE_ID = "templateId";

    public List<Map<String, Object>> query(BussinessParamsVo bussinessParamsVo) {
        return null;
    }

    /**
     * Runs the whole fetch and returns the row models; the main DTO built along the way is not
     * returned but passed to addCellData.
     */
    public List<DynamicRowModel> globalDynrowQuery(BussinessParamsVo bussinessParamsVo) {
        List<DynamicRowModel> result = new ArrayList<>(20);
        DefaultRuleCalculateServiceImpl defaultRuleCalculateService = new DefaultRuleCalculateServiceImpl();
        DetailRuleEngineServiceImpl detailRuleEngineService = new DetailRuleEngineServiceImpl(this);
        DefaultRuleAccessConfigServiceImpl defaultRuleAccessConfigService =
                new IctmRuleAccessConfigServiceImpl("ictm_declare_rule_config", "ictm_sharing_scheme");
        List<RuleFetchMainDto> allRuleFetchMain = new ArrayList<>(16);
        for (DeclareRuleConfigEnum ruleConfigEnum : DeclareRuleConfigEnum.values()) {
            // These fields must be set before the calculation below, because handleDetailData
            // files whatever detail rows it receives under them.
            dynRowDimension = ruleConfigEnum.getDynRowDimension();
            dataType = ruleConfigEnum.getDataType();
            for (IctmRuleEnginParamDto ruleEnginParam : ruleConfigEnum.getRuleEnginParams()) {
                RuleEngineParamDto ruleEnginParamDto = getRuleEnginParamDto(bussinessParamsVo, ruleEnginParam);
                // Each parameter DTO is expanded per group organization, each expanded parameter
                // is calculated separately, and all resulting main DTOs are collected together.
                List<RuleFetchMainDto> groupRuleFetchMains = OrgGroupBusiness.getRuleEngineParamDtoByGroupOrgId(ruleEnginParamDto).stream()
                        .flatMap(r -> defaultRuleCalculateService.calculateRuleAccess(r,
                                        Stream.of(detailRuleEngineService).collect(Collectors.toList()),
                                        defaultRuleAccessConfigService).stream())
                        .collect(Collectors.toList());
                allRuleFetchMain.addAll(groupRuleFetchMains);
            }
        }
        // The first main DTO becomes the accumulator and receives every other DTO's cell
        // summaries; at least one main DTO is needed, otherwise get(0) throws
        // IndexOutOfBoundsException.
        RuleFetchMainDto ruleFetchMain = allRuleFetchMain.get(0);
        for (int i = 1; i < allRuleFetchMain.size(); i++) {
            ruleFetchMain.getRuleFetchCellSummaryList().addAll(allRuleFetchMain.get(i).getRuleFetchCellSummaryList());
        }
        // 主表报表项金额
        Map<String, BigDecimal> reportItemAmountMap = new HashMap<>(ruleFetchMain.getRuleFetchCellSummaryList().size());
        // If two summaries share a report item, the later one's amount wins in this map.
        ruleFetchMain.getRuleFetchCellSummaryList().forEach(p -> reportItemAmountMap.put(p.getReportItem(), p.getAmount()));
        Long templateId = (Long) bussinessParamsVo.getExtendParams().get(TEMPLATE_ID);


        // Only the business calls below can fill this map: each key is a list of source report
        // items and its value the report item they merge into. If they add nothing, the merged
        // summary list ends up empty.
        Map<List<String>, String> reportItemRowColDimensionMap = new HashMap<>(reportItemAmountMap.size());
        for (DeclareRuleConfigEnum ruleConfigEnum : DeclareRuleConfigEnum.values()) {
            // Only the two listed data types produce a row model; a dimension with no collected
            // rows passes null to the business method.
            if(ruleConfigEnum.getDataType() == DynRowDataTypeEnum.OTHER_TRANS_DETAIL.getDataTypeCode()) {
                result.add(IctmDraftGlobalDynRowListFetchBusiness.getOtherTransDetailDynRowData(templateId, ruleConfigEnum.getDynRowDimension(),
                        otherTransDetailData.get(ruleConfigEnum.getDynRowDimension()), reportItemAmountMap, reportItemRowColDimensionMap));
            } else if (ruleConfigEnum.getDataType() == DynRowDataTypeEnum.RELATED_FINANCING.getDataTypeCode()) {
                result.add(IctmDraftGlobalDynRowListFetchBusiness.getRelatedFinancingDynRowData(templateId, ruleConfigEnum.getDynRowDimension(),
                        relatedFinancingData.get(ruleConfigEnum.getDynRowDimension()), reportItemAmountMap, reportItemRowColDimensionMap));
            }
        }

        // Summary rows are built over every dimension of the other-transaction data at once.
        result.addAll(IctmDraftGlobalDynRowListFetchBusiness.getOtherTransDetailSummaryDynRowData(templateId, otherTransDetailData));

        List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList =
                new ArrayList<>(ruleFetchMain.getRuleFetchCellSummaryList().size());
        // Merges all summaries whose report item is in the key list into the first of them. For
        // example, key [A, B] mapped to T, with A at 10 and B at 5, yields one summary with report
        // item T and amount 15; origin and last amounts add the same way. Summaries named in no
        // key are left out of the final list.
        for (Map.Entry<List<String>, String> reportItemRowColDimensionMapEntry : reportItemRowColDimensionMap.entrySet()) {
            // Every matched summary must be an IctmRuleFetchCellSummaryDto, or the cast throws.
            List<IctmRuleFetchCellSummaryDto> summaryList =
                    ruleFetchMain.getRuleFetchCellSummaryList().stream()
                    .filter(p -> reportItemRowColDimensionMapEntry.getKey().contains(p.getReportItem()))
                    .map(p -> (IctmRuleFetchCellSummaryDto) p).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(summaryList)) {
                continue;
            }
            IctmRuleFetchCellSummaryDto ruleFetchCellSummaryDto = summaryList.get(0);
            for (int i = 1; i < summaryList.size(); i++) {
                IctmRuleFetchCellSummaryDto summaryDto = summaryList.get(i);
                ruleFetchCellSummaryDto.setAmount(ruleFetchCellSummaryDto.getAmount().add(summaryDto.getAmount()));
                ruleFetchCellSummaryDto.setOriginAmount(ruleFetchCellSummaryDto.getOriginAmount().add(summaryDto.getOriginAmount()));
                ruleFetchCellSummaryDto.setLastAmount(ruleFetchCellSummaryDto.getLastAmount().add(summaryDto.getLastAmount()));
                // Only the first card of each later summary is merged. If the accumulator already
                // has a card with the same access config id, amount and total amount are added to
                // it; otherwise the card is appended.
                IctmRuleFetchCardDto cardDto = summaryDto.getIctmRuleFetchCardList().get(0);
                if (ruleFetchCellSummaryDto.getIctmRuleFetchCardList().stream().anyMatch(p -> p.getAccessConfigId().longValue() == cardDto.getAccessConfigId().longValue())) {
                    IctmRuleFetchCardDto ictmRuleFetchCardDto = ruleFetchCellSummaryDto.getIctmRuleFetchCardList().stream()
                            .filter(p -> p.getAccessConfigId().longValue() == cardDto.getAccessConfigId().longValue()).findFirst().get();
                    ictmRuleFetchCardDto.setAmount(ictmRuleFetchCardDto.getAmount().add(cardDto.getAmount()));
                    ictmRuleFetchCardDto.setTotalAmount(ictmRuleFetchCardDto.getTotalAmount().add(cardDto.getTotalAmount()));
                    // Likewise only that card's first detail is considered, matched by detail id.
                    // A match has its fetch and origin amounts summed; otherwise the detail is
                    // appended.
                    IctmRuleFetchDetailDto detailDto = cardDto.getIctmRuleFetchDetailList().get(0);
                    if (ictmRuleFetchCardDto.getIctmRuleFetchDetailList().stream().anyMatch(p -> p.getDetailId().longValue() == detailDto.getDetailId().longValue())) {
                        IctmRuleFetchDetailDto ictmRuleFetchDetailDto = ictmRuleFetchCardDto.getIctmRuleFetchDetailList().stream()
                                .filter(p -> p.getDetailId().longValue() == detailDto.getDetailId().longValue()).findFirst().get();
                        ictmRuleFetchDetailDto.setFetchAmount(ictmRuleFetchDetailDto.getFetchAmount().add(detailDto.getFetchAmount()));
                        ictmRuleFetchDetailDto.setOriginAmount(ictmRuleFetchDetailDto.getOriginAmount().add(detailDto.getOriginAmount()));
                    } else {
                        ictmRuleFetchCardDto.getIctmRuleFetchDetailList().add(detailDto);
                        // The detail goes into both detail lists the card exposes, so the two stay
                        // in step.
                        ictmRuleFetchCardDto.getRuleFetchDetailList().add(detailDto);
                    }
                } else {
                    ruleFetchCellSummaryDto.getIctmRuleFetchCardList().add(cardDto);
                    // The card is added to both card lists for the same reason.
                    ruleFetchCellSummaryDto.getRuleFetchCardList().add(cardDto);
                }
            }
            // The accumulator is still in the main DTO's old list, so later entries filtering that
            // list see it under the target report item, not its source name.
            ruleFetchCellSummaryDto.setReportItem(reportItemRowColDimensionMapEntry.getValue());
            ruleFetchCellSummaryList.add(ruleFetchCellSummaryDto);
        }
        // From here the main DTO holds only merged summaries and is marked as a dynamic-row
        // calculation; customEvent defaults to an empty string when absent.
        ruleFetchMain.setRuleFetchCellSummaryList(ruleFetchCellSummaryList);
        ruleFetchMain.setDynamicRowCal(true);
        ruleFetchMain.setCustomEvent(bussinessParamsVo.getExtendParams().getOrDefault("customEvent", "").toString());
        // 填写动态行唯一值
        setDynamicUniqueValue(bussinessParamsVo, result, ruleFetchMain.getRuleFetchCellSummaryList());

        // Summaries already carry their unique values here. On a re-fetch, the row cells are
        // afterwards overwritten from the merged summaries' last amounts.
        callRuleFetchAddDataService(ruleFetchMain);
        if("regetdata".equals(ruleFetchMain.getCustomEvent())) {
            resetDynamicRowModelValue(result, ruleFetchCellSummaryList);
        }
        return result;
    }

    /**
     * Organization id is parsed from the string org id, so non-numeric input throws
     * NumberFormatException. The period runs from the first day of startDate's year to endDate.
     */
    protected RuleEngineParamDto getRuleEnginParamDto(BussinessParamsVo bussinessParamsVo, IctmRuleEnginParamDto ictmDynRuleEnginParamDto) {
        Long orgId = Long.parseLong(bussinessParamsVo.getOrgId());
        Date startDate = bussinessParamsVo.getStartDate();
        Date endDate = bussinessParamsVo.getEndDate();
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        Long templateId = (Long) extendParams.get(TEMPLATE_ID);
        // Access configs are selected by rule purpose, transaction type and direction. The
        // sharing-plan filter applies the same three conditions through the rule reference and
        // also requires the rule to be enabled.
        QFilter accessWhereFilter = new QFilter("rulepurpose.id", "=", ictmDynRuleEnginParamDto.getRulePurpose())
                .and("transactiontype.id", "=", ictmDynRuleEnginParamDto.getTransactionType())
                .and("transactiondirection", "=", ictmDynRuleEnginParamDto.getTransactionDirection());
        QFilter sharingPlanWhereFilter = new QFilter("ruleentity.rule.rulepurpose.id", "=", ictmDynRuleEnginParamDto.getRulePurpose())
                .and("ruleentity.rule.transactiontype.id", "=", ictmDynRuleEnginParamDto.getTransactionType())
                .and("ruleentity.rule.transactiondirection", "=", ictmDynRuleEnginParamDto.getTransactionDirection())
                .and("ruleentity.rule.enable", "=", "1");
        // Only customEvent is carried into the rule parameters, as an empty string when absent.
        Map<String, Object> extendRuleParams = new HashMap<>(1);
        extendRuleParams.put("customEvent", extendParams.getOrDefault("customEvent", ""));
        return new RuleEngineParamDto(orgId, DateUtils.getFirstDateOfYear(startDate), endDate, templateId, accessWhereFilter,
                sharingPlanWhereFilter, extendRuleParams);
    }

    /**
     * Returns whatever addCellData returns. On a re-fetch the stored main data is queried first
     * and merged with the new DTO, and the merged DTO is added instead.
     */
    protected long callRuleFetchAddDataService(RuleFetchMainDto ruleFetchMainDto) {
        long startTime = System.currentTimeMillis();
        RuleFetchServiceImpl ruleFetchService = new RuleFetchServiceImpl();
        RuleFetchMainDto finalRuleFetchMainDto = ruleFetchMainDto;
        long result = 0L;
        try {
            // startTime was taken just before, so the begin log shows an elapsed time near zero;
            // the end log shows the full duration.
            logger.info("ictm callRuleFetchAddDataService > begin[time = {}ms,org = {}]", (System.currentTimeMillis() - startTime), ruleFetchMainDto.getOrgId());
            if ("regetdata".equals(ruleFetchMainDto.getCustomEvent())) {
                logger.info("ictm callRuleFetchAddDataService > regetdata begin");
                RuleFetchMainDto queryAllMainDataFromDb = ruleFetchService.queryAllMainDataFromDb(ruleFetchMainDto);
                finalRuleFetchMainDto = ruleFetchService.mergeData(ruleFetchMainDto, queryAllMainDataFromDb);
            }
            result = ruleFetchService.addCellData(finalRuleFetchMainDto);
            logger.info("ictm callRuleFetchAddDataService > end [time = {}ms,org = {}]", (System.currentTimeMillis() - startTime), ruleFetchMainDto.getOrgId());
        } catch (Exception e) {
            // A failure is logged and passed on, so no rows are returned as if the data were saved.
            logger.error("ictm callRuleFetchAddDataService={}", e.getMessage());
            throw e;
        }
        return result;
    }

    /**
     * Gives each summary addressed as dynamicItem#row#col the unique value of its row. Without an
     * identityColumnMap nothing happens, and report items with any other number of parts are
     * skipped.
     */
    private void setDynamicUniqueValue(BussinessParamsVo bussinessParamsVo, List<DynamicRowModel> rowModelList, List<RuleFetchCellSummaryDto> summaryList) {
        Map<String, String> identityColumnMap = (Map<String, String>) bussinessParamsVo.getExtendParams().get("identityColumnMap");
        if (EmptyCheckUtils.isEmpty(identityColumnMap)) {
            return;
        }
        // 获取所有动态行建模单元格值 key:dynamicItem#row#col
        Map<String, String> cellKeyValueMap =
                rowModelList.stream().flatMap(p -> p.getRowList().stream()).flatMap(t -> t.entrySet().stream())
                        .collect(Collectors.toMap(k -> k.getKey(), v -> v.getValue(), (v1, v2) -> v1));
        for (RuleFetchCellSummaryDto summaryDto : summaryList) {
            // dynamicItem#row#col
            String[] reportItemSplit = summaryDto.getReportItem().split("#");
            if(reportItemSplit.length != 3) {
                continue;
            }
            //取dynamicItem#1这条记录的identity_column_map
            String dynNo = new StringBuilder().append(reportItemSplit[0]).append("#").append("1").toString();
            //key:动态行唯一标识字段列号 value:取值
            Map<String, String> rowDataMap = new HashMap<>(12);
            // Example: report item D#3#5 with identity columns "2,4" gives rowDataMap {2: cell
            // D#3#2, 4: cell D#3#4}, and the unique value is computed for D#5. Missing cells count
            // as empty strings. An unconfigured item gives an empty group key and an empty map.
            String groupKey = identityColumnMap.getOrDefault(dynNo, "");
            for (String s : groupKey.split(",")) {
                if (!StringUtils.isEmpty(s)) {
                    rowDataMap.put(s, cellKeyValueMap.getOrDefault(reportItemSplit[0] + "#" + reportItemSplit[1] + "#" + s, ""));
                }
            }
            String dynamicUniqueValue = DynamicRowService.getDynamicUniqueValue(reportItemSplit[0] + "#" + reportItemSplit[2], rowDataMap, groupKey);
            summaryDto.setDynamicUniqueValue(dynamicUniqueValue);
        }
    }

    /**
     * Overwrites each cell whose key equals a summary's report item with that summary's last
     * amount, or "0" when it is null. The first matching summary wins, and unmatched cells keep
     * their values. The row maps change in place through their entries.
     */
    protected void resetDynamicRowModelValue(List<DynamicRowModel> rowModelList,
                                             List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList) {
        // 重置所有建模单元格
        rowModelList.forEach(rowModel -> {
            for (Map<String, String> rowMap : rowModel.getRowList()) {
                for (Map.Entry<String, String> rowEntry : rowMap.entrySet()) {
                    ruleFetchCellSummaryList.stream()
                            .filter(p -> p.getReportItem().equals(rowEntry.getKey())).findFirst()
                            .ifPresent(p -> rowEntry.setValue(p.getLastAmount() == null ?
                                    BigDecimal.ZERO.toString() : p.getLastAmount().toString()));
                }
            }
        });

    }

    @Override
    public void handleDetailData(List<RuleAccessDetailDto> ruleAccessDetails) {
        // Loaded once per instance; a list built from it goes to every converter call under
        // relatedParties.
        if (relatedParties == null) {
            relatedParties = RelatedPartyBusiness.getAllRelatedParties("id,number,name,type,area,enable,customer,supplier");
        }
        Map<String, Object> extendParams = new HashMap<>(1);
        extendParams.put("relatedParties", Arrays.stream(relatedParties).collect(Collectors.toList()));

        // Rows are filed under the current dynRowDimension, and the list is created on first use;
        // any other dataType collects nothing.
        if (dataType == DynRowDataTypeEnum.OTHER_TRANS_DETAIL.getDataTypeCode()) {
            List<OtherTransDetailDto> otherTransDetails;
            if(otherTransDetailData.containsKey(dynRowDimension)) {
                otherTransDetails = otherTransDetailData.get(dynRowDimension);
            } else {
                otherTransDetails = new ArrayList<>(16);
                otherTransDetailData.put(dynRowDimension, otherTransDetails);
            }
            // The converter gets the very list being filled as existsData, so it sees rows added
            // earlier for this dimension, including rows from earlier calls.
            extendParams.put("existsData", otherTransDetails);
            for (RuleAccessDetailDto ruleAccessDetail : ruleAccessDetails) {
                // Details whose entity name and data source match no entry are skipped, as are
                // details that convert to nothing.
                EntryNameEnum entryName = EntryNameEnum.getEnumByEntryName(ruleAccessDetail.getEntityName(), ruleAccessDetail.getDataSource());
                if (entryName == null) {
                    continue;
                }

                List convertResultData = entryName.getDynRowEntityConvert().convertData(ruleAccessDetail, extendParams, getReportItemIdKey());
                if (CollectionUtils.isEmpty(convertResultData)) {
                    continue;
                }

                for (Object convertResultDatum : convertResultData) {
                    // Each converted item must be an OtherTransDetailDto, or the cast throws.
                    otherTransDetails.add((OtherTransDetailDto) convertResultDatum);
                }
            }
        } else if (dataType == DynRowDataTypeEnum.RELATED_FINANCING.getDataTypeCode()) {
            List<RelatedFinancingDto> relatedFinancingList;
            if(relatedFinancingData.containsKey(dynRowDimension)) {
                relatedFinancingList = relatedFinancingData.get(dynRowDimension);
            } else {
                relatedFinancingList = new ArrayList<>(16);
                relatedFinancingData.put(dynRowDimension, relatedFinancingList);
            }
            // Same flow as the other-transaction branch, for related-financing rows.
            extendParams.put("existsData", relatedFinancingList);
            for (RuleAccessDetailDto ruleAccessDetail : ruleAccessDetails) {
                EntryNameEnum entryName = EntryNameEnum.getEnumByEntryName(ruleAccessDetail.getEntityName(), ruleAccessDetail.getDataSource());
                if (entryName == null) {
                    continue;
                }
                List convertResultData = entryName.getDynRowEntityConvert().convertData(ruleAccessDetail, extendParams, getReportItemIdKey());
                if (CollectionUtils.isEmpty(convertResultData)) {
                    continue;
                }

                for (Object convertResultDatum : convertResultData) {
                    // Each converted item must be a RelatedFinancingDto, or the cast throws.
                    relatedFinancingList.add((RelatedFinancingDto) convertResultDatum);
                }
            }
        }
    }
}
