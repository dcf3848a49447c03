/*
 * Names the value kinds a stream field can carry, including null.
 */
package pl.com.evvevel.droid.utils;

public enum EOPStreamValueType {
    stInteger,
    stFloat,
    stDateTime,
    stStruct,
    stUtf8String,
    stAnsiString,
    stNull
}
