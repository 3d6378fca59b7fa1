/*
 * Serializes collected data into a JSON document with an "installation" object and a "reports"
 * array. It does this either as a JSONObject in memory (buildPayload) or as gzip-compressed bytes
 * streamed from cursor rows (compressCursor). The streamed path writes text piece by piece:
 * writeHeader opens the document and the reports array, writeRows appends one object per row with
 * commas between, and compressCursor closes the array and the document. Those calls must keep that
 * order on one stream. The streamed installation object holds only Installation invariants, while
 * buildInstallation also adds AccountingFields values. writeRows chooses each value's JSON type
 * from the column name and its SQLite storage type.
 */
package app.upload;

import android.database.Cursor;

import com.raltatia.datacollection.measurements.base.CellInfoMeasurementResult;
import com.raltatia.datacollection.measurements.base.DataUsageMeasurementResult;
import com.raltatia.datacollection.measurements.base.HumidityMeasurementResult;
import com.raltatia.datacollection.measurements.base.LightMeasurementResult;
import com.raltatia.datacollection.measurements.base.LocationMeasurementResult;
import com.raltatia.datacollection.measurements.base.PressureMeasurementResult;
import com.raltatia.datacollection.measurements.base.ServiceStateMeasurementResult;
import com.raltatia.datacollection.measurements.base.SignalStrengthMeasurementResult;
import com.raltatia.datacollection.measurements.base.TemperatureMeasurementResult;
import com.raltatia.datacollection.measurements.base.TimeMeasurementResult;
import com.raltatia.datacollection.measurements.invariable.AccountingFields;
import com.raltatia.datacollection.measurements.invariable.GenericVariable;
import com.raltatia.datacollection.measurements.invariable.Installation;
import com.raltatia.datacollection.measurements.invariable.SemiVariable;

import app.sdk.helpers.AppContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.common.current.environment.SdkEnvironment;
import java.nio.charset.StandardCharsets;

public class ReportSerializer {

    /**
     * Strips a trailing "_a", then a trailing "_b", before comparing: "TIME_a" and "TIME_b_a" both
     * match "TIME", but "TIME_a_b" becomes "TIME_a" and does not. replace removes every "_a" or
     * "_b" in the string, not only the final one.
     */
    public boolean matchesIgnoringSuffix(String val, String fld) {
        if (val.endsWith("_a")) {
            val = val.replace("_a", "");
        }
        if (val.endsWith("_b")) {
            val = val.replace("_b", "");
        }
        return val.equals(fld);
    }

    /**
     * Gathers every SemiVariable field, then every GenericVariable field, into one object. A field
     * whose lookup or put throws is left out, and a GenericVariable name equal to a SemiVariable
     * name replaces that value.
     */
    public JSONArray buildReports() {
        JSONObject post = new JSONObject();
        for (SemiVariable.SaveableField k : SemiVariable.SaveableField.values()) {
            try {
                post.put(k.name(), AppContextHolder.getSemiVariableValue(k));
            } catch (JSONException exn) {
            } catch (NullPointerException npe) {
            }
        }
        for (GenericVariable.SaveableField k2 : GenericVariable.SaveableField.values()) {
            try {
                post.put(k2.name(), AppContextHolder.getGenericVariableValue(k2));
            } catch (JSONException exn2) {
            } catch (NullPointerException e) {
            }
        }
        // Wrapped as a one-element array so that it can fill the "reports" key.
        JSONArray dataToSend = new JSONArray();
        dataToSend.put(post);
        return dataToSend;
    }

    public JSONObject buildPayload() {
        JSONObject output = new JSONObject();
        JSONObject installation = buildInstallation();
        JSONArray dataToSend = buildReports();
        // A JSONException from either put is discarded, leaving the output without the failing
        // key.
        try {
            output.put("installation", installation);
            output.put("reports", dataToSend);
        } catch (JSONException exn) {
        }
        return output;
    }

    /**
     * Invariants go in first, then the accounting fields, so an accounting field with the same
     * name overwrites the invariant; a put that throws JSONException drops only that field.
     */
    public JSONObject buildInstallation() {
        JSONObject post = new JSONObject();
        for (Installation.Invariant k : Installation.Invariant.values()) {
            try {
                post.put(k.name(), Installation.getInstance().getInvariantValue(k));
            } catch (JSONException exn) {
            }
        }
        AccountingFields accountingFields = new AccountingFields();
        for (AccountingFields.AccountingField k2 : AccountingFields.AccountingField.values()) {
            try {
                post.put(k2.name(), accountingFields.getFieldValue(k2));
            } catch (JSONException exn2) {
            }
        }
        return post;
    }

    /**
     * Builds the gzip stream over an in-memory buffer and returns its bytes; an empty cursor, for
     * example, yields the compressed text {"installation": {...}, "reports": []}.
     */
    public byte[] compressCursor(Cursor cursor) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gZIPOutputStream = null;
        try {
            gZIPOutputStream = new GZIPOutputStream(out);
            writeHeader(gZIPOutputStream);
            writeRows(cursor, gZIPOutputStream);
            writeString(gZIPOutputStream, "]");
            writeString(gZIPOutputStream, "}");
        } catch (IOException | JSONException e) {
        } finally {
            // Closing in finally writes the gzip trailer, which has to happen before toByteArray
            // below. After an IOException or JSONException, the bytes written so far are still
            // returned as a truncated document. Other runtime exceptions pass through, with the
            // stream still closed.
            AppContextHolder.closeQuietly(gZIPOutputStream);
        }
        return out.toByteArray();
    }

    /**
     * Unlike buildInstallation, a JSONException from any invariant aborts the whole header and
     * reaches compressCursor's catch.
     */
    public final void writeHeader(GZIPOutputStream gZIPOutputStream) throws IOException, JSONException {
        writeString(gZIPOutputStream, "{");
        writeString(gZIPOutputStream, "\"installation\": ");
        JSONObject installation = new JSONObject();
        for (Installation.Invariant k : Installation.Invariant.values()) {
            installation.put(k.name(), Installation.getInstance().getInvariantValue(k));
        }
        writeString(gZIPOutputStream, installation.toString());
        writeString(gZIPOutputStream, ", ");
        writeString(gZIPOutputStream, "\"reports\": ");
        writeString(gZIPOutputStream, "[");
    }

    public final void writeRows(Cursor cursor, GZIPOutputStream gZIPOutputStream) {
        try {
            // On an empty cursor isAfterLast is true at once, so no object is written and the
            // array stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                JSONObject curReport = new JSONObject();
                int ccnt = cursor.getColumnCount();
                for (int c = 0; c < ccnt; c++) {
                    if (cursor.getColumnName(c) != null) {
                        String colName = cursor.getColumnName(c);
                        // SQL NULL becomes JSONObject.NULL, so the key is kept with a null value
                        // rather than dropped.
                        if (cursor.isNull(c) || cursor.getString(c) == null) {
                            curReport.put(colName, JSONObject.NULL);
                        } else {
                            // The two coordinate columns are always written as doubles, whatever
                            // their storage type.
                            boolean isCoordinate = cursor.getColumnName(c).equals("LATITUDE") || cursor.getColumnName(c).equals("LONGITUDE");
                            if (isCoordinate) {
                                curReport.put(colName, cursor.getDouble(c));
                            } else {
                                // Columns matching these names, with or without an "_a" or "_b"
                                // suffix, are written through getLong whatever their storage type,
                                // so they always appear as whole numbers.
                                if (matchesIgnoringSuffix(cursor.getColumnName(c), LocationMeasurementResult.SaveableField.LOC_AGE.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), TimeMeasurementResult.SaveableField.TIME.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), CellInfoMeasurementResult.SaveableField.CDMA_LAT.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), CellInfoMeasurementResult.SaveableField.CDMA_LNG.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), SignalStrengthMeasurementResult.SaveableField.CDMA_ECIO.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), SignalStrengthMeasurementResult.SaveableField.CDMA_DBM.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), ServiceStateMeasurementResult.SaveableField.SS_STATE.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), CellInfoMeasurementResult.SaveableField.CDMA_SYS_ID.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), CellInfoMeasurementResult.SaveableField.CDMA_NET_ID.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), CellInfoMeasurementResult.SaveableField.CDMA_BSID.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), CellInfoMeasurementResult.SaveableField.CS_CDMA_ASU.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), CellInfoMeasurementResult.SaveableField.CS_CDMA_DBM.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), CellInfoMeasurementResult.SaveableField.CS_CDMA_ECIO.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), SignalStrengthMeasurementResult.SaveableField.EVDO_DBM.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), SignalStrengthMeasurementResult.SaveableField.EVDO_ECIO.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), SignalStrengthMeasurementResult.SaveableField.EVDO_SNR.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), SignalStrengthMeasurementResult.SaveableField.GSM_BIT_ERROR_RATE.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), SignalStrengthMeasurementResult.SaveableField.GSM_SIGNAL_STRENGTH.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), PressureMeasurementResult.PressureDbField.PRESSURE_ACC.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), LightMeasurementResult.LightSaveableField.LIGHT_ACC.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), HumidityMeasurementResult.HumidityDbField.HUMIDITY_ACC.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), TemperatureMeasurementResult.TemperatureDbField.TEMPERATURE_ACC.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_DELTA_TX_BYTES_WIFI.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_DELTA_RX_BYTES_WIFI.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_DELTA_TX_BYTES_CELL.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_DELTA_RX_BYTES_CELL.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_TOT_TX_BYTES_WIFI.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_TOT_RX_BYTES_WIFI.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_TOT_TX_BYTES_CELL.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_TOT_RX_BYTES_CELL.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_DELTA_TX_DROPS_WIFI.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_DELTA_TX_PACKETS_WIFI.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_DELTA_TX_DROPS_CELL.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_DELTA_TX_PACKETS_CELL.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_DELTA_RX_DROPS_WIFI.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_DELTA_RX_PACKETS_WIFI.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_DELTA_RX_DROPS_CELL.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_DELTA_RX_PACKETS_CELL.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_TOT_TX_DROPS_WIFI.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_TOT_TX_PACKETS_WIFI.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_TOT_TX_DROPS_CELL.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_TOT_TX_PACKETS_CELL.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_TOT_RX_DROPS_WIFI.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_TOT_RX_PACKETS_WIFI.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_TOT_RX_DROPS_CELL.name()) || matchesIgnoringSuffix(cursor.getColumnName(c), DataUsageMeasurementResult.SaveableField.DT_TOT_RX_PACKETS_CELL.name())) {
                                    curReport.put(colName, cursor.getLong(c));
                                } else {
                                    SdkEnvironment.getInstance();
                                    if (cursor.getType(c) == Cursor.FIELD_TYPE_FLOAT) {
                                        // Going through Float.toString keeps the float's short
                                        // decimal form: a value read as 0.1f becomes 0.1, where
                                        // widening the float directly would give
                                        // 0.10000000149011612. getFloat itself first narrows the
                                        // stored value to float.
                                        curReport.put(colName, Double.parseDouble(Float.toString(cursor.getFloat(c))));
                                    } else {
                                        SdkEnvironment.getInstance();
                                        // Integers become longs; other non-null values, such as
                                        // text, are written with getString.
                                        if (cursor.getType(c) == Cursor.FIELD_TYPE_INTEGER) {
                                            curReport.put(colName, cursor.getLong(c));
                                        } else {
                                            curReport.put(colName, cursor.getString(c));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                writeString(gZIPOutputStream, curReport.toString());
                cursor.moveToNext();
                // The comma is written only when another row follows, so the array never ends with
                // a trailing comma.
                if (!cursor.isAfterLast()) {
                    writeString(gZIPOutputStream, ",");
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the caught object unchanged, so compressCursor's catch still sees
            // IOException and JSONException as their own types.
            throw sneakyThrow(thrown);
        }
    }

    public final void writeString(GZIPOutputStream gZIPOutputStream, String str) throws IOException {
        // Text is encoded as UTF-8 before compression, so a character such as é is written as two
        // bytes.
        gZIPOutputStream.write(str.getBytes(StandardCharsets.UTF_8));
    }

    // Lets the checked IO and JSON exceptions through without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so it never fails and the original throwable is
        // what gets thrown. The RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
