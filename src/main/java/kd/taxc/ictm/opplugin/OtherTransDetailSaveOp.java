/*
 * Validates imported other-transaction detail rows when they are saved. A validator is registered
 * only when the operation's importtype variable is new, override or overridenew. It checks each
 * row's tax organisation, year and related party, and optionally requires a positive transaction
 * amount. An extension service can turn off the amount check and the duplicate checks; the first
 * value it returns is used, and without plugins both stay on. The duplicate checks build a key
 * from organisation number, year, related party name and transaction description. Rows that share
 * a key within the batch are flagged and skipped, and each remaining row is rejected if its key
 * matches a stored record.
 */
package kd.taxc.ictm.opplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.extplugin.PluginProxy;
import kd.sdk.taxc.itcm.extpoint.DefaultRelateFinanceExtService;
import kd.sdk.taxc.itcm.extpoint.IRelateFinanceExtService;
import kd.taxc.ictm.business.othertransdetail.OtherTransDetailBusiness;
import kd.taxc.ictm.common.dto.ValidatorResultDto;
import kd.taxc.ictm.common.enums.BigDecimalValueConditionEnum;
import kd.taxc.ictm.common.util.DateUtils;
import kd.taxc.ictm.opplugin.importdatavalidator.AbstractImportDataValidator;
import kd.taxc.ictm.opplugin.importdatavalidator.BigDecimalValueValidator;
import kd.taxc.ictm.opplugin.importdatavalidator.RelatedPartyValueValidator;
import kd.taxc.ictm.opplugin.importdatavalidator.TaxOrgValueValidator;
import kd.taxc.ictm.opplugin.importdatavalidator.YearValueValidator;

/**
 * @description 其他业务往来明细保存操作
 */
public class OtherTransDetailSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        Map<String, String> variables = getOption().getVariables();
        // Any other import type, or a save without the importtype variable, adds no validator
        // here, so such saves skip every check in this class.
        if (variables.containsKey("importtype") && Stream.of("new", "override", "overridenew").anyMatch(p -> p.equals(variables.get("importtype")))) {
            e.addValidator(new OtherTransDetailImportValidator());
        }
    }

    public static class OtherTransDetailImportValidator extends AbstractValidator {
        @Override
        public void validate() {
            PluginProxy<IRelateFinanceExtService> pluginProxy = PluginProxy.create(new DefaultRelateFinanceExtService(),
                    IRelateFinanceExtService.class,
                    "kd.sdk.taxc.itcm.extpoint.IRelateFinanceExtService",
                    null);
            // Both switches default to true and change only when extension plugins are registered
            // and return a value.
            boolean isCheckSameRecord = true;
            boolean isCheckAmont = true;
            if (null != pluginProxy.getPlugins() && !pluginProxy.getPlugins().isEmpty()) {
                // Only the first element of the returned list is used; a null or empty list leaves
                // the default in place.
                List<Boolean> isCheckSameRecordList = pluginProxy.callReplaceIfPresent(
                        plugin -> plugin.isCheckSameRecord()
                );
                if (null != isCheckSameRecordList && isCheckSameRecordList.size() > 0) {
                    isCheckSameRecord = isCheckSameRecordList.get(0);
                }

                List<Boolean> isCheckAmontList = pluginProxy.callReplaceIfPresent(
                        plugin -> plugin.isCheckAmont()
                );
                if (null != isCheckAmontList && isCheckAmontList.size() > 0) {
                    isCheckAmont = isCheckAmontList.get(0);
                }
            }
            // The organisation numbers of the whole batch, in row order, are given to
            // TaxOrgValueValidator when it is built, before any single row is checked.
            List<String> orgNumbers = Arrays.stream(dataEntities)
                    .map(p -> p.getDataEntity().getDynamicObject("org").getString("number"))
                    .collect(Collectors.toList());
            // 税务组织验证器
            TaxOrgValueValidator taxOrgValueValidator = new TaxOrgValueValidator(orgNumbers);

            // The related-party numbers of the whole batch are passed to
            // RelatedPartyValueValidator the same way, with false as its second argument.
            List<String> relatedPartyNumbers = Arrays.stream(dataEntities)
                    .map(p -> p.getDataEntity().getDynamicObject("relatedparty").getString("number"))
                    .collect(Collectors.toList());
            // 导入数据验证器
            AbstractImportDataValidator validator = null;
            // The two builders differ only in the trailing amount check, which requires
            // transamount to be strictly greater than zero, so a row with 0 fails with the message
            // 交易金额≤0.
            if (isCheckAmont) {
                validator = new AbstractImportDataValidator.Builder()
                        // 数据验证器
                        .addValidator(taxOrgValueValidator)
                        .addValidator(new YearValueValidator())
                        .addValidator(new RelatedPartyValueValidator(relatedPartyNumbers, false))
                        .addValidator(new BigDecimalValueValidator("transamount", BigDecimal.ZERO, BigDecimalValueConditionEnum.GREATER_THAN, ResManager.loadKDString("交易金额≤0", "OtherTransDetailSaveOp_0", "taxc-ictm", new Object[0])))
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
            // Starting from empty lists means that, with the duplicate checks off, the loop below
            // skips no row and no stored key can match.
            List<String> repeatDataUniqueKeys = new ArrayList<>(0);
            List<String> existUniqueKeys = new ArrayList<>(0);
            // Only the duplicate checks (in the batch and against stored records) depend on the
            // same-record switch; the organisation, year, party and amount checks always run.
            if (isCheckSameRecord) {
                // Rows whose key occurs more than once in this batch are left out of all further
                // checks. A duplicate error has already been added to every row of each such group.
                repeatDataUniqueKeys = getImportDataRepeatUniqueKeys();

                // 系统现有交易数据唯一值
                DynamicObjectCollection otherTransDetails = OtherTransDetailBusiness.getAllData();
                // Stored records are read through dotted property paths, but
                // getDatabaseDataUniqueKey produces the same org#year#party#description form as
                // import rows, so the plain string contains() below can compare them.
                for (DynamicObject otherTransDetail : otherTransDetails) {
                    existUniqueKeys.add(getDatabaseDataUniqueKey(otherTransDetail));
                }
            }

            // 导入数据验证
            for (ExtendedDataEntity dataEntity : dataEntities) {
                // Rows in a duplicate group already carry the duplicate message and get no further
                // checks, so they receive no field or stored-record errors as well.
                if (!repeatDataUniqueKeys.contains(getImportDataUniqueKey(dataEntity.getDataEntity()))) {
                    verifyImportData(dataEntity, validator, extendParams, existUniqueKeys);
                }
            }
        }

        /**
         * 获取重复的导入数据
         */
        private List<String> getImportDataRepeatUniqueKeys() {
            // Groups the batch by unique key and returns every key held by two or more rows. Every
            // row of each group receives the message.
            Map<String, List<ExtendedDataEntity>> repeatData = Arrays.stream(dataEntities)
                    .collect(Collectors.groupingBy(p -> getImportDataUniqueKey(p.getDataEntity())));
            // For example, three rows with keys A, A and B: both A rows get the duplicate message,
            // A is returned, and the B row goes on to verifyImportData.
            List<String> repeatUniqueKeys = new ArrayList<>(repeatData.size());
            // Grouping uses the same key builder as the loop in validate, so the returned keys
            // match exactly the rows that must be skipped.
            for (Map.Entry<String, List<ExtendedDataEntity>> entry : repeatData.entrySet()) {
                if (entry.getValue().size() > 1) {
                    for (ExtendedDataEntity data : entry.getValue()) {
                        // 存在税务组织+年度+关联方+交易描述一致的重复数据。
                        addErrorMessage(data, ResManager.loadKDString("存在税务组织+年度+关联方+交易描述一致的重复数据。", "OtherTransDetailSaveOp_1", "taxc-ictm", new Object[0]));
                    }
                    repeatUniqueKeys.add(entry.getKey());
                }
            }
            return repeatUniqueKeys;
        }

        /**
         * 获取导入数据唯一键
         *
         * @param data /
         */
        private String getImportDataUniqueKey(DynamicObject data) {
            // Keys use the related party's name, not its number; for example, org 001, a year date
            // in 2023, party "X Co" and description "loan" give 001#2023#X Co#loan. StringJoiner
            // appends a null description as the text "null".
            StringJoiner joiner = new StringJoiner("#");
            joiner.add(data.getDynamicObject("org").getString("number"));
            joiner.add(String.valueOf(DateUtils.getYear(data.getDate("year"))));
            joiner.add(data.getDynamicObject("relatedparty").getString("name"));
            joiner.add(data.getString("transactiondesc"));
            return joiner.toString();
        }

        /**
         * 获取数据库数据唯一键
         *
         * @param data /
         */
        private String getDatabaseDataUniqueKey(DynamicObject data) {
            // The stored-record key must keep the same field order and separator as
            // getImportDataUniqueKey, or contains() in verifyImportData never matches.
            StringJoiner joiner = new StringJoiner("#");
            joiner.add(data.getString("org.number"));
            joiner.add(String.valueOf(DateUtils.getYear(data.getDate("year"))));
            joiner.add(data.getString("relatedparty.name"));
            joiner.add(data.getString("transactiondesc"));
            return joiner.toString();
        }

        /**
         * 导入数据验证
         *
         * @param validator    验证器
         * @param existUniqueKeys 系统现有交易数据唯一值
         */
        private boolean verifyImportData(ExtendedDataEntity data, AbstractImportDataValidator validator, Map<String, Object> extendParams, List<String> existUniqueKeys) {
            // The field validators run first; a row that fails them gets only that message and is
            // not compared with stored records.
            ValidatorResultDto validatorResult = validator.doValidate(data.getDataEntity(), extendParams);
            if (!validatorResult.getSuccess()) {
                this.addErrorMessage(data, validatorResult.getTipMessage());
                return false;
            }
            // With the duplicate checks off this list is empty, so this branch never fires.
            if (existUniqueKeys.contains(getImportDataUniqueKey(data.getDataEntity()))) {
                // 与系统现有交易数据重复。
                this.addErrorMessage(data, ResManager.loadKDString("与系统现有交易数据重复。", "OtherTransDetailSaveOp_2", "taxc-ictm", new Object[0]));
                return false;
            }
            // True means the row passed both the field checks and the stored-record comparison;
            // each failure adds exactly one message.
            return true;
        }
    }
}
