/*
 * Example service: reads its configuration (config.json from the class path, or -c FILE), serves
 * metrics at /actuator/prometheus, then connects to MySQL on the looper thread and logs the
 * server's version.
 */
package io.renvaza.example;

import com.alibaba.fastjson.JSONObject;

import io.renvaza.util.ConnectingToMySQL;
import io.renvaza.util.MySQLClient;
import io.renvaza.util.MySQLConfig;
import io.renvaza.util.RenvazaApplication;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExampleService extends RenvazaApplication<ExampleService.Config> {
    private static final Logger log = LoggerFactory.getLogger(ExampleService.class);

    public static class Config extends RenvazaApplication.Configuration {
        public JSONObject mysql;

        @Override
        public void validate() {
            if (mysql == null) {
                throw new IllegalArgumentException("Missing section 'mysql'");
            }
        }
    }

    /**
     * The class passed up lets the base class load the configuration file into a Config object.
     */
    public ExampleService() {
        super(Config.class);
    }

    @Override
    public String getApplicationName() {
        return "example";
    }

    @Override
    public void init() {
        super.init();
        // Turns the mysql section back into JSON text, because MySQLConfig.parseJSON takes a
        // string.
        MySQLClient mysql = new MySQLClient(MySQLConfig.parseJSON(getConfiguration().mysql.toJSONString()));
        // The listener gets a null throwable on success. On failure it logs the URL and returns,
        // and init itself carries on either way.
        new ConnectingToMySQL(mysql).execute((result, throwable) -> {
            if (throwable != null) {
                log.error("Cannot connect to [{}]", mysql.getConfig().getUrl(), throwable);
                return;
            }
            // Reached only after a successful connect. VERSION() yields one row, and the handler
            // logs its first column.
            try {
                mysql.executeQuery("SELECT VERSION()", rs -> log.info("Connected to MySQL {}", rs.getString(1)));
            } catch (SQLException ignored) {
                // MySQLClient has logged it.
            }
        });
    }

    /**
     * start reads the arguments (-c FILE, -h). ApplicationTest runs this main in a separate JVM
     * with -h.
     */
    public static void main(String[] args) {
        new ExampleService().start(args);
    }
}
