/*
 * Validates and fills member-entity settlement ledger records (ictm_member_settle) when they are
 * saved. onAddValidators computes the import flag and two org permission lists once, and the
 * anonymous validator captures them. For the "save" key, the validator checks each record's org
 * permission, currency and covered period against the fiscal year it was given, and blocks
 * duplicates. Passing records also get manual or rule-based fetch results saved and their CNY
 * fields set. Imports fill taxpayer master data through setOtherFieldByImport. After the
 * transaction commits, a "new" import triggers one recalculation per distinct initial period.
 */
package kd.taxc.ictm.opplugin.settle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.enums.tpo.MultiTableEnum;
import kd.taxc.bdtaxr.common.util.param.SystemParamUtil;
import kd.taxc.ictm.business.taxmain.IctmTaxMainCommonBusiness;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;
import kd.taxc.ictm.common.constant.IctmEntityConstant;
import kd.taxc.ictm.common.enums.MemberEntityItemNameEnum;
import kd.taxc.ictm.common.enums.RecordTypeEnum;
import kd.taxc.ictm.common.util.DateUtils;
import kd.taxc.ictm.formplugin.settle.SettleFacility;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class MemberEntitySettleSaveOp extends AbstractOperationServicePlugIn {

    private static Log logger = LogFactory.getLog(MultiTableEnum.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        Map<String, String> variables = getOption().getVariables();
        // The save counts as an import only when the importtype option is one of "override", "new"
        // or "overridenew"; any other value or a missing key means a manual save.
        boolean isImport = variables.containsKey("importtype") && ("override".equals(variables.get("importtype")) || "new".equals(variables.get("importtype")) || "overridenew".equals(variables.get("importtype")) );
        logger.info("是否是引入{}", isImport);
        //有权限的组织
        List<Long> hasPermissionOrgIds = SettleFacility.getOrgListHasPermissionAll();
        // Org ids the user may edit for ictm_member_settle under the given permission item; a
        // record must be in this set and in hasPermissionOrgIds to be processed.
        Set<Long> editOrgIdList = IctmTaxOrgCommonBusiness.queryTaxcMainOrgIdWithPerm("ictm", "ictm_member_settle", "4715a0df000000ac").stream().collect(Collectors.toSet());
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                if ("save".equalsIgnoreCase(this.getOperateKey())) {
                    // Exchange parameters for every org in the batch are fetched in one call
                    // before the loop, so setCnyField can look them up per record.
                    List<Long> orgIds = Arrays.stream(this.dataEntities).map(m -> m.getDataEntity().getLong("org.id")).collect(Collectors.toList());
                    Map<Long, Object> exchangeMap = SystemParamUtil.getAppParameterBatch("ictm", "exchange", orgIds);
                    for (ExtendedDataEntity dataEntity : this.dataEntities) {
                        long id = dataEntity.getDataEntity().getLong("id");
                        Long orgId = dataEntity.getDataEntity().getLong("org.id");
                        String number = dataEntity.getDataEntity().getString("org.number");
                        Date startDate = dataEntity.getDataEntity().getDate("startdate");
                        Date endDate = dataEntity.getDataEntity().getDate("enddate");
                        // A record counts as an update when its org id is 0 or its id already
                        // exists in ictm_member_settle; otherwise it is new and gets its initial
                        // period derived below.
                        boolean isUpdate = orgId == 0L || QueryServiceHelper.exists("ictm_member_settle", id);
                        if (hasPermissionOrgIds.contains(orgId) && editOrgIdList.contains(orgId)) {
                            if (isImport) {
                                dataEntity.getDataEntity().set("datagenermethod", IctmEntityConstant.SGLR);
                                dataEntity.getDataEntity().set("datasource", "import");
                                // Only new imported rows must stay within one year; e.g. startdate
                                // 2023-07-01 with enddate 2024-06-30 is rejected, and continue
                                // skips all later checks for that row.
                                if (!isUpdate && DateUtils.getYear(startDate) != DateUtils.getYear(endDate)) {
                                    this.addErrorMessage(dataEntity, ResManager.loadKDString("数据涵盖期间的年份不一致。", "MemberEntitySettleSaveOp_1", "taxc-ictm"));
                                    continue;
                                }
                                setOtherFieldByImport(dataEntity, orgId);
                            }
                            if (!isUpdate) {
                                // 新增
                                dataEntity.getDataEntity().set("initstartdate", DateUtils.getFirstDateOfYear(startDate));
                                dataEntity.getDataEntity().set("initenddate", DateUtils.getDayFirst(DateUtils.getLastDateOfYear(endDate)));
                            }
                            // currency can hold a raw Long, because setOtherFieldByImport stores
                            // the base currency id directly, or a reference object, so the id is
                            // read whichever way it is present.
                            Long importCurrency = dataEntity.getDataEntity().get("currency") instanceof Long ? dataEntity.getDataEntity().getLong("currency") : dataEntity.getDataEntity().getLong("currency.id");
                            Long baseCurrency = SettleFacility.getAccountOrgBaseCurrency(orgId);
                            if (baseCurrency.compareTo(importCurrency) != 0) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("本位币与系统记录不一致。", "MemberEntitySettleSaveOp_2", "taxc-ictm"));
                            } else if (startDate.compareTo(endDate) >= 0) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("数据涵盖期间起需位于数据涵盖期间止之前。", "MemberEntitySettleSaveOp_3", "taxc-ictm"));
                            } else {
                                // 判断是否和同一组织下已存在台账数据初始期间起止相同。
                                DynamicObject bwbDyoFromDb = null;
                                // An update compares against the stored record, with its saved
                                // initial period and amounts. A new record compares against
                                // itself, using the initial dates set just above.
                                if (isUpdate) {
                                    bwbDyoFromDb = BusinessDataServiceHelper.loadSingle(id, "ictm_member_settle");
                                } else {
                                    bwbDyoFromDb = dataEntity.getDataEntity();
                                }
                                Date startDateOfDb = bwbDyoFromDb.getDate("startdate");
                                Date endDateOfDb = bwbDyoFromDb.getDate("enddate");
                                Date initStartDateOfDb = bwbDyoFromDb.getDate("initstartdate");
                                Date initEndDateOfDb = bwbDyoFromDb.getDate("initenddate");
                                // Looks for another record of the same org (its own id excluded)
                                // whose initial period matches, so each org keeps one ledger per
                                // initial period.
                                QFilter dateFilter = SettleFacility.getDateFilter(initStartDateOfDb, initEndDateOfDb);
                                dateFilter.and("org", "=", bwbDyoFromDb.getLong("org.id"));
                                dateFilter.and("id", "!=", bwbDyoFromDb.getLong("id"));
                                if (QueryServiceHelper.exists("ictm_member_settle", dateFilter.toArray())) {
                                    this.addErrorMessage(dataEntity, ResManager.loadKDString("同一组织已存在数据涵盖期起止相同的台账数据，请修改。", "MemberEntitySettleSaveOp_4", "taxc-ictm"));
                                } else if (endDate.compareTo(initStartDateOfDb) < 0) {
                                    this.addErrorMessage(dataEntity, ResManager.loadKDString("数据涵盖期间止位于会计年度开始前。", "MemberEntitySettleSaveOp_5", "taxc-ictm"));
                                } else if (startDate.compareTo(initEndDateOfDb) > 0) {
                                    this.addErrorMessage(dataEntity, ResManager.loadKDString("数据涵盖期间起位于会计年度结束后。", "MemberEntitySettleSaveOp_6", "taxc-ictm"));
                                } else if (startDate.compareTo(initStartDateOfDb) >= 0 && endDate.compareTo(initEndDateOfDb) <= 0) {
                                    if (isImport) {
                                        // Imported rows write a manual fetch result for every item
                                        // in MemberEntityItemNameEnum, recorded as SJDR, whether
                                        // or not the amount changed.
                                        for (MemberEntityItemNameEnum nameEnum : MemberEntityItemNameEnum.values()) {
                                            BigDecimal value = dataEntity.getDataEntity().getBigDecimal(nameEnum.getField());
                                            RuleFetchMainDto fetchMainDto = SettleFacility.createNewManualRuleFetchMainDto(nameEnum, dataEntity.getDataEntity().getLong("org.id"), startDate, endDate, value);
                                            SettleFacility.saveFetchResult(fetchMainDto, false,RecordTypeEnum.SJDR);
                                        }
                                    } else if (IctmEntityConstant.GZQS.equalsIgnoreCase(bwbDyoFromDb.getString("datagenermethod"))
                                            && (startDate.compareTo(startDateOfDb) != 0 || endDate.compareTo(endDateOfDb) != 0)) {
                                        // Expands this one org to itself and its effective
                                        // subordinate orgs within the initial period, then loads
                                        // their tax mains to build the customer and supplier
                                        // accounting-dimension maps.
                                        List<Long> localOrgIds = new ArrayList<>(8);
                                        localOrgIds.add(bwbDyoFromDb.getLong("org.id"));
                                        //初始期间起止日期 内包含的所有组织包括下级(生效)
                                        List<Long> allOrgIds = SettleFacility.getAllOrgIds(initStartDateOfDb, initEndDateOfDb, localOrgIds);
                                        List<DynamicObject> allTaxMains = IctmTaxMainCommonBusiness.getAllTaxMainByOrgId(allOrgIds);
                                        Map<Long, Long> acctcustomerMap = SettleFacility.getAcctcustomerMap(allTaxMains);//客户核算维度
                                        Map<Long, Long> acctsupplierMap = SettleFacility.getAcctsupplierMap(allTaxMains);//供应商核算维度
                                        bwbDyoFromDb.set("startdate", startDate); //多的取新的重新上传期间
                                        bwbDyoFromDb.set("enddate", endDate);
                                        Set<Long> relatedPartyIds = SettleFacility.queryRelatedPartyIds(initStartDateOfDb, initEndDateOfDb, new ArrayList<>());
                                        // Re-runs the rule fetch for the whole initial period,
                                        // recorded as CXQS, using related parties found for that
                                        // period with no org restriction.
                                        SettleFacility.fetchRuleValue(dataEntity.getDataEntity(), initStartDateOfDb, initEndDateOfDb, acctcustomerMap, acctsupplierMap, relatedPartyIds, Boolean.FALSE, Boolean.FALSE, RecordTypeEnum.CXQS);
                                    } else {
                                        for (MemberEntityItemNameEnum nameEnum : MemberEntityItemNameEnum.values()) {
                                            BigDecimal value = dataEntity.getDataEntity().getBigDecimal(nameEnum.getField());
                                            // A missing stored amount counts as zero. A new record
                                            // saves every item, while an update saves only items
                                            // whose amount differs, e.g. stored 100.00 against
                                            // entered 120.00 writes a SGLRTZ result.
                                            BigDecimal valueOfDB = bwbDyoFromDb.getBigDecimal(nameEnum.getField()) == null ? BigDecimal.ZERO : bwbDyoFromDb.getBigDecimal(nameEnum.getField());
                                            if (!isUpdate || value.compareTo(valueOfDB) != 0) {
                                                RuleFetchMainDto fetchMainDto = SettleFacility.createNewManualRuleFetchMainDto(nameEnum, dataEntity.getDataEntity().getLong("org.id"), startDate, endDate, value);
                                                SettleFacility.saveFetchResult(fetchMainDto, false,RecordTypeEnum.SGLRTZ);
                                            }
                                        }
                                    }
                                    // Runs after any of the three fetch branches, converting
                                    // amounts with the org's exchange parameter over the initial
                                    // period.
                                    SettleFacility.setCnyField(exchangeMap, dataEntity.getDataEntity().getLong("org.id"), dataEntity.getDataEntity(), initStartDateOfDb, initEndDateOfDb);
                                } else {
                                    this.addErrorMessage(dataEntity, ResManager.loadKDString("数据涵盖期间大于会计年度。", "MemberEntitySettleSaveOp_7", "taxc-ictm"));
                                }
                            }
                        } else {
                            // The message names the org by its number so the user can see which
                            // row lacks permission.
                            this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("仅用户有权限的成员实体数据可编辑，当前数据不符合条件: “%s”。", "MemberEntitySettleSaveOp_0", "taxc-ictm"), number));
                        }
                    }
                }
            }
        });
    }

    //通过导入新增 补充其他字段
    private void setOtherFieldByImport(ExtendedDataEntity dataEntity, Long orgId) {
        // Loads tax mains for this single org only; each map below is keyed by org id.
        List<DynamicObject> taxMains = IctmTaxMainCommonBusiness.getAllTaxMainByOrgId(Collections.singletonList(orgId));
        Map<Long, Pair<String, String>> nsrmcMap = SettleFacility.getNsrmc(taxMains);
        Map<Long, Long> countryIdMap = SettleFacility.getCountryIdMap(taxMains);
        Map<Long, Long> zcBzMap = SettleFacility.getZcBzList(taxMains);
        Map<Long, BigDecimal> zcjeMap = SettleFacility.getZczbJe(taxMains);
        Map<Long, Long> ssgxdCountryId = SettleFacility.getSsgxd(taxMains);
        //主档 中文 英文名称
        String zhTaxpayerName = nsrmcMap.get(orgId).getLeft();
        String engTaxpayerName = nsrmcMap.get(orgId).getRight();
        if(StringUtils.isNotEmpty(zhTaxpayerName)){
            dataEntity.getDataEntity().set("taxpayername", zhTaxpayerName);
            dataEntity.getDataEntity().set("taxpayerenglishname", engTaxpayerName);
        }
        //主档注册地
        Long countryId = countryIdMap.getOrDefault(orgId, 0L);
        logger.info("获取组织对应注册地:{}", countryId);
        // With no registered country the field is set to 0L; otherwise it is set to the loaded
        // bd_country object, not its id.
        dataEntity.getDataEntity().set("countryid", countryId == 0L ? 0L : BusinessDataServiceHelper.loadSingle(countryId, "bd_country"));

        // 主档注册币种
        Long zcbz = zcBzMap.getOrDefault(orgId, 0L);
        logger.info("获取组织对应注册币种:{}", zcbz);
        // Both the field and its _id companion get the raw currency id, 0 when the org has none.
        dataEntity.getDataEntity().set("capitalcurrency", zcbz);
        dataEntity.getDataEntity().set("capitalcurrency_id", zcbz);

        // 主档税收管辖地
        Long ssgxd = ssgxdCountryId.getOrDefault(orgId, 0L);
        logger.info("获取组织对应税收管辖地:{}", ssgxd);
        dataEntity.getDataEntity().set("taxjurisdiction", ssgxd == 0L ? 0L : BusinessDataServiceHelper.loadSingle(ssgxd, "bd_country"));

        // 核算组织设置
        Long baseCurrency = SettleFacility.getAccountOrgBaseCurrency(orgId);
        logger.info("获取组织对应核算组织本位币:{}", baseCurrency);
        // Stored as a raw Long, which is why the validator checks currency with instanceof Long
        // before reading it.
        dataEntity.getDataEntity().set("currency", baseCurrency);
        dataEntity.getDataEntity().set("currency_id", baseCurrency);

        // 主档注册资本
        BigDecimal zcje = zcjeMap.get(orgId);
        logger.info("获取组织对应注册金额:{}", zcje);
        dataEntity.getDataEntity().set("registeredcapital", zcje);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        Map<String, String> variables = getOption().getVariables();
        // Only the "new" import type triggers recalculation; override imports and manual saves do
        // nothing here.
        boolean isImportNew = variables.containsKey("importtype") && "new".equals(variables.get("importtype"));
        if(isImportNew) {
            DynamicObject[] dataEntities = e.getDataEntities();
            // Keyed by formatted start date, so records sharing an initial period cause one
            // recalculation. If two periods share a start date, the end date seen last wins.
            Map<String, String> map = new HashMap<>(8);
            for (DynamicObject dataEntity : dataEntities) {
                Date initStartDate = dataEntity.getDate("initstartdate");
                Date initEndDate = dataEntity.getDate("initenddate");
                //如果日期为空,则不进行计算
                if (initStartDate == null || initEndDate == null) {
                    continue;
                }
                // Formatting with yyyy-MM-dd and parsing back reduces each date to its calendar
                // day before it is passed to recalInterValue.
                String formatStartDate = DateUtils.format(initStartDate, "yyyy-MM-dd");
                String formatEndDate = DateUtils.format(initEndDate, "yyyy-MM-dd");
                map.put(formatStartDate, formatEndDate);
            }
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Recalculates over each initial period with an empty org list, once per distinct
                // start date collected above.
                SettleFacility.recalInterValue(new ArrayList<>(), DateUtils.stringToDate(entry.getKey(), "yyyy-MM-dd"), DateUtils.stringToDate(entry.getValue(), "yyyy-MM-dd"));
            }
        }
    }
}
