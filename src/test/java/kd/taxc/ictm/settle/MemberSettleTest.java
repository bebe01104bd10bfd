/*
 * Drives the member-entity settlement screens for one fiscal year through the host's command
 * runner, then checks the stored ictm_member_settle rows and the rule fetch summaries. open seeds
 * member-settle-seed.json, opens the parent form for 2024 and focuses its member list. add and
 * openWithAB then bring in members through the org-structure picker, where structure row 1100
 * stands for org 100, 1200 for 200 and 1300 for 300. Figures are read back from the store through
 * row and amount, so assertions see what was saved, not only what was shown. Adjustments and added
 * members made by earlier commands carry into later ones within a test.
 */
package kd.taxc.ictm.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.taxc.ictm.HostTestBase;

/** Jobs MS1–MS9: member-entity settlement (orgs A=100, B=200, C=300 without exchange table, D=400 not permitted). */
public class MemberSettleTest extends HostTestBase {

    private static final String SETTLE = "ictm_member_settle";

    /** Seeds, opens the fiscal year 2024 and works on its list. */
    private String open() {
        // The year is passed as whole calendar-year dates, and the final focus points later
        // commands at the list inside the form.
        return run("seed member-settle-seed.json", "open ictm_member_entity_settle startdate=2024-01-01 enddate=2024-12-31",
                "focus ictm_member_settle.list");
    }

    /** Adds the members behind the org-structure rows through the picker. */
    private String add(String structureRows) {
        // The closing focus returns to the list after the picker closes, so the next command acts
        // on the list again.
        return run("click addnew", "select " + structureRows, "click save", "focus ictm_member_settle.list");
    }

    /**
     * A and B are added one at a time, so adding B recomputes A's related figures, as ms2 shows.
     */
    private String openWithAB() {
        open();
        add("1100");
        return add("1200");
    }

    /** The 2024 settlement record of the org, or null. */
    private static DynamicObject row(long org) {
        // Skipping id 2 keeps A's 2023 record, which ms7 edits, from being taken as a 2024 row;
        // where an org has several matches, the first stored one is used.
        return Store.rows(SETTLE).stream().filter(r -> r.getLong("org") == org && r.getLong("id") != 2L).findFirst().orElse(null);
    }

    private static long id(long org) {
        return row(org).getLong("id");
    }

    private static String amount(long org, String field) {
        // stripTrailingZeros and toPlainString turn values such as 1500.00 into "1500" and any
        // zero into "0", so assertions can compare plain strings.
        return row(org).getBigDecimal(field).stripTrailingZeros().toPlainString();
    }

    private static List<DynamicObject> summaries(long org) {
        return Store.rows("bdtaxr_rule_fetch_summary").stream().filter(r -> r.getLong("org") == org).collect(Collectors.toList());
    }

    @Test
    public void ms1FiscalYearKeepsWholeYearsAndCurrencyView() {
        // The 2024 list holds only D's seeded record, and the bwb currency view shows no CNY
        // columns.
        String out = open();
        assertTrue(out, out.contains("list billlistap of ictm_member_settle: 1 rows") && out.contains("org.number=D")
                && out.contains("currency = bwb") && !out.contains("allincomecny="));
        // A start date other than 1 January is refused, and no list is opened.
        out = run("focus ictm_member_entity_settle", "set startdate 2024-03-01");
        assertTrue(out, out.contains("error: 会计年度必须为公历整年。") && !out.contains("opened InContainer"));
        // Moving the end date to 2023-12-31 pulls the start to 2023-01-01 and shows that year,
        // where A has a record and D does not.
        out = run("set enddate 2023-12-31");
        assertTrue(out, out.contains("startdate = 2023-01-01") && out.contains("org.number=A") && !out.contains("org.number=D"));
        // clearing a date keeps the year
        assertFalse(run("set enddate null").contains("] enddate"));
        run("set startdate 2024-01-01");
        // The rmb view shows CNY columns instead, with D's 300 as allincomecny.
        out = run("set currency rmb");
        assertTrue(out, out.contains("allincomecny=300") && !out.contains(" allincome=300"));
        assertTrue(run("focus ictm_member_settle.list", "close").contains("[ictm_member_entity_settle] closed"));
    }

    @Test
    public void ms2AddMembersComputesFiguresAndRecomputesOthers() {
        open();
        // With D (400) already a member, the node for org 300 offers only its structure row 1300.
        String out = run("click addnew", "node treeviewap 300");
        assertTrue(out, out.contains("existorgidList=[400]") && out.contains("1 rows\n    #0 id=1300"));
        // the root lists every allowed org again; the chosen items follow the selection
        out = run("node treeviewap -1", "select 1300", "select all");
        assertTrue(out, out.contains("3 rows") && out.endsWith("items [1100=Alpha, 1200=Beta, 1300=Gamma]\n"));
        // The picker returns [300], but C has no exchange table, so saving stops with the error
        // asking for the annual average rate table, and nothing is stored.
        out = run("select 1300", "click save");
        assertTrue(out, out.endsWith("error: 请先前往基础服务云-公共设置-参数配置-系统参数-应用-税务云-关联交易管理维护年平均汇率表。\n")
                && out.contains("items [1300=Gamma]\n") && out.contains("returns [300]") && !out.contains("[store]"));
        out = run("focus ictm_member_settle.list", "click addnew", "click save");
        assertTrue(out, out.contains("error: 请选择对应的组织。"));
        // While A is the only member its related income stays 0.
        run("select 1100", "click save", "focus ictm_member_settle.list");
        assertEquals("1500", amount(100, "allincome"));
        assertEquals("0", amount(100, "relateincome"));
        // existorgidList now holds 400 and 100, so the picker leaves both out.
        out = add("1200");
        assertTrue(out, out.contains("existorgidList=[400,100]"));
        // B joins: A's income with B's related party and its voucher with B's customer (not the unknown supplier)
        assertEquals("1000", amount(100, "relateincome"));
        assertEquals("500", amount(100, "nonrelateincome"));
        assertEquals("60", amount(100, "relatedinvestment"));
        assertEquals("800", amount(200, "allincome"));
        // B's 800 becomes 5680 in CNY (rate 7.1 = 5680 / 800), and its registered capital comes to
        // 710 in CNY.
        assertEquals("5680", amount(200, "allincomecny"));
        assertEquals("710", amount(200, "registeredcapitalcny"));
        assertEquals("乙公司", row(200).getString("taxpayername"));
    }

    @Test
    public void ms2RateEffectiveBeforeTheYearStillConverts() {
        // The 2025 year is opened directly, and B's registered capital still converts to the same
        // 710.
        run("seed member-settle-seed.json", "open ictm_member_entity_settle startdate=2025-01-01 enddate=2025-12-31",
                "focus ictm_member_settle.list");
        add("1200");
        assertEquals("710", amount(200, "registeredcapitalcny"));
    }

    @Test
    public void ms3ChangeMethodHonoursItsValidator() {
        openWithAB();
        // Record 1 is D's, which the change validator rejects, so D keeps gzqs and its 300.
        String out = run("select 1", "click changemethod");
        assertTrue(out, out.contains("当前数据“ D”不符合条件"));
        assertEquals("gzqs", row(400).getString("datagenermethod"));
        assertEquals("300", amount(400, "allincome"));
        // Switching B to sglr zeroes its figures and sets lastamount to 0 in each of its fetch
        // summaries.
        run("select " + id(200), "click changemethod");
        assertEquals("sglr", row(200).getString("datagenermethod"));
        assertEquals("0", amount(200, "allincome"));
        assertTrue(summaries(200).stream().allMatch(s -> s.getBigDecimal("lastamount").signum() == 0));
        // A reset over all rows is refused while B is sglr, because only gzqs rows may be reset.
        out = run("select none", "click resetdata");
        assertTrue(out, out.contains("error: 仅生成方式=规则取数的数据可重置。"));
        // Switching B back to gzqs fetches its 800 again.
        run("select " + id(200), "click changemethod");
        assertEquals("gzqs", row(200).getString("datagenermethod"));
        assertEquals("800", amount(200, "allincome"));
    }

    @Test
    public void ms4DeleteDropsFetchDataAndRecomputes() {
        openWithAB();
        // This user may not delete D's record, so it stays.
        assertTrue(run("select 1", "click tbldel").contains("仅用户有权限的成员实体数据可删除，当前数据不符合条件: “D”。"));
        assertTrue(row(400) != null);
        // Deleting B also drops its rule fetch main rows and recomputes A, whose related income
        // and investment fall back to 0.
        run("select " + id(200), "click tbldel");
        assertTrue(row(200) == null);
        assertTrue(Store.rows("bdtaxr_rule_fetch_main").stream().noneMatch(m -> m.getLong("org") == 200L));
        assertEquals("0", amount(100, "relateincome"));
        assertEquals("0", amount(100, "relatedinvestment"));
    }

    @Test
    public void ms5RetrieveKeepsAdjustmentsResetDropsThemOnlyOnModifiableOrgs() {
        openWithAB();
        // Resetting D is refused for lack of modify permission.
        String out = run("select 1", "click resetdata");
        assertTrue(out, out.contains("仅用户有修改权限的成员实体数据可重置，当前数据不符合条件：D。"));
        // A 200 adjustment in A's allincome drill-down raises it from 1500 to 1700.
        run("select none", "hyperlink allincome " + id(100), "set entryentity.adjustamount 1 200", "click btnok");
        // Retrieving asks for confirmation and keeps manual adjustments, so after "yes" the total
        // is still 1700.
        out = run("click retrievedata");
        assertTrue(out, out.contains("confirm: 重新取数会【保留手工调整数值】"));
        run("answer yes");
        assertEquals("1700", amount(100, "allincome"));
        // "no" leaves the data as it is; "yes" resets, drops the 200 and returns to the fetched
        // 1500.
        run("click resetdata", "answer no");
        assertEquals("1700", amount(100, "allincome"));
        run("click resetdata", "answer yes");
        assertEquals("1500", amount(100, "allincome"));
        // B may only be viewed: neither run touched its figures or fetch history
        assertTrue(summaries(200).stream().allMatch(s -> s.getDynamicObjectCollection("editentryentity").stream()
                .noneMatch(e -> "重置数据".equals(e.getString("editadjustexplain")) || "重新取数".equals(e.getString("editadjustexplain")))));
        // two periods of one org selected together
        run("import ictm_member_settle member-settle-import-halves.json", "op refresh");
        // Both C records are selected at once, their ids joined with commas; imported rows are
        // sglr (see ms8), so the reset is refused.
        out = run("select " + Store.rows(SETTLE).stream().filter(r -> r.getLong("org") == 300L).map(r -> String.valueOf(r.getPkValue()))
                .collect(Collectors.joining(",")), "click resetdata");
        assertTrue(out, out.contains("error: 仅生成方式=规则取数的数据可重置。"));
    }

    @Test
    public void ms6DrillDownAdjustsCellAndTintsIt() {
        openWithAB();
        // A opens in edit mode, with its fetched 1500 as the first entry.
        String out = run("hyperlink allincome " + id(100));
        assertTrue(out, out.contains("operation=edit") && out.contains("entryentity[0].amount = 1500"));
        // 1500 + 200 = 1700, and non-related CNY follows as 1700 - 1000 related = 700.
        run("set entryentity.adjustamount 1 200", "click btnok");
        assertEquals("1700", amount(100, "allincome"));
        assertEquals("700", amount(100, "nonrelateincomecny"));
        // B opens read-only with OK disabled, so clicking OK leaves its 800 unchanged.
        out = run("hyperlink allincome " + id(200));
        assertTrue(out, out.contains("operation=read") && out.contains("enable false: btnok"));
        run("click btnok");
        assertEquals("800", amount(200, "allincome"));
        // Switching the currency view away and back refreshes the list, which now reports A's
        // figures and the tinted cells, the adjusted allincome among them.
        out = run("close", "focus ictm_member_entity_settle", "set currency rmb", "set currency bwb");
        assertTrue(out, out.contains("allincome=1700 relateincome=1000 nonrelateincome=700 relatedinvestment=60 tinted=[relateincome, allincome"));
        // Drilling into D's record is denied with a tip.
        assertTrue(run("focus ictm_member_settle.list", "hyperlink allincome 1").contains("tip: 当前用户无该组织数据下钻弹框权限。"));
    }

    @Test
    public void ms7BillLocksRuleFiguresAndChecksThePeriod() {
        open();
        // D's bill disables the three rule-fetched income fields and also the remark and period
        // fields.
        String out = run("hyperlink org_number 1");
        assertTrue(out, out.contains("enable false: nonrelateincome,relateincome,allincome") && out.contains("enable false: remark,startdate,enddate"));
        // A start in 2025 lies after the 2024 year's end, so the save is cancelled.
        out = run("set startdate 2025-01-01", "op save");
        assertTrue(out, out.contains("error: 数据涵盖期间起位于集团会计年度结束时间后。") && out.contains("op save cancelled"));
        // Back inside the year, the save is still refused because this user may not edit D.
        out = run("set startdate 2024-01-01", "op save");
        assertTrue(out, out.contains("仅用户有权限的成员实体数据可编辑，当前数据不符合条件: “D”。"));
        // In 2023, record 2 (A) is editable: 50 - 20 gives a non-related 30, which is saved, and
        // A's allincome summary takes 50 as its lastamount.
        run("close", "focus ictm_member_entity_settle", "set enddate 2023-12-31");
        out = run("hyperlink org_number 2", "set allincome 50.0", "set relateincome 20.0", "op save");
        assertTrue(out, out.contains("nonrelateincome = 30") && out.contains("op save: success [2]"));
        assertEquals("30", Store.get(SETTLE, 2L).getBigDecimal("nonrelateincome").stripTrailingZeros().toPlainString());
        assertTrue(summaries(100).stream().anyMatch(s -> "ictm_member_settle#allincome".equals(s.getString("reportitem"))
                && new BigDecimal("50").compareTo(s.getBigDecimal("lastamount")) == 0));
    }

    @Test
    public void ms7NewPeriodOfARuleRecordIsRefetched() {
        openWithAB();
        // A July-to-June period is refused as larger than the fiscal year.
        String out = run("hyperlink org_number " + id(100), "set startdate 2023-07-01", "set enddate 2024-06-30", "op save");
        assertTrue(out, out.contains("数据涵盖期间大于会计年度。"));
        // Narrowing A's period to January saves and refetches it, and for that month the related
        // investment is 0.
        run("set startdate 2024-01-01", "set enddate 2024-01-31", "op save", "close");
        assertEquals("0", amount(100, "relatedinvestment"));
        // deleting A leaves the fiscal-year fetch data behind; adding A again merges with them
        run("focus ictm_member_settle.list", "select " + id(100), "click tbldel");
        add("1100");
        assertEquals("1500", amount(100, "allincome"));
    }

    @Test
    public void ms8ImportChecksRowsAndKeysTheFiscalYear() {
        open();
        // Row 2 mixes years in its period, row 3 names an org this user may not edit, and row 4
        // has a negative employee count.
        String out = run("import ictm_member_settle member-settle-import.json");
        assertTrue(out, out.contains("4 rows, 1 saved, 3 failed") && out.contains("row 2: failed: 数据涵盖期间的年份不一致。")
                && out.contains("row 3: failed: 仅用户有权限的成员实体数据可编辑") && out.contains("row 4: failed: 雇员人数不能为负数。"));
        // The one saved row creates C's record as sglr with datasource import and the taxpayer
        // name of the org.
        DynamicObject c = row(300);
        assertEquals("sglr", c.getString("datagenermethod"));
        assertEquals("import", c.getString("datasource"));
        assertEquals("300", amount(300, "nonrelateincome"));
        assertEquals("丙公司", c.getString("taxpayername"));
        // initenddate holds the fiscal year's end while the period itself ends 2024-06-30, as the
        // refreshed list shows.
        assertEquals("2024-12-31", new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getDate("initenddate")));
        assertTrue(run("op refresh").contains("org.number=C startdate=2024-01-01 enddate=2024-06-30"));
        // The imported allincome of 400 is written to C's fetch summary as its lastamount.
        assertTrue(summaries(300).stream().anyMatch(s -> "ictm_member_settle#allincome".equals(s.getString("reportitem"))
                && new BigDecimal("400").compareTo(s.getBigDecimal("lastamount")) == 0));
    }

    @Test
    public void ms9OrgWindowReturnsTheChosenOrgs() {
        run("seed member-settle-seed.json");
        // Opened directly with org 100 excluded, the window lists only 200 and 300; D (400) is not
        // offered.
        String out = run("open ictm_taxorg_settle_window existorgidList=[100]");
        assertTrue(out, out.contains("2 rows\n    #0 id=200") && out.contains("#1 id=300"));
        assertTrue(run("click btnok").contains("error: 请选择对应的组织"));
        // The chosen org comes back as [300], and the window closes.
        out = run("select 300", "click btnok");
        assertTrue(out, out.contains("returns [300]") && out.contains("closed"));
    }
}
