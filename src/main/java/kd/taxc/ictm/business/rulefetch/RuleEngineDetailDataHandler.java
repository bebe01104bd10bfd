/*
 * Callback contract for turning fetched access-detail business data into dynamic-row details. An
 * implementer tags each record that produced a row under the report-item key, and the detail
 * engine builds one cell result from each tagged record.
 */
package kd.taxc.ictm.business.rulefetch;

import java.util.List;

import kd.taxc.ictm.common.dto.RuleAccessDetailDto;

/**
 * 规则引擎明细数据处理：取数后回调处理接入明细的业务数据（如生成动态行明细）
 */
public interface RuleEngineDetailDataHandler {

    /**
     * 处理接入明细的业务数据；每条生成了行的业务数据需以 getReportItemIdKey() 为键写入行标识
     *
     * @param ruleAccessDetails 已查询业务数据的接入明细
     */
    void handleDetailData(List<RuleAccessDetailDto> ruleAccessDetails);

    /**
     * 业务数据中行标识（报表项id）的键
     */
    default String getReportItemIdKey() {
        return "reportItemId";
    }
}
