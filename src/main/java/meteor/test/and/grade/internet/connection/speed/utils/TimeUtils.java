package meteor.test.and.grade.internet.connection.speed.utils;

/*
 * Class for easy time frame management
 */

public class TimeUtils {
    public enum Timeframe {

        HOUR(60 * 60 * 1000L),
        DAY(HOUR.getLengthMillis() * 24),
        WEEK(DAY.getLengthMillis() * 7),
        /**
         * A month is fixed at 31 days, so MONTH is 2,678,400,000 ms and THREE_MONTHS 93 days.
         */
        MONTH(DAY.getLengthMillis() * 31),
        THREE_MONTHS(MONTH.getLengthMillis() * 3),
        /**
         * Fifty 372-day years, about 1.6e12 ms, which needs a long; later constants can use earlier
         * ones because those are already built.
         */
        ALL_TIME(MONTH.getLengthMillis() * 12 * 50);

        //---------------------------------------------------------

        public long mLengthMillis;

        Timeframe(long lengthMillis) {
            mLengthMillis = lengthMillis;
        }

        public long getLengthMillis() {
            return mLengthMillis;
        }
    }
}
