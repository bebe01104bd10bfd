package kd.taxc.ictm.associatedledger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormHost;
import kd.bos.host.Metadata;
import kd.bos.host.Store;
import kd.sdk.taxc.itcm.extpoint.IRelateFinanceExtService;
import kd.taxc.ictm.HostTestBase;

/** Jobs LF1–LF6: the related-financing and other-transaction ledgers. */
public class LedgerTest extends HostTestBase {

    /**
     * Interface name of the extension point. A plugin class is registered under this name in
     * Metadata to change the import checks.
     */
    private static final String EXT_POINT = "kd.sdk.taxc.itcm.extpoint.IRelateFinanceExtService";

    /**
     * Most tests start from the seeded data on the financing list, so that hyperlink, select and
     * op commands act on list rows.
     */
    private String seedAndList() {
        return run("seed ledger-seed.json", "open ictm_related_financing.list");
    }

    @Test
    public void lf1NewLedgerDefaultsAndViewLock() {
        // A new ledger defaults its year to January 1 of last year. The test computes it the same
        // way so it follows the current date.
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        String out = run("seed ledger-seed.json", "open ictm_related_financing");
        assertTrue(out, out.contains("org = 101") && out.contains("taxorg = 101") && out.contains("year = " + lastYear + "-01-01"));
        // Changing org copies it into taxorg.
        assertTrue(run("set org 102").contains("taxorg = 102"));
        // a cleared org leaves taxorg as it was
        assertFalse(run("set org null").contains("taxorg"));
        out = run("open ictm_related_financing.list", "hyperlink number 301");
        // Record 301, opened from the list in view status without a modify grant, gets btnsave
        // disabled.
        assertTrue(out, out.contains("enable false: btnsave"));
        out = run("set transactiondesc 改", "click btnsave");
        // A click on the disabled button is refused, and the missing "[store]" shows nothing was
        // written.
        assertTrue(out, out.contains("click btnsave refused: disabled") && !out.contains("[store]"));
    }

    @Test
    public void lf1SaveStaysEnabledWithModifyPermissionOrOutsideViewStatus() {
        seedAndList();
        // A new record is not in view status, so save stays enabled without any grant.
        assertFalse(run("op new").contains("enable false"));
        run("close");
        // A perm_userperm row for user 1 on org 101 grants permission item 4715a0df000000ac. With
        // it, save stays enabled on a record opened in view status.
        DynamicObject grant = new DynamicObject("perm_userperm");
        grant.set("user", 1L);
        grant.set("org", 101L);
        grant.set("permitem", "4715a0df000000ac");
        Store.save(grant);
        String out = run("hyperlink number 301");
        assertTrue(out, out.contains("opened MainNewTabPage VIEW pk=301") && !out.contains("enable false"));
        out = run("set transactiondesc 改", "click btnsave");
        assertTrue(out, out.contains("ictm_related_financing 301 changed: transactiondesc=改"));
    }

    @Test
    public void lf2SaveChecksDatesThenConfirmsDuplicate() {
        seedAndList();
        // Start date 2022-05-01 falls before the 2023 year start, so the save is cancelled with an
        // error and never reaches the duplicate check.
        String out = run("op new", "set relatedparty 201", "set year 2023-01-01", "set interestamount 5000",
                "set transactiondesc 借款利息", "set yearstartdate 2022-05-01", "set yearenddate 2023-06-30", "op save");
        assertTrue(out, out.contains("error: 年内占用起始日位于年度开始前。") && out.contains("op save cancelled"));
        // Once the dates fit the year, the record matches a seeded one. Save then asks for
        // confirmation and writes nothing until it is answered.
        out = run("set yearstartdate 2023-02-01", "op save");
        assertTrue(out, out.contains("confirm: 检测到交易疑似重复，请确认是否保存。") && !out.contains("[store]"));
        // Answering yes saves, closes the form and reports success on the list. The unset rate and
        // principal are stored as 0, and the new record gets masterid 1000003.
        out = run("answer yes");
        assertTrue(out, out.contains("[ictm_related_financing.list] success: 保存成功。")
                && out.contains("[ictm_related_financing] closed") && out.contains("added: agreedinterestrate=0 principalamount=0")
                && out.contains("masterid=1000003"));
        assertEquals(4, Store.rows("ictm_related_financing").size());
    }

    @Test
    public void lf2SaveEdgeCases() {
        seedAndList();
        // "no" keeps the form open and saves nothing
        String out = run("op new", "set relatedparty 201", "set year 2023-01-01", "set interestamount 5000",
                "set transactiondesc 借款利息", "op save", "answer no");
        assertTrue(out, out.contains("answered Cancel") && !out.contains("[store]") && !out.contains("closed"));
        // another amount is no duplicate; only one date set, end before start
        out = run("set interestamount 4000", "set yearenddate 2023-06-30", "op save");
        // With only the end date set, the missing start date is reported first.
        assertTrue(out, out.contains("error: 年内占用起始日为空。"));
        out = run("set yearstartdate 2023-07-01", "op save");
        // End 2023-06-30 falls before start 2023-07-01.
        assertTrue(out, out.contains("error: 年内占用截止日位于年内占用起始日前。"));
        // Equal start and end dates are accepted.
        assertTrue(run("set yearstartdate 2023-06-30", "op save").contains("success: 保存成功。"));
        // no description: no duplicate query, saved and closed
        out = run("op new", "set relatedparty 202", "set interestamount 100", "op save");
        assertTrue(out, !out.contains("Exception") && out.contains("success: 保存成功。")
                && out.contains("[ictm_related_financing] closed"));
        // Two saves on top of the seeded rows make five.
        assertEquals(5, Store.rows("ictm_related_financing").size());
        // a record saved from the form is found as the duplicate of a new one, but not of itself
        out = run("op new", "set relatedparty 201", "set year 2023-01-01", "set interestamount 4000",
                "set transactiondesc 借款利息", "op save", "answer no", "close");
        assertTrue(out, out.contains("confirm: 检测到交易疑似重复，请确认是否保存。"));
        // op refresh reloads the list so that record 1000003, saved earlier in this test, can be
        // opened. Saving it unchanged skips the confirmation.
        out = run("op refresh", "hyperlink number 1000003", "op save");
        assertTrue(out, !out.contains("confirm:") && out.contains("success: 保存成功。"));
    }

    @Test
    public void lf3BatchEditRateAndDates() {
        seedAndList();
        // Records 301 and 303 belong to different years, so batch edit is refused before the modal
        // opens.
        assertTrue(run("select 301,303", "op batchedit").contains("error: 仅年度相同的数据允许批量编辑，请重新选择。"));
        String out = run("select 301,302", "op batchedit");
        assertTrue(out, out.contains("[ictm_financing_batchedit] opened Modal") && out.contains("year=2023"));
        out = run("set agreedinterestrate 5", "set yearstartdate 2023-03-01", "set yearenddate 2024-01-31", "click btnok");
        // End date 2024-01-31 is past the 2023 year end, so no selected record is written.
        assertTrue(out, out.contains("error: 年内占用截止日位于年度结束后。") && !out.contains("[store]"));
        out = run("set yearenddate 2023-09-30", "click btnok");
        assertTrue(out, out.contains("success: 批量编辑成功。")
                && out.contains("302 changed: agreedinterestrate=5 yearstartdate=2023-03-01 yearenddate=2023-09-30"));
        // empty rate and dates clear the stored values (rate 0)
        run("select 303", "op batchedit");
        out = run("click btnok");
        assertTrue(out, out.contains("ictm_related_financing 303 changed: agreedinterestrate=0"));
    }

    @Test
    public void lf4CalculatePrincipal() {
        seedAndList();
        // Record 302 has no agreed rate, so the whole calculation is refused. Nothing is written,
        // not even for 303.
        String out = run("select 302,303", "op calcap");
        assertTrue(out, out.contains("tip: “交易编号:RF-002”未维护约定利率（%），不允许计算年化本金。") && !out.contains("[store]"));
        out = run("select 301,303", "op calcap");
        // With rates present, principal is stored and the in-year dates are set to the record's
        // whole year: 2023 for 301, 2024 for 303.
        assertTrue(out, out.contains("success: 计算年化本金成功。")
                && out.contains("301 changed: principalamount=125000 yearstartdate=2023-01-01 yearenddate=2023-12-31")
                && out.contains("303 changed: principalamount=50000 yearstartdate=2024-01-01 yearenddate=2024-12-31"));
        // The stored principal has scale 2.
        assertEquals("125000.00", Store.get("ictm_related_financing", 301L).getBigDecimal("principalamount").toPlainString());
    }

    @Test
    public void lf5FinancingImportChecks() {
        // Rows 2 to 7 each fail on a different rule: org permission, disabled party, non-related
        // transaction, principal ≤ 0, start before the year, and empty start.
        String out = run("seed ledger-seed.json", "import ictm_related_financing ledger-financing-import.json");
        assertTrue(out, out.contains("7 rows, 1 saved, 6 failed") && out.contains("row 1: saved")
                && out.contains("row 2: failed: “ORG03”无新增权限或未维护合要求的税务组织信息/纳税主体信息。")
                && out.contains("row 3: failed: 交易方已在关联方信息菜单当中禁用。")
                && out.contains("row 4: failed: 禁止导入非关联交易")
                && out.contains("row 5: failed: 本金金额≤0")
                && out.contains("row 6: failed: 交易年内占用起始日位于年度开始前。")
                && out.contains("row 7: failed: 交易年内占用起始日为空。"));
    }

    @Test
    public void lf6OtherTransactionImportChecks() {
        String out = run("seed ledger-seed.json", "import ictm_other_transdetail ledger-other-import.json");
        // Rows 2 to 4 are duplicates within the file, and row 5 duplicates data already stored.
        assertTrue(out, out.contains("7 rows, 1 saved, 6 failed") && out.contains("row 1: saved")
                && out.contains("row 5: failed: 与系统现有交易数据重复。")
                && out.contains("row 6: failed: 交易金额≤0")
                && out.contains("row 7: failed: “ORG03”"));
        // every row of an in-batch duplicate group is refused, the one with amount 0 included
        for (int row = 2; row <= 4; row++) {
            assertTrue(out, out.contains("row " + row + ": failed: 存在税务组织+年度+关联方+交易描述一致的重复数据。"));
        }
        // Only row 1 is added to the existing data.
        assertEquals(2, Store.rows("ictm_other_transdetail").size());
    }

    /** An extension that switches off the duplicate and amount checks. */
    public static class ChecksOff implements IRelateFinanceExtService {
        @Override
        public boolean isCheckAmont() {
            return false;
        }

        @Override
        public boolean isCheckSameRecord() {
            return false;
        }
    }

    @Test
    public void importWithChecksSwitchedOffStillChecksOrgPartyAndDates() {
        // Registering the class name under "plugins" on the extension point's metadata makes the
        // imports use ChecksOff.
        Metadata.of(EXT_POINT).setProperty("plugins", ChecksOff.class.getName());
        try {
            String out = run("seed ledger-seed.json", "import ictm_other_transdetail ledger-other-import.json");
            // duplicates and amounts pass; the org check still runs
            assertTrue(out, out.contains("7 rows, 6 saved, 1 failed") && out.contains("row 7: failed: “ORG03”"));
            out = run("import ictm_related_financing ledger-financing-import.json");
            // Row 5, whose principal is ≤ 0, now saves, while rows 3 and 6 still fail the party
            // and date checks.
            assertTrue(out, out.contains("row 5: saved") && out.contains("row 3: failed: 交易方已在关联方信息菜单当中禁用。")
                    && out.contains("row 6: failed: 交易年内占用起始日位于年度开始前。"));
        } finally {
            // The finally block removes the plugin and resets the form host, so later tests run
            // with the default checks even if an assertion fails.
            Metadata.of(EXT_POINT).remove("plugins");
            FormHost.reset();
        }
    }
}
