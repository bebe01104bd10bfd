/*
 * Fetch detail that adds the access-detail entry ID to the generic fetch detail. Every other
 * argument goes unchanged, in the same order, to the base constructor, and the ID cannot change
 * after construction.
 */
package kd.taxc.ictm.common.dto;

import java.math.BigDecimal;
import java.util.Date;

import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchDetailDto;

/**
 * 取数明细（按接入明细）
 */
public class IctmRuleFetchDetailDto extends RuleFetchDetailDto {

    /**
     * 接入明细id
     */
    private Long detailId;

    public IctmRuleFetchDetailDto(Date startDate, Date endDate, String bizName, Long dataSource, Long amountField, String fetchType, String fetchDirection,
                                  BigDecimal fetchAmount, BigDecimal originAmount, Boolean absolute, String filterCondition, Long detailId) {
        super(startDate, endDate, bizName, dataSource, amountField, fetchType, fetchDirection, fetchAmount, originAmount, absolute, filterCondition);
        this.detailId = detailId;
    }

    public Long getDetailId() {
        return detailId;
    }
}
