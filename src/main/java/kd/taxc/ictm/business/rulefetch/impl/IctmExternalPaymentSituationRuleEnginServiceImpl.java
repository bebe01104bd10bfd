/*
 * Builds the rule-fetch result for overseas payments by summing each access configuration's
 * business rows into two parallel totals: all overseas payments, and the part paid to enabled
 * related parties matched by supplier or customer id. Each rule detail's raw sum goes through
 * convertFetchAmount, and both the raw and the converted sums are accumulated per configuration.
 * Each configuration group then yields two cards and two cell summaries, whose report items come
 * from ExternalPaymentSituationEnum keyed by the project id. getDatasourceSelectFields adds the
 * amount field to the queried fields, so the amount is present in every row the main method reads.
 */
package kd.taxc.ictm.business.rulefetch.impl;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCardDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchDetailDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.ictm.business.relatedparty.RelatedPartyBusiness;
import kd.taxc.ictm.common.dto.RuleAccessDetailDto;
import kd.taxc.ictm.common.enums.ExternalPaymentFetchDataEnum;
import kd.taxc.ictm.common.enums.ExternalPaymentSituationEnum;

import org.apache.commons.lang3.ObjectUtils;

public class IctmExternalPaymentSituationRuleEnginServiceImpl extends AbstractRuleEnginServiceImpl {
    /**
     *  @Description 处理获取数据构建RuleFetchMainDto
     */
    @Override
    protected RuleFetchMainDto handleBuildRuleFetchMainDto(RuleEngineParamDto ruleEngineParamDto, List<RuleAccessDetailDto> ruleAccessDetails, DefaultRuleAccessConfigServiceImpl ruleAccessConfigService) {
        // One main DTO per call carries tax org, period start and end, template and draft purpose;
        // every cell summary built below is appended to it.
        RuleFetchMainDto ruleFetchMainDto = new RuleFetchMainDto(ruleEngineParamDto.getTaxOrgId(), ruleEngineParamDto.getSkssqq(), ruleEngineParamDto.getSkssqz(), ruleEngineParamDto.getTemplateId(), ruleEngineParamDto.getDraftPurpose());
        // Related parties are loaded once with the enable = "1" filter and reused for every
        // business row; each row is matched by a linear scan over this array.
        DynamicObject[] allRelatedParties = RelatedPartyBusiness.getRelatedPartiesWithCommonSelectFields(new QFilter[]{new QFilter("enable", "=", "1")});
        // Grouping by access config id means each group produces exactly two cell summaries, e.g.
        // five details under two configs give four summaries.
        Map<Long, List<RuleAccessDetailDto>> accessConfigIdAndAccessDetailMap = ruleAccessDetails.stream().collect(Collectors.groupingBy(p -> p.getAccessConfig().getLong("id")));
        for (Map.Entry<Long, List<RuleAccessDetailDto>> entry : accessConfigIdAndAccessDetailMap.entrySet()) {
            String ruleId = "";
            String ruleName = "";
            String projectId = "";
            // The first detail's config supplies rule id, name and project id, since every detail
            // in the group shares that config id; if the config is empty the three strings stay
            // "".
            DynamicObject accessConfig = entry.getValue().get(0).getAccessConfig();
            if (ObjectUtils.isNotEmpty(accessConfig)) {
                ruleId = accessConfig.getString("id");
                ruleName = accessConfig.getString("name");
                projectId = accessConfig.getString(ruleAccessConfigService.accessConfigProjectId);
            }
            //境外支付金额
            AtomicReference<BigDecimal> originalPaymentOverseasAmount = new AtomicReference<>(BigDecimal.ZERO);
            //境外关联方支付金额
            AtomicReference<BigDecimal> originalPaymentOverseasRelatedPartyAmount = new AtomicReference<>(BigDecimal.ZERO);
            //汇总获取口径金额
            AtomicReference<BigDecimal> fetchPaymentOverseasAmount = new AtomicReference<>(BigDecimal.ZERO);
            AtomicReference<BigDecimal> fetchPaymentOverseasRelatedPartyAmount = new AtomicReference<>(BigDecimal.ZERO);
            // Both cards start at zero and their amounts are refreshed after every detail, so they
            // end up at the group's fetch totals.
            RuleFetchCardDto paymentOverseasCard=new RuleFetchCardDto(ruleName, ruleId, ruleName, ruleEngineParamDto.getTaxOrgId(), fetchPaymentOverseasAmount.get());
            RuleFetchCardDto paymentOverseasRelatedCard=new RuleFetchCardDto(ruleName, ruleId, ruleName, ruleEngineParamDto.getTaxOrgId(), fetchPaymentOverseasAmount.get());
            paymentOverseasRelatedCard.setTotalAmount(paymentOverseasRelatedCard.getAmount());
            entry.getValue().forEach(ruleAccessDetail -> {
                // 因为要分别统计境外和境外关联方，所以中间要区分数据源
                ExternalPaymentFetchDataEnum externalPaymentFetchDataEnum = ExternalPaymentFetchDataEnum.getEnumByEntryName(ruleAccessDetail.getEntityName());
                BigDecimal detailPaymentOverseasOriginalAmount  = BigDecimal.ZERO;
                BigDecimal detailPaymentOverseasRelatedPartyOriginalAmount = BigDecimal.ZERO;
                for (Map<String, Object> bizDataMap : ruleAccessDetail.getBizDataList()) {
                    // 明细按规则的金额字段自有字段取数
                    BigDecimal amount = (BigDecimal)bizDataMap.get(ruleAccessDetail.getAmountFieldNum());
                    //业务数据明细对应的数据取到金额累加到字段中
                    detailPaymentOverseasOriginalAmount = detailPaymentOverseasOriginalAmount.add(amount);
                    Long customer = (Long) bizDataMap.get(externalPaymentFetchDataEnum.getCustomerFieldName());
                    Long supplier = (Long) bizDataMap.get(externalPaymentFetchDataEnum.getSupplierFieldName());
                    // A row counts for related parties when its supplier id is nonzero and equals
                    // some enabled party's supplier.id, or its customer id is nonzero and equals
                    // some customer.id; zero means no counterpart. Example: supplier 0, customer
                    // 42 matching a party, amount 100 adds 100 to both the overseas and
                    // related-party sums.
                    if (((supplier != 0 && Arrays.stream(allRelatedParties).anyMatch(p -> p.getLong("supplier.id") == supplier)) || (customer != 0 && Arrays.stream(allRelatedParties).anyMatch(p -> p.getLong("customer.id") == customer)))) {
                        detailPaymentOverseasRelatedPartyOriginalAmount = detailPaymentOverseasRelatedPartyOriginalAmount.add(amount);
                    }
                }
                originalPaymentOverseasAmount.set(originalPaymentOverseasAmount.get().add(detailPaymentOverseasOriginalAmount));
                originalPaymentOverseasRelatedPartyAmount.set(originalPaymentOverseasRelatedPartyAmount.get().add(detailPaymentOverseasRelatedPartyOriginalAmount));
                // Conversion runs once per detail on that detail's own sum, with the detail passed
                // in, so the group fetch totals are sums of converted detail amounts rather than a
                // conversion of the grand total.
                BigDecimal detailPaymentOverseasFetchAmount = convertFetchAmount(detailPaymentOverseasOriginalAmount, ruleAccessDetail);
                BigDecimal detailPaymentOverseasRelatedPartyFetchAmount = convertFetchAmount(detailPaymentOverseasRelatedPartyOriginalAmount, ruleAccessDetail);
                fetchPaymentOverseasAmount.set(fetchPaymentOverseasAmount.get().add(detailPaymentOverseasFetchAmount));
                fetchPaymentOverseasRelatedPartyAmount.set(fetchPaymentOverseasRelatedPartyAmount.get().add(detailPaymentOverseasRelatedPartyFetchAmount));
                // The overseas detail row records this detail's converted and raw sums together
                // with its date range, source, field, fetch settings and filter.
                RuleFetchDetailDto ruleFetchDetailDto=new RuleFetchDetailDto(ruleAccessDetail.getStartDate(),ruleAccessDetail.getEndDate(),ruleAccessDetail.getBizName(),ruleAccessDetail.getDataSource(),ruleAccessDetail.getAmountField(),
                        ruleAccessDetail.getFetchType(),ruleAccessDetail.getFetchDirection(),detailPaymentOverseasFetchAmount,detailPaymentOverseasOriginalAmount,ruleAccessDetail.getAbsolute(),ruleAccessDetail.getFilterCondition());
                ruleFetchDetailDto.setConditionJson(ruleAccessDetail.getConditionJson());
                ruleFetchDetailDto.setAdvancedconfjson(ruleAccessDetail.getAdvancedConfJson());
                paymentOverseasCard.getRuleFetchDetailList().add(ruleFetchDetailDto);
                paymentOverseasCard.setAmount(fetchPaymentOverseasAmount.get());
                // The related-party detail row mirrors the overseas one but carries only the
                // related-party sums, so both cards list the same details.
                RuleFetchDetailDto relatedPartyDetailDto=new RuleFetchDetailDto(ruleAccessDetail.getStartDate(),ruleAccessDetail.getEndDate(),ruleAccessDetail.getBizName(),ruleAccessDetail.getDataSource(),ruleAccessDetail.getAmountField(),
                        ruleAccessDetail.getFetchType(),ruleAccessDetail.getFetchDirection(),detailPaymentOverseasRelatedPartyFetchAmount,detailPaymentOverseasRelatedPartyOriginalAmount,ruleAccessDetail.getAbsolute(),ruleAccessDetail.getFilterCondition());
                relatedPartyDetailDto.setConditionJson(ruleAccessDetail.getConditionJson());
                relatedPartyDetailDto.setAdvancedconfjson(ruleAccessDetail.getAdvancedConfJson());
                paymentOverseasRelatedCard.getRuleFetchDetailList().add(relatedPartyDetailDto);
                paymentOverseasRelatedCard.setAmount(fetchPaymentOverseasRelatedPartyAmount.get());
            });
            //境外
            RuleFetchCellSummaryDto paymentOverseasCellSummaryDto = new RuleFetchCellSummaryDto(ruleAccessConfigService.accessConfigEntityName, ruleId, projectId, "", fetchPaymentOverseasAmount.get(), originalPaymentOverseasAmount.get());
            paymentOverseasCard.setTotalAmount(paymentOverseasCard.getAmount());
            paymentOverseasCellSummaryDto.getRuleFetchCardList().add(paymentOverseasCard);
            paymentOverseasCellSummaryDto.setReportItem(ExternalPaymentSituationEnum.getPaymentToOverseasRowColDimension(Long.parseLong(projectId)));
            // lastAmount is set to the same fetch total as the summary amount.
            paymentOverseasCellSummaryDto.setLastAmount(fetchPaymentOverseasAmount.get());
            ruleFetchMainDto.getRuleFetchCellSummaryList().add(paymentOverseasCellSummaryDto);

            //境外关联方
            RuleFetchCellSummaryDto paymentOverseasRelatedPartyCellSummaryDto = new RuleFetchCellSummaryDto(ruleAccessConfigService.accessConfigEntityName, ruleId, projectId, "", fetchPaymentOverseasRelatedPartyAmount.get(), originalPaymentOverseasRelatedPartyAmount.get());
            paymentOverseasRelatedCard.setTotalAmount(paymentOverseasRelatedCard.getAmount());
            paymentOverseasRelatedPartyCellSummaryDto.getRuleFetchCardList().add(paymentOverseasRelatedCard);
            paymentOverseasRelatedPartyCellSummaryDto.setReportItem(ExternalPaymentSituationEnum.getPaymentToOverseasRelatedPartyRowColDimension(Long.parseLong(projectId)));
            paymentOverseasRelatedPartyCellSummaryDto.setLastAmount(fetchPaymentOverseasRelatedPartyAmount.get());
            ruleFetchMainDto.getRuleFetchCellSummaryList().add(paymentOverseasRelatedPartyCellSummaryDto);
        }
        return ruleFetchMainDto;
    }

    /**
     * @Description 重写获取数据源的selectFields,额外加入金额字段
     * @Param [ruleAccessDetail]
     */
    @Override
    protected Map<Long, String> getDatasourceSelectFields(RuleAccessDetailDto ruleAccessDetail) {
        // Same enum lookup by entity name as in the main method; the enum returns the base select
        // fields for the detail's data source.
        ExternalPaymentFetchDataEnum externalPaymentFetchDataEnum = ExternalPaymentFetchDataEnum.getEnumByEntryName(ruleAccessDetail.getEntityName());
        Map<Long, String> selectFields = externalPaymentFetchDataEnum.getSelectFields(ruleAccessDetail.getDataSource());
        // Maps the amount field key to the amount field number; that number is the key the main
        // method reads the amount from in each row.
        selectFields.put(ruleAccessDetail.getAmountField(), ruleAccessDetail.getAmountFieldNum());
        return selectFields;
    }
}
