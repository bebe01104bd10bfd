/*
 * Rule engine variant in which each business record with a report-item tag becomes its own cell
 * result instead of being totalled. The handler first processes the access details' business data
 * and tags the records it turned into dynamic-row details. The loop then builds, for each tagged
 * record, a detail, a card for the access config holding that one detail, and a cell summary keyed
 * by the tag, all carrying the converted amount. Select fields come from the base class's
 * entry-name mapping.
 */
package kd.taxc.ictm.business.rulefetch.impl;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.ictm.business.rulefetch.RuleEngineDetailDataHandler;
import kd.taxc.ictm.common.dto.IctmRuleFetchCardDto;
import kd.taxc.ictm.common.dto.IctmRuleFetchCellSummaryDto;
import kd.taxc.ictm.common.dto.IctmRuleFetchDetailDto;
import kd.taxc.ictm.common.dto.RuleAccessDetailDto;

/**
 * 明细规则取数：业务数据交由明细数据处理器生成动态行明细，每条生成了行的业务数据生成一个单元格取数结果（报表项为行标识），
 * 含一张卡片（接入配置）及一条明细（接入明细）
 */
public class DetailRuleEngineServiceImpl extends AbstractRuleEnginServiceImpl {

    /**
     * Set once in the constructor and called on every build, so it must not be null.
     */
    private RuleEngineDetailDataHandler ruleEngineDetailDataHandler;

    public DetailRuleEngineServiceImpl(RuleEngineDetailDataHandler ruleEngineDetailDataHandler) {
        this.ruleEngineDetailDataHandler = ruleEngineDetailDataHandler;
    }

    @Override
    protected RuleFetchMainDto handleBuildRuleFetchMainDto(RuleEngineParamDto ruleEngineParamDto, List<RuleAccessDetailDto> ruleAccessDetails, DefaultRuleAccessConfigServiceImpl ruleAccessConfigService) {
        RuleFetchMainDto ruleFetchMainDto = new RuleFetchMainDto(ruleEngineParamDto.getTaxOrgId(), ruleEngineParamDto.getSkssqq(), ruleEngineParamDto.getSkssqz(),
                ruleEngineParamDto.getTemplateId(), ruleEngineParamDto.getDraftPurpose());
        // 生成动态行明细，业务数据写入行标识
        ruleEngineDetailDataHandler.handleDetailData(ruleAccessDetails);
        // The key is read after the handler has run, so the records it tagged can be found;
        // untagged records are skipped below.
        String reportItemIdKey = ruleEngineDetailDataHandler.getReportItemIdKey();
        for (RuleAccessDetailDto ruleAccessDetail : ruleAccessDetails) {
            DynamicObject accessConfig = ruleAccessDetail.getAccessConfig();
            String ruleId = accessConfig.getString("id");
            String ruleName = accessConfig.getString("name");
            // The project id is read through the config service's field path, so a subclass that
            // changes that path changes this value too.
            String projectId = accessConfig.getString(ruleAccessConfigService.accessConfigProjectId);
            for (Map<String, Object> bizData : ruleAccessDetail.getBizDataList()) {
                Object reportItemId = bizData.get(reportItemIdKey);
                // Records the handler did not tag produce no cell result.
                if (reportItemId == null) {
                    continue;
                }
                BigDecimal originalAmount = (BigDecimal) bizData.get(ruleAccessDetail.getAmountFieldNum());
                // A missing amount becomes 0 before conversion, so the original amount recorded is
                // 0 rather than null.
                originalAmount = originalAmount == null ? BigDecimal.ZERO : originalAmount;
                // For example, 120 with reverse direction and absolute off gives -120; with
                // absolute on it gives 120.
                BigDecimal fetchAmount = convertFetchAmount(originalAmount, ruleAccessDetail);
                IctmRuleFetchDetailDto detailDto = new IctmRuleFetchDetailDto(ruleAccessDetail.getStartDate(), ruleAccessDetail.getEndDate(), ruleAccessDetail.getBizName(),
                        ruleAccessDetail.getDataSource(), ruleAccessDetail.getAmountField(), ruleAccessDetail.getFetchType(), ruleAccessDetail.getFetchDirection(),
                        fetchAmount, originalAmount, ruleAccessDetail.getAbsolute(), ruleAccessDetail.getFilterCondition(), ruleAccessDetail.getAccessDetailId());
                detailDto.setConditionJson(ruleAccessDetail.getConditionJson());
                detailDto.setAdvancedconfjson(ruleAccessDetail.getAdvancedConfJson());
                IctmRuleFetchCardDto cardDto = new IctmRuleFetchCardDto(ruleName, ruleId, ruleName, ruleEngineParamDto.getTaxOrgId(), fetchAmount, accessConfig.getLong("id"));
                // Each record gets its own card holding just its one detail, so a config with
                // three tagged records yields three cards.
                cardDto.addDetail(detailDto);
                IctmRuleFetchCellSummaryDto cellSummaryDto = new IctmRuleFetchCellSummaryDto(ruleAccessConfigService.accessConfigEntityName, ruleId, projectId,
                        reportItemId.toString(), fetchAmount, originalAmount);
                // The cell's last amount is the converted amount, while the original amount is
                // kept alongside it.
                cellSummaryDto.setLastAmount(fetchAmount);
                cellSummaryDto.addCard(cardDto);
                // The summary is appended, so two records with the same tag produce two separate
                // cell summaries.
                ruleFetchMainDto.getRuleFetchCellSummaryList().add(cellSummaryDto);
            }
        }
        return ruleFetchMainDto;
    }

    /**
     * 查询字段：明细实体转换所需字段及金额字段
     */
    @Override
    protected Map<Long, String> getDatasourceSelectFields(RuleAccessDetailDto ruleAccessDetail) {
        return getEntryNameSelectFields(ruleAccessDetail);
    }
}
