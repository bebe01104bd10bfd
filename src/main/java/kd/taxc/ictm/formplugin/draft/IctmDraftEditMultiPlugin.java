/*
 * Drives the draft edit page for template type "gljydg": the "createdeclare" toolbar button is
 * shown only in read status, hidden when "edit" runs and shown again when "cancel" is clicked.
 * When that button's operation runs, the declare main table is searched for a "gljysb" record with
 * the same org and tax period. If one is found an error names its bill number; otherwise the
 * declaration page opens in a new tab with org and period as parameters. Before a request is sent,
 * setRequestModel fills in a missing bill number and merges fetch settings into the business map.
 */
package kd.taxc.ictm.formplugin.draft;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.bdtaxr.common.util.showpage.PageShowCommon;
import kd.taxc.ictm.business.fetchdata.IctmFetchDataBusiness;
import kd.taxc.ictm.common.util.DateUtils;
import kd.taxc.ictm.formplugin.declarationmodel.AbstractIctmDeclareReportMultiPlugin;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @description: 草稿编辑界面
 */
public class IctmDraftEditMultiPlugin extends AbstractIctmDeclareReportMultiPlugin {
    private static Log logger = LogFactory.getLog(IctmDraftEditMultiPlugin.class);

    public void init(){

    }

    /**
     * 设置工具栏按钮可用不可用
     */
    @Override
    protected void setBtnStatus(String orgid, String startDate, String endDate, String operationStatus) {
        super.setBtnStatus(orgid, startDate, endDate, operationStatus);
        // Runs after the parent's button handling, so this visibility for "createdeclare" is set
        // last.
        boolean isShowCreateDeclareButton = STATUS_READ.equals(operationStatus);//生成申报表按钮只在查看状态才显示且可用
        this.getView().setVisible(isShowCreateDeclareButton, new String[]{"createdeclare"});
    }

    /**
     * Applies the same read-status rule as setBtnStatus, keyed by the operation type.
     */
    protected void setExtendControllsStatus(String operationType) {
        boolean isShowCreateDeclareButton = STATUS_READ.equals(operationType);//生成申报表按钮只在查看状态才显示且可用
        this.getView().setVisible(isShowCreateDeclareButton, new String[]{"createdeclare"});
    }

    @Override
    public String getTemplateType() {
        // The same draft type is passed to TemplateEnum.getEnumByDraftType when a declaration is
        // generated.
        return "gljydg";
    }

    public void clientCallBackMethod(Map<String, String> dataMap, String sheetid) {

    }

    /**
     * Steps run in order: the bill number is set first if blank. On refresh, the fetch settings go
     * into the business map. For a "regetdata" event with non-empty preData, preData is merged
     * after them, so its keys win over those settings.
     */
    protected DeclareRequestModel setRequestModel(DeclareRequestModel requestModel) {
        String billno = (String) getModel().getValue("billno");
        if(StringUtils.isEmpty(billno)){
            getModel().setValue("billno", createNumber());//单据编号
        }
        if(requestModel.getRefresh()) {//是否从系统获取数据
          requestModel.getBusinessMap().putAll(IctmFetchDataBusiness.getFetchConfigParams(requestModel));
          if ("regetdata".equals(requestModel.getCustomEvent())
                  &&  MapUtils.isNotEmpty(requestModel.getPreData())) {
            requestModel.getBusinessMap().putAll(requestModel.getPreData());
          }
        }
        // The customEvent flag is added even when refresh is false.
        if("regetdata".equals(requestModel.getCustomEvent())){
            requestModel.getBusinessMap().put("customEvent","regetdata");
        }
        return requestModel;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String operateKey = evt.getOperateKey();
        if("createdeclare".equals(operateKey)){
            DynamicObject data = this.getModel().getDataEntity();
            MultiTableEnum tableEnum = this.getMultiTable();
            // Matches the declaration counterpart ("gljysb") of this draft by identical period
            // start, period end and org.
            QFilter filter = new QFilter("skssqq", "=", data.get("skssqq"))
                    .and("skssqz", "=", data.get("skssqz"))
                    .and("templatetype", "=", "gljysb")
                    .and("org", "=", data.getLong("org.id"));
            DynamicObject existingDeclare = QueryServiceHelper.queryOne(tableEnum.getDeclareMainTable(), "billno", new QFilter[]{filter});
            // Returning here also skips super.afterDoOperation.
            if (existingDeclare != null) {
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("当前组织所属税期已编制申报表“%s”，禁止重复生成。", "IctmDraftListPlugin_1","taxc-ictm", new Object[0]), existingDeclare.getString("billno")));
                return;
            }
            TemplateEnum templateEnum = TemplateEnum.getEnumByDraftType("gljydg");
            Map<String, Object> customParams = new HashMap(4);
            //赋值给生成申报表的表单
            customParams.put("orgid", data.get("org.id"));
            customParams.put("skssqq", DateUtils.format(data.getDate("skssqq")));
            customParams.put("skssqz", DateUtils.format(data.getDate("skssqz")));
            customParams.put("templatetype", templateEnum.getDeclareType());
            PageShowCommon.showForm(ShowType.MainNewTabPage, templateEnum.getDeclarePage(), this.getView(), customParams, this);
        }else if("edit".equals(operateKey)){
            // Paired with itemClick: hidden while editing, shown again on "cancel".
            this.getView().setVisible(false,new String[]{"createdeclare"});
        }
        super.afterDoOperation(evt);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if("cancel".equals(itemKey)){
            this.getView().setVisible(true,new String[]{"createdeclare"});
        }
        super.itemClick(evt);
    }
    /**
     * Throws KDBizException instead of returning null when the model number has no table mapping.
     */
    private MultiTableEnum getMultiTable() {
        MultiTableEnum tableEnum = MultiTableEnum.getMultiTableByModelNumber(this.getModelNumber());
        if (tableEnum == null) {
            throw new KDBizException(ResManager.loadKDString("找不到对应的体系配置数据表。",  "IctmDraftListPlugin_2", "taxc-ictm", new Object[0]));
        } else {
            return tableEnum;
        }
    }
}
