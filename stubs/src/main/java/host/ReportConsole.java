// Stand-in of the host platform: a console that opens the report pom_prodwipsearch and drives its plug-ins as the platform does.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.FormModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.pom.report.inprocess.MftOrderProdWIPRptListPlugin;
import kd.mmc.pom.report.inprocess.MftOrderProdWIPRptPlugin;

public class ReportConsole {
    private static final String FORM = "pom_prodwipsearch";
    /** The columns of each list form; the first is the id that pick takes. */
    private static final Map<String, String> LIST_COLUMNS = new HashMap<>();

    static {
        LIST_COLUMNS.put("pom_mftorder", "treeentryentity.id, billno, treeentryentity.seq, treeentryentity.producttype, org.name");
        LIST_COLUMNS.put("bd_materialmftinfo", "id, masterid.number, masterid.name");
    }

    private final PrintStream out;
    private final MainEntityType type = MetadataServiceHelper.getDataEntityType(FORM);
    private final FormModel model = new FormModel(type);
    private final Map<String, Control> controls = new HashMap<>();
    private final MftOrderProdWIPRptPlugin plugin = new MftOrderProdWIPRptPlugin();
    private final FormView view;
    private final List<QFilter> headFilters = new ArrayList<>();
    private String sortInfo;
    private ListShowParameter list;
    private String listField;
    private DynamicObjectCollection listRows;

    public ReportConsole(String dataFile, PrintStream out) throws IOException {
        QueryServiceHelper.load(dataFile);
        this.out = out;
        this.view = new FormView(model, controls, new FormShowParameter("pom"), out);
        for (String key : fields()) {
            DynamicProperty p = type.getProperty(key);
            controls.put(key, p instanceof MulBasedataProp ? new BasedataEdit(key) : p instanceof TextProp ? new TextEdit(key) : new FieldEdit(key));
            model.setValue(key, empty(p));
        }
        plugin.setView(view);
        model.setListener(plugin::propertyChanged);
        plugin.registerListener(new EventObject(this));
        plugin.afterCreateNewData(new EventObject(this));
    }

    public static void main(String[] args) throws Throwable {
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        ReportConsole console = new ReportConsole(args.length > 0 ? args[0] : "stubs/data/sample.json", out);
        console.run("show");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                console.run(line);
            } catch (Throwable e) {
                out.println("error: " + e);
            }
        }
    }

    public void run(String line) throws Throwable {
        String[] words = line.trim().split("\\s+", 3);
        String value = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "show":
                fields().forEach(k -> out.println(k + " = " + text(model.getValue(k))));
                break;
            case "set":
                set(words[1], value);
                break;
            case "f7":
                openF7(words[1]);
                printList();
                break;
            case "click":
                click(words[1]);
                break;
            case "pick":
                pick(line.trim().substring(4).trim());
                break;
            case "sort":
                sortInfo = words.length > 1 ? line.trim().substring(4).trim() : null;
                break;
            case "filter":
                filter(line.trim().split("\\s+", 4));
                break;
            case "query":
                query();
                break;
            case "":
                break;
            default:
                out.println("unknown command: " + words[0]);
        }
    }

    private List<String> fields() {
        return type.getProperties().keySet().stream().filter(k -> !type.getColumns().contains(k)).collect(Collectors.toList());
    }

    private static Object empty(DynamicProperty p) {
        return p instanceof TextProp ? "" : p instanceof BooleanProp ? Boolean.FALSE
                : p instanceof MulBasedataProp ? new MulBasedataDynamicObjectCollection() : null;
    }

    private void set(String key, String value) throws ParseException {
        DynamicProperty p = type.getProperty(key);
        if (p instanceof MulBasedataProp) {
            openF7(key);
            pick(value);
        } else if (p instanceof TextProp) {
            BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(controls.get(key), value);
            int writes = model.getWrites();
            plugin.beforeFieldPostBack(e);
            if (!e.isCancel() && writes == model.getWrites()) {
                model.setValue(key, value);
            }
        } else {
            model.setValue(key, value.isEmpty() ? empty(p) : p instanceof DateTimeProp ? new SimpleDateFormat("yyyy-MM-dd").parse(value)
                    : p instanceof MulComboProp ? "," + value + "," : p instanceof BooleanProp ? (Object) Boolean.valueOf(value) : value);
        }
    }

    private void openF7(String key) {
        list = new ListShowParameter(((MulBasedataProp) type.getProperty(key)).getBaseEntityId());
        listField = key;
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(controls.get(key), type.getProperty(key), list);
        ((BasedataEdit) controls.get(key)).getBeforeF7SelectListeners().forEach(l -> l.beforeF7Select(e));
        listRows = listRows();
    }

    private void click(String key) {
        Control control = controls.get(key);
        BeforeClickEvent e = new BeforeClickEvent(control);
        control.getClickListeners().forEach(l -> l.beforeClick(e));
        FormShowParameter shown = view.takeShownForm();
        if (shown instanceof ListShowParameter) {
            list = (ListShowParameter) shown;
            listField = null;
            listRows = listRows();
            printList();
        }
    }

    private String[] listColumns() {
        return LIST_COLUMNS.getOrDefault(list.getBillFormId(), "id, number, name").split(",\\s*");
    }

    private DynamicObjectCollection listRows() {
        return QueryServiceHelper.query(list.getBillFormId(), String.join(",", listColumns()),
                list.getListFilterParameter().getQFilters().toArray(new QFilter[0]));
    }

    private void printList() {
        out.println("list " + list.getBillFormId() + ":");
        listRows.forEach(r -> out.println("  " + Arrays.stream(listColumns()).map(k -> text(r.get(k))).collect(Collectors.joining(" | "))));
    }

    /** Closes the last list with the rows of those ids. */
    private void pick(String ids) {
        if (list == null) {
            out.println("no list is open");
            return;
        }
        String idColumn = listColumns()[0];
        List<String> wanted = ids.isEmpty() ? new ArrayList<>() : Arrays.asList(ids.split("\\s+"));
        Predicate<DynamicObject> picked = r -> wanted.contains(String.valueOf(r.get(idColumn)));
        wanted.stream().filter(id -> listRows.stream().noneMatch(r -> id.equals(String.valueOf(r.get(idColumn)))))
                .forEach(id -> out.println("not in the list: " + id));
        if (listField != null) {
            model.setItemValueByID(listField, listRows.stream().filter(picked).map(r -> r.get(idColumn)).toArray());
        } else {
            ListSelectedRowCollection rows = new ListSelectedRowCollection();
            listRows.stream().filter(picked).forEach(r -> rows.add(new ListSelectedRow(r.getString("billno"), r.get(idColumn))));
            CloseCallBack callBack = list.getCloseCallBack();
            ((MftOrderProdWIPRptPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(list, callBack.getActionId(), rows));
        }
        list = null;
    }

    /** FIELD CP VALUE adds a column head filter, the value as typed; nothing clears them. */
    private void filter(String[] words) {
        if (words.length < 4) {
            headFilters.clear();
        } else if ("is".equalsIgnoreCase(words[2])) {
            headFilters.add(new QFilter(words[1], "is " + words[3], null));
        } else {
            headFilters.add(new QFilter(words[1], words[2], words[3]));
        }
    }

    private void query() throws Throwable {
        Map<String, Object> values = new HashMap<>();
        for (String key : fields()) {
            Object v = model.getValue(key);
            if (v instanceof MulBasedataDynamicObjectCollection) {
                DynamicObjectCollection objects = new DynamicObjectCollection();
                ((DynamicObjectCollection) v).forEach(i -> objects.add(i.getDynamicObject("fbasedataid")));
                v = objects.isEmpty() ? null : objects;
            }
            values.put(key, "".equals(v) && !(type.getProperty(key) instanceof TextProp) ? null : v);
        }
        ReportQueryParam param = new ReportQueryParam(new FilterInfo(values, new ArrayList<>(headFilters)), sortInfo);
        if (!plugin.verifyQuery(param)) {
            return;
        }
        MftOrderProdWIPRptListPlugin data = new MftOrderProdWIPRptListPlugin();
        data.setQueryParam(param);
        DynamicObjectCollection rows = QueryServiceHelper.toCollection(data.query(param, null));
        List<AbstractReportColumn> columns = data.getColumns(type.getColumns().stream().map(ReportColumn::new).collect(Collectors.toList()));
        plugin.processRowData(FORM, rows, param);
        List<SortAndFilterEvent> events = columns.stream().map(c -> new SortAndFilterEvent(((ReportColumn) c).getFieldKey()))
                .collect(Collectors.toList());
        plugin.setSortAndFilter(events);
        List<String> shown = columns.stream().map(c -> (ReportColumn) c).filter(c -> !c.isHide())
                .map(ReportColumn::getFieldKey).collect(Collectors.toList());
        out.println("columns: " + String.join(" | ", shown));
        rows.forEach(r -> out.println("  " + shown.stream().map(k -> text(r.get(k))).collect(Collectors.joining(" | "))));
        out.println("sortable: " + events.stream().filter(SortAndFilterEvent::isSort).map(SortAndFilterEvent::getColumnName)
                .collect(Collectors.joining(", ")));
        out.println("filterable: " + events.stream().filter(SortAndFilterEvent::isFilter).map(SortAndFilterEvent::getColumnName)
                .collect(Collectors.joining(", ")));
    }

    private static String text(Object v) {
        if (v instanceof MulBasedataDynamicObjectCollection) {
            return ((DynamicObjectCollection) v).stream().map(i -> String.valueOf(i.getDynamicObject("fbasedataid").getPkValue()))
                    .collect(Collectors.joining(","));
        }
        return v == null ? "" : v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(v)
                : v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : v.toString();
    }
}
