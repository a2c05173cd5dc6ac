/*
 * Shared test helpers: sql loads the in-memory H2 schema and runs statements against it, row and
 * basedata build DynamicObjects from key/value pairs, open shows a report form by id, and date
 * turns a LocalDate into a Date.
 */
package kd.tmc.lc.report;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.ReportView;

/**
 * 测试数据：用 JDBC 写入数据替身所用的 H2 库
 */
public class TestData {

    public static void sql(String... statements) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:lc;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
             Statement statement = connection.createStatement()) {
            // The schema script runs on each call before the given statements, and
            // DB_CLOSE_DELAY=-1 keeps the named database alive after this connection closes, so
            // the rows stay visible to later queries.
            statement.execute("runscript from 'classpath:/schema.sql'");
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    public static DynamicObject basedata(long id) {
        return row("id", id);
    }

    public static ReportView open(String formId) {
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId(formId);
        return ReportView.open(parameter);
    }

    public static DynamicObject row(Object... keysAndValues) {
        DynamicObject row = new DynamicObject();
        // Arguments alternate key then value, and every key must be a String.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.set((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    public static Date date(LocalDate date) {
        // Takes midnight in the system default zone, so it matches other Date values built the
        // same way.
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
