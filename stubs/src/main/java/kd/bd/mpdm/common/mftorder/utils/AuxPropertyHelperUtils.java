// Stand-in of the host platform's master-data module: the texts of aux properties.
package kd.bd.mpdm.common.mftorder.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AuxPropertyHelperUtils {
    /** id -> name of the store's bd_auxproperty documents. */
    public static Map<Long, String> getAuxPropertyStringByIds(Set<Long> ids) {
        Map<Long, String> texts = new LinkedHashMap<>();
        QueryServiceHelper.query("bd_auxproperty", "id, name", new QFilter[]{new QFilter("id", "in", ids)})
                .forEach(o -> texts.put(o.getLong("id"), o.getString("name")));
        return texts;
    }
}
