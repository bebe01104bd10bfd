// Stand-in for the tax base module's declaration request model (plain holder of what the declaration page sends).
package kd.taxc.bdtaxr.common.declare.model.request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.refactor.template.domain.Sheet;

public class DeclareRequestModel {
    private Long modelId;
    private String templateType;
    private Long templateId;
    private Long orgId;
    /** Period start and end, "yyyy-MM-dd". */
    private String skssqq;
    private String skssqz;
    private boolean refresh;
    private String customEvent;
    private Map<String, String> businessMap = new HashMap<>();
    private Map<String, String> preData = new HashMap<>();
    private List<Sheet> baseTemplate;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(String skssqq) {
        this.skssqq = skssqq;
    }

    public String getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(String skssqz) {
        this.skssqz = skssqz;
    }

    /** Whether the values are to be fetched from the system again. */
    public boolean getRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public String getCustomEvent() {
        return customEvent;
    }

    public void setCustomEvent(String customEvent) {
        this.customEvent = customEvent;
    }

    public Map<String, String> getBusinessMap() {
        return businessMap;
    }

    public void setBusinessMap(Map<String, String> businessMap) {
        this.businessMap = businessMap == null ? new HashMap<>() : businessMap;
    }

    public Map<String, String> getPreData() {
        return preData;
    }

    public void setPreData(Map<String, String> preData) {
        this.preData = preData;
    }

    public List<Sheet> getBaseTemplate() {
        return baseTemplate;
    }

    public void setBaseTemplate(List<Sheet> baseTemplate) {
        this.baseTemplate = baseTemplate;
    }
}
