/*
 * Validates related-financing rows when they are saved. For imports with importtype new, override
 * or overridenew, a validator checks organisation, year and related party. Unless an extension
 * plugin turns the amount check off, it also requires strictly positive interest, principal and
 * agreed rate. It then checks that the in-year occupancy start and end dates fall in the record's
 * year and in order. Every other save gets a small validator that only fills a missing principal
 * or agreed rate with zero. Import rows are zero-filled too, but only after their checks have run.
 */
package kd.taxc.ictm.opplugin;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.extplugin.PluginProxy;
import kd.sdk.taxc.itcm.extpoint.DefaultRelateFinanceExtService;
import kd.sdk.taxc.itcm.extpoint.IRelateFinanceExtService;
import kd.taxc.ictm.common.dto.ValidatorResultDto;
import kd.taxc.ictm.common.enums.BigDecimalValueConditionEnum;
import kd.taxc.ictm.common.util.DateUtils;
import kd.taxc.ictm.opplugin.importdatavalidator.AbstractImportDataValidator;
import kd.taxc.ictm.opplugin.importdatavalidator.BigDecimalValueValidator;
import kd.taxc.ictm.opplugin.importdatavalidator.RelatedPartyValueValidator;
import kd.taxc.ictm.opplugin.importdatavalidator.TaxOrgValueValidator;
import kd.taxc.ictm.opplugin.importdatavalidator.YearValueValidator;

import org.apache.commons.lang3.ObjectUtils;

public class RelatedFinancingSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        Map<String, String> variables = getOption().getVariables();
        if (variables.containsKey("importtype") && Stream.of("new", "override", "overridenew").anyMatch(p -> p.equals(variables.get("importtype")))) {
            e.addValidator(new RelatedFinancingImportValidator());
        } else {
            // This anonymous validator never adds an error; it only normalises values for ordinary
            // saves.
            e.addValidator(new AbstractValidator() {
                @Override
                public void validate() {
                    for (ExtendedDataEntity dataEntity : dataEntities) {
                        BigDecimal principalamount = dataEntity.getDataEntity().getBigDecimal("principalamount");
                        // A BigDecimal is neither a string nor a collection, so isEmpty is true
                        // here only for null; a blank field is then stored as 0 instead of null.
                        if (ObjectUtils.isEmpty(principalamount)) dataEntity.setValue("principalamount",0);
                        BigDecimal agreedinterestrate = dataEntity.getDataEntity().getBigDecimal("agreedinterestrate");
                        if (ObjectUtils.isEmpty(agreedinterestrate)) dataEntity.setValue("agreedinterestrate",0);
                    }

                }
            });
        }
    }

    public static class RelatedFinancingImportValidator extends AbstractValidator {
        @Override
        public void validate() {
            PluginProxy<IRelateFinanceExtService> pluginProxy = PluginProxy.create(new DefaultRelateFinanceExtService(),
                    IRelateFinanceExtService.class,
                    "kd.sdk.taxc.itcm.extpoint.IRelateFinanceExtService",
                    null);
            // Only the amount switch is read here; this validator has no duplicate-record checks.
            boolean isCheckAmont = true;
            if (null != pluginProxy.getPlugins() && !pluginProxy.getPlugins().isEmpty()) {
                List<Boolean> isCheckAmontList = pluginProxy.callReplaceIfPresent(
                        plugin -> plugin.isCheckAmont()
                );
                if (null != isCheckAmontList && isCheckAmontList.size() > 0) {
                    isCheckAmont = isCheckAmontList.get(0);
                }
            }

            // The data entities are unwrapped once and reused for both the organisation-number and
            // related-party-number lists.
            List<DynamicObject> list = Arrays.stream(dataEntities).map(p -> p.getDataEntity()).collect(Collectors.toList());

            List<String> orgNumbers = list.stream().map(p -> p.getDynamicObject("org").getString("number"))
                    .collect(Collectors.toList());
            // 税务组织验证器
            TaxOrgValueValidator taxOrgValueValidator = new TaxOrgValueValidator(orgNumbers);

            List<String> relatedPartyNumbers = list.stream().map(p -> p.getDynamicObject("relatedparty").getString("number"))
                    .collect(Collectors.toList());

            // 导入数据验证器
            AbstractImportDataValidator validator = null;
            // With amount checks on, interest, principal and agreed rate must each be strictly
            // greater than zero; for example, a rate of 0 fails with 约定利率≤0.
            if (isCheckAmont) {
                validator = new AbstractImportDataValidator.Builder()
                        // 数据验证器
                        .addValidator(taxOrgValueValidator)
                        .addValidator(new YearValueValidator())
                        .addValidator(new RelatedPartyValueValidator(relatedPartyNumbers, false))
                        .addValidator(new BigDecimalValueValidator("interestamount", BigDecimal.ZERO, BigDecimalValueConditionEnum.GREATER_THAN, ResManager.loadKDString("利息金额≤0", "RelatedFinancingSaveOp_0", "taxc-ictm", new Object[0])))
                        .addValidator(new BigDecimalValueValidator("principalamount", BigDecimal.ZERO, BigDecimalValueConditionEnum.GREATER_THAN, ResManager.loadKDString("本金金额≤0", "RelatedFinancingSaveOp_1", "taxc-ictm", new Object[0])))
                        .addValidator(new BigDecimalValueValidator("agreedinterestrate", BigDecimal.ZERO, BigDecimalValueConditionEnum.GREATER_THAN, ResManager.loadKDString("约定利率≤0", "RelatedFinancingSaveOp_2", "taxc-ictm", new Object[0])))
                        .build();
            } else {
                validator = new AbstractImportDataValidator.Builder()
                        // 数据验证器
                        .addValidator(taxOrgValueValidator)
                        .addValidator(new YearValueValidator())
                        .addValidator(new RelatedPartyValueValidator(relatedPartyNumbers, false))
                        .build();
            }

            // 扩展参数
            Map<String, Object> extendParams = new HashMap<>(0);

            // 导入数据验证
            for (ExtendedDataEntity dataEntity : dataEntities) {
                // The returned flag is not used: zero-filling below runs whether or not the row
                // failed, and a failed row keeps its error message.
                verifyImportData(dataEntity, validator, extendParams);

                // Zero-filling comes after verifyImportData, so the amount validators see the
                // imported value as it was, not the substituted 0.
                BigDecimal principalamount = dataEntity.getDataEntity().getBigDecimal("principalamount");
                if (ObjectUtils.isEmpty(principalamount)) dataEntity.setValue("principalamount",0);
                BigDecimal agreedinterestrate = dataEntity.getDataEntity().getBigDecimal("agreedinterestrate");
                if (ObjectUtils.isEmpty(agreedinterestrate)) dataEntity.setValue("agreedinterestrate",0);

            }
        }

        /**
         * 导入数据验证
         *
         * @param validator 验证器
         */
        private boolean verifyImportData(ExtendedDataEntity data, AbstractImportDataValidator validator, Map<String, Object> extendParams) {
            ValidatorResultDto validatorResult = validator.doValidate(data.getDataEntity(), extendParams);
            if (!validatorResult.getSuccess()) {
                this.addErrorMessage(data, validatorResult.getTipMessage());
                return false;
            }

            // Only calendar years are compared, not full dates. For a 2023 record, a start of
            // 2023-03-01 passes, 2022-12-31 fails as before the year, and 2024-01-01 fails as
            // after it.
            int year = DateUtils.getYear(data.getDataEntity().getDate("year"));
            // 起始日期
            Date yearStartDate = data.getDataEntity().getDate("yearstartdate");
            Date yearEndDate = data.getDataEntity().getDate("yearenddate");
            // The start and end dates must be both empty or both filled. Both empty passes; an end
            // without a start fails here, and a start without an end fails further below.
            if (null != yearStartDate) {
                if (DateUtils.getYear(yearStartDate) < year) {
                    // 交易年内占用起始日位于年度开始前。
                    this.addErrorMessage(data, ResManager.loadKDString("交易年内占用起始日位于年度开始前。", "RelatedFinancingSaveOp_3", "taxc-ictm", new Object[0]));
                    return false;
                }
                if (DateUtils.getYear(yearStartDate) > year) {
                    // 交易年内占用起始日位于年度结束后。
                    this.addErrorMessage(data, ResManager.loadKDString("交易年内占用起始日位于年度结束后。", "RelatedFinancingSaveOp_4", "taxc-ictm", new Object[0]));
                    return false;
                }
            } else if (null != yearEndDate) {
                // 交易年内占用起始日为空。
                this.addErrorMessage(data, ResManager.loadKDString("交易年内占用起始日为空。", "RelatedFinancingSaveOp_5", "taxc-ictm", new Object[0]));
                return false;
            }

            // The end-date checks are reached only after the start date has passed, so each row
            // reports at most one date problem.
            if (null != yearEndDate) {
                if (DateUtils.getYear(yearEndDate) < year) {
                    // 交易年内占用截止日位于年度开始前。
                    this.addErrorMessage(data, ResManager.loadKDString("交易年内占用截止日位于年度开始前。", "RelatedFinancingSaveOp_6", "taxc-ictm", new Object[0]));
                    return false;
                }
                if (DateUtils.getYear(yearEndDate) > year) {
                    // 交易年内占用截止日位于年度结束后。
                    this.addErrorMessage(data, ResManager.loadKDString("交易年内占用截止日位于年度结束后。", "RelatedFinancingSaveOp_7", "taxc-ictm", new Object[0]));
                    return false;
                }
                // Dates are compared in full, so a start of 2023-06-01 with an end of 2023-05-01
                // fails even though both lie in 2023.
                if (null != yearStartDate && yearStartDate.compareTo(yearEndDate) > 0) {
                    // 交易年内占用截止日位于年内占用起始日前。
                    this.addErrorMessage(data, ResManager.loadKDString("交易年内占用截止日位于年内占用起始日前。", "RelatedFinancingSaveOp_8", "taxc-ictm", new Object[0]));
                    return false;
                }
            } else if (null != yearStartDate) {
                // 交易年内占用截止日为空。
                this.addErrorMessage(data, ResManager.loadKDString("交易年内占用截止日为空。", "RelatedFinancingSaveOp_9", "taxc-ictm", new Object[0]));
                return false;
            }
            // True means the field validators and every date rule passed; each earlier return
            // records exactly one message.
            return true;
        }
    }
}
