/*
 * Wraps one JDBC connection to MySQL built from a MySQLConfig. connect opens it, with retries, and
 * reads the server's max_allowed_packet. executeQuery, executeUpdate and the transaction calls
 * then all use that connection. Every failure goes through handleException. When an IOException or
 * CommunicationsException is in the cause chain, it closes the connection, so isConnected turns
 * false and a later connect opens a new one.
 */
package io.renvaza.util;

import com.mysql.jdbc.CommunicationsException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MySQLClient {
    private final static Logger log = LoggerFactory.getLogger(MySQLClient.class);

    static {
        try {
            // Loading the driver class registers it with DriverManager; if the class is absent,
            // the whole process exits with status -1 instead of failing later in connect.
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            log.error("Cannot load class com.mysql.jdbc.Driver");
            System.exit(-1);
        }
    }

    /**
     * Supplies the URL, username and password that connect passes to DriverManager.
     */
    private final MySQLConfig mConfig;
    /**
     * Null when never opened or after close; close and handleException reset it so connect can
     * open a new connection.
     */
    private Connection mConnection;
    /**
     * Zero until connect has loaded it; executeUpdate checks statement length against it.
     */
    private int mMaxAllowedPacket;
    private Throwable mException;

    /**
     * Only checks that a connection object is held, not that the server still answers; a dropped
     * link is noticed when a call fails and handleException clears the field.
     */
    public final boolean isConnected() {
        if (mConnection != null) {
            return true;
        } else {
            return false;
        }
    }

    public final MySQLConfig getConfig() {
        return mConfig;
    }

    public final int getMaxAllowedPacket() {
        return mMaxAllowedPacket;
    }

    public MySQLClient(MySQLConfig config) {
        mConfig = config;
    }

    /**
     * Returns at once if already connected. Otherwise it makes up to four attempts (the first plus
     * three retries) with no pause between them, and logs only the first failure.
     */
    public final void connect() throws SQLException {
        if (mConnection != null) {
            return;
        }
        int retryCount = 0;
        while (true) {
            try {
                mConnection = DriverManager.getConnection(mConfig.getUrl(), mConfig.getUsername(), mConfig.getPassword());
                loadMaxAllowedPacket();
                break;
            } catch (Throwable e) {
                if (retryCount == 0) {
                    log.error("Failed to connect to [{}]", mConfig.getUrl());
                }
                handleException(e);
                // If the failure came after the connection opened without an I/O cause (for
                // example in loadMaxAllowedPacket), handleException left the connection open, so
                // the error is rethrown instead of retried. After the third retry the error is
                // rethrown as well.
                if (isConnected() || retryCount >= 3) {
                    throw e;
                } else {
                    retryCount++;
                    continue;
                }
            }
        }
    }

    /**
     * Rolls back first so work from an open transaction is discarded before closing. Both steps
     * ignore errors, and the field is cleared so connect can reopen.
     */
    public final void close() {
        if (mConnection == null) {
            return;
        }

        try {
            mConnection.rollback();
        } catch (Throwable ignored) {
        }

        try {
            mConnection.close();
        } catch (Throwable ignored) {
        }
        mConnection = null;
    }

    /**
     * Runs inside connect; the query returns one row, whose first column becomes the limit.
     */
    private void loadMaxAllowedPacket() throws SQLException {
        List<Integer> results = new ArrayList<>();
        executeQuery("select @@max_allowed_packet",
                rs -> results.add(rs.getInt(1)));
        mMaxAllowedPacket = results.get(0);
    }

    public interface ResultHandler {
        void handleResult(ResultSet rs) throws SQLException;
    }

    public final void executeQuery(String sql, ResultHandler handler) throws SQLException {
        executeQuery(sql, handler, false);
    }

    /**
     * Calls handler once per row, in order, on the same advancing ResultSet, so handler must read
     * what it needs before returning. With mute true, nothing is logged; the failure is still
     * recorded and may close the connection.
     */
    public final void executeQuery(String sql, ResultHandler handler, boolean mute) throws SQLException {
        Statement st = null;
        ResultSet rs = null;
        try {
            st = mConnection.createStatement();
            rs = st.executeQuery(sql);
            while (rs.next()) {
                handler.handleResult(rs);
            }
        } catch (Throwable e) {
            if (!mute)
                log.error("Failed to execute query [{}]", sql, e);
            handleException(e, mute);
            throw e;
        } finally {
            // If createStatement or executeQuery failed, rs or st is still null and close throws;
            // the empty catches swallow this so the original exception is the one that propagates.
            try {
                rs.close();
            } catch (Throwable ignored) {
            }
            try {
                st.close();
            } catch (Throwable ignored) {
            }
        }
    }

    public final void executeUpdate(String sql) throws SQLException {
        executeUpdate(sql, false);
    }

    public final void executeUpdate(String sql, boolean mute) throws SQLException {
        // Compares the statement's character count to the limit before sending. Because the limit
        // is zero until connect has run, every non-empty statement is rejected before connect.
        if (sql.length() > mMaxAllowedPacket) {
            throw new SQLException(String.format("SQL statement length (%d) > max_allowed_packet (%d)",
                    sql.length(), mMaxAllowedPacket));
        }
        Statement st = null;
        try {
            st = mConnection.createStatement();
            st.executeUpdate(sql);
        } catch (Throwable e) {
            if (!mute)
                log.error("Failed to execute update [{}]", sql, e);
            handleException(e, mute);
            throw e;
        } finally {
            try {
                st.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Turns off auto-commit so later statements form one transaction until commit or rollback
     * turns it back on.
     */
    public final void beginTransaction() throws SQLException {
        try {
            mConnection.setAutoCommit(false);
        } catch (Throwable e) {
            log.error("Failed to begin transaction", e);
            handleException(e);
            throw e;
        }
    }

    public final void commit() throws SQLException {
        try {
            // Auto-commit is restored only after a successful commit; if commit throws, it stays
            // off.
            mConnection.commit();
            mConnection.setAutoCommit(true);
        } catch (Throwable e) {
            log.error("Failed to commit transaction", e);
            handleException(e);
            throw e;
        }
    }

    public final void rollback() throws SQLException {
        try {
            mConnection.rollback();
            mConnection.setAutoCommit(true);
        } catch (Throwable e) {
            log.error("Failed to rollback transaction", e);
            handleException(e);
            throw e;
        }
    }

    private void handleException(Throwable e) {
        handleException(e, false);
    }

    /**
     * Records the exception, then searches its cause chain. An I/O or communications cause means
     * the link is unusable, so the connection is closed and dropped. Otherwise each cause's class
     * is logged unless muted.
     */
    private void handleException(Throwable e, boolean mute) {
        mException = e;
        if (ExceptionUtils.isCausedBy(e, IOException.class)) {
            close();
            return;
        }
        if (ExceptionUtils.isCausedBy(e, CommunicationsException.class)) {
            close();
            return;
        }
        // Log the chain of causes unless muted
        while (e != e.getCause()) {
            e = e.getCause();
            // Ends at the end of the chain; when muted, it ends at once so no causes are logged.
            if (e == null || mute) {
                break;
            }
            log.error("Caused by {}", e.getClass());
        }
    }

    public static void main(String[] args) {
        System.out.println(5);
        System.out.println(5);
        System.out.println(6);
        System.out.println(12);
    }

}
