/*
 * Builds the rule-fetch result for member settlement from the rule access details that the base
 * engine supplies. Details are grouped by access configuration, and each group becomes one card
 * and one cell summary. Each detail's amounts are summed, optionally restricted to the
 * counterparties passed in the extend parameters, and then converted into a fetch amount. The card
 * and the cell summary accumulate both the raw total and the converted total. A zero-amount manual
 * card is added on every call, whether or not any configuration produced data.
 */
package kd.taxc.ictm.formplugin.settle.rulefetch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCardDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchDetailDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.ictm.business.rulefetch.impl.AbstractRuleEnginServiceImpl;
import kd.taxc.ictm.business.rulefetch.impl.DefaultRuleAccessConfigServiceImpl;
import kd.taxc.ictm.common.constant.IctmEntityConstant;
import kd.taxc.ictm.common.dto.RuleAccessDetailDto;
import kd.taxc.ictm.common.enums.EntryNameEnum;
import kd.taxc.ictm.common.enums.MemberEntityItemNameEnum;
import kd.taxc.ictm.formplugin.settle.SettleFacility;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

public class GbbgDataEnginServiceImpl extends AbstractRuleEnginServiceImpl {
    @Override
    protected RuleFetchMainDto handleBuildRuleFetchMainDto(RuleEngineParamDto ruleEngineParamDto, List<RuleAccessDetailDto> ruleAccessDetails, DefaultRuleAccessConfigServiceImpl ruleAccessConfigService) {
        RuleFetchMainDto ruleFetchMainDto = new RuleFetchMainDto(ruleEngineParamDto.getTaxOrgId(), ruleEngineParamDto.getSkssqq(), ruleEngineParamDto.getSkssqz(),
                ruleEngineParamDto.getTemplateId(), ruleEngineParamDto.getDraftPurpose());
        ruleFetchMainDto.setDatastatus("1");
        Map<String, Object> extendParams = ruleEngineParamDto.getExtendParams();
        MemberEntityItemNameEnum memberEntityItemNameEnum = (MemberEntityItemNameEnum) extendParams.get(IctmEntityConstant.Member_Entity_ItemName_Enum);
        Set<Long> customerIds = (Set<Long>) extendParams.get(IctmEntityConstant.acctcustomer);
        Set<Long> supplierIds = (Set<Long>) extendParams.get(IctmEntityConstant.acctsupplier);
        Set<Long> relatedPartyIds = (Set<Long>) extendParams.get(IctmEntityConstant.relatedParty);
        String field = memberEntityItemNameEnum.getField();
        // Grouping by access-config id gives one card and one cell summary per configuration. For
        // example, details under configs 10, 10 and 20 form two groups. The default groupingBy map
        // is a HashMap, so the order of the groups, and therefore of the cell summaries, is not
        // fixed.
        Map<Long, List<RuleAccessDetailDto>> accessConfigIdAndAccessDetailMap = ruleAccessDetails.stream().collect(Collectors.groupingBy(p -> p.getAccessConfig().getLong("id")));
        for (Map.Entry<Long, List<RuleAccessDetailDto>> entry : accessConfigIdAndAccessDetailMap.entrySet()) {
            // These empty strings stay in use only when the group's configuration is empty.
            String ruleId = "";
            String ruleName = "";
            String projectId = "";
            // Every detail in a group shares the same configuration, so the first detail's
            // configuration stands for the whole group.
            DynamicObject accessConfig = entry.getValue().get(0).getAccessConfig();
            if (ObjectUtils.isNotEmpty(accessConfig)) {
                ruleId = accessConfig.getString("id");
                ruleName = accessConfig.getString("name");
                projectId = accessConfig.getString("itemname.id");
            }

            // The totals are held in AtomicReferences because the forEach lambda below cannot
            // reassign local variables. They run across every detail of the current group.
            AtomicReference<BigDecimal> originalAmount = new AtomicReference<>(BigDecimal.ZERO);
            AtomicReference<BigDecimal> fetchAmount = new AtomicReference<>(BigDecimal.ZERO);

            // The card starts at zero, and its amount is overwritten after each detail is
            // processed.
            RuleFetchCardDto cardDto = new RuleFetchCardDto(ruleName, ruleId, ruleName, ruleEngineParamDto.getTaxOrgId(), fetchAmount.get());
            entry.getValue().forEach(ruleAccessDetail -> {
                String amountFieldEntity = ruleAccessDetail.getAmountFieldEntity();
                BigDecimal detailOriginalAmount = BigDecimal.ZERO;
                List<BigDecimal> amounts = new ArrayList<>(8);
                // When the enum requires filtering, only rows for the given counterparties count,
                // and the detail's amount entity chooses the filter. An entity matching none of
                // the three branches leaves the list empty, so that detail contributes zero.
                if (memberEntityItemNameEnum.getIsNeed()) {
                    if (EntryNameEnum.VOUCHER_NEW.getEntryName().equals(amountFieldEntity)) {
                        filterAmountByVoucher(customerIds, supplierIds, ruleAccessDetail, amounts);
                    } else if (EntryNameEnum.OTHER_TRANS_DETAIL.getEntryName().equals(amountFieldEntity)) {
                        filterAmountByOtherDetailOrFinancing(relatedPartyIds, ruleAccessDetail, "relatedparty", amounts);
                    } else if (EntryNameEnum.RELATED_FINANCING.getEntryName().equals(amountFieldEntity)) {
                        filterAmountByOtherDetailOrFinancing(relatedPartyIds, ruleAccessDetail, "relatedparty", amounts);
                    }
                } else {
                    // Without filtering, every row's amount counts and null amounts are dropped;
                    // this replaces the empty list created above.
                    amounts = ruleAccessDetail.getBizDataList().stream().map(p -> (BigDecimal) p.get(ruleAccessDetail.getAmountFieldNum())).filter(Objects::nonNull).collect(Collectors.toList());
                }
                for (BigDecimal amount : amounts) {
                    detailOriginalAmount = detailOriginalAmount.add(amount);
                }

                //每个明细的原始金额
                originalAmount.set(originalAmount.get().add(detailOriginalAmount));

                // The inherited conversion turns the raw sum into the fetch amount. The card and
                // cell totals accumulate the converted value, while the detail keeps both values.
                BigDecimal detailFetchAmount = convertFetchAmount(detailOriginalAmount, ruleAccessDetail);
                fetchAmount.set(fetchAmount.get().add(detailFetchAmount));

                RuleFetchDetailDto ruleFetchDetailDto = new RuleFetchDetailDto(ruleAccessDetail.getStartDate(), ruleAccessDetail.getEndDate(),
                        ruleAccessDetail.getBizName(), ruleAccessDetail.getDataSource(),
                        ruleAccessDetail.getAmountField(), ruleAccessDetail.getFetchType(), ruleAccessDetail.getFetchDirection(),
                        detailFetchAmount, detailOriginalAmount,
                        ruleAccessDetail.getAbsolute(), ruleAccessDetail.getFilterCondition());
                ruleFetchDetailDto.setConditionJson(ruleAccessDetail.getConditionJson());
                ruleFetchDetailDto.setAdvancedconfjson(ruleAccessDetail.getAdvancedConfJson());
                cardDto.getRuleFetchDetailList().add(ruleFetchDetailDto);
                //取数总计
                cardDto.setAmount(fetchAmount.get());
                cardDto.setAdjustAmount(BigDecimal.ZERO);
                cardDto.setTotalAmount(cardDto.getAmount().add(cardDto.getAdjustAmount()));
            });

            //cell层数据封装
            RuleFetchCellSummaryDto cellSummaryDto = new RuleFetchCellSummaryDto("ictm_declare_rule_config", ruleId, projectId, "", fetchAmount.get(), originalAmount.get());
            cellSummaryDto.getRuleFetchCardList().add(cardDto);
            // The report item links the cell to the member-settle field named by the enum.
            cellSummaryDto.setReportItem("ictm_member_settle#" + field);
            ruleFetchMainDto.getRuleFetchCellSummaryList().add(cellSummaryDto);
        }
        //新增手动维护规则
        if (CollectionUtils.isEmpty(ruleFetchMainDto.getRuleFetchCellSummaryList())) {
            // When no configuration produced a cell, the helper adds the manual card for the field
            // on its own.
            SettleFacility.addManualCard(ruleFetchMainDto, field, BigDecimal.ZERO);
        } else {
            RuleFetchCardDto ruleFetchCardDto = SettleFacility.createManualRuleFetchCardDto(BigDecimal.ZERO);
            // Otherwise the manual card joins the first cell summary, which is whichever group the
            // map happened to yield first.
            ruleFetchMainDto.getRuleFetchCellSummaryList().get(0).getRuleFetchCardList().add(ruleFetchCardDto);
        }
        return ruleFetchMainDto;
    }

    /**
     * Appends to amounts the non-null amounts of rows whose fieldKey value is in relatedPartyIds.
     * A null or empty set adds nothing.
     */
    private void filterAmountByOtherDetailOrFinancing(Set<Long> relatedPartyIds, RuleAccessDetailDto ruleAccessDetail, String fieldKey, List<BigDecimal> amounts) {
        if (!CollectionUtils.isEmpty(relatedPartyIds)) {
            for (Map<String, Object> data : ruleAccessDetail.getBizDataList()) {
                Long relatedparty = (Long) data.get(fieldKey);
                if (relatedparty == null || !relatedPartyIds.contains(relatedparty)) {
                    continue;
                }
                BigDecimal value = (BigDecimal) data.get(ruleAccessDetail.getAmountFieldNum());
                if (value == null) {
                    continue;
                }
                amounts.add(value);
            }
        }
    }

    /**
     * A row counts only when both customer and supplier are set and at least one of them is in its
     * set; a null set matches nothing. If both sets are null or empty, nothing is added.
     */
    private void filterAmountByVoucher(Set<Long> customerIds, Set<Long> supplierIds, RuleAccessDetailDto ruleAccessDetail, List<BigDecimal> amounts) {
        if (!CollectionUtils.isEmpty(customerIds) || !CollectionUtils.isEmpty(supplierIds)) {
            for (Map<String, Object> data : ruleAccessDetail.getBizDataList()) {
                Long customerId = (Long) data.get("customer");
                Long supplierId = (Long) data.get("supplier");
                if (customerId != null && supplierId != null) {
                    if (CollectionUtils.emptyIfNull(customerIds).contains(customerId) || CollectionUtils.emptyIfNull(supplierIds).contains(supplierId)) {
                        BigDecimal value = (BigDecimal) data.get(ruleAccessDetail.getAmountFieldNum());
                        if (value == null) {
                            continue;
                        }
                        amounts.add(value);
                    }
                }
            }
        }
    }

    /**
     * The select fields come from the inherited entry-name mapping for this detail.
     */
    @Override
    protected Map<Long, String> getDatasourceSelectFields(RuleAccessDetailDto ruleAccessDetail) {
        return getEntryNameSelectFields(ruleAccessDetail);
    }
}
