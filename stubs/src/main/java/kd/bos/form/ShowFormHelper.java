// Stand-in of the host platform: creates the parameters of a list form.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    /**
     * Ignores multiSelect; the platform applies it to the list.
     */
    public static ListShowParameter createShowListForm(String formId, boolean multiSelect) {
        return new ListShowParameter(formId);
    }
}
