/*
 * Drives the related-party screens through the host's command runner and checks both the text that
 * run returns and the rows left in Store. Each test starts from related-party-seed.json, usually
 * through seedAndList. It then issues picker (f7), operation (op), click, select and import
 * commands whose effects pile up within the test, so each command sees the state the earlier ones
 * left. Assertions mix text matches on the output with direct reads through party and
 * partyByNumber. The validator tests build import rows by hand and call doValidate directly.
 */
package kd.taxc.ictm.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.taxc.ictm.HostTestBase;
import kd.taxc.ictm.common.dto.ValidatorResultDto;
import kd.taxc.ictm.opplugin.importdatavalidator.AbstractImportDataValidator;
import kd.taxc.ictm.opplugin.importdatavalidator.RelatedPartyValueValidator;
import kd.taxc.ictm.opplugin.importdatavalidator.TaxOrgValueValidator;

/** Jobs RP1–RP5: the related-party list, its quick add and data sync, its save check and the import validators. */
public class RelatedPartyTest extends HostTestBase {

    private String seedAndList() {
        return run("seed related-party-seed.json", "open ictm_related_party.list");
    }

    private static DynamicObject party(long id) {
        return Store.get("ictm_related_party", id);
    }

    private static DynamicObject partyByNumber(String number) {
        // Scans every stored party and gives null when no number matches, which rp2 relies on to
        // show that a party was never created.
        return Store.rows("ictm_related_party").stream().filter(p -> number.equals(p.getString("number"))).findFirst().orElse(null);
    }

    @Test
    public void rp1PickersAndPlaceholder() {
        String out = seedAndList();
        // The seed yields seven parties, one of them numbered FGLF.
        assertTrue(out, out.contains("7 rows") && out.contains("number=FGLF"));
        out = run("f7 type");
        // The type picker offers party types only: 1101 and 1103 appear, while 1111 (an id type,
        // see rp2) and 1201 (an area) do not.
        assertTrue(out, out.contains("id=1101") && out.contains("id=1103") && !out.contains("id=1111") && !out.contains("id=1201"));
        out = run("f7 area");
        // only the areas in use; 1203 (US) is used by no party
        assertTrue(out, out.contains("id=1201") && out.contains("id=1202") && out.contains("id=1204") && !out.contains("id=1203")
                && !out.contains("id=1101"));
        // Filtering by type 1102 leaves the single party ZS01.
        out = run("filter type 1102");
        assertTrue(out, out.contains("1 rows") && out.contains("number=ZS01"));
    }

    @Test
    public void rp1PlaceholderHiddenUnderOtherFormsAndAllAreasWhenNoneUsed() {
        // a ledger's party picker is the party list with the ledger as parent; the picked row sets the field
        String out = run("seed related-party-seed.json", "open ictm_other_transdetail", "f7 relatedparty");
        assertTrue(out, out.contains("ictm_related_party: 7 rows") && out.contains("number=FGLF"));
        out = run("close", "open ictm_related_financing", "f7 relatedparty");
        // Under the financing ledger FGLF is dropped from the same picker, so 6 of the 7 parties
        // remain.
        assertTrue(out, out.contains("ictm_related_party: 6 rows") && !out.contains("number=FGLF"));
        // Selecting 202 and returning writes that id into the ledger's relatedparty field.
        assertTrue(run("select 202", "return").contains("[ictm_related_financing] relatedparty = 202"));
        // Setting every area to 0 leaves no area in use, so the area picker falls back to all
        // areas, including 1203, which rp1 showed hidden.
        Store.rows("ictm_related_party").forEach(p -> {
            p.set("area", 0L);
            Store.save(p);
        });
        out = run("open ictm_related_party.list", "f7 area");
        assertTrue(out, out.contains("id=1201") && out.contains("id=1203") && out.contains("id=1204") && !out.contains("id=1101"));
    }

    @Test
    public void rp2QuickAddFromPicker() {
        seedAndList();
        String out = run("op rapidAdd");
        // orgs already used (102-105) and orgs without a registered address are not offered
        assertTrue(out, out.contains("existorgidList=[102,103,104,105]") && out.contains("4 rows")
                && out.contains("id=101 ") && out.contains("id=106 ") && out.contains("id=107 ") && out.contains("id=108 "));
        // Confirming with nothing selected is refused with an error asking for an organisation,
        // before anything is created.
        assertTrue(run("click btnok").contains("error: 请选择对应的组织。"));
        // The four orgs are handled together: the result is failed because one of them lacks the
        // listed fields, yet the others are still saved, as the reads of ORG01 and ORG06 below
        // show.
        out = run("select 101,106,107,108", "click btnok");
        assertTrue(out, out.contains("result: failed") && out.contains("请填写 “记账本位币、注册资本币种、注册资本、实收资本币种、实收资本、主要经营地、经营范围”。"));
        // ORG01 is built from org 101: name, org, type, area, id type and id number are filled in,
        // and datasrc ksxz marks it as quick-added, the same value rp3 and rp4 set by hand for
        // such parties.
        DynamicObject org01 = partyByNumber("ORG01");
        assertEquals("华东公司", org01.getString("name"));
        assertEquals(101L, org01.getLong("org"));
        assertEquals(1101L, org01.getLong("type"));
        assertEquals(1201L, org01.getLong("area"));
        assertEquals(1111L, org01.getLong("idtype"));
        assertEquals("91310000MA1K000001", org01.getString("idnumber"));
        assertEquals("ksxz", org01.getString("datasrc"));
        // Org 106 gets a different party type and id type than org 101.
        DynamicObject org06 = partyByNumber("ORG06");
        assertEquals(1103L, org06.getLong("type"));
        assertEquals(1113L, org06.getLong("idtype"));
        // US01 failed the save check; ORG08 has no taxpayer entry for its taxation system
        assertNull(partyByNumber("US01"));
        assertNull(partyByNumber("ORG08"));
        // Org 101 now has the party ORG01, so it counts as used and stays out although its name
        // matches; only 108 is listed.
        out = run("op rapidAdd", "enter searchap 华");
        assertTrue(out, out.contains("1 rows") && out.contains("id=108 ") && !out.contains("id=101 "));
        // a new search replaces the earlier one
        out = run("enter searchap US");
        assertTrue(out, out.contains("1 rows") && out.contains("id=107 "));
    }

    @Test
    public void rp2QuickAddOfForeignOrgFillsTaxData() {
        seedAndList();
        // Removing party 202 makes org 103 available again; the party created from it is numbered
        // HK01.
        Store.delete("ictm_related_party", 202L);
        run("op rapidAdd", "select 103", "click btnok");
        DynamicObject hk = partyByNumber("HK01");
        assertEquals("陈大文", hk.getString("legalperson"));
        assertTrue(hk.getBoolean("alonecal") && hk.getBoolean("individualrpt"));
        // All three currencies come out as 1302, the HKD currency named in rp3, and the two
        // capital amounts are equal at 1000000.
        assertEquals(1302L, hk.getLong("recordingcurrency"));
        assertEquals(1302L, hk.getLong("registercurrency"));
        assertEquals(1302L, hk.getLong("totalcurrency"));
        assertEquals(0, hk.getBigDecimal("registervalue").compareTo(hk.getBigDecimal("totalvalue")));
        assertEquals(1000000L, hk.getLong("registervalue"));
        assertEquals(1202L, hk.getLong("area"));
        assertEquals(1202L, hk.getLong("businessplace"));
        assertEquals("进出口贸易", hk.getString("businessscope"));
        assertEquals("Corporate income tax", hk.getString("taxtype"));
        // The id type stays 0 for this foreign org, unlike domestic ORG01, which got 1111.
        assertEquals(0L, hk.getLong("idtype"));
        // The payment start date falls in January of the year the test runs, so only year and
        // month are compared.
        Calendar c = Calendar.getInstance();
        c.setTime(hk.getDate("paystartdate"));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), c.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));
    }

    @Test
    public void rp3DataSync() {
        seedAndList();
        // A selection with 202 and 204 is refused with a tip that only quick-added data can be
        // synced, and no [store] line appears, so nothing was written.
        String out = run("select 202,204", "op datasync");
        assertTrue(out, out.contains("tip: 仅快速新增的数据支持数据同步，请重新选择数据。") && !out.contains("[store]"));
        // no selection: all quick-added parties; the disabled tax main of ORG05 stops the whole sync
        out = run("select none", "op datasync");
        assertTrue(out, out.contains("error: 税务组织“华西公司”不符合条件，请检查纳税主体状态。") && !out.contains("[store]"));
        // Deleting 206 removes the party whose disabled tax main blocked the run; the next full
        // sync succeeds and rewrites names, id numbers, legal person, business place, capital and
        // id type.
        out = run("select 206", "op delete", "select none", "op datasync");
        assertTrue(out, out.contains("success: 数据同步成功。"));
        assertEquals("香港贸易有限公司", party(202).getString("name"));
        assertEquals("HK52000003", party(202).getString("idnumber"));
        assertEquals("陈大文", party(202).getString("legalperson"));
        assertEquals(1202L, party(202).getLong("businessplace"));
        assertEquals(5000000L, party(203).getLong("registervalue"));
        assertEquals(1111L, party(205).getLong("idtype"));
        assertEquals("华南有限公司", party(205).getString("name"));
    }

    @Test
    public void rp3SyncFillsEveryPartySharingCurrencyOrCountry() {
        seedAndList();
        // 206 goes first so the disabled tax main cannot stop the sync; the new ORG01 party holds
        // only number, org and datasrc, so every other value has to come from the sync.
        Store.delete("ictm_related_party", 206L);
        DynamicObject beijing = new DynamicObject("ictm_related_party");
        beijing.set("number", "ORG01");
        beijing.set("org", 101L);
        beijing.set("datasrc", "ksxz");
        Store.save(beijing);
        run("op datasync");
        // two tax orgs with the same base currency (HKD) both get it
        assertEquals(1302L, party(202).getLong("recordingcurrency"));
        assertEquals(1302L, party(203).getLong("recordingcurrency"));
        // Beijing and Shanghai divisions of the same country both get the area
        assertEquals(1201L, partyByNumber("ORG01").getLong("area"));
        assertEquals(1201L, party(205).getLong("area"));
    }

    @Test
    public void rp3SeveralErrorsOpenTheResultForm() {
        seedAndList();
        // Disabling tax main 502 while 206 still exists makes two orgs fail, and with more than
        // one error the result opens in a modal bos_operationresult form rather than as a single
        // error line.
        DynamicObject main = Store.get("tctb_tax_main", 502L);
        main.set("enable", "0");
        Store.save(main);
        String out = run("op datasync");
        assertTrue(out, out.contains("opened Modal") && out.contains("bos_operationresult")
                && out.contains("华西公司") && out.contains("华南公司") && out.contains("数据同步失败"));
    }

    @Test
    public void rp4SaveChecksNaturalPersonIdNumber() {
        // Id type 1112 is the one held to an 18-character resident id number; no idnumber is set
        // yet.
        run("seed related-party-seed.json", "open ictm_related_party", "set number LS01", "set name 李四",
                "set type 1102", "set area 1201", "set idtype 1112");
        // An empty id number is refused first, then a 14-character one for not having 18
        // characters.
        assertTrue(run("op save").contains("请填写身份证件号码。"));
        assertTrue(run("set idnumber \"11010119900101\"", "op save").contains("境内自然人关联方居民身份证号码仅允许录入18位字符数数据，请修改。"));
        // With 18 characters the save succeeds, and the capital amounts that were never set are
        // stored as 0.
        String out = run("set idnumber \"110101199001011234\"", "op save");
        assertTrue(out, out.contains("op save: success") && out.contains("registervalue=0") && out.contains("totalvalue=0 ") && out.contains("number=LS01"));
        // the new party starts enabled, so an import row naming it passes the party check
        out = run("import ictm_other_transdetail related-party-import.json");
        assertTrue(out, out.contains("row 5: saved"));
    }

    @Test
    public void rp4RequiredFieldsOnlyForForeignQuickAddedNonPersons() {
        // A quick-added (ksxz) party of type 1101 in foreign area 1202, with a legal person and a
        // register value of 0.
        run("seed related-party-seed.json", "open ictm_related_party", "set number X1", "set datasrc ksxz",
                "set type 1101", "set area 1202", "set legalperson 王五", "set registervalue 0");
        String out = run("op save");
        // a zero amount counts as empty; the filled legal person is not named
        assertTrue(out, out.contains("op save: failed") && out.contains("请填写 “单独计算、单独申报、记账本位币、注册资本币种、注册资本、")
                && !out.contains("法定代表人"));
        // a foreign natural person and a domestic legal person are not checked
        assertTrue(run("set type 1102", "op save").contains("op save: success"));
        // A quick-added legal person in domestic area 1201 saves with none of those fields filled.
        out = run("open ictm_related_party", "set number X2", "set datasrc ksxz", "set type 1101", "set area 1201", "op save");
        assertTrue(out, out.contains("op save: success"));
    }

    @Test
    public void rp5ImportValidators() {
        // Row 5 is the fourth failure here: the party it names exists only after rp4 creates LS01.
        String out = run("seed related-party-seed.json", "import ictm_other_transdetail related-party-import.json");
        assertTrue(out, out.contains("5 rows, 1 saved, 4 failed") && out.contains("row 1: saved")
                && out.contains("row 2: failed: “ORG05”无新增权限或未维护合要求的税务组织信息/纳税主体信息。")
                && out.contains("row 3: failed: 交易方已在关联方信息菜单当中禁用。")
                && out.contains("row 4: failed: 禁止导入非关联交易"));
    }

    @Test
    public void rp5ValidatorChain() {
        run("seed related-party-seed.json");
        // The Builder chains validators in the order added; a row passes only when each check
        // passes, and the first failing check supplies the tip, as the ORG09 case shows.
        AbstractImportDataValidator chain = new AbstractImportDataValidator.Builder()
                .addValidator(new TaxOrgValueValidator(Arrays.asList("ORG01", "ORG02", "ORG09")))
                .addValidator(new RelatedPartyValueValidator(Arrays.asList("FGLF", "XX01", "HK01"), true))
                .build();
        // Org 101 reads its number from bos_org and FGLF is in the party list, so both checks
        // pass.
        assertTrue(validate(chain, 101L, "FGLF").getSuccess());
        // Org 102 passes the org check, but XX01 is not a maintained party, so the party
        // validator's tip comes back.
        assertEquals("交易方未在关联方信息菜单当中维护。", validate(chain, 102L, "XX01").getTipMessage());
        // the org check runs first
        assertEquals("“ORG09”无新增权限或未维护合要求的税务组织信息/纳税主体信息。", validate(chain, 109L, "XX01").getTipMessage());
        // A single validator works without the Builder; here HK01 passes with the flag false.
        AbstractImportDataValidator single = new RelatedPartyValueValidator(Collections.singletonList("HK01"), false);
        assertTrue(validate(single, 101L, "HK01").getSuccess());
    }

    /**
     * Builds a minimal ictm_other_transdetail row holding only the org (id and number) and the
     * party (number) and passes an empty map as the second argument; org 109 is given ORG09
     * directly instead of reading it from the store.
     */
    private static ValidatorResultDto validate(AbstractImportDataValidator v, long orgId, String partyNumber) {
        DynamicObject org = new DynamicObject("bos_org");
        org.set("id", orgId);
        org.set("number", orgId == 109L ? "ORG09" : Store.get("bos_org", orgId).getString("number"));
        DynamicObject party = new DynamicObject("ictm_related_party");
        party.set("number", partyNumber);
        DynamicObject row = new DynamicObject("ictm_other_transdetail");
        row.set("org", org);
        row.set("relatedparty", party);
        return v.doValidate(row, new HashMap<>());
    }
}
