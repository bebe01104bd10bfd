// Stand-in for the tax base module's adjustment-history entry of a fetch cell (plain holder).
package kd.taxc.bdtaxr.common.dto.rulefetch;

import java.math.BigDecimal;

public class RuleFetchCardEditDto {
    private Long summaryId;
    private String adjustType;
    private String ruleName;
    private Long fetchOrg;
    private BigDecimal preAdjust;
    private BigDecimal postAdjust;
    private BigDecimal adjustAmount;
    private String adjustExplain;
    private String creator;
    private String createTime;

    public Long getSummaryId() { return summaryId; }
    public void setSummaryId(Long summaryId) { this.summaryId = summaryId; }
    public String getAdjustType() { return adjustType; }
    public void setAdjustType(String adjustType) { this.adjustType = adjustType; }
    public String getRuleName() { return ruleName; }
    public void setRuleName(String ruleName) { this.ruleName = ruleName; }
    public Long getFetchOrg() { return fetchOrg; }
    public void setFetchOrg(Long fetchOrg) { this.fetchOrg = fetchOrg; }
    public BigDecimal getPreAdjust() { return preAdjust; }
    public void setPreAdjust(BigDecimal preAdjust) { this.preAdjust = preAdjust; }
    public BigDecimal getPostAdjust() { return postAdjust; }
    public void setPostAdjust(BigDecimal postAdjust) { this.postAdjust = postAdjust; }
    public BigDecimal getAdjustAmount() { return adjustAmount; }
    public void setAdjustAmount(BigDecimal adjustAmount) { this.adjustAmount = adjustAmount; }
    public String getAdjustExplain() { return adjustExplain; }
    public void setAdjustExplain(String adjustExplain) { this.adjustExplain = adjustExplain; }
    public String getCreator() { return creator; }
    public void setCreator(String creator) { this.creator = creator; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
}
