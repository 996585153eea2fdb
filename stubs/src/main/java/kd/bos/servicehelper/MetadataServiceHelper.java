// Stand-in of the host platform: reads a form's metadata from /<name>.properties on the class path.
package kd.bos.servicehelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MulBasedataProp;

public class MetadataServiceHelper {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    /** One line a field: key=PropClass or key=MulBasedataProp:entity; the fields after "# grid columns" are columns. */
    public static synchronized MainEntityType getDataEntityType(String name) {
        return TYPES.computeIfAbsent(name, n -> {
            MainEntityType type = new MainEntityType(n);
            boolean columns = false;
            // A name with no matching class-path file fails here with IllegalStateException, where
            // the platform would look the form up in its own metadata store.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    MetadataServiceHelper.class.getResourceAsStream("/" + n + ".properties"), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    String[] kv = line.trim().split("[=:]");
                    columns |= line.startsWith("# grid columns");
                    if (kv.length < 2 || line.startsWith("#")) {
                        continue;
                    }
                    DynamicProperty p = "DynamicProperty".equals(kv[1]) ? new DynamicProperty()
                            : (DynamicProperty) Class.forName("kd.bos.entity.property." + kv[1]).newInstance();
                    p.setName(kv[0]);
                    if (p instanceof MulBasedataProp) {
                        ((MulBasedataProp) p).setBaseEntityId(kv[2]);
                    }
                    type.getProperties().put(kv[0], p);
                    if (columns) {
                        type.getColumns().add(kv[0]);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read the metadata of " + n, e);
            }
            return type;
        });
    }
}
