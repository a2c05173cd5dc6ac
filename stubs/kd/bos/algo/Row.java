// Stand-in for the low-code platform's data set row (kd.bos): values by field name.
package kd.bos.algo;

import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public Long getLong(String field) {
        Object value = values.get(field);
        return value == null ? null : ((Number) value).longValue();
    }
}
