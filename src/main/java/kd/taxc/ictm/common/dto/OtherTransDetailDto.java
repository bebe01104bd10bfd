/*
 * Serializable carrier for one related-party transaction row, used directly and as the base of
 * RelatedFinancingDto. Two constructors fill different subsets. The full one sets the descriptive
 * names and leaves the amount at zero. The short one sets only the ids, business name and amount,
 * and leaves names, country, project and content null until the setters fill them.
 */
package kd.taxc.ictm.common.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OtherTransDetailDto implements Serializable {

    /**
     * 实体名称
     */
    private String entityName;

    /**
     * 条目标识
     */
    private Long id;

    /**
     * 所属关联方id
     */
    private Long relatedPartyId;
    /**
     * 所属关联方名称
     */
    private String relatedPartyName;

    /**
     * 国家id
     */
    private Long countryId;

    /**
     * 国家名称
     */
    private String countryName;

    /**
     * 接入项目id
     */
    private Long accessProjectId;

    /**
     * 关联业务名称
     */
    private String bizName;

    /**
     * 交易内容
     */
    private List<Long> transContentId;
    /**
     * Holds the content names beside transContentId; nothing here checks that the two lists have
     * the same length or order.
     */
    private List<String> transContent;

    /**
     * 申报表项目行次
     */
    private List<String> reportItemId = new ArrayList<>();

    /**
     * 交易金额
     */
    private BigDecimal transAmount = BigDecimal.ZERO;
    private Long accessDetailId;

    /**
     * Leaves transAmount at ZERO and reportItemId empty, since neither is a parameter here.
     */
    public OtherTransDetailDto(String entityName, Long id, Long relatedPartyId, String relatedPartyName, Long countryId, String countryName, Long accessProjectId, String bizName, List<Long> transContentId, List<String> transContent, Long accessDetailId) {
        this.entityName=entityName;
        this.id=id;
        this.relatedPartyId = relatedPartyId;
        this.relatedPartyName = relatedPartyName;
        this.countryId = countryId;
        this.countryName = countryName;
        this.accessProjectId = accessProjectId;
        this.bizName = bizName;
        this.transContentId = transContentId;
        this.transContent = transContent;
        this.accessDetailId = accessDetailId;
    }
    /**
     * Leaves entityName, both name fields, countryId, accessProjectId and both content lists null,
     * so callers must use the setters for country and content.
     */
    public OtherTransDetailDto(Long id, Long relatedPartyId, String bizName,BigDecimal transAmount,Long accessDetailId) {
        this.id = id;
        this.relatedPartyId = relatedPartyId;
        this.bizName = bizName;
        this.transAmount = transAmount;
        this.accessDetailId = accessDetailId;
    }
    public String getEntityName() {
        return entityName;
    }

    public Long getId() {
        return id;
    }

    public Long getRelatedPartyId() {
        return relatedPartyId;
    }

    public String getRelatedPartyName() {
        return relatedPartyName;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public Long getAccessProjectId() {
        return accessProjectId;
    }

    public String getBizName() {
        return bizName;
    }
    public void setBizName( String bizName) {
         this.bizName = bizName;
    }

    public List<Long> getTransContentId() {
        return transContentId;
    }
    public List<String> getTransContent() {
        return transContent;
    }

    public void setTransContent(List<String> transContent) {
        this.transContent = transContent;
    }

    public void setTransContentId(List<Long> transContentId) {
        this.transContentId = transContentId;
    }

    /**
     * Returns the internal list itself rather than a copy, so additions made by callers change
     * this object.
     */
    public List<String> getReportItemId() {
        return reportItemId;
    }

    public BigDecimal getTransAmount() {
        return transAmount;
    }

    public void setTransAmount(BigDecimal transAmount) {
        this.transAmount = transAmount;
    }

    public Long getAccessDetailId() {
        return accessDetailId;
    }
}
