/*
 * Task that makes sure a MySQL client is connected, finishing at once if it already is and
 * otherwise calling connect in the doInBackground step of an AsyncTask. The AsyncTask reports back
 * through onFinish or onFailure, which end this outer task with finish or fail.
 */
package io.renvaza.util;

import io.renvaza.os.AsyncTask;
import io.renvaza.os.Task;

public class ConnectingToMySQL extends Task {

    private final MySQLClient mMySQL;

    public ConnectingToMySQL(MySQLClient mysql) {
        mMySQL = mysql;
    }

    protected void doExecute() {
        if (mMySQL.isConnected()) {
            finish();
        } else {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) throws Throwable {
                    mMySQL.connect();
                    return null;
                }

                @Override
                protected void onFinish(Void result) {
                    ConnectingToMySQL.this.finish();
                }

                protected void onFailure(Throwable failure) {
                    ConnectingToMySQL.this.fail(failure);
                }

            }.execute();
        }
    }
}
