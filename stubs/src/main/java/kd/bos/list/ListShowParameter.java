// Stand-in of the host platform: how a list form of an entity is shown.
package kd.bos.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private final String billFormId;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private final Map<String, Object> customParams = new HashMap<>();
    private CloseCallBack closeCallBack;

    public ListShowParameter(String billFormId) {
        super(null);
        this.billFormId = billFormId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }
}
