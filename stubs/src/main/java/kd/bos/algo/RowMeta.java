// Stand-in of the host platform: the ordered fields of a data set.
package kd.bos.algo;

import java.util.Arrays;

public class RowMeta {
    final String[] names;

    public RowMeta(Field[] fields) {
        this(Arrays.stream(fields).map(f -> f.name).toArray(String[]::new));
    }

    RowMeta(String... names) {
        this.names = names;
    }

    public String[] getFieldNames() {
        return names.clone();
    }

    int[] indexes(String[] fields) {
        return Arrays.stream(fields).mapToInt(this::indexOf).toArray();
    }

    int indexOf(String name) {
        int i = Arrays.asList(names).indexOf(name);
        if (i < 0) {
            throw new IllegalArgumentException("no field " + name + " in " + Arrays.toString(names));
        }
        return i;
    }
}
