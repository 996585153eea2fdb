// Stand-in of the host platform: the filter values of a report query and its column head filters.
package kd.bos.entity.report;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class FilterInfo {
    private final Map<String, Object> values;
    private final List<QFilter> headFilters;

    public FilterInfo(Map<String, Object> values, List<QFilter> headFilters) {
        this.values = values;
        this.headFilters = headFilters;
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public String getString(String key) {
        Object v = getValue(key);
        return v == null ? null : v.toString();
    }

    public Date getDate(String key) {
        return (Date) getValue(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) getValue(key);
    }

    public List<QFilter> getHeadFilters() {
        return headFilters;
    }
}
