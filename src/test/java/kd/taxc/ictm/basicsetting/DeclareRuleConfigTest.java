/*
 * Tests the declaration rule config list and bill on data seeded from rule-config-seed.json. It
 * covers the list picker filters and the org handed to new and copied bills. It also covers
 * assigning rules to sharing schemes with their conflict checks, the enable guard for self-use
 * rules, and the bill's defaults, dependent options and save checks.
 */
package kd.taxc.ictm.basicsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.taxc.ictm.HostTestBase;

/** Jobs RC1–RC5: the declaration rule config list and bill. */
public class DeclareRuleConfigTest extends HostTestBase {

    /**
     * Seeds the data and opens the list, which is where the list tests start.
     */
    private String list() {
        return run("seed rule-config-seed.json", "open ictm_declare_rule_config.list");
    }

    /** Selects the rules, asks for sharing schemes and returns the chosen ones from the picker. */
    private String assign(String rules, String schemes) {
        // The schemes chosen in the picker are handed back to the list by "return", which performs
        // the assignment.
        return run("select " + rules, "click specifiedsharing", "select " + schemes, "return");
    }

    /**
     * Joins the rule ids in a stored scheme's ruleentity rows with spaces, giving "" for a scheme
     * with no rules.
     */
    private String schemeRules(long id) {
        StringBuilder b = new StringBuilder();
        for (DynamicObject r : Store.get("ictm_sharing_scheme", id).getDynamicObjectCollection("ruleentity")) {
            b.append(r.getLong("rule.id")).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void rc1ListFiltersOfPurposeAndOrg() {
        list();
        String out = run("f7 rulepurpose");
        // The purpose picker offers 11 and 14 but neither 12 nor 21.
        assertTrue(out, out.contains("id=11 number=RPT") && out.contains("id=14 number=EI") && !out.contains("id=21")
                && !out.contains("id=12"));
        out = run("f7 org");
        // User 1 may pick orgs 100 and 101 but not 102.
        assertTrue(out, out.contains("id=100") && out.contains("id=101") && !out.contains("id=102"));
        // a user with no permitted org is offered none
        RequestContext.get().setCurrUserId(9L);
        out = run("f7 org");
        assertTrue(out, out.contains("picker org") && !out.contains("id=10"));
    }

    @Test
    public void rc2NewAndCopyPassTheCheckedDefaultOrg() {
        list();
        // the bill takes the org the list hands it, not the default org 100
        String out = run("filter org.id 101", "click tblshare");
        assertTrue(out, out.contains("\"取数配置\" params={orgid=101}") && out.contains("ruletype = GX") && out.contains("org = 101"));
        out = run("close", "filter org.id 102", "click tblpriuse");
        // Org 102 is not permitted for user 1 (see the org picker above), so no org is handed on:
        // setnull=true and orgid=null, and the ZY bill shows no org.
        assertTrue(out, out.contains("params={setnull=true, orgid=null}") && out.contains("ruletype = ZY") && !out.contains("org = "));
        // a copy holds the selected rule's data and entry rows, without its id and number
        out = run("close", "filter org.id none", "select 207", "click tblcopy");
        assertTrue(out, out.contains("params={orgid=101}") && out.contains("org = 101") && out.contains("bizname = 商品销售")
                && out.contains("entryentity[0].table = 101") && !out.contains("number = "));
        // Saving the copy adds an enabled row with the copied org, purpose and item.
        assertTrue(run("op save").contains("added: ruletype=GX enable=1 org=101 rulepurpose=11 itemname=31"));
        assertEquals(11, Store.rows("ictm_declare_rule_config").size());
        // a later copy with two rows selected passes no org (the single-row org is not kept)
        out = run("close", "select 201,202", "click tblcopy");
        assertTrue(out, out.contains("params={orgid=null}"));
    }

    @Test
    public void rc3AssignRuleToScheme() {
        list();
        // Assigning rule 202 to scheme 2 succeeds, and the picker listed three schemes.
        String out = assign("202", "2");
        assertTrue(out, out.contains("list billlistap of ictm_sharing_scheme: 3 rows") && out.contains("success: 指定共享方案成功。"));
        assertEquals("202", schemeRules(2));
    }

    @Test
    public void rc3PreChecksAndSchemeConflicts() {
        list();
        // Each pair is a selection and the message that cancels specifiedsharing before the picker
        // opens. The cases are: nothing selected, R03, R04, two rules with the same purpose and
        // item, and rules from different creating orgs.
        String[][] checks = {{"none", "tip: 请选择要执行的数据。"}, {"203", "仅可用规则可指定共享方案，当前数据不符合条件：R03。"},
            {"204", "仅可分配规则可指定共享方案，当前数据不符合条件：R04。"}, {"201,208", "当前数据规则用途及业务/项目相同：R01、R08。"},
            {"202,207", "当前数据创建组织不同，无法批量指定共享方案。"}};
        for (String[] c : checks) {
            String out = run("select " + c[0], "click specifiedsharing");
            assertTrue(out, out.contains(c[1]) && out.contains("click specifiedsharing cancelled"));
        }
        String out = assign("208", "1");
        // Scheme 1 already holds R01 for the same transaction, so R08 is refused.
        assertTrue(out, out.contains("共享规则S01，针对关联交易:商品销售已包含规则R01，不可重复加入规则R08。"));
        out = assign("208", "3");
        // Scheme 3 shares org C3 with scheme 1, which already applies R01 to C3.
        assertTrue(out, out.contains("共享方案S03的共享组织范围包含C3，针对关联交易：商品销售 C3已加入另一共享方案S01并适用其中的规则R01"));
        // S01 (orgs C1, C3) and S02 (C2, C3) overlap on their second org
        out = assign("202", "1,2");
        // Overlapping schemes refuse the whole assignment, so scheme 1 keeps only 201 and scheme 2
        // stays empty.
        assertTrue(out, out.contains("error: 共享方案S01、S02的共享组织范围存在交集。") && !out.contains("[store]"));
        assertEquals("201", schemeRules(1));
        assertEquals("", schemeRules(2));
    }

    @Test
    public void rc4EnableGuardForSelfUseRules() {
        list();
        String out = run("select 209,210", "click tblenable");
        // Rules 209 and 210 share the same creating org, purpose and item, so enabling them
        // together is cancelled.
        assertTrue(out, out.contains("当前数据创建组织+规则用途+业务/项目名称组合值重复：R09、R10。") && out.contains("cancelled"));
        out = run("select 205", "click tblenable");
        // Rule 205 clashes with a self-use rule already enabled for the same org and item.
        assertTrue(out, out.contains("就下列数据同一组织已启用相同业务/项目的自用规则：R04。") && out.contains("cancelled"));
        out = run("select 206", "click tblenable");
        assertTrue(out, out.contains("op enable: success [206]"));
        // The enabled flag is stored as the string "1".
        assertEquals("1", Store.get("ictm_declare_rule_config", 206L).getString("enable"));
    }

    @Test
    public void rc5BillDefaultsPickersAndDependentFields() {
        run("seed rule-config-seed.json");
        String out = run("open ictm_declare_rule_config");
        // A new bill opens in ADDNEW with org 100 and an empty transaction direction list.
        assertTrue(out, out.contains("ADDNEW \"取数配置\"") && out.contains("transactiondirection: options []")
                && out.contains("org = 100"));
        // On a fresh bill the table picker is cancelled, and the content picker asks for a
        // transaction type first.
        assertTrue(run("f7 table").contains("picker table cancelled"));
        out = run("f7 transactioncontent");
        assertTrue(out, out.contains("error: 请先录入交易类型。") && out.contains("cancelled"));
        // That transaction type gives direction options 2 and 3, while type 12 gives 0 and 1.
        out = run("set rulepurpose 11", "set transactiontype 1595684761731487894");
        assertTrue(out, out.contains("transactiondirection: options [2, 3]"));
        out = run("set transactiontype 12", "f7 transactioncontent");
        assertTrue(out, out.contains("options [0, 1]") && out.contains("id=16 number=JYNR01") && !out.contains("id=31"));
        out = run("set itemname 31", "op newentry", "f7 table 0");
        // Item 31 fills bizname 商品销售, and the table picker then offers 101 and 102 but not 103.
        assertTrue(out, out.contains("bizname = 商品销售") && out.contains("id=101") && out.contains("id=102") && !out.contains("id=103"));
        // Table 102 offers two datatype options. Table 101 offers only zjqs and selects it on its
        // own.
        assertTrue(run("set entryentity.table 0 102").contains("datatype: options [zjqs, cysldsqs]"));
        out = run("set entryentity.table 0 101");
        assertTrue(out, out.contains("datatype: options [zjqs]") && out.contains("entryentity[0].datatype = zjqs"));
        out = run("set rulepurpose 14");
        // Changing the purpose clears the item, the bizname and the entry table.
        assertTrue(out, out.contains("itemname cleared") && out.contains("bizname cleared") && out.contains("entryentity[0].table cleared"));
    }

    @Test
    public void rc5SaveChecksMonthAndItemForEi() {
        run("seed rule-config-seed.json", "open ictm_declare_rule_config", "set rulepurpose 14");
        String out = run("op save");
        // With purpose 14 the month is checked first and the item name second.
        assertTrue(out, out.contains("tip: 请按要求填写月份。") && out.contains("op save cancelled"));
        out = run("set month 3", "op save");
        assertTrue(out, out.contains("error: 请先录入项目名称。") && out.contains("op save cancelled"));
        out = run("set itemname 33", "op save");
        // The saved bizname joins the item with the month: item 33 in month 3 gives 工资（3月）.
        assertTrue(out, out.contains("bizname=工资（3月）") && out.contains("enable=1") && out.contains("op save: success"));
        // month 0 is December of the year before
        out = run("set month 0", "op save");
        assertTrue(out, out.contains("bizname=工资（上年12月）"));
    }

    @Test
    public void billOpensForUserWithoutPermittedOrg() {
        run("seed rule-config-seed.json");
        RequestContext.get().setCurrUserId(9L);
        String out = run("open ictm_declare_rule_config");
        // A user with no permitted org gets a new bill with org 0 instead of an exception.
        assertTrue(out, out.contains("opened MainNewTabPage ADDNEW") && out.contains("org = 0") && !out.contains("Exception"));
    }
}
