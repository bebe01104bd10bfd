/*
 * Batch-import plugin for member settlement records. It always runs in batch mode and limits the
 * override-field choices to organization, start date, end date and currency. Before saving, it
 * stamps every row with the SGLR generation method and derives non-related income from total and
 * related income.
 */
package kd.taxc.ictm.opplugin.settle;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;
import kd.taxc.ictm.common.constant.IctmEntityConstant;

/**
 * @description: 成员实体结算-导入插件，设置数据生成方式字段数据为手工录入
 */
public class MemberEntitySettleImportPlugin extends BatchImportPlugin {

    private static Log log = LogFactory.getLog(MemberEntitySettleImportPlugin.class);

    /**
     * Field keys offered as override fields, in this order.
     */
    private static final ArrayList<String> fields = Lists.newArrayList("org", "startdate", "enddate", "currency");

    @Override
    protected boolean isForceBatch() {
        return true;
    }

    @Override
    public List<ComboItem> getOverrideFieldsConfig() {
        List<ComboItem> comboItems = super.getOverrideFieldsConfig();
        // Returns the first parent combo item matching each key, ignoring case, in the order of
        // fields; keys with no matching item are dropped.
        return fields.stream().map(m -> comboItems.stream().filter(comboItem -> m.equalsIgnoreCase(comboItem.getValue())).findFirst().orElse(null)).filter(Objects::nonNull).collect(Collectors.toList());
    }

    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        for (ImportBillData billdata : billdatas) {
            try {
                // The row's JSON is changed in place, so the puts below are what gets saved.
                JSONObject dyo = billdata.getData();
                log.info("当前导入数值为{}",JSONObject.toJSONString(dyo));
                String allincome = dyo.getString("allincome");
                String relateincome = dyo.getString("relateincome");
                // Set before any number parsing, so a row keeps this value even if the subtraction
                // below throws.
                dyo.put("datagenermethod", IctmEntityConstant.SGLR);
                // Both values must be present; if either is missing, nonrelateincome is left as
                // imported.
                if (StringUtil.isNotEmpty(allincome) && StringUtil.isNotEmpty(relateincome)) {
                    // For example, allincome "1000.50" and relateincome "300" give 700.50.
                    dyo.put("nonrelateincome", new BigDecimal(allincome).subtract(new BigDecimal(relateincome)));
                }
            } catch (Exception e) {
                // A parse failure is only logged; the row is still saved, without nonrelateincome
                // being set.
                log.error("赋值错误{}",ExceptionUtils.getExceptionStackTraceMessage(e));
            }
        }
    }
}
