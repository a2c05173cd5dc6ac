package kd.tmc.lc.report;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 测试数据：用 JDBC 写入数据替身所用的 H2 库
 */
public class TestData {

    public static void sql(String... statements) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:lc;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
             Statement statement = connection.createStatement()) {
            statement.execute("runscript from 'classpath:/schema.sql'");
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    public static DynamicObject basedata(long id) {
        DynamicObject basedata = new DynamicObject();
        basedata.set("id", id);
        return basedata;
    }

    public static Date date(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
