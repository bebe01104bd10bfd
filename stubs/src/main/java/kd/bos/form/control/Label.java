// Stand-in for the platform's label control.
package kd.bos.form.control;

public class Label extends Control {
    public void setText(String text) {
        // Only logged here; the platform's label shows the text on the page.
        show("text " + text);
    }
}
