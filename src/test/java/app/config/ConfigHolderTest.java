package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.sdk.helpers.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigHolderTest {

    @Test
    public void updateLoadsTheDownloadedConfigAndKeepsItWhenTheFileIsUnreadable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = context;
        File file = new File(context.getFilesDir(), "default_config.json");
        write(file, "{\"core_enabled\":true,\"cell_scan_mode\":2}");

        ConfigHolder holder = ConfigHolder.getInstance();
        holder.update();
        assertTrue(holder.config.settings.optBoolean("core_enabled", false));
        assertEquals(2, holder.config.getCellScanMode());

        write(file, "not json");
        holder.update();
        assertTrue(holder.config.settings.optBoolean("core_enabled", false));
    }

    private static void write(File file, String text) throws Exception {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
