// Stand-in of the host platform: the current user and organization, from the data file's context.
package kd.bos.context;

import kd.bos.servicehelper.QueryServiceHelper;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public long getOrgId() {
        return QueryServiceHelper.section("context").getLong("orgId");
    }

    public long getCurrUserId() {
        return QueryServiceHelper.section("context").getLong("userId");
    }
}
