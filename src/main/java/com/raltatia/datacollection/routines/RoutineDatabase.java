/*
 * Stores measurement routines in an SQLite table named routines and reads them back as triggers or
 * measurement instructions. A lazily built singleton owns the open helper. The helper creates the
 * table from the Field enum and, on a version change, adds columns and fills LAST_RUN from the
 * alarm store. Routines are written as one row per event, each row copied from toContentValues,
 * and the waiting and interrupted flags are then updated per name and event. getRoutines and
 * readRoutines turn rows into periodic or one-shot triggers, and getListenerRoutines turns rows
 * into instructions.
 */
package com.raltatia.datacollection.routines;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.schedules.ScheduleManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.sdk.helpers.AppContextHolder;
import lib.sdk.shared.current.common.data.DbField;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ListenerProvider;
import app.measurement.contracts.Measurement;
import app.routine.Routine;
import app.telephony.NetworkSource;
import app.schedule.OneShotTrigger;
import app.schedule.PeriodicTrigger;
import app.schedule.RoutineTrigger;
import n.c.a.q.schedule.AlarmStore;
import n.c.a.q.schedule.AlarmStore.AlarmField;
import app.util.StringBuilders;

public class RoutineDatabase implements NetworkSource {

	/**
	 * A static, mutable set of the four ExoPlayer video test classes.
	 */
	public static EnumSet<MeasurementManager.MeasurementClass> videoTestClasses = EnumSet
			.of(MeasurementManager.MeasurementClass.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST,
					MeasurementManager.MeasurementClass.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST,
					MeasurementManager.MeasurementClass.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST,
					MeasurementManager.MeasurementClass.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST);
	public static RoutineDatabase instance;
	public RoutineOpenHelper openHelper;

	public RoutineDatabase() {
		openHelper = new RoutineOpenHelper(AppContextHolder.appContext);
	}

	/**
	 * Lazy singleton guarded by the class lock. The helper is built from whatever
	 * AppContextHolder.appContext holds at the first call.
	 */
	public static RoutineDatabase getInstance() {

		synchronized (RoutineDatabase.class) {
			if (instance == null) {
				instance = new RoutineDatabase();
			}

			return instance;
		}
	}

	/**
	 * Each column carries its value type and the database version that added it; AppContextHolder
	 * builds the create and add-column SQL from these. LAST_RUN, the newest at 4025, equals the
	 * version passed to the helper.
	 */
	public enum Field implements DbField {
		NAME(String.class, 4000),
		VERSION(Integer.class, 4000),
		EVENT(String.class, 4000),
		PDC_DELAY(Integer.class, 4000),
		PDC_PERIOD(Integer.class, 4000),
		PDC_WAKE(Integer.class, 4000),
		SCHEDULE(String.class, 4000),
		INTERRUPTER(Integer.class, 4000),
		IS_WAITING(Integer.class, 4024),
		MEASUREMENT(String.class, 4000),
		SAVE(Boolean.class, 4023),
		LISTENER_REQD(Integer.class, 4002),
		INTERRUPTED(Integer.class, 4000),
		LAST_RUN(Integer.class, 4025);

		public final Class type;
		public final int version;

		private Field(Class type, int versionAdded) {
			this.type = type;
			this.version = versionAdded;
		}

		@Override
		public String getName() {
			return name();
		}

		@Override
		public Class getType() {
			return type;
		}

		@Override
		public int getVersionAdded() {
			return version;
		}

		public static String getFieldList() {
			return AppContextHolder.buildColumnDefinitions(Field.values());
		}

		public static List<String> getFieldUpdateList(int newVersion, int oldVersion, String tableName) {
			return AppContextHolder.buildAddColumnStatements(newVersion, oldVersion, tableName, Field.values());
		}

	}

	@Override
	public SQLiteDatabase getDatabase() {
		// If opening throws SQLiteException, the helper is closed and opened once more. A second
		// failure propagates to the caller.
		SQLiteDatabase db;

		try {
			db = openHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			openHelper.close();
			db = openHelper.getWritableDatabase();
		}

		return db;
	}

	public class RoutineOpenHelper extends SQLiteOpenHelper {

		public RoutineOpenHelper(Context context) {
			// Database file and table are both named routines. Changing 4025 makes
			// SQLiteOpenHelper call onUpgrade or onDowngrade on the next open.
			super(context, "routines", null, 4025);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String createQuery = StringBuilders.append("create table ").append("routines")
					.append(" (")
					.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
					.append(Field.getFieldList())
					.append(" )")
					.toString();
			// A failed create is swallowed, which leaves the database with no routines table.
			try {
				db.execSQL(createQuery);
			} catch (Exception e) {
			}

		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// SQLiteOpenHelper's default downgrade throws. Here a downgrade instead runs the
			// upgrade path with oldVersion greater than newVersion.
			onUpgrade(db, oldVersion, newVersion);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			List<String> fieldUpdateList = Field.getFieldUpdateList(newVersion, oldVersion, "routines");

			// Each statement runs separately, so one that fails is skipped and the rest still
			// apply.
			for (String query : fieldUpdateList) {
				try {
					db.execSQL(query);
				} catch (Exception e) {
				}
			}

			// Derive each routine's last run time from its last alarm time minus its period
			if (oldVersion < 4025) {
				Long diff;
				// The result is discarded. The call runs before the static AlarmStore.database
				// field is read on the next line.
				AlarmStore.getInstance();
				Cursor c = AlarmStore.database.rawQuery(StringBuilders.append("select ").append(AlarmField.NAME.name())
						.append(",").append(AlarmField.LAST_CREATE_TIME.name()).append(" from ").append("alarms")
						.toString(), null);
				// Keyed by alarm name. If two alarm rows share a name, the later row's time wins.
				Map<String, Long> nameToAlarmTimes = new HashMap<>();
				if (c.moveToFirst()) {
					do {
						String name = c.getString(0);
						long lastAlarmTime = c.getLong(1);
						nameToAlarmTimes.put(name, lastAlarmTime);
					} while (c.moveToNext());
				}
				c.close();
				for (String routineName : nameToAlarmTimes.keySet()) {
					long alarmTime = nameToAlarmTimes.get(routineName);
					diff = null;
					try {
						// simpleQueryForLong throws SQLiteDoneException, a SQLiteException, when
						// no routine of that name has a positive period. diff then stays null and
						// the routine is skipped.
						SQLiteStatement statement = db.compileStatement(
								StringBuilders.append("select ").append(Field.PDC_PERIOD.name()).append(" from routines where ").append(Field.NAME).append("=? AND ").append(Field.PDC_PERIOD)
										.append(">0").toString());
						statement.bindString(1, String.valueOf(routineName));
						diff = statement.simpleQueryForLong();
					} catch (SQLiteException e) {
					}
					if (diff != null) {
						ContentValues cv = new ContentValues(1);
						// For example, an alarm time of 1000000 and a period of 60000 store
						// LAST_RUN 940000 on every row with that name.
						cv.put(Field.LAST_RUN.name(), alarmTime - diff);
						db.update("routines", cv, Field.NAME + " = ?", new String[]{String.valueOf(routineName)});
					}
				}
			}
		}
	}

	/**
	 * Returns null for a name that matches no constant. A null name still throws
	 * NullPointerException from valueOf.
	 */
	public final MeasurementManager.MeasurementClass parseMeasurementClass(String value) {
		MeasurementManager.MeasurementClass cls;

		try {
			cls = MeasurementManager.MeasurementClass.valueOf(value);
		} catch (IllegalArgumentException err) {
			cls = null;
		}
		return cls;
	}

	// returns a list of measurement instructions;
	public final List<MeasurementInstruction> getListenerRoutines(String limits) {
		List<MeasurementInstruction> ms = new ArrayList<>();
		// Groups by measurement name so each name appears once. limits is appended unchanged after
		// the group by clause, so it must be valid SQL at that spot or empty.
		StringBuilder builder = StringBuilders.append("select ")
				.append(Field.MEASUREMENT)
			  	.append(" from ").append("routines").append(" where ")
				.append(Field.MEASUREMENT).append(" is not null  and ")
				.append(Field.LISTENER_REQD).append(" = 1  and ")
				.append(Field.LISTENER_REQD).append(" is not null  group by 1 ")
				.append(limits).append(";");


		Cursor cursor = this.getDatabase().rawQuery(builder.toString(), null);

		if (cursor.moveToFirst()) {
			do {
				String measurementName = cursor.getString(0);
				MeasurementManager.MeasurementClass cls = parseMeasurementClass(measurementName);
				// Rows whose stored name no longer matches a constant are dropped. Every
				// instruction gets an empty string and false.
				if (cls != null) {
					ms.add(new MeasurementInstruction("", cls, false));
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return ms;
	}

	public List<RoutineTrigger> getRoutines(String routineName) {
		List<RoutineTrigger> alarms = new ArrayList<>();
		SQLiteDatabase db = this.getDatabase();

		// Column order name, delay, period is what readRoutines reads by index. Because the query
		// groups by a single fixed name, it returns at most one row. SQLite takes that row's delay
		// and period from any one of the grouped rows.
		StringBuilder builder = StringBuilders.append("select ");
		builder.append(Field.NAME).append(", ").append(Field.PDC_DELAY).append(", ");
		builder.append(Field.PDC_PERIOD).append("  from ").append("routines").append(" where ");
		builder.append(Field.NAME).append(" = ? and ")
			   .append(Field.SCHEDULE).append(" is not null  and (")
			   .append(Field.SCHEDULE).append(" = '").append(ScheduleManager.Event.PERIODIC).append("'  or ")
			   .append(Field.SCHEDULE).append(" = '").append(ScheduleManager.Event.ONE_SHOT).append("')  group by 1 ;");

		Cursor cursor = db.rawQuery(builder.toString(), new String[]{String.valueOf(routineName)});

		readRoutines(alarms, cursor);
		cursor.close();

		return alarms;
	}

	/**
	 * Only NAME and SAVE are set. insertRoutine and insertEventsToWaitFor2 copy this as the base
	 * of each row.
	 */
	public final ContentValues toContentValues(Routine routine) {
		ContentValues cv = new ContentValues();
		cv.put(Field.NAME.name(), routine.name);
		cv.put(Field.SAVE.name(), routine.save);

		return cv;
	}

	public final void insertRoutine(Routine routine, ContentValues cv, String event) {

		// The copy keeps the caller's values unchanged, so the same base can be reused for several
		// events.
		ContentValues content = new ContentValues(cv);
		content.put(Field.EVENT.name(), event);
		Measurement measurement = routine.measurement;

		// A MeasurementClass is unwrapped to its measurement before its type name is stored. A
		// null measurement throws NullPointerException.
		if (measurement instanceof MeasurementManager.MeasurementClass)
			measurement = ((MeasurementManager.MeasurementClass) measurement).getMeasurement();

		content.put(Field.MEASUREMENT.name(), measurement.getType().name());
		// getListenerRoutines selects only rows where this is 1.
		int listenerReqd = measurement instanceof ListenerProvider ? 1 : 0;
		content.put(Field.LISTENER_REQD.name(), listenerReqd);

		SQLiteDatabase db = this.getDatabase();
		db.insert("routines", null, content);
	}

	public final void insertEventsToWaitFor2(List<ScheduleManager.Event> events, ContentValues cv) {
		String message = "insertEventsToWaitFor() called with: events = [" + events + "], content = [" + cv + "]";

		SQLiteDatabase db = this.getDatabase();
		// Adds one row per event, each starting with IS_WAITING 0. An empty list inserts nothing.
		for (ScheduleManager.Event event1 : events) {
			ContentValues content = new ContentValues(cv);
			content.put(Field.EVENT.name(), event1.name());
			content.put(Field.IS_WAITING.name(), 0);

			db.insert("routines", null, content);
		}
	}

	public void setRoutineWaitingState2(String routineName, ScheduleManager.Event eventToWaitFor, boolean waiting) {
		String message = "setRoutineWaitingState() called with: routineName = [" + routineName + "], eventToWaitFor = [" + eventToWaitFor + "], waiting = [" + waiting + "]";
		ContentValues cv = new ContentValues();
		cv.put(Field.IS_WAITING.name(), waiting ? 1 : 0);
		SQLiteDatabase db = this.getDatabase();
		StringBuilder where = new StringBuilder();
		where.append(Field.NAME).append("=? AND ");
		where.append(Field.IS_WAITING).append(">=0 ")
				.append(waiting ? StringBuilders.append("AND ").append(Field.EVENT).append("=?").toString() : "");
		String[] whereArgs = waiting
				? new String[]{String.valueOf(routineName), String.valueOf(eventToWaitFor)}
				: new String[]{String.valueOf(routineName)};
		db.update("routines", cv, where.toString(), whereArgs);
	}

	public enum InterruptedState {
		INTERRUPTED,
		NOT_INTERRUPTED
	}

	/**
	 * Reports whether each update in interruptRoutines changed at least one row.
	 * otherRoutinesResumed receives the result of the second update.
	 */
	public class InterruptResult {

		public final boolean routineInterrupted;
		public final boolean otherRoutinesResumed;

		public InterruptResult(boolean routineInterrupted, boolean otherRoutinesResumed) {
			this.routineInterrupted = routineInterrupted;
			this.otherRoutinesResumed = otherRoutinesResumed;
		}
	}

	// Flags routines named by interrupter entries of the event as interrupted
	// and clears the flag on routines named by its non-interrupter entries.
	public InterruptResult interruptRoutines(String interruptToInterruptFlag) {
		// The first update sets INTERRUPTED 1 on every row of a name that has an INTERRUPTER 1 row
		// for the event, except that name's rows with INTERRUPTER 0. The second update then clears
		// all rows of names that have an INTERRUPTER 0 row for the event. The order matters: a
		// name with both kinds of rows for the event ends up cleared.
		SQLiteDatabase db = getDatabase();
		boolean routineInterrupted = false;
		boolean otherInterruptersInterrupted = false;
		ContentValues cv = new ContentValues();

		cv.put(Field.INTERRUPTED.name(), 1);

		StringBuilder builder = new StringBuilder();
		builder.append(Field.NAME);
		builder.append(" in (select ");
		builder.append(Field.NAME).append(" from ").append("routines").append(" where ");
		builder.append(Field.EVENT).append(" = ? AND ");
		builder.append(Field.INTERRUPTER).append(" = 1").append(") AND (")
			   .append(Field.INTERRUPTER).append(" <> 0").append(" or ")
			   .append(Field.INTERRUPTER).append(" is null").append(")");

		routineInterrupted = db.update("routines", cv, builder.toString(), new String[]{String.valueOf(interruptToInterruptFlag)}) > 0;

		cv = new ContentValues();
		cv.put(Field.INTERRUPTED.name(), 0);

		builder = new StringBuilder();
		builder.append(Field.NAME);
		builder.append(" in (select ");
		builder.append(Field.NAME).append(" from ").append("routines").append(" where ");
		builder.append(Field.EVENT).append(" = ? AND ");
		builder.append(Field.INTERRUPTER).append(" = 0").append(") ");

		otherInterruptersInterrupted = db.update("routines", cv, builder.toString(), new String[]{String.valueOf(interruptToInterruptFlag)}) > 0;

		return new InterruptResult(routineInterrupted, otherInterruptersInterrupted);
	}

	/**
	 * Expects columns name, start time and period, in that order. A period above 0 gives a
	 * PeriodicTrigger; zero or negative gives a OneShotTrigger. Triggers are appended to the given
	 * list, which is also returned. The cursor is left open for the caller to close, as
	 * getRoutines does.
	 */
	public final List<RoutineTrigger> readRoutines(List<RoutineTrigger> alarms, Cursor c) {

		if (c.moveToFirst()) {
			do {
				String routineName = c.getString(0);
				long startTime = c.getLong(1);
				long period = c.getLong(2);

				if (period > 0) {
					alarms.add(new PeriodicTrigger(routineName, startTime, period));
				} else {
					alarms.add(new OneShotTrigger(routineName, startTime));
				}
			} while (c.moveToNext());
		}
		return alarms;
	}
}
