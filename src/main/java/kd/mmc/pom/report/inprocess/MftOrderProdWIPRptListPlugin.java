/*
 * Builds a work-in-process summary for production orders from the pom_mftstock stock entries,
 * keeping only entries whose order entry product type is "C". query drives a fixed pipeline:
 * database filters from createHeadFilters, product and auxiliary-property names added by
 * joinProduct and joinAuxProperty, grouping and summing, in-memory filters from funnelFilter, then
 * optional subtotal rows (getAddUp) and a grand total row (getSumUp). union aligns columns
 * whenever total rows are appended. getColumns reads the same "amount" and "showsumrow" filter
 * values to decide whether the sumtext column is shown.
 */
package kd.mmc.pom.report.inprocess;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bd.mpdm.common.mftorder.utils.AuxPropertyHelperUtils;
import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 生产订单在制汇总表报表数据插件
 */
public class MftOrderProdWIPRptListPlugin extends AbstractReportListDataPlugin {
    /**
     * Used only by dateArrayFilterTransfer, to warn when a date condition cannot be parsed and is
     * dropped.
     */
    private static final Log logger = LogFactory.getLog(MftOrderProdWIPRptListPlugin.class);
    /** 类名 */
    private final String thisClass = this.getClass().getName() + " : ";

    /** 合计行链接项 */
    private static final String[] TOTAL_COLUMN = {
            "moduleno", "modulename", "moduleconfig","auxproperty",
            "operationdesc","workstation","modulemodel","modulenuit"
    };
    /** 分组项 */
    private static final String[] GROUP_FIELDS = {
            "orgname", "billno", "billrow",
            "transactionname", "biztype", "materialno", "materialname", "configuredcode",
            "planbegintime", "bdprojectno", "bdprojectname", "tracknumber",
            "moduleno", "modulename", "moduleconfig","auxproperty",
            "operationdesc","workstation","workcenter","materialmodel","modulemodel",
            "hidenuit",
            "modulenuit","org","material","module","billrowint","hideauxproperty"
    };

    /**
     * 取基础资料名称
     * */
    private static final String[] MFT_INFO_FIELDS = {
            "materialno", "materialname", "materialmodel"
    };

    /**
     * 查询方法
     * @param reportQueryParam 报表查询参数
     * @param o 暂无使用
     * @return 计算结果集
     * @throws Throwable 异常处理
     */
    @SuppressWarnings("unchecked")
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) throws Throwable{
        // 条件
        FilterInfo filter = reportQueryParam.getFilter();
        // 定义select字段
        String selectedProperty = getSelectFields();
        // 条件过滤
        List<QFilter> qFilterList = createHeadFilters(filter);
        // 添加条件过滤
        qFilterList.add(new QFilter("orderentryid.producttype","=", "C"));
        // The joins must run before groupBy because materialno, materialname, materialmodel and
        // auxproperty are group fields. groupBy keeps only the group fields and the summed
        // columns, so helper columns such as hideauxid disappear there. wipqty is filtered twice:
        // rows with 0 are dropped before grouping, and only positive group sums are kept after it.
        // For example, entries of 5 and -5 in one group sum to 0 and are dropped, while 3 and -1
        // give 2 and are kept. sendingqty is derived from the sums, e.g. 10 issued + 2 fed - 3
        // returned = 9.
        QFilter[] mftStockSel = qFilterList.toArray(new QFilter[0]);
        // 获取过滤后的dataSet
        DataSet results = QueryServiceHelper.queryDataSet(thisClass + "query", "pom_mftstock",
                selectedProperty, mftStockSel, null);
        // 将id序号根据字符串排序
        results = results.addField("Cast(billrowint as String) as billrow","billrow");
        // 分录物料基础信息关联
        results = this.joinProduct(results);
        // 子项辅助属性关联
        results = this.joinAuxProperty(results);
        // 过滤在制数量为0的信息
        results = results.where("wipqty != 0");
        // 生产订单分组及求和
        results = results.groupBy(GROUP_FIELDS).sum("demandqty")
                .sum("actissueqty").sum("rejectedqty")
                .sum("feedingqty").sum("useqty").sum("wipqty")
                .sum("allotqty").finish();
        // 发料量计算
        results = results.addField("actissueqty + feedingqty - rejectedqty","sendingqty");
        // 使用筛选字段
        results = results.select(results.getRowMeta().getFieldNames()).where("wipqty > 0");
        // 其他筛选及查询
        results = this.funnelFilter(results, filter);
        // 判断org查询结果是否为空
        Set<Object> checkSet = new HashSet<>();
        // Iterates a copy so results itself stays usable for the following steps. The set is
        // non-empty exactly when at least one row remains, even if org is null, so getAddUp is
        // only reached with data and its list of groups cannot be empty.
        results.copy().forEach( row ->{
            checkSet.add(row.get("org"));
        });
        // 从前端获取过滤分层数据
        String amountStr = filter.getString("amount");
        // 根据参数进行分组合并
        if ( (!checkSet.isEmpty()) && StringUtils.isNotEmpty(amountStr)) {
            // 生成合计行
            results = getAddUp(results, amountStr);
        }
        // 排序
        String sort = reportQueryParam.getSortInfo();
        // The sort info is expected as "field direction"; the first token after splitting on a
        // space is the sort field.
        if ( StringUtils.isNotEmpty(sort) ) {
            // 按模组编号排序和模组名称排序时，在录入明细数据后排，合计行在最后
            String[] sortArr = sort.split(" ");
            // When subtotal rows exist, only a sort on moduleno or modulename is applied and any
            // other sort key is ignored. Subtotal rows carry their group's module values, so these
            // two keys keep them beside their group.
            if ( StringUtils.isNotEmpty(amountStr) ) {
                if ( "moduleno".equals(sortArr[0]) || "modulename".equals(sortArr[0]) ) {
                    results = results.orderBy(new String[]{ sort });
                }
            } else {
                results = results.orderBy(new String[]{ sort });
            }
        }
        // 选中显示求和行选项,添加求和行
        if ( (boolean) filter.getValue("showsumrow") ) {
            // Built after sorting, so the grand total row is appended after every other row,
            // including any subtotal rows.
            DataSet sumDataSet = getSumUp(results);
            // results may already hold sumtext from getAddUp; otherwise union adds it as a null
            // column.
            results = union(results, sumDataSet);
        }
        return results;
    }

    /**
     * 根据是否求和第一固定列
     * @param columns 固定列
     * @return 返回
     * @throws Throwable 异常处理
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        // These id columns are needed for grouping and joining but are always hidden from the
        // user.
        Set<String> dimList = new HashSet<>();
        dimList.add("org");
        dimList.add("billrowint");
        dimList.add("material");
        dimList.add("module");
        dimList.add("hidenuit");
        dimList.add("hideauxproperty");
        // Reads the filter from the current query parameters, the same values query uses to decide
        // on total rows.
        FilterInfo filter = this.getQueryParam().getFilter();
        // 判断是否在没有明细分组的情况下显示合计行
        if ( StringUtils.isEmpty(filter.getString("amount")) && !(boolean) filter.getValue("showsumrow") ) {
            // sumtext is only filled on subtotal or grand total rows, so it is hidden when neither
            // kind is requested.
            dimList.add("sumtext");
        }
        for(AbstractReportColumn column : columns) {
            // Assumes every column passed in is a ReportColumn; any other column type fails this
            // cast.
            ReportColumn reportColumn = (ReportColumn) column;
            String fieldKey = reportColumn.getFieldKey();
            // Sets the hide flag both ways, so a column is shown again whenever it is not in
            // dimList.
            reportColumn.setHide(dimList.contains(fieldKey));
        }
        // Only the hide flags are changed; the parent implementation still produces the returned
        // list.
        return super.getColumns(columns);
    }

    /**
     * 设置查询的字段的字符串
     *
     * @return sb 查询的字段的字符串
     */
    protected String getSelectFields() {
        // The aliases here are the column names used everywhere downstream: GROUP_FIELDS, the
        // summed quantities, the join keys and the report columns. Renaming one means changing
        // those places too.
        StringBuilder sb = new StringBuilder();
        // 业务组织
        sb.append("org,");
        // 业务组织名称
        sb.append("org.name AS orgname,");
        // 生产订单编号
        sb.append("orderentryid.headbillno AS billno,");
        // 生产订单行号
        sb.append("orderentryid.entryseq AS billrowint,");
        // 业务类型名称
        sb.append("transactiontypeid.name AS transactionname,");
        // 项目编号
        sb.append("bdproject.number AS bdprojectno,");
        // 项目名称
        sb.append("bdproject.name AS bdprojectname,");
        // 跟单号编码
        sb.append("orderentryid.tracknumber.number AS tracknumber,");
        // 开工日期
        sb.append("orderentryid.planbegintime AS planbegintime,");


        // 生产物料
        sb.append("orderentryid.material AS material,");
        // 生产物料配置编码
        sb.append("orderentryid.configuredcode.number AS configuredcode,");
        // 业务类型
        sb.append("transactiontypeid.transactiontype.name AS biztype,");
        //工作中心
        sb.append("stockentry.oprworkcenter.name AS workcenter,");


        // 物料主数据
        sb.append("stockentry.materielmasterid AS module,");
        // 物料主数据编码
        sb.append("stockentry.materielmasterid.number AS moduleno,");
        // 物料主数据名称
        sb.append("stockentry.materielmasterid.name AS modulename,");
        // 物料主数据配置编码
        sb.append("stockentry.entryconfiguredcode.number AS moduleconfig,");
        // 物料主数据辅助属性
        sb.append("stockentry.childauxpropertyid AS hideauxproperty,");
        // 作业
        sb.append("stockentry.operationdesc AS operationdesc,");
        // 工位
        sb.append("stockentry.workstation.name AS workstation,");
        // 物料主数据型号
        sb.append("stockentry.materielmasterid.modelnum AS modulemodel,");
        // 物料主数据单位
        sb.append("stockentry.materialunitid AS hidenuit,");
        // hidenuit carries the unit id and modulenuit its name. Both are group fields, so rows
        // with different units are never summed together.
        sb.append("stockentry.materialunitid.name AS modulenuit,");
        // 需求数量
        sb.append("stockentry.demandqty AS demandqty,");
        // 实发数量
        sb.append("stockentry.actissueqty AS actissueqty,");
        // 退料数量
        sb.append("stockentry.rejectedqty AS rejectedqty,");
        // 补料数量
        sb.append("stockentry.feedingqty AS feedingqty,");
        // 使用数量
        sb.append("stockentry.useqty AS useqty,");
        // 在制品数量
        sb.append("stockentry.wipqty AS wipqty,");
        // 分配数量
        sb.append("stockentry.allotqty AS allotqty");
        // The last entry has no trailing comma, so the joined string is a valid field list.
        return sb.toString();
    }

    /**
     * 创建entryId过滤条件
     *
     * @return List 创建entryId过滤条件
     */
    protected List<QFilter> createHeadFilters(FilterInfo filter) {
        // Each helper appends zero or more conditions to this shared list. The selection-based
        // helpers add a condition only when their collection is non-null, while the four status
        // helpers always add one.
        List<QFilter> qfList = new ArrayList<>(16);
        createOrgFilter(filter, qfList);
        createBizTypeFilter(filter, qfList);
        createTransactionFilter(filter, qfList);
        createBillNoFilter(filter, qfList);
        createProdNoFilter(filter, qfList);
        createStockFilter(filter, qfList);
        createBDProjFilter(filter, qfList);
        createFollowNoFilter(filter, qfList);
        createCrTimeFilter(filter, qfList);
        createStartTimeFilter(filter, qfList);
        createFinishTimeFilter(filter, qfList);
        createBizStatusFilter(filter, qfList);
        createPlanStatusFilter(filter, qfList);
        createTaskStatusFilter(filter, qfList);
        createPickStatusFilter(filter, qfList);
        return qfList;
    }

    /***
     * 关联出分录上的物料或产品信息
     */
    @SuppressWarnings("unchecked")
    private DataSet joinProduct(DataSet resultDataSet) {
        // Here material holds ids of bd_materialmftinfo records; null and 0 ids are skipped.
        Set<Long> materialMftIds = new HashSet<Long>();
        for(Row row : resultDataSet.copy()) {
            Long materialId = row.getLong("material");
            if(materialId != null && materialId != 0) {
                materialMftIds.add(materialId);
            }
        }
        // infoid renames the info id so it cannot clash with bd_material's own id in the later
        // join.
        String mftInfoSel = "id infoid, masterid";
        QFilter[] mftInfoQF = new QFilter[]{
                new QFilter("id","in",materialMftIds)
        };
        DataSet mftInfoDataSet = QueryServiceHelper.queryDataSet(this.thisClass + "joinProduct", "bd_materialmftinfo", mftInfoSel, mftInfoQF, null);
        // Collects the master material ids that the info records point to, which are the keys into
        // bd_material.
        Set<Long> materialIds = new HashSet<Long>();
        for(Row row : mftInfoDataSet.copy()) {
            materialIds.add(row.getLong("masterid"));
        }
        String materialSel = "id, number AS materialno, name AS materialname, modelnum AS materialmodel";
        QFilter[] materialQf = new QFilter[]{
                new QFilter("id","in",materialIds)
        };
        DataSet materialDataSet = QueryServiceHelper.queryDataSet(this.thisClass + "joinProduct", "bd_material", materialSel, materialQf, null);
        // An inner join maps each info id to the material number, name and model through masterid
        // = id.
        mftInfoDataSet = mftInfoDataSet.join(materialDataSet).select(new String[] {"infoid",  "materialno", "materialname", "materialmodel"}).on("masterid","id").finish();
        String[] stockFieldNames = resultDataSet.getRowMeta().getFieldNames();
        // A left join keeps stock rows whose material has no matching info or master record; their
        // three descriptive fields stay null.
        resultDataSet = resultDataSet.leftJoin(mftInfoDataSet).select(stockFieldNames, MFT_INFO_FIELDS).on("material", "infoid").finish();
        return resultDataSet;
    }

    /***
     * 关联辅助属性名称
     */
    @SuppressWarnings("unchecked")
    private DataSet joinAuxProperty(DataSet resultDataSet) {
        // Gathers the distinct non-zero auxiliary property ids so their display text can be
        // fetched in one call.
        Set<Long> auxPropIds = new HashSet<Long>();
        for(Row row : resultDataSet.copy()) {
            Long auxId = row.getLong("hideauxproperty");
            if(auxId != null && auxId != 0) {
                auxPropIds.add(auxId);
            }
        }
        // 辅助属性处理
        Map<Long, String> auxPropertyTexts = AuxPropertyHelperUtils.getAuxPropertyStringByIds(auxPropIds);

        // Builds an in-memory two-column DataSet from the map so the text can be joined like any
        // other data set.
        Algo algo = Algo.create(this.getClass().getName());
        DataSetBuilder dataSetBuilder = algo.createDataSetBuilder(new RowMeta(new Field[]{
                new Field("hideauxid", DataType.LongType),
                new Field("auxproperty", DataType.StringType)
        }));
        for(Map.Entry<Long,String> entry : auxPropertyTexts.entrySet()){
            dataSetBuilder.append(new Object[]{
                    entry.getKey(),entry.getValue()
            });
        }
        DataSet auxDataSet = dataSetBuilder.build();
        String[] resultFieldNames = resultDataSet.getRowMeta().getFieldNames();
        String[] auxFieldNames = new String[] { "hideauxid", "auxproperty" };
        // A left join leaves auxproperty null for rows without an auxiliary property. The extra
        // hideauxid column is dropped later by groupBy.
        resultDataSet = resultDataSet.leftJoin(auxDataSet).select(resultFieldNames, auxFieldNames).on("hideauxproperty", "hideauxid").finish();
        return resultDataSet;
    }

    /**
     * 根据sql中不存在的列进行过滤
     * @param results 需要过滤的结果集
     * @param filter 过滤条件
     * @return 过滤后的结果集
     */
    @SuppressWarnings("unchecked")
    protected DataSet funnelFilter(DataSet results,FilterInfo filter) {
        // Works on the report's head filters, which are applied to the grouped result and not to
        // the database query. With no head filters, the input is returned unchanged.
        List<QFilter> headFilters = filter.getHeadFilters();
        if ( headFilters.isEmpty()){
            return results;
        }
        // 添加大于小于条件过滤的拼接字符串
        StringJoiner whereSJ = new StringJoiner(" AND ");
        for ( QFilter headFilter : headFilters ) {
            String property = headFilter.getProperty();
            String cp = headFilter.getCP();
            Object value = headFilter.getValue();
            // 判定value数据类型
            DynamicProperty dynamicProperty = MetadataServiceHelper.getDataEntityType("pom_prodwipsearch").getProperty(property);
            if( dynamicProperty instanceof QtyProp ){
                // 数量较验
                whereSJ.add(property + ' ' + cp + ' ' + value);
            } else if( dynamicProperty instanceof TextProp ){
                // 字符串较验
                if ( "is null".equals(cp) ) {
                    // Null checks are written out directly instead of using the filter's own
                    // string form.
                    whereSJ.add(property + " is null ");
                } else if ( "is not null".equals(cp) ) {
                    whereSJ.add(property + " is not null ");
                } else{
                    whereSJ.add(headFilter.toString());
                }
            } else if( dynamicProperty instanceof DateTimeProp ){
                // A new map is made for each date filter, so the parameter names var0 and var1
                // from dateArrayFilterTransfer never collide between filters.
                Map<String,Object> filterMap = new HashMap<>();
                // 时间日期较验
                String[] dayFilters = new String[2];
                // 判定时间相等情况下，转化为时段条件
                if ( "=".equals(cp) ) {
                    // An equality on a date becomes a whole-day range. A value D yields property
                    // >= 'D 00:00:00' and property <= 'D 23:59:59'.
                    dayFilters[0] = property + " >= '" + value + " 00:00:00'";
                    dayFilters[1] = property + " <= '" + value + " 23:59:59'";
                } else {
                    // 获取全部日期条件
                    dayFilters = headFilter.toString().split(" AND ");
                }
                // 将日期转化成date类型的参数，存入过滤条件的map，创建过滤条件
                String varStr = dateArrayFilterTransfer(dayFilters, filterMap);
                // Date conditions are applied one filter at a time with bound Date parameters; an
                // empty string means every part failed to parse, and nothing is applied.
                if ( ! varStr.isEmpty()) {
                    results = results.where(varStr,filterMap);
                }
            }
        }
        // 数量及文本类过滤条件
        if( whereSJ.length() > 0 ) {
            // Quantity and text conditions are collected and applied together in one where clause
            // after the loop.
            results = results.where(whereSJ.toString());
        }
        return results;
    }

    /***
     * 特殊数组日期过滤条件转化方法
     */
    private String dateArrayFilterTransfer(String[] dayFilters, Map<String, Object> filterMap) {
        // Each part is expected to look like "property op 'yyyy-MM-dd HH:mm:ss'". Splitting on the
        // quote leaves the left side in element 0 and the timestamp in element 1.
        StringJoiner varSJ = new StringJoiner(" AND ");
        for(int i = 0, len = dayFilters.length; i<len; i++) {
            String[] splitTime = dayFilters[i].split("'");
            try {
                // 时间构造参数
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // A timestamp without seconds, or any other text that does not match the pattern,
                // throws here and is caught below.
                Date date = sdf.parse(splitTime[1]);
                // The literal is replaced by a named parameter. For example, part 0 "planbegintime
                // >= 'T'" becomes "planbegintime >= var0", with var0 mapped to the parsed Date.
                filterMap.put("var"+i, date);
                varSJ.add(splitTime[0] + "var"+i);
            } catch (Exception e){
                // A part that fails to parse is logged and left out, so its condition is silently
                // not applied.
                logger.warn(e);
            }
        }
        // The parsed parts are joined with AND; the result is empty if no part parsed.
        return varSJ.toString();
    }

    /**
     * 分层添加合计行
     * @param dataSet 分组汇总完成数据集
     * @param amountStr 分组条件
     * @return 添加合计行的结果集
     */
    @SuppressWarnings("unchecked")
    protected DataSet getAddUp(DataSet dataSet, String amountStr) {
        // Only the value "addup01" produces subtotals; any other non-empty value returns the data
        // unchanged.
        if (!"addup01".equals(amountStr)) {
            return dataSet;
        }
        // Produces one data set per distinct combination of the eight TOTAL_COLUMN values.
        DataSet[] dataSets = dataSet.splitByGroup(TOTAL_COLUMN);
        List<DataSet> dataList = new ArrayList<>(dataSets.length);
        for (DataSet addSet:dataSets) {
            Map<String, Object> addData = new HashMap<>();
            // Every row overwrites the map, so the last row's values remain. The TOTAL_COLUMN
            // values are the same for all rows of a group, but hidenuit comes from the last row
            // only. Nulls become "" so the later quoted literal reads '' rather than 'null'.
            for (Row row: addSet.copy()) {
                for (String showColumn: TOTAL_COLUMN) {
                    addData.put(showColumn, row.get(showColumn) != null ? row.get(showColumn) :"");
                }
                addData.put("hidenuit",row.get("hidenuit"));
            }
            // Builds one subtotal row for this group.
            DataSet sumDataSet = addUpGroupData(addSet,addData);
            // 拼接dataSet
            DataSet addDataSet = union(addSet, sumDataSet);
            dataList.add(addDataSet);
        }
        // query calls this only when rows exist, so the list holds at least one group here.
        if (dataList.size() == 1) {
            return dataList.get(0);
        } else {
            // 将数据进行union合并
            DataSet auSet = dataList.get(0);
            for (int i = 1; i < dataList.size(); i++) {
                // Groups are unioned in the order splitByGroup returned them, each still followed
                // by its own subtotal row.
                auSet = auSet.union(dataList.get(i));
            }
            return auSet;
        }
    }

    /**
     * 根据分组添加汇总行的sumtext字段
     * @param dataSet 汇总结果集
     * @param addData 需要填充的内容，比如计量单位字段
     * @return 添加标识sumtext的字段合计数据结果集
     */
    @SuppressWarnings("unchecked")
    protected DataSet addUpGroupData(DataSet dataSet, Map<String, Object> addData) {
        // 数值字段不用填充null而是填充0 --- 合计行
        DataSet sumDataSet = dataSet.select(dataSet.getRowMeta().getFieldNames()).groupBy(null)
                .sum("demandqty").sum("actissueqty").sum("rejectedqty").sum("feedingqty")
                .sum("sendingqty").sum("useqty").sum("wipqty").sum("allotqty").finish();
        // 在合计行添加文字
        sumDataSet = sumDataSet.addField(ResManager.loadKDString("'合计'","MftOrderProdWIPRptListPlugin_2", "mmc-pom-report", new Object[0]), "sumtext");
        // 固定行添加合计
        for (String showColumn: TOTAL_COLUMN) {
            // After groupBy(null), sumDataSet holds a single row with only the eight sums and
            // sumtext. Each TOTAL_COLUMN value is added as a quoted string literal, so the
            // subtotal row shows its group's module number, name, unit and so on.
            sumDataSet = sumDataSet.addField(String.format("'%1$s'", addData.get(showColumn)), showColumn);
        }
        // The unit id is inserted as an unquoted numeric literal, which requires the stored value
        // to be a Long.
        sumDataSet = sumDataSet.addField(String.format("%1$d", (Long)addData.get("hidenuit")), "hidenuit");
        // 取出剩下的需要填充的字段
        Set<String> surplus = new HashSet<>();
        // Finds the columns of the detail rows that the subtotal row still lacks.
        Collections.addAll(surplus, dataSet.getRowMeta().getFieldNames());
        // Removing every column the sum row already has leaves only the missing ones, such as
        // orgname or billno.
        Arrays.stream(sumDataSet.getRowMeta().getFieldNames()).forEach(surplus::remove);
        // These columns are added as nulls so that union can select every detail column from the
        // subtotal row.
        String[] fields = surplus.toArray(new String[0]);
        // 填充空字段
        sumDataSet = sumDataSet.addNullField(fields);
        // The returned row has every column of the input plus sumtext.
        return sumDataSet;
    }

    /**
     * dataset的合并
     * @param resultDataSet 时间被区间过滤后的结果dataset
     * @param sumDataSet 分层汇总dataset
     * @return 分组汇总结果集
     */
    @SuppressWarnings("unchecked")
    private DataSet union(DataSet resultDataSet, DataSet sumDataSet) {
        // 找出结果集中需要被填充null的字段
        Set<String> resSet = new HashSet<>();
        // Uses a set of field names, so column order comes from the set's iteration order. Both
        // sides are then selected in that same order.
        Collections.addAll(resSet, resultDataSet.getRowMeta().getFieldNames());
        // add returns true only when sumtext was absent, and in that case the detail rows get a
        // null sumtext column.
        if (resSet.add("sumtext")) {
            resultDataSet = resultDataSet.addNullField("sumtext");
        }
        // 按resultDataSet字段（含sumtext）对齐两个表后union
        String[] resArray = resSet.toArray(new String[0]);
        // Selecting by the same name array aligns both sides by column name. sumDataSet must
        // contain every one of these fields, which the null filling in addUpGroupData and getSumUp
        // provides; any extra fields in sumDataSet are dropped.
        resultDataSet = resultDataSet.select(resArray)
                .union(sumDataSet.select(resArray));
        return resultDataSet;
    }


    /**
     * 汇总报表合计行数据填充
     * @param resultDataSet 需要合计行的表体
     * @return 总计行数据集
     */
    @SuppressWarnings("unchecked")
    protected DataSet getSumUp(DataSet resultDataSet) {
        // 数值字段不用填充null而是填充0 --- 合计行
        DataSet sumDataSet = resultDataSet.select(resultDataSet.getRowMeta().getFieldNames()).groupBy(null)
                .sum("demandqty").sum("actissueqty").sum("rejectedqty").sum("feedingqty")
                .sum("sendingqty").sum("useqty").sum("wipqty").sum("allotqty").finish();
        // 在合计行添加文字
        sumDataSet = sumDataSet.addField(ResManager.loadKDString("'总计'","MftOrderProdWIPRptListPlugin_1", "mmc-pom-report", new Object[0]), "sumtext");
        // 取出剩下的需要填充的字段
        Set<String> surplus = new HashSet<>();
        // Sums the quantity columns over every row passed in. Unlike a subtotal row, all
        // non-quantity columns of the grand total row are null and only sumtext is filled.
        Collections.addAll(surplus, resultDataSet.getRowMeta().getFieldNames());
        Arrays.stream(sumDataSet.getRowMeta().getFieldNames()).forEach(surplus::remove);
        String[] fields = surplus.toArray(new String[0]);
        // 填充空字段
        sumDataSet = sumDataSet.addNullField(fields);
        // Returns one row with every input column plus sumtext, ready for union.
        return sumDataSet;
    }


    /**
     * 创建组织过滤条件
     */
    private void createOrgFilter(FilterInfo filter, List<QFilter> qfList) {
        // A null collection means no selection and adds no condition. Otherwise the selected
        // records' primary keys form an "in" condition on org.
        DynamicObjectCollection prodOrg = filter.getDynamicObjectCollection("orgmul");
        if (prodOrg != null) {
            Set<Object> idSet = new HashSet<>(prodOrg.size());
            for (DynamicObject obj : prodOrg) {
                idSet.add(obj.getPkValue());
            }
            qfList.add(new QFilter("org", "in", idSet));
        }
    }

    /**
     * 创建业务类型过滤条件
     */
    private void createBizTypeFilter(FilterInfo filter, List<QFilter> qfList) {
        // Filters on the business type reached through the transaction type, not on the
        // transaction type itself.
        DynamicObjectCollection bizType = filter.getDynamicObjectCollection("biztypemul");
        if (bizType != null) {
            Set<Object> idSet = new HashSet<>(bizType.size());
            for (DynamicObject obj : bizType) {
                idSet.add(obj.getPkValue());
            }
            qfList.add(new QFilter("transactiontypeid.transactiontype", "in", idSet));
        }
    }

    /**
     * 创建事务类型过滤条件
     */
    private void createTransactionFilter(FilterInfo filter, List<QFilter> qfList) {
        // Filters directly on the transaction type's primary key.
        DynamicObjectCollection transactionTypeId = filter.getDynamicObjectCollection("transactmul");
        if (transactionTypeId != null) {
            Set<Object> idSet = new HashSet<>(transactionTypeId.size());
            for (DynamicObject obj : transactionTypeId) {
                idSet.add(obj.getPkValue());
            }
            qfList.add(new QFilter("transactiontypeid", "in", idSet));
        }
    }

    /**
     * 创建生产订单编号过滤条件
     */
    private void createBillNoFilter(FilterInfo filter, List<QFilter> qfList) {
        // Order numbers are entered separated by semicolons. For example, "A;B" becomes in {A, B}.
        // An empty string splits into [""] and ";" splits into an empty array, and both add no
        // condition.
        String billNo = filter.getString("prodnomul");
        String[] splitBillNo = billNo.split(";");
        // 如果"splitBillNo"字符串数组为空或者为空串，不添加过滤条件
        if ( splitBillNo.length != 0 && ! "".equals(splitBillNo[0]) ) {
            Set<String> idSet = new HashSet<>(splitBillNo.length);
            idSet.addAll(Arrays.asList(splitBillNo));
            qfList.add(new QFilter("orderentryid.headbillno", "in", idSet));
        }
    }

    /**
     * 创建生产物料过滤条件
     */
    private void createProdNoFilter(FilterInfo filter, List<QFilter> qfList) {
        // Restricts the produced material on the order entry to the selected records.
        DynamicObjectCollection prodNo = filter.getDynamicObjectCollection("productnomul");
        if (prodNo != null) {
            Set<Object> idSet = new HashSet<>(prodNo.size());
            for (DynamicObject obj : prodNo) {
                idSet.add(obj.getPkValue());
            }
            qfList.add(new QFilter("orderentryid.material", "in", idSet));
        }
    }

    /**
     * 创建子项物料过滤条件
     */
    private void createStockFilter(FilterInfo filter, List<QFilter> qfList) {
        // Restricts the stock entries by stockentry.materialid, using the keys of the selected
        // records.
        DynamicObjectCollection moduleNo = filter.getDynamicObjectCollection("modulenomul");
        if (moduleNo != null) {
            Set<Object> idSet = new HashSet<>(moduleNo.size());
            for (DynamicObject obj : moduleNo) {
                idSet.add(obj.getPkValue());
            }
            qfList.add(new QFilter("stockentry.materialid", "in", idSet));
        }
    }

    /**
     * 创建项目档案过滤条件
     */
    private void createBDProjFilter(FilterInfo filter, List<QFilter> qfList) {
        // Restricts the results to the selected project records.
        DynamicObjectCollection bdProj = filter.getDynamicObjectCollection("projectnomul");
        if (bdProj != null) {
            Set<Object> idSet = new HashSet<>(bdProj.size());
            for (DynamicObject obj : bdProj) {
                idSet.add(obj.getPkValue());
            }
            qfList.add(new QFilter("bdproject", "in", idSet));
        }
    }

    /**
     * 创建跟单号过滤条件
     */
    private void createFollowNoFilter(FilterInfo filter, List<QFilter> qfList) {
        // Restricts the order entry's track number to the selected records.
        DynamicObjectCollection followNo = filter.getDynamicObjectCollection("follownomul");
        if (followNo != null) {
            Set<Object> idSet = new HashSet<>(followNo.size());
            for (DynamicObject obj : followNo) {
                idSet.add(obj.getPkValue());
            }
            qfList.add(new QFilter("orderentryid.tracknumber", "in", idSet));
        }
    }

    /**
     * 创建创建时间过滤条件
     */
    private void createCrTimeFilter(FilterInfo filter, List<QFilter> qfList) {
        // The begin date is truncated to midnight and used inclusively. The end date is truncated
        // and moved to the next midnight, which is used exclusively, so the whole end day counts.
        // An end value at 15:30 on day D becomes 00:00 on D+1 with "<".
        Date beginDate = filter.getDate("bctbegin");
        Date endDate = filter.getDate("bctend");
        // A single Calendar in the default time zone is reused; setTime replaces its earlier value
        // before the end date is processed.
        Calendar cal = Calendar.getInstance();
        // 判断开始日是否不为空
        if (beginDate != null) {
            cal.setTime(beginDate);
            // The date is truncated to 00:00:00.000.
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            qfList.add(new QFilter("createtime", ">=", cal.getTime()));
        }
        // 判断结束日是否不为空
        if (endDate != null) {
            cal.setTime(endDate);
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // 增加一天，以次日0点作为不含的上限
            cal.add(Calendar.DAY_OF_MONTH, 1);
            qfList.add(new QFilter("createtime", "<", cal.getTime()));
        }
    }

    /**
     * 创建开工时间过滤条件
     */
    private void createStartTimeFilter(FilterInfo filter, List<QFilter> qfList) {
        // Same day-boundary handling as the creation time, applied to the order entry's planned
        // start time.
        Date beginDate = filter.getDate("pbtbegin");
        Date endDate = filter.getDate("pbtend");
        Calendar cal = Calendar.getInstance();
        // 判断开始日是否不为空
        if (beginDate != null) {
            cal.setTime(beginDate);
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            qfList.add(new QFilter("orderentryid.planbegintime", ">=", cal.getTime()));
        }
        // 判断结束日是否不为空
        if (endDate != null) {
            cal.setTime(endDate);
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // 增加一天，以次日0点作为不含的上限
            cal.add(Calendar.DAY_OF_MONTH, 1);
            qfList.add(new QFilter("orderentryid.planbegintime", "<", cal.getTime()));
        }
    }

    /**
     * 创建完工时间过滤条件
     */
    private void createFinishTimeFilter(FilterInfo filter, List<QFilter> qfList) {
        // Same day-boundary handling, applied to the order entry's planned end time.
        Date beginDate = filter.getDate("petbegin");
        Date endDate = filter.getDate("petend");
        Calendar cal = Calendar.getInstance();
        // 判断开始日是否不为空
        if (beginDate != null) {
            cal.setTime(beginDate);
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            qfList.add(new QFilter("orderentryid.planendtime", ">=", cal.getTime()));
        }
        // 判断结束日是否不为空
        if (endDate != null) {
            cal.setTime(endDate);
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // 增加一天，以次日0点作为不含的上限
            cal.add(Calendar.DAY_OF_MONTH, 1);
            qfList.add(new QFilter("orderentryid.planendtime", "<", cal.getTime()));
        }
    }

    /**
     * 创建业务状态过滤条件
     */
    private void createBizStatusFilter(FilterInfo filter, List<QFilter> qfList) {
        String bizStatus = filter.getString("bizstatus");
        // Drops the first and last characters and splits the rest on commas. For example, ",A,B,"
        // becomes the condition in {A, B}. Unlike the selection filters, a condition is always
        // added.
        String[] status = bizStatus.substring(1, bizStatus.length() - 1).split(",");
        qfList.add(new QFilter("orderentryid.bizstatus", "in", status));
    }

    /**
     * 创建计划状态过滤条件
     */
    private void createPlanStatusFilter(FilterInfo filter, List<QFilter> qfList) {
        String planStatus = filter.getString("planstatus");
        // Same parsing as the business status, applied to the plan status.
        String[] status = planStatus.substring(1, planStatus.length() - 1).split(",");
        qfList.add(new QFilter("orderentryid.planstatus", "in", status));
    }

    /**
     * 创建任务状态过滤条件
     */
    private void createTaskStatusFilter(FilterInfo filter, List<QFilter> qfList) {
        String taskStatus = filter.getString("taskstatus");
        // Same parsing as the business status, applied to the task status.
        String[] status = taskStatus.substring(1, taskStatus.length() - 1).split(",");
        qfList.add(new QFilter("orderentryid.taskstatus", "in", status));
    }

    /**
     * 创建投产状态过滤条件
     */
    private void createPickStatusFilter(FilterInfo filter, List<QFilter> qfList) {
        String pickStatus = filter.getString("pickstatus");
        // Same parsing as the business status, applied to the pick status.
        String[] status = pickStatus.substring(1, pickStatus.length() - 1).split(",");
        qfList.add(new QFilter("orderentryid.pickstatus", "in", status));
    }

}
