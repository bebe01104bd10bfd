/*
 * Wraps one call to the rule engine's business-data lookup as a Callable, so the access details
 * can be filled on a worker thread. The task keeps the service, parameters and detail list it was
 * built with, and returns whatever that call returns.
 */
package kd.taxc.ictm.business.rulefetch;

import java.util.List;
import java.util.concurrent.Callable;

import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.ictm.business.rulefetch.impl.AbstractRuleEnginServiceImpl;
import kd.taxc.ictm.common.dto.RuleAccessDetailDto;

/**
 * 接入明细取数任务：按取数期间查询接入明细的业务数据，返回填充后的接入明细
 */
public class AccessRuleAmountTask implements Callable<Object> {

    private final AbstractRuleEnginServiceImpl ruleEnginService;

    private final RuleEngineParamDto ruleEngineParamDto;

    /**
     * The list is held by reference, not copied, so the call works on the caller's own list
     * object.
     */
    private final List<RuleAccessDetailDto> ruleAccessDetails;

    public AccessRuleAmountTask(AbstractRuleEnginServiceImpl ruleEnginService, RuleEngineParamDto ruleEngineParamDto, List<RuleAccessDetailDto> ruleAccessDetails) {
        this.ruleEnginService = ruleEnginService;
        this.ruleEngineParamDto = ruleEngineParamDto;
        this.ruleAccessDetails = ruleAccessDetails;
    }

    @Override
    public Object call() {
        return ruleEnginService.setRuleAccessDetailBizData(ruleEngineParamDto, ruleAccessDetails);
    }
}
