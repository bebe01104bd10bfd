// Stand-in for the tax base module's declaration models and the entity of each model's declaration/draft main table.
package kd.taxc.bdtaxr.common.enums;

public enum MultiTableEnum {
    /** The related-party transaction model: drafts and declarations share the main table tpo_declare_main. */
    TSCOO1("TSCOO1", "tpo_declare_main");

    private final String model;
    private final String declareMainTable;

    MultiTableEnum(String model, String declareMainTable) {
        this.model = model;
        this.declareMainTable = declareMainTable;
    }

    public String getModel() {
        return model;
    }

    public String getDeclareMainTable() {
        return declareMainTable;
    }

    /** The model with that number, or null. */
    public static MultiTableEnum getMultiTableByModelNumber(String modelNumber) {
        for (MultiTableEnum e : values()) {
            if (e.model.equals(modelNumber)) {
                return e;
            }
        }
        return null;
    }
}
