// Stand-in for the tax base module's fetch card: one rule's share of a cell (plain holder).
package kd.taxc.bdtaxr.common.dto.rulefetch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RuleFetchCardDto {
    private String cardName;
    private String ruleId;
    private String ruleName;
    private Long fetchOrg;
    private BigDecimal amount;
    private BigDecimal adjustAmount = BigDecimal.ZERO;
    private BigDecimal totalAmount;
    private String adjustExplain = "";
    private List<RuleFetchDetailDto> ruleFetchDetailList = new ArrayList<>();

    public RuleFetchCardDto() {
    }

    public RuleFetchCardDto(String cardName, String ruleId, String ruleName, Long fetchOrg, BigDecimal amount) {
        this.cardName = cardName;
        this.ruleId = ruleId;
        this.ruleName = ruleName;
        this.fetchOrg = fetchOrg;
        this.amount = amount;
        this.totalAmount = amount;
    }

    public String getCardName() { return cardName; }
    public void setCardName(String cardName) { this.cardName = cardName; }
    public String getRuleId() { return ruleId; }
    public void setRuleId(String ruleId) { this.ruleId = ruleId; }
    public String getRuleName() { return ruleName; }
    public void setRuleName(String ruleName) { this.ruleName = ruleName; }
    public Long getFetchOrg() { return fetchOrg; }
    public void setFetchOrg(Long fetchOrg) { this.fetchOrg = fetchOrg; }
    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }
    public BigDecimal getAdjustAmount() { return adjustAmount; }
    public void setAdjustAmount(BigDecimal adjustAmount) { this.adjustAmount = adjustAmount; }
    public BigDecimal getTotalAmount() { return totalAmount; }
    public void setTotalAmount(BigDecimal totalAmount) { this.totalAmount = totalAmount; }
    public String getAdjustExplain() { return adjustExplain; }
    public void setAdjustExplain(String adjustExplain) { this.adjustExplain = adjustExplain; }
    public List<RuleFetchDetailDto> getRuleFetchDetailList() { return ruleFetchDetailList; }
    public void setRuleFetchDetailList(List<RuleFetchDetailDto> ruleFetchDetailList) { this.ruleFetchDetailList = ruleFetchDetailList; }
}
