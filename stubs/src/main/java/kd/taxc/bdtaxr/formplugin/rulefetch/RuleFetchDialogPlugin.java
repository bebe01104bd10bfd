// Stand-in for the tax base module's rule-fetch dialog (form bdtaxr_rule_fetch_dialog) as the opening list uses it.
package kd.taxc.bdtaxr.formplugin.rulefetch;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.bdtaxr.business.rulefetch.RuleFetchServiceImpl;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCardDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;

/**
 * Shows the stored cards of one cell (params org, skssqq, skssqz, templateId, cellid) as rows of entry
 * {@code entryentity} (ruleid, cardname, amount, adjustamount). OK ({@code btnok}, unless param btnok is "false")
 * puts the card adjustments into the opener's page cache "updateCellEntityMap" (summary id -> {ruleId: adjust})
 * and returns {cellid, adjustsumamout (sum of amount + adjust), sourceId}.
 */
public class RuleFetchDialogPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> p = getView().getFormShowParameter().getCustomParams();
        getView().setEnable(!"false".equals(p.get("btnok")), "btnok");
        RuleFetchMainDto db = new RuleFetchServiceImpl().queryAllMainDataFromDb(new RuleFetchMainDto(Long.valueOf(String.valueOf(p.get("org"))),
                DateUtils.stringToDate(String.valueOf(p.get("skssqq"))), DateUtils.stringToDate(String.valueOf(p.get("skssqz"))),
                Long.valueOf(String.valueOf(p.get("templateId"))), null));
        for (RuleFetchCellSummaryDto cell : db == null ? Collections.<RuleFetchCellSummaryDto>emptyList() : db.getRuleFetchCellSummaryList()) {
            if (!String.valueOf(p.get("cellid")).equals(cell.getReportItem())) {
                continue;
            }
            getModel().setValue("summaryid", cell.getId());
            for (RuleFetchCardDto card : cell.getRuleFetchCardList()) {
                int row = getModel().createNewEntryRow("entryentity");
                getModel().setValue("ruleid", card.getRuleId(), row);
                getModel().setValue("cardname", card.getCardName(), row);
                getModel().setValue("amount", card.getAmount(), row);
                getModel().setValue("adjustamount", card.getAdjustAmount(), row);
            }
            return;
        }
    }

    @Override
    public void click(EventObject e) {
        Map<String, Object> p = getView().getFormShowParameter().getCustomParams();
        if ("false".equals(p.get("btnok"))) {
            return;
        }
        JSONObject adjust = new JSONObject();
        BigDecimal sum = BigDecimal.ZERO;
        for (DynamicObject row : getModel().getEntryEntity("entryentity")) {
            adjust.put(row.getString("ruleid"), row.getBigDecimal("adjustamount"));
            sum = sum.add(row.getBigDecimal("amount")).add(row.getBigDecimal("adjustamount"));
        }
        getView().getParentView().getPageCache().put("updateCellEntityMap",
                JSON.toJSONString(Collections.singletonMap(getModel().getDataEntity().getString("summaryid"), adjust.toJSONString())));
        Map<String, Object> result = new HashMap<>();
        result.put("cellid", p.get("cellid"));
        result.put("adjustsumamout", sum.toPlainString());
        result.put("sourceId", p.get("sourceId"));
        getView().returnDataToParent(result);
        getView().close();
    }
}
