/*
 * Cell fetch result that keeps access-configuration cards in a typed list and copies each one into
 * the base class's generic card list. addCard is the only method here that writes both lists. The
 * typed getter is hidden from fastjson serialization.
 */
package kd.taxc.ictm.common.dto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;

/**
 * 单元格取数结果（带接入配置卡片），卡片同时保存在通用卡片列表中
 */
public class IctmRuleFetchCellSummaryDto extends RuleFetchCellSummaryDto {

    /**
     * 接入配置卡片
     */
    private List<IctmRuleFetchCardDto> ictmRuleFetchCardList = new ArrayList<>();

    public IctmRuleFetchCellSummaryDto(String ruleTable, String ruleId, String ruleItem, String reportItem, BigDecimal amount, BigDecimal originAmount) {
        super(ruleTable, ruleId, ruleItem, reportItem, amount, originAmount);
    }

    /**
     * 添加卡片，同时加入通用卡片列表
     */
    public void addCard(IctmRuleFetchCardDto cardDto) {
        // The card must go into both lists so that the typed and generic views hold the same
        // cards.
        ictmRuleFetchCardList.add(cardDto);
        getRuleFetchCardList().add(cardDto);
    }

    @JSONField(serialize = false)
    public List<IctmRuleFetchCardDto> getIctmRuleFetchCardList() {
        return ictmRuleFetchCardList;
    }
}
