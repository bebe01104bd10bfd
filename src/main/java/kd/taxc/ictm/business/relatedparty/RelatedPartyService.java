/*
 * Fills imported related-party records from the registered tax main record of each record's org,
 * and returns error texts for orgs that have none. syncDataFromOrg loads the tax main records and
 * the unified-social-code data, then hands them to the array overload. That overload gathers
 * address ids, tax org ids and registered currency numbers from all tax mains, so each lookup map
 * (type, country, id type, recording currency, register currency) is built once in bulk. The
 * single-record overload then copies values across, reading only from those prebuilt maps, so it
 * must run after they exist. Fields whose source is empty, null or zero are left as they were on
 * the record.
 */
package kd.taxc.ictm.business.relatedparty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.ictm.business.admindivision.AdminDivisionBusiness;
import kd.taxc.ictm.business.bizdefinition.BizDefBusiness;
import kd.taxc.ictm.business.currency.CurrencyBusiness;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;

/**
 * 关联方的服务
 */
public class RelatedPartyService {

    /**
     * 从组织同步关联方数据
     *
     * @param relatedPartyDataCollection 导入的原数据
     * @return 错误信息
     */
    public static List<String> syncDataFromOrg(DynamicObject[] relatedPartyDataCollection) {
        // The org ids drive both queries below; a record whose org is not in the filtered tax main
        // result is reported as an error later.
        List<Long> orgIdList = Arrays.stream(relatedPartyDataCollection).map(p -> p.getLong("org.id")).collect(Collectors.toList());
        //查询已登记并已生效的纳税主体数据
        Map<Long, DynamicObject> taxMainMap = IctmTaxOrgCommonBusiness.filterIsRegistedAddress(orgIdList).stream().collect(Collectors.toMap(k -> k.getLong("orgid.id"), v -> v, (v1, v2) -> v1));
        //查询核心企业维度的主体信息
        Map<String, Map<String, String>> taxOrgUnifiedSocialCodeMap = IctmTaxOrgCommonBusiness.queryTaxcOrgUnifiedsocialcodeByOrgIds(orgIdList, null);
        // taxMainMap is keyed by orgid.id, keeping the first record when two tax mains share an
        // org id; the code map is later read with orgid.id and taxationsys.id joined by an
        // underscore.
        return setRelatedPartyPropertyValueWithTaxMain(relatedPartyDataCollection, taxMainMap, taxOrgUnifiedSocialCodeMap);
    }

    /**
     * 将纳税主体的数据信息填充到待导入的数据中去
     *
     * @param relatedPartyDataCollection 待导入的数据
     * @param taxMainMap                 纳税主体数据信息
     * @param taxOrgUnifiedSocialCodeMap 统一社会信用代码映射的列表
     * @return 错误信息
     */
    public static List<String> setRelatedPartyPropertyValueWithTaxMain(DynamicObject[] relatedPartyDataCollection, Map<Long, DynamicObject> taxMainMap, Map<String, Map<String, String>> taxOrgUnifiedSocialCodeMap) {
        // The id sets are filled from tax mains rather than from the incoming records, so the
        // lookups cover only orgs that passed the registration filter.
        Set<Long> addressIds = new HashSet<>(16);
        Set<Long> taxOrgIds = new HashSet<>(16);
        Set<Object> taxMainRegisteredCurrencyNumbers = new HashSet<>(16);
        //获取纳税主体的信息
        for (DynamicObject taxMain : taxMainMap.values()) {
            addressIds.add(taxMain.getLong("registeraddress"));
            // The actual address is looked up only for taxation systems other than "1", because
            // only those records get a business place; the registered address is always needed for
            // the area field.
            if (!"1".equals(taxMain.getString("taxationsys.id"))) {
                addressIds.add(taxMain.getLong("actualaddress"));
            }
            taxOrgIds.add(taxMain.getLong("taxorg.id"));
            // Registered currency numbers are collected so the register currency entries can be
            // fetched in one query.
            taxMainRegisteredCurrencyNumbers.add(taxMain.getString("registeredcurrency.number"));
        }
        //关联方类型
        Map<String, DynamicObject> typeMapWithTaxMainEntityType = getTypeMapWithTaxMainEntityType();
        //国家/地区
        Map<Long, DynamicObject> areaMapWithTaxMainAddress = getAreaMapWithTaxMainAddress(addressIds);
        //证件类型
        Map<String, DynamicObject> idTypeMapWithTaxMainEntityType = getIdTypeMapWithTaxMainEntityType();
        //记账货币
        Map<Long, Long> recordingCurrencyMapWithTaxOrgId = getRecordingCurrencyMapWithTaxOrgId(taxOrgIds);
        //注册货币
        Map<String, DynamicObject> registerCurrencyMapWithTaxMainRegisteredCurrencyNumber = getRegisterCurrencyMapWithTaxMainRegisteredCurrencyNumber(taxMainRegisteredCurrencyNumbers);
        List<String> errorMessage = new ArrayList<>(16);
        for (DynamicObject relatedParty : relatedPartyDataCollection) {
            DynamicObject taxMain = taxMainMap.get(relatedParty.getLong("org.id"));
            // An org with no tax main adds a localized error naming the org, and its record is
            // left untouched.
            if (taxMain == null) {
                errorMessage.add(String.format(ResManager.loadKDString("税务组织“%1$s”不符合条件，请检查纳税主体状态。",
                        "RelatedPartyService_0", "taxc-ictm"), relatedParty.getString("org.name")));
                continue;
            }
            // Once any error exists, later records are only checked for a missing tax main, so
            // every failing org is still reported but no further records are filled; records
            // handled before the first error stay filled.
            if (errorMessage.size() > 0) {
                continue;
            }
            // The key joins orgid.id and taxationsys.id with an underscore, e.g. org 100 in
            // taxation system 1 gives "100_1".
            Map<String, String> orgMap = taxOrgUnifiedSocialCodeMap.get(taxMain.getString("orgid.id") + "_" + taxMain.getString("taxationsys.id"));
            setRelatedPartyPropertyValueWithTaxMain(relatedParty, taxMain,
                    orgMap,
                    typeMapWithTaxMainEntityType,
                    areaMapWithTaxMainAddress,
                    idTypeMapWithTaxMainEntityType,
                    recordingCurrencyMapWithTaxOrgId,
                    registerCurrencyMapWithTaxMainRegisteredCurrencyNumber
            );
        }
        // An empty list means every record found a tax main and was filled.
        return errorMessage;
    }

    /**
     * 获取纳税主体登记信息的类型映射
     *
     * @return 类型映射
     */
    public static Map<String, DynamicObject> getTypeMapWithTaxMainEntityType() {
        // Loads the GLFXX definition entries whose number is "1" or "3".
        DynamicObject[] objects = BizDefBusiness.batchGetBizDefEntryObjectWithProperty(BizDefBusiness.BIZ_DEF_GLFXX_NUMBER,
                Stream.of("1", "3").collect(Collectors.toList()),
                "number");
        // Entry number "1" becomes key "legal" and any other number becomes "institution"; the
        // keys are later looked up by the tax main's entitytype, and the first entry wins on a
        // duplicate key.
        return Arrays.stream(objects).collect(Collectors.toMap(k -> "1".equals(k.getString("number")) ? "legal" : "institution", v -> v, (v1, v2) -> v1));
    }

    /**
     * 获取纳税主体地址映射
     *
     * @param addressIds 注册地址id
     * @return 地址映射
     */
    public static Map<Long, DynamicObject> getAreaMapWithTaxMainAddress(Set<Long> addressIds) {
        // Resolves each admin division id to its country full name, which is then matched against
        // the country definition's full project name.
        DynamicObjectCollection objectCollection = AdminDivisionBusiness.queryAdminDivisionById(addressIds,
                "id,country.fullname");
        // Maps each admin division id to its country full name.
        Map<Long, Object> adminDivisionIdFullNameMap = new HashMap<>(objectCollection.size());
        objectCollection.forEach(k -> adminDivisionIdFullNameMap.put(k.getLong("id"), k.getString("country.fullname")));
        DynamicObject[] countries = BizDefBusiness.batchGetBizDefEntryObjectWithProperty(BizDefBusiness.BIZ_DEF_COUNTRY_NUMBER,
                new HashSet<>(adminDivisionIdFullNameMap.values()), BizDefBusiness.BIZ_DEF_ENTRY_FULL_PROJECT_NAME);
        Map<Object, DynamicObject> countryMap = Arrays.stream(countries).collect(Collectors.toMap(k -> k.getString(BizDefBusiness.BIZ_DEF_ENTRY_FULL_PROJECT_NAME), v -> v, (v1, v2) -> v1));
        Map<Long, DynamicObject> result = new HashMap<>(adminDivisionIdFullNameMap.size());
        // A division whose country name has no matching entry maps to null, which the caller
        // treats as no value.
        adminDivisionIdFullNameMap.forEach((k, v) -> result.put(k, countryMap.get(v)));
        return result;
    }

    /**
     * 获取证件类型映射
     *
     * @return 证件类型映射
     */
    public static Map<String, DynamicObject> getIdTypeMapWithTaxMainEntityType() {
        DynamicObject[] objects = BizDefBusiness.batchGetBizDefEntryObjectWithProperty(BizDefBusiness.BIZ_DEF_GLFXX_NUMBER,
                Stream.of("1", "3").collect(Collectors.toList()),
                "parent.number");
        // The same GLFXX entries are selected by parent number "1" or "3"; only child entries
        // numbered "102" are kept, keyed "legal" when the parent is "1" and "institution"
        // otherwise.
        return Arrays.stream(objects).filter(p -> "102".equals(p.getString("number"))).collect(Collectors.toMap(k -> "1".equals(k.getString("parent.number")) ? "legal" : "institution", v -> v, (v1, v2) -> v1));
    }

    /**
     * 获取纳税主体的记账币种
     *
     * @param taxOrgIds 纳税组织
     * @return 记账币种映射
     */
    public static Map<Long, Long> getRecordingCurrencyMapWithTaxOrgId(Set<Long> taxOrgIds) {
        Map<Long, Object> currencyNumberWithTaxOrgIdMap = new HashMap<>(taxOrgIds.size());
        for (Long taxOrgId : taxOrgIds) {
            // The base currency is read separately for each tax org over the span from the first
            // to the last date of the current year, so the result depends on when the sync runs.
            Long accountOrgBaseCurrencyId = IctmTaxOrgCommonBusiness.getAccountOrgBaseCurrencyByTaxOrg(taxOrgId, DateUtils.getFirstDateOfYear(new Date()), DateUtils.getLastDateOfYear(new Date()));
            DynamicObject currency = CurrencyBusiness.getCurrencyById(accountOrgBaseCurrencyId);
            // A tax org whose base currency is not found is left out of the map.
            if (currency != null) {
                currencyNumberWithTaxOrgIdMap.put(taxOrgId, currency.getString("number"));
            }
        }
        // Currency numbers are matched against the currency definition's standardnumber to get the
        // definition entry ids.
        DynamicObject[] objects = BizDefBusiness.batchGetBizDefEntryObjectWithProperty(BizDefBusiness.BIZ_DEF_CURRENCY_NUMBER, new HashSet<>(currencyNumberWithTaxOrgIdMap.values()), "standardnumber");
        Map<Object, Long> entryIdMap = Arrays.stream(objects).collect(Collectors.toMap(k -> k.getString("standardnumber"), v -> v.getLong("id"), (v1, v2) -> v1));
        Map<Long, Long> result = new HashMap<>(currencyNumberWithTaxOrgIdMap.size());
        // A number with no matching entry maps to null, which is why the caller checks for both
        // null and zero.
        currencyNumberWithTaxOrgIdMap.forEach((k, v) -> result.put(k, entryIdMap.get(v)));
        return result;
    }

    /**
     * 获取纳税主体的注册币种
     *
     * @param taxMainRegisteredCurrencyNumbers 注册币种
     * @return 注册币种映射
     */
    public static Map<String, DynamicObject> getRegisterCurrencyMapWithTaxMainRegisteredCurrencyNumber(Set<Object> taxMainRegisteredCurrencyNumbers) {
        DynamicObject[] objects = BizDefBusiness.batchGetBizDefEntryObjectWithProperty(BizDefBusiness.BIZ_DEF_CURRENCY_NUMBER, taxMainRegisteredCurrencyNumbers, "standardnumber");
        // Entries are keyed by standardnumber, the same value the tax main holds in
        // registeredcurrency.number; the first entry wins on duplicates.
        return Arrays.stream(objects).collect(Collectors.toMap(k -> k.getString("standardnumber"), v -> v, (v1, v2) -> v1));
    }

    /**
     * 根据纳税主体的必报信息及申报信息填充到关联方中
     *
     * @param relatedParty                                        导入的数据
     * @param taxMain                                             纳税主体数据信息
     * @param orgMap                                              统一社会信用代码映射
     * @param typeMapWithTaxMainEntityType                        关联方类型
     * @param areaMapWithTaxMainAddress                           国家/地区
     * @param idTypeMapWithTaxMainEntityType                      证件类型
     * @param recordingCurrencyMapWithTaxOrgId                    记账币种
     * @param registerCurrencyMapWithTaxMainRegisteredCurrencyNumber 注册币种
     */
    public static void setRelatedPartyPropertyValueWithTaxMain(DynamicObject relatedParty, DynamicObject taxMain, Map<String, String> orgMap, Map<String, DynamicObject> typeMapWithTaxMainEntityType, Map<Long, DynamicObject> areaMapWithTaxMainAddress, Map<String, DynamicObject> idTypeMapWithTaxMainEntityType, Map<Long, Long> recordingCurrencyMapWithTaxOrgId, Map<String, DynamicObject> registerCurrencyMapWithTaxMainRegisteredCurrencyNumber) {
        // Each field is set only when its source has a value, so existing values on the record are
        // not replaced with blanks.
        if (StringUtils.isNotEmpty(taxMain.getString("orgid.number"))) {
            relatedParty.set("number", taxMain.getString("orgid.number"));
        }
        // orgMap, from the unified-social-code query, supplies the taxpayer name and the id
        // number.
        if (StringUtils.isNotEmpty(orgMap.get("entry_taxpayer"))) {
            relatedParty.set("name", orgMap.get("entry_taxpayer"));
        }
        if (typeMapWithTaxMainEntityType.get(taxMain.getString("entitytype")) != null) {
            relatedParty.set("type", typeMapWithTaxMainEntityType.get(taxMain.getString("entitytype")));
        }
        if (areaMapWithTaxMainAddress.get(taxMain.getLong("registeraddress")) != null) {
            relatedParty.set("area", areaMapWithTaxMainAddress.get(taxMain.getLong("registeraddress")));
        }
        if (StringUtils.isNotEmpty(orgMap.get("entry_unifiedsocialcode"))) {
            relatedParty.set("idnumber", orgMap.get("entry_unifiedsocialcode"));
        }
        // A zero customer or supplier id is treated as unset and not copied.
        if (taxMain.getLong("acctcustomer.id") != 0) {
            relatedParty.set("customer", taxMain.getLong("acctcustomer.id"));
        }
        if (taxMain.getLong("acctsupplier.id") != 0) {
            relatedParty.set("supplier", taxMain.getLong("acctsupplier.id"));
        }
        // For taxation system "1" only the id type is added before returning; the legal person,
        // currencies, capital, business place and scope below are filled only for other systems.
        if ("1".equals(taxMain.getString("taxationsys.id"))) {
            if (idTypeMapWithTaxMainEntityType.get(taxMain.getString("entitytype")) != null) {
                relatedParty.set("idtype", idTypeMapWithTaxMainEntityType.get(taxMain.getString("entitytype")));
            }
            return;
        }
        if (StringUtils.isNotEmpty(taxMain.getString("legalpeople"))) {
            relatedParty.set("legalperson", taxMain.getString("legalpeople"));
        }
        Long recordingCurrencyId = recordingCurrencyMapWithTaxOrgId.get(taxMain.getLong("taxorg.id"));
        // The map can hold null for a tax org whose currency had no definition entry, so both null
        // and zero are skipped.
        if (recordingCurrencyId != null && recordingCurrencyId != 0) {
            relatedParty.set("recordingcurrency", recordingCurrencyId);
        }
        DynamicObject registerCurrency = registerCurrencyMapWithTaxMainRegisteredCurrencyNumber.get(taxMain.getString("registeredcurrency.number"));
        if (registerCurrency != null) {
            relatedParty.set("registercurrency", registerCurrency);
        }
        // A registered capital of zero is treated as unset and not copied.
        if (taxMain.getBigDecimal("registeredcapital").compareTo(BigDecimal.ZERO) != 0) {
            relatedParty.set("registervalue", taxMain.getBigDecimal("registeredcapital"));
        }
        // The business place uses the actual address, which was added to the area lookup only for
        // systems other than "1".
        if (areaMapWithTaxMainAddress.get(taxMain.getLong("actualaddress")) != null) {
            relatedParty.set("businessplace", areaMapWithTaxMainAddress.get(taxMain.getLong("actualaddress")));
        }
        if (StringUtils.isNotEmpty(taxMain.getString("businessscop"))) {
            relatedParty.set("businessscope", taxMain.getString("businessscop"));
        }
    }
}
