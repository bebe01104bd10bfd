// Stand-in for the platform's operation result.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final List<OperateErrorInfo> errors = new ArrayList<>();
    private final List<Object> successPkIds = new ArrayList<>();

    /** True when the operation raised no error and no validation message. */
    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public List<OperateErrorInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    /** Primary keys of the data entities the operation processed without error. */
    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
