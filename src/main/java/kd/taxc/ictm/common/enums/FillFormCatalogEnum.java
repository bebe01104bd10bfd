/*
 * Fill-form catalog entries, each holding its form's cell key in row#column form, such as
 * tbml_gbbg#tbml_gbbgl for the country report.
 */
package kd.taxc.ictm.common.enums;

/**
 * 填报目录：目录中各填报表单对应的单元格（行维度#列维度）
 */
public enum FillFormCatalogEnum {
    /**
     * 国别报告
     */
    COUNTRY_REPORT_FORM_FILL("tbml_gbbg#tbml_gbbgl");

    /**
     * 单元格标识（行维度#列维度）
     */
    private String cellKey;

    FillFormCatalogEnum(String cellKey) {
        this.cellKey = cellKey;
    }

    public String getCellKey() {
        return cellKey;
    }
}
