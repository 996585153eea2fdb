// Stand-in of the host platform: the field types of a data set.
package kd.bos.algo;

public enum DataType {
    LongType, StringType, AnyType
}
