/*
 * Task that makes sure a MySQL client is closed, finishing at once if it is not connected and
 * otherwise calling close in the doInBackground step of an AsyncTask. The AsyncTask then ends this
 * outer task through onFinish with finish, or through onFailure with fail.
 */
package io.renvaza.util;

import io.renvaza.os.AsyncTask;
import io.renvaza.os.Task;

public class DisconnectingFromMySQL extends Task {

    private final MySQLClient mMySQL;

    public DisconnectingFromMySQL(MySQLClient mysql) {
        mMySQL = mysql;
    }

    protected void doExecute() {
        if (!mMySQL.isConnected()) {
            finish();
        } else {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    mMySQL.close();
                    return null;
                }

                @Override
                protected void onFinish(Void result) {
                    DisconnectingFromMySQL.this.finish();
                }

                protected void onFailure(Throwable failure) {
                    DisconnectingFromMySQL.this.fail(failure);
                }

            }.execute();
        }
    }
}
