// Stand-in for the platform's operation validator base class.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private String operateKey;
    private final List<OperateErrorInfo> errors = new ArrayList<>();

    public abstract void validate();

    public String getOperateKey() {
        return operateKey;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.add(new OperateErrorInfo(message, dataEntity.getDataEntity().getPkValue(), dataEntity.getDataEntityIndex()));
    }

    /** Set by the operation runner before validate(). */
    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    /** Set by the operation runner before validate(). */
    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    /** Errors added by validate(), read by the operation runner. */
    public List<OperateErrorInfo> getErrors() {
        return errors;
    }
}
