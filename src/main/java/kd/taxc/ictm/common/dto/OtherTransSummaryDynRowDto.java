/*
 * Immutable mapping for one transaction direction in the other related-party transaction summary.
 * It links each of four detail dynamic rows (overseas, overseas other, domestic, domestic other)
 * to the row number it feeds in the summary table. It also names the summary dynamic row and the
 * direction label. All ten values are set by the constructor and are only read after that.
 */
package kd.taxc.ictm.common.dto;

/**
 * 其他关联交易汇总动态行：境外、境外其他、境内、境内其他明细动态行及其在汇总表中的行次，汇总动态行及方向名称
 */
public class OtherTransSummaryDynRowDto {

    /**
     * 境外明细动态行及汇总行次
     */
    private String jwDynRow;
    /**
     * Each *No field is the summary row number for the dynamic row declared just above it, so the
     * two must always be changed together.
     */
    private int jwNo;

    /**
     * 境外其他明细动态行及汇总行次
     */
    private String jwqtDynRow;
    private int jwqtNo;

    /**
     * 境内明细动态行及汇总行次
     */
    private String jnDynRow;
    private int jnNo;

    /**
     * 境内其他明细动态行及汇总行次
     */
    private String jnqtDynRow;
    private int jnqtNo;

    /**
     * 汇总动态行
     */
    private String summaryDynRow;

    /**
     * 交易方向名称
     */
    private String directionName;

    public OtherTransSummaryDynRowDto(String jwDynRow, int jwNo, String jwqtDynRow, int jwqtNo, String jnDynRow, int jnNo,
                                      String jnqtDynRow, int jnqtNo, String summaryDynRow, String directionName) {
        this.jwDynRow = jwDynRow;
        this.jwNo = jwNo;
        this.jwqtDynRow = jwqtDynRow;
        this.jwqtNo = jwqtNo;
        this.jnDynRow = jnDynRow;
        this.jnNo = jnNo;
        this.jnqtDynRow = jnqtDynRow;
        this.jnqtNo = jnqtNo;
        this.summaryDynRow = summaryDynRow;
        this.directionName = directionName;
    }

    public String getJwDynRow() {
        return jwDynRow;
    }

    public int getJwNo() {
        return jwNo;
    }

    public String getJwqtDynRow() {
        return jwqtDynRow;
    }

    public int getJwqtNo() {
        return jwqtNo;
    }

    public String getJnDynRow() {
        return jnDynRow;
    }

    public int getJnNo() {
        return jnNo;
    }

    public String getJnqtDynRow() {
        return jnqtDynRow;
    }

    public int getJnqtNo() {
        return jnqtNo;
    }

    public String getSummaryDynRow() {
        return summaryDynRow;
    }

    public String getDirectionName() {
        return directionName;
    }
}
