// Stand-in of the host platform: organization permissions, from the data file's permissions ("all" or [orgIds]).
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {
    @SuppressWarnings("unchecked")
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum, String permItemId) {
        Object granted = QueryServiceHelper.section("permissions").get(String.valueOf(userId));
        return new HasPermOrgResult("all".equals(granted), granted instanceof List ? (List<Long>) granted : new ArrayList<>());
    }
}
