// Stand-in for the platform's numbering (code rule) service.
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICodeRuleService {
    /** Takes the next number for a new row of the entity. */
    String readNumber(String entity, DynamicObject data, String orgId);

    /** Gives a number back, to be handed out again. */
    void recycleNumber(String entity, DynamicObject data, String orgId, String number);
}
