// Stand-in of the host platform: the parameters of a report query.
package kd.bos.entity.report;

public class ReportQueryParam {
    private final FilterInfo filter;
    private final String sortInfo;

    public ReportQueryParam(FilterInfo filter, String sortInfo) {
        this.filter = filter;
        this.sortInfo = sortInfo;
    }

    public FilterInfo getFilter() {
        return filter;
    }

    public String getSortInfo() {
        return sortInfo;
    }
}
