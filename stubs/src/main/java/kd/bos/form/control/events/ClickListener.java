// Stand-in of the host platform: listens to the clicks of a control.
package kd.bos.form.control.events;

public interface ClickListener {
    void beforeClick(BeforeClickEvent e);
}
