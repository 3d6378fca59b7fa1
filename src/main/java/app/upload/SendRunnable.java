package app.upload;

import app.apikey.DeviceInfoProvider;
import app.util.RequestUtils;
import app.sdk.helpers.AppContextHolder;
import com.raltatia.datacollection.measurements.MeasurementManager;
import sdk.settings.AppSettings;

import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds the daily report, posts it signed, and records the result in stats.
 */
public class SendRunnable implements Runnable {
    public final ReportDatabase.SendRecordBuilder stats;
    public final SendRequest config;

    public SendRunnable(SendRequest req, ReportDatabase.SendRecordBuilder stats) {
        this.config = req;
        this.stats = stats;
    }

    @Override
    public void run() {
        // Any of the caught exceptions ends the run without saving stats.
        try {
            JSONObject jsonResult = new ReportSerializer().buildPayload();
            // The same byte array is sent, signed and counted, so the signature and stats.bytes
            // always match the body.
            byte[] resultData = jsonResult.toString().getBytes("utf-8");
            String jsonStr = jsonResult.toString();

            Request.Builder requestBuilder = new Request.Builder();
            UploadScheduler scheduler = UploadScheduler.Holder.INSTANCE;
            AppSettings settings = this.config.measurementSource;
            // The scheduler must hold this request's settings before it builds the URL.
            scheduler.cache = settings;
            String urlPath = scheduler.buildUrlPath(this.config.measurementConfig, MeasurementManager.MeasurementClass.DAILY);
            requestBuilder.url(urlPath);
            requestBuilder.addHeader("Accept", "*/*");
            DeviceInfoProvider resultProvider = (DeviceInfoProvider) this.config.measurementConfig;
            String clientId = resultProvider.clientId;
            requestBuilder.addHeader("X-CLIENT-ID", clientId);
            requestBuilder.method("POST", RequestUtils.createBody(resultData));
            byte[] bytes = resultData;
            DeviceInfoProvider finalResultProvider = (DeviceInfoProvider) this.config.measurementConfig;
            String sig = finalResultProvider.hmacKey;
            // Signs the exact body bytes with the provider's hmacKey.
            RequestUtils.signRequest(bytes, requestBuilder, sig);

            this.stats.bytes = bytes.length;
            // The timing starts here, so duration covers creating and executing the call.
            long uploadStartMs = System.currentTimeMillis();

            Call call = AppContextHolder.getHttpClient().newCall(requestBuilder.build());

            Response response = null;
            try {
                response = call.execute();
            } catch (IOException ex) {
                // recorded below with response code 0
            }

            // Each run adds exactly one code to responseCodes, with 0 meaning no response. A
            // response is closed once its code is read.
            if (response != null) {
                ReportDatabase.SendRecordBuilder statsBuilder = this.stats;
                int code = response.code();
                List responseCodesList = statsBuilder.responseCodes;
                responseCodesList.add(code);
                response.close();
            } else {
                List responseCodesList = this.stats.responseCodes;
                responseCodesList.add(0);
            }

            long after = System.currentTimeMillis();
            this.stats.duration = after - uploadStartMs;
            long now = System.currentTimeMillis();
            this.stats.time = now;
            // One payload is sent per run, so rows is always 1.
            this.stats.rows = 1L;
            this.stats.save();
        } catch (UnsupportedEncodingException | NullPointerException
                 | IllegalArgumentException | IllegalStateException e) {
            // ignored
        }
    }
}
