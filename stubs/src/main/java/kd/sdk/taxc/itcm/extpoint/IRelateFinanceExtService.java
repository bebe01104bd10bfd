// Stand-in for the SDK's extension point of the related-finance ledger import checks.
package kd.sdk.taxc.itcm.extpoint;

public interface IRelateFinanceExtService {

    /** Whether imported amounts must be greater than zero. */
    boolean isCheckAmont();

    /** Whether an imported row may not repeat a row of the batch or of the stored ledger. */
    boolean isCheckSameRecord();
}
