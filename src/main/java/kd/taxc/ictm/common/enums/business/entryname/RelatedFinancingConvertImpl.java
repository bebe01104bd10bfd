/*
 * Converts business-data rows into RelatedFinancingDto rows, one for each row whose related party
 * is found in extendParamMap's "relatedParties" and is enabled. Unlike the other-transaction
 * converter, it does not filter parties by rule purpose. It copies the principal and the year
 * start and end dates from bizData and turns the agreed interest rate from a percentage into a
 * fraction. Each produced row gets a random report-item id, stored both in bizData under
 * reportItemKey and in the DTO's id list.
 */
package kd.taxc.ictm.common.enums.business.entryname;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.taxc.bdtaxr.common.util.UUID;
import kd.taxc.ictm.common.dto.RelatedFinancingDto;
import kd.taxc.ictm.common.dto.RuleAccessDetailDto;

/**
 * 同期资料-关联交易情况-关联融资情况
 */
public class RelatedFinancingConvertImpl implements DynRowEntityConvert<RelatedFinancingDto>{

    @Override
    public List<RelatedFinancingDto> convertData(RuleAccessDetailDto ruleAccessDetail, Map<String, Object> extendParamMap, String reportItemKey) {
        List<RelatedFinancingDto> result = new ArrayList<>(ruleAccessDetail.getBizDataList().size());
        // Unchecked cast; the caller must supply the party list under "relatedParties".
        List<DynamicObject> relatedParties = (List<DynamicObject>) extendParamMap.get("relatedParties");
        DynamicObjectCollection transactionContent = ruleAccessDetail.getAccessConfig().getDynamicObjectCollection("transactioncontent");
        for (Map<String, Object> bizData : ruleAccessDetail.getBizDataList()) {
            Long relatedPartyId = (Long) bizData.get("relatedparty");
            // First party whose id equals the row's relatedparty; a missing party or one whose
            // enable value is not "1" yields no row.
            DynamicObject relatedParty = relatedParties.stream().filter(p -> p.getLong("id") == relatedPartyId).findFirst().orElse(null);
            if(relatedParty != null && relatedParty.get("enable").equals("1")){
                // 只要启用的的关联方
                DynamicObject area = relatedParty.getDynamicObject("area");
                // Zero and the empty name are kept when the party has no area.
                Long countryId = 0L;
                String countryName = "";
                if(area != null){
                    countryId = area.getLong("id");
                    countryName = area.getString("projectname");
                }
                String reportItemId = UUID.randomUUID();
                // The stored rate is a percentage; a missing rate becomes zero rather than null.
                BigDecimal agreedInterestRate = (BigDecimal) bizData.get("agreedinterestrate");
                if(agreedInterestRate == null){
                    agreedInterestRate = BigDecimal.ZERO;
                }else{
                    // Scales a percentage to a fraction, e.g. 4.5 becomes 0.045. Division by 100
                    // always has an exact decimal result, so divide without a rounding mode cannot
                    // throw here.
                    agreedInterestRate = agreedInterestRate.divide(new BigDecimal(100));
                }
                // The principal and dates are cast straight from bizData and may be null; the row
                // id is the source row's own id.
                RelatedFinancingDto relatedFinancing = new RelatedFinancingDto(ruleAccessDetail.getEntityName(), (Long) bizData.get("id"),
                        relatedPartyId, relatedParty.getString("name"), countryId, countryName,
                        ruleAccessDetail.getAccessConfig().getLong("itemname.id"),
                        ruleAccessDetail.getAccessConfig().getString("bizname"),
                        transactionContent.stream().map(p -> p.getLong("fbasedataid.id")).collect(Collectors.toList()),
                        transactionContent.stream().map(p -> p.getString("fbasedataid.projectname")).collect(Collectors.toList()),
                        (BigDecimal) bizData.get("principalamount"),
                        (Date) bizData.get("yearstartdate"), (Date) bizData.get("yearenddate"),
                        agreedInterestRate, ruleAccessDetail.getAccessDetailId());
                // Links the source row to the financing row through the same random id.
                bizData.put(reportItemKey, reportItemId);
                relatedFinancing.getReportItemId().add(reportItemId);
                result.add(relatedFinancing);
            }
        }
        return result;
    }

}
