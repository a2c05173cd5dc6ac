// Stand-in for the low-code platform's query filter (kd.bos): conditions joined by "and", rendered as SQL for the
// H2 data stand-in. cp: =, !=, <, <=, >, >=, in (a collection or array; an empty one matches nothing).
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

public class QFilter implements Serializable {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        conditions.add(new Object[]{property, cp, value});
        return this;
    }

    /**
     * SQL of the conditions: a main table's column as t.x, an entry's as x.y; the values go to params
     */
    public String toSql(List<Object> params) {
        return render(params);
    }

    @Override
    public String toString() {
        return render(null);
    }

    private String render(List<Object> params) {
        StringJoiner where = new StringJoiner(" and ");
        for (Object[] condition : conditions) {
            String property = (String) condition[0];
            String column = params == null || property.contains(".") ? property : "t." + property;
            Object value = condition[2];
            if ("in".equals(condition[1])) {
                Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value)
                        : value == null ? Collections.emptyList() : (Collection<?>) value;
                StringJoiner list = new StringJoiner(",", column + " in (", ")");
                values.forEach(item -> list.add(literal(item, params)));
                where.add(values.isEmpty() ? "1 = 0" : list.toString());
            } else {
                where.add(column + " " + condition[1] + " " + literal(value, params));
            }
        }
        return where.toString();
    }

    private static String literal(Object value, List<Object> params) {
        if (params == null) {
            return value instanceof String ? "'" + value + "'" : String.valueOf(value);
        }
        params.add(value);
        return "?";
    }
}
