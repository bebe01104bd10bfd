// Stand-in for the platform's entry operation (adds a row to an entry).
package kd.bos.form.operate;

public class EntryGridOperate extends AbstractOperate {
    public EntryGridOperate(String operateKey) {
        super(operateKey);
    }
}
