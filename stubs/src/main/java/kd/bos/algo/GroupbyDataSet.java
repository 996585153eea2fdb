// Stand-in of the host platform: a grouping of a data set with the sums to take.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {
    private final DataSet source;
    private final String[] fields;
    private final List<String> sums = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] fields) {
        this.source = source;
        this.fields = fields;
    }

    public GroupbyDataSet sum(String field) {
        sums.add(field);
        return this;
    }

    /** Group fields then sums, one row per group in order of first appearance. */
    public DataSet finish() {
        String[] sumNames = sums.toArray(new String[0]);
        int[] keys = source.meta.indexes(fields);
        int[] values = source.meta.indexes(sumNames);
        Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
        for (Object[] row : source.rows) {
            Object[] group = groups.computeIfAbsent(Arrays.asList(DataSet.pick(row, keys)), k -> {
                Object[] g = Arrays.copyOf(k.toArray(), keys.length + values.length);
                Arrays.fill(g, keys.length, g.length, BigDecimal.ZERO);
                return g;
            });
            for (int i = 0; i < values.length; i++) {
                if (row[values[i]] != null) {
                    group[keys.length + i] = ((BigDecimal) group[keys.length + i]).add(Expr.decimal(row[values[i]]));
                }
            }
        }
        return new DataSet(new RowMeta(DataSet.concat(fields, sumNames)), new ArrayList<>(groups.values()));
    }
}
