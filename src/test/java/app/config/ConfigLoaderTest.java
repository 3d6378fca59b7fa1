package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.sdk.helpers.AppContextHolder;
import app.util.PrefStore;
import stubs.server.ConfigServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigLoaderTest {

    private final ConfigServer server = startServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void fetchDownloadsTheConfigFromTheKeysEndpointAtMostDaily() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = context;
        storeTestKey(context, server.url());

        ConfigLoader loader = ConfigLoader.ConfigLoaderHolder.instance;
        assertEquals(1, loader.fetch(context, ConfigHolder.getInstance()).status);
        assertTrue(new File(context.getFilesDir(), "default_config.json").exists());
        assertTrue(ConfigHolder.getInstance().config.settings.optBoolean("core_enabled", false));
        assertTrue(PrefStore.Holder.INSTANCE.getConfigDownloadTime() > 0L);

        assertEquals(-2, loader.fetch(context, ConfigHolder.getInstance()).status);
        assertEquals(1, server.requests.get());
    }

    @Test
    public void notModifiedRestartsTheDailyWaitAndKeepsTheStoredFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = context;
        storeTestKey(context, server.url());
        assertTrue(sdk.data.collection.util.SendUtils.writeFile(context, "default_config.json", "{\"core_enabled\":true}"));
        StringPair etag = new StringPair();
        etag.first = ConfigServer.ETAG;
        ConfigDownloader source = new ConfigDownloader(context,
                app.apikey.DeviceInfoProvider.load(PrefStore.Holder.INSTANCE), etag,
                com.raltatia.datacollection.measurements.invariable.Installation.getInstance());

        assertEquals(2, ConfigLoader.ConfigLoaderHolder.instance
                .fetchWith(context, source, ConfigHolder.getInstance(), PrefStore.Holder.INSTANCE).status);
        assertTrue(new File(context.getFilesDir(), "default_config.json").exists());
        assertTrue(PrefStore.Holder.INSTANCE.getConfigDownloadTime() > 0L);
    }

    /** A client key of this test's own, in the format DeviceInfoProvider reads, pointing at the stand-in. */
    public static void storeTestKey(Context context, String endpoint) throws Exception {
        byte[] aes = new byte[16];
        new SecureRandom().nextBytes(aes);
        StringBuilder key = new StringBuilder(Base64.encodeToString(aes, Base64.NO_WRAP));
        for (String value : new String[] {"test-id", "test-secret", "test-hmac", "test-code", endpoint, endpoint, endpoint}) {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aes, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
            byte[] joined = new byte[16 + encrypted.length];
            System.arraycopy(iv, 0, joined, 0, 16);
            System.arraycopy(encrypted, 0, joined, 16, encrypted.length);
            key.append('&').append(Base64.encodeToString(joined, Base64.NO_WRAP));
        }
        context.getSharedPreferences("oscontribution", 0).edit().putString("key_client_key", key.toString()).commit();
    }

    private static ConfigServer startServer() {
        try {
            return new ConfigServer();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
