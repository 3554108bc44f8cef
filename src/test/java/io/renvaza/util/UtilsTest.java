/*
 * Pins the behaviour of the utility classes with worked values. The values cover grouped ids,
 * ISO-8601 text, timeout and month arithmetic, BigDecimal rounding and division, JSON field
 * reading, a file lock, cause lookup and stepping longs to multiples. Each test stands alone; only
 * the lock test touches the file system, through a temp file.
 */
package io.renvaza.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Calendar;

import org.junit.Test;

import static org.junit.Assert.*;

public class UtilsTest {
    @Test
    public void groupedIdsStayInTheirGroup() {
        // Group 2 with 8 low bits covers 2<<8 = 512 up to 767 = 3*256-1. The first id handed out
        // is 513, and after 767 the group is used up.
        GroupedIdGenerator generator = new GroupedIdGenerator(8, 2);
        assertEquals(513, generator.generateId());
        generator.setLastId(766);
        assertEquals(767, generator.generateId());
        assertThrows(IllegalStateException.class, generator::generateId);
        assertThrows(IllegalArgumentException.class, () -> generator.setLastId(768));

        // Group 5 with 32 bits starts at 5<<32, so the first id is that plus 1. The largest int
        // group with 31 bits still fits in a long.
        assertEquals((5L << 32) + 1, new GroupedIdGenerator(32, 5).generateId());
        assertEquals(((long) Integer.MAX_VALUE << 31) + 1, new GroupedIdGenerator(31, Integer.MAX_VALUE).generateId());
        // Group 2 with 62 bits would start at 2<<62, past Long.MAX_VALUE. Group 0 is refused even
        // with room.
        assertThrows(IllegalArgumentException.class, () -> new GroupedIdGenerator(62, 2));
        assertThrows(IllegalArgumentException.class, () -> new GroupedIdGenerator(63, 0));
    }

    private static long monthStart(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time, so the result is midnight on the 1st in the default time
        // zone.
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getTimeInMillis();
    }

    @Test
    public void timeUtils() throws Exception {
        long time = TimeUtils.parseISO8601("2021-03-04T07:06:07.089+02:00");
        // The +02:00 offset moves the time back two hours to UTC.
        assertEquals("2021-03-04T05:06:07.089Z", TimeUtils.formatISO8601(time));
        // 125000 goes down to the last multiple of 60000, which is 120000. The next timeout after
        // 120000 is 180000, so an exact multiple steps forward.
        assertEquals(120000, TimeUtils.lastTimeout(125000, 60000));
        assertEquals(180000, TimeUtils.nextTimeout(120000, 60000));

        long march = monthStart(2021, Calendar.MARCH);
        long april = monthStart(2021, Calendar.APRIL);
        assertEquals(march, TimeUtils.month(march));
        // Any instant inside March, even one ms before April, maps to the start of March.
        assertEquals(march, TimeUtils.month(april - 1));
        assertEquals(april, TimeUtils.nextMonth(march));
        assertEquals(april, TimeUtils.nextMonth(march + 1));
        // Months before January 2020 are refused, and so is stepping past December 2119.
        assertThrows(IllegalStateException.class, () -> TimeUtils.month(monthStart(2020, Calendar.JANUARY) - 1));
        assertThrows(IndexOutOfBoundsException.class, () -> TimeUtils.nextMonth(monthStart(2119, Calendar.DECEMBER)));
    }

    @Test
    public void mathUtilsRoundsAndDivides() {
        // 1.5 keeps scale 1 although 3 places are allowed, and BigDecimal.equals checks scale, so
        // nothing is padded.
        assertEquals(new BigDecimal("1.5"), MathUtils.halfUp(new BigDecimal("1.5"), 3));
        assertEquals(new BigDecimal("1.24"), MathUtils.halfUp(new BigDecimal("1.235"), 2));
        // 1.225 to 2 places goes to its even neighbour 1.22, while halfUp takes 1.235 up to 1.24.
        assertEquals(new BigDecimal("1.22"), MathUtils.halfEven(new BigDecimal("1.225"), 2));
        BigDecimal one = BigDecimal.ONE;
        BigDecimal eight = new BigDecimal(8);
        // 1/8 is 0.125: up and half-up give 0.13, while down and half-down give 0.12.
        assertEquals(new BigDecimal("0.13"), MathUtils.divUp(one, eight, 2));
        assertEquals(new BigDecimal("0.12"), MathUtils.divDown(one, eight, 2));
        assertEquals(new BigDecimal("0.13"), MathUtils.divHalfUp(one, eight, 2));
        assertEquals(new BigDecimal("0.12"), MathUtils.divHalfDown(one, eight, 2));
        // Division keeps the requested scale and gives 0.5000, unlike halfUp above.
        assertEquals(new BigDecimal("0.5000"), MathUtils.divDown(one, new BigDecimal(2), 4));
    }

    @Test
    public void jsonUtilsRefusesMissingAndEmptyFields() {
        JSONObject json = JSON.parseObject("{\"name\":\"\",\"count\":null,\"price\":1.50,\"rate\":1.239}");
        // A missing field and an empty one raise different messages, and the default also covers
        // the empty case.
        assertEquals("Missing field 'id'", assertThrows(RuntimeException.class, () -> JSONUtils.getString(json, "id")).getMessage());
        assertEquals("Empty field 'name'", assertThrows(RuntimeException.class, () -> JSONUtils.getString(json, "name")).getMessage());
        assertEquals("default", JSONUtils.getString(json, "name", "default"));
        // An explicit null comes back as null; only an absent key takes the default 7.
        assertNull(JSONUtils.getInteger(json, "count", 7));
        assertEquals(7, (int) JSONUtils.getInteger(json, "id", 7));
        assertEquals(new BigDecimal("1.5"), JSONUtils.getBigDecimal(json, "price"));
        // 1.239 becomes 1.23, so the scaled read does not round half up.
        assertEquals(new BigDecimal("1.23"), JSONUtils.getBigDecimal(json, "rate", 2));
    }

    @Test
    public void singletonLockRefusesSecondHolderUntilUnlock() throws IOException {
        File file = File.createTempFile("lock", "");
        SingletonLock first = new SingletonLock(file.getPath());
        SingletonLock second = new SingletonLock(file.getPath());
        first.lock();
        // A second lock on the same path fails while the first one holds it.
        assertThrows(RuntimeException.class, second::lock);
        first.unlock();
        second.lock();
        second.unlock();
        // Unlocking deletes the lock file.
        assertFalse(file.exists());
    }

    @Test
    public void causesAndLongSteps() {
        Throwable chain = new RuntimeException(new IllegalStateException(new IOException()));
        // Causes match at any depth of the chain.
        assertTrue(ExceptionUtils.isCausedBy(chain, IOException.class));
        assertTrue(ExceptionUtils.isCausedBy(chain, IllegalStateException.class));
        assertFalse(ExceptionUtils.isCausedBy(chain, SQLException.class));
        // lastValue steps toward zero to a multiple of 5, so 17 gives 15 and -17 gives -15.
        // nextValue moves up from an exact multiple, so 15 gives 20.
        assertEquals(15, LongUtils.lastValue(17, 5));
        assertEquals(-15, LongUtils.lastValue(-17, 5));
        assertEquals(20, LongUtils.nextValue(15, 5));
    }
}
