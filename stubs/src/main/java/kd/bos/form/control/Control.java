// Stand-in for the platform's form control (a key on a view, with its listeners).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.host.FormHost;

public class Control {
    private String key;
    private IFormView view;
    private final Map<String, List<Object>> listeners = new HashMap<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        on("click", listener);
    }

    /** Host side: registers a listener for an event name (once per listener). */
    public void on(String event, Object listener) {
        List<Object> l = listeners.computeIfAbsent(event, k -> new ArrayList<>());
        if (l.stream().noneMatch(o -> o == listener)) {
            l.add(listener);
        }
    }

    /** Host side: the listeners of an event name, in registration order. */
    @SuppressWarnings("unchecked")
    public <T> List<T> listeners(String event) {
        return new ArrayList<>((List<T>) listeners.getOrDefault(event, new ArrayList<>()));
    }

    /** Host side: logs what this control shows the user. */
    protected void show(String text) {
        FormHost.log(view, key + ": " + text);
    }
}
