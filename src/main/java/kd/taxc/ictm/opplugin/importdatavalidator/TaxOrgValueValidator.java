/*
 * Checks that each imported row's organization number maps to a tax organization whose id is among
 * the taxpayer ids the user is permitted to use. Both lookups run once in the constructor, and
 * each row is then checked in memory.
 */
package kd.taxc.ictm.opplugin.importdatavalidator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;
import kd.taxc.ictm.common.dto.ValidatorResultDto;

/**
 * @description：纳税主体、税务组织一致性校验
 */
public class TaxOrgValueValidator extends AbstractImportDataValidator {

    public static final String ORG_SIGN = "org";
    /**
     * Maps organization number to tax organization id for the numbers passed in.
     */
    public Map<String, Long> taxOrgNumberIdMap;
    /**
     * Permitted ids, computed from every id in the map.
     */
    public List<Long> orgIds;

    public TaxOrgValueValidator(List<String> orgNumbers) {
        // 根据税务组织编码带出当前税务组织下的纳税主体
        this.taxOrgNumberIdMap = IctmTaxOrgCommonBusiness.getTaxOrgNumberIdMap(orgNumbers);
        this.orgIds = IctmTaxOrgCommonBusiness.getTaxcMainOrgIdByOrgIdAndIsTaxpayerWithPerm(taxOrgNumberIdMap.values());
    }

    @Override
    public ValidatorResultDto doValidate(DynamicObject data, Map<String, Object> extendParams) {
        String orgNumber = data.getDynamicObject(ORG_SIGN).getString("number");
        // Fails if the number is unmapped or its id is not permitted; only a row passing both goes
        // on to the next validator.
        if (taxOrgNumberIdMap.get(orgNumber) != null && orgIds.contains(taxOrgNumberIdMap.get(orgNumber))) {
            return doNextValidate(data, extendParams);
        }
        // The organization number fills the %1$s placeholder in the message.
        return new ValidatorResultDto(false, String.format(ResManager.loadKDString("“%1$s”无新增权限或未维护合要求的税务组织信息/纳税主体信息。", "TaxOrgValueValidator_0", "taxc-ictm", new Object[0]), orgNumber));
    }
}
