/*
 * Maps one UDP test's collected data onto database columns. The nested SaveableField enum lists
 * each column with its value type and the version that added it. fillContentValues walks every
 * constant in declaration order, copies the matching UdpTestData member, and hands the name and
 * value to AppContextHolder.putValue. It returns the same ContentValues it was given, and needs
 * data to be set first.
 */
package com.raltatia.datacollection.measurements.udptest;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import app.sdk.helpers.AppContextHolder;
import lib.sdk.shared.current.common.data.DbField;
import app.sdk.results.MeasurementResult;
import internal.collection.common.shared.data.measurement.udp.UdpTestData;

public class UdpMeasurementResult implements MeasurementResult {

    /**
     * Column names come from name(), so renaming a constant renames its stored column. Each
     * constant passes its version first and its value type second, the order the private
     * constructor takes them.
     */
    public enum SaveableField implements DbField {
        UDP_TEST_NAME(30340000, String.class),
        UDP_PACKETS_SENT(30340000, Integer.class),
        UDP_PAYLOAD_SIZE(30340000, Integer.class),
        UDP_TARGET_SEND_KBPS(30340000, Integer.class),
        UDP_ECHO_FACTOR(30340000, Float.class),
        UDP_PROVIDER_NAME(30340000, String.class),
        UDP_IP(30340000, String.class),
        UDP_HOST(30340000, String.class),
        UDP_SENT_TIMES(30340000, String.class),
        UDP_RECEIVED_TIMES(30340000, String.class),
        UDP_TRAFFIC(30340000, String.class),
        UDP_NETWORK_CHANGED(3034000, Boolean.class),
        UDP_EVENTS(3045000, String.class);
        
        public final Class type;
        public final int version;

        private SaveableField(int versionAdded, Class type) {
            this.type = type;
            this.version = versionAdded;
        }

        @Override
        public String getName() {
            return this.name();
        }

        @Override
        public Class getType() {
            return this.type;
        }

        @Override
        public int getVersionAdded() {
            return this.version;
        }
    }


    /**
     * Read by fillContentValues for every column. If it is null, the first constant reached
     * (UDP_TEST_NAME) throws NullPointerException.
     */
    public UdpTestData data;

    /**
     * A UDP result raises no schedule events.
     */
    @Override public ScheduleManagerEvents getScheduleEvents() { return ScheduleManagerEvents.EMPTY; }

    public UdpMeasurementResult() {
    }
    @Override
    public ContentValues fillContentValues(ContentValues values) {
        for (SaveableField field:SaveableField.values()) {
            String fieldName = field.getName();
            // Reset to null for each constant, so a constant without a case below would be written
            // with a null value.
            Object fieldValue = null;
            switch (field) {
                case UDP_NETWORK_CHANGED:
                    fieldValue = this.data.networkChanged;
                    break;
                case UDP_PACKETS_SENT:
                    fieldValue = this.data.packetsSent;
                    break;
                case UDP_ECHO_FACTOR:
                    fieldValue = this.data.echoFactor;
                    break;
                case UDP_HOST:
                    fieldValue = this.data.host;
                    break;
                case UDP_TEST_NAME:
                    fieldValue = this.data.name;
                    break;
                case UDP_RECEIVED_TIMES:
                    fieldValue = this.data.receivedTimes;
                    break;
                case UDP_SENT_TIMES:
                    fieldValue = this.data.sentTimes;
                    break;
                case UDP_IP:
                    fieldValue = this.data.ip;
                    break;
                case UDP_PROVIDER_NAME:
                    fieldValue = this.data.providerName;
                    break;
                case UDP_TARGET_SEND_KBPS:
                    fieldValue = this.data.targetSendKbps;
                    break;
                case UDP_TRAFFIC:
                    fieldValue = this.data.traffic;
                    break;
                case UDP_PAYLOAD_SIZE:
                    fieldValue = this.data.payloadSize;
                    break;
                // This is the last case, so the missing break has nothing to fall through into.
                case UDP_EVENTS:
                    fieldValue = this.data.events;
            }

            // Called once per constant, thirteen times in all, always into the caller's
            // ContentValues.
            AppContextHolder.putValue(values, fieldName, fieldValue);
        }

        return values;
    }
}
