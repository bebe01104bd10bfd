// Stand-in for the tax base module's rule-fetch result service: stores fetch results in the in-memory store.
package kd.taxc.bdtaxr.business.rulefetch;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCardDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCardEditDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchCellSummaryDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;

/**
 * One {@code bdtaxr_rule_fetch_main} row per org, period (skssqq..skssqz) and template id; one
 * {@code bdtaxr_rule_fetch_summary} row per cell (mainid, org, period, reportitem, amounts, cards as JSON in
 * {@code cardjson}, adjustment history in entry {@code editentryentity}).
 */
public class RuleFetchServiceImpl implements RuleFetchService {

    private static final String MAIN = "bdtaxr_rule_fetch_main";
    private static final String SUMMARY = "bdtaxr_rule_fetch_summary";
    private static final String MANUAL_RULE_ID = "0";

    /** The stored result for the dto's main id, else for its org, period and template; null if none. */
    @Override
    public RuleFetchMainDto queryAllMainDataFromDb(RuleFetchMainDto dto) {
        DynamicObject main = findMain(dto);
        if (main == null) {
            return null;
        }
        RuleFetchMainDto result = new RuleFetchMainDto(main.getLong("org"), main.getDate("skssqq"), main.getDate("skssqz"),
                main.getLong("templateid"), main.getString("draftpurpose"));
        result.setRuleFetchMainId(main.getLong("id"));
        result.setTaxareagroup(main.getLong("taxareagroup"));
        result.setDatastatus(main.getString("datastatus"));
        result.setPurpose(main.getString("purpose"));
        result.setDraftId(main.getLong("draftid"));
        for (DynamicObject row : summaryRows(main.getLong("id"))) {
            result.getRuleFetchCellSummaryList().add(toCell(row));
        }
        return result;
    }

    /**
     * Carries the stored adjustments into the new result: per cell (matched by dynamic unique value, else report
     * item) the edit history, each card's adjust amount (matched by rule id) and stored manual cards; then every
     * card total = amount + adjust and every cell with cards gets last amount = sum of card totals.
     */
    @Override
    public RuleFetchMainDto mergeData(RuleFetchMainDto dto, RuleFetchMainDto db) {
        if (db != null) {
            dto.setRuleFetchMainId(db.getRuleFetchMainId());
        }
        for (RuleFetchCellSummaryDto cell : dto.getRuleFetchCellSummaryList()) {
            RuleFetchCellSummaryDto dbCell = db == null ? null : db.getRuleFetchCellSummaryList().stream().filter(p -> sameCell(cell, p)).findFirst().orElse(null);
            if (dbCell != null) {
                cell.setRuleFetchEditList(new ArrayList<>(dbCell.getRuleFetchEditList()));
                for (RuleFetchCardDto dbCard : dbCell.getRuleFetchCardList()) {
                    RuleFetchCardDto card = cell.getRuleFetchCardList().stream().filter(p -> Objects.equals(p.getRuleId(), dbCard.getRuleId())).findFirst().orElse(null);
                    if (card != null) {
                        card.setAdjustAmount(dbCard.getAdjustAmount());
                        card.setAdjustExplain(dbCard.getAdjustExplain());
                    } else if (MANUAL_RULE_ID.equals(dbCard.getRuleId())) {
                        cell.getRuleFetchCardList().add(dbCard);
                    }
                }
            }
            recompute(cell);
        }
        return dto;
    }

    /**
     * Writes the result: main row created or updated; stored cells with the same report items are replaced; with
     * reGetData a fixed-cell result also replaces every other stored fixed cell (dynamic-row cells are kept). A cell
     * without a last amount gets the sum of its card totals (no cards: amount + adjust amount).
     * Returns the main id, or 0 when there is no cell to save.
     */
    @Override
    public long saveFetchResult(RuleFetchMainDto dto, boolean reGetData) {
        if (dto == null || dto.getRuleFetchCellSummaryList() == null || dto.getRuleFetchCellSummaryList().isEmpty()) {
            return 0L;
        }
        long mainId = saveMain(dto);
        Set<String> reportItems = dto.getRuleFetchCellSummaryList().stream().map(RuleFetchCellSummaryDto::getReportItem).collect(Collectors.toSet());
        boolean replaceFixed = reGetData && !dto.isDynamicRowCal();
        for (DynamicObject row : summaryRows(mainId)) {
            if (reportItems.contains(row.getString("reportitem")) || (replaceFixed && !row.getBoolean("dynamicrowcal"))) {
                Store.delete(SUMMARY, row.getPkValue());
            }
        }
        for (RuleFetchCellSummaryDto cell : dto.getRuleFetchCellSummaryList()) {
            if (cell.getLastAmount() == null) {
                cell.setLastAmount(cell.getRuleFetchCardList() == null || cell.getRuleFetchCardList().isEmpty()
                        ? nz(cell.getAmount()).add(nz(cell.getAdjustAmount()))
                        : cell.getRuleFetchCardList().stream().map(p -> nz(p.getTotalAmount())).reduce(BigDecimal.ZERO, BigDecimal::add));
            }
            cell.setRuleFetchMainId(mainId);
            cell.setId(saveCell(dto, cell, null));
        }
        return mainId;
    }

    /** Adds or replaces only the given cells (by report item); other stored cells stay. 0 when nothing to save. */
    @Override
    public long addCellData(RuleFetchMainDto dto) {
        return saveFetchResult(dto, false);
    }

    @Override
    public void delRuleFetchData(Long ruleFetchMainId) {
        if (ruleFetchMainId == null) {
            return;
        }
        summaryRows(ruleFetchMainId).forEach(row -> Store.delete(SUMMARY, row.getPkValue()));
        Store.delete(MAIN, ruleFetchMainId);
    }

    /**
     * Saves manual adjustments made in the fetch dialog: key = summary id, value = JSON object
     * {ruleId: new adjust amount}. Each changed card gets a history entry (pre/post total); the cell's
     * last amount and adjust amount are recomputed.
     */
    @Override
    public void saveRuleFetchAdjustData(Map<String, String> adjustData, String adjustExplain) {
        if (adjustData == null) {
            return;
        }
        for (Map.Entry<String, String> entry : adjustData.entrySet()) {
            DynamicObject row = Store.get(SUMMARY, Long.parseLong(entry.getKey()));
            if (row == null || entry.getValue() == null) {
                continue;
            }
            RuleFetchCellSummaryDto cell = toCell(row);
            JSONObject adjusts = JSON.parseObject(entry.getValue());
            for (RuleFetchCardDto card : cell.getRuleFetchCardList()) {
                BigDecimal adjust = adjusts.getBigDecimal(card.getRuleId());
                if (adjust == null || adjust.compareTo(nz(card.getAdjustAmount())) == 0) {
                    continue;
                }
                BigDecimal pre = nz(card.getAmount()).add(nz(card.getAdjustAmount()));
                card.setAdjustAmount(adjust);
                card.setAdjustExplain(adjustExplain == null ? "" : adjustExplain);
                RuleFetchCardEditDto edit = new RuleFetchCardEditDto();
                edit.setSummaryId(cell.getId());
                edit.setAdjustType("2");
                edit.setRuleName(card.getRuleName());
                edit.setFetchOrg(card.getFetchOrg());
                edit.setPreAdjust(pre);
                edit.setPostAdjust(nz(card.getAmount()).add(adjust));
                edit.setAdjustAmount(edit.getPostAdjust().subtract(pre));
                edit.setAdjustExplain(card.getAdjustExplain());
                edit.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                cell.getRuleFetchEditList().add(edit);
            }
            recompute(cell);
            saveCell(null, cell, row);
        }
    }

    private static void recompute(RuleFetchCellSummaryDto cell) {
        if (cell.getRuleFetchCardList() == null || cell.getRuleFetchCardList().isEmpty()) {
            return;
        }
        BigDecimal last = BigDecimal.ZERO;
        BigDecimal adjust = BigDecimal.ZERO;
        for (RuleFetchCardDto card : cell.getRuleFetchCardList()) {
            card.setTotalAmount(nz(card.getAmount()).add(nz(card.getAdjustAmount())));
            last = last.add(card.getTotalAmount());
            adjust = adjust.add(nz(card.getAdjustAmount()));
        }
        cell.setLastAmount(last);
        cell.setAdjustAmount(adjust);
    }

    private static boolean sameCell(RuleFetchCellSummaryDto cell, RuleFetchCellSummaryDto dbCell) {
        if (cell.getDynamicUniqueValue() != null && !cell.getDynamicUniqueValue().isEmpty()) {
            return cell.getDynamicUniqueValue().equals(dbCell.getDynamicUniqueValue());
        }
        return Objects.equals(cell.getReportItem(), dbCell.getReportItem());
    }

    private static DynamicObject findMain(RuleFetchMainDto dto) {
        if (dto.getRuleFetchMainId() != null && dto.getRuleFetchMainId() != 0L) {
            DynamicObject main = Store.get(MAIN, dto.getRuleFetchMainId());
            if (main != null) {
                return main;
            }
        }
        return Store.rows(MAIN).stream()
                .filter(p -> p.getLong("org") == nz(dto.getOrgId()) && p.getLong("templateid") == nz(dto.getTemplateId())
                        && day(p.getDate("skssqq")).equals(day(dto.getSkssqq())) && day(p.getDate("skssqz")).equals(day(dto.getSkssqz())))
                .findFirst().orElse(null);
    }

    private static long saveMain(RuleFetchMainDto dto) {
        DynamicObject main = findMain(dto);
        if (main == null) {
            main = new DynamicObject(MAIN);
            main.set("createtime", new Date());
        }
        main.set("org", dto.getOrgId());
        main.set("skssqq", dto.getSkssqq());
        main.set("skssqz", dto.getSkssqz());
        main.set("templateid", dto.getTemplateId());
        main.set("draftpurpose", dto.getDraftPurpose());
        main.set("taxareagroup", dto.getTaxareagroup());
        main.set("datastatus", dto.getDatastatus());
        main.set("purpose", dto.getPurpose());
        main.set("draftid", dto.getDraftId());
        main.set("modifytime", new Date());
        long id = ((Number) Store.save(main)).longValue();
        dto.setRuleFetchMainId(id);
        return id;
    }

    /** Writes the cell as a new summary row (dto given) or over the stored row. */
    private static long saveCell(RuleFetchMainDto dto, RuleFetchCellSummaryDto cell, DynamicObject row) {
        if (row == null) {
            row = new DynamicObject(SUMMARY);
            row.set("mainid", dto.getRuleFetchMainId());
            row.set("org", dto.getOrgId());
            row.set("skssqq", dto.getSkssqq());
            row.set("skssqz", dto.getSkssqz());
            row.set("templateid", dto.getTemplateId());
            row.set("dynamicrowcal", dto.isDynamicRowCal());
            row.set("createtime", new Date());
        }
        row.set("ruletable", cell.getRuleTable());
        row.set("ruleid", cell.getRuleId());
        row.set("ruleitem", cell.getRuleItem());
        row.set("reportitem", cell.getReportItem());
        row.set("dynamicuniquevalue", cell.getDynamicUniqueValue());
        row.set("amount", cell.getAmount());
        row.set("originamount", cell.getOriginAmount());
        row.set("adjustamount", cell.getAdjustAmount());
        row.set("lastamount", cell.getLastAmount());
        row.set("cardjson", JSON.toJSONString(cell.getRuleFetchCardList(), SerializerFeature.DisableCircularReferenceDetect));
        List<DynamicObject> edits = row.getDynamicObjectCollection("editentryentity");
        edits.clear();
        for (RuleFetchCardEditDto edit : cell.getRuleFetchEditList() == null ? new ArrayList<RuleFetchCardEditDto>() : cell.getRuleFetchEditList()) {
            DynamicObject e = row.getDynamicObjectCollection("editentryentity").addNew();
            e.set("editadjusttype", edit.getAdjustType());
            e.set("editrulename", edit.getRuleName());
            e.set("editfetchorg", edit.getFetchOrg());
            e.set("editpreadjust", edit.getPreAdjust());
            e.set("editpostadjust", edit.getPostAdjust());
            e.set("editadjustamount", edit.getAdjustAmount());
            e.set("editadjustexplain", edit.getAdjustExplain());
            e.set("editcreator", edit.getCreator());
            e.set("editcreatetime", edit.getCreateTime());
        }
        return ((Number) Store.save(row)).longValue();
    }

    private static RuleFetchCellSummaryDto toCell(DynamicObject row) {
        RuleFetchCellSummaryDto cell = new RuleFetchCellSummaryDto(row.getString("ruletable"), row.getString("ruleid"), row.getString("ruleitem"),
                row.getString("reportitem"), (BigDecimal) row.get("amount"), (BigDecimal) row.get("originamount"));
        cell.setId(row.getLong("id"));
        cell.setRuleFetchMainId(row.getLong("mainid"));
        cell.setAdjustAmount(row.getBigDecimal("adjustamount"));
        cell.setLastAmount((BigDecimal) row.get("lastamount"));
        cell.setDynamicUniqueValue(row.getString("dynamicuniquevalue"));
        String cardJson = row.getString("cardjson");
        cell.setRuleFetchCardList(cardJson == null || cardJson.isEmpty() ? new ArrayList<>() : new ArrayList<>(JSON.parseArray(cardJson, RuleFetchCardDto.class)));
        List<RuleFetchCardEditDto> edits = new ArrayList<>();
        for (DynamicObject e : row.getDynamicObjectCollection("editentryentity")) {
            RuleFetchCardEditDto edit = new RuleFetchCardEditDto();
            edit.setSummaryId(cell.getId());
            edit.setAdjustType(e.getString("editadjusttype"));
            edit.setRuleName(e.getString("editrulename"));
            edit.setFetchOrg(e.get("editfetchorg") == null ? null : e.getLong("editfetchorg"));
            edit.setPreAdjust(e.getBigDecimal("editpreadjust"));
            edit.setPostAdjust(e.getBigDecimal("editpostadjust"));
            edit.setAdjustAmount(e.getBigDecimal("editadjustamount"));
            edit.setAdjustExplain(e.getString("editadjustexplain"));
            edit.setCreator(e.getString("editcreator"));
            edit.setCreateTime(e.getString("editcreatetime"));
            edits.add(edit);
        }
        cell.setRuleFetchEditList(edits);
        return cell;
    }

    private static List<DynamicObject> summaryRows(long mainId) {
        return Store.rows(SUMMARY).stream().filter(p -> p.getLong("mainid") == mainId).collect(Collectors.toList());
    }

    private static String day(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static BigDecimal nz(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    private static long nz(Long value) {
        return value == null ? 0L : value;
    }
}
