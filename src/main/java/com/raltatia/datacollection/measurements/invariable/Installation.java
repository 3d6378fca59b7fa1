/*
 * Supplies fixed device and installation values, each picked by an Invariant constant in
 * getInvariantValue, which reads Build fields, the telephony service, shared preferences or the
 * config holder. Values that need a system call or a preference read are cached in the singleton's
 * public fields on first success, so later calls return the same value even if the device state
 * changes. The device id is hashed with the first digest algorithm found by getMessageDigest. The
 * time-based id and the run speed are kept in the "oscontribution" preferences, and Invariant
 * describes each value as a DbField with a type and a version number.
 */
package com.raltatia.datacollection.measurements.invariable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Time;
import java.util.Random;

import lib.sdk.shared.current.common.data.DbField;
import app.config.ConfigHolder;
import app.apikey.DeviceInfoProvider;
import sdk.core.app.permissions.PermissionChecker;
import sdk.core.common.utils.ByteFormatter;
import app.util.PrefStore;
import sdk.data.collection.util.SendUtils;
import app.sdk.helpers.AppContextHolder;

import org.json.JSONObject;

/**
 * Provides values about the device and the installation that do not change.
 */

public class Installation {

    /**
     * Filled only on Android Q and later by refreshOperatorInfo, so it stays null on older
     * devices.
     */
    public String manufacturerCode;
    /**
     * First eight characters of the device id below Q, or the telephony service's value from Q on;
     * once it is non-null it is not read again.
     */
    public String typeAllocationCode;

    /**
     * Cached telephony device id; it stays null when it cannot be read, so getDeviceId tries again
     * on each call.
     */
    public String deviceId;
    /**
     * Timestamp plus random suffix, loaded from preferences or created once by
     * getDeviceIdFromTime2.
     */
    public String deviceIdTime;
    /**
     * Hex digest of the device id, built lazily in the DEVICE_ID case.
     */
    public String hashedDeviceId;
    public String phoneType;
    public String networkOperator;
    public String simOperator;

    /**
     * Source of the characters in the random suffix of the time-based id.
     */
    public final Random random = new Random();
    /**
     * -1 means not loaded yet; getRunSpeed then reads preferences, whose default is also -1.
     */
    public int runSpeed = -1;
    public String fcmId;
    public final ConfigHolder config;

    private Installation(ConfigHolder config) {
        this.config = config;
    }

    /**
     * Lazily creates the single instance; the synchronized keyword makes concurrent first callers
     * wait on the class lock, so only one instance is built. The config holder is fetched on every
     * call, but only the one passed at creation is kept.
     */
    public static synchronized Installation getInstance() {
        ConfigHolder config = ConfigHolder.getInstance();
        if (InstanceHolder.instance == null) {
            InstanceHolder.instance = new Installation(config);
        }

        return InstanceHolder.instance;
    }

    public int getRunSpeed() {
        // Only the sentinel triggers a read; if nothing is stored the read returns -1 again, so
        // preferences are read again on the next call.
        if (runSpeed == -1) {
            runSpeed = AppContextHolder.appContext.getSharedPreferences("oscontribution", Context.MODE_PRIVATE)
                    .getInt("runSpeed", -1);
        }
        return runSpeed;
    }

    /**
     * Reads the id from the telephony service only below Android Q, with a non-null context and
     * READ_PHONE_STATE granted; otherwise it returns the cached value, which may be null.
     */
    public final String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    && AppContextHolder.appContext != null
                    && PermissionChecker.Holder.INSTANCE.hasPermission(android.Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager dm = getTelephonyManager(AppContextHolder.appContext);

                if (dm != null) {
                    deviceId = dm.getDeviceId();
                }
            }
        }

        return deviceId;
    }

    public String getDeviceIdFromTime2() {
        // Memory cache first, then preferences; only when both are empty is a new id made and
        // saved, for example the current milliseconds, an underscore and eight characters such as
        // "aB3x9Z0q".
        if (deviceIdTime != null) {
            return deviceIdTime;
        }

        deviceIdTime = AppContextHolder.appContext.getSharedPreferences("oscontribution", Context.MODE_PRIVATE)
                .getString("DEVICE_ID_TIME", null);

        if (deviceIdTime == null) {
            // current time plus a random suffix, stored so it stays the same
            deviceIdTime = System.currentTimeMillis() + "_" + getRandomString(8);
            // apply writes in the background, but the field already holds the value, so this run
            // uses it either way.
            AppContextHolder.appContext.getSharedPreferences("oscontribution", Context.MODE_PRIVATE)
                    .edit().putString("DEVICE_ID_TIME", deviceIdTime).apply();
        }

        return deviceIdTime;
    }

    /**
     * Returns the text form of one value; an item with no case falls through to an empty string.
     * Some cases can return null, such as DEVICE_ID with no readable id or PACKAGE_NAME with no
     * context.
     */
    public String getInvariantValue(Invariant item) {
        switch (item) {
            case MODEL:
                return Build.MODEL;
            case DEVICE_ID_TIME:
                return getDeviceIdFromTime2();
            case DEVICE_ID:
                // If getDeviceId gives null, null is stored, and because isEmpty treats null as
                // empty the hash is tried again on the next call.
                if (TextUtils.isEmpty(hashedDeviceId)) {
                    String finalDeviceId = null;
                    String deviceId = getDeviceId();
                    if (deviceId != null) {
                        // getBytes uses the platform default charset.
                        byte[] deviceIdByteArray = deviceId.getBytes();
                        try {
                            MessageDigest digest = getMessageDigest();
                            digest.update(deviceIdByteArray);
                            byte messageDigest[] = digest.digest();

                            StringBuilder hexString = new StringBuilder();
                            for (byte md : messageDigest) {
                                // Masks the signed byte to 0..255 before hex conversion, for
                                // example byte -1 becomes 255 and is appended as "ff".
                                hexString.append(Integer.toHexString(0xFF & md));
                            }
                            finalDeviceId = hexString.toString();
                        } catch (NoSuchAlgorithmException ignored) {
                            // When no digest algorithm is available, the raw id bytes are
                            // hex-encoded instead of hashed.
                            finalDeviceId = ByteFormatter.toHexString(deviceIdByteArray, "");
                        }
                    }

                    hashedDeviceId = finalDeviceId;
                }
                return hashedDeviceId;
            case SERIAL:
                // Below O the Build field is read directly; from O up to Q Build.getSerial needs
                // READ_PHONE_STATE; from Q on, or without the permission, the result is "unknown".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        return Build.SERIAL;
                    } else if (PermissionChecker.Holder.INSTANCE.hasPermission(android.Manifest.permission.READ_PHONE_STATE)) {
                        return Build.getSerial();
                    }
                }
                return "unknown";
            case TOS_APP_VERSION_CODE:
                return "" + SendUtils.getAppVersionCode(AppContextHolder.appContext);
            case PHONE_TYPE:
                // Cached once computed; when the telephony service is missing it stays null and
                // null is returned. Unlisted type constants are returned as their number, for
                // example 7 becomes "7".
                if (phoneType == null) {

                    TelephonyManager dm = getTelephonyManager(AppContextHolder.appContext);
                    if (dm != null) {
                        int phoneTypeIdentifier = dm.getPhoneType();
                        switch (phoneTypeIdentifier) {
                            case TelephonyManager.PHONE_TYPE_CDMA:
                                phoneType = "CDMA";
                                break;
                            case TelephonyManager.PHONE_TYPE_GSM:
                                phoneType = "GSM";
                                break;
                            case TelephonyManager.PHONE_TYPE_NONE:
                                phoneType = "None";
                                break;
                            case TelephonyManager.PHONE_TYPE_SIP:
                                phoneType = "SIP";
                                break;
                            default:
                                phoneType = "" + phoneTypeIdentifier;
                        }
                    }
                }
                return phoneType;
            case TOS_NETWORK_ID_SIM:
                // refreshOperatorInfo sets both operator fields and the manufacturer code in one
                // call, so whichever case runs first fills the other two.
                if (simOperator == null) {
                    refreshOperatorInfo();
                }
                return simOperator;

            case TOS_NETWORK_ID: {
                if (networkOperator == null) {
                    refreshOperatorInfo();
                }
                return networkOperator;
            }
            case COLLECTION_SPEED:
                return String.valueOf(getRunSpeed());
            case TOS_TIME:
                return "" + System.currentTimeMillis();
            case CLIENT_CODE:
                return DeviceInfoProvider.load(PrefStore.Holder.INSTANCE).clientCode;
            case ANDROID_TARGET_SDK:
                return String.valueOf(SendUtils.getTargetSdkVersion(AppContextHolder.appContext));
            case CONFIG_ID: {
                // The config id comes from the "metaId" key of the settings JSON; a missing or
                // non-integer key gives "-999".
                JSONObject metaConfig = config.config.settings.json;
                try {
                    return String.valueOf(metaConfig.getInt("metaId"));
                } catch (Exception ignored) {
                    return "-999";
                }
            }
            case FCM_ID: {
                // Because the default is an empty string, an absent key is cached as "" and is not
                // looked up again.
                if (fcmId == null) {
                    fcmId = AppContextHolder.appContext.getSharedPreferences("oscontribution", Context.MODE_PRIVATE).getString("fcmId", "");
                }

                return fcmId;
            }
            case PACKAGE_NAME:{
                return AppContextHolder.appContext == null ? null : AppContextHolder.appContext.getPackageName();
            }
            case TYPE_ALLOCATION_CODE: {
                try {
                    // Any exception leaves the field as it was (null if never set), and that value
                    // is returned. For example, device id "123456789012345" gives "12345678", and
                    // an id shorter than eight characters is returned whole.
                    if (typeAllocationCode == null) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            String deviceId = getDeviceId();
                            if (deviceId == null || deviceId.length() < 8) {
                                typeAllocationCode = deviceId;
                            } else {
                                typeAllocationCode = deviceId.substring(0, 8);
                            }
                        } else {
                            TelephonyManager telephonyManager = getTelephonyManager(AppContextHolder.appContext);

                            if (telephonyManager != null) {
                                typeAllocationCode = telephonyManager.getTypeAllocationCode();
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                return typeAllocationCode;
            }
            case MANUFACTURER_CODE: {
                if (manufacturerCode == null) {
                    refreshOperatorInfo();
                }

                return manufacturerCode;
            }
            case MANUFACTURER:
                return Build.MANUFACTURER;
            case PHONE_COUNT: {
                TelephonyManager telephonyManager = getTelephonyManager(AppContextHolder.appContext);
                int phoneCount = -1;

                // getPhoneCount exists from M on; when it can't be read the result is "" rather
                // than "-1".
                if (telephonyManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    phoneCount = telephonyManager.getPhoneCount();
                }

                return phoneCount > -1 ? String.valueOf(phoneCount) : "";
            }

            case SDK_GENERATION:
                return String.valueOf(3);
        }

        // Reached for any item without a case above.
        return "";
    }

    /**
     * Returns null for a null context; otherwise the service is looked up through the application
     * context.
     */
    public TelephonyManager getTelephonyManager(Context context) {
        TelephonyManager dm = null;

        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            dm = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        }

        return dm;
    }

    /**
     * Returns the first available {@link MessageDigest} of MD5, MD2, SHA-512 and SHA-256, in that order.
     *
     * @return the first available digest
     * @throws NoSuchAlgorithmException if none of these algorithms is supported.
     */
    public final MessageDigest getMessageDigest() throws NoSuchAlgorithmException {
        // Each candidate is created once to test it and again to return it.
        if (isAlgorithmAvailable("MD5")) {
            return MessageDigest.getInstance("MD5");
        } else if (isAlgorithmAvailable("MD2")) {
            return MessageDigest.getInstance("MD2");
        } else if (isAlgorithmAvailable("SHA-512")) {
            return MessageDigest.getInstance("SHA-512");
        } else if (isAlgorithmAvailable("SHA-256")) {
            return MessageDigest.getInstance("SHA-256");
        }

        // Reached only when none of the four algorithms is supported.
        throw new NoSuchAlgorithmException();
    }

    @SuppressLint("NewApi")
    public final void refreshOperatorInfo() {
        TelephonyManager dm = getTelephonyManager(AppContextHolder.appContext);
        if (dm != null) {
            networkOperator = dm.getNetworkOperator();
            simOperator = dm.getSimOperator();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                manufacturerCode = dm.getManufacturerCode();
            }
        }
    }

    /**
     * Checks whether an Algorithm is available.
     *
     * @param algorithmName The name of the algorithm to check
     * @return whether the algorithm is available
     */
    public final boolean isAlgorithmAvailable(String algorithmName) {
        // Availability is found by calling getInstance and catching NoSuchAlgorithmException.
        boolean result;
        try {
            MessageDigest.getInstance(algorithmName);
            result = true;
        } catch (NoSuchAlgorithmException ignored) {
            result = false;
        }

        return result;
    }


    /**
     * Generate a random string of the specified length
     *
     * @param length length of the string
     * @return Random String of the desired length
     */
    private String getRandomString(int length) {
        // 62 candidate characters, each drawn uniformly, so a length of 8 gives 62^8 possible
        // strings.
        String candidateChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append(candidateChars.charAt(random.nextInt(candidateChars.length())));

        return sb.toString();
    }

    /**
     * Holds the singleton; getInstance is the only code shown that assigns it.
     */
    public static final class InstanceHolder {
        public static Installation instance;
    }

    /**
     * Returns true when the package manager knows the name; NameNotFoundException means it is not
     * installed, and other exceptions propagate.
     */
    public boolean isPackageInstalled(String packagename, PackageManager pm) {

        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Updates the cache and persists the value, so a later getRunSpeed returns it without reading
     * preferences.
     */
    public void setRunSpeed(int runSpeed) {
        this.runSpeed = runSpeed;
        AppContextHolder.appContext.getSharedPreferences("oscontribution", Context.MODE_PRIVATE)
                .edit().putInt("runSpeed", runSpeed).apply();
    }

    /**
     * Each constant carries a version and a declared value type through DbField; getName returns
     * the constant's name, so renaming a constant changes its field name. getInvariantValue
     * returns every value as text, whatever type is declared here.
     */
    public enum Invariant implements DbField {
        MODEL(3000000, String.class),
        MANUFACTURER(3000000, String.class),
        DEVICE_ID(3000000, String.class),
        DEVICE_ID_TIME(3009000, String.class),
        SERIAL(3009000, String.class),
        TOS_APP_VERSION_CODE(3000000, String.class),
        PHONE_TYPE(3006000, String.class),
        TOS_NETWORK_ID(3000000, String.class),
        TOS_NETWORK_ID_SIM(3000000, String.class),


        COLLECTION_SPEED(3002000, Integer.class),
        TOS_TIME(3005000, Time.class),
        CLIENT_CODE(3006000, String.class),
        TYPE_ALLOCATION_CODE(3009000, String.class),
        PACKAGE_NAME(3023000, String.class),
        FCM_ID(3023000, String.class),
        ANDROID_TARGET_SDK(3024000, Integer.class),
        CONFIG_ID(3025000, Integer.class),

        MANUFACTURER_CODE(3044000, String.class),
        PHONE_COUNT(3048000, Integer.class),
        SDK_GENERATION(3055000, Integer.class);


        public final int version;

        public final Class type;

        Invariant(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public String getName() {
            return this.name();
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersionAdded() {
            return version;
        }
    }
}
