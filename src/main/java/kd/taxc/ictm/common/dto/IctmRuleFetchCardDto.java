/*
 * Fetch card for one access configuration. It keeps its typed details in its own list and copies
 * each one into the base class's generic detail list. Adding through addDetail keeps the two lists
 * in step. The typed getter is excluded from fastjson serialization, so only the inherited list
 * can carry the details into fastjson output.
 */
package kd.taxc.ictm.common.dto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCardDto;

/**
 * 取数卡片（按接入配置），明细同时保存在通用明细列表中
 */
public class IctmRuleFetchCardDto extends RuleFetchCardDto {

    /**
     * 接入配置id
     */
    private Long accessConfigId;

    /**
     * 接入明细取数明细
     */
    private List<IctmRuleFetchDetailDto> ictmRuleFetchDetailList = new ArrayList<>();

    public IctmRuleFetchCardDto(String cardName, String ruleId, String ruleName, Long fetchOrg, BigDecimal amount, Long accessConfigId) {
        super(cardName, ruleId, ruleName, fetchOrg, amount);
        this.accessConfigId = accessConfigId;
    }

    /**
     * 添加明细，同时加入通用明细列表
     */
    public void addDetail(IctmRuleFetchDetailDto detailDto) {
        // Both adds are required. Skipping either one, or adding straight to one list instead of
        // calling this method, leaves the typed and generic lists out of step.
        ictmRuleFetchDetailList.add(detailDto);
        getRuleFetchDetailList().add(detailDto);
    }

    public Long getAccessConfigId() {
        return accessConfigId;
    }

    @JSONField(serialize = false)
    public List<IctmRuleFetchDetailDto> getIctmRuleFetchDetailList() {
        return ictmRuleFetchDetailList;
    }
}
