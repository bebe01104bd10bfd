/*
 * Static helpers around tax org (纳税主体) lookups. Most of them wrap one shared-service call that
 * returns a TaxResult and turn a failed or empty result into an empty list, an empty map, null, 0
 * or -1 instead of passing the failure on. The permission-scoped methods read the current user
 * from RequestContext, so they need a request context on the calling thread. The holding company
 * methods parse a JSON app parameter, and the base currency path chains getAccountOrg into
 * getAccountOrgBaseCurrency. No state is kept between calls.
 */
package kd.taxc.ictm.business.taxorg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.helper.TaxcCombineDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.bos.perm.PermDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.tctb.helper.TaxOrgTakeRelationServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.param.SystemParamUtil;
import kd.taxc.ictm.business.taxmain.IctmTaxMainCommonBusiness;
import kd.taxc.ictm.common.dto.ControlCompanyDetailDto;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class IctmTaxOrgCommonBusiness {

    /**
     * Keys are each row's org.number and values are the row ids. A failed query gives an empty
     * map, and when two rows share an org number, the later row overwrites the earlier one.
     */
    public static Map<String, Long> getTaxOrgNumberIdMap(List<String> taxOrgCodeList) {

        TaxResult<List<DynamicObject>> taxResult = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgNum(taxOrgCodeList);
        if (!taxResult.isSuccess()) {
            return new HashMap<>(0);
        }
        Map<String, Long> result = new HashMap<>(taxResult.getData().size());
        for (DynamicObject orgObject : taxResult.getData()) {
            result.put(orgObject.getString("org.number"), orgObject.getLong("id"));
        }
        return result;
    }

    /**
     * 根据纳税主体编码查纳税主体ID
     *
     * @param taxOrgCodeList
     * @return
     */
    public static List<Long> getTaxOrgNumberIdList(List<String> taxOrgCodeList) {
        List<Long> resultList = new ArrayList<>(12);
        TaxResult<DynamicObject[]> taxResult = TaxcOrgDataServiceHelper.queryTaxcOrgByNumber(taxOrgCodeList);
        // On failure or an empty array, the pre-sized empty list is returned; otherwise a new list
        // of row ids is built in result order.
        if (!taxResult.isSuccess() || ObjectUtils.isEmpty(taxResult.getData())) {
            return resultList;
        }
        return Arrays.stream(taxResult.getData()).map(o -> o.getLong("id")).collect(Collectors.toList());
    }

    public static List<Long> getTaxcMainOrgIdByOrgIdAndIsTaxpayerWithPerm(Collection<Long> orgIdCollection) {
        // Copies the collection into a List because the service takes one; the current user's
        // permissions decide which ids come back.
        List<Long> orgIds = orgIdCollection.stream().collect(Collectors.toList());
        TaxResult<List<Long>> result = TaxcCombineDataServiceHelper.queryTaxcMainOrgIdByOrgIdAndIsTaxpayerWithPerm(
                RequestContext.get().getCurrUserId(), orgIds);
        if (result.isSuccess()){
            return result.getData();
        }else {
            return new ArrayList<>(0);
        }
    }

    public static List<Long> getTaxcMainOrgIdByIsTaxpayerWithPerm() {
        TaxResult<List<Long>> result = TaxcCombineDataServiceHelper.queryTaxcMainOrgIdByIsTaxpayerWithPerm(
                RequestContext.get().getCurrUserId());
        if (result.isSuccess()){
            return result.getData();
        }else {
            return new ArrayList<>(0);
        }
    }

    /**
     * Same as the no-argument version but also passes taxationsysId to the service; a failed call
     * still gives an empty list.
     */
    public static List<Long> getTaxcMainOrgIdByIsTaxpayerWithPerm(Long taxationsysId) {
        TaxResult<List<Long>> result = TaxcCombineDataServiceHelper.queryTaxcMainOrgIdByIsTaxpayerWithPerm(
                RequestContext.get().getCurrUserId(), taxationsysId);
        if (result.isSuccess()){
            return result.getData();
        }else {
            return new ArrayList<>(0);
        }
    }


    public static List<Long> getTaxcOrgIdsByIsTaxpayerWithPerm() {
        TaxResult<List<Long>> result = TaxcCombineDataServiceHelper.queryTaxcOrgIdsByIsTaxpayerWithPerm(
                RequestContext.get().getCurrUserId());
        if (result.isSuccess()){
            return result.getData();
        }else {
            return new ArrayList<>(0);
        }
    }


    /**
     * Unless the user holds all-org permission, the permitted set is the id filter; an empty set or
     * no result gives no tax org.
     */
    public static List<Long> getTaxcOrgIdsWithPerm(IFormView view) {
        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(view);
        DynamicObjectCollection taxOrgs;
        if (EmptyCheckUtils.isEmpty(hasPermOrgResult) || !hasPermOrgResult.hasAllOrgPerm()) {
            // A missing permission result becomes an "in" filter on an empty list, which matches
            // no row. Otherwise only the permitted org ids pass the filter.
            QFilter authFilter = new QFilter("id", "in", EmptyCheckUtils.isEmpty(hasPermOrgResult) ? new ArrayList<>(0) : hasPermOrgResult.getHasPermOrgs());
            taxOrgs = QueryServiceHelper.query("bastax_taxorg", "org.id as id,org.name as name,entryentity.entry_taxationsys as taxationsys", new QFilter[]{authFilter});
        } else {
            taxOrgs = QueryServiceHelper.query("bastax_taxorg", "org.id as id,org.name as name,entryentity.entry_taxationsys as taxationsys", new QFilter[]{});
        }
        // The query selects one row per taxationsys entry, so an org with several entries appears
        // several times; distinct reduces these to one id each. The "id" alias is org.id, so these
        // are org ids, not tax org row ids.
        return taxOrgs.stream()
                .map(m -> m.getLong("id"))
                .distinct().collect(Collectors.toList());
    }

    /**
     * 根据组织id和征收主体查询纳税主体
     *
     * @param orgId
     * @param taxationSysId
     * @return
     */
    public static DynamicObject queryTaxcOrgByOrgId(Long orgId, Long taxationSysId) {
        // A null taxationSysId falls back to the CHN mapping. Only the first matching row is
        // returned, and null comes back when the call fails or finds nothing.
        if (taxationSysId == null) {
            taxationSysId = TaxationsysMappingEnum.CHN.getId();
        }
        TaxResult<List<DynamicObject>> taxResult = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgIdsAndTaxationsysId(Stream.of(orgId).collect(Collectors.toList()), taxationSysId);
        if (taxResult.isSuccess() && (CollectionUtils.isNotEmpty(taxResult.getData()))) {
            return taxResult.getData().get(0);
        }
        return null;
    }

    /**
     * 判断是否是控股公司
     * 根据管控公司参数判断
     * @param orgId
     * @param skssqz
     * @return
     */
    public static Boolean isHoldingCompany(Long orgId, Date skssqz) {
        Long holdingCompanyOrgId = getHoldingCompanyOrgId(skssqz);
        // When no holding company is configured, the lookup returns 0, so any non-zero orgId gives
        // false. A null orgId throws on unboxing.
        return holdingCompanyOrgId.longValue() == orgId.longValue();
    }

    /**
     * 获取控股公司
     * 从管控公司参数获取（取skssqz命中的最新设定的控股公司）
     *
     * @param skssqz
     * @return
     */
    public static Long getHoldingCompanyOrgId(Date skssqz) {
        // Reads the ictm app parameter controllingcompanydetail, a JSON list of entries that each
        // have a start date and a company org.
        String value = (String) SystemParamUtil.getAppParameter("ictm", "controllingcompanydetail");
        if (StringUtils.isEmpty(value)) {
            //未设置参数，视为未设置控股公司，默认返回0，表示不存在也不用匹配的公司id
            return 0L;
        }
        List<ControlCompanyDetailDto> controlCompanyDetails = SerializationUtils.fromJsonStringToList(value, ControlCompanyDetailDto.class);
        // Keeps entries whose start date is on or before skssqz, sorts them by start date
        // descending and takes the first, which is the latest entry already in force. Example:
        // with start dates d1 < d2, an skssqz between them picks d1, an skssqz after d2 picks d2,
        // and an skssqz before d1 leaves nothing, so 0 is returned.
        Optional<ControlCompanyDetailDto> holdingCompanyOptional = controlCompanyDetails
                .stream()
                .filter(p -> p.getStartdate().compareTo(skssqz) <= 0)
                .sorted((a, b) -> b.getStartdate().compareTo(a.getStartdate()))
                .findFirst();
        if (holdingCompanyOptional.isPresent()) {
            //根据skssqz取最新的设置
            return Long.parseLong(holdingCompanyOptional.get().getCompanyorg());
        }
        return 0L;
    }

    /**
     * 根据纳税主体和时间查询该纳税主体所对应的核算主体的本位币
     *
     * @param taxOrgId 纳税主体ID
     * @param skssqq   申报起期
     * @param skssqz   申报止期
     */
    public static Long getAccountOrgBaseCurrencyByTaxOrg(Long taxOrgId, Date skssqq, Date skssqz) {
        Long accountOrgId = getAccountOrg(taxOrgId, skssqq, skssqz);
        // -1 marks that no accounting org was found. getAccountOrgBaseCurrency uses the same
        // marker when no accounting info exists, so callers cannot tell the two cases apart.
        if (accountOrgId == null) {
            return -1L;
        }
        return getAccountOrgBaseCurrency(accountOrgId);
    }

    /**
     * 根据纳税主体和时间查询该纳税主体所对应（核算主体，财务主体为空时取纳税主体）
     *
     * @param taxOrgId 纳税主体ID
     * @param skssqq   申报起期
     * @param skssqz   申报止期
     */
    public static Long getAccountOrg(Long taxOrgId, Date skssqq, Date skssqz) {
        // The relation service returns the org ids linked to this tax org over the period. The
        // list may contain repeats, which is why it is de-duplicated below.
        List<Long> orgTakeRelationIds = TaxOrgTakeRelationServiceHelper.getOrgTakeRelation(Collections.singletonList(taxOrgId), skssqq, skssqz);
        if (orgTakeRelationIds.isEmpty()) {
            return null;
        }
        // 去重
        orgTakeRelationIds = orgTakeRelationIds.stream().distinct().collect(Collectors.toList());
        // Cases after de-duplication: a single non-zero id is the answer. Two ids that include
        // taxOrgId give the other one, e.g. [10 tax, 20 account] returns 20. More than two ids
        // that include taxOrgId return taxOrgId. Anything else, such as [0] or several ids without
        // taxOrgId, returns the first, so [0] yields 0, not null.
        if (orgTakeRelationIds.size() == 1 && orgTakeRelationIds.get(0) != 0L) {
            // 数据只有一条，且不为0
            return orgTakeRelationIds.get(0);
        } else if (orgTakeRelationIds.size() == 2 && orgTakeRelationIds.contains(taxOrgId)) {
            // 数据有两条（核算组织，纳税组织），且包含纳税组织
            return orgTakeRelationIds.stream().filter(p -> p.longValue() != taxOrgId.longValue()).findFirst().get();
        } else if (orgTakeRelationIds.size() > 2 && orgTakeRelationIds.contains(taxOrgId)) {
            // 数据包含纳税主体和多个核算主体，取纳税主体
            return taxOrgId;
        } else {
            // 这里是数据只有一条，且为0
            // 或者有两条或者多条，且都为核算主体，
            // 则不能确定是哪个，直接返回第0条数据
            return orgTakeRelationIds.get(0);
        }
    }

    /**
     * 根据核算主体获取本位币
     *
     * @param accountOrgId
     * @return
     */
    public static Long getAccountOrgBaseCurrency(Long accountOrgId) {
        // 通过核算主体获取基础核算信息
        Map<String, Long> baseAccountingInfo = BaseDataServiceHelper.getBaseAccountingInfo(accountOrgId);
        if (ObjectUtils.isNotEmpty(baseAccountingInfo)) {
            // Only a null or empty map gives -1. If the map lacks baseCurrencyID, get returns
            // null, which is passed on to the caller.
            return baseAccountingInfo.get("baseCurrencyID");
        } else {
            return -1L;
        }
    }

    public static List<Long> getOrgIdListByIsTaxpayerWithPermAndZcdWithSsxq() {
        // Gets the orgs the current user has permission on, passing "40" as the service's second
        // argument, then loads their tax main rows.
        TaxResult<List<Long>> taxResultList = PermDataServiceHelper.getUserHasPermOrgs(RequestContext.get().getCurrUserId(), "40");
        List<Long> orgsList = taxResultList.getData();
        List<DynamicObject> taxMains = IctmTaxMainCommonBusiness.getAllTaxMainByOrgId(orgsList);
        List<DynamicObject> newtaxMains = new ArrayList<>(16);
        newtaxMains.addAll(taxMains);
        // Both lists read the same tax main rows: one collects orgid.id for rows flagged
        // taxjurisdiction, the other for rows flagged registerplace.
        List<Long> taxjurisdictionList = taxMains.stream().filter(p -> p.getBoolean("taxjurisdiction")).map(s -> s.getLong("orgid.id")).collect(Collectors.toList());
        List<Long> registerplaceList = newtaxMains.stream().filter(p -> p.getBoolean("registerplace")).map(s -> s.getLong("orgid.id")).collect(Collectors.toList());
        //求交集
        taxjurisdictionList.retainAll(registerplaceList);
        return taxjurisdictionList;
    }

    /**
     * 传入总机构，获取满足条件的企业信息
     *
     * @param orgIds
     * @return
     */
    public static List<DynamicObject> filterIsRegistedAddress(List<Long> orgIds) {
        List<DynamicObject> resultList = new ArrayList<>(12);
        TaxResult<List<DynamicObject>> registedAddress = TaxcMainDataServiceHelper.filterIsRegistedAddress(orgIds);
        // A null result, a failed call or empty data all give the mutable empty list; otherwise
        // the data is copied into it.
        if (ObjectUtils.isEmpty(registedAddress) || !registedAddress.isSuccess() || ObjectUtils.isEmpty(registedAddress.getData())) {
            return resultList;
        }
        resultList.addAll(registedAddress.getData());
        return resultList;
    }

    /**
     * 传入组织ID + 征收主体,返回纳税主体信息
     *
     * @param orgIds
     * @param taxationsysId
     * @return
     */
    public static List<DynamicObject> queryTaxcOrgByOrgIdsAndTaxationsysId(List<Long> orgIds, Long taxationsysId) {
        // Passes true as the service's third argument. A null, failed or empty result becomes a
        // new empty list.
        TaxResult<List<DynamicObject>> result = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgIdsAndTaxationsysId(orgIds, taxationsysId, true);
        if (ObjectUtils.isEmpty(result) || !result.isSuccess() || ObjectUtils.isEmpty(result.getData())) {
            return new ArrayList<>();
        }
        return result.getData();
    }

    /**
     * 根据orgIds查纳税主体的统一社会信用代码
     *
     * @param orgIds
     * @return
     */
    public static Map<String, Map<String, String>> queryTaxcOrgUnifiedsocialcodeByOrgIds(List<Long> orgIds, Long taxationsysId) {
        //key：主体id_征收主体id
        Map<String, Map<String, String>> resultMap = new HashMap<>(12);
        List<DynamicObject> dynamicObjectList = queryTaxcOrgByOrgIdsAndTaxationsysId(orgIds, taxationsysId);
        if (ObjectUtils.isNotEmpty(dynamicObjectList)) {
            for (DynamicObject dynamicObject : dynamicObjectList) {
                String orgId = dynamicObject.getString("id");
                DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
                if (ObjectUtils.isNotEmpty(entryentity)) {
                    for (DynamicObject entry : entryentity) {
                        // Every entry row of each returned tax org is read, not only the entry for
                        // taxationsysId.
                        String entry_taxationsysId = entry.getString("entry_taxationsys.id");
                        Map<String, String> orgMap = new HashMap<>(12);
                        String entry_taxpayer = entry.getString("entry_taxpayer");
                        String entry_unifiedsocialcode = entry.getString("entry_unifiedsocialcode");
                        orgMap.put("entry_unifiedsocialcode", entry_unifiedsocialcode);
                        orgMap.put("entry_taxpayer", entry_taxpayer);
                        // Each entry adds one map keyed by the row id and the entry's taxationsys
                        // id, e.g. "100_7" for row 100 and taxationsys 7. A repeated key
                        // overwrites the earlier map.
                        resultMap.put(orgId + "_" + entry_taxationsysId, orgMap);
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * 传入总机构，获取满足条件的企业信息
     *
     * @param orgIds
     * @return
     */
    public static List<Long> queryOrgIdListByIsRegistedAddress(List<Long> orgIds) {
        List<Long> resultList = new ArrayList<>(12);
        List<DynamicObject> dynamicObjectList = filterIsRegistedAddress(orgIds);
        if (ObjectUtils.isNotEmpty(dynamicObjectList)) {
            // Maps each returned row to orgid.id; when the lookup is empty or failed, the empty
            // list is returned as is.
            resultList.addAll(dynamicObjectList.stream().map(o -> o.getLong("orgid.id")).collect(Collectors.toList()));
        }
        return resultList;
    }

    /**
     * 查询所有满足注册地条件的企业信息
     *
     * @return
     */
    public static List<DynamicObject> filterAllIsRegistedAddress() {
        List<DynamicObject> resultList = new ArrayList<>(12);
        // Same guards as the filtered version, but with no org restriction: a null result, a
        // failed call or empty data give an empty list.
        TaxResult<List<DynamicObject>> registedAddress = TaxcMainDataServiceHelper.filterAllIsRegistedAddress();
        if (ObjectUtils.isEmpty(registedAddress) || !registedAddress.isSuccess() || ObjectUtils.isEmpty(registedAddress.getData())) {
            return resultList;
        }
        resultList.addAll(registedAddress.getData());
        return resultList;
    }

    /**
     * 查询所有满足注册地条件的企业的组织ID
     *
     * @return
     */
    public static List<Long> queryOrgIdListByIsRegistedAddress() {
        List<Long> resultList = new ArrayList<>(12);
        List<DynamicObject> dynamicObjectList = filterAllIsRegistedAddress();
        if (ObjectUtils.isNotEmpty(dynamicObjectList)) {
            resultList.addAll(dynamicObjectList.stream().map(o -> o.getLong("orgid.id")).collect(Collectors.toList()));
        }
        return resultList;
    }

    /**
     * 纳税主体 查看特定应用、实体和权限项的权限控制
     *
     * @param appId
     * @param entityNum
     * @param permItemId
     * @return
     */
    public static List<Long> queryTaxcMainOrgIdWithPerm(String appId, String entityNum, String permItemId) {
        long userId = RequestContext.get().getCurrUserId();
        // Passes the current user, the given app, entity and permission item, and null as the last
        // argument. A failed call or empty data returns a new empty list.
        TaxResult<List<Long>> result = TaxcCombineDataServiceHelper.queryTaxcOrgIdWithPerm(userId, appId, entityNum, permItemId, null);
        if (result.isSuccess() && !CollectionUtils.isEmpty(result.getData())) {
            return result.getData();
        } else {
            // 默认返回空状态
            return new ArrayList<>();
        }
    }

}
