/*
 * Contract for a rule engine that turns access configurations into a fetch result, plus a shared
 * conversion that applies each access detail's direction and absolute-value settings to an amount.
 */
package kd.taxc.ictm.business.rulefetch;

import java.math.BigDecimal;

import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.ictm.business.rulefetch.impl.DefaultRuleAccessConfigServiceImpl;
import kd.taxc.ictm.common.dto.RuleAccessDetailDto;

/**
 * 规则引擎取数服务
 */
public interface RuleEngineService {

    /**
     * 取数方向：反向（取数结果取反）
     */
    String FETCH_DIRECTION_REVERSE = "2";

    /**
     * 按接入配置取数并构建取数结果
     *
     * @param ruleEngineParamDto      规则引擎参数
     * @param ruleAccessConfigService 接入配置服务
     * @return 取数结果
     */
    RuleFetchMainDto businessHandler(RuleEngineParamDto ruleEngineParamDto, DefaultRuleAccessConfigServiceImpl ruleAccessConfigService);

    /**
     * 按接入明细的取数方向、是否取绝对值换算取数金额：反向时取反，取绝对值时取绝对值
     *
     * @param originalAmount   原始金额
     * @param ruleAccessDetail 接入明细
     * @return 取数金额
     */
    default BigDecimal convertFetchAmount(BigDecimal originalAmount, RuleAccessDetailDto ruleAccessDetail) {
        BigDecimal amount = originalAmount == null ? BigDecimal.ZERO : originalAmount;
        // Negation runs before abs, so with both set the result is still non-negative: 30 becomes
        // -30 and then 30 again.
        if (FETCH_DIRECTION_REVERSE.equals(ruleAccessDetail.getFetchDirection())) {
            amount = amount.negate();
        }
        // Boolean.TRUE.equals treats a null absolute flag as false.
        if (Boolean.TRUE.equals(ruleAccessDetail.getAbsolute())) {
            amount = amount.abs();
        }
        return amount;
    }
}
