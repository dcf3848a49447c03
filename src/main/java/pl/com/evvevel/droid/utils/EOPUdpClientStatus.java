/*
 * Lists the connection states of a UDP client, from DNS lookup onward.
 */
package pl.com.evvevel.droid.utils;

public enum EOPUdpClientStatus
{
    statConnectingDNS, statErrorDNS,
    statConnecting, statConnectingError, statError, statErrorNoInet,
    statConnected, statDisconnected
}
