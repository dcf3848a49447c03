/*
 * Client connection states, each carrying a timeout in milliseconds. The -1 value equals
 * NO_TIMEOUT, and the 1000000 used by the waiting states is 1000 seconds.
 */
package pl.com.evvevel.xtaxi.droidcustomer.protocol.impl;

enum DroidClientState {
	DISCONNECTED(-1), WAITING_TOPUS_CONNECTED(1000000), WAITING_INIT_RESPONSE(1000000), CONNECTED(
			-1), WAITING_ORDER_RESPONSE(1000000), ORDER_EXECUTION(-1);

	static int NO_TIMEOUT = -1;

	private int timeoutMilis;

	DroidClientState(int timeoutMilis) {
		this.timeoutMilis = timeoutMilis;
	}

	public int getTimeoutMilis() {
		return timeoutMilis;
	}
}
