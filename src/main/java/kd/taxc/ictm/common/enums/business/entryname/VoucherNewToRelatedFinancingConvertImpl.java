/*
 * Groups documents by their matched related party into financing rows, so one RelatedFinancingDto
 * covers every document for a party instead of one per document. A document's party is found
 * through its supplier or customer id. A missing or disabled party falls back to the non-related
 * party, and under purpose "NRPT" any document with an enabled party is skipped. Before building a
 * row, the code reuses one for the same party from existsData, matched on entity name, or one
 * already built in this call, and appends the document's new report-item id to it. Only newly
 * created rows are returned; their amounts and rate start at zero and their dates at null.
 */
package kd.taxc.ictm.common.enums.business.entryname;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.taxc.bdtaxr.common.util.UUID;
import kd.taxc.bdtaxr.common.util.db.DBUtils;
import kd.taxc.ictm.common.dto.OtherTransDetailDto;
import kd.taxc.ictm.common.dto.RelatedFinancingDto;
import kd.taxc.ictm.common.dto.RuleAccessDetailDto;

/**
 * 同期资料-关联交易情况-由打标结果按关联方生成关联融资情况
 */
public class VoucherNewToRelatedFinancingConvertImpl implements DynRowEntityConvert<RelatedFinancingDto> {

    @Override
    public List<RelatedFinancingDto> convertData(RuleAccessDetailDto ruleAccessDetail, Map<String, Object> extendParamMap, String reportItemKey) {
        List<RelatedFinancingDto> result = new ArrayList<>(ruleAccessDetail.getBizDataList().size());

        // The caller must supply both "relatedParties" and, read below, "existsData" in
        // extendParamMap.
        List<DynamicObject> relatedParties = (List<DynamicObject>) extendParamMap.get("relatedParties");
        // 关联交易排除非关联方
        String rulePurposeNumber = ruleAccessDetail.getAccessConfig().getDynamicObject("rulepurpose").getString("number");
        // Unlike the other converters, "NRPT" does not narrow the list here, because it still
        // needs the enabled parties in order to skip their documents.
        if("RPT".equals(rulePurposeNumber)){
            relatedParties = relatedParties.stream().filter(p->p.getLong("id") != NON_RELATED_PARTY_ID).collect(Collectors.toList());
        }
        // 所有已有的关联交易
        List<? extends OtherTransDetailDto> existsData = (List<? extends OtherTransDetailDto>) extendParamMap.get("existsData");
        // 非关联方
        DynamicObject nonRelatedParty = relatedParties.stream().filter(p->p.getLong("id")==NON_RELATED_PARTY_ID).findFirst().orElse(null);

        // Transaction contents are shared by every row created in this call.
        DynamicObjectCollection transactionContent = ruleAccessDetail.getAccessConfig().getDynamicObjectCollection("transactioncontent");
        for (Map<String, Object> bizData : ruleAccessDetail.getBizDataList()) {
            // Both values are unboxed in the filter below, so bizData must hold non-null Longs; 0
            // marks a side that is absent and never matches.
            Long supplier = (Long) bizData.get("supplier");
            Long customer = (Long) bizData.get("customer");
            // 按供应商或客户匹配单据的关联方
            DynamicObject relatedParty = relatedParties.stream()
                    .filter(p->(supplier != 0 && p.getLong("supplier.id")==supplier) || (customer != 0 && p.getLong("customer.id")==customer))
                    .findFirst().orElse(null);
            // Combined with the fallback below, under "NRPT" only documents with no party or a
            // disabled one go on, and all of them land on the non-related party row.
            if(("NRPT".equals(rulePurposeNumber) && relatedParty !=null && relatedParty.get("enable").equals("1"))){
                // 非关联交易，且单据的关联方为启用的，则跳过
                continue;
            }
            if(relatedParty == null || relatedParty.get("enable").equals("0")){
                // 1.单据没有匹配到关联方
                // 2.单据的关联方为未启用
                // 将关联方置为非关联方
                relatedParty = nonRelatedParty;
            }
            // Under "RPT" the non-related party was filtered out above, so nonRelatedParty is null
            // and every document without an enabled matched party is dropped here.
            if(relatedParty == null){
                // 非关联方未维护
                continue;
            }
            long relatedPartyId = relatedParty.getLong("id");
            OtherTransDetailDto existData = null;
            // 优先找已有的数据
            if(existsData.stream().anyMatch(p->p.getEntityName().equals(ruleAccessDetail.getEntityName()) && p.getRelatedPartyId() == relatedPartyId)){
                existData = existsData.stream().filter(p->p.getEntityName().equals(ruleAccessDetail.getEntityName())  && p.getRelatedPartyId() == relatedPartyId).findFirst().get();
            }else if(result.stream().anyMatch(p->p.getRelatedPartyId() == relatedPartyId)){
                // 关联方已存在结果集合，追加reportItemId
                existData = result.stream().filter(p->p.getRelatedPartyId() == relatedPartyId).findFirst().get();
            }
            // 生成行的id
            String reportItemId = UUID.randomUUID();
            // The id is written before a row is chosen, so every document that reaches this point
            // is linked, whether it creates a row or joins one.
            bizData.put(reportItemKey, reportItemId);
            if(existData == null){
                DynamicObject area = relatedParty.getDynamicObject("area");
                Long countryId = 0L;
                String countryName = "";
                if(area != null){
                    countryId = area.getLong("id");
                    countryName = area.getString("projectname");
                }
                // The row id comes from DBUtils instead of the document id, because the row
                // aggregates several documents. Principal and rate start at zero and the dates at
                // null.
                RelatedFinancingDto relatedFinancing = new RelatedFinancingDto(ruleAccessDetail.getEntityName(), DBUtils.getLongId(""),
                        relatedPartyId, relatedParty.getString("name"), countryId, countryName,
                        ruleAccessDetail.getAccessConfig().getLong("itemname.id"),
                        ruleAccessDetail.getAccessConfig().getString("bizname"),
                        transactionContent.stream().map(p -> p.getLong("fbasedataid.id")).collect(Collectors.toList()),
                        transactionContent.stream().map(p -> p.getString("fbasedataid.projectname")).collect(Collectors.toList()),
                        BigDecimal.ZERO, null, null,BigDecimal.ZERO,
                        ruleAccessDetail.getAccessDetailId());
                relatedFinancing.getReportItemId().add(reportItemId);
                result.add(relatedFinancing);
            }else{
                // Appending to an existsData row changes an object the caller holds; that row is
                // not added to result.
                existData.getReportItemId().add(reportItemId);
            }
        }
        return result;
    }

}
