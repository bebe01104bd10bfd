// Stand-in for the tax base module's rule-engine parameter (plain holder).
package kd.taxc.bdtaxr.common.rule.dto;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class RuleEngineParamDto {
    private Long taxOrgId;
    private Date skssqq;
    private Date skssqz;
    private Long templateId;
    private QFilter accessWhereFilter;
    private QFilter sharingPlanWhereFilter;
    private Map<String, Object> extendParams;
    private String draftPurpose;
    private Long taxationSys;
    private Long taxareagroup;
    private String taxType;
    private Map<String, Object> dataSourceMap;
    private Long draftId;
    private String customEvent;

    public RuleEngineParamDto(Long taxOrgId, Date skssqq, Date skssqz, Long templateId, QFilter accessWhereFilter,
                              QFilter sharingPlanWhereFilter, Map<String, Object> extendParams) {
        this(taxOrgId, skssqq, skssqz, templateId, accessWhereFilter, sharingPlanWhereFilter, extendParams, null);
    }

    public RuleEngineParamDto(Long taxOrgId, Date skssqq, Date skssqz, Long templateId, QFilter accessWhereFilter,
                              QFilter sharingPlanWhereFilter, Map<String, Object> extendParams, String draftPurpose) {
        this.taxOrgId = taxOrgId;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.templateId = templateId;
        this.accessWhereFilter = accessWhereFilter;
        this.sharingPlanWhereFilter = sharingPlanWhereFilter;
        this.extendParams = extendParams == null ? new HashMap<>() : extendParams;
        this.draftPurpose = draftPurpose;
    }

    public Long getTaxOrgId() { return taxOrgId; }
    public Date getSkssqq() { return skssqq; }
    public Date getSkssqz() { return skssqz; }
    public Long getTemplateId() { return templateId; }
    public QFilter getAccessWhereFilter() { return accessWhereFilter; }
    public QFilter getSharingPlanWhereFilter() { return sharingPlanWhereFilter; }
    public Map<String, Object> getExtendParams() { return extendParams; }
    public String getDraftPurpose() { return draftPurpose; }
    public Long getTaxationSys() { return taxationSys; }
    public void setTaxationSys(Long taxationSys) { this.taxationSys = taxationSys; }
    public Long getTaxareagroup() { return taxareagroup; }
    public void setTaxareagroup(Long taxareagroup) { this.taxareagroup = taxareagroup; }
    public String getTaxType() { return taxType; }
    public void setTaxType(String taxType) { this.taxType = taxType; }
    public Map<String, Object> getDataSourceMap() { return dataSourceMap; }
    public void setDataSourceMap(Map<String, Object> dataSourceMap) { this.dataSourceMap = dataSourceMap; }
    public Long getDraftId() { return draftId; }
    public void setDraftId(Long draftId) { this.draftId = draftId; }
    public String getCustomEvent() { return customEvent; }
    public void setCustomEvent(String customEvent) { this.customEvent = customEvent; }
}
