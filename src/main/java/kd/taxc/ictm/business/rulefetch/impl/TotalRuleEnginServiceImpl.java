/*
 * Generic rule-fetch engine: for each access configuration it sums the amount field over the
 * business rows, skipping nulls, converts each detail's sum, and builds one card and one cell
 * summary. Report items come from a project id to report item map, taken from the engine's extend
 * params when present, otherwise built from two queries on the template's rule-fetch tables.
 * Subclasses can adjust each detail through handleRuleAccessDetailDto before conversion or replace
 * the map lookup.
 */
package kd.taxc.ictm.business.rulefetch.impl;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCardDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchDetailDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.ictm.common.dto.RuleAccessDetailDto;

import org.apache.commons.lang3.ObjectUtils;

public class TotalRuleEnginServiceImpl extends AbstractRuleEnginServiceImpl {
    /**
     * When extendParams holds this key, its value is used directly as the project id to report
     * item map and no queries run.
     */
    public static final String REPORT_ITEM_ACCESS_PROJECT_MAP_KEY = "reportItemAccessProjectMap";

    /**
     *  @Description 处理获取数据构建RuleFetchMainDto
     */
    @Override
    protected RuleFetchMainDto handleBuildRuleFetchMainDto(RuleEngineParamDto ruleEngineParamDto, List<RuleAccessDetailDto> ruleAccessDetails, DefaultRuleAccessConfigServiceImpl ruleAccessConfigService){
        RuleFetchMainDto ruleFetchMainDto = new RuleFetchMainDto(ruleEngineParamDto.getTaxOrgId(), ruleEngineParamDto.getSkssqq(), ruleEngineParamDto.getSkssqz(), ruleEngineParamDto.getTemplateId(), ruleEngineParamDto.getDraftPurpose());
        // Project ids are read as strings through the config service's project path; the set
        // removes duplicates and restricts which rule names the map lookup matches.
        Set<String> accessProjectIds = ruleAccessDetails.stream().map(p -> p.getAccessConfig().getString(ruleAccessConfigService.accessConfigProjectId)).collect(Collectors.toSet());
        Map<String, String> reportItemAccessProjectMap = getReportItemAccessProjectMap(ruleEngineParamDto, accessProjectIds);
        Map<Long, List<RuleAccessDetailDto>> accessConfigIdAndAccessDetailMap = ruleAccessDetails.stream().collect(Collectors.groupingBy(p -> p.getAccessConfig().getLong("id")));
        for (Map.Entry<Long, List<RuleAccessDetailDto>> entry : accessConfigIdAndAccessDetailMap.entrySet()) {
            String ruleId = "";
            String ruleName = "";
            String projectId = "";
            DynamicObject accessConfig = entry.getValue().get(0).getAccessConfig();
            if (ObjectUtils.isNotEmpty(accessConfig)) {
                ruleId = accessConfig.getString("id");
                ruleName = accessConfig.getString("name");
                projectId = accessConfig.getString(ruleAccessConfigService.accessConfigProjectId);
            }
            AtomicReference<BigDecimal> originalAmount = new AtomicReference<>(BigDecimal.ZERO);
            AtomicReference<BigDecimal> fetchAmount = new AtomicReference<>(BigDecimal.ZERO);
            RuleFetchCardDto cardDto = new RuleFetchCardDto(ruleName, ruleId, ruleName, ruleEngineParamDto.getTaxOrgId(), fetchAmount.get());
            entry.getValue().forEach(ruleAccessDetail -> {
                BigDecimal detailOriginalAmount = BigDecimal.ZERO;
                // Null amounts are filtered out, so rows without the amount add nothing, and a
                // detail with no rows keeps a zero sum.
                List<BigDecimal> amounts = ruleAccessDetail.getBizDataList().stream().map( p -> (BigDecimal) p.get(ruleAccessDetail.getAmountFieldNum())).filter(p-> p != null).collect(Collectors.toList());
                for (BigDecimal amount: amounts) {
                    detailOriginalAmount = detailOriginalAmount.add(amount);
                }
                //累计所有明细原始数值
                originalAmount.set(originalAmount.get().add(detailOriginalAmount));
                // The hook runs after the raw sum but before conversion, so changes a subclass
                // makes to the detail affect convertFetchAmount and the detail DTO.
                handleRuleAccessDetailDto(ruleAccessDetail);
                BigDecimal detailFetchAmount = convertFetchAmount(detailOriginalAmount, ruleAccessDetail);
                fetchAmount.set(fetchAmount.get().add(detailFetchAmount));
                RuleFetchDetailDto ruleFetchDetailDto=new RuleFetchDetailDto(ruleAccessDetail.getStartDate(),ruleAccessDetail.getEndDate(),ruleAccessDetail.getBizName(),ruleAccessDetail.getDataSource(),ruleAccessDetail.getAmountField(),
                        ruleAccessDetail.getFetchType(),ruleAccessDetail.getFetchDirection(),detailFetchAmount,detailOriginalAmount,ruleAccessDetail.getAbsolute(),ruleAccessDetail.getFilterCondition());
                ruleFetchDetailDto.setConditionJson(ruleAccessDetail.getConditionJson());
                ruleFetchDetailDto.setAdvancedconfjson(ruleAccessDetail.getAdvancedConfJson());
                cardDto.getRuleFetchDetailList().add(ruleFetchDetailDto);
                cardDto.setAmount(fetchAmount.get());
            });
            // The summary holds the configuration's converted total and raw total; lastAmount is
            // the converted total.
            RuleFetchCellSummaryDto cellSummaryDto =new RuleFetchCellSummaryDto(ruleAccessConfigService.accessConfigEntityName, ruleId, projectId, "", fetchAmount.get(), originalAmount.get());
            cellSummaryDto.setLastAmount(fetchAmount.get());
            cardDto.setTotalAmount(cardDto.getAmount());
            cellSummaryDto.getRuleFetchCardList().add(cardDto);
            // A project id absent from the map gives a null report item.
            cellSummaryDto.setReportItem(reportItemAccessProjectMap.get(projectId));
            ruleFetchMainDto.getRuleFetchCellSummaryList().add(cellSummaryDto);
        }
        return ruleFetchMainDto;
    }

    /**
     * @Description 处理规则配置明细，供子类扩展
     */
    protected void handleRuleAccessDetailDto(RuleAccessDetailDto ruleAccessDetail){

    }

    /**
     * 获取报表项和底稿规则获取数据规则的对应关系
     * key:获取数据的取数项目ID value:表样项目
     */
    protected Map<String, String> getReportItemAccessProjectMap(RuleEngineParamDto ruleEngineParamDto, Set<String> accessProjectIds){
        // The stored value is cast without a check, so callers must put a Map<String, String>
        // under this key.
        if(ruleEngineParamDto.getExtendParams().containsKey(REPORT_ITEM_ACCESS_PROJECT_MAP_KEY)){
            return (Map<String, String>) ruleEngineParamDto.getExtendParams().get(REPORT_ITEM_ACCESS_PROJECT_MAP_KEY);
        }
        // Stays empty when there are no project ids, so every report item lookup then returns
        // null.
        Map<String, String> projectIdReportItemMap = new HashMap<>(16);
        //存在取数项目时才进行处理
        if(ObjectUtils.isNotEmpty(accessProjectIds)){
            QFilter templateIdQ = new QFilter("template", "=", ruleEngineParamDto.getTemplateId());
            // Reads, for this template, each row's report item number and formula id.
            DynamicObjectCollection col = QueryServiceHelper.query("tpo_template_rule_fetch", "reportitem.number,formula", new QFilter[]{templateIdQ});
            //key:底稿规则 value:表样项目
            Map<String, String> formulaReportItemMap = col.stream()
                    .filter(row -> StringUtil.isNotBlank(row.getString("reportitem.number")))
                    .collect(Collectors.toMap(a -> a.getString("formula"), b -> b.getString("reportitem.number"), (m, n) -> n));
            // The id list is built from all rows, including those with a blank report item, whose
            // formulas will then map to null.
            List<Long> formulaList = col.stream().map(o -> o.getLong("formula")).collect(Collectors.toList());
            QFilter idQ = new QFilter("id", "in", formulaList);
            //过滤数据类型为数字，公式为取数规则模板结构的数据
            QFilter dataTypeQ = new QFilter("datatype", "=", "number");
            // Keeps only rule-fetch formulas that start with "{P[".
            QFilter formulaQ = new QFilter("formula", "like", "{P[%");
            // A rule-fetch record's name is matched against the access project ids, so the name
            // becomes the map key.
            QFilter nameQ = new QFilter("name","in",accessProjectIds);
            DynamicObjectCollection ruleFetchCol = QueryServiceHelper.query("tpo_rule_fetch", "id,name", new QFilter[]{idQ, formulaQ,dataTypeQ,nameQ});
            ruleFetchCol.stream().forEach(row -> {
                //key:取数规则(规则) value:表样项目
                projectIdReportItemMap.put(row.getString("name"), formulaReportItemMap.get(row.getString("id")));
            });
        }
        return projectIdReportItemMap;
    }
}
