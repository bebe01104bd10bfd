// Stand-in for the tax base module's template types: a draft type, its declaration type and the declaration page.
package kd.taxc.bdtaxr.common.enums;

public enum TemplateEnum {
    /** Related-party transactions: draft "gljydg", declaration "gljysb". */
    GLJY("gljydg", "gljysb", "ictm_declare_report");

    private final String draftType;
    private final String declareType;
    private final String declarePage;

    TemplateEnum(String draftType, String declareType, String declarePage) {
        this.draftType = draftType;
        this.declareType = declareType;
        this.declarePage = declarePage;
    }

    public String getDraftType() {
        return draftType;
    }

    public String getDeclareType() {
        return declareType;
    }

    /** The form id of the declaration page. */
    public String getDeclarePage() {
        return declarePage;
    }

    /** The template type with that draft type, or null. */
    public static TemplateEnum getEnumByDraftType(String draftType) {
        for (TemplateEnum e : values()) {
            if (e.draftType.equals(draftType)) {
                return e;
            }
        }
        return null;
    }
}
