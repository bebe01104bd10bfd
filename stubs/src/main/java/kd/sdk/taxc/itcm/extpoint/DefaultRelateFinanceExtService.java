// Stand-in for the SDK's default implementation of the related-finance import checks: every check on.
package kd.sdk.taxc.itcm.extpoint;

public class DefaultRelateFinanceExtService implements IRelateFinanceExtService {

    @Override
    public boolean isCheckAmont() {
        return true;
    }

    @Override
    public boolean isCheckSameRecord() {
        return true;
    }
}
