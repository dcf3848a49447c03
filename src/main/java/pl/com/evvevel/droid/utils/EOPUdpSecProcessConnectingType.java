/*
 * Names two connecting steps: before sending connect, after receiving its acknowledgement.
 */
package pl.com.evvevel.droid.utils;

public enum EOPUdpSecProcessConnectingType
{
    udp_BeforeSendConnect,
    udp_recvConnectAck
}
