// Stand-in for the tax base module's fetch detail: one datasource query of a card (plain holder).
package kd.taxc.bdtaxr.common.dto.rulefetch;

import java.math.BigDecimal;
import java.util.Date;

public class RuleFetchDetailDto {
    private Date startDate;
    private Date endDate;
    private String bizName;
    private Long dataSource;
    private Long amountField;
    private String fetchType;
    private String fetchDirection;
    private BigDecimal fetchAmount;
    private BigDecimal originAmount;
    private Boolean absolute;
    private String filterCondition;
    private String conditionJson;
    private String advancedconfjson;

    public RuleFetchDetailDto() {
    }

    public RuleFetchDetailDto(Date startDate, Date endDate, String bizName, Long dataSource, Long amountField, String fetchType,
                              String fetchDirection, BigDecimal fetchAmount, BigDecimal originAmount, Boolean absolute, String filterCondition) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.bizName = bizName;
        this.dataSource = dataSource;
        this.amountField = amountField;
        this.fetchType = fetchType;
        this.fetchDirection = fetchDirection;
        this.fetchAmount = fetchAmount;
        this.originAmount = originAmount;
        this.absolute = absolute;
        this.filterCondition = filterCondition;
    }

    public Date getStartDate() { return startDate; }
    public void setStartDate(Date startDate) { this.startDate = startDate; }
    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
    public String getBizName() { return bizName; }
    public void setBizName(String bizName) { this.bizName = bizName; }
    public Long getDataSource() { return dataSource; }
    public void setDataSource(Long dataSource) { this.dataSource = dataSource; }
    public Long getAmountField() { return amountField; }
    public void setAmountField(Long amountField) { this.amountField = amountField; }
    public String getFetchType() { return fetchType; }
    public void setFetchType(String fetchType) { this.fetchType = fetchType; }
    public String getFetchDirection() { return fetchDirection; }
    public void setFetchDirection(String fetchDirection) { this.fetchDirection = fetchDirection; }
    public BigDecimal getFetchAmount() { return fetchAmount; }
    public void setFetchAmount(BigDecimal fetchAmount) { this.fetchAmount = fetchAmount; }
    public BigDecimal getOriginAmount() { return originAmount; }
    public void setOriginAmount(BigDecimal originAmount) { this.originAmount = originAmount; }
    public Boolean getAbsolute() { return absolute; }
    public void setAbsolute(Boolean absolute) { this.absolute = absolute; }
    public String getFilterCondition() { return filterCondition; }
    public void setFilterCondition(String filterCondition) { this.filterCondition = filterCondition; }
    public String getConditionJson() { return conditionJson; }
    public void setConditionJson(String conditionJson) { this.conditionJson = conditionJson; }
    public String getAdvancedconfjson() { return advancedconfjson; }
    public void setAdvancedconfjson(String advancedconfjson) { this.advancedconfjson = advancedconfjson; }
}
