/*
 * Produces unique long ids from a MySQL auto-increment table. Each generateId call opens a new
 * connection and creates the table if needed. It then inserts a row stamped with the current time
 * in milliseconds and reads back that row's id. SQLException is wrapped in an unchecked
 * RuntimeException, and the connection is closed either way.
 */
package io.renvaza.util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MySQLIdGenerator implements IdGenerator {
    private final MySQLConfig mConfig;
    private final String mTableName;

    public MySQLIdGenerator(MySQLConfig config, String tableName) {
        mConfig = config;
        mTableName = tableName;
    }

    @Override
    public long generateId() {
        MySQLClient mysql = new MySQLClient(mConfig);
        try {
            mysql.connect();
            mysql.executeUpdate(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS `").append(mTableName).append("` (")
                    .append("`id` bigint(20) AUTO_INCREMENT,")
                    .append("`time` bigint(20) NOT NULL,")
                    .append("PRIMARY KEY (`id`)").append(") ENGINE=InnoDB DEFAULT CHARSET=utf8")
                    .toString());
            mysql.executeUpdate(String.format("INSERT INTO `%s` (`time`) VALUES (UNIX_TIMESTAMP() * 1000)", mTableName));
            List<Long> ids = new ArrayList<>();
            // LAST_INSERT_ID is scoped to the connection, so it returns this insert's id even when
            // others insert at the same time.
            mysql.executeQuery("SELECT LAST_INSERT_ID();", rs -> ids.add(rs.getLong(1)));
            return ids.get(0);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            mysql.close();
        }
    }
}
