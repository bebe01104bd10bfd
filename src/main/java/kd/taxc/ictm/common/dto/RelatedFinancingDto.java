/*
 * Extends the transaction-detail DTO with loan principal, year start and end dates, and agreed
 * interest rate for financing rows. The full constructor passes the naming fields up and leaves
 * the amount at zero. The compact one passes the ids, business name and amount up, then sets
 * country and content ids through the parent's setters.
 */
package kd.taxc.ictm.common.dto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class RelatedFinancingDto extends OtherTransDetailDto {

    /**
     * 本金金额(元)
     */
    private BigDecimal loanAmount;

    /**
     * 年初
     */
    private Date yearStartDate;

    /**
     * 年末
     */
    private Date yearEndDate;

    /**
     * 约定利率(%)
     */
    private BigDecimal agreedInterestRate;

    public RelatedFinancingDto(String entityName, Long id, Long relatedPartyId, String relatedPartyName, Long countryId, String countryName, Long accessProjectId, String bizName, List<Long> transContentId, List<String> transContent, BigDecimal loanAmount, Date yearStartDate, Date yearEndDate, BigDecimal agreedInterestRate, Long accessDetailId) {
        super(entityName, id, relatedPartyId, relatedPartyName, countryId, countryName, accessProjectId, bizName, transContentId,transContent, accessDetailId);
        this.loanAmount = loanAmount;
        this.yearStartDate = yearStartDate;
        this.yearEndDate = yearEndDate;
        this.agreedInterestRate = agreedInterestRate;
    }
    /**
     * The parent setters are needed because the short parent constructor takes no country or
     * content-id parameters. Related-party name, country name, entity name, project and content
     * names stay null here.
     */
    public RelatedFinancingDto(Long id, Long relatedPartyId,Long countryId, String bizName, List<Long> transContentId, BigDecimal loanAmount, Date yearStartDate, Date yearEndDate, BigDecimal agreedInterestRate,BigDecimal transAmount,Long accessDetailId) {
        super(id, relatedPartyId,bizName,transAmount,accessDetailId);
        setCountryId(countryId);
        setTransContentId(transContentId);
        this.loanAmount = loanAmount;
        this.yearStartDate = yearStartDate;
        this.yearEndDate = yearEndDate;
        this.agreedInterestRate = agreedInterestRate;
    }

    public BigDecimal getLoanAmount() {
        return loanAmount;
    }

    public Date getYearStartDate() {
        return yearStartDate;
    }

    public Date getYearEndDate() {
        return yearEndDate;
    }

    public BigDecimal getAgreedInterestRate() {
        return agreedInterestRate;
    }
}
