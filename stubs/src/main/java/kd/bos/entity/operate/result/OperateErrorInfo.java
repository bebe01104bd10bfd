// Stand-in for the platform's error/validation item of an operation result.
package kd.bos.entity.operate.result;

public class OperateErrorInfo {
    private final String message;
    private final Object pkValue;
    private final int dataEntityIndex;

    /** dataEntityIndex -1: the error concerns the whole operation (e.g. an exception). */
    public OperateErrorInfo(String message, Object pkValue, int dataEntityIndex) {
        this.message = message;
        this.pkValue = pkValue;
        this.dataEntityIndex = dataEntityIndex;
    }

    public String getMessage() {
        return message;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }
}
