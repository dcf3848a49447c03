/*
 * Names the stream element kinds: a field, section bounds, record markers.
 */
package pl.com.evvevel.droid.utils;

public enum EOPStreamSysType {
    stField,
    stBeginSection,
    stEndSection,
    stRecord,
    stEndRecords,
    stDeleteRecord
}
