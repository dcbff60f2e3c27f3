package unnamed;

public class AppConstants {

    /**
     * Intent extra key for a trame name id.
     */
    public static final String TRAME_NAME_ID_EXTRA = "EXTRA_TRAME_NAME_ID";
    /**
     * Preference key for the export day count.
     */
    public static final String EXPORT_DAY_COUNT_KEY = "PREF_EXPORT_DAY_COUNT";

}
