// Stand-in for the platform's delete-entry-row operation.
package kd.bos.form.operate.formop;

import kd.bos.form.operate.EntryGridOperate;

public class DeleteEntry extends EntryGridOperate {
    public DeleteEntry(String operateKey) {
        super(operateKey);
    }
}
