// Stand-in of the host platform: the view of a form; what it shows is printed.
package kd.bos.form;

import java.io.PrintStream;
import java.util.Map;

import kd.bos.entity.datamodel.FormModel;
import kd.bos.form.control.Control;

public class FormView {
    private final FormModel model;
    private final Map<String, Control> controls;
    private final FormShowParameter showParameter;
    private final PrintStream out;
    private FormShowParameter shownForm;

    public FormView(FormModel model, Map<String, Control> controls, FormShowParameter showParameter, PrintStream out) {
        this.model = model;
        this.controls = controls;
        this.showParameter = showParameter;
        this.out = out;
    }

    public FormModel getModel() {
        return model;
    }

    public Control getControl(String key) {
        return controls.get(key);
    }

    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    public void showTipNotification(String text) {
        out.println("tip: " + text);
    }

    public void showMessage(String title, String text, MessageTypes type) {
        out.println("message: " + title);
        out.println(text.replace("\r", "").trim());
    }

    /**
     * Empty here; the platform refreshes the control on the client.
     */
    public void updateView(String key) {
    }

    /**
     * Only stores the parameter for takeShownForm; the platform opens the form.
     */
    public void showForm(FormShowParameter parameter) {
        shownForm = parameter;
    }

    /** The form that the plug-in asked to show, once. */
    public FormShowParameter takeShownForm() {
        FormShowParameter shown = shownForm;
        shownForm = null;
        return shown;
    }
}
