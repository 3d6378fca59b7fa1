/*
 * Builds the database row for a user report. Only the manual location context and the AppQoE
 * fields come from instance state. Coordinates are written as 0.0, adjustment flags as false and
 * integer codes as 0. The text columns for problem type, subtype, sentiment, detail and custom
 * question and response have no case and stay null. getScheduleEvents returns null rather than
 * ScheduleManagerEvents.EMPTY.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;
import lib.sdk.shared.current.common.data.DbField;

public class ReportMeasurementResult implements MeasurementResult {

    /**
     * Enum which allows measurement to indicate on which location context the
     * user was on when they performed the report.
     */
    public enum LocationContext {
        UNKNOWN(-1),
        INDOORS(0),
        OUTDOORS(1);

        /**
         * The initializer of -1 is always overwritten by the constructor, so each constant carries
         * the number given in its declaration.
         */
        public int intRepresentation = -1;

        LocationContext(int intRepresentation) {

            this.intRepresentation = intRepresentation;
        }

        /**
         * Maps a stored int back to a constant: 0 gives INDOORS, 1 gives OUTDOORS, and anything
         * else, including -1, gives UNKNOWN. As a result, from(c.getIntValue()) returns c for all
         * three constants.
         */
        public static LocationContext from(int obj) {
            switch (obj) {
                case 0:
                    return INDOORS;
                case 1:
                    return OUTDOORS;
                default:
                    return UNKNOWN;
            }
        }

        public int getIntValue() {
            return intRepresentation;
        }
    }

    /**
     * When this is null, RP_MAN_LOC_CONTEXT gets null rather than UNKNOWN's -1.
     */
    public LocationContext manualLocationContext;

    //AppQoE Data
    public String appqoePackage;
    public String appqoeActivity;
    /**
     * Boxed, so an unset value reaches putValue as null instead of 0.
     */
    public Integer appqoeLastUsed;
    public String appqoeExperience;
    public String appqoeComment;

    /**
     * Most columns date from the first version; later columns arrive in three steps: the location
     * context, then the AppQoE group, then the custom question group.
     */
    public enum SaveableField implements DbField {
        RP_PROBLEM_TYPE(3000000, String.class),
        RP_PROBLEM_TYPE_INT(3000000, Integer.class),
        RP_PROBLEM_SUBTYPE(3000000, String.class),
        RP_PROBLEM_SUBTYPE_INT(3000000, Integer.class),
        RP_SENTIMENT_ADJ(3000000, Boolean.class),
        RP_SENTIMENT(3000000, String.class),
        RP_SENTIMENT_INT(3000000, Integer.class),
        RP_DETAIL_ADJ(3000000, Boolean.class),
        RP_DETAIL(3000000, String.class),
        RP_LOC_ADJ(3000000, Boolean.class),
        RP_MAN_LAT(3000000, Double.class),
        RP_MAN_LNG(3000000, Double.class),
        RP_MAN_LOC_CONTEXT(3019000, Integer.class),
        RP_APPQOE_PACKAGE(3022000, String.class),
        RP_APPQOE_ACTIVITY(3022000, String.class),
        RP_APPQOE_LAST_USED(3022000, Integer.class),
        RP_APPQOE_EXPERIENCE(3022000, String.class),
        RP_APPQOE_COMMENT(3022000, String.class),
        RP_CUST_QUESTION_ID(3024000, String.class),
        RP_CUST_QUESTION_TXT(3024000, String.class),
        RP_CUST_RESPONSE_ID(3024000, String.class),
        RP_CUST_RESPONSE_TXT(3024000, String.class),
        ;

        public final int version;
        public final Class type;

        SaveableField(int version, Class type) {

            this.version = version;
            this.type = type;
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
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {

        // Returns null, while the other results in this package return ScheduleManagerEvents.EMPTY
        // when they have no event.
        return null;
    }

    @Override
    public ContentValues fillContentValues(ContentValues contentValues) {

        // Constants with no case, such as RP_PROBLEM_TYPE, RP_DETAIL and the four RP_CUST_
        // columns, keep fieldValue null.
        for (SaveableField field : SaveableField.values()) {

            String fieldName = field.getName();
            Object fieldValue = null;

            switch (field) {
                case RP_MAN_LAT:
                case RP_MAN_LNG:
                    //Manual coordinates are always stored as zero
                    fieldValue = 0d;
                    break;
                case RP_MAN_LOC_CONTEXT:
                    // For example, OUTDOORS is written as 1, INDOORS as 0 and UNKNOWN as -1.
                    if (manualLocationContext != null) {
                        fieldValue = manualLocationContext.getIntValue();
                    }
                    break;
                case RP_APPQOE_PACKAGE:
                    fieldValue = appqoePackage;
                    break;
                case RP_APPQOE_ACTIVITY:
                    fieldValue = appqoeActivity;
                    break;
                case RP_APPQOE_LAST_USED:
                    fieldValue = appqoeLastUsed;
                    break;
                case RP_APPQOE_EXPERIENCE:
                    fieldValue = appqoeExperience;
                    break;
                case RP_APPQOE_COMMENT:
                    fieldValue = appqoeComment;
                    break;
                case RP_LOC_ADJ:
                case RP_DETAIL_ADJ:
                case RP_SENTIMENT_ADJ:
                    //Adjustment flags are always stored as false
                    fieldValue = false;
                    break;
                // This last group has no break; a case added after it would need one here, or
                // these three fields would fall into the new case.
                case RP_PROBLEM_TYPE_INT:
                case RP_PROBLEM_SUBTYPE_INT:
                case RP_SENTIMENT_INT:
                    //Integer codes are always stored as zero
                    fieldValue = 0;

            }

            // Depending on the branch taken, putValue receives a Double, Boolean, Integer, String
            // or null.
            AppContextHolder.putValue(
                    contentValues,
                    fieldName,
                    fieldValue);
        }

        return contentValues;
    }

}
