// Stand-in of the host platform: an in-memory, ordered, immutable data set.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DataSet implements Iterable<Row> {
    final RowMeta meta;
    final List<Object[]> rows;

    DataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        // Each call maps the rows afresh, so this stub can be iterated any number of times, unlike
        // the platform's DataSet, which can be iterated only once.
        return rows.stream().map(r -> new Row(meta, r)).iterator();
    }

    /**
     * Does nothing here; the platform's DataSet frees its resources.
     */
    public void close() {
    }

    public DataSet copy() {
        return new DataSet(meta, rows);
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    public DataSet addField(String expr, String name) {
        Expr.Node n = Expr.parse(expr, meta, Collections.emptyMap());
        return new DataSet(new RowMeta(concat(meta.names, new String[]{name})),
                rows.stream().map(r -> concat(r, new Object[]{n.eval(r)})).collect(Collectors.toList()));
    }

    public DataSet addNullField(String... names) {
        return new DataSet(new RowMeta(concat(meta.names, names)),
                rows.stream().map(r -> concat(r, new Object[names.length])).collect(Collectors.toList()));
    }

    public DataSet select(String[] names) {
        int[] idx = meta.indexes(names);
        return new DataSet(new RowMeta(names.clone()), rows.stream().map(r -> pick(r, idx)).collect(Collectors.toList()));
    }

    public DataSet where(String expr) {
        return where(expr, Collections.emptyMap());
    }

    public DataSet where(String expr, Map<String, Object> params) {
        Expr.Node n = Expr.parse(expr, meta, params);
        return new DataSet(meta, rows.stream().filter(r -> Boolean.TRUE.equals(n.eval(r))).collect(Collectors.toList()));
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields == null ? new String[0] : fields);
    }

    public JoinDataSet join(DataSet right) {
        return new JoinDataSet(this, right, false);
    }

    public JoinDataSet leftJoin(DataSet right) {
        return new JoinDataSet(this, right, true);
    }

    public DataSet union(DataSet other) {
        return new DataSet(meta, Stream.concat(rows.stream(), other.rows.stream()).collect(Collectors.toList()));
    }

    /** Each sort is "field [asc|desc]"; a stable sort with nulls first. */
    public DataSet orderBy(String[] sorts) {
        Comparator<Object[]> order = (a, b) -> 0;
        for (String sort : sorts) {
            String[] parts = sort.trim().split("\\s+");
            int i = meta.indexOf(parts[0]);
            int sign = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? -1 : 1;
            order = order.thenComparing((a, b) -> a[i] == null || b[i] == null
                    ? Boolean.compare(b[i] == null, a[i] == null) : sign * Expr.compare(a[i], b[i]));
        }
        List<Object[]> sorted = new ArrayList<>(rows);
        sorted.sort(order);
        return new DataSet(meta, sorted);
    }

    public DataSet[] splitByGroup(String[] fields) {
        int[] idx = meta.indexes(fields);
        Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
        rows.forEach(r -> groups.computeIfAbsent(Arrays.asList(pick(r, idx)), k -> new ArrayList<>()).add(r));
        return groups.values().stream().map(g -> new DataSet(meta, g)).toArray(DataSet[]::new);
    }

    static Object[] pick(Object[] row, int[] idx) {
        return Arrays.stream(idx).mapToObj(i -> row[i]).toArray();
    }

    @SuppressWarnings("unchecked")
    static <T> T[] concat(T[] a, T[] b) {
        T[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
