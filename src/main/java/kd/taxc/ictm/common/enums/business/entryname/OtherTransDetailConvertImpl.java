/*
 * Turns each business-data row of a rule-access detail into an OtherTransDetailDto for an enabled
 * related party, after narrowing the party list by rule purpose. The parties come from
 * extendParamMap under "relatedParties". Purpose "RPT" drops the non-related party, "NRPT" keeps
 * only that party, and any other purpose keeps all parties. Each row that is produced gets a fresh
 * random report-item id, which is written back into the source bizData map under reportItemKey and
 * also recorded on the DTO, linking each source row to its report row. Rows whose party is not
 * found or not enabled produce nothing and get no id.
 */
package kd.taxc.ictm.common.enums.business.entryname;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.taxc.bdtaxr.common.util.UUID;
import kd.taxc.ictm.common.dto.OtherTransDetailDto;
import kd.taxc.ictm.common.dto.RuleAccessDetailDto;

/**
 * 同期资料-关联交易情况-关联交易情况明细
 */
public class OtherTransDetailConvertImpl implements DynRowEntityConvert<OtherTransDetailDto> {

    @Override
    public List<OtherTransDetailDto> convertData(RuleAccessDetailDto ruleAccessDetail, Map<String, Object> extendParamMap, String reportItemKey) {
        // Capacity assumes every bizData row yields one DTO; skipped rows leave the list shorter.
        List<OtherTransDetailDto> result = new ArrayList<>(ruleAccessDetail.getBizDataList().size());
        // Unchecked cast: the caller must put a List of related-party DynamicObjects under
        // "relatedParties" for the stream calls below to work.
        List<DynamicObject> relatedParties = (List<DynamicObject>) extendParamMap.get("relatedParties");
        // 关联交易排除非关联方，非关联交易只取非关联方
        String rulePurposeNumber = ruleAccessDetail.getAccessConfig().getDynamicObject("rulepurpose").getString("number");
        // The filtered list replaces only the local variable; the list held in extendParamMap is
        // not changed.
        if("RPT".equals(rulePurposeNumber)){
            relatedParties = relatedParties.stream().filter(p->p.getLong("id") != NON_RELATED_PARTY_ID).collect(Collectors.toList());
        }else if("NRPT".equals(rulePurposeNumber)){
            relatedParties = relatedParties.stream().filter(p->p.getLong("id") == NON_RELATED_PARTY_ID).collect(Collectors.toList());
        }
        // Transaction contents are read once from the access config, so every DTO built in this
        // call carries the same content ids and names.
        DynamicObjectCollection transactionContent = ruleAccessDetail.getAccessConfig().getDynamicObjectCollection("transactioncontent");
        for (Map<String, Object> bizData : ruleAccessDetail.getBizDataList()) {
            Long relatedPartyId = (Long) bizData.get("relatedparty");
            // Linear search by id for each bizData row; if ids repeat, the first party in list
            // order wins.
            DynamicObject relatedParty = relatedParties.stream().filter(p -> p.getLong("id") == relatedPartyId).findFirst().orElse(null);
            if(relatedParty != null && relatedParty.get("enable").equals("1")){
                // 只要启用的的关联方
                DynamicObject area = relatedParty.getDynamicObject("area");
                // Zero and the empty name stand for a party that has no area.
                Long countryId = 0L;
                String countryName = "";
                if(area != null){
                    countryId = area.getLong("id");
                    countryName = area.getString("projectname");
                }
                String reportItemId = UUID.randomUUID();
                OtherTransDetailDto otherTransDetailDto = new OtherTransDetailDto(ruleAccessDetail.getEntityName(), (Long) bizData.get("id"),
                        relatedPartyId,
                        relatedParty.getString("name"),
                        countryId,
                        countryName,
                        ruleAccessDetail.getAccessConfig().getLong("itemname.id"),
                        ruleAccessDetail.getAccessConfig().getString("bizname"),
                        transactionContent.stream().map(p -> p.getLong("fbasedataid.id")).collect(Collectors.toList()),
                        transactionContent.stream().map(p -> p.getString("fbasedataid.projectname")).collect(Collectors.toList()),
                        ruleAccessDetail.getAccessDetailId());
                // This mutates the caller's bizData map, so after the call each converted row
                // holds the id of the report row it feeds; for example, with reportItemKey "k",
                // bizData gains k mapped to the same id that is added to the DTO.
                bizData.put(reportItemKey, reportItemId);
                otherTransDetailDto.getReportItemId().add(reportItemId);
                result.add(otherTransDetailDto);
            }
        }
        return result;
    }

}
