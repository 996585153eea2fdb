// Stand-in of the host platform: one query condition.
package kd.bos.orm.query;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.stream.Collectors;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return property + ' ' + cp + ' ' + text(value);
    }

    private static String text(Object v) {
        if (v instanceof Object[]) {
            v = Arrays.asList((Object[]) v);
        }
        if (v instanceof Collection) {
            return ((Collection<?>) v).stream().map(QFilter::text).collect(Collectors.joining(",", "(", ")"));
        }
        if (v instanceof Date) {
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(v) + "'";
        }
        return v instanceof String ? "'" + v + "'" : String.valueOf(v);
    }
}
