package app.core.datacollection.measurement;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.ReportMeasurementResult;

import app.measurement.CompositeMeasurement;
import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.NamedRecord;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;

/**
 * A user's report (app experience or location context) with a core snapshot of the device at the
 * time: the report joins the snapshot's record, which is stored in the snapshot table
 * (composite_measurements) when the instruction saves, for the core upload.
 */
public class ReportMeasurement extends FinishListenerBase implements ResultMeasurement {
    public final ReportMeasurementResult report;
    public NamedRecord result;

    public ReportMeasurement() {
        this(new ReportMeasurementResult());
    }

    public ReportMeasurement(ReportMeasurementResult report) {
        this.report = report;
    }

    @Override
    public int getTimeRequired() {
        return new CompositeMeasurement().getTimeRequired();
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.CORE_X_REPORT;
    }

    @Override
    public void perform(final MeasurementInstruction instruction) {
        MeasurementInstruction snapshotInstruction = new MeasurementInstruction(instruction);
        snapshotInstruction.saveToDb = false;
        final CompositeMeasurement snapshot = new CompositeMeasurement();
        snapshot.addOnFinishListener(() -> {
            NamedRecord record = (NamedRecord) snapshot.retrieveResult();
            if (record == null) record = new NamedRecord();
            record.name = instruction.name;
            record.children.put(ReportMeasurementResult.class, report);
            result = record;
            if (instruction.saveToDb) {
                MeasurementDatabase.getInstance();
                ContentValues contentValues = new ContentValues();
                AppContextHolder.putSemiVariableValues(contentValues);
                record.fillContentValues(contentValues);
                MeasurementDatabase.database.insert("composite_measurements", null, contentValues);
            }
            notifyFinished();
        });
        snapshot.perform(snapshotInstruction);
    }

    @Override
    public MeasurementResult retrieveResult() {
        return result;
    }
}
