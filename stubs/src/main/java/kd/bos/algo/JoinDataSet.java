// Stand-in of the host platform: an inner or left join of two data sets.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final boolean keepLeft;
    private String[] leftFields;
    private String[] rightFields;
    private String leftKey;
    private String rightKey;

    JoinDataSet(DataSet left, DataSet right, boolean keepLeft) {
        this.left = left;
        this.right = right;
        this.keepLeft = keepLeft;
    }

    /** Each name is looked up on the left, then on the right. */
    public JoinDataSet select(String[] fields) {
        List<String> names = Arrays.asList(left.meta.names);
        return select(Arrays.stream(fields).filter(names::contains).toArray(String[]::new),
                Arrays.stream(fields).filter(f -> !names.contains(f)).toArray(String[]::new));
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    public JoinDataSet on(String leftKey, String rightKey) {
        this.leftKey = leftKey;
        this.rightKey = rightKey;
        return this;
    }

    public DataSet finish() {
        int[] l = left.meta.indexes(leftFields);
        int[] r = right.meta.indexes(rightFields);
        int lk = left.meta.indexOf(leftKey);
        int rk = right.meta.indexOf(rightKey);
        List<Object[]> rows = new ArrayList<>();
        for (Object[] a : left.rows) {
            boolean matched = false;
            for (Object[] b : right.rows) {
                if (a[lk] != null && b[rk] != null && Expr.compare(a[lk], b[rk]) == 0) {
                    rows.add(DataSet.concat(DataSet.pick(a, l), DataSet.pick(b, r)));
                    matched = true;
                }
            }
            if (!matched && keepLeft) {
                rows.add(DataSet.concat(DataSet.pick(a, l), new Object[r.length]));
            }
        }
        return new DataSet(new RowMeta(DataSet.concat(leftFields, rightFields)), rows);
    }
}
