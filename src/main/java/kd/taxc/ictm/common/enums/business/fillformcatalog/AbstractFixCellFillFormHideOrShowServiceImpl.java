/*
 * Base class for hiding and showing fill forms that have fixed cells; subclasses supply the
 * default value of each cell for a form. Hiding writes those defaults into the result's changed
 * cells and caches the cells' current shown values in hiddenSheetData, keyed by form number,
 * through putOriginalValueCache. Showing loads the historical filled values for the request's
 * organisation and tax period from DeclareDetailHisBusiness and sends them as changed cells.
 * getRowColDimension builds the "row#col" cell keys that subclasses use.
 */
package kd.taxc.ictm.common.enums.business.fillformcatalog;

import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.ictm.business.declaredetailhis.DeclareDetailHisBusiness;
import kd.taxc.ictm.common.dto.IctmDeclareDynamicRowCalculateServiceResultDto;
import kd.taxc.ictm.common.util.DateUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * 填报附表隐藏或展示处理的基础实现，隐藏时按固定单元格填充默认值
 */
public abstract class AbstractFixCellFillFormHideOrShowServiceImpl implements FillFormHideOrShowService {

    @Override
    public void hideForm(IctmDeclareDynamicRowCalculateServiceResultDto result, Map<String, String> hiddenSheetData, Map<String, String> showData, String formNumber) {
        Map<String, String> cellDefaultValue = getCellDefaultValue(formNumber);
        // A null or empty default map means the form has no fixed cells, so nothing is changed or
        // cached.
        if(MapUtils.isEmpty(cellDefaultValue)){
            return;
        }
        // 设置单元格的隐藏值
        result.getChangeCells().putAll(cellDefaultValue);
        // 将原有数据加入缓存
        Map<String, String> originalCellValue = new HashMap<>(cellDefaultValue.size());
        // Only cells that receive a default are cached; a cell missing from showData is cached as
        // null.
        cellDefaultValue.entrySet().forEach(p->{
            originalCellValue.put(p.getKey(), showData.get(p.getKey()));
        });
        Map<String, Map<String, String>> originalValueMap = new HashMap<>(16);
        // Wrapped under the form number so the cache can keep several forms side by side.
        originalValueMap.put(formNumber,originalCellValue);
        putOriginalValueCache(originalValueMap,hiddenSheetData);
    }

    @Override
    public void showForm(IctmDeclareDynamicRowCalculateServiceResultDto result, Map<String, String> hiddenSheetData, DeclareRequestModel requestModel, String formNumber) {
        // 获取历史填报表单数据
        Map<String, String> cellHisValue = DeclareDetailHisBusiness.getDeclareDetailHis(requestModel.getOrgId(), DateUtils.stringToDate(requestModel.getSkssqq()), DateUtils.stringToDate(requestModel.getSkssqz()), formNumber, hiddenSheetData);
        if (MapUtils.isEmpty(cellHisValue)) {
            return;
        }
        result.getChangeCells().putAll(cellHisValue);
    }

    /**
     * For example, "A" and "B" give "A#B"; StringJoiner writes a null part as "null".
     */
    protected String getRowColDimension(String rowDimension,String colDimension){
        StringJoiner joiner = new StringJoiner("#");
        joiner.add(rowDimension).add(colDimension);
        return joiner.toString();
    }

    /**
     * 获取表单隐藏时单元格的填充值
     */
    protected abstract Map<String, String> getCellDefaultValue(String formNumber);

}
