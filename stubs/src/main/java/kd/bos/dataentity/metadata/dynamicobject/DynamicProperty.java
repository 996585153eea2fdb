// Stand-in of the host platform: a field of an entity.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicProperty {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
