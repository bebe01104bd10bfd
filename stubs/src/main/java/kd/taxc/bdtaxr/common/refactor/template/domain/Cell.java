// Stand-in for the tax base module's template cell (JSON bean): key "dimension#field", dimension flag, style.
package kd.taxc.bdtaxr.common.refactor.template.domain;

public class Cell {
    private String cellKey;
    private boolean dimensionCell;
    private Style style;
    private boolean disabledelrow;

    public String getCellKey() {
        return cellKey;
    }

    public void setCellKey(String cellKey) {
        this.cellKey = cellKey;
    }

    /** True for a cell bound to a row/column dimension (a value cell), false for captions. */
    public boolean isDimensionCell() {
        return dimensionCell;
    }

    public void setDimensionCell(boolean dimensionCell) {
        this.dimensionCell = dimensionCell;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /** True when the dynamic row of this cell may not be deleted. */
    public boolean isDisabledelrow() {
        return disabledelrow;
    }

    public void setDisabledelrow(boolean disabledelrow) {
        this.disabledelrow = disabledelrow;
    }
}
