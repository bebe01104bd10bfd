/*
 * Backs the related-party list: it narrows the type and area filter choices, hides the FGLF party
 * unless the parent form is the other-transaction-detail form, and handles two operations.
 * "rapidAdd" opens a modal organization picker that is passed the ids of organizations already
 * registered as parties, and closedCallBack turns the returned organization ids into new
 * related-party objects through createDynamicObject and saves them in one "save" call. "datasync"
 * syncs either the selected rows or, with no selection, every record whose datasrc is "ksxz",
 * which is the value createDynamicObject writes. The remaining public getters map organization
 * fields to business-definition entries for createDynamicObject.
 */
package kd.taxc.ictm.formplugin.party;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.ictm.business.admindivision.AdminDivisionBusiness;
import kd.taxc.ictm.business.bizdefinition.BizDefBusiness;
import kd.taxc.ictm.business.currency.CurrencyBusiness;
import kd.taxc.ictm.business.relatedparty.RelatedPartyBusiness;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;
import kd.taxc.ictm.formplugin.FormPluginHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

public class RelatedPartyList extends AbstractListPlugin {

    /**
     * Column filters and the filter container's F7 both go through addQfilter, so the two places
     * offer the same restricted choices.
     */
    public void filterColumnSetFilter(SetFilterEvent args) {
        addQfilter(args.getFieldName(), args.getQFilters());
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        addQfilter(args.getFieldName(), args.getQfilters());
    }

    /**
     * fieldName must be non-null because startsWith is called on it directly; names matching
     * neither prefix add nothing.
     */
    private void addQfilter(String fieldName, List<QFilter> filters) {
        if (fieldName.startsWith("type")) {
            filters.add(new QFilter("bizdef.number", QCP.equals, "GLFXX-01"));
            // Besides the plain GLFXX-01 filter, a second one keeps only GLFXX-01 entries whose
            // parent is 0, so only top-level entries of that definition are offered.
            filters.add(new QFilter("bizdef.number", QCP.equals, "GLFXX-01")
                    .and(new QFilter("parent", QCP.equals, 0L)));
        } else if (fieldName.startsWith("area")) {
            filters.add(new QFilter("bizdef.number", QCP.equals, "GJDQ-01"));
            // Area choices are cut down to areas some related party already uses; getAreaList
            // returns null when none do.
            List<Long> areaids = getAreaList();
            // With no used areas, only the GJDQ-01 filter applies and every entry of that
            // definition is offered.
            if (areaids != null && areaids.size() > 0) {
                filters.add(new QFilter("id", QCP.in, areaids));
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String operateKey = evt.getOperateKey();
        if ("rapidAdd".equalsIgnoreCase(operateKey)) {
            Map<String, Object> customParams = new HashMap<>(8);
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("ictm_organization_list");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            //已存在的组织id集合
            List<String> relatedPartyNumberList = RelatedPartyBusiness.queryRelatedPartyNumberList();
            if (ObjectUtils.isNotEmpty(relatedPartyNumberList)) {
                // 根据税号查询对应组织
                List<Long> existorgidList = IctmTaxOrgCommonBusiness.getTaxOrgNumberIdList(relatedPartyNumberList);
                if (ObjectUtils.isNotEmpty(existorgidList)) {
                    // Sent as a JSON string under "existorgidList", the key
                    // TaxOrgSettleListPlugin.setBillListFilter reads back and removes from its id
                    // list.
                    customParams.put("existorgidList", SerializationUtils.toJsonString(existorgidList));
                }
            }
            formShowParameter.setCustomParams(customParams);
            // The action id "rapidAdd" is what closedCallBack checks before it handles the
            // returned data.
            CloseCallBack callBack = new CloseCallBack(this, "rapidAdd");
            formShowParameter.setCloseCallBack(callBack);
            getView().showForm(formShowParameter);
        } else if ("datasync".equalsIgnoreCase(operateKey)) {
            DynamicObject[] dataCollection;
            ListSelectedRowCollection selectedRows = getSelectedRows();
            // With a selection, every selected row must be quick-added: one row with datasrc
            // "sgxz" shows a tip and stops before any row is synced.
            if (selectedRows.size() > 0) {
                // The cast assumes every primary key of this list is a Long.
                List<Long> ids = selectedRows.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
                dataCollection = RelatedPartyBusiness.getDataByIds(ids);
                if (Arrays.stream(dataCollection).anyMatch(dataObj -> "sgxz".equals(dataObj.getString("datasrc")))) {
                    getView().showTipNotification(ResManager.loadKDString("仅快速新增的数据支持数据同步，请重新选择数据。",
                            "RelatedPartyList_0", "taxc-ictm", new Object[0]));
                    return;
                }
            } else {
                // With nothing selected, every record created by quick add ("ksxz") is synced.
                dataCollection = RelatedPartyBusiness.getDataByDataSrc("ksxz");
            }
            List<String> errorMessages = RelatedPartyBusiness.syncDataFromOrg(dataCollection);
            // A null or empty error list counts as success.
            if (CollectionUtils.isEmpty(errorMessages)) {
                getView().showSuccessNotification(ResManager.loadKDString("数据同步成功。","RelatedPartyList_1","taxc-ictm",new Object[0]));
            } else {
                FormPluginHelper.showOperationErrorResultMulti(getView(), errorMessages, ResManager.loadKDString("数据同步失败","RelatedPartyList_2","taxc-ictm",new Object[0]),"");
            }



        }
    }


    /**
     * Only the "rapidAdd" callback with non-null return data is handled; closing the picker
     * without data changes nothing.
     */
    public void closedCallBack(ClosedCallBackEvent event) {
        BillList billList = this.getView().getControl("billlistap");
        if ("rapidAdd".equals(event.getActionId()) && event.getReturnData() != null) {
            // 获得的返回数据，此处为选中的组织ID集合
            String orgids = SerializationUtils.toJsonString(event.getReturnData());
            // The ids are recovered from the JSON text: a return of [101,202] serializes to
            // "[101,202]", the brackets are stripped to "101,202", and splitting and parsing gives
            // 101L and 202L.
            String orgStr = orgids.replace("]", "").replace("[", "");
            List<String> orgList = Arrays.asList(orgStr.split(","));
            List<Long> neworgList = orgList.stream().map(Long::parseLong).collect(Collectors.toList());

            // 过滤出已登记管理地址的组织
            List<DynamicObject> dynamicObjectList = IctmTaxOrgCommonBusiness.filterIsRegistedAddress(neworgList);
            List<Long> orgIds = dynamicObjectList.stream()
                    .map(o -> o.getLong("orgid.id"))
                    .collect(Collectors.toList());

            // Taxpayer data comes back keyed as "<org id>_<taxation system id>", the key
            // createDynamicObject builds to look it up.
            Map<String, Map<String, String>> unifiedsocialcodeMap =
                    IctmTaxOrgCommonBusiness.queryTaxcOrgUnifiedsocialcodeByOrgIds(orgIds,null);

            List<DynamicObject> resultList = new ArrayList<>(12);
            for (DynamicObject org : dynamicObjectList) {
                DynamicObject dynamicObject = createDynamicObject(org, unifiedsocialcodeMap);
                // A null result means no taxpayer data for that organization and taxation system,
                // so the organization is skipped.
                if (dynamicObject != null) {
                    resultList.add(dynamicObject);
                }
            }

            // All new parties are saved in one operation; only a failed result is shown to the
            // user.
            OperationResult result = OperationServiceHelper.executeOperate("save", "ictm_related_party", resultList.toArray(new DynamicObject[resultList.size()]), OperateOption.create());
            if (!result.isSuccess()) {
                this.getView().showOperationResult(result);
            }
            // The list is refreshed even when the save fails.
            billList.refresh();

        }
    }

    /**
     * 父页面不是其他交易明细时，排除编码为FGLF的关联方
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        // The FGLF exclusion is applied only when a parent view exists; a list opened with no
        // parent shows FGLF.
        List<QFilter> qFilterList = e.getQFilters();
        if (qFilterList != null
                && null != getView().getParentView()
                && !"ictm_other_transdetail".equals(getView().getParentView().getEntityId())) {
            qFilterList.add(new QFilter("number", QCP.not_equals, "FGLF"));
        }
    }

    /**
     * Collects the distinct non-zero area ids used by related parties, or null when no party has
     * an area.
     */
    private List<Long> getAreaList() {
        QFilter filter = new QFilter("area", QCP.not_equals, 0L);
        DynamicObjectCollection colls = QueryServiceHelper.query("ictm_related_party", "area", new QFilter[]{filter});
        if (colls != null && colls.size() > 0) {
            return colls.stream().map(areaObj -> areaObj.getLong("area")).distinct().collect(Collectors.toList());
        } else {
            return null;
        }

    }

    /**
     * Returns null when the taxpayer map has no entry for the organization and taxation system;
     * for example, org id 100 under taxation system 1 is looked up as "100_1".
     */
    public DynamicObject createDynamicObject(DynamicObject dynamicObject, Map<String, Map<String, String>> unifiedsocialcodeMap) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("ictm_related_party");
        Map<String, String> orgMap = unifiedsocialcodeMap.get(dynamicObject.getString("orgid.id") + "_" + dynamicObject.getString("taxationsys.id"));
        if (ObjectUtils.isEmpty(orgMap)) {
            return null;        //没有对应组织和税系的纳税人信息时不生成
        }
        obj.set("number", dynamicObject.getString("orgid.number"));
        obj.set("org", dynamicObject.getString("orgid.id"));
        obj.set("name", orgMap.get("entry_taxpayer"));     //取纳税人名称
        obj.set("type", getType(dynamicObject.getString("entitytype")));
        // The area is resolved from the registered address through getBusinessplace, so a 0 or
        // null address leaves it null.
        obj.set("area", getBusinessplace(dynamicObject.getLong("registeraddress")));
        // Only taxation system "1" gets an id type, and only the other systems get the extra
        // fields set further down.
        if ("1".equals(dynamicObject.getString("taxationsys.id"))) {              //税系为1时才设置证件类型
            obj.set("idtype", getIdtype(dynamicObject.getString("entitytype")));
        }
        obj.set("idnumber", orgMap.get("entry_unifiedsocialcode"));      //用统一信用代码给证件号码赋值
        obj.set("customer", dynamicObject.getLong("acctcustomer.id"));
        obj.set("supplier", dynamicObject.getLong("acctsupplier.id"));
        // "ksxz" marks the record as quick-added, which is what lets datasync pick it up.
        obj.set("datasrc", "ksxz");
        obj.set("enable", "1");         //默认启用
        obj.set("status", "C");
        obj.set("creator",RequestContext.get().getCurrUserId());
        //税系不为1时补充其余字段
        if (!"1".equals(dynamicObject.getString("taxationsys.id"))) {
            obj.set("legalperson", dynamicObject.getString("legalpeople"));
            obj.set("alonecal", true);
            obj.set("individualrpt", true);
            // Uses the tax organization's id to find its accounting base currency for the current
            // year.
            obj.set("recordingcurrency", getRecordingcurrency(dynamicObject.getLong("taxorg.id")));

            // The registered currency fills both the registered-capital and the total-capital
            // currency, and the registered capital fills both amounts.
            obj.set("registercurrency", getRegistercurrency(dynamicObject.getDynamicObject("registeredcurrency")));
            obj.set("registervalue", dynamicObject.getBigDecimal("registeredcapital"));
            obj.set("totalcurrency", getRegistercurrency(dynamicObject.getDynamicObject("registeredcurrency")));
            obj.set("totalvalue", dynamicObject.getBigDecimal("registeredcapital"));
            // The pay period spans the calendar year of the current date, from its first to its
            // last day.
            obj.set("paystartdate", DateUtils.getFirstDateOfYear(new Date()));
            obj.set("payenddate", DateUtils.getLastDateOfYear(new Date()));
            obj.set("taxtype", "Corporate income tax");
            obj.set("businessplace", getBusinessplace(dynamicObject.getLong("actualaddress")));
            obj.set("businessscope", dynamicObject.getString("businessscop"));
        }

        return obj;

    }

    /*记账本位币*/
    public Long getRecordingcurrency(Long orgId) {
        //获取记账本位币
        Long accountOrgBaseCurrencyId = IctmTaxOrgCommonBusiness.getAccountOrgBaseCurrencyByTaxOrg(orgId, DateUtils.getFirstDateOfYear(new Date()), DateUtils.getLastDateOfYear(new Date()));
        // Each step can come back empty: no base currency, no currency record or no BZ-01 entry
        // whose standardnumber matches the currency number returns null; otherwise the BZ-01
        // entry's id is returned.
        if (ObjectUtils.isNotEmpty(accountOrgBaseCurrencyId)) {
            //查询币别
            DynamicObject currencyById = CurrencyBusiness.getCurrencyById(accountOrgBaseCurrencyId);
            if (ObjectUtils.isNotEmpty(currencyById)) {
                DynamicObject bizDefEntry = BizDefBusiness.getBizDefEntryObject("BZ-01", currencyById.getString("number"), "standardnumber");
                if (bizDefEntry != null) {
                    return bizDefEntry.getLong("id");

                } else {
                    return null;
                }

            } else {
                return null;
            }

        } else {
            return null;
        }
    }

    /*注册货币代码*/
    public DynamicObject getRegistercurrency(DynamicObject obj) {
        // A null or empty currency object gives null; otherwise its number is matched against the
        // BZ-01 entries' standardnumber.
        if (ObjectUtils.isEmpty(obj)) {
            return null;
        }
        DynamicObject bizDefEntry = BizDefBusiness.getBizDefEntryObject("BZ-01", obj.getString("number"), "standardnumber");
        if (ObjectUtils.isNotEmpty(bizDefEntry)) {
            return bizDefEntry;
        } else {
            return null;
        }

    }

    /*注册地*/
    public DynamicObject getBusinessplace(Long adminDivisionId) {
        // A null or 0 id means no address, so no country is looked up.
        if (ObjectUtils.isEmpty(adminDivisionId) || adminDivisionId == 0L) {
            return null;
        }
        DynamicObject registerAreaAdminDivisionObject = AdminDivisionBusiness.getAdminDivisionById(adminDivisionId);
        // The country comes from the admin division's country full name, matched against the
        // projectfullname of the GJDQ-01 entries.
        DynamicObject countryObject = BizDefBusiness.getBizDefEntryObjectWithProperty("GJDQ-01", registerAreaAdminDivisionObject.getString("country.fullname"), "projectfullname");
        if (ObjectUtils.isNotEmpty(countryObject)) {
            return countryObject;
        } else {
            return null;
        }

    }

    /*关联方类型*/
    public DynamicObject getType(String entitytype) {
        if (ObjectUtils.isEmpty(entitytype)) {
            return null;
        }
        // "legal" maps to GLFXX-01 number "1" and "institution" to "3"; any other type stays ""
        // and is looked up as such.
        String value = "";
        if ("legal".equals(entitytype)) {
            value = "1";
        }

        if ("institution".equals(entitytype)) {
            value = "3";
        }
        DynamicObject bizDefEntry = BizDefBusiness.getBizDefEntryObjectWithProperty("GLFXX-01", value, "number");
        if (ObjectUtils.isNotEmpty(bizDefEntry)) {
            return bizDefEntry;
        } else {
            return null;
        }

    }

    /*证件类型*/
    public DynamicObject getIdtype(String entitytype) {
        if (ObjectUtils.isEmpty(entitytype)) {
            return null;
        }
        // Uses the same mapping as getType, but here it selects the children of that type entry
        // through parent.number.
        String value = "";
        if ("legal".equals(entitytype)) {
            value = "1";
        }
        if ("institution".equals(entitytype)) {
            value = "3";
        }
        // Among those children, the first whose number is "102" is returned for either entity
        // type; if none has that number the result is null.
        DynamicObject[] bizDefEntries = BizDefBusiness.getBizDefEntryCollectObjectWithProperty("GLFXX-01", value, "parent.number");

        if (ObjectUtils.isNotEmpty(bizDefEntries)) {
            for (DynamicObject dynamicObject : bizDefEntries) {
                //判断类型为企业且编码为102返回证件类型
                if ("legal".equals(entitytype) && "102".equals(dynamicObject.getString("number"))) {
                    return dynamicObject;
                }
                //判断类型为机构且编码为102返回证件类型
                if ("institution".equals(entitytype) && "102".equals(dynamicObject.getString("number"))) {
                    return dynamicObject;
                }
            }
        }

        return null;
    }
}
