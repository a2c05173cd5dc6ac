// Stand-in for the low-code platform's data set (kd.bos): a lazy SQL query on the H2 database behind the data
// stand-in (URL from system property lc.jdbc.url; the classpath schema.sql runs on first use). Each step wraps the
// one before as a subquery; expressions are the caller's, with "== null", "==" and a number's trailing L rewritten.
package kd.bos.algo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class DataSet implements Iterable<Row> {

    private static final String URL = "jdbc:h2:mem:lc;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE";
    private static boolean schemaLoaded;

    final String sql;
    final List<Object> params;

    public DataSet(String sql, List<Object> params) {
        this.sql = sql;
        this.params = params;
    }

    public DataSet addField(String expression, String alias) {
        return wrap("q.*, " + expression(expression) + " as " + quote(alias), "");
    }

    public DataSet updateField(String field, String expression) {
        StringJoiner fields = new StringJoiner(", ");
        for (String name : getRowMeta().getFieldNames()) {
            fields.add(name.equals(field) ? expression(expression) + " as " + quote(name) : quote(name));
        }
        return wrap(fields.toString(), "");
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    public JoinDataSet leftJoin(DataSet other) {
        return new JoinDataSet(this, other);
    }

    public DataSet copy() {
        return new DataSet(sql, params);
    }

    public RowMeta getRowMeta() {
        List<String> names = new ArrayList<>();
        execute(names);
        return new RowMeta(names.toArray(new String[0]));
    }

    @Override
    public Iterator<Row> iterator() {
        return execute(new ArrayList<>()).iterator();
    }

    DataSet wrap(String select, String tail) {
        return new DataSet("select " + select + " from (" + sql + ") q" + tail, params);
    }

    static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static String expression(String expression) {
        return expression.replaceAll("==\\s*null", " is null").replace("==", "=").replaceAll("\\b(\\d+)L\\b", "$1");
    }

    private List<Row> execute(List<String> names) {
        try (Connection connection = DriverManager.getConnection(System.getProperty("lc.jdbc.url", URL))) {
            if (!schemaLoaded) {
                connection.createStatement().execute("runscript from 'classpath:/schema.sql'");
                schemaLoaded = true;
            }
            PreparedStatement statement = connection.prepareStatement(sql);
            for (int i = 0; i < params.size(); i++) {
                Object param = params.get(i);
                statement.setObject(i + 1, param instanceof Date ? new Timestamp(((Date) param).getTime()) : param);
            }
            ResultSet resultSet = statement.executeQuery();
            ResultSetMetaData meta = resultSet.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                names.add(meta.getColumnLabel(i));
            }
            List<Row> rows = new ArrayList<>();
            while (resultSet.next()) {
                Map<String, Object> values = new HashMap<>();
                for (int i = 0; i < names.size(); i++) {
                    values.put(names.get(i), resultSet.getObject(i + 1));
                }
                rows.add(new Row(values));
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }
}
