/*
 * Immutable inputs for fetching dynamic-row rules: a rule-purpose ID, a transaction-type ID and a
 * transaction direction, all fixed in the constructor. DeclareRuleConfigEnum.getRuleEnginParams
 * creates one of these for each transaction direction.
 */
package kd.taxc.ictm.common.dto;

/**
 * 动态行规则取数参数：规则用途、交易类型、交易方向
 */
public class IctmRuleEnginParamDto {

    /**
     * 规则用途id
     */
    private Long rulePurpose;

    /**
     * 交易类型id
     */
    private Long transactionType;

    /**
     * 交易方向
     */
    private String transactionDirection;

    public IctmRuleEnginParamDto(Long rulePurpose, Long transactionType, String transactionDirection) {
        this.rulePurpose = rulePurpose;
        this.transactionType = transactionType;
        this.transactionDirection = transactionDirection;
    }

    public Long getRulePurpose() {
        return rulePurpose;
    }

    public Long getTransactionType() {
        return transactionType;
    }

    public String getTransactionDirection() {
        return transactionDirection;
    }
}
