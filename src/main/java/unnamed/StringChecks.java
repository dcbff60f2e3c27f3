package unnamed;

public class StringChecks {

    /**
     * True for null and for text of length 0; blanks count as text.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
