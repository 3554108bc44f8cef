/*
 * Caches a string produced by the subclass's build. toString builds it on first use and keeps it,
 * set replaces it and clear forces a rebuild. isEmpty reports whether a value is cached.
 */
package io.renvaza.util;

public abstract class StringHolder {
    protected abstract String build();

    public boolean isEmpty() {
        if (mValue == null) {
            return true;
        } else {
            return false;
        }
    }

    public void set(String v) {
        mValue = v;
    }

    public void clear() {
        mValue = null;
    }

    @Override
    public String toString() {
        if (mValue == null) {
            mValue = build();
        }
        return mValue;
    }

    private String mValue;
}
