/*
 * Holds fixed MySQL connection settings and builds the JDBC URL once in the constructor. parseJSON
 * creates an instance from a JSON object with the keys host, schema, username, password and
 * parameter.
 */
package io.renvaza.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class MySQLConfig {
    private final String mHost;
    private final String mSchema;
    private final String mUsername;
    private final String mPassword;
    private final String mParameter;
    private final String mUrl;

    public final String getHost() {
        return mHost;
    }

    public final String getSchema() {
        return mSchema;
    }

    public final String getUsername() {
        return mUsername;
    }

    public final String getPassword() {
        return mPassword;
    }

    public final String getParameter() {
        return mParameter;
    }

    public final String getUrl() {
        return mUrl;
    }

    public MySQLConfig(String host, String schema, String username, String password, String parameter) {
        mHost = host;
        mSchema = schema;
        mUsername = username;
        mPassword = password;
        mParameter = parameter;
        mUrl = new StringBuilder("jdbc:mysql://").append(mHost).append("/").append(mSchema)
                .append("?").append(mParameter).toString();
    }

    /**
     * Parses with fastjson; a key that is absent leaves its field null.
     */
    public static MySQLConfig parseJSON(String text) {
        JSONObject json = JSON.parseObject(text);
        return new MySQLConfig(
                json.getString("host"),
                json.getString("schema"),
                json.getString("username"),
                json.getString("password"),
                json.getString("parameter"));
    }
}
