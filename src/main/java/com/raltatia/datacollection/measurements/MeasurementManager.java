/*
 * Maps each kind of measurement the program runs to the class that implements it, and lets callers
 * use an enum constant in place of the measurement itself. The first time any interface method is
 * called on a constant, it builds one instance of its class through the no-argument constructor.
 * It keeps that instance in its own fields, so all callers that reach a constant share the
 * instance and its listeners. Calls for perform, timing, finish listeners, results and required
 * monitors are forwarded to that instance. Constants with a null class have nothing to forward to
 * and fall back to no-ops, zero or an empty set.
 */
package com.raltatia.datacollection.measurements;

import java.util.HashSet;
import java.util.Set;

import app.measurement.CompositeMeasurement;
import app.measurement.FinishListener;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.RaltatiaVideoTest;
import app.measurement.FacebookVideoTest;
import app.measurement.NetflixVideoTest;
import app.core.datacollection.measurement.ReportMeasurement;
import app.measurement.SpeedMeasurement;
import app.measurement.YoutubeVideoTest;
import app.measurement.collect.BatteryMeasurement;
import app.measurement.collect.CallStateMeasurement;
import app.measurement.collect.CallParametersMeasurement;
import app.measurement.collect.CellInfoMeasurement;
import app.measurement.collect.CellScanMeasurement;
import app.measurement.collect.DataUsageMeasurement;
import app.measurement.collect.DataUsageMeasurement2;
import app.measurement.collect.DeviceOnOffMeasurement;
import app.measurement.collect.EsimStatusMeasurement;
import app.measurement.collect.FiveGFieldsMeasurement;
import app.measurement.collect.HumidityMeasurement;
import app.measurement.collect.IntensiveDataTransferMeasurement;
import app.measurement.collect.LastPublicIpMeasurement;
import app.measurement.collect.LightMeasurement;
import app.measurement.collect.LocationMeasurement2;
import app.measurement.collect.RecentLocationMeasurement;
import app.measurement.collect.NetworkCapabilitiesMeasurement;
import app.measurement.collect.PermissionMeasurement;
import app.measurement.collect.PowerOnOffMeasurement;
import app.measurement.collect.PressureMeasurement;
import app.measurement.collect.ProximityMeasurement;
import app.measurement.collect.PublicIpMeasurement;
import app.measurement.collect.ScreenOnOffMeasurement;
import app.measurement.collect.ServiceStateMeasurement;
import app.measurement.collect.SignalStrengthMeasurement;
import app.measurement.collect.SignificantMotionMeasurement;
import app.measurement.collect.StepOccurredGatedMeasurement;
import app.measurement.collect.SubscriptionMeasurement;
import app.measurement.collect.SystemStatusMeasurement;
import app.measurement.collect.TelephonyDisplayInfoMeasurement;
import app.measurement.collect.TemperatureMeasurement;
import app.measurement.collect.TimeMeasurement;
import app.measurement.collect.WifiConnectedMeasurement;
import app.measurement.collect.WifiMeasurement;
import app.measurement.collect.WifiOnOffMeasurement;
import app.measurement.contracts.ListenerProvider;
import app.measurement.contracts.Measurement;
import app.measurement.contracts.ResultMeasurement;
import app.measure.phone.ContinuousMonitor;
import app.measure.reflection.ReflectionMeasurement;
import app.speedtest.core.SpeedTestMeasurement;
import app.core.datacollection.measurement.udp.CoreUdpMeasurement;
import app.core.datacollection.measurement.udp.UdpMeasurement;
import app.sdk.results.MeasurementResult;

public class MeasurementManager {
    /**
     * The enum implements the same contracts as a measurement, so a constant can be passed
     * wherever a FinishNotifier, ResultMeasurement or ListenerProvider is expected. Each
     * forwarding method first calls createInstance, so no call order is required.
     */
    public enum MeasurementClass implements FinishNotifier, ResultMeasurement, ListenerProvider {
        /**
         * EMPTY and DAILY carry no class. For them perform does nothing, getTimeRequired gives 0,
         * listener calls are ignored, getRequiredListeners gives an empty set and retrieveResult
         * throws IllegalStateException.
         */
        EMPTY(null),
        CORE(CompositeMeasurement.class),
        CORE_X_REPORT(ReportMeasurement.class),
        CORE_X_SPEED(SpeedMeasurement.class),
        CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST(YoutubeVideoTest.class),
        CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST(RaltatiaVideoTest.class),
        CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST(FacebookVideoTest.class),
        CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST(NetflixVideoTest.class),
        CORE_X_UDP(CoreUdpMeasurement.class),
        UDP(UdpMeasurement.class),
        REFLECTION(ReflectionMeasurement.class),
        CALL_IN_OUT(CallStateMeasurement.class),

        DAILY(null),
        TIME(TimeMeasurement.class),
        DATA_USAGE(DataUsageMeasurement2.class),
        APP_DATA_USAGE(DataUsageMeasurement.class),

        SIGNAL_STRENGTH(SignalStrengthMeasurement.class),
        SUBSCRIPTION(SubscriptionMeasurement.class),
        CURRENT_CELL_LOC(CellInfoMeasurement.class),
        CURRENT_WIFI(WifiMeasurement.class),
        PRESSURE(PressureMeasurement.class),
        LIGHT(LightMeasurement.class),
        SIGNIFICANT_MOTION(SignificantMotionMeasurement.class),

        STEP_OCCURRED(StepOccurredGatedMeasurement.class),
        SCREEN_ON_OFF(ScreenOnOffMeasurement.class),

        LOCATION(LocationMeasurement2.class),

        WIFI_ON_OFF(WifiOnOffMeasurement.class), // Wifi ON / OFF
        WIFI_CONNECTED(WifiConnectedMeasurement.class),

        SERVICE_STATE(ServiceStateMeasurement.class),

        CALL_PARAMETERS(CallParametersMeasurement.class),
        HUMIDITY(HumidityMeasurement.class),

        PERMISSION_MEASUREMENT(PermissionMeasurement.class),
        TEMPERATURE(TemperatureMeasurement.class),
        BATTERY(BatteryMeasurement.class),

        CHECK_INTENSIVE_DATA_TRANSFER(IntensiveDataTransferMeasurement.class),
        SPEED(SpeedTestMeasurement.class),

        DEVICE_ON_OFF(DeviceOnOffMeasurement.class),
        CHECK_HAS_RECENT_LOCATION(RecentLocationMeasurement.class),
        /**
         * CHECK_BATTERY_LEVEL names the same class as BATTERY, but each constant builds and keeps
         * its own instance, so listeners added through one are not seen through the other.
         */
        CHECK_BATTERY_LEVEL(BatteryMeasurement.class),
        POWER_ON_OFF(PowerOnOffMeasurement.class),
        SYSTEM_STATUS(SystemStatusMeasurement.class),

        ESIM_STATUS(EsimStatusMeasurement.class),
        CELL_SCAN(CellScanMeasurement.class),
        PUBLIC_IP(PublicIpMeasurement.class),
        LAST_PUBLIC_IP(LastPublicIpMeasurement.class),
        PROXIMITY(ProximityMeasurement.class),
        FIVE_G_FIELDS(FiveGFieldsMeasurement.class),
        NETWORK_CAPABILITIES(NetworkCapabilitiesMeasurement.class),
        TELEPHONY_DISPLAY_INFO(TelephonyDisplayInfoMeasurement.class);


        /**
         * Fixed at construction; createInstance reads it to build the instance, and
         * getMeasurementType hands it out as a raw Class.
         */
        public final Class<? extends Measurement> measurementType;
        /**
         * Holds the lazily built instance. The field is public, so other code may set or clear it,
         * and createInstance only builds a new one while it is null.
         */
        public Measurement measurement;
        /**
         * Same object as measurement, seen as a FinishNotifier; it is set in the same step, so it
         * stays null for constants without a class.
         */
        public FinishNotifier finishListenable;

        MeasurementClass(Class<? extends Measurement> measurementType) {
            this.measurementType = measurementType;
        }

        /**
         * Builds the instance if needed and returns it, or returns null for a constant without a
         * class.
         */
        public Measurement getMeasurement() {
            createInstance();

            return measurement;
        }

        public Class getMeasurementType() {
            return measurementType;
        }

        /**
         * Class.newInstance needs an accessible no-argument constructor. A missing one or an
         * abstract class gives InstantiationException and a private one gives
         * IllegalAccessException; both are rethrown as IllegalStateException without the original
         * cause.
         */
        private void createInstance() {
            try {
                if (measurement == null && measurementType != null) {
                    measurement = measurementType.newInstance();

                    // Every class named in the enum must implement FinishNotifier, otherwise this
                    // cast throws ClassCastException.
                    finishListenable = (FinishNotifier) measurement;
                }
            } catch (InstantiationException e) {
                throw new IllegalStateException("Could not retrieve measurement");
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Have you made the constructor for this measurement private? " + measurementType.getCanonicalName() + " ex: " + e.getLocalizedMessage());
            }
        }


        @Override
        public void addOnFinishListener(FinishListener measurementListener) {
            createInstance();

            if (this.finishListenable != null) {
                this.finishListenable.addOnFinishListener(measurementListener);
            }
        }

        @Override
        public void perform(MeasurementInstruction input) {
            createInstance();

            if (this.measurement != null) {
                this.measurement.perform(input);
            }
        }

        @Override
        public int getTimeRequired() {
            createInstance();

            // Zero is the fallback when there is no instance, so callers adding up times get
            // nothing added for EMPTY or DAILY.
            if (this.measurement != null) {
                return this.measurement.getTimeRequired();
            }

            return 0;
        }

        @Override
        public void removeOnFinishListener(FinishListener measurementListener) {
            createInstance();

            if (this.finishListenable != null) {
                this.finishListenable.removeOnFinishListener(measurementListener);
            }
        }

        @Override
        public MeasurementResult retrieveResult() {
            createInstance();

            // A null measurement also fails this test, so this throws both for constants without a
            // class and for instances that do not implement ResultMeasurement.
            if (!(measurement instanceof ResultMeasurement)) {
                throw new IllegalStateException("We've tried to receive a single result for something that does not have one (perhaps it is a ScanMeasurement)");
            }

            return ((ResultMeasurement) measurement).retrieveResult();
        }

        @Override
        public Set<ContinuousMonitor> getRequiredListeners() {
            createInstance();

            // Instances that do not provide listeners get a new empty HashSet on each call, so
            // callers may add to it without touching any shared set.
            if (measurement instanceof ListenerProvider) {
                return ((ListenerProvider) measurement).getRequiredListeners();
            } else {
                return new HashSet<>();
            }
        }

        @Override
        public MeasurementClass getType() {
            return this;
        }
    }
}
