/*
 * Collects a snapshot of the device into one JSON object and hands it to a ReflectorListener.
 * start records build fields, a hardwareInfo object from battery, launcher, memory, storage, sysfs
 * and /proc/cpuinfo reads, a featureInfo map of system feature flags, and a classes object with
 * the reflected state of configured services, configured classes, network capabilities and
 * sensors. Each object is reflected through reflectObject, which stores one ObjectReflector result
 * under the object's simple class name. The finished object goes through completeRun to
 * deliverResult, which checks the config's size limits, notifies the listener and clears
 * isRunning.
 */
package com.raltatia.reflection;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.reflection.ReflectorListener.ReflectionStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import reflector.engine.internal.ObjectReflector;
import reflector.engine.internal.ReflectionFilters;
import reflector.engine.internal.ReflectionUtils;
import reflector.engine.internal.SystemFeatures;

import support.sensor.events.SensorReadingListener;
import app.util.StringBuilders;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReflectorRunner {

  /**
   * Version number to be included in the output JSON
   */
  private static final String REFLECTOR_VERSION = "1.0.1";

  /**
   * Context of the android app where the reflector is run
   */
  public Context context;

  /**
   * Instance of {@link SystemServiceProvider} used for java reflection
   * of system services in reflector tests.
   */
  public SystemServiceProvider systemServiceProvider;

  /**
   * Listener used for reporting the test result and internal test status
   */
  public ReflectorListener listener;

  /**
   * Set to true when a run begins and back to false only in deliverResult, after the listener has
   * been told the outcome.
   */
  public AtomicBoolean isRunning = new AtomicBoolean(false);

  /**
   * Constructor for the reflection engine, containing all things needed. Therefore,
   * the context must be provided here.
   *
   * @param context The context of the project.
   */
  public ReflectorRunner(Context context, SystemServiceProvider systemServiceProvider,
      ReflectorListener reflectorListener) {
    this.context = context;
    this.systemServiceProvider = systemServiceProvider;
    this.listener = reflectorListener;
  }

  /**
   * Main method to be called for running the reflection engine.
   */
  public void start(ReflectionConfig config) {
    // A call made while a run is in progress returns without any callback. start blocks the
    // calling thread until the result is delivered, including the one-second sensor wait.
    if (!isRunning.get()) {
      isRunning.set(true);
      listener.onStart();
      Context context = this.context;
      SystemServiceProvider systemServiceProvider = this.systemServiceProvider;
      // Built once from the config's pattern lists and shared by every reflectObject call and
      // sensor listener in this run.
      ReflectionFilters filters =
          new ReflectionFilters(ReflectionUtils.toList(config.methodPatternWhitelist),
              ReflectionUtils.toList(config.methodPatternBlacklist),
              ReflectionUtils.toList(config.fieldPatternBlacklist));
      // Top-level result; hardwareInfo, featureInfo and classes are built as separate objects and
      // attached here as each section completes.
      JSONObject res = new JSONObject();

      Date date = new Date();
      // Day, month and four-digit year in the device's default time zone, with no time of day.
      String dateRun = new SimpleDateFormat("dd/MM/yyyy").format(date);

      String device = Build.MODEL;
      // Each put has its own try block, so a failure on one key leaves the other keys in place.
      try {
        res.put("device", device);
      } catch (JSONException ignored) {
      }
      String manufacturer = Build.MANUFACTURER;
      try {
        res.put("manufacturer", manufacturer);
      } catch (JSONException ignored) {
      }
      String release = Build.VERSION.RELEASE;
      try {
        res.put("androidRelease", release);
      } catch (JSONException ignored) {
      }
      Integer api = Build.VERSION.SDK_INT;
      try {
        res.put("api", api);
      } catch (JSONException ignored) {
      }

      try {
        res.put("reflectorVersion", REFLECTOR_VERSION);
      } catch (JSONException ignored) {
      }
      try {
        res.put("dateRun", dateRun);
      } catch (JSONException ignored) {
      }

      JSONObject hwInfo = new JSONObject();
      IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
      // Registering a null receiver for the sticky battery broadcast returns its last Intent
      // without subscribing; a null Intent or a missing technology extra both leave batteryTech as
      // an empty string.
      Intent batteryStatus = context.registerReceiver(null, ifilter);
      String batteryTech = "";
      if (batteryStatus != null) {
        batteryTech = batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        if (batteryTech == null) {
          batteryTech = "";
        }
      }
      try {
        hwInfo.put("batteryTech", batteryTech);
      } catch (JSONException ignored) {
      }
      Intent homeIntent = new Intent(Intent.ACTION_MAIN);
      PackageManager pm = context.getPackageManager();
      homeIntent.addCategory(Intent.CATEGORY_HOME);
      // Activities that answer the home intent are the installed launchers; their class names are
      // joined with commas, e.g. launchers A and B give "A,B" and none give an empty string.
      List<ResolveInfo> launchersInfo =
          pm.queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
      StringBuilder launchers = new StringBuilder();
      for (ResolveInfo info : launchersInfo) {
        if (info.activityInfo != null) {
          // A comma goes before every name except the first, detected by the builder still being
          // empty.
          launchers.append(launchers.toString().equals("") ? "" : ",");
          launchers.append(info.activityInfo.name);
        }
      }
      String launchersVal = launchers.toString();
      try {
        hwInfo.put("launchers", launchersVal);
      } catch (JSONException ignored) {
      }

      // -1 stays in the output when the ActivityManager is unavailable. System services come from
      // the provider's context, while the app context is used only for the broadcast and the
      // package manager.
      Long totalRam = -1L;
      ActivityManager mActivityManager =
          (ActivityManager) systemServiceProvider.context.getSystemService(Context.ACTIVITY_SERVICE);

      if (mActivityManager != null) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(mi);
        try {
          totalRam = mi.totalMem;
        } catch (Exception ignored) {
        }
      }

      try {
        hwInfo.put("totalRam", totalRam);
      } catch (JSONException ignored) {
      }

      // -1 when external storage is not mounted. The size is block size times block count, cast to
      // long first so the product cannot overflow int, e.g. 4096 bytes times 1,000,000 blocks
      // gives 4,096,000,000.
      long extStorage = -1;
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        File pathExternal = Environment.getExternalStorageDirectory();
        StatFs statExternal = new StatFs(pathExternal.getPath());
        extStorage = (long) statExternal.getBlockSize() * statExternal.getBlockCount();
      }
      String extStorageValue = StringBuilders.appendLongAndToString(new StringBuilder(), extStorage, "");

      try {
        hwInfo.put("externalStorageSize", extStorageValue);
      } catch (JSONException ignored) {
      }

      long internalStorage;
      File pathInternal = Environment.getDataDirectory();
      StatFs statInternal = new StatFs(pathInternal.getPath());
      // Same block arithmetic for the data partition, with no mounted-state check.
      internalStorage = (long) statInternal.getBlockSize() * statInternal.getBlockCount();
      String internalStorageValue = "" + internalStorage;
      try {
        hwInfo.put("internalStorageSize", internalStorageValue);
      } catch (JSONException ignored) {
      }

      // Only cpu0's cpufreq entries are read. Concatenating with an empty string stores the result
      // of readFile as text, so a null return would appear as "null".
      String cur_speed = "" + ReflectionUtils.readFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
      try {
        hwInfo.put("currentCpuFreq", cur_speed);
      } catch (JSONException ignored) {
      }

      String min_speed = "" + ReflectionUtils.readFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
      try {
        hwInfo.put("minCpuFreq", min_speed);
      } catch (JSONException ignored) {
      }

      String max_speed = "" + ReflectionUtils.readFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
      try {
        hwInfo.put("maxCpuFreq", max_speed);
      } catch (JSONException ignored) {
      }

      // The whole file is read into memory; an IOException stops reading and keeps the lines read
      // so far, possibly none.
      ArrayList<String> cpuLines = new ArrayList<String>();
      String cpuPath = "/proc/cpuinfo";
      FileInputStream inputStream = null;
      InputStreamReader inputStreamReader = null;
      BufferedReader bufferedReader = null;

      try {
        inputStream = new FileInputStream(cpuPath);
        inputStreamReader = new InputStreamReader(inputStream);
        bufferedReader = new BufferedReader(inputStreamReader);

        String line;
        while ((line = bufferedReader.readLine()) != null) {
          cpuLines.add(line);
        }
      } catch (IOException ignored) {
      } finally {
        if (bufferedReader != null) {
          try {
            bufferedReader.close();
          } catch (IOException ignored) {
          }
        }
        if (inputStreamReader != null) {
          try {
            inputStreamReader.close();
          } catch (IOException ignored) {
          }
        }
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (IOException ignored) {
          }
        }
      }

      String key;
      String value;
      String processors = "";
      // Only these keys are copied into hwInfo, with spaces turned into underscores, e.g. "CPU
      // part" becomes "CPU_part". A key that appears on several lines, such as once per core,
      // keeps the value from the last line.
      String[] arrayKeysToRead = new String[] {
          "Features", "CPU implementer", "CPU architecture", "CPU variant", "CPU part",
          "CPU revision", "Processor"
      };
      List<String> keysToRead = Arrays.asList(arrayKeysToRead);
      for (String data : cpuLines) {
        int splitCharPosition = data.indexOf(':');
        // Lines with no colon, or with a colon as their first character, are skipped.
        if (splitCharPosition > 0) {

          // split drops trailing empty strings, so a line like "Features:" with nothing after the
          // colon yields one element and fails the length check. A value that itself contains a
          // colon keeps only the text before that colon.
          String[] dataLine = data.split(":");
          key = dataLine[0].trim();
          if (dataLine.length > 1) {
            value = dataLine[1];
            // Lowercase "processor" lines carry the core index and differ from the capitalised
            // "Processor" key above; the last index seen is kept, e.g. indices 0 to 7 leave "7".
            if (key.equals("processor") && value != null) {
              processors = value.trim();
            }
            if (keysToRead.contains(key) && value != null) {
              key = key.replace(" ", "_");
              value = value.trim();
              try {
                hwInfo.put(key, value);
              } catch (JSONException ignored) {
              }
            }
          }
        }
      }

      String number_of_processors;
      try {
        // Cores is the last index plus one, e.g. "7" gives 8. With no processor line, processors
        // is empty, parseInt throws and "cores" is left out.
        int number_of_processors_actual = Integer.parseInt(processors) + 1;
        number_of_processors = "" + number_of_processors_actual;

        try {
          hwInfo.put("cores", number_of_processors);
        } catch (JSONException ignored) {
        }
      } catch (Exception ignored) {
      }

      try {
        res.put("hardwareInfo", hwInfo);
      } catch (JSONException ignored) {
      }

      /* Initiate system features column */
      PackageManager packageManager = context.getPackageManager();
      JSONObject features = new JSONObject();
      // Each name in SystemFeatures.features becomes a boolean key telling whether the package
      // manager reports that feature.
      String[] arrayFeatures = SystemFeatures.features;
      for (String feature : arrayFeatures) {
        Boolean featureValue = packageManager.hasSystemFeature(feature);
        try {
          features.put(feature, featureValue);
        } catch (JSONException ignored) {
        }
      }

      try {
        res.put("featureInfo", features);
      } catch (JSONException ignored) {
      }

      /* Initiate all the system classes we want to collect */
      JSONObject actualRes = new JSONObject();
      // Only the five names below are recognised and others are ignored. Carrier config needs API
      // 23 and subscriptions need API 22; on older versions those entries add nothing.
      ArrayList<String> scopeServices = ReflectionUtils.toList(config.services);
      for (String service : scopeServices) {
        if (service != null) {
          Object obj = null;
          switch (service) {
            case Context.TELEPHONY_SERVICE:
              obj = (TelephonyManager) systemServiceProvider.context.getSystemService(Context.TELEPHONY_SERVICE);
              break;
            case Context.CONNECTIVITY_SERVICE:
              obj = (ConnectivityManager) systemServiceProvider.context.getSystemService(Context.CONNECTIVITY_SERVICE);
              break;
            case Context.CARRIER_CONFIG_SERVICE:
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                obj = (CarrierConfigManager) systemServiceProvider.context.getSystemService(Context.CARRIER_CONFIG_SERVICE);
              }
              break;
            case Context.TELEPHONY_SUBSCRIPTION_SERVICE:
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                obj = (SubscriptionManager) systemServiceProvider.context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
              }
              break;
            case Context.SENSOR_SERVICE:
              obj = (SensorManager) systemServiceProvider.context.getSystemService(Context.SENSOR_SERVICE);
              break;
          }
          // getSystemService may return null, and then nothing is added for that name.
          if (obj != null) {
            reflectObject(obj, actualRes, config, filters);
          }
        }
      }

      /* Initiate classes enlisted in the config file */
      ArrayList<String> scopeObjects = ReflectionUtils.toList(config.objects);
      // Each entry must name a class with a public no-argument constructor. A missing class, a
      // missing constructor or a failure inside the constructor leaves instance null, and the
      // entry is skipped.
      for (String obj : scopeObjects) {
        Object instance = null;
        if (obj != null) {
          try {
            Class<?> classObj = Class.forName(obj);
            Constructor<?> classObjCons = classObj.getConstructor();
            instance = classObjCons.newInstance();
          } catch (ClassNotFoundException ex) {
            ex.toString();
          } catch (NoSuchMethodException ex) {
            ex.toString();
          } catch (IllegalAccessException ex) {
            ex.toString();
          } catch (InstantiationException ex) {
            ex.toString();
          } catch (InvocationTargetException ex) {
            ex.toString();
          }

          if (instance != null) {
            reflectObject(instance, actualRes, config, filters);
          }
        }
      }

      /* Get network capabilities */
      if (config.runNetworkCapabilities) {
        ConnectivityManager connectivityManager =
            (ConnectivityManager) systemServiceProvider.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetwork needs API 23. If getNetworkCapabilities returns null, reflectObject
        // adds nothing.
        if (connectivityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          NetworkCapabilities networkCapabilities =
              connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

          reflectObject(networkCapabilities, actualRes, config, filters);
        }
      }

      /* Conduct the sensor scan if requested */
      if (config.runSensorScan) {
        JSONArray sensorArray = new JSONArray();
        SensorManager systemService =
            (SensorManager) systemServiceProvider.context.getSystemService(Context.SENSOR_SERVICE);
        if (systemService != null) {
          // Stored under the same key it would get if SENSOR_SERVICE is also listed in services,
          // so this result replaces that earlier entry.
          reflectObject(systemService, actualRes, config, filters);
          List<Sensor> sensors = systemService.getSensorList(Sensor.TYPE_ALL);

          HashMap<SensorEventListener, JSONObject> listenerMap =
              new HashMap<>();
          for (Sensor sensor : sensors) {
            JSONObject sensorObject = new JSONObject();
            // Each sensor goes into its own object rather than into actualRes, because all sensors
            // share one simple class name and would overwrite each other there.
            reflectObject(sensor, sensorObject, config, filters);
            SensorReadingListener sensorListener =
                new SensorReadingListener(this, sensorObject, config, filters);

            // Listeners run at the fastest rate. The map pairs each listener with its sensor's
            // object, so both can be reached again after the wait.
            systemService.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
            listenerMap.put(sensorListener, sensorObject);
          }
          // The latch is local and never counted down, so await serves as a fixed one-second wait
          // for sensor events unless the thread is interrupted.
          CountDownLatch countDownLatch = new CountDownLatch(1);
          try {
            countDownLatch.await(1000, TimeUnit.MILLISECONDS);
          } catch (InterruptedException ignored) {
          }
          // HashMap order is unspecified, so the array order need not match the order of the
          // sensor list. Each listener is unregistered as its object is collected.
          for (Map.Entry<SensorEventListener, JSONObject> entry : listenerMap.entrySet()) {
            SensorEventListener key2 = entry.getKey();
            sensorArray.put(entry.getValue());
            systemService.unregisterListener(key2);
          }
        }
        // Added before the result is completed, so the scan is part of it, also without a
        // SensorManager (then empty).
        try {
          actualRes.put("getSensorList", sensorArray);
        } catch (JSONException ignored) {
        }
      }
      try {
        res.put("classes", actualRes);
      } catch (JSONException ignored) {
      }

      // isRunning is cleared only in deliverResult, which is reached through this call.
      completeRun(this, config, res);
    }
  }

  /**
   * The element limit is checked first, so a result over both limits reports
   * REACHED_LIMIT_ELEMENT_SIZE. Each limit fails at equality: with maxNumberOfElements 10000,
   * exactly 10000 elements already fail. Success sends onResultAvailable then onStop, and failure
   * sends only onError.
   */
  private void deliverResult(ReflectionConfig config, JSONObject res) {
    int limitNumberOfElements = config.maxNumberOfElements;
    int limitStringSize = config.maxStringLength;
    ReflectionStatus status = ReflectionStatus.SUCCESS;
    if (countElements(res) >= limitNumberOfElements) {
      status = ReflectionStatus.REACHED_LIMIT_ELEMENT_SIZE;
    } else if (res.toString().length() >= limitStringSize) {
      status = ReflectionStatus.REACHED_LIMIT_STRING_LENGTH;
    }
    if (status == ReflectionStatus.SUCCESS) {
      listener.onResultAvailable(new ReflectionResult(res));
      listener.onStop();
    } else {
      listener.onError(status);
    }
    isRunning.set(false);
  }

  /**
   * Checks the size limits of the collected result and reports it to the runner's listener.
   */
  public static void completeRun(ReflectorRunner runner, ReflectionConfig config, JSONObject res) {
    // Forwards to the private deliverResult, which checks the limits, notifies the listener and
    // clears isRunning.
    runner.deliverResult(config, res);
  }

  /**
   * Return the number of elements in a JSON object, nested included. 
   *
   * @param obj An instance of {@link JSONObject}.
   * @return Number of elements inside a JSONObject.
   */
  public final int countElements(JSONObject obj) {
    // Counts leaves: a nested object adds its own count and an empty one adds 0. For example,
    // {"a":1,"b":{"c":2,"d":[3,4]}} counts 1 + (1 + 1) = 3.
    int count = 0;
    for (Iterator<String> iterator = obj.keys(); iterator.hasNext(); ) {
      String key = iterator.next();
      try {
        count +=
            countElements((JSONObject) obj.get(key));  // nest objects to get nested elements
      } catch (JSONException | ClassCastException e) {
        // just a single element (case: JSONArray is also a single element)
        count += 1;
      }
    }
    return count;
  }

  public final void reflectObject(Object obj, JSONObject resClasses, ReflectionConfig config,
      ReflectionFilters filters) {
    if (obj != null) {
      // Reflection starts at depth 0 with this run's config and filters; a null object adds
      // nothing.
      ObjectReflector service =
          new ObjectReflector(obj, 0, config, filters);
      JSONObject reflectedObj = service.reflect();
      // Keyed by the runtime class's simple name, so a later object of the same class in the same
      // target replaces an earlier one.
      String className = obj.getClass().getSimpleName();
      try {
        resClasses.put(className, reflectedObj);
      } catch (JSONException ignored) {
      }
    }
  }
}
