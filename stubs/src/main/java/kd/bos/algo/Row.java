// Stand-in of the host platform: one row of a data set.
package kd.bos.algo;

import java.math.BigDecimal;

public class Row {
    final RowMeta meta;
    final Object[] values;

    Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public Object get(String field) {
        return values[meta.indexOf(field)];
    }

    public String getString(String field) {
        Object v = get(field);
        return v == null ? null : v.toString();
    }

    public Long getLong(String field) {
        Object v = get(field);
        return v == null ? null : ((Number) v).longValue();
    }

    public BigDecimal getBigDecimal(String field) {
        return Expr.decimal(get(field));
    }
}
