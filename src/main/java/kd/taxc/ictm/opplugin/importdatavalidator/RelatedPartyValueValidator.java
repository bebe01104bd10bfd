/*
 * Checks each imported row's related party against the related-party records loaded once in the
 * constructor for all the given numbers. A row fails if its party number is absent, if the
 * matching record is disabled, or if its name is the localized non-related-party label while
 * non-related parties are excluded. A row that passes goes to the next validator in the chain.
 */
package kd.taxc.ictm.opplugin.importdatavalidator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.taxc.ictm.business.relatedparty.RelatedPartyBusiness;
import kd.taxc.ictm.common.dto.ValidatorResultDto;

/**
 * @description：关联方信息导入，名称数据和系统平台数据一致性校验
 */
public class RelatedPartyValueValidator extends AbstractImportDataValidator {

    /**
     * When false, rows whose matched party carries the non-related-party name are rejected; when
     * true, that check is skipped.
     */
    private boolean isContainNonRelatedParty;
    public DynamicObject[] relatedParties;

    public RelatedPartyValueValidator(List<String> relatedPartyNumbers, boolean isContainNonRelatedParty) {
        // One query covers every number, so each row is matched in memory by a linear scan over
        // this array.
        relatedParties = RelatedPartyBusiness.getDataByNumbers(relatedPartyNumbers, "id,number,name,type,area,enable,customer,supplier");
        this.isContainNonRelatedParty = isContainNonRelatedParty;
    }

    @Override
    public ValidatorResultDto doValidate(DynamicObject data, Map<String, Object> extendParams) {
        String relatedPartyNumber = data.getDynamicObject("relatedparty").getString("number");
        // This check runs first, so a number that is not maintained is reported as missing before
        // the enabled state is read.
        if(Arrays.stream(relatedParties).noneMatch(p->p.getString("number").equals(relatedPartyNumber))){
            return new ValidatorResultDto(false, ResManager.loadKDString("交易方未在关联方信息菜单当中维护。", "RelatedPartyValueValidator_0", "taxc-ictm", new Object[0]));
        }

        DynamicObject relatedParty = Arrays.stream(relatedParties).filter(p->p.getString("number").equals(relatedPartyNumber)).findFirst().orElse(null);
        // An enable value of "0" marks a disabled record.
        if(relatedParty != null && relatedParty.getString("enable").equals("0")){
            return new ValidatorResultDto(false, ResManager.loadKDString("交易方已在关联方信息菜单当中禁用。", "RelatedPartyValueValidator_1", "taxc-ictm", new Object[0]));
        }

        String relatedPartyName = relatedParty == null ? "" : relatedParty.getString("name");
        // The name is compared with a localized string, so the match depends on the label in the
        // current language.
        if(!isContainNonRelatedParty && relatedPartyName.equals(ResManager.loadKDString("非关联方", "RelatedPartyValueValidator_2", "taxc-ictm", new Object[0]))) {
            return new ValidatorResultDto(false, ResManager.loadKDString("禁止导入非关联交易", "RelatedPartyValueValidator_3", "taxc-ictm", new Object[0]));
        }
        return doNextValidate(data, extendParams);
    }
}
