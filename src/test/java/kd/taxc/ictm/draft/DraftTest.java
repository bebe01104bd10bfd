/*
 * Drives the draft edit page, the draft list and the bill-number service against draft-seed.json,
 * checking printed output and Store rows. Edit-page tests open a draft in VIEW status and fetch
 * data. They then inspect the filled cells and the summary and main rows the fetch writes. List
 * tests select drafts and generate declarations, which must happen one at a time and never for a
 * period that already has one. Some tests edit Store rows directly between runs to set up cases
 * the seed lacks.
 */
package kd.taxc.ictm.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.taxc.ictm.HostTestBase;

/** Jobs DR1–DR3: the draft edit page, the draft list and the draft bill number. */
public class DraftTest extends HostTestBase {

    /**
     * Call prefix for the bill-number service. The arguments are start date, end date, org id as a
     * string and a fourth value that may be {} or null.
     */
    private static final String BILL_NUMBER = "call kd.taxc.ictm.business.declarereport.extension.IctmDeclareDraftServiceImpl getBillNumber ";

    private String openDraft(long pk) {
        // VIEW status matters because generation is offered only in view mode.
        return run("seed draft-seed.json", "open ictm_draft_edit " + pk + " status=VIEW");
    }

    @Test
    public void dr1FetchNumbersTheDraftFillsCellsAndSavesTrace() {
        openDraft(501);
        String out = run("click getdata");
        // draft 501 has no bill number: one is made from the tax org's number and the year
        assertTrue(out, out.contains("billno = RPTF-WP-ORG100-2024"));
        // month-1 rule: January rows only; shared rule without month: whole year, paid direction; royalties: all
        // payments, of which those to the related party's supplier
        assertTrue(out, out.contains("cells {dwzfkxqkb_tqsyf#dwzfkxqkb_jwzfje=420.00, dwzfkxqkb_tqsyf#dwzfkxqkb_zfjwglfje=300.00, "
                + "qyxtzqk_curyear_jan#qyxtzqk_ye=350.50, zcb_glcw#zcb_je=-390.75}"));
        // Sorts the report items of all summary rows so the assertion does not depend on write
        // order; each filled cell leaves exactly one row.
        List<String> items = Store.rows("bdtaxr_rule_fetch_summary").stream().map(r -> r.getString("reportitem")).sorted()
                .collect(Collectors.toList());
        assertEquals("[dwzfkxqkb_tqsyf#dwzfkxqkb_jwzfje, dwzfkxqkb_tqsyf#dwzfkxqkb_zfjwglfje, qyxtzqk_curyear_jan#qyxtzqk_ye, "
                + "zcb_glcw#zcb_je]", items.toString());
        // The fetch writes a single main row.
        assertEquals(1, Store.rows("bdtaxr_rule_fetch_main").size());
        // a draft with a number keeps it; an org without rules fetches nothing
        run("close", "open ictm_draft_edit 502 status=VIEW");
        out = run("click getdata");
        assertTrue(out, out.contains("cells {}") && !out.contains("billno"));
        // Draft 502's stored bill number is unchanged.
        assertEquals("RPTF-WP-ORG200-2024", Store.get("tpo_declare_main", 502L).getString("billno"));
    }

    @Test
    public void dr1RefetchKeepsAdjustmentsAndMarksTheEvent() {
        openDraft(501);
        run("click getdata");
        // Picks the summary row of rule 201 to adjust.
        DynamicObject cell = Store.rows("bdtaxr_rule_fetch_summary").stream()
                .filter(r -> "201".equals(r.getString("ruleid"))).findFirst().get();
        // Stores an adjustment of 10, keyed by rule 201, against that summary row's primary key.
        run("call kd.taxc.bdtaxr.business.rulefetch.RuleFetchServiceImpl saveRuleFetchAdjustData [{\"" + cell.getPkValue()
                + "\":\"{\\\"201\\\":10}\"}, \"fix\"]");
        String out = run("click regetdata");
        // Fetching again adds the 10 to 350.50, giving 360.50, and tags the cells with the
        // regetdata event.
        assertTrue(out, out.contains("cells {customEvent=regetdata, ") && out.contains("qyxtzqk_curyear_jan#qyxtzqk_ye=360.50"));
        // There are still four summary rows, so fetching again replaces rows rather than adding to
        // them.
        assertEquals(4, Store.rows("bdtaxr_rule_fetch_summary").size());
    }

    @Test
    public void dr1GenerateOnlyInViewModeAndNeverTwice() {
        openDraft(501);
        // Edit mode hides the generate button, and cancel shows it again.
        assertTrue(run("op edit").contains("visible false: createdeclare"));
        assertTrue(run("click cancel").contains("visible true: createdeclare"));
        String out = run("op createdeclare");
        // The period goes out as yyyy-MM-dd strings, with template type gljysb.
        assertTrue(out, out.contains("[ictm_declare_report] opened MainNewTabPage ADDNEW params={orgid=100, skssqz=2024-12-31, "
                + "templatetype=gljysb, skssqq=2024-01-01}"));
        // Both the declaration tab and the draft are closed before draft 502 is opened, since
        // 502's period already has a declaration.
        run("close", "close", "open ictm_draft_edit 502 status=VIEW");
        out = run("op createdeclare");
        assertTrue(out, out.contains("error: 当前组织所属税期已编制申报表“RPTF-ORG200-2024”，禁止重复生成。")
                && !out.contains("ictm_declare_report"));
    }

    @Test
    public void dr2ListShowsDraftsAndGeneratesOneAtATime() {
        String out = run("seed draft-seed.json", "open ictm_draft_list.list");
        // the declaration 503 in the same table is not listed
        assertTrue(out, out.contains("list billlistap of tpo_declare_main: 2 rows") && !out.contains("id=503"));
        // Selecting two drafts is refused and the operation is cancelled.
        out = run("select 501,502", "op createdeclare");
        assertTrue(out, out.contains("error: 不支持批量生成申报表，请重新选择。") && out.contains("op createdeclare cancelled"));
        out = run("select 502", "op createdeclare");
        assertTrue(out, out.contains("禁止重复生成") && !out.contains("opened"));
        // the period goes to the declaration page as yyyy-MM-dd, as from the edit page
        out = run("select 501", "op createdeclare");
        assertTrue(out, out.contains("params={orgid=100, skssqz=2024-12-31, templatetype=gljysb, skssqq=2024-01-01}"));
    }

    @Test
    public void dr2HyperlinkOpensTheDeclarationWithTaxAuthority() {
        String out = run("seed draft-seed.json", "open ictm_draft_list.list", "hyperlink sbbid_billno 502");
        // declaration 503 has no tax authority: the most recently modified one of its org (draft 502's 901, not 500's 902)
        assertTrue(out, out.contains("entryid=503") && out.contains("readonly=true") && out.contains("from=history")
                && out.contains("declarestatus=declared") && out.contains("taxauthority=901") && out.contains("billno=RPTF-ORG200-2024"));
        // no tax authority anywhere for the org: 0
        Store.delete("tpo_declare_main", 502L);
        // With 502 deleted, draft 501 is linked to declaration 503, which is moved to org 100, so
        // the hyperlink runs for an org where the test expects tax authority 0.
        DynamicObject draft = Store.get("tpo_declare_main", 501L);
        draft.set("sbbid", 503L);
        Store.save(draft);
        DynamicObject declaration = Store.get("tpo_declare_main", 503L);
        declaration.set("org", 100L);
        Store.save(declaration);
        out = run("close", "close", "open ictm_draft_list.list", "hyperlink sbbid_billno 501");
        assertTrue(out, out.contains("orgid=100") && out.contains("taxauthority=0"));
    }

    @Test
    public void dr3BillNumberFromTaxOrgAndYear() {
        run("seed draft-seed.json");
        // Tax org 200's number and the start year 2024 form the number.
        assertTrue(run(BILL_NUMBER + "[\"2024-03-01\",\"2024-12-31\",\"200\",{}]").contains("result: \"RPTF-WP-ORG200-2024\""));
        // org 300 has no tax org; org 100's tax org is not in the CHN taxation system once its entry is gone
        assertTrue(run(BILL_NUMBER + "[\"2023-01-01\",\"2023-12-31\",\"300\",{}]").contains("result: \"RPTF-WP-0-2023\""));
        // Clearing the tax org's entries leaves org 100 outside the CHN taxation system, so 0 is
        // used. The year comes from the start date even when the end date is null.
        DynamicObject taxOrg = Store.get("bastax_taxorg", 100L);
        taxOrg.getDynamicObjectCollection("entryentity").clear();
        Store.save(taxOrg);
        assertTrue(run(BILL_NUMBER + "[\"2024-01-01\",null,\"100\",null]").contains("result: \"RPTF-WP-0-2024\""));
    }
}
