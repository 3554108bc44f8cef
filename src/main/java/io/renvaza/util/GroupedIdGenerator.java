/*
 * Hands out increasing long ids inside one group's block: the high bits hold the group id and the
 * low idBits bits count up from the block start. Callers may restore the counter with setLastId
 * before generating again.
 */
package io.renvaza.util;

public class GroupedIdGenerator implements IdGenerator {

    private static final int MIN_ID_BITS = 1;
    /**
     * Long.MAX_VALUE has 63 one bits, so this is 63.
     */
    private static final int MAX_ID_BITS = Long.bitCount(Long.MAX_VALUE);
    private final long mMinId;
    private final long mMaxId;
    private long mLastId;

    public GroupedIdGenerator(int idBits, int groupId) {
        if (idBits < MIN_ID_BITS || idBits >= MAX_ID_BITS) {
            throw new IllegalArgumentException(String.format(
                    "The idBits (%d) must be in the range [%d, %d)", idBits, MIN_ID_BITS, MAX_ID_BITS));
        }

        int groupIdBits = MAX_ID_BITS - idBits;
        if (groupId < 0 || groupId >= 1L << groupIdBits) {
            throw new IllegalArgumentException(String.format(
                    "The groupId (%d) must be in the range [%d, %d)", groupId, 0, 1L << groupIdBits));
        }

        // Example: idBits 4 and groupId 2 give mMinId 32 and mMaxId 48; the first generateId
        // returns 33, not the block start itself, and 47 is the last id before the next call
        // throws.
        mMinId = (long) groupId << idBits;
        mMaxId = ((long) groupId + 1) << idBits;
        mLastId = mMinId;
    }

    public final long getLastId() {
        return mLastId;
    }

    public final void setLastId(long lastId) {
        if (lastId < mMinId || lastId >= mMaxId) {
            throw new IllegalArgumentException(String.format(
                    "The last id (%d) must be in the range [%d, %d)", lastId, mMinId, mMaxId));
        }
        mLastId = lastId;
    }

    @Override
    public final long generateId() {
        long id = mLastId + 1;
        if (id >= mMaxId) {
            throw new IllegalStateException(String.format(
                    "The generated id (%d) is equal to the maximum value", id));
        }
        mLastId = id;
        return id;
    }
}
