/*
 * Starts the stand-ins the app needs on this machine: the dispatcher (UDP 47000), the network
 * parameters file (HTTP 8088), the update server (HTTP 80) and the geocoder (HTTPS 443). Runs
 * until the process is stopped.
 */
package standin;

import java.nio.file.Path;
import java.nio.file.Paths;

public class StandIns {
	public static final Path DANE = Paths.get(System.getProperty("standin.dane", "stubs/data")).toAbsolutePath();

	private final Dyspozytor dyspozytor;
	private final SerweryHttp http;

	/** The dispatcher with the given settings, the HTTP side with the files of katalogDanych. */
	public StandIns(Path ustawieniaDyspozytora, Path katalogDanych) throws Exception {
		dyspozytor = new Dyspozytor(ustawieniaDyspozytora);
		http = new SerweryHttp(katalogDanych);
	}

	public StandIns start() throws Exception {
		dyspozytor.start();
		http.start(443, 8088, 80);
		return this;
	}

	public Dyspozytor dyspozytor() {
		return dyspozytor;
	}

	public void stop() throws InterruptedException {
		dyspozytor.stop();
		http.stop();
	}

	public static void main(String[] args) throws Exception {
		new StandIns(DANE.resolve(args.length > 0 ? args[0] : "dyspozytor.properties"), DANE).start();
		System.out.println("stand-ins up: dispatcher udp 47000, http 8088 and 80, https 443");
		Thread.currentThread().join();
	}
}
