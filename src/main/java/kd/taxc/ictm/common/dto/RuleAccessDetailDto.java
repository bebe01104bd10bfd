/*
 * Mutable carrier for one data-source entry of an access configuration. It records which entity
 * and amount field to read, the fetch period, how amounts are taken (type, direction, absolute
 * value), the filter and advanced settings, and the business rows read for the entry. Every field
 * has a plain getter and setter with no validation, so callers fill it step by step and consumers
 * read back exactly what was set. Only bizDataList starts non-null, as an empty list; every other
 * field stays null until it is set.
 */
package kd.taxc.ictm.common.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 规则接入明细：接入配置的一行数据源分录及其取数期间、业务数据
 */
public class RuleAccessDetailDto {

    /**
     * 接入配置
     */
    private DynamicObject accessConfig;

    /**
     * 接入明细（分录）id
     */
    private Long accessDetailId;

    /**
     * 数据源id
     */
    private Long dataSource;

    /**
     * 数据源单据实体编码
     */
    private String entityName;

    /**
     * 金额字段（数据源字段id）
     */
    private Long amountField;

    /**
     * 金额字段编码
     */
    private String amountFieldNum;

    /**
     * 金额字段所属实体（单据或分录）
     */
    private String amountFieldEntity;

    /**
     * 业务名称
     */
    private String bizName;

    /**
     * 取数期间
     */
    private Date startDate;
    /**
     * Forms the fetch period together with startDate. Both dates are stored exactly as given, with
     * no check on their order.
     */
    private Date endDate;

    /**
     * 取数方式
     */
    private String fetchType;

    /**
     * 取数方向
     */
    private String fetchDirection;

    /**
     * 是否取绝对值
     */
    private Boolean absolute;

    /**
     * 过滤条件（描述）
     */
    private String filterCondition;

    /**
     * 过滤条件
     */
    private String conditionJson;

    /**
     * 高级配置
     */
    private String advancedConf;
    /**
     * Kept next to advancedConf as a separate value. The class never derives one from the other,
     * so callers who need both must set both.
     */
    private String advancedConfJson;

    /**
     * 业务数据：字段编码 -> 值
     */
    private List<Map<String, Object>> bizDataList = new ArrayList<>();

    /**
     * Returns the stored configuration object itself, so anything changed through it is seen by
     * every holder of this DTO.
     */
    public DynamicObject getAccessConfig() {
        return accessConfig;
    }

    public void setAccessConfig(DynamicObject accessConfig) {
        this.accessConfig = accessConfig;
    }

    public Long getAccessDetailId() {
        return accessDetailId;
    }

    public void setAccessDetailId(Long accessDetailId) {
        this.accessDetailId = accessDetailId;
    }

    public Long getDataSource() {
        return dataSource;
    }

    public void setDataSource(Long dataSource) {
        this.dataSource = dataSource;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Long getAmountField() {
        return amountField;
    }

    public void setAmountField(Long amountField) {
        this.amountField = amountField;
    }

    public String getAmountFieldNum() {
        return amountFieldNum;
    }

    public void setAmountFieldNum(String amountFieldNum) {
        this.amountFieldNum = amountFieldNum;
    }

    public String getAmountFieldEntity() {
        return amountFieldEntity;
    }

    public void setAmountFieldEntity(String amountFieldEntity) {
        this.amountFieldEntity = amountFieldEntity;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getFetchType() {
        return fetchType;
    }

    public void setFetchType(String fetchType) {
        this.fetchType = fetchType;
    }

    public String getFetchDirection() {
        return fetchDirection;
    }

    public void setFetchDirection(String fetchDirection) {
        this.fetchDirection = fetchDirection;
    }

    /**
     * This is a boxed Boolean, so an unset value is null, not false. Callers that unbox it must
     * handle null.
     */
    public Boolean getAbsolute() {
        return absolute;
    }

    public void setAbsolute(Boolean absolute) {
        this.absolute = absolute;
    }

    public String getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(String filterCondition) {
        this.filterCondition = filterCondition;
    }

    public String getConditionJson() {
        return conditionJson;
    }

    /**
     * This field holds the filter itself, while filterCondition holds its description. Setting one
     * never updates the other.
     */
    public void setConditionJson(String conditionJson) {
        this.conditionJson = conditionJson;
    }

    public String getAdvancedConf() {
        return advancedConf;
    }

    public void setAdvancedConf(String advancedConf) {
        this.advancedConf = advancedConf;
    }

    public String getAdvancedConfJson() {
        return advancedConfJson;
    }

    public void setAdvancedConfJson(String advancedConfJson) {
        this.advancedConfJson = advancedConfJson;
    }

    /**
     * Returns the live list, so rows added through it are stored here directly.
     */
    public List<Map<String, Object>> getBizDataList() {
        return bizDataList;
    }

    /**
     * Replaces the whole list. Passing null makes getBizDataList return null instead of the empty
     * default.
     */
    public void setBizDataList(List<Map<String, Object>> bizDataList) {
        this.bizDataList = bizDataList;
    }
}
