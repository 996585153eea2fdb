// Stand-in of the host platform: one field of a row meta.
package kd.bos.algo;

public class Field {
    final String name;
    final DataType type;

    public Field(String name, DataType type) {
        this.name = name;
        this.type = type;
    }
}
