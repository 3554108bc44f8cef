/*
 * Reuses MySQLClient instances for one config: obtain returns the most recently recycled client,
 * or a new unconnected one when none are waiting; recycle keeps every client handed back.
 */
package io.renvaza.util;

import java.util.LinkedList;

public class MySQLPool {
    private final MySQLConfig mConfig;
    private final LinkedList<MySQLClient> mItems = new LinkedList<>();

    public MySQLPool(MySQLConfig config) {
        mConfig = config;
    }

    public MySQLClient obtain() {
        if (mItems.isEmpty()) {
            return new MySQLClient(mConfig);
        } else {
            return mItems.removeFirst();
        }
    }

    public void recycle(MySQLClient client) {
        mItems.addFirst(client);
    }
}
