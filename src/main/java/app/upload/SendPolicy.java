package app.upload;

import android.content.SharedPreferences;

import sdk.data.collection.util.SendUtils;
import app.config.AppConfig;
import app.sdk.helpers.AppContextHolder;
import com.raltatia.datacollection.sending.SendSingleDatabase;
import sdk.settings.AppSettings;

import org.json.JSONObject;

import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;

public class SendPolicy {
   /**
    * 46800000 marks "not chosen yet". A real offset lies in -43200000..43199999, so it can never
    * equal the marker.
    */
   public static Integer randomOffset = 46800000;
   public static long nextSendTime;
   public static long lastSendTime;

   /**
    * Delay to local midnight minus one hour plus the random offset, folded into 0..86400000. For
    * example, -7200000 becomes 79200000.
    */
   public static long getDelayUntilNextSend(long time) {
      long delay = alignToDay(time, TimeZone.getDefault().getOffset(System.currentTimeMillis())) - time - 3600000L + getRandomOffset();
      if (delay < 0L) {
         delay += 86400000L;
      }
      return delay > 86400000L ? delay - 86400000L : delay;
   }

   public static int getRandomOffset() {
      Integer randOff = randomOffset;
      
      if (randOff == null || randOff == 46800000) {
         SharedPreferences globalPrefs = AppContextHolder.appContext.getSharedPreferences("oscontribution", 0);
         int prevVal = globalPrefs.getInt("pref_random_12_hour_offset", 46800000);
         randomOffset = Integer.valueOf(prevVal);
         
         if (randomOffset == 46800000) {
            int offset = new Random().nextInt(86400000) - 43200000;
            randomOffset = offset;
            SharedPreferences.Editor e = AppContextHolder.appContext.getSharedPreferences("oscontribution", 0).edit();
            e.putInt("pref_random_12_hour_offset", offset);
            e.apply();
         }
      }
      
      return randomOffset;
   }

   /**
    * Result is a day boundary moved back by offset, never earlier than time. With time 129600000
    * and offset 3600000: 2 * 86400000 - 3600000 = 169200000.
    */
   public static long alignToDay(long time, long offset) {
      long dayMillis = 86400000;
      double daysSinceEpoch = ((double)time) / ((double)dayMillis);
      long aligned = (long) Math.ceil(daysSinceEpoch) * dayMillis - offset;
      if (aligned < time) {
         aligned += dayMillis;
      }
      return aligned;
   }

   public static synchronized boolean trySendDaily(AppSettings cfg, ReportDatabase reportDB) {
      if (SendUtils.isDisabled()) {
         return false;
      } else {
         if (nextSendTime == 0) {
            nextSendTime = reportDB.getLastTime(SendSingleDatabase.SendSchedule.DAILY);
         }

         // No send until one hour after nextSendTime.
         if (System.currentTimeMillis() < nextSendTime + 3_600_000)
            return false;

         if (lastSendTime == 0) {
            lastSendTime = reportDB.getLastSuccessTime(SendSingleDatabase.SendSchedule.DAILY);
         }

         if (lastSendTime == 0) {
            // With no successful send recorded, the last send counts as 172800000 ms (two days)
            // before install.
            lastSendTime = SendUtils.getInstallTime(AppContextHolder.appContext) - 172_800_000;
         } else {
            if (lastSendTime > System.currentTimeMillis()) {
                reportDB.markScheduleUpdated(SendSingleDatabase.SendSchedule.DAILY);
            }
         }

         long randomOffsetLocal = 0;
         // The random offset applies unless the setting is explicitly false.
         if (((AppConfig) cfg).settings.optBoolean("daily_sending_offset_enabled", true)) {
            randomOffsetLocal = getRandomOffset();
         }

         long lastTime = lastSendTime;
         long nextDaySend = alignToDay(lastTime, randomOffsetLocal);
         long nextDaySendOffset = nextDaySend - lastTime;
         int method = 1;

         JSONObject dailyJson = ((AppConfig) cfg).settings.json;
         try {
            // Method stays 1 when the key is missing or is not an int.
            method = dailyJson.getInt("daily_sending_method");
         } catch (Exception ignored) {
         }
         boolean y;

         // Method 2 uses the gap to the aligned slot for both bounds. Otherwise the upper bound is
         // that gap plus 57600000 (86400000 - 28800000).
         if (method == 2) {
             UploadScheduler sched = UploadScheduler.Holder.INSTANCE;
             sched.cache = cfg;
             y = sched.isDue(lastSendTime, nextDaySendOffset, nextDaySendOffset);
         } else {
             UploadScheduler sched = UploadScheduler.Holder.INSTANCE;
             sched.cache = cfg;
             y = sched.isDue(lastSendTime, nextDaySendOffset, 86400000 + nextDaySendOffset - 28800000);
         }

         // After a send is allowed, lastSendTime is now, until the reset task clears it after 10
         // s.
         if (y) {
            lastSendTime = System.currentTimeMillis();
            Timer timer = new Timer();
            timer.schedule(new ResetTimerTask2(timer), 10000L);
         }

         return y;
      }
   }
}
