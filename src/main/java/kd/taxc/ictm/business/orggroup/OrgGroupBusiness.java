/*
 * Expands a tax organization into the members of its consolidated tax group and merges rule-fetch
 * results back into one. getGroupOrgIds queries the latest group records in which the organization
 * is the collecting org for a tax type and a date. getRuleEngineParamDtoByGroupOrgId calls it with
 * tax type "qysds" and clones one rule-engine parameter set per member. mergeRuleFetchMainDtos
 * then folds the per-member results into a single result by report item, summing the amounts.
 */
package kd.taxc.ictm.business.orggroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCardDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.bdtaxr.common.tctb.common.util.OrgUtils;

public class OrgGroupBusiness {

    /**
     * 当前期间的组织主体
     */
    public static List<Long> getGroupOrgIds(Long orgId, String taxtype, Date endDate) {
        // A null org yields an empty list, while an org that is in no group yields a list holding
        // only itself.
        if (orgId == null) {
            return new ArrayList<>();
        }
        List<Long> result = new ArrayList<>();
        String selectFields = "orgrow.id,orgrow.pid,orgrow.orgid as orgid,orgrow.shareid as share,orgrow.declaration as declare,orgrow.kdqjyqylx as kdqjyqylx";
        // Matches rows whose collecting org is orgId, with the given tax type, status "2", bill
        // status "C" and the date condition OrgUtils builds from endDate; only orgid is read
        // afterwards.
        QFilter orgFilter = new QFilter("orgrow.collectorg", "=", orgId.toString());
        QFilter taxtypeFilter = new QFilter("taxtype", "=", taxtype);
        QFilter statusFilter = new QFilter("status", "=", "2");
        QFilter billstatusFilter = new QFilter("billstatus", "=", "C");
        QFilter dateFilter = OrgUtils.getQFilter(endDate);
        DynamicObjectCollection objects = QueryServiceHelper.query("tctb_org_group_latest", selectFields, new QFilter[]{taxtypeFilter, orgFilter, statusFilter, billstatusFilter, dateFilter});
        // No group row: the org stands as a group of one, so orgId 100 gives [100].
        if (CollectionUtils.isEmpty(objects)) {
            result.add(orgId);
        } else {
            // Otherwise the list holds each matching row's orgid in query order; the collecting
            // org appears only if it has a row itself, and duplicates are kept.
            result = objects.stream().map(s -> s.getLong("orgid")).collect(Collectors.toList());
        }
        return result;
    }

    /**
     * 获取集团组织
     */
    public static List<RuleEngineParamDto> getRuleEngineParamDtoByGroupOrgId(RuleEngineParamDto ruleEngineParamDto) {
        Long taxOrgId = ruleEngineParamDto.getTaxOrgId();
        Date skssqz = ruleEngineParamDto.getSkssqz();
        // Membership is looked up for tax type "qysds" as of the period end date, whatever tax
        // type the input carries.
        List<Long> groupOrgIds = getGroupOrgIds(taxOrgId, "qysds", skssqz);

        // Each copy takes one member as its tax org and keeps every other value of the input; the
        // setters carry the fields the constructor does not take. An org in no group gives one
        // copy for itself.
        return groupOrgIds.stream().map(groupOrgId -> {
            RuleEngineParamDto paramDto = new RuleEngineParamDto(
                    groupOrgId,
                    ruleEngineParamDto.getSkssqq(),
                    ruleEngineParamDto.getSkssqz(),
                    ruleEngineParamDto.getTemplateId(),
                    ruleEngineParamDto.getAccessWhereFilter(),
                    ruleEngineParamDto.getSharingPlanWhereFilter(),
                    ruleEngineParamDto.getExtendParams(),
                    ruleEngineParamDto.getDraftPurpose());
            paramDto.setTaxationSys(ruleEngineParamDto.getTaxationSys());
            paramDto.setTaxareagroup(ruleEngineParamDto.getTaxareagroup());
            paramDto.setTaxType(ruleEngineParamDto.getTaxType());
            paramDto.setDataSourceMap(ruleEngineParamDto.getDataSourceMap());
            paramDto.setDraftId(ruleEngineParamDto.getDraftId());
            return paramDto;
        }).collect(Collectors.toList());
    }

    public static List<RuleFetchMainDto> mergeRuleFetchMainDtos(RuleEngineParamDto ruleEngineParam, List<RuleFetchMainDto> ruleFetchMainDtos) {
        // The first element is reused as the merged result, so the list must not be empty; its own
        // summary list is replaced below.
        RuleFetchMainDto ruleFetchMainDto = ruleFetchMainDtos.get(0);
        List<RuleFetchCellSummaryDto> ruleFetchCellSummaryDtoList = new ArrayList<>(16);

        // 根据项目分组
        Map<String, List<RuleFetchCellSummaryDto>> mergeCellSummaryList = ruleFetchMainDtos.stream().flatMap(s -> s.getRuleFetchCellSummaryList().stream()).collect(Collectors.groupingBy(s -> s.getReportItem()));
        // The summaries of all inputs are grouped by report item, so each entry holds every
        // member's summary for that item.
        for (Map.Entry<String, List<RuleFetchCellSummaryDto>> entry : mergeCellSummaryList.entrySet()) {
            List<RuleFetchCellSummaryDto> itemSummaries = entry.getValue();
            // The first summary of each item is changed in place and kept as the merged one.
            RuleFetchCellSummaryDto ruleFetchCellSummaryDto = itemSummaries.get(0);
            // Null amounts are skipped, and an item whose amounts are all null sums to zero;
            // amounts 10, null and 5 give 15. The three other amount kinds are summed the same
            // way.
            BigDecimal mergeAmount = itemSummaries.stream().filter(s -> s.getAmount() != null).map(s -> s.getAmount()).reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal mergeAdjustAmount = itemSummaries.stream().filter(s -> s.getAdjustAmount() != null).map(s -> s.getAdjustAmount()).reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal mergeLastAmount = itemSummaries.stream().filter(s -> s.getLastAmount() != null).map(s -> s.getLastAmount()).reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal mergeOriginAmount = itemSummaries.stream().filter(s -> s.getOriginAmount() != null).map(s -> s.getOriginAmount()).reduce(BigDecimal.ZERO, BigDecimal::add);
            ruleFetchCellSummaryDto.setAmount(mergeAmount);
            ruleFetchCellSummaryDto.setAdjustAmount(mergeAdjustAmount);
            ruleFetchCellSummaryDto.setLastAmount(mergeLastAmount);
            ruleFetchCellSummaryDto.setOriginAmount(mergeOriginAmount);

            // The cards of all summaries of the item are joined in order into one list.
            List<RuleFetchCardDto> ruleFetchCardDtoList = itemSummaries.stream().flatMap(s -> s.getRuleFetchCardList().stream()).collect(Collectors.toList());
            ruleFetchCellSummaryDto.setRuleFetchCardList(ruleFetchCardDtoList);

            ruleFetchCellSummaryDtoList.add(ruleFetchCellSummaryDto);
        }
        // Items follow the iteration order of the grouping map, not the input order.
        ruleFetchMainDto.setRuleFetchCellSummaryList(ruleFetchCellSummaryDtoList);

        // Returns an immutable one-element list holding the changed first result.
        return Collections.singletonList(ruleFetchMainDto);
    }

}
