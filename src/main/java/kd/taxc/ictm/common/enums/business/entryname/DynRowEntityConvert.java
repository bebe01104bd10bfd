package kd.taxc.ictm.common.enums.business.entryname;

import java.util.List;
import java.util.Map;

import kd.taxc.ictm.common.dto.RuleAccessDetailDto;

/**
 * 取数明细数据转换为动态行数据
 */
public interface DynRowEntityConvert<T> {

    /**
     * 预置的非关联方（编码FGLF）关联方ID
     */
    long NON_RELATED_PARTY_ID = 9000L;

    /**
     * 转换取数明细数据
     *
     * @param ruleAccessDetail 取数明细（含业务数据）
     * @param extendParamMap   扩展参数
     * @param reportItemKey    业务数据中写入报表项ID的key
     */
    List<T> convertData(RuleAccessDetailDto ruleAccessDetail, Map<String, Object> extendParamMap, String reportItemKey);
}
