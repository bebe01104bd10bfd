/*
 * Exercises the system-parameter form, its controlling-company menu and the detail stored in row 1
 * of bos_app_param, plus the blacklist task and the licence checks, which are called by class
 * name. Tests seed system-seed.json, open the form, edit menu rows of company org and start date,
 * and read the stored detail back through detail. The holding-company lookup then reads those same
 * rows.
 */
package kd.taxc.ictm.systemparam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.host.Store;
import kd.taxc.ictm.HostTestBase;

/** Jobs SP1–SP2 (system parameters, company menu), OT1 (blacklist task), OT2 (licence gate). */
public class SystemParamTest extends HostTestBase {

    /**
     * Runs the task's execute with a null argument and an empty map.
     */
    private static final String TASK = "call kd.taxc.ictm.business.task.IctmAddAppblackTask execute [null, {}]";

    private String open() {
        return run("seed system-seed.json", "open ictm_systemparam");
    }

    private static Object detail() {
        return Store.get("bos_app_param", 1L).get("controllingcompanydetail");
    }

    @Test
    public void sp1OpenShowsNamesFromStoredJson() {
        String out = open();
        // The names shown are built from the stored detail and joined by spaces.
        assertTrue(out, out.contains("controllingcompany = Company A Company B"));
    }

    @Test
    public void sp1ClosedKeepsEmptiedOrClearedRemovesDetail() {
        open();
        // the menu closed without OK keeps the detail
        String out = run("click controllingcompany", "close");
        assertFalse(out, out.contains("[ictm_systemparam] controllingcompany"));
        // all rows removed and OK: "[]" comes back, the names are cleared and with them the detail
        out = run("click controllingcompany", "op deleteentry", "op deleteentry", "click btnok");
        assertTrue(out, out.contains("returns []") && out.contains("controllingcompany = \n")
                && out.contains("controllingcompanydetail cleared"));
        run("close", "open ictm_systemparam");
        // clearing the names by hand clears the detail in the store
        out = run("set controllingcompany \"\"", "op save");
        assertTrue(out, out.contains("controllingcompanydetail cleared") && out.contains("op save: success"));
        assertNull(detail());
    }

    @Test
    public void sp2OkRefusesEmptyRowAndRepeatedStartDate() {
        open();
        // A new row with only a start date fails the required-field check, and nothing is
        // returned.
        String out = run("click controllingcompany", "op newentry", "set entryentity.startdate 2 2026-01-01", "click btnok");
        assertTrue(out, out.contains("error: 请填写必录项") && !out.contains("returns"));
        // 2025-07-01 repeats row 1's start date, so OK is refused again; the stored detail keeps
        // Company B and never gains Company C.
        out = run("set entryentity.companyorg 2 102", "set entryentity.startdate 2 2025-07-01", "click btnok");
        assertTrue(out, out.contains("error: 存在相同的有效期起，请修改") && !out.contains("returns"));
        assertTrue(String.valueOf(detail()).contains("Company B") && !String.valueOf(detail()).contains("Company C"));
    }

    @Test
    public void sp2MenuRowsOkReturnsRowsAndDatesSurviveReopening() {
        open();
        String out = run("click controllingcompany");
        assertTrue(out, out.contains("entryentity[1].companyorg = 101") && out.contains("entryentity[1].startdate = 2025-07-01"));
        out = run("op newentry", "set entryentity.companyorg 2 102", "set entryentity.startdate 2 2026-01-01", "click btnok");
        assertTrue(out, out.contains("[ictm_company_menu] closed")
                && out.contains("[ictm_systemparam] controllingcompany = Company A Company B Company C"));
        run("op save", "close", "open ictm_systemparam");
        out = run("click controllingcompany");
        assertTrue(out, out.contains("entryentity[2].companyorg = 102") && out.contains("entryentity[2].startdate = 2026-01-01"));
        // the stored rows are read back by the holding-company lookup: the latest start on or before the date
        out = run("call kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness getHoldingCompanyOrgId [\"2025-08-01\"]",
                "call kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness getHoldingCompanyOrgId [\"2026-02-01\"]",
                "call kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness getHoldingCompanyOrgId [\"2023-12-31\"]");
        // 2025-08-01 picks 101 (its row starts 2025-07-01), 2026-02-01 picks 102 (starts
        // 2026-01-01), and 2023-12-31 precedes every start, giving 0.
        assertTrue(out, out.contains("result: 101\n") && out.contains("result: 102\n") && out.contains("result: 0\n"));
    }

    @Test
    public void ot1TaskBlacklistsTheAppOnce() {
        run("seed system-seed.json");
        // The first run adds one blacklist row; the second stores nothing, and 2 rows remain, so
        // the seed already held another.
        String out = run(TASK);
        assertTrue(out, out.contains("[store] bos_app_blacklist 1474718311714763698 added: id=1474718311714763698 appid=1NT97NG7251K appnum=ictm product=1"));
        out = run(TASK);
        assertFalse(out, out.contains("[store]"));
        assertEquals(2, Store.rows("bos_app_blacklist").size());
    }

    @Test
    public void ot2LicenceCheckNeverPassesAndBaseGateIsSkipped() {
        // Both licence checks return false, yet the licence form still opens.
        String out = run("call kd.taxc.ictm.business.license.IctmLicenseTaxcV4FromPlugin checkLicense",
                "call kd.taxc.ictm.common.constant.IctmLicenseConstant isCheckoutIctmLicense", "open ictm_license");
        assertTrue(out, out.contains("checkLicense\n  result: false") && out.contains("isCheckoutIctmLicense\n  result: false")
                && out.contains("[ictm_license] opened") && !out.contains("not opened"));
    }
}
