/*
 * Collects non-related-party rows from dynamic-row cells passed as context parameters keyed
 * "prefix#row#column". Each such row becomes an OtherTransDetailDto, and the business class's
 * question data is then removed from the list. Subclasses call
 * getNonRelatedPartyOtherTransDetailList and pass its result to getEligibleData.
 */
package kd.taxc.ictm.formplugin.fetchdata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractCodeGetValueBasePlugin;
import kd.taxc.ictm.business.fetchdata.IctmDraftGlobalDynRowListFetchBusiness;
import kd.taxc.ictm.common.dto.OtherTransDetailDto;

public abstract class AbstractIctmNonRelatedPartyFetchPlugin extends AbstractCodeGetValueBasePlugin {

    protected static final String SPLIT_KEY = "#";

    protected static final String CELL_KEY = "cellKey";

    /**
     * Column suffixes of one grid row; they are protected and non-final, so a subclass can point
     * them at other columns.
     */
    protected String relatedPartyColDimension = "qtjymxb_jyf";
    protected String bizNameColDimension = "qtjymxb_ywmc";
    protected String transAmountColDimension = "qtjymxb_jyje";
    protected String IdColDimension = "qtjymxb_id";

    protected List<OtherTransDetailDto> getNonRelatedPartyOtherTransDetailList(String rowDimension) {
        /**
         * 筛选非关联方相关数据
         */
        Map<String, String> contextData = context.getParam().entrySet().stream()
                .collect(Collectors.toMap(k -> k.getKey(), v -> v.getValue().toString()));
        // A row counts only when its related-party cell parses to nonRelatedPartyId;
        // Long.parseLong throws on any non-numeric value in a matching cell.
        List<Map.Entry<String, String>> nonRelatedPartyData = contextData.entrySet().stream().filter(e -> e.getKey().startsWith(rowDimension) && e.getKey().endsWith(relatedPartyColDimension) && Long.parseLong(e.getValue()) == IctmDraftGlobalDynRowListFetchBusiness.nonRelatedPartyId).collect(Collectors.toList());

        List<OtherTransDetailDto> result = new ArrayList<>(nonRelatedPartyData.size());
        for (Map.Entry<String, String> nonRelatedPartyDatum : nonRelatedPartyData) {
            String[] split = nonRelatedPartyDatum.getKey().split(SPLIT_KEY);
            // For key "abc#2#qtjymxb_jyf" this gives "abc#2#", and the row's other cells are read
            // as "abc#2#" plus each column suffix.
            String dataRowDimension = split[0] + SPLIT_KEY + split[1] + SPLIT_KEY;
            String dataId = contextData.get(dataRowDimension + IdColDimension);
            Long id, accessDetailId;
            // An id cell "15,42" yields accessDetailId 15 and id 42; a plain "42" gives id 42 and
            // accessDetailId 0.
            if (dataId.contains(",")) {
                accessDetailId = Long.parseLong(dataId.split(",")[0]);
                id = Long.parseLong(dataId.split(",")[1]);
            } else {
                id = Long.parseLong(dataId);
                accessDetailId = 0L;
            }
            OtherTransDetailDto otherTransDetailDto = new OtherTransDetailDto(
                    id,
                    IctmDraftGlobalDynRowListFetchBusiness.nonRelatedPartyId,
                    contextData.get(dataRowDimension + bizNameColDimension),
                    new BigDecimal(contextData.get(dataRowDimension + transAmountColDimension)),
                    accessDetailId);
            result.add(otherTransDetailDto);
        }
        return result;
    }

    protected List<OtherTransDetailDto> getEligibleData(List<OtherTransDetailDto> nonRelatedPartyOtherTransDetailList) {
        /**
         * 获取问题表中的数据（非关联方问题表）
         */
        Map<String, List<OtherTransDetailDto>> map = new HashMap<>(1);
        map.put("nonRelatedPartyData", nonRelatedPartyOtherTransDetailList);
        // Each DTO whose id is in the returned set is dropped; the others keep their input order.
        Set<Long> questionDataIds = IctmDraftGlobalDynRowListFetchBusiness.getQuestionDataIdList(map);
        /**
         * 非关联方交易数据池中剔除问题表数据
         */
        return nonRelatedPartyOtherTransDetailList.stream().filter(p -> !questionDataIds.contains(p.getId())).collect(Collectors.toList());
    }
}
