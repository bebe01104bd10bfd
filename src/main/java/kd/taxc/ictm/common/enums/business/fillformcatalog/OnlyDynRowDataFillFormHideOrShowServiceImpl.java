/*
 * Handles hiding and showing for forms G107002 and G107001 and touches only their dynamic rows;
 * both methods ignore any other form. Cell keys are split on "#": the first part is the
 * dynamic-row dimension and the second is the row index. Hiding caches a form's dynamic-row cells
 * under its form number, then asks the result to delete those rows, naming each row by its
 * related-party cell. Showing reads the historical values, sends them as cascade cell changes, and
 * rebuilds the rows grouped by ascending row index under the same "dimension#1" key used for
 * deletion.
 */
package kd.taxc.ictm.common.enums.business.fillformcatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.ictm.business.declaredetailhis.DeclareDetailHisBusiness;
import kd.taxc.ictm.common.dto.IctmDeclareDynamicRowCalculateServiceResultDto;
import kd.taxc.ictm.common.enums.DeclareReportDynRowEnum;
import kd.taxc.ictm.common.util.DateUtils;

/**
 * 仅处理填报表的伸缩行数据，不进行其他的特殊处理
 */
public class OnlyDynRowDataFillFormHideOrShowServiceImpl implements FillFormHideOrShowService {

    /**
     * Maps a form number to the enum that gives its dynamic-row dimension and related-party column
     * dimension.
     */
    private static final Map<String, DeclareReportDynRowEnum> FORM_NUMBER_AND_DYN_ROW_DIMENSION_MAP = new HashMap<>(2);

    /**
     * Each construction puts the same two entries into the shared static map, so several instances
     * leave it unchanged.
     */
    public OnlyDynRowDataFillFormHideOrShowServiceImpl(){
        FORM_NUMBER_AND_DYN_ROW_DIMENSION_MAP.put("G107002", DeclareReportDynRowEnum.FINANCING_FUNDS_DYN_ROW);
        FORM_NUMBER_AND_DYN_ROW_DIMENSION_MAP.put("G107001", DeclareReportDynRowEnum.INCORPORATING_FUNDS_DYN_ROW);
    }

    @Override
    public void hideForm(IctmDeclareDynamicRowCalculateServiceResultDto result, Map<String, String> hiddenSheetData, Map<String, String> showData, String formNumber) {
        if(!FORM_NUMBER_AND_DYN_ROW_DIMENSION_MAP.containsKey(formNumber)){
            return;
        }
        DeclareReportDynRowEnum dynRowEnum = FORM_NUMBER_AND_DYN_ROW_DIMENSION_MAP.get(formNumber);
        // Only keys with exactly three parts whose first part equals this dimension are kept; with
        // dimension D, "D#3#C" is kept but "D#3" and "E#3#C" are not.
        String dynRowDimension = dynRowEnum.getDynRowDimension();
        // 动态行单元格的原始数据
        Map<String, String> originalData = showData.entrySet().stream().filter(p -> p.getKey().split("#").length == 3 && p.getKey().split("#")[0].equals(dynRowDimension)).collect(Collectors.toMap(k -> k.getKey(), v -> v.getValue()));
        // 原始数据加入缓存
        Map<String, Map<String, String>> formOriginalData = new HashMap<>(1);
        formOriginalData.put(formNumber, originalData);
        // Caching comes first, so the values removed by the deletion below stay stored in
        // hiddenSheetData.
        putOriginalValueCache(formOriginalData, hiddenSheetData);

        // 获取将要删除的动态行index集合
        List<Integer> delRowIndexes = originalData.keySet().stream().map(p -> Integer.parseInt(p.split("#")[1])).distinct().collect(Collectors.toList());
        // 删除原有动态行
        result.getDynRowCellListForDel().put(dynRowDimension+"#1", delRowIndexes);
        // 获取将要删除行的关联方单元格位置
        for (Integer delRowIndex : delRowIndexes) {
            // Deletions are registered under dimension plus "#1" with the distinct row indexes;
            // for example, keys D#2#a, D#2#b and D#5#a give [2, 5]. Each index then gets a
            // one-cell entry.
            ArrayList<Map<String, String>> delRow = new ArrayList<>(1);
            Map<String, String> delRowCell = new HashMap<>(1);
            // Every cached row must contain a cell whose key ends with the related-party column
            // dimension; otherwise get() throws NoSuchElementException.
            String cellKey = originalData.keySet().stream().filter(p -> p.split("#")[1].equals(delRowIndex.toString()) && p.endsWith(dynRowEnum.getRelatedPartyColDimension())).findFirst().get();
            delRowCell.put("cellKey",cellKey);
            delRow.add(delRowCell);
            result.getDelRowCells().add(delRow);
        }
    }

    @Override
    public void showForm(IctmDeclareDynamicRowCalculateServiceResultDto result, Map<String, String> hiddenSheetData, DeclareRequestModel requestModel, String formNumber) {
        if(!FORM_NUMBER_AND_DYN_ROW_DIMENSION_MAP.containsKey(formNumber)){
            return;
        }
        // 获取历史填报表单数据
        Map<String, String> cellHisValue = DeclareDetailHisBusiness.getDeclareDetailHis(requestModel.getOrgId(), DateUtils.stringToDate(requestModel.getSkssqq()), DateUtils.stringToDate(requestModel.getSkssqz()), formNumber, hiddenSheetData);
        // No history means nothing is cascaded and no rows are added.
        if(cellHisValue == null || cellHisValue.size() == 0){
            return;
        }
        // 级联变更单元格的值全部放入展示结果
        result.getCascadeChangeCellValue().putAll(cellHisValue);
        // 取出去重排序后的行号集合
        List<Integer> rowIndexes = cellHisValue.keySet().stream().map(p -> Integer.parseInt(p.split("#")[1])).distinct().sorted().collect(Collectors.toList());
        // Uses the same "dimension#1" key as hideForm, so the rows it deleted are added back at
        // the same place.
        String dynRowNo = FORM_NUMBER_AND_DYN_ROW_DIMENSION_MAP.get(formNumber).getDynRowDimension() + "#1";
        // A list already there is reused, so these rows are appended after any rows added earlier
        // in the same result.
        List<Map<String, String>> addRows = (List<Map<String, String>>) result.getDynRowForAdd().get(dynRowNo);
        if(addRows == null){
            addRows = new ArrayList<>(rowIndexes.size());
            result.getDynRowForAdd().put(dynRowNo, addRows );
        }
        // 按照行重新塞回addRows
        for (Integer rowIndex : rowIndexes) {
            // These keys are split without the three-part check, so each history key needs a
            // numeric second part. Each added row keeps the original keys of all of that row's
            // cells.
            Map<String, String> addRow = cellHisValue.entrySet().stream()
                    .filter(p-> p.getKey().split("#")[1].equals(rowIndex.toString())).collect(Collectors.toMap(k->k.getKey(),v->v.getValue()));
            addRows.add(addRow);
        }
    }
}
