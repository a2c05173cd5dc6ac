// Stand-in for the low-code platform's data set row meta (kd.bos): the field names.
package kd.bos.algo;

public class RowMeta {

    private final String[] fieldNames;

    RowMeta(String[] fieldNames) {
        this.fieldNames = fieldNames;
    }

    public String[] getFieldNames() {
        return fieldNames;
    }
}
