// Stand-in for the platform's operation that only raises the operation events.
package kd.bos.entity.operate;

import kd.bos.form.operate.AbstractOperate;

public class Donothing extends AbstractOperate {
    public Donothing(String operateKey) {
        super(operateKey);
    }
}
