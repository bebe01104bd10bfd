// Stand-in for the tax base module's declaration template: id, sheets, and dynamic-row cells by dynamic-row id.
package kd.taxc.bdtaxr.common.vo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;
import kd.taxc.bdtaxr.common.refactor.template.domain.Sheet;

public class TemplateVo {
    private Long templateId;
    private List<Sheet> template = new ArrayList<>();
    private Map<String, List<List<Cell>>> dynamicRow = new LinkedHashMap<>();

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public List<Sheet> getTemplate() {
        return template;
    }

    public void setTemplate(List<Sheet> template) {
        this.template = template == null ? new ArrayList<>() : template;
    }

    public Map<String, List<List<Cell>>> getDynamicRow() {
        return dynamicRow;
    }

    public void setDynamicRow(Map<String, List<List<Cell>>> dynamicRow) {
        this.dynamicRow = dynamicRow == null ? new LinkedHashMap<>() : dynamicRow;
    }
}
