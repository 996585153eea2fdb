// Stand-in of the host platform: the store behind every query, loaded from a JSON data file.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Expr;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    /**
     * This stub keeps its data in memory, unlike the platform, which queries the database. Until
     * load is called the store is empty, so every query returns no rows and section gives an empty
     * object.
     */
    private static DynamicObject data = new DynamicObject();

    /** Top level: entity -> [documents], plus the sections context and permissions. */
    public static void load(String file) throws IOException {
        // A second load replaces the whole store and does not merge with it, so documents from an
        // earlier file are no longer found.
        try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            data = (DynamicObject) convert(JsonParser.parseReader(in));
        }
    }

    public static DynamicObject section(String name) {
        DynamicObject section = data.getDynamicObject(name);
        return section == null ? new DynamicObject() : section;
    }

    public static DynamicObjectCollection documents(String entity) {
        Object docs = data.get(entity);
        return docs == null ? new DynamicObjectCollection() : (DynamicObjectCollection) docs;
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        String[][] items = Arrays.stream(selectFields.split(",")).map(s -> s.trim().split("\\s+")).toArray(String[][]::new);
        DataSetBuilder builder = Algo.create(algoKey).createDataSetBuilder(new RowMeta(Arrays.stream(items)
                .map(i -> new Field(i[i.length - 1], DataType.AnyType)).toArray(Field[]::new)));
        for (DynamicObject doc : documents(entity)) {
            // one row per element of the entry collection that a selected or filtered path enters
            String entry = Stream.concat(Arrays.stream(items).map(i -> i[0]), Arrays.stream(filters).map(QFilter::getProperty))
                    .map(p -> p.split("\\.")[0]).filter(k -> doc.get(k) instanceof DynamicObjectCollection)
                    .findFirst().orElse(null);
            List<DynamicObject> elements = entry == null ? Collections.singletonList(null) : doc.get(entry) == null
                    ? Collections.emptyList() : (DynamicObjectCollection) doc.get(entry);
            for (DynamicObject element : elements) {
                if (Arrays.stream(filters).allMatch(f -> holds(f, resolve(doc, entry, element, f.getProperty())))) {
                    builder.append(Arrays.stream(items).map(i -> resolve(doc, entry, element, i[0])).toArray());
                }
            }
        }
        DataSet result = builder.build();
        return orderBy == null || orderBy.trim().isEmpty() ? result : result.orderBy(orderBy.split(","));
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return toCollection(queryDataSet(null, entity, selectFields, filters, null));
    }

    /** One object a row, keyed by the field names. */
    public static DynamicObjectCollection toCollection(DataSet dataSet) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Row row : dataSet) {
            DynamicObject o = new DynamicObject();
            Arrays.stream(dataSet.getRowMeta().getFieldNames()).forEach(n -> o.set(n, row.get(n)));
            rows.add(o);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** A path ending on a reference gives its id. */
    private static Object resolve(DynamicObject doc, String entry, DynamicObject element, String path) {
        Object at = doc;
        for (String part : path.split("\\.")) {
            if (!(at instanceof DynamicObject)) {
                return null;
            }
            at = at == doc && part.equals(entry) ? element : ((DynamicObject) at).get(part);
        }
        return at instanceof DynamicObject ? ((DynamicObject) at).getPkValue() : at;
    }

    private static boolean holds(QFilter filter, Object value) {
        Object want = filter.getValue();
        if ("in".equals(filter.getCP())) {
            Collection<?> all = want instanceof Object[] ? Arrays.asList((Object[]) want) : (Collection<?>) want;
            return value != null && all.stream().anyMatch(w -> w != null && Expr.compare(value, w) == 0);
        }
        return value != null && want != null && Expr.holds(filter.getCP(), Expr.compare(value, want));
    }

    /** Integral numbers are Long, other numbers BigDecimal, date texts Dates, objects references, arrays of objects entries. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(JsonElement e) {
        if (e.isJsonObject()) {
            DynamicObject o = new DynamicObject();
            e.getAsJsonObject().entrySet().forEach(p -> o.set(p.getKey(), convert(p.getValue())));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            List list = array.size() > 0 && array.get(0).isJsonObject() ? new DynamicObjectCollection() : new ArrayList<>();
            array.forEach(i -> list.add(convert(i)));
            return list;
        }
        if (e.isJsonNull()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        String text = p.getAsString();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            // The field's declared type plays no part here. A whole number always comes back as
            // Long and any other number as BigDecimal, so a stub query may give a different
            // numeric class than the platform would.
            return text.matches("-?\\d+") ? (Object) Long.valueOf(text) : p.getAsBigDecimal();
        }
        try {
            if (text.matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
                return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
            }
        } catch (ParseException ex) {
            throw new IllegalArgumentException(ex);
        }
        return text;
    }
}
