// Stand-in for the low-code platform's report column (kd.bos): its field key and type ("amount" for money).
package kd.bos.entity.report;

public class ReportColumn extends AbstractReportColumn {

    private String fieldKey;
    private String fieldType;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
