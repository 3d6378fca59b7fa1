/*
 * Uploads pending measurement rows from a data source to a server in batches, one HTTP POST per
 * batch. sendPendingMeasurements drives the loop. For each batch it may export the cursor to a
 * file, copies the cursor's id and time range onto a send record, compresses the rows, asks the
 * upload scheduler for the endpoint path, and signs the body through buildRequest before executing
 * the call. Rows are marked as sent only after a successful response, and the send record of every
 * attempt is saved. Sends through one instance are serialized on lock, and sendConfig must be set
 * before any request is built.
 */
package com.raltatia.datacollection.sending;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.TimeMeasurementResult;

import java.io.IOException;

import app.apikey.DeviceInfoProvider;
import app.apikey.ApiKeyProvider;
import app.measurement.contracts.DataSource;
import app.measurement.contracts.TelephonyProvider;
import sdk.core.app.permissions.PermissionChecker;
import app.upload.ReportDatabase;
import app.upload.ReportSerializer;
import app.upload.UploadScheduler;
import app.util.CursorExporter;
import app.util.RequestUtils;
import sdk.data.collection.util.SendUtils;
import sdk.settings.AppSettings;
import app.sdk.helpers.AppContextHolder;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class SendSingleDatabase {

    /**
     * Counts failed attempts in a row within one send run. It is reset at the start of each run
     * and after each success, and two in a row end the run.
     */
    public int consecutiveFailures = 0;
    /**
     * buildRequest casts this to DeviceInfoProvider to read the client id and HMAC key, so it must
     * be of that type. If it is null, the resulting NullPointerException is caught by the send
     * loop as a failed attempt.
     */
    public ApiKeyProvider sendConfig;
    /**
     * Held for a whole send run, so two threads calling sendPendingMeasurements on this instance
     * cannot upload from the same table at the same time.
     */
    public final Object lock = new Object();

    /**
     * Lazy singleton: the JVM creates instance the first time this nested class is accessed.
     */
    public static class InstanceHolder {
        public static final SendSingleDatabase instance = new SendSingleDatabase();
    }

    public enum SendSchedule {
        IMMEDIATE,
        STANDARD,
        DAILY,
        TEST
    }

    /**
     * Builds a gzip-labelled POST whose body is the already compressed bytes. The X-hmac header is
     * computed over those same bytes with the config's HMAC key, so the body must not change after
     * signing.
     */
    public final Request buildRequest(String endpoint, byte[] compressedData) {

        Request.Builder builder = new Request.Builder();
        builder.url(endpoint);
        builder.header("Content-Encoding", "gzip");
        builder.header("Accept", "*/*");

        String deviceId = ((DeviceInfoProvider) sendConfig).clientId;
        builder.addHeader("X-CLIENT-ID", deviceId);

        builder.method("POST", RequestUtils.createBody(compressedData));

        String authToken = ((DeviceInfoProvider) sendConfig).hmacKey;
        String auth = RequestUtils.computeHmac(compressedData, authToken);
        builder.addHeader("X-hmac",auth);
        builder.addHeader("X-hmac-version","2");

        return builder.build();
    }

    /**
     * Exports the cursor's rows for the named table only when all three hold: the class is CORE or
     * CORE_X_SPEED, external storage write permission is granted, and the autoExport preference is
     * true. An IOException from the export is swallowed, so the upload goes on either way.
     */
    public final void exportIfEnabled(MeasurementManager.MeasurementClass measType, Cursor cursor, String tableName) {
        boolean isCoreMeasurementClass = measType == MeasurementManager.MeasurementClass.CORE ||
                                         measType == MeasurementManager.MeasurementClass.CORE_X_SPEED;

        boolean coreWritePermission = isCoreMeasurementClass
                && PermissionChecker.Holder.INSTANCE.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        boolean exportEnabled = false;
        if (isCoreMeasurementClass && coreWritePermission) {
            // the preference is read once and then cached
            if (AppContextHolder.sdkEnabledCache == null) {
                AppContextHolder.sdkEnabledCache = AppContextHolder.appContext
                        .getSharedPreferences("oscontribution", 0).getBoolean("autoExport", false);
            }
            exportEnabled = AppContextHolder.sdkEnabledCache;
        }

        if (exportEnabled) {
            CursorExporter exporter = new CursorExporter(AppContextHolder.appContext, tableName);
            try {
                exporter.export(cursor);
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Stores cache on the shared UploadScheduler before asking it for the URL path, so the path is
     * built with the settings most recently passed by any caller.
     */
    public final String payloadKey(MeasurementManager.MeasurementClass measType, AppSettings cache) {
        UploadScheduler scheduler = UploadScheduler.Holder.INSTANCE;
        scheduler.cache = cache;
        return scheduler.buildUrlPath(sendConfig, measType);
    }

    /**
     * Copies the _ID and TIME columns of the first and last cursor rows onto the record. The first
     * row gives minId and minTime, and the last row gives maxId and maxTime. For example, rows
     * with ids 5 to 14 give minId 5 and maxId 14. The cursor must hold at least one row, which the
     * send loop checks, and it is left on the last row.
     */
    public final void recordCursorRange(Cursor cursor, ReportDatabase.SendRecordBuilder recordBuilder) {
        cursor.moveToFirst();
        long firstId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        cursor.moveToLast();
        long lastId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        long[] ids = new long[]{lastId, firstId};
        long minId = ids[1], maxId = ids[0];
        recordBuilder.maxId = maxId;
        recordBuilder.minId = minId;

        String fieldName = TimeMeasurementResult.SaveableField.TIME.name();
        cursor.moveToFirst();
        long firstTime = cursor.getLong(cursor.getColumnIndex(fieldName));
        cursor.moveToLast();
        long lastTime = cursor.getLong(cursor.getColumnIndex(fieldName));
        long[] times = {lastTime, firstTime};
        long startTime = times[0], endTime = times[1];

        recordBuilder.maxTime = startTime;
        recordBuilder.minTime = endTime;
    }

    /**
     * Sends up to ten batches from dataSource in one run. Each pass takes a fresh cursor, so once
     * a batch is marked sent, the next pass sees the rows that follow it. The run stops on an
     * empty cursor, on a later pass with fewer than 10 rows, or after two failed attempts in a
     * row. When sending is disabled, it returns at once without taking the lock.
     */
    public void sendPendingMeasurements(
            MeasurementManager.MeasurementClass measType,
            DataSource dataSource,
            TelephonyProvider telephonyProvider,
            SendSchedule schedule,
            AppSettings cache) {
        String table = dataSource.getQuery();

        if (SendUtils.isDisabled()) {
            return;
        }
        synchronized (lock) {
            // Caps the table at a limit of 50,000 before any batch is read.
            AppContextHolder.trimTableToLimit(telephonyProvider, table, 50_000);
            ReportDatabase.SendRecordBuilder sendRecord;

            byte[] payload;
            Request request = null;
            int batchCount = 0;
            consecutiveFailures = 0;
            do {
                // Two failures in a row end the run early, whether they are unsuccessful responses
                // or caught exceptions.
                if (consecutiveFailures >= 2) {
                    break;
                }
                sendRecord = new ReportDatabase.SendRecordBuilder();
                sendRecord.schedule = schedule;
                sendRecord.time = System.currentTimeMillis();
                sendRecord.tableName = table;
                Cursor cursor = dataSource.getCursor();
                cursor.moveToFirst();
                int recordCount = cursor.getCount();
                if (recordCount == 0) {
                    cursor.close();
                    break;
                }

                if (batchCount > 0 && recordCount < 10) {
                    // small batches should only be allowed for the initial send
                    // i.e. if we have 5 entries on the first batch pass through, we should send them
                    // but if we have 5 entries on a later pass through the loop,
                    // this means that there were fewer than 10 entries in the cursor
                    cursor.close();
                    break;
                }
                
                ReportSerializer serializer = new ReportSerializer();

                // The export runs before recordCursorRange, which moves the cursor back to the
                // first row itself.
                exportIfEnabled(measType, cursor, table);

                recordCursorRange(cursor, sendRecord);

                Response response = null;
                try {
                    payload = serializer.compressCursor(cursor);
                    String key = payloadKey(measType, cache);
                    request = buildRequest(key, payload);
                    sendRecord.bytes = payload.length;
                    long requestStartMillis = System.currentTimeMillis();
                    Call call = AppContextHolder.getHttpClient().newCall(request);
                    response = call.execute();
                    long requestEndMillis = System.currentTimeMillis();
                    long requestDuration = requestEndMillis - requestStartMillis;
                    sendRecord.addRowCount(recordCount);
                    sendRecord.addResponseCode(response.code());
                    boolean callSucceeded = response.isSuccessful();

                    // Rows are only marked as sent on a successful response. Otherwise the
                    // response counts as a failure, and the same rows would be sent again on
                    // the next pass.
                    if (callSucceeded) {
                        int minId = (int) sendRecord.minId;
                        int maxId = (int) sendRecord.maxId;
                        // Marks exactly the id range read from this cursor, from its first row to
                        // its last, as sent.
                        dataSource.update(minId, maxId);
                        consecutiveFailures = 0;
                    } else {
                        consecutiveFailures++;
                    }
                    sendRecord.duration = requestDuration;
                    sendRecord.rows = recordCount;
                } catch (IOException | NullPointerException | IllegalStateException |
                        IllegalArgumentException e) {
                    // A thrown exception counts as a failure and is recorded as response code 0.
                    // The bytes and duration fields keep whatever was set before the throw.
                    consecutiveFailures++;
                    sendRecord.responseCodes.add(0);
                } finally {
                    // The record is saved for every attempt, successful or not, and both the
                    // cursor and the response are closed here on every path.
                    sendRecord.save();
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                    if (response != null) {
                        response.close();
                    }
                }
            } while (batchCount++ < 9);
        }
    }
}
