// Stand-in for the low-code platform's report filter (kd.bos): its items, in order.
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterInfo implements Serializable {

    private final List<FilterItemInfo> filterItems = new ArrayList<>();

    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    public FilterItemInfo getFilterItem(String propName) {
        for (FilterItemInfo item : filterItems) {
            if (item.getPropName().equals(propName)) {
                return item;
            }
        }
        return null;
    }

    public void addFilterItem(String propName, Object value) {
        addFilterItem(propName, value, "=");
    }

    public void addFilterItem(String propName, Object value, String compareType) {
        FilterItemInfo item = new FilterItemInfo();
        item.setPropName(propName);
        item.setValue(value);
        item.setCompareType(compareType);
        filterItems.add(item);
    }
}
