// Stand-in of the host platform: a multi-basedata value; each item holds its basedata object as fbasedataid.
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
}
