// Stand-in of the host platform: one row picked in a list.
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private final String billNo;
    private final Object entryPrimaryKeyValue;

    public ListSelectedRow(String billNo, Object entryPrimaryKeyValue) {
        this.billNo = billNo;
        this.entryPrimaryKeyValue = entryPrimaryKeyValue;
    }

    public String getBillNo() {
        return billNo;
    }

    public Object getEntryPrimaryKeyValue() {
        return entryPrimaryKeyValue;
    }
}
