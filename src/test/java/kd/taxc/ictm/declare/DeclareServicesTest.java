/*
 * Exercises the declaration services by passing call command lines to run and asserting on the
 * printed JSON results and Store writes. The calls are either copied from
 * examples/declare-services.txt through example or built from the prefixes below. Template tests
 * pass a template plus current data and then use locks to read back each cell's locked style and
 * row-delete flag. Check tests compare the returned pass and message objects. Fetch tests compare
 * filled cells, summary rows and stored trace, while hide/show tests follow values through the
 * cache into dynRowForAdd. Seeding happens in a test's first run, and later runs in that test
 * reuse the seeded data.
 */
package kd.taxc.ictm.declare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.taxc.ictm.HostTestBase;

/** DR4-DR8: the declaration services the base module calls, run through the console's call command. */
public class DeclareServicesTest extends HostTestBase {

    /**
     * Seed command that most tests put first in their first run.
     */
    private static final String SEED = "seed declare-services-seed.json";
    /**
     * Call prefix; the JSON argument array is appended after the trailing space, as with CHECK and
     * DYN_ROW.
     */
    private static final String TEMPLATE = "call kd.taxc.ictm.business.declarereport.extension.IctmDeclareReportTemplateServiceImpl parseTemplateByCurrentData ";
    private static final String CHECK = "call kd.taxc.ictm.business.declarereport.extension.IctmDraftButtonCalculateServiceImpl checkButtonCalculate ";
    private static final String DYN_ROW = "call kd.taxc.ictm.common.enums.business.fillformcatalog.OnlyDynRowDataFillFormHideOrShowServiceImpl ";
    /**
     * Org 100's 2024 tax period, used as the first argument of the check calls.
     */
    private static final String PERIOD = "{\"orgId\":100,\"skssqq\":\"2024-01-01\",\"skssqz\":\"2024-12-31\"}";

    /** The example's call lines of the class, in order. */
    private static List<String> example(String cls) throws IOException {
        // Reads the file as UTF-8 and keeps only call lines that contain the class name between a
        // dot and a space. A class whose simple name is a prefix of another's therefore does not
        // match, and each test's index is the call's position in this filtered list.
        return Files.readAllLines(Paths.get("examples/declare-services.txt"), StandardCharsets.UTF_8).stream()
                .filter(l -> l.startsWith("call ") && l.contains("." + cls + " ")).collect(Collectors.toList());
    }

    /** Lock state of each cell in the printed template: true/false, "-" unset; "+" when its row may not be deleted. */
    private static String locks(String out, String... cellKeys) {
        StringBuilder b = new StringBuilder();
        for (String key : cellKeys) {
            // The regex requires the properties in the exact order cellKey, dimensionCell,
            // disabledelrow, style; a cell printed in any other order fails the assert.
            Matcher m = Pattern.compile("\"cellKey\":\"" + Pattern.quote(key)
                    + "\",\"dimensionCell\":true,\"disabledelrow\":(true|false),\"style\":\\{(?:\"locked\":(true|false))?}").matcher(out);
            assertTrue(key + " in " + out, m.find());
            // Group 2 is the locked value, or null when style has no locked key, which prints as
            // '-'. When group 1 is true, '+' is appended, so disabledelrow true with style {}
            // gives '-+'.
            b.append(b.length() > 0 ? " " : "").append(m.group(2) == null ? "-" : m.group(2)).append("true".equals(m.group(1)) ? "+" : "");
        }
        return b.toString();
    }

    /** A one-sheet template of unlocked dimension cells. */
    private static String template(String... cellKeys) {
        // Builds one sheet with one row whose cells all have an empty style, so any locked flag in
        // the output was set by the service.
        return "{\"template\":[{\"rowList\":[[" + java.util.Arrays.stream(cellKeys)
                .map(k -> "{\"cellKey\":\"" + k + "\",\"dimensionCell\":true,\"style\":{}}").collect(Collectors.joining(",")) + "]]}]}";
    }

    @Test
    public void templateLocksCellsByTheCurrentData() throws IOException {
        // The first example call of the template service, run on the seeded data.
        String out = run(SEED, example("IctmDeclareReportTemplateServiceImpl").get(0));
        // not the holding company; US registered and business address (province and city both); CHN system; unlisted
        assertEquals("true true true true true", locks(out, "tbml_gbbg#tbml_gbbgl", "bgqyxxb_zcdzsf#bgqyxxb_zcdzsfl",
                "bgqyxxb_zcdzdjs#bgqyxxb_zcdzdjsl", "bgqyxxb_jydzsf#bgqyxxb_jydzsfl", "bgqyxxb_jydzdjs#bgqyxxb_jydzdjsl"));
        // Four more company-information cells are all locked for this data.
        assertEquals("true true true true", locks(out, "bgqyxxb_djzclx#bgqyxxb_djzclxl", "bgqyxxb_syhjzd#bgqyxxb_syhjzdl",
                "bgqyxxb_ssgpdm#bgqyxxb_ssgpdml", "bgqyxxb_ssjys#bgqyxxb_ssjysl"));
        // shareholder types: empty and ...465 lock, ...464 does not; equity rows: empty name locks
        assertEquals("true - true true -", locks(out, "bgqyxxb_qygdxx1#bgqyxxb_qygdxxdjzclx", "bgqyxxb_qygdxx2#bgqyxxb_qygdxxdjzclx",
                "bgqyxxb_qygdxx3#bgqyxxb_qygdxxdjzclx", "qyxtzb_qyxtzgxhlfpgtop5gd_1#qyxtzb_gxhlje", "qyxtzb_qyxtzgxhlfpgtop5gd_2#qyxtzb_gxhlje"));
        // relationship row 1: party used in a transaction table (locked, row kept), foreign type-464 party; row 2: no party
        assertEquals("-+ true false false false false", locks(out, "glgxb_dynrow#1#glgxb_xhl", "glgxb_dynrow#1#glgxb_glfmcl",
                "glgxb_dynrow#1#glgxb_zjzll", "glgxb_dynrow#1#glgxb_nsrsbhhsfzjhml", "glgxb_dynrow#1#glgxb_qsrql", "glgxb_dynrow#1#glgxb_jzrql"));
        // Row 2 has no party, so its party-name cell stays editable while the four cells after it
        // are locked.
        assertEquals("- false true true true true", locks(out, "glgxb_dynrow#2#glgxb_xhl", "glgxb_dynrow#2#glgxb_glfmcl",
                "glgxb_dynrow#2#glgxb_zjzll", "glgxb_dynrow#2#glgxb_nsrsbhhsfzjhml", "glgxb_dynrow#2#glgxb_qsrql", "glgxb_dynrow#2#glgxb_jzrql"));
        // funds rows share the overseas-amount style: the US party keeps overseas editable, the CN party domestic
        assertEquals("false true true false", locks(out, "glrrandrczjb_zrzjdynrow#1#glrrandrczjb_jwgljyjelx",
                "glrrandrczjb_zrzjdynrow#1#glrrandrczjb_jngljyjelx", "glrrandrczjb_zrzjdynrow#2#glrrandrczjb_jwgljyjelx",
                "glrrandrczjb_zrzjdynrow#2#glrrandrczjb_jngljyjelx"));
    }

    @Test
    public void templateLeavesCellsOpenForHoldingCompanyDomesticAndListed() {
        // Five cells that the seeded example locks, checked here against data that should leave
        // them open.
        String cells = template("tbml_gbbg#tbml_gbbgl", "bgqyxxb_zcdzsf#bgqyxxb_zcdzsfl", "bgqyxxb_jydzsf#bgqyxxb_jydzsfl",
                "bgqyxxb_djzclx#bgqyxxb_djzclxl", "bgqyxxb_ssgpdm#bgqyxxb_ssgpdml");
        // Sets the shareholder type to 7 for rows 1 to 5.
        String shareholders = "\"bgqyxxb_qygdxx1#bgqyxxb_qygdxxgdlx\":\"7\",\"bgqyxxb_qygdxx2#bgqyxxb_qygdxxgdlx\":\"7\","
                + "\"bgqyxxb_qygdxx3#bgqyxxb_qygdxxgdlx\":\"7\",\"bgqyxxb_qygdxx4#bgqyxxb_qygdxxgdlx\":\"7\",\"bgqyxxb_qygdxx5#bgqyxxb_qygdxxgdlx\":\"7\"";
        // Org 200 is the holding company from 2020 and has no tax main; addresses domestic / empty; listed
        String out = run(SEED, TEMPLATE + "[" + cells + ", {\"orgId\":200,\"skssqz\":\"2024-12-31\"}, {}, {}, {"
                + "\"bgqyxxb_zcdzgjdq#bgqyxxb_zcdzgjdql\":\"21\",\"bgqyxxb_jydzgjdq#bgqyxxb_jydzgjdql\":\"\",\"bgqyxxb_ssgs#bgqyxxb_ssgsl\":\"1\","
                + shareholders + "}]");
        // Every result is '-', meaning no locked key was written, rather than locked false.
        assertEquals("- - - - -", locks(out, "tbml_gbbg#tbml_gbbgl", "bgqyxxb_zcdzsf#bgqyxxb_zcdzsfl", "bgqyxxb_jydzsf#bgqyxxb_jydzsfl",
                "bgqyxxb_djzclx#bgqyxxb_djzclxl", "bgqyxxb_ssgpdm#bgqyxxb_ssgpdml"));
        // the same org before its holding period starts is not the holding company
        out = run(TEMPLATE + "[" + template("tbml_gbbg#tbml_gbbgl") + ", {\"orgId\":200,\"skssqz\":\"2019-12-31\"}, {}, {}, {" + shareholders + "}]");
        // A period ending 2019-12-31 falls before the holding period, so the cell locks.
        assertEquals("true", locks(out, "tbml_gbbg#tbml_gbbgl"));
    }

    @Test
    public void buttonChecksThenComputesPrincipalAndYearDates() throws IOException {
        List<String> calls = example("IctmDraftButtonCalculateServiceImpl");
        // Runs the first four example calls together. Each assertion below only looks for its
        // result somewhere in the combined output.
        String out = run(SEED, calls.get(0), calls.get(1), calls.get(2), calls.get(3));
        // One call fails on row 3's rate with an alert that interrupts.
        assertTrue(out, out.contains("result: {\"failType\":\"SHOW_ALERT\",\"interrupt\":true,\"message\":\"“第3行”约定利率非正数，请修改。\",\"pass\":false}"));
        assertTrue(out, out.contains("\"message\":\"请选择要执行的数据\",\"pass\":false}"));
        // A passing check returns an empty message and does not interrupt.
        assertTrue(out, out.contains("result: {\"interrupt\":false,\"message\":\"\",\"pass\":true}"));
        // 5 / 0.05 and 3 / 0.04; the "02" row is row 2
        assertTrue(out, out.contains("\"glzjrt_dynrow#1#glzjrt_jdjebj\":\"100.000000000000000000\""));
        assertTrue(out, out.contains("\"glzjrt_dynrow#2#glzjrt_jdjebj\":\"75.000000000000000000\""));
        // Row 2's start and end dates span the whole of 2024.
        assertTrue(out, out.contains("\"glzjrt_dynrow#2#glzjrt_startdate\":\"2024-01-01\"") && out.contains("\"glzjrt_dynrow#2#glzjrt_enddate\":\"2024-12-31\""));
    }

    @Test
    public void buttonCheckNamesTheRowsOfTheFirstFailingRule() {
        // Rows 1 and 3 are checked; the trailing bracket closes the argument array built below.
        String args = "{\"buttonKey\":\"calcap\",\"checkedList\":[\"1\",\"3\"]}]";
        // rate fine, interest zero / negative on rows 1 and 3
        String out = run(CHECK + "[" + PERIOD + ", {}, {\"glzjrt_dynrow#1#glzjrt_ydll\":\"0.05\",\"glzjrt_dynrow#1#glzjrt_jyjelx\":\"0\","
                + "\"glzjrt_dynrow#3#glzjrt_ydll\":\"1\",\"glzjrt_dynrow#3#glzjrt_jyjelx\":\"-1\"}, " + args);
        // Both failing rows appear in one message, joined in row order.
        assertTrue(out, out.contains("\"message\":\"“第1、3行”交易金额（利息）非正数，请修改。\""));
        // both rules fail: only the rate message
        out = run(CHECK + "[" + PERIOD + ", {}, {\"glzjrt_dynrow#1#glzjrt_ydll\":\"-0.05\",\"glzjrt_dynrow#1#glzjrt_jyjelx\":\"0\","
                + "\"glzjrt_dynrow#3#glzjrt_ydll\":\"1\",\"glzjrt_dynrow#3#glzjrt_jyjelx\":\"2\"}, " + args);
        // The rate rule is checked first, so row 1's negative rate is reported and row 1's zero
        // interest is not.
        assertTrue(out, out.contains("\"message\":\"“第1行”约定利率非正数，请修改。\""));
    }

    @Test
    public void draftDynamicRowsPerPartyWithSummariesAndTrace() throws IOException {
        // The first fetch example builds dynamic rows per party.
        String out = run(SEED, example("IctmDraftGlobalDynamicRowListFetchPlugin").get(0));
        // US party 7 abroad (two rows), CN party 8 at home; the disabled party's 70 is left out
        assertTrue(out, out.contains("\"yxzcsyqjy_jwcrdynrow#1#qtjymxb_jyf\":\"7\",\"yxzcsyqjy_jwcrdynrow#1#qtjymxb_gjdq\":\"22\""));
        assertTrue(out, out.contains("\"yxzcsyqjy_jwcrdynrow#1#qtjymxb_jyje\":\"100.0\",\"yxzcsyqjy_jwcrdynrow#1#qtjymxb_id\":\"2031,401\""));
        // Row 2 of the overseas block holds the US party's second amount, 40.25, which with 100.0
        // makes the 140.25 summary.
        assertTrue(out, out.contains("\"yxzcsyqjy_jwcrdynrow#2#qtjymxb_jyje\":\"40.25\""));
        assertTrue(out, out.contains("\"yxzcsyqjy_jncrdynrow#1#qtjymxb_jyf\":\"8\""));
        assertTrue(out, out.contains("\"yxzcsyqjy_jncrdynrow#1#qtjymxb_jyje\":\"250.5\""));
        assertFalse(out, out.contains("70.0"));
        // vouchers grouped per party: 30 + 20 for party 7, 12 for party 8
        assertTrue(out, out.contains("\"glzjrt_dynrow#1#glzjrt_jyf\":\"7\""));
        assertTrue(out, out.contains("\"glzjrt_dynrow#1#glzjrt_jyjelx\":\"50.0\""));
        assertTrue(out, out.contains("\"glzjrt_dynrow#2#glzjrt_jyjelx\":\"12.0\""));
        // summary: overseas row 1, domestic row 8 of the tangible-asset transfer summary
        assertTrue(out, out.contains("\"yxzcownershipcr_dynrow#1#qtjyhzb_je\":\"140.25\""));
        assertTrue(out, out.contains("\"yxzcownershipcr_dynrow#8#qtjyhzb_je\":\"250.5\""));
        // stored trace of the merged cell: last amount and card total are the whole 50
        assertTrue(out, Pattern.compile("reportitem=glzjrt_dynrow#1#glzjrt_jyjelx dynamicuniquevalue=glzjrt_dynrow#glzjrt_jyjelx#7 "
                + "amount=50 originamount=50 adjustamount=0 lastamount=50 cardjson=.*\"totalAmount\":50\\.0}]").matcher(out).find());
        // split returns one more piece than there are matches, so subtracting one counts exactly
        // five summary rows added.
        assertEquals(5, out.split("\\[store] bdtaxr_rule_fetch_summary \\d+ added").length - 1);
    }

    @Test
    public void draftReFetchWritesTheAdjustedStoredAmountBack() throws IOException {
        // The second fetch example fetches again over the stored summaries.
        String out = run(SEED, example("IctmDraftGlobalDynamicRowListFetchPlugin").get(1));
        // The stored adjustment of 5 lifts the fetched 50 to 55.
        assertTrue(out, out.contains("\"glzjrt_dynrow#1#glzjrt_jyjelx\":\"55.0\""));
        assertTrue(out, out.contains("\"yxzcsyqjy_jwcrdynrow#1#qtjymxb_jyje\":\"100.0\""));
        // The old summary row 92 is deleted and replaced by a row under main id 91 that carries
        // the adjustment.
        assertTrue(out, out.contains("[store] bdtaxr_rule_fetch_summary 92 deleted"));
        assertTrue(out, Pattern.compile("added: mainid=91 .*reportitem=glzjrt_dynrow#1#glzjrt_jyjelx .* adjustamount=5(\\.0)? lastamount=55").matcher(out).find());
    }

    @Test
    public void countryReportRowsPerJurisdictionAndMemberList() throws IOException {
        // The country-report example fills the jurisdiction rows and the member list.
        String out = run(SEED, example("IctmDeclareGBBGDynamicRowListFetchPlugin").get(0));
        // Member settle row 73 is updated with the summed registered capital and non-related
        // income.
        assertTrue(out, out.contains("[store] ictm_member_settle 73 changed: registeredcapitalcny=710 nonrelateincomecny=142"));
        // Prefix shared by the China row's cells; each checked string appends the column suffix
        // and the start of its value.
        String cn = "gbbgsdsshywhdgbfbb_fetch_item#gbbgsdsshywhdgbfbb_";
        // China: Org 100, 200 and 500 summed, related investment 50 taken out of related income, total and profit
        for (String cell : new String[] {"gjdq\":\"21", "fglf\":\"600.00", "glf\":\"311.00", "zj\":\"911.00", "sqlrks\":\"191.00", "gyrs\":\"16"}) {
            assertTrue(cell, out.contains(cn + cell));
        }
        // A second row with total 213.00 and the summed registered capital of 710.00 also appear.
        assertTrue(out, out.contains(cn + "zj\":\"213.00") && out.contains(cn + "zczb\":\"710.00"));
        assertTrue(out, out.contains("gbbgsdsshywhdgbfbb_fetch_yw_item#gbbgsdsshywhdgbfbb_zj\":\"911.00"));
        // The excluded members' names must not appear anywhere.
        assertFalse(out, out.contains("丁公司") || out.contains("戊公司") || out.contains("Wu Co"));
        String m = "gbbgkgqyjtcystmd_fetch_item#gbbgkgqyjtcystmd_";
        assertTrue(out, out.contains(m + "ggjdqdcystmc\":\"丙公司") && out.contains(m + "index\":\"3"));
        assertTrue(out, out.contains("gbbgkgqyjtcystmd_fetch_yw_item#gbbgkgqyjtcystmd_ggjdqdcystmc\":\"Bing Inc"));
        // Each split minus one counts the occurrences of a flag; yf=1 and cg=1 cells together must
        // total two.
        assertEquals(2, out.split(Pattern.quote(m + "yf\":\"1")).length - 1 + out.split(Pattern.quote(m + "cg\":\"1")).length - 1);
    }

    @Test
    public void hiddenDynRowFormIsCachedDeletedAndShownAgain() throws IOException {
        List<String> calls = example("OnlyDynRowDataFillFormHideOrShowServiceImpl");
        String out = run(SEED, calls.get(0));
        // Hiding the form records the first funds row group for deletion.
        assertTrue(out, out.contains("\"dynRowCellListForDel\":{\"glrrandrczjb_zrzjdynrow#1\":[2,1]}"));
        assertTrue(out, out.contains("[{\"cellKey\":\"glrrandrczjb_zrzjdynrow#1#glrrandrczjb_glfmcl\"}]"));
        // The escaped quotes show that the row values were cached as a JSON string inside the
        // printed result.
        assertTrue(out, out.contains("\\\"glrrandrczjb_zrzjdynrow#1#glrrandrczjb_jwgljyjelx\\\":\\\"100\\\""));
        // The other funds block was not cached.
        assertFalse(out, out.contains("{\\\"glrrandrczjb_cczjdynrow"));
        // Showing the form again returns the cached rows as dynRowForAdd, in row order.
        out = run(calls.get(1));
        assertTrue(out, out.contains("\"dynRowForAdd\":{\"glrrandrczjb_zrzjdynrow#1\":[{\"glrrandrczjb_zrzjdynrow#1#glrrandrczjb_glfmcl\":\"7\","
                + "\"glrrandrczjb_zrzjdynrow#1#glrrandrczjb_jwgljyjelx\":\"100\"},{\"glrrandrczjb_zrzjdynrow#2#glrrandrczjb_glfmcl\":\"8\""));
        // an unknown form is left alone
        out = run(calls.get(3));
        // The result holds only empty change sets.
        assertTrue(out, out.contains("[{\"cascadeChangeCellValue\":{},\"changeCells\":{},\"delRowCells\":[],\"dynRowCellListForDel\":{},\"dynRowForAdd\":{}},{},"));
    }

    @Test
    public void formNotInTheHiddenCacheIsShownFromHistory() throws IOException {
        // the cache holds only G107001: G107002 comes from ictm_declare_detail_his
        String out = run(SEED, example("OnlyDynRowDataFillFormHideOrShowServiceImpl").get(2));
        assertTrue(out, out.contains("\"dynRowForAdd\":{\"glrrandrczjb_cczjdynrow#1\":[{")
                && out.contains("\"glrrandrczjb_cczjdynrow#1#glrrandrczjb_jngljyjelx\":\"300\""));
        // another period has no history
        out = run(DYN_ROW + "showForm [{}, {}, {\"orgId\":100,\"skssqq\":\"2023-01-01\",\"skssqz\":\"2023-12-31\"}, \"G107002\"]");
        // The result is an empty change set again.
        assertTrue(out, out.contains("[{\"cascadeChangeCellValue\":{},"));
    }

    @Test
    public void fixedCellFormGetsDefaultsAndItsSavedHistoryBack() throws IOException {
        List<String> calls = example("EquityInvestmentFillFormHideOrShowServiceImpl");
        String out = run(SEED, calls.get(0));
        // The defaults are empty names, with 0 in the country cell for the five top-shareholder
        // rows.
        assertTrue(out, out.contains("\"qyxtzb_qyxtzgxhlfpgtop5gd_1#qyxtzb_gdmc\":\"\"") && out.contains("\"qyxtzb_qyxtzgxhlfpgtop5gd_5#qyxtzb_gjdq\":\"0\""));
        // the replaced values join the existing cache
        assertTrue(out, out.contains("{\\\"G107001\\\":{},\\\"qyxtzb\\\":{\\\"qyxtzb_qyxtzgxhlfpgtop5gd_1#qyxtzb_gdmc\\\":\\\"A Co\\\""));
        // Runs the first history call, the second equity call and the fifth dynamic-row call in
        // one go.
        out = run(example("DeclareDetailHisBusiness").get(0), calls.get(1), example("OnlyDynRowDataFillFormHideOrShowServiceImpl").get(4));
        // History row 51 is updated in place with the cached funds rows.
        assertTrue(out, out.contains("[store] ictm_declare_detail_his 51 changed: value_tag={\"glrrandrczjb_cczjdynrow#1#glrrandrczjb_glfmcl\":\"8\","));
        // A new history row is added for table qyxtzb of org 100's 2024 period.
        assertTrue(out, out.contains("added: orgid=100 startdate=2024-01-01 enddate=2024-12-31 tablenumber=qyxtzb"));
        // The saved shareholder name comes back as a changed cell.
        assertTrue(out, out.contains("\"changeCells\":{\"qyxtzb_qyxtzgxhlfpgtop5gd_1#qyxtzb_gdmc\":\"A Co\"}"));
        assertTrue(out, out.contains("{\"glrrandrczjb_cczjdynrow#2#glrrandrczjb_glfmcl\":\"7\"}]}"));
    }
}
