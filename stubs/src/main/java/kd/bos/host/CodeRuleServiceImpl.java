// Stand-in infrastructure: numbering per entity (metadata coderule=<prefix>, then a 4-digit sequence),
// kept in the store, recycled numbers handed out first, numbers already on stored rows skipped.
package kd.bos.host;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceImpl implements ICodeRuleService {
    /**
     * Numbers are built from a metadata prefix and a per-entity counter, unlike the platform,
     * where readNumber follows the coding rule configured for the entity.
     */
    @Override
    public synchronized String readNumber(String entity, DynamicObject data, String orgId) {
        Set<String> used = new HashSet<>();
        for (DynamicObject o : Store.rows(entity)) {
            used.add(o.getString("number"));
        }
        TreeSet<String> recycled = recycled(entity);
        for (String n : new TreeSet<>(recycled)) {
            recycled.remove(n);
            if (!used.contains(n)) {
                return n;
            }
        }
        Map<String, Long> seq = Store.shared("coderule.seq", HashMap::new);
        String prefix = Metadata.get(entity, "coderule");
        String n;
        do {
            long next = seq.merge(entity, 1L, Long::sum);
            n = (prefix == null ? "" : prefix) + String.format("%04d", next);
        } while (used.contains(n));
        return n;
    }

    @Override
    public synchronized void recycleNumber(String entity, DynamicObject data, String orgId, String number) {
        if (number != null && !number.isEmpty()) {
            recycled(entity).add(number);
        }
    }

    private static TreeSet<String> recycled(String entity) {
        Map<String, TreeSet<String>> all = Store.shared("coderule.recycled", HashMap::new);
        return all.computeIfAbsent(entity, k -> new TreeSet<>());
    }
}
