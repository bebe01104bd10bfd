// Stand-in for the tax base module's filled dynamic rows of one dynamic-row item (plain holder).
package kd.taxc.bdtaxr.common.tctb.common.vo.formula;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicRowModel {
    private Long templateId;
    /** The dynamic-row id, "dimension#1". */
    private String dynRowNo;
    /** One map per row: cell key "dimension#row#column" to value. */
    private List<Map<String, String>> rowList = new ArrayList<>();

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public String getDynRowNo() {
        return dynRowNo;
    }

    public void setDynRowNo(String dynRowNo) {
        this.dynRowNo = dynRowNo;
    }

    public List<Map<String, String>> getRowList() {
        return rowList;
    }

    public void setRowList(List<Map<String, String>> rowList) {
        this.rowList = rowList;
    }
}
