package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The chosen printer, kept as a properties file in the app's files folder.
 */
public class PrinterConfig {
    private static final String FILE_NAME = "printer.properties";

    /**
     * Null while nothing is saved or the file can't be read.
     */
    public static Properties load(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
            return properties;
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveMac(Context context, String mac) {
        Properties properties = new Properties();
        properties.setProperty("mac", mac);
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME))) {
            properties.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
