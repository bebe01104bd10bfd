/*
 * Drives the sharing-scheme card page by passing console command lines to run, then checks the
 * printed output, rows in the Store and the network-control locks. Most tests begin with open,
 * which seeds the schemes and opens the page. Later commands in the same test act on the state
 * that open leaves: the selected card, unsaved edits and held locks. lockHolder reads the mutex
 * directly, so a test can prove which scheme id the current user holds as it switches, saves,
 * deletes and closes. Changing the user id on RequestContext simulates a second editor.
 */
package kd.taxc.ictm.basicsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.mutex.impl.DataMutexImpl;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.taxc.ictm.HostTestBase;

/** Jobs SS1–SS7: the sharing-scheme card page. */
public class SharingSchemeTest extends HostTestBase {

    /**
     * Entity key used both to open the page and as the lock scope in lockHolder, so the two refer
     * to the same entity.
     */
    private static final String ENTITY = "ictm_sharing_scheme";
    /**
     * Leading text of the confirmation the page raises before it leaves edited data. Tests look
     * for this text, or count it, to tell whether the page treats the current card as changed.
     */
    private static final String UNSAVED = "confirm: 检测到您有更改内容";

    /**
     * Seeds and opens in one run call and returns the combined output, so a test can assert on the
     * initial card list and the first loaded card.
     */
    private String open() {
        return run("seed sharing-scheme-seed.json", "open " + ENTITY);
    }

    private static String lockHolder(String id) {
        // Reads the lock on the given data id under the default_netctrl group for this entity. It
        // returns the holder's userid string, or null when there is no lock info, so assertNull
        // means the id is unlocked.
        Map<String, String> info = new DataMutexImpl().getLockInfo(id, "default_netctrl", ENTITY);
        return info == null ? null : info.get("userid");
    }

    @Test
    public void ss1OpenShowsPermittedSchemesWithPermittedOrgs() {
        String out = open();
        // Opening lists the permitted schemes as planentity rows and loads the first one,
        // GXFA0001, into the card fields.
        assertTrue(out, out.contains("planentity[0].carnumber = GXFA0001") && out.contains("planentity[2].carcreateorg = Company D")
                && out.contains("planentity[3].carnumber = GXFA0004") && out.contains("number = GXFA0001"));
        // the scheme of another org with no permitted org, and the unpermitted org C4, stay off the page
        assertFalse(out, out.contains("GXFA0009") || out.contains("org = 103") || out.contains("planentity[4]"));
        // Opening selects scheme 1, so the current user, id 1, must hold its lock.
        assertEquals("1", lockHolder("1"));
    }

    @Test
    public void ss1NoPermittedOrgShowsEmptyState() {
        // Seeds without opening, so the permissions can be removed before the page loads.
        run("seed sharing-scheme-seed.json");
        // Deleting permission rows 1 to 3 leaves the current user with no permitted org when the
        // page is opened afterwards.
        for (long id = 1; id <= 3; id++) {
            Store.delete("perm_userperm", id);
        }
        String out = run("open " + ENTITY);
        // With no permitted org, the empty-state panel shows and no card row exists.
        assertTrue(out, out.contains("visible true: flexnodata") && !out.contains("planentity[0]"));
        // the empty page's create link adds a card; without any permitted org the create org stays empty
        out = run("click labelcreate");
        // The new card gets the next free number, plus one blank rule row and one blank org row.
        // No output line starts with two spaces and an exclamation mark.
        assertTrue(out, out.contains("planentity[0].carnumber = GXFA0005") && out.contains("planentity[0].carcreateorg = \n")
                && out.contains("planentity[0].ruleentity[0] = {}") && out.contains("planentity[0].orgentity[0] = {}")
                && !out.contains("\n  ! "));
    }

    @Test
    public void ss2SwitchMovesLockAndLocksForeignCards() {
        open();
        // Switching to the second card moves the lock: scheme 1 is released and scheme 2 is taken
        // by user 1.
        String out = run("select planentity 1");
        assertTrue(out, out.contains("number = GXFA0002"));
        assertNull(lockHolder("1"));
        assertEquals("1", lockHolder("2"));
        out = run("select planentity 2");
        // The third card's create org is 103, which the first test shows is not permitted, so its
        // data panel, save and delete are disabled.
        assertTrue(out, out.contains("enable false: flexdata,save1,delete1") && out.contains("createorg = 103"));
        // another user holds scheme 4: the card is read-only with a tip, and save is refused
        RequestContext.get().setCurrUserId(2L);
        // User 2 takes the modify lock on scheme 4 before user 1 selects it. The context is
        // switched back so that the following commands run as user 1.
        new DataMutexImpl().require(new MutexLockInfo("4", null, null, ENTITY, "modify", Boolean.FALSE, null));
        RequestContext.get().setCurrUserId(1L);
        out = run("select planentity 3");
        assertTrue(out, out.contains("tip: Bob正在编辑该记录，请稍后再试或联系系统管理员。")
                && out.contains("enable false: planentity[3].vectorap"));
        // The save is cancelled before anything reaches the Store, since there is no [store] line,
        // and user 2 keeps the lock.
        out = run("op save");
        assertTrue(out, out.contains("op save cancelled") && !out.contains("[store]"));
        assertEquals("2", lockHolder("4"));
    }

    @Test
    public void ss2DiscardRestoresCardAndKeepsHiddenOrgsHidden() {
        open();
        // Renaming a card and then switching cards raises the confirmation instead of switching.
        String out = run("set name Renamed", "select planentity 1");
        assertTrue(out, out.contains(UNSAVED));
        // Answering no keeps the current card, so scheme two is not loaded.
        out = run("answer no");
        assertFalse(out, out.contains("name = Scheme two"));
        run("select planentity 1");
        // Answering yes discards the rename, which restores carname in the list, and loads scheme
        // two.
        out = run("answer yes");
        assertTrue(out, out.contains("planentity[0].carname = Scheme one") && out.contains("name = Scheme two"));
        // the restored card shows the permitted orgs only, so it no longer counts as changed
        assertFalse(out, out.contains("org = 103") || out.split(UNSAVED, -1).length > 1);
        // Switching away and back without edits must not prompt, which proves that the restored
        // card matches its saved state.
        out = run("select planentity 0", "select planentity 1");
        assertFalse(out, out.contains(UNSAVED));
    }

    @Test
    public void ss3SearchByNameNumberAndCreateOrg() {
        open();
        // The search matches the create-org name regardless of case and jumps to the matching
        // scheme, GXFA0004.
        String out = run("enter searchap company b");
        assertTrue(out, out.contains("suggestions [Company B]") && out.contains("number = GXFA0004"));
        out = run("enter searchap GXFA");
        // A number prefix suggests all four permitted schemes and selects the first.
        assertTrue(out, out.contains("suggestions [GXFA0001, GXFA0002, GXFA0003, GXFA0004]") && out.contains("number = GXFA0001"));
        // Three more lowercase entries step through the remaining matches. The next entry then
        // reports the last row and loads no card.
        run("enter searchap gxfa", "enter searchap gxfa", "enter searchap gxfa");
        out = run("enter searchap gxfa");
        assertTrue(out, out.contains("tip: 已搜索到最后一行。") && !out.contains("number ="));
        // A term that matches nothing loads no card.
        assertFalse(run("enter searchap zzz").contains("number ="));
    }

    @Test
    public void ss4AddNumbersNewCardWithDefaultOrg() {
        open();
        // Adding while the card is changed is refused with a tip, and the operation is cancelled.
        String out = run("set name Dirty", "op schemeadd");
        assertTrue(out, out.contains("tip: 检测到您有更改内容，请先保存后再新增共享方案。") && out.contains("op schemeadd cancelled"));
        // Org 101 becomes the current org, and restoring the original name clears the changed
        // state so the add goes ahead. The new card's create org defaults to org 101, printed as
        // Company B.
        RequestContext.get().setOrgId(101L);
        out = run("set name Scheme one", "op schemeadd");
        assertTrue(out, out.contains("planentity[4].carnumber = GXFA0005") && out.contains("planentity[4].ruleentity[0] = {}")
                && out.contains("planentity[4].orgentity[0] = {}") && out.contains("planentity[4].carcreateorg = Company B"));
        // Edits on the new card are mirrored into its planentity row, and create org 100 prints as
        // Company A.
        out = run("set name Fresh", "set createorg 100");
        assertTrue(out, out.contains("planentity[4].carname = Fresh") && out.contains("planentity[4].carcreateorg = Company A"));
    }

    @Test
    public void ss5PickersFilterOrgsAndRules() {
        open();
        // The org picker on the fourth card offers orgs 100 and 101 but neither 102 nor 103.
        String out = run("select planentity 3", "f7 org 0");
        assertTrue(out, out.contains("id=100") && out.contains("id=101") && !out.contains("id=102") && !out.contains("id=103"));
        // On a new card, the rule picker offers rules 500, 501, 502 and 506 and hides 503 to 505.
        out = run("op schemeadd", "f7 rule 0");
        assertTrue(out, out.contains("id=500") && out.contains("id=501") && out.contains("id=502") && out.contains("id=506"));
        assertFalse(out, out.contains("id=503") || out.contains("id=504") || out.contains("id=505"));
        // Once row 0 holds rule 500, the picker for that row lists three rows starting at 501, so
        // rule 500 is no longer offered.
        assertTrue(run("close", "set ruleentity.rule 0 500", "f7 rule 0").contains("ictm_declare_rule_config: 3 rows\n    #0 id=501"));
        // Without a create org, opening the rule picker fails with an error and the picker is
        // cancelled.
        out = run("close", "set createorg null", "f7 rule 0");
        assertTrue(out, out.contains("error: 请先选择创建组织。") && out.contains("picker rule cancelled"));
        // The create-org picker still offers org 102, which the org-row picker hid.
        assertTrue(run("f7 createorg").contains("id=102"));
    }

    @Test
    public void ss6SaveNewSchemeThenRefresh() {
        open();
        // A complete new card with rule 506 and org 102 saves with the next number, status C,
        // enable 1 and create org 100.
        String out = run("op schemeadd", "set name New scheme", "set ruleentity.rule 0 506", "set orgentity.org 0 102", "op save");
        assertTrue(out, out.contains("success: 保存成功。") && out.contains("planentity[4].id = ")
                && out.contains("added: number=GXFA0005 name=New scheme status=C enable=1 createorg=100"));
        assertTrue(out, out.contains("ruleentity[0].rule=506") && out.contains("orgentity[0].org=102"));
    }

    @Test
    public void ss6SaveChecks() {
        open();
        run("op schemeadd");
        // A name equal to an existing scheme's name is refused.
        assertTrue(run("set name Scheme two", "op save").contains("error: 名称重复，请修改。"));
        // the empty rule and org rows of a new card are refused with a message
        String out = run("set name New scheme", "op save");
        assertTrue(out, out.contains("error: 共享规则和共享组织不能为空，请修改。") && !out.contains("\n  ! "));
        // Rule rows 500 and 501 together with org 102 are refused with an error that names both
        // rules.
        out = run("set ruleentity.rule 0 500", "op addrule", "set ruleentity.rule 1 501", "set orgentity.org 0 102", "op save");
        assertTrue(out, out.contains("error: 针对“Borrowing”：“Loan”，存在复数规则“R1,R2”，请修改。"));
        // With rule 502, the error names scheme GXFA0004, and nothing is written to the Store.
        out = run("set ruleentity.rule 1 502", "op save");
        assertTrue(out, out.contains("error: 针对“Borrowing”：“Loan”，“C3：Company C”已加入共享方案“GXFA0004”：“Scheme four”并适用其中的规则“R6”，请修改。")
                && !out.contains("[store]"));
        // saving an existing card keeps the orgs the user cannot see
        out = run("set ruleentity.rule 0 506", "op save", "select planentity 0", "set name Scheme one+", "op save");
        // Only scheme 1 is changed, and it carries the new name.
        assertTrue(out, out.contains("ictm_sharing_scheme 1 changed: ") && out.contains("name=Scheme one+"));
        DynamicObject one = Store.get(ENTITY, 1L);
        // Its org rows still number two, and the second one is org 103, which the page never
        // showed.
        assertEquals(2, one.getDynamicObjectCollection("orgentity").size());
        assertEquals(103L, one.getDynamicObjectCollection("orgentity").get(1).getLong("org.id"));
    }

    @Test
    public void ss7DeleteExitAndRelease() {
        open();
        String out = run("select planentity 3", "op schemedelete");
        assertTrue(out, out.contains("[store] ictm_sharing_scheme 4 deleted") && out.contains("number = GXFA0001"));
        assertTrue(run("op schemeadd").contains("carnumber = GXFA0004"));
        out = run("set name Temp", "click bar_close");
        assertTrue(out, out.contains(UNSAVED) && out.contains("click bar_close cancelled"));
        run("answer no");
        out = run("click refresh");
        assertTrue(out, out.contains("planentity[3].carname cleared") && out.contains("number = GXFA0001"));
        assertEquals("1", lockHolder("1"));
        out = run("click bar_close");
        assertTrue(out, out.contains("closed") && !out.contains(UNSAVED));
        assertNull(lockHolder("1"));
    }
}
