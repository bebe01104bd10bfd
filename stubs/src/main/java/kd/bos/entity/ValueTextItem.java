// Stand-in for the platform's value/text pair (items of a selected-list control).
package kd.bos.entity;

public class ValueTextItem {
    private String value;
    private String text;

    public ValueTextItem(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return value + "=" + text;
    }
}
