/*
 * Lists the disconnect causes: host, peer, host timeout, connecting error.
 */
package pl.com.evvevel.droid.utils;

public enum EOPUdpSecDisconnectType
{
    dtByHost,
    dtByPeer,
    dtByHostTimeOut,
    dtConnectingError
}
