// Stand-in for the low-code platform's query service (kd.bos): selects from the H2 table named as the entity;
// a field x.y is column y of the entry table <entity>_x, left-joined on its id, and keeps the name x.y.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    private static final Pattern ENTRY_FIELD = Pattern.compile("\\b(\\w+)\\.\\w+");

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        StringJoiner select = new StringJoiner(", ");
        for (String field : selectFields.split(",")) {
            select.add((field.contains(".") ? field : "t." + field) + " as \"" + field + "\"");
        }
        List<Object> params = new ArrayList<>();
        StringJoiner where = new StringJoiner(" and ", " where ", "").setEmptyValue("");
        // A null filters array throws a NullPointerException in this stub, whereas the platform's
        // query helper takes null as no filter.
        for (QFilter filter : filters) {
            where.add(filter.toSql(params));
        }
        StringBuilder sql = new StringBuilder("select " + select + " from " + entityName + " t");
        Set<String> entries = new LinkedHashSet<>();
        Matcher entryField = ENTRY_FIELD.matcher(selectFields + " " + where);
        while (entryField.find()) {
            if (!"t".equals(entryField.group(1))) {
                entries.add(entryField.group(1));
            }
        }
        for (String entry : entries) {
            sql.append(" left join ").append(entityName).append("_").append(entry).append(" ").append(entry)
                    .append(" on ").append(entry).append(".id = t.id");
        }
        sql.append(where);
        if (orderBys != null) {
            sql.append(" order by ").append(orderBys);
        }
        return new DataSet(sql.toString(), params);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DataSet dataSet = queryDataSet(QueryServiceHelper.class.getName(), entityName, selectFields, filters, null);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Row row : dataSet) {
            DynamicObject data = new DynamicObject();
            for (String field : selectFields.split(",")) {
                data.set(field, row.get(field));
            }
            rows.add(data);
        }
        return rows;
    }
}
