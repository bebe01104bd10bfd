/*
 * Collects everything one dynamic-row calculation produces for a declaration form: changed cell
 * values, rows to delete (keyed by dynamic row and also as locating cells), cascaded cell changes,
 * and rows to add. Each collection starts empty when the object is created and there are no
 * setters. Callers fill the result by changing the maps and the list that the getters return.
 */
package kd.taxc.ictm.common.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申报表动态行计算服务结果：变更单元格、待删除动态行、待删除行单元格、级联变更单元格、待新增动态行
 */
public class IctmDeclareDynamicRowCalculateServiceResultDto {

    /**
     * 变更单元格的值 key:单元格 value:值
     */
    private Map<String, String> changeCells = new HashMap<>(16);

    /**
     * 待删除的动态行 key:动态行#1 value:行号
     */
    private Map<String, List<Integer>> dynRowCellListForDel = new HashMap<>(4);

    /**
     * 待删除行的定位单元格，每行一组 [{"cellKey": 单元格}]
     */
    private List<List<Map<String, String>>> delRowCells = new ArrayList<>(4);

    /**
     * 级联变更单元格的值
     */
    private Map<String, String> cascadeChangeCellValue = new HashMap<>(16);

    /**
     * 待新增的动态行 key:动态行#1 value:行数据列表
     */
    private Map<String, Object> dynRowForAdd = new HashMap<>(4);

    public Map<String, String> getChangeCells() {
        return changeCells;
    }

    public Map<String, List<Integer>> getDynRowCellListForDel() {
        return dynRowCellListForDel;
    }

    public List<List<Map<String, String>>> getDelRowCells() {
        return delRowCells;
    }

    public Map<String, String> getCascadeChangeCellValue() {
        return cascadeChangeCellValue;
    }

    /**
     * Values are typed as Object, so readers must cast each entry back to whatever row-data list
     * the writer stored.
     */
    public Map<String, Object> getDynRowForAdd() {
        return dynRowForAdd;
    }
}
