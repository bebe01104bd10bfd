/*
 * Dialog that applies one agreed interest rate and one pair of in-year occupancy dates to several
 * related financing records at once. On OK it validates the dates against the year passed in by
 * the opener, then loads the records whose ids came in the "id" custom parameter. It overwrites
 * the three fields, saves the records, and returns "1" to the parent before closing.
 */
package kd.taxc.ictm.formplugin.associatedledger.relatedfinancing;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.ictm.business.relatedfinancing.RelatedFinancingBusiness;

public class RelatedFinancingBatchEditPlugin extends AbstractFormPlugin {
    public static final String CUSTOM_PARAM_YEAR_KEY = "year";
    public static final String CUSTOM_PARAM_ID_KEY = "id";

    public void registerListener(EventObject e) {
        this.addClickListeners("btnok");
    }
    public void click(EventObject evt){
        String key = ((Control) evt.getSource()).getKey();
        if ("btnok".equals(key)) {

            RelatedFinancingEditValidatePlugin relatedFinancingEditValidatePlugin = new RelatedFinancingEditValidatePlugin(getView());
            Date yearStartDate = (Date)this.getModel().getValue("yearstartdate");
            Date yearEndDate = (Date)this.getModel().getValue("yearenddate");
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            // The year custom parameter must be present and numeric, because its text is parsed
            // directly.
            int year = Integer.parseInt(customParams.get(CUSTOM_PARAM_YEAR_KEY).toString());

            if(!relatedFinancingEditValidatePlugin.checkYearStartEndDate(yearStartDate, yearEndDate,year)){
                return;
            }

            //获取当前选中的数据
            Set<Long> ids = Arrays.stream(customParams.get(CUSTOM_PARAM_ID_KEY).toString().split(",")).map(p -> Long.parseLong(p)).collect(Collectors.toSet());
            DynamicObject[] dataCollection = RelatedFinancingBusiness.getDataById(ids);

            BigDecimal agreedInterestRate = this.getModel().getDataEntity().getBigDecimal("agreedinterestrate");
            for (DynamicObject data : dataCollection) {
                // An empty rate is written as zero. Empty dates pass validation only when both are
                // empty, and are then written as empty on every record.
                data.set("agreedinterestrate",agreedInterestRate==null?BigDecimal.ZERO:agreedInterestRate);
                data.set("yearstartdate",yearStartDate);
                data.set("yearenddate", yearEndDate);
            }
            SaveServiceHelper.save(dataCollection);
            getView().returnDataToParent("1");
            getView().close();
        }
    }

}
