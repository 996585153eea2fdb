// Stand-in of the host platform: the data model of a form, one value a field.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.algo.Expr;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.servicehelper.QueryServiceHelper;

public class FormModel {
    private final MainEntityType type;
    private final Map<String, Object> values = new HashMap<>();
    private Consumer<PropertyChangedArgs> listener = e -> {
    };
    private int writes;

    public FormModel(MainEntityType type) {
        this.type = type;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    /** Fires propertyChanged when the value changes. */
    public void setValue(String key, Object value) {
        writes++;
        if (!Objects.equals(values.put(key, value), value)) {
            listener.accept(new PropertyChangedArgs(type.getProperty(key), new ChangeData[]{new ChangeData(value)}));
        }
    }

    /** Loads each basedata object from the store into the multi-basedata field. */
    public void setItemValueByID(String key, Object... ids) {
        MulBasedataDynamicObjectCollection items = new MulBasedataDynamicObjectCollection();
        for (Object id : ids) {
            QueryServiceHelper.documents(((MulBasedataProp) type.getProperty(key)).getBaseEntityId()).stream()
                    .filter(d -> Expr.compare(d.getPkValue(), id) == 0).forEach(d -> {
                        DynamicObject item = new DynamicObject();
                        item.set("fbasedataid", d);
                        items.add(item);
                    });
        }
        setValue(key, items);
    }

    public void setListener(Consumer<PropertyChangedArgs> listener) {
        this.listener = listener;
    }

    /** How many times a value was written, changed or not. */
    public int getWrites() {
        return writes;
    }
}
