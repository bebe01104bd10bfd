// Stand-in for the tax base module's fetch result of one report cell (plain holder).
package kd.taxc.bdtaxr.common.dto.rulefetch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RuleFetchCellSummaryDto {
    private Long id;
    private Long ruleFetchMainId;
    private String ruleTable;
    private String ruleId;
    private String ruleItem;
    private String reportItem;
    private BigDecimal amount;
    private BigDecimal originAmount;
    private BigDecimal adjustAmount = BigDecimal.ZERO;
    private BigDecimal lastAmount;
    private String dynamicUniqueValue = "";
    private List<RuleFetchCardDto> ruleFetchCardList = new ArrayList<>();
    private List<RuleFetchCardEditDto> ruleFetchEditList = new ArrayList<>();

    public RuleFetchCellSummaryDto() {
    }

    public RuleFetchCellSummaryDto(String ruleTable, String ruleId, String ruleItem, String reportItem, BigDecimal amount, BigDecimal originAmount) {
        this.ruleTable = ruleTable;
        this.ruleId = ruleId;
        this.ruleItem = ruleItem;
        this.reportItem = reportItem;
        this.amount = amount;
        this.originAmount = originAmount;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getRuleFetchMainId() { return ruleFetchMainId; }
    public void setRuleFetchMainId(Long ruleFetchMainId) { this.ruleFetchMainId = ruleFetchMainId; }
    public String getRuleTable() { return ruleTable; }
    public void setRuleTable(String ruleTable) { this.ruleTable = ruleTable; }
    public String getRuleId() { return ruleId; }
    public void setRuleId(String ruleId) { this.ruleId = ruleId; }
    public String getRuleItem() { return ruleItem; }
    public void setRuleItem(String ruleItem) { this.ruleItem = ruleItem; }
    public String getReportItem() { return reportItem; }
    public void setReportItem(String reportItem) { this.reportItem = reportItem; }
    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }
    public BigDecimal getOriginAmount() { return originAmount; }
    public void setOriginAmount(BigDecimal originAmount) { this.originAmount = originAmount; }
    public BigDecimal getAdjustAmount() { return adjustAmount; }
    public void setAdjustAmount(BigDecimal adjustAmount) { this.adjustAmount = adjustAmount; }
    public BigDecimal getLastAmount() { return lastAmount; }
    public void setLastAmount(BigDecimal lastAmount) { this.lastAmount = lastAmount; }
    public String getDynamicUniqueValue() { return dynamicUniqueValue; }
    public void setDynamicUniqueValue(String dynamicUniqueValue) { this.dynamicUniqueValue = dynamicUniqueValue; }
    public List<RuleFetchCardDto> getRuleFetchCardList() { return ruleFetchCardList; }
    public void setRuleFetchCardList(List<RuleFetchCardDto> ruleFetchCardList) { this.ruleFetchCardList = ruleFetchCardList; }
    public List<RuleFetchCardEditDto> getRuleFetchEditList() { return ruleFetchEditList; }
    public void setRuleFetchEditList(List<RuleFetchCardEditDto> ruleFetchEditList) { this.ruleFetchEditList = ruleFetchEditList; }
}
