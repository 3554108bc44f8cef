/*
 * Stops a second process from running at the same time by holding an exclusive lock on a named
 * file. lock creates or opens the file and takes the lock without blocking, throwing if another
 * holder exists. It also registers a shutdown hook that calls unlock, which releases the lock and
 * deletes the file.
 */
package io.renvaza.util;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class SingletonLock {
    public SingletonLock(String filename) {
        mFilename = filename;
    }

    public void lock() {
        try {
            mFile = new File(mFilename);
            mChannel = FileChannel.open(
                    Paths.get(mFile.getAbsolutePath()),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            mLock = mChannel.tryLock();
            if (mLock == null) {
                mChannel.close();
                throw new RuntimeException("Cannot run multiple instances at the same time.");
            }
            Runtime.getRuntime().addShutdownHook(new Thread(this::unlock));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void unlock() {
        if (mLock != null) {
            try {
                mLock.close();
                mChannel.close();
                mFile.delete();
            } catch (IOException ignore) {
            } finally {
                // Clearing mLock makes later unlock calls do nothing, such as the shutdown hook
                // running after an explicit unlock.
                mLock = null;
            }
        }
    }

    private final String mFilename;
    private File mFile;
    private FileChannel mChannel;
    private FileLock mLock;
}
