// Stand-in for the platform's extension-point plugin proxy: plugins listed in metadata/<extPointName>.properties
// (plugins=<class>,...), else the default implementation.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import kd.bos.host.Metadata;

public class PluginProxy<T> {
    private final T defaultPlugin;
    private final List<T> plugins = new ArrayList<>();

    private PluginProxy(T defaultPlugin) {
        this.defaultPlugin = defaultPlugin;
    }

    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String extPointName, Predicate<T> filter) {
        PluginProxy<T> p = new PluginProxy<>(defaultPlugin);
        for (String cls : Metadata.plugins(extPointName)) {
            try {
                T plugin = type.cast(Class.forName(cls).getDeclaredConstructor().newInstance());
                if (filter == null || filter.test(plugin)) {
                    p.plugins.add(plugin);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create extension plugin " + cls, e);
            }
        }
        return p;
    }

    /** The registered extension plugins (the default one is not among them). */
    public List<T> getPlugins() {
        return plugins;
    }

    /** The call's results from each registered plugin, or from the default one when none is registered. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> r = new ArrayList<>();
        if (plugins.isEmpty()) {
            if (defaultPlugin != null) {
                r.add(call.apply(defaultPlugin));
            }
        } else {
            plugins.forEach(p -> r.add(call.apply(p)));
        }
        return r;
    }
}
