// Stand-in for the low-code platform's report filter item (kd.bos): a field, its value and how it compares.
package kd.bos.entity.report;

import java.io.Serializable;

public class FilterItemInfo implements Serializable {

    private String propName;
    private Object value;
    private String compareType;

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }
}
