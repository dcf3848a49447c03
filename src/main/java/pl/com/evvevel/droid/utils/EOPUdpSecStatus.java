/*
 * Lists session states: ok, created, connecting, disconnecting and disconnected.
 */
package pl.com.evvevel.droid.utils;

public enum EOPUdpSecStatus
{
    ussOk,
    ussCreated,
    ussConnecting,
    ussDisconnecting,
    ussDisconnected
}
