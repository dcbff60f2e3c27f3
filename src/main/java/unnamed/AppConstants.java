package unnamed;

public class AppConstants {

    /**
     * Intent extra key for a trade name id.
     */
    public static final String TRADE_NAME_ID_EXTRA = "EXTRA_TRAME_NAME_ID";
    /**
     * Preference key for the export day count.
     */
    public static final String EXPORT_DAY_COUNT_KEY = "PREF_EXPORT_DAY_COUNT";

}
