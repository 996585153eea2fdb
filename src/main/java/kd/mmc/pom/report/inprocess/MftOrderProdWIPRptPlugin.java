/*
 * Drives the filter panel and result grid of a report on production orders and their work in
 * process. On a new form it picks the user's current organization as the default when it is a
 * production organization, and sets every date range to run from the first of the month to now.
 * Order numbers come in two ways: picked from a list (beforeClick, then closedCallBack) or typed
 * in and checked (beforeFieldPostBack, then prodbillnofFieldPostBack). Both paths end in
 * manuRowNum, which rewrites "prodnomul" and fills "prodrowmul" from the same query. verifyQuery
 * gates the search, processRowData adjusts the grand-total row, and setSortAndFilter decides which
 * columns can be sorted.
 */
package kd.mmc.pom.report.inprocess;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

import org.apache.commons.lang3.time.DateUtils;

public class MftOrderProdWIPRptPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {

    /**
     * Prefix that tags each algo query key built in this class, so queries from different methods
     * are told apart.
     */
    private final String thisClass = this.getClass().getName() + " : ";

    //不参与排序和过滤的列字段
    private static final Set<String> HIDE_FIELDS = new HashSet<>();

    static {
        // setSortAndFilter skips these columns, so they keep whatever sort and filter flags the
        // base class gave them.
        HIDE_FIELDS.add("org");
        HIDE_FIELDS.add("billrowint");
        HIDE_FIELDS.add("material");
        HIDE_FIELDS.add("module");
        HIDE_FIELDS.add("hidenuit");
        HIDE_FIELDS.add("hideauxproperty");
        HIDE_FIELDS.add("sumtext");             //合计行标识
    }

    @Override
    public void registerListener(EventObject e) {
        // The click listener on "prodnomul" is what makes beforeClick fire for it. The F7 listener
        // on "orgmul" routes its lookup through beforeF7Select.
        super.registerListener(e);
        // 工单编号控件，点击事件
        TextEdit textEdit = this.getControl("prodnomul");
        textEdit.addClickListener(this);
        BasedataEdit basedataEdit = getControl("orgmul");
        basedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The current organization becomes the default only when its "fisproduce" flag is true.
        // initDate runs in either case.
        Long orgId = RequestContext.get().getOrgId();
        QFilter filter = new QFilter("id", "=", orgId);
        DynamicObject dyn = QueryServiceHelper.queryOne("bos_org", "fisproduce", new QFilter[]{filter});
        //当前组织为生产组织时，设为默认组织
        if (dyn.getBoolean("fisproduce")) {
            this.getModel().setItemValueByID("orgmul", orgId);
        }
        initDate();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Only the "orgmul" lookup is narrowed. Users who have access to every organization see
        // the list unfiltered.
        if ("orgmul".equals(evt.getProperty().getName())) {
            long userID = RequestContext.get().getCurrUserId();
            String appId = this.getView().getFormShowParameter().getAppId();
            String entityNum = this.getModel().getDataEntityType().getName();

            HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userID, "04", appId, entityNum,
                    "47150e89000000ac");

            // 没有所有公司（组织）时，将有权限的公司限制在列表上。
            if (!result.hasAllOrgPerm()) {

                // 设置组织机构服务包括子节点时的过滤数据。
                ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();

                // Limits the lookup list to the organizations the permission service returned, and
                // asks for child nodes to be included in the tree.
                listShowParameter.getListFilterParameter().getQFilters()
                        .add(new QFilter("id", "in", result.getHasPermOrgs()));
                listShowParameter.setCustomParam("isIncludeAllSub", Boolean.TRUE);
            }
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent e) {
        super.beforeClick(e);
        Control source = (Control) e.getSource();
        String fieldKey = source.getKey();

        // The click is cancelled when no organization is chosen. Otherwise a multi-select
        // "pom_mftorder" list opens, limited to the chosen production organizations. The field key
        // is used as the callback id, which is how closedCallBack recognises the reply.
        if ("prodnomul".equals(fieldKey)) {
            MulBasedataDynamicObjectCollection orgf = (MulBasedataDynamicObjectCollection) this.getModel().getValue("orgmul");
            if (orgf == null || orgf.size() == 0) {
                e.setCancel(true);
                getView().showTipNotification(ResManager.loadKDString("请先录入“生产组织”。", "MftOrderProdWIPRptPlugin_1",
                        "mmc-pom-report", new Object[0]));
                return;
            }
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("pom_mftorder", true);
            listShowParameter.setCloseCallBack(new CloseCallBack(this, fieldKey));
            List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
            Set<Object> idSet = new HashSet<>(orgf.size());
            for (DynamicObject orgObject : orgf) {
                // In a multi-basedata collection, each row keeps the picked organization under
                // "fbasedataid", so the primary key is read from there.
                idSet.add(orgObject.getDynamicObject("fbasedataid").getPkValue());
            }
            filters.add(new QFilter("org.id", "in", idSet));
            filters.add(new QFilter("org.fisproduce", "=", true));
            this.getView().showForm(listShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        Object returnData = e.getReturnData();
        // 获取工单编号字段的值
        if (returnData != null && "prodnomul".equals(actionId)) {
            // Each selected row is an order entry. billNos keeps each order number once, in
            // first-seen order, while ids keeps one entry id per row. For example, picking two
            // entries of order A and one of B gives billNos [A, B] and three ids.
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
            List<Long> ids = new ArrayList<>();
            List<String> billNos = new ArrayList<>();
            for (ListSelectedRow selectedRow : selectedRows) {
                //获取单据编号
                String billNo = selectedRow.getBillNo();
                //获取分录ID
                Long id = (Long) selectedRow.getEntryPrimaryKeyValue();
                if (!billNos.contains(billNo)) {
                    billNos.add(billNo);
                }
                ids.add(id);
            }
            //工单行号控件赋值
            manuRowNum(billNos, ids);
        }
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        super.beforeFieldPostBack(e);
        Object source = e.getSource();
        // Only edits to "prodnomul" are checked here, so typed order numbers go through the same
        // lookup as picked ones.
        if (source instanceof FieldEdit) {
            FieldEdit fieldEdit = (FieldEdit) source;
            String fieldEditKey = fieldEdit.getKey();
            if ("prodnomul".equals(fieldEditKey)) {
                prodbillnofFieldPostBack(e);
            }
        }
    }

    /**
     * 工单编号失焦事件
     *
     * @param e 字段回传事件
     */
    private void prodbillnofFieldPostBack(BeforeFieldPostBackEvent e) {
        FieldEdit fieldEdit = (FieldEdit) e.getSource();
        String fieldEditKey = fieldEdit.getKey();
        // Without an organization the typed text is rejected: updateView redraws the field and the
        // cancel drops the new value.
        DynamicObjectCollection orgf = (DynamicObjectCollection) this.getModel().getValue("orgmul");
        if (orgf == null || orgf.size() == 0) {
            getView().showTipNotification(ResManager.loadKDString("请先录入“生产组织”。", "MftOrderProdWIPRptPlugin_1",
                    "mmc-pom-report", new Object[0]));
            getView().updateView(fieldEditKey);
            e.setCancel(true);
            return;
        }

        String orderFromObj = e.getValue().toString();
        // Empty input returns without touching the model, so "prodrowmul" is not refilled here.
        if ((orderFromObj == null) || StringUtils.isEmpty(orderFromObj)) {
            return;
        }

        // Splitting on any of the listed separators lets "A;B，C D" become [A, B, C, D].
        // Back-to-back separators leave empty tokens, and the filter that follows drops them.
        List<String> inputOrderNos = new ArrayList<>();
        // 按照 ; ； , ， / 、 空格 分割
        String[] orderNos = orderFromObj.split("[;；,，/、 ]");
        // 把分割后的非空数据放入列表
        Arrays.stream(orderNos).filter(t -> !StringUtils.isEmpty(t)).forEach(inputOrderNos::add);

        // The typed numbers are matched only against orders that belong to production
        // organizations.
        QFilter fisproduce = new QFilter("org.fisproduce", "=", Boolean.TRUE);
        QFilter inputOrderNosQf = new QFilter("billno", "in", inputOrderNos);

        //根据查询条件在生产订单里面查询单据编号
        List<String> billNos = new ArrayList<>();
        DataSet dataSet = QueryServiceHelper.queryDataSet(thisClass + "prodbillnofFieldPostBack", "pom_mftorder", "billno", new QFilter[]{fisproduce, inputOrderNosQf}, null);
        for (Row row : dataSet) {
            billNos.add(row.getString("billno"));
        }
        dataSet.close();

        // Numbers not found are gathered and reported together. For example, input [A, B, X] with
        // A and B found shows "X", and the whole edit is cancelled.
        StringJoiner errOrderStr = new StringJoiner(";");
        inputOrderNos.stream().filter(t -> !billNos.contains(t)).forEach(errOrderStr::add);
        if (errOrderStr.length() > 0) {
            String errMsg = String.format(ResManager.loadKDString("工单编号（%1$s）不在可选范围内。", "MftOrderProdWIPRptPlugin_10", "mmc-pom-report", new Object[0]), errOrderStr);
            getView().showTipNotification(errMsg);
            getView().updateView(fieldEditKey);
            e.setCancel(true);
            return;
        }

        List<Long> ids = new ArrayList<>();
        //查询单据的分录ID
        QFilter inputOrderBillNo = new QFilter("billno", "in", billNos);
        // Every entry id of each accepted order is collected. manuRowNum then decides which of
        // those entries count.
        DataSet torderSet = QueryServiceHelper.queryDataSet(thisClass + "prodbillnofFieldPostBack", "pom_mftorder", "treeentryentity.id", new QFilter[]{inputOrderBillNo}, null);
        for (Row row : torderSet) {
            ids.add(row.getLong("treeentryentity.id"));
        }
        torderSet.close();

        //工单行号控件赋值
        manuRowNum(billNos, ids);
    }


    /**
     * 工单行号控件赋值
     *
     * @param billNos 单据编号
     * @param ids     分录ID
     */
    private void manuRowNum(List<String> billNos, List<Long> ids) {
        // Only entries whose "producttype" equals "C" are listed, sorted by order number and then
        // entry sequence. Sequences from all orders are joined into one ";" string. Each order
        // number is written at most once, and only if it has a matching entry, because remove
        // succeeds just once per number. This also empties the caller's list. For example, billNos
        // [A, B] and rows (A,1), (A,2), (B,1) give "1;2;1" and "A;B". An order with no matching
        // entry drops out of "prodnomul".
        QFilter fil = new QFilter("treeentryentity.id", "in", ids);
        QFilter filType = new QFilter("treeentryentity.producttype", "=", "C");
        //根据查询条件查询出单据编号，分录序号
        DataSet seqData = QueryServiceHelper.queryDataSet(thisClass + "manuRowNum", "pom_mftorder", "billno, treeentryentity.seq", new QFilter[]{fil, filType}, "billno, treeentryentity.seq");
        StringJoiner sJoinerSeq = new StringJoiner(";");
        StringJoiner sJoinerBillno = new StringJoiner(";");
        for (Row row : seqData) {
            sJoinerSeq.add(row.getString("treeentryentity.seq"));
            String billNo = row.getString("billno");
            if (billNos != null
                    && billNos.remove(billNo)) {
                sJoinerBillno.add(billNo);
            }
        }
        seqData.close();

        this.getModel().setValue("prodrowmul", sJoinerSeq.toString());
        // Writing "prodnomul" back makes it show only the orders that produced row numbers. This
        // write also reaches propertyChanged.
        this.getModel().setValue("prodnomul", sJoinerBillno.toString());
    }

    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        super.processRowData(gridPK, rowData, queryParam);

        for (DynamicObject row : rowData) {
            // A non-null "sumtext" marks a summary row. Only the localized "总计" row is changed,
            // and only when the "amount" filter has a value. Its eight quantity columns are halved
            // to ten decimals with HALF_UP rounding, so a demandqty of 30 becomes 15.0000000000.
            if (row.get("sumtext") != null) {
                String amount = queryParam.getFilter().getString("amount");
                if (amount != null
                        && !"".equals(amount)
                        && (ResManager.loadKDString("总计", "MftOrderProdWIPRptPlugin_0", "mmc-pom-report", new Object[0]).equals(row.getString("sumtext")))) {
                    BigDecimal two = BigDecimal.valueOf(2);
                    row.set("demandqty", row.getBigDecimal("demandqty").divide(two, 10, RoundingMode.HALF_UP));
                    row.set("actissueqty", row.getBigDecimal("actissueqty").divide(two, 10, RoundingMode.HALF_UP));
                    row.set("rejectedqty", row.getBigDecimal("rejectedqty").divide(two, 10, RoundingMode.HALF_UP));
                    row.set("feedingqty", row.getBigDecimal("feedingqty").divide(two, 10, RoundingMode.HALF_UP));
                    row.set("sendingqty", row.getBigDecimal("sendingqty").divide(two, 10, RoundingMode.HALF_UP));
                    row.set("useqty", row.getBigDecimal("useqty").divide(two, 10, RoundingMode.HALF_UP));
                    row.set("wipqty", row.getBigDecimal("wipqty").divide(two, 10, RoundingMode.HALF_UP));
                    row.set("allotqty", row.getBigDecimal("allotqty").divide(two, 10, RoundingMode.HALF_UP));
                }
            }
        }
    }

    @Override
    public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
        super.setSortAndFilter(allColumns);
        for (SortAndFilterEvent sort : allColumns) {
            if (!HIDE_FIELDS.contains(sort.getColumnName())) {
                //如果金额为合计，则仅模型列可以排序，其他列不可以排序，否则所有列均可排序
                if ("addup01".equals(this.getModel().getValue("amount"))) {
                    sort.setSort("moduleno".equals(sort.getColumnName()) || "modulename".equals(sort.getColumnName()));
                } else {
                    sort.setSort(true);
                }
                //所有列均可过滤
                sort.setFilter(true);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String field = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        // The handler stops when there is no change or the new value is null, so only an empty
        // string reaches the "prodnomul" case below.
        if (changeSet.length < 1 || changeSet[0].getNewValue() == null) {
            return;
        }
        Object newValue = changeSet[0].getNewValue();
        switch (field) {
            // 模型ID字段的值发生改变后，回填模型名称
            case "modulenomul":
                // Reads the material id from each picked row's "fbasedataid", looks up the master
                // names in "bd_materialmftinfo", and writes the non-null names joined by ";" into
                // "modulenamemul".
                MulBasedataDynamicObjectCollection mulBase = (MulBasedataDynamicObjectCollection) newValue;
                List<Long> ids = new ArrayList<>();
                for (DynamicObject dynamicObject : mulBase) {
                    DynamicObject baseData = (DynamicObject) dynamicObject.get("fbasedataid");
                    ids.add(baseData.getLong("id"));
                }
                StringJoiner stringJoiner = new StringJoiner(";");
                QFilter fil = new QFilter("id", "in", ids);
                DynamicObjectCollection names = QueryServiceHelper.query("bd_materialmftinfo", "masterid.name", new QFilter[]{fil});

                names.stream().filter(t -> t.get("masterid.name") != null).forEach(t -> stringJoiner.add(t.getString("masterid.name")));
                this.getModel().setValue("modulenamemul", stringJoiner.toString());
                break;
            case "prodnomul":
                // Clearing the order numbers also clears the row numbers, so the row list never
                // refers to orders that are no longer listed.
                if ("".equals(newValue)) {
                    this.getModel().setValue("prodrowmul", "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 当点击查询按钮时，进行参数校验,如果有效性校验不通过，则返回false中断查询，否则返回true。true 校验成功，false 校验失败
     *
     * @param queryParam 过滤参数
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // The base result is ignored. Messages build up in sb, so every missing required filter is
        // reported in one dialog and not one at a time.
        super.verifyQuery(queryParam);
        FilterInfo filter = queryParam.getFilter();
        // 用于拼接校验提示信息
        StringBuilder sb = new StringBuilder();
        // 组织
        if (filter.getValue("orgmul") == null) {
            sb.append(ResManager.loadKDString("“生产组织”不能为空。\r\n", "MftOrderProdWIPRptPlugin_11", "mmc-pom-report", new Object[0]));
        }
        // 业务状态
        if (filter.getValue("bizstatus") == null) {
            sb.append(ResManager.loadKDString("“业务状态”不能为空。\r\n", "MftOrderProdWIPRptPlugin_12", "mmc-pom-report", new Object[0]));
        }
        // 计划状态
        if (filter.getValue("planstatus") == null) {
            sb.append(ResManager.loadKDString("“计划状态”不能为空。\r\n", "MftOrderProdWIPRptPlugin_13", "mmc-pom-report", new Object[0]));
        }
        // 任务状态
        if (filter.getValue("taskstatus") == null) {
            sb.append(ResManager.loadKDString("“任务状态”不能为空。\r\n", "MftOrderProdWIPRptPlugin_14", "mmc-pom-report", new Object[0]));
        }
        //领料状态
        if (filter.getValue("pickstatus") == null) {
            sb.append(ResManager.loadKDString("“领料状态”不能为空。\r\n", "MftOrderProdWIPRptPlugin_15", "mmc-pom-report", new Object[0]));
        }
        //计划开工日期
        if (filter.getValue("pbtbegin") != null
                && filter.getValue("pbtend") != null) {
            // The finish-date checks run only when both planned-start bounds are set. The earliest
            // finish is compared with the earliest start, and the latest finish with the latest
            // start. For example, an earliest finish one day before the earliest start adds
            // message 16.
            Date begintime = filter.getDate("pbtbegin");
            Date endtime = filter.getDate("pbtend");

            //计划完工日期
            //校验：计划完工日期不早于对应的计划开工日期
            if (filter.getValue("petbegin") != null
                    || filter.getValue("petend") != null) {
                Date finishbegin = filter.getDate("petbegin");
                Date finishend = filter.getDate("petend");
                if (finishbegin != null && finishbegin.before(begintime)) {
                    sb.append(ResManager.loadKDString("最早计划完工日期应晚于等于最早计划开工日期。\r\n",
                            "MftOrderProdWIPRptPlugin_16", "mmc-pom-report", new Object[0]));
                }
                if (finishend != null && finishend.before(endtime)) {
                    sb.append(ResManager.loadKDString("最晚计划完工日期应晚于等于最晚计划开工日期。",
                            "MftOrderProdWIPRptPlugin_17", "mmc-pom-report", new Object[0]));
                }
            }
        }
        //有不合法的设置则报错
        if (sb.length() != 0) {
            // The first string is the dialog title and sb supplies the details. Returning false
            // stops the query.
            this.getView().showMessage(ResManager.loadKDString("请填写完整的查询条件。", "MftOrderProdWIPRptPlugin_9", "mmc-pom-report", new Object[0]), sb.toString(), MessageTypes.Default);
            return false;
        }
        return true;
    }

    /**
     * 日期过滤条件的默认值设定：当月1日至今天
     */
    private void initDate() {
        Date date = new Date();
        // setDays returns a new Date on day 1 of the same month and keeps the current time of day,
        // so each range starts on the first of the month at the present clock time and ends now.
        Date begin = DateUtils.setDays(date, 1);
        //实际开工日期
        this.getModel().setValue("bctbegin", begin);
        this.getModel().setValue("bctend", date);
        //计划开工日期
        this.getModel().setValue("pbtbegin", begin);
        this.getModel().setValue("pbtend", date);
        //计划完工日期
        this.getModel().setValue("petbegin", begin);
        this.getModel().setValue("petend", date);
    }

}
