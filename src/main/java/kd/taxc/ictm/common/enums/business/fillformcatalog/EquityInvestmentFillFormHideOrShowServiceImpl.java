/*
 * Supplies the default cell values the fixed-cell base class asks for through getCellDefaultValue.
 * The same defaults are returned for any form number.
 */
package kd.taxc.ictm.common.enums.business.fillformcatalog;

import java.util.HashMap;
import java.util.Map;

/**
 * 企业权益投资表隐藏或展示处理：隐藏时前五大股东行的股东名称、股东类型、国家（地区）填充默认值
 */
public class EquityInvestmentFillFormHideOrShowServiceImpl extends AbstractFixCellFillFormHideOrShowServiceImpl {

    @Override
    protected Map<String, String> getCellDefaultValue(String formNumber) {
        Map<String, String> result = new HashMap<>(16);
        // Each of rows 1 to 5 gets three cells: the shareholder name is set to empty, and
        // shareholder type and country/region are set to 0. The map therefore holds 15 entries.
        for (int i = 1; i <= 5; i++) {
            String rowDimension = "qyxtzb_qyxtzgxhlfpgtop5gd_" + i;
            result.put(getRowColDimension(rowDimension, "qyxtzb_gdmc"), "");
            result.put(getRowColDimension(rowDimension, "qyxtzb_gdlx"), "0");
            result.put(getRowColDimension(rowDimension, "qyxtzb_gjdq"), "0");
        }
        return result;
    }
}
