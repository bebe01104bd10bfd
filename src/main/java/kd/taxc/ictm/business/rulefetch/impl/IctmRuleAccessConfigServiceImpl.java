/*
 * Adapts the default access-config service for this module: it sets the rule-type values and the
 * project id field path, drops public configs whose bizname any private config also uses, and
 * clears advanced configuration on details whose project is royalty, interest or service fee.
 */
package kd.taxc.ictm.business.rulefetch.impl;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.rule.dto.RuleEngineParamDto;
import kd.taxc.ictm.common.dto.IctmRuleEnginParamDto;
import kd.taxc.ictm.common.dto.RuleAccessDetailDto;
import kd.taxc.ictm.common.enums.ExternalPaymentSituationEnum;

public class IctmRuleAccessConfigServiceImpl extends DefaultRuleAccessConfigServiceImpl {

    /**
     * Project ids for royalty, interest and service fee; details whose config project matches any
     * of them get their advanced configuration cleared.
     */
    private List<Long> accessProjectIds = Stream.of(ExternalPaymentSituationEnum.ROYALTY.getAccessProjectId(), ExternalPaymentSituationEnum.INTEREST.getAccessProjectId(), ExternalPaymentSituationEnum.SERVICE_FEE.getAccessProjectId()).collect(Collectors.toList());

    public IctmRuleAccessConfigServiceImpl(String accessConfigEntityName, String sharingPlanEntityName) {
        super(accessConfigEntityName, sharingPlanEntityName);
        // These base-class fields are set after super; accessConfigProjectId "itemname.id" is the
        // path the engine services read the project id from.
        ruleTypeSelfValue = "ZY";
        ruleTypeSharingValue = "GX";
        accessConfigProjectId = "itemname.id";
    }

    /**
     * @Description 方法重写 - 分录实体是否包含bizname字段
     */
    @Override
    protected Boolean entryEntityIsContainBizName() {
        // The entry entity has no bizname field here, so the base class is told not to use one.
        return false;
    }

    /**
     * @Description 处理公共配置 - 私有主表数据中有的字段同名的，认为覆盖了公共，剔除掉
     * @Param privateAccessConfigList, publicAccessConfigList
     */
    @Override
    protected List<DynamicObject> handlePublicAccessConfig(List<DynamicObject> privateAccessConfigList, List<DynamicObject> publicAccessConfigList, RuleEngineParamDto param) {
        // The iterator allows removal while looping, and the same list is returned. Example:
        // private bizname A, public A and B leaves only B.
        for (Iterator<DynamicObject> iterator = publicAccessConfigList.iterator(); iterator.hasNext(); ) {
            DynamicObject publicAccessConfig = iterator.next();
            // 公共配置的业务名称，私有配置有任意一个相同，则覆盖
            if (privateAccessConfigList.stream().anyMatch(p -> p.getString("bizname").equals(publicAccessConfig.getString("bizname")))) {
                iterator.remove();
            }
        }
        return publicAccessConfigList;
    }

    /**
     * @Description 重写规则配置里规则明细
     * @Param [param, accessConfig]
     */
    @Override
    public List<RuleAccessDetailDto> getRuleAccessDetails(RuleEngineParamDto param, DynamicObject accessConfig) {
        List<RuleAccessDetailDto> ruleAccessDetails = super.getRuleAccessDetails(param, accessConfig);
        for (RuleAccessDetailDto ruleAccessDetail : ruleAccessDetails) {
            // The Long from the list is unboxed against the long project id, so ids are compared
            // by value.
            if(accessProjectIds.stream().anyMatch(p->p == ruleAccessDetail.getAccessConfig().getLong("itemname.id"))){
                ruleAccessDetail.setAdvancedConf("");
                ruleAccessDetail.setAdvancedConfJson("");
            }
        }
        return ruleAccessDetails;
    }

    private Boolean isMatch(IctmRuleEnginParamDto ictmDynRuleEnginParamDto, DynamicObject rule) {
        return ictmDynRuleEnginParamDto.getRulePurpose() == rule.getLong("rulepurpose.id") && ictmDynRuleEnginParamDto.getTransactionType() == rule.getLong("transactiontype.id")  && ictmDynRuleEnginParamDto.getTransactionDirection().equals(rule.getString("transactiondirection")) && "1".equals(rule.getString("enable"));
    }
}
