/*
 * Runs each rule engine in list order against the same parameters and access-config service, and
 * keeps the results that are not null. If no engine produces a result, it adds one empty result
 * built from the org, period, template and purpose, so callers always get at least one entry.
 * Every result then has a missing event, tax-area group or draft id filled in from the parameters.
 */
package kd.taxc.ictm.business.rulefetch.impl;

import java.util.ArrayList;
import java.util.List;

import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.ictm.business.rulefetch.RuleEngineService;

/**
 * 默认规则计算服务：依次调用各规则引擎取数
 */
public class DefaultRuleCalculateServiceImpl {

    /**
     * 计算规则接入取数结果，每个规则引擎一个结果；没有结果时返回一个空的取数结果，结果至少一条
     *
     * @param ruleEngineParamDto      规则引擎参数
     * @param ruleEngineServices      规则引擎
     * @param ruleAccessConfigService 接入配置服务
     * @return 取数结果
     */
    public List<RuleFetchMainDto> calculateRuleAccess(RuleEngineParamDto ruleEngineParamDto, List<? extends RuleEngineService> ruleEngineServices,
                                                      DefaultRuleAccessConfigServiceImpl ruleAccessConfigService) {
        List<RuleFetchMainDto> result = new ArrayList<>(ruleEngineServices.size() + 1);
        for (RuleEngineService ruleEngineService : ruleEngineServices) {
            RuleFetchMainDto ruleFetchMainDto = ruleEngineService.businessHandler(ruleEngineParamDto, ruleAccessConfigService);
            if (ruleFetchMainDto != null) {
                result.add(ruleFetchMainDto);
            }
        }
        // This is also reached when the engine list itself is empty.
        if (result.isEmpty()) {
            result.add(new RuleFetchMainDto(ruleEngineParamDto.getTaxOrgId(), ruleEngineParamDto.getSkssqq(), ruleEngineParamDto.getSkssqz(),
                    ruleEngineParamDto.getTemplateId(), ruleEngineParamDto.getDraftPurpose()));
        }
        // 沿用引擎参数中的事件、税地组及底稿
        for (RuleFetchMainDto ruleFetchMainDto : result) {
            // Only null fields are filled, so values an engine set itself are kept.
            if (ruleFetchMainDto.getCustomEvent() == null) {
                ruleFetchMainDto.setCustomEvent(ruleEngineParamDto.getCustomEvent());
            }
            if (ruleFetchMainDto.getTaxareagroup() == null) {
                ruleFetchMainDto.setTaxareagroup(ruleEngineParamDto.getTaxareagroup());
            }
            if (ruleFetchMainDto.getDraftId() == null) {
                ruleFetchMainDto.setDraftId(ruleEngineParamDto.getDraftId());
            }
        }
        return result;
    }
}
