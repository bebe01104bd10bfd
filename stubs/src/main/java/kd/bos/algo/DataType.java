// Stand-in for the platform's data set column types.
package kd.bos.algo;

/**
 * Only these two column types exist in this stub, while the platform's DataType also offers others
 * such as LongType.
 */
public final class DataType {
    public static final DataType IntegerType = new DataType("Integer");
    public static final DataType StringType = new DataType("String");
    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
