package unnamed;

import android.os.Environment;

public class StorageUtil {

    /**
     * The root of the external storage, without a trailing slash.
     */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
