package unnamed;

import java.util.Date;

/**
 * Number of the next export of the day. It starts at 1 and starts again at 1 when the day changes.
 */
public class SequenceCounter {
    private static int count = 1;
    private static String day = today();

    private static String today() {
        return DateUtil.formatDate(new Date(), "yyyyMMdd");
    }

    public static synchronized int getCount() {
        if (!day.equals(today())) {
            day = today();
            count = 1;
        }
        return count;
    }

    public static synchronized void setCount(int newCount) {
        day = today();
        count = newCount;
    }
}
