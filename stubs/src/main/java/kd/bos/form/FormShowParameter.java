// Stand-in of the host platform: how a form is shown.
package kd.bos.form;

public class FormShowParameter {
    private final String appId;

    public FormShowParameter(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
