/*
 * Exercises the MySQL helpers against a live server whose settings come from the mysql section of
 * config.json on the class path. Connecting and disconnecting run as Tasks posted to a looper from
 * ThreadTest.startLooper, and execute blocks on a Future until the listener fires. Direct calls on
 * the test thread cover updates, queries, transactions and failing statements. A test that needs
 * no server checks URL building and MySQLPool reuse. The id generator test counts server
 * connections to see that a failed insert leaves none open.
 */
package io.renvaza.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.renvaza.os.Future;
import io.renvaza.os.Handler;
import io.renvaza.os.Looper;
import io.renvaza.os.Task;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Runs against the MariaDB of src/test/resources/config.json, started by scripts/mariadb.sh.
 */
public class MySQLTest {
    /**
     * Loaded once for the class; each test builds its own clients from it.
     */
    private static MySQLConfig sConfig;

    @BeforeClass
    public static void loadConfig() throws Exception {
        // Reads config.json as a resource, then hands the mysql section to parseJSON as text.
        JSONObject json = JSON.parseObject(MySQLTest.class.getClassLoader().getResourceAsStream("config.json"), JSONObject.class);
        sConfig = MySQLConfig.parseJSON(json.getString("mysql"));
    }

    /**
     * Executes the task on the looper thread and returns what the listener heard there.
     */
    private static Throwable execute(Handler handler, Task task) {
        Future<Throwable> heard = new Future<>();
        // Posting the whole execute makes doExecute start on the looper thread. A listener that
        // runs on any other thread hands back an AssertionError, which the caller's assertNull or
        // instanceof check then rejects.
        handler.post(() -> task.execute((result, throwable) -> heard.set(
                Looper.myQueue() == handler.getQueue() ? throwable : new AssertionError("heard off the looper"))));
        // Blocks the test thread until the listener has fired; if it never fires, the test runs
        // into its timeout.
        return heard.get();
    }

    @Test(timeout = 30000)
    public void connectsAndDisconnectsOnALooperThread() {
        Handler handler = ThreadTest.startLooper();
        MySQLClient mysql = new MySQLClient(sConfig);
        assertNull(execute(handler, new ConnectingToMySQL(mysql)));
        assertTrue(mysql.isConnected());
        assertNull(execute(handler, new DisconnectingFromMySQL(mysql)));
        assertFalse(mysql.isConnected());

        // The same settings with a wrong password, so the connect fails.
        MySQLClient wrong = new MySQLClient(new MySQLConfig(sConfig.getHost(), sConfig.getSchema(),
                sConfig.getUsername(), "wrong", sConfig.getParameter()));
        // The failure must reach the listener as an SQLException and leave the client
        // disconnected.
        assertTrue(execute(handler, new ConnectingToMySQL(wrong)) instanceof SQLException);
        assertFalse(wrong.isConnected());
    }

    @Test(timeout = 30000)
    public void updatesQueriesAndTransactions() throws SQLException {
        MySQLClient mysql = new MySQLClient(sConfig);
        // Connects directly on the test thread, with no looper involved.
        mysql.connect();
        try {
            mysql.executeUpdate("DROP TABLE IF EXISTS client_test");
            mysql.executeUpdate("CREATE TABLE client_test (v INT) ENGINE=InnoDB");
            mysql.executeUpdate("INSERT INTO client_test VALUES (1)");
            mysql.beginTransaction();
            mysql.executeUpdate("INSERT INTO client_test VALUES (2)");
            // Row 2 is committed and row 3 is rolled back, so the query below must see exactly 1
            // and 2.
            mysql.commit();
            mysql.beginTransaction();
            mysql.executeUpdate("INSERT INTO client_test VALUES (3)");
            mysql.rollback();
            List<Integer> values = new ArrayList<>();
            mysql.executeQuery("SELECT v FROM client_test ORDER BY v", rs -> values.add(rs.getInt(1)));
            assertEquals(Arrays.asList(1, 2), values);

            // One character over max_allowed_packet, so the statement is too large to send.
            char[] tooLong = new char[mysql.getMaxAllowedPacket() + 1];
            Arrays.fill(tooLong, ' ');
            SQLException e = assertThrows(SQLException.class, () -> mysql.executeUpdate(new String(tooLong)));
            assertTrue(e.getMessage().contains("max_allowed_packet"));
            // A failing statement that is not an I/O error keeps the connection.
            assertThrows(SQLException.class, () -> mysql.executeQuery("SELECT * FROM no_such_table", rs -> {
            }, true));
            assertTrue(mysql.isConnected());
        } finally {
            // Runs even when an assertion fails, so the connection is closed every time.
            mysql.close();
        }
    }

    @Test
    public void configBuildsUrlAndPoolReturnsClients() {
        MySQLConfig config = MySQLConfig.parseJSON(
                "{\"host\":\"db:3307\",\"schema\":\"s\",\"username\":\"u\",\"password\":\"p\",\"parameter\":\"useSSL=false\"}");
        assertEquals("jdbc:mysql://db:3307/s?useSSL=false", config.getUrl());
        MySQLPool pool = new MySQLPool(config);
        MySQLClient client = pool.obtain();
        assertSame(config, client.getConfig());
        // recycle puts the client back, so the next obtain returns it. The obtain after that finds
        // the pool empty again and gives a different client.
        pool.recycle(client);
        assertSame(client, pool.obtain());
        assertNotSame(client, pool.obtain());
    }

    @Test(timeout = 30000)
    public void mysqlIdsIncrease() throws Exception {
        MySQLIdGenerator generator = new MySQLIdGenerator(sConfig, "id_test");
        // Each generateId must return more than the one before.
        long first = generator.generateId();
        assertTrue(generator.generateId() > first);

        // A failed insert still closes the generator's connection.
        MySQLClient mysql = new MySQLClient(sConfig);
        mysql.connect();
        try {
            mysql.executeUpdate("DROP TABLE IF EXISTS id_other");
            // A table with only a v column; the generator is expected to fail on id_other as
            // created here.
            mysql.executeUpdate("CREATE TABLE id_other (v INT)");
            // Server-wide count of open connections, taken before the failing generator runs.
            long before = threadsConnected(mysql);
            assertThrows(RuntimeException.class, () -> new MySQLIdGenerator(sConfig, "id_other").generateId());
            // Polls up to 50 times at 100 ms, about five seconds, because the server may report
            // the closed connection late.
            for (int i = 0; i < 50 && threadsConnected(mysql) > before; i++) {
                Thread.sleep(100);
            }
            assertEquals(before, threadsConnected(mysql));
        } finally {
            mysql.close();
        }
    }

    /**
     * SHOW GLOBAL STATUS rows are name and value, so column 2 holds the count and the LIKE matches
     * one row.
     */
    private static long threadsConnected(MySQLClient mysql) throws SQLException {
        List<Long> count = new ArrayList<>();
        mysql.executeQuery("SHOW GLOBAL STATUS LIKE 'Threads_connected'", rs -> count.add(rs.getLong(2)));
        return count.get(0);
    }
}
