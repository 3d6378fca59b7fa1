@file:JvmName("MeasurementSchema")

package app.sdk.helpers

import com.raltatia.datacollection.measurements.GeneralDbFields.SaveableField as GeneralDbField
import com.raltatia.datacollection.measurements.base.AppDataUsageMeasurementResult
import com.raltatia.datacollection.measurements.base.BatteryMeasurementResult
import com.raltatia.datacollection.measurements.base.CellInfoMeasurementResult
import com.raltatia.datacollection.measurements.base.ReportMeasurementResult
import com.raltatia.datacollection.measurements.base.CurrentWifiMeasurementResult
import com.raltatia.datacollection.measurements.base.DataUsageMeasurementResult
import com.raltatia.datacollection.measurements.base.EsimMeasurementResult
import com.raltatia.datacollection.measurements.base.FiveGMeasurementResult
import com.raltatia.datacollection.measurements.base.HumidityMeasurementResult
import com.raltatia.datacollection.measurements.base.LastPublicIpMeasurementResult
import com.raltatia.datacollection.measurements.base.LightMeasurementResult
import com.raltatia.datacollection.measurements.base.LocationMeasurementResult
import com.raltatia.datacollection.measurements.base.NetworkCapabilitiesMeasurementResult
import com.raltatia.datacollection.measurements.base.OrientationMeasurementResult
import com.raltatia.datacollection.measurements.base.PermissionMeasurementResult
import com.raltatia.datacollection.measurements.base.PressureMeasurementResult
import com.raltatia.datacollection.measurements.base.ProximityMeasurementResult
import com.raltatia.datacollection.measurements.base.ScreenMeasurementResult
import com.raltatia.datacollection.measurements.base.ServiceStateMeasurementResult
import com.raltatia.datacollection.measurements.base.SignalStrengthMeasurementResult
import com.raltatia.datacollection.measurements.base.SignificantMotionMeasurementResult
import com.raltatia.datacollection.measurements.base.StepOccurredMeasurementResult
import com.raltatia.datacollection.measurements.base.SubscriptionMeasurementResult
import com.raltatia.datacollection.measurements.base.SystemStatusMeasurementResult
import com.raltatia.datacollection.measurements.base.TelephonyDisplayInfoMeasurementResult
import com.raltatia.datacollection.measurements.base.TemperatureMeasurementResult
import com.raltatia.datacollection.measurements.base.TimeMeasurementResult
import com.raltatia.datacollection.measurements.base.WifiConnectedMeasurementResult
import com.raltatia.datacollection.measurements.base.WifiOnOffMeasurementResult
import lib.sdk.shared.current.common.data.DbField

/*
 * The composite_measurements columns: one group per measurement result. It builds once every result
 * class does.
 */

fun buildAlterTableStatements(from: Int, to: Int, tableName: String): List<String> {
    // The cast relies on buildAddColumnStatements returning an ArrayList. Statements are emitted
    // group by group in the order of the calls below.
    val alterTableStatements = buildAddColumnStatements(from, to, tableName, TimeMeasurementResult.SaveableField.values()) as ArrayList<String>
    val locationStatements = buildAddColumnStatements(from, to, tableName, LocationMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(locationStatements)
    val screenStatements = buildAddColumnStatements(from, to, tableName, ScreenMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(screenStatements)
    val signalStatements = buildAddColumnStatements(from, to, tableName, SignalStrengthMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(signalStatements)
    val serviceStateStatements = ServiceStateMeasurementResult.getFieldNames(from, to, tableName)
    alterTableStatements.addAll(serviceStateStatements)
    val pressureStatements = buildAddColumnStatements(from, to, tableName, PressureMeasurementResult.PressureDbField.values())
    alterTableStatements.addAll(pressureStatements)
    val lightStatements = buildAddColumnStatements(from, to, tableName, LightMeasurementResult.LightSaveableField.values())
    alterTableStatements.addAll(lightStatements)
    val cellInfoStatements = buildAddColumnStatements(from, to, tableName, CellInfoMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(cellInfoStatements)
    val subscriptionStatements = buildAddColumnStatements(from, to, tableName, SubscriptionMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(subscriptionStatements)
    val currentWifiStatements = buildAddColumnStatements(from, to, tableName, CurrentWifiMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(currentWifiStatements)
    val wifiConnectedStatements = buildAddColumnStatements(from, to, tableName, WifiConnectedMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(wifiConnectedStatements)
    val wifiOnOffStatements = buildAddColumnStatements(from, to, tableName, WifiOnOffMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(wifiOnOffStatements)
    val orientationStatements = buildAddColumnStatements(from, to, tableName, OrientationMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(orientationStatements)
    val humidityStatements = buildAddColumnStatements(from, to, tableName, HumidityMeasurementResult.HumidityDbField.values())
    alterTableStatements.addAll(humidityStatements)
    val batteryStatements = buildAddColumnStatements(from, to, tableName, BatteryMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(batteryStatements)
    val temperatureStatements = buildAddColumnStatements(from, to, tableName, TemperatureMeasurementResult.TemperatureDbField.values())
    alterTableStatements.addAll(temperatureStatements)
    val stepStatements = buildAddColumnStatements(from, to, tableName, StepOccurredMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(stepStatements)
    val sigMotionStatements = buildAddColumnStatements(from, to, tableName, SignificantMotionMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(sigMotionStatements)
    val dataUsageStatements = buildAddColumnStatements(from, to, tableName, DataUsageMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(dataUsageStatements)
    val permissionStatements = buildAddColumnStatements(from, to, tableName, PermissionMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(permissionStatements)
    val appDataStatements = buildAddColumnStatements(from, to, tableName, AppDataUsageMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(appDataStatements)
    val proximityStatements = buildAddColumnStatements(from, to, tableName, ProximityMeasurementResult.ProximityDbField.values())
    alterTableStatements.addAll(proximityStatements)
    val systemStatusStatements = buildAddColumnStatements(from, to, tableName, SystemStatusMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(systemStatusStatements)
    val esimStatements = buildAddColumnStatements(from, to, tableName, EsimMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(esimStatements)
    val networkCapabilitiesStatements = buildAddColumnStatements(from, to, tableName, NetworkCapabilitiesMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(networkCapabilitiesStatements)
    val fiveGStatements = buildAddColumnStatements(from, to, tableName, FiveGMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(fiveGStatements)
    val lastPublicIpStatements = buildAddColumnStatements(from, to, tableName, LastPublicIpMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(lastPublicIpStatements)
    val telephonyDisplayInfoStatements = buildAddColumnStatements(from, to, tableName, TelephonyDisplayInfoMeasurementResult.SaveableField.values())
    alterTableStatements.addAll(telephonyDisplayInfoStatements)
    alterTableStatements.addAll(buildAddColumnStatements(from, to, tableName, ReportMeasurementResult.SaveableField.values()))
    return alterTableStatements
}

fun getSaveableFieldsSchema(): String {
    val sb = StringBuilder()
    // The first separator is ", " and the rest are ",". Each group must be non-empty, or
    // buildColumnDefinitions throws. ServiceState columns come from that class's own join, not
    // from buildColumnDefinitions.
    sb.append(buildColumnDefinitions(arrayOf<DbField>(GeneralDbField.NAME)))
    sb.append(", ")
    sb.append(buildColumnDefinitions(TimeMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(LocationMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(ScreenMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(SignalStrengthMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(ServiceStateMeasurementResult.joinFieldNames())
    sb.append(",")
    sb.append(buildColumnDefinitions(CellInfoMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(SubscriptionMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(CurrentWifiMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(WifiConnectedMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(WifiOnOffMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(PressureMeasurementResult.PressureDbField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(LightMeasurementResult.LightSaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(HumidityMeasurementResult.HumidityDbField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(TemperatureMeasurementResult.TemperatureDbField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(BatteryMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(SignificantMotionMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(StepOccurredMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(OrientationMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(DataUsageMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(PermissionMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(AppDataUsageMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(ProximityMeasurementResult.ProximityDbField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(SystemStatusMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(EsimMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(NetworkCapabilitiesMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(FiveGMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(LastPublicIpMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(TelephonyDisplayInfoMeasurementResult.SaveableField.values()))
    sb.append(",")
    sb.append(buildColumnDefinitions(ReportMeasurementResult.SaveableField.values()))
    return sb.toString()
}
