/*
 * Runs a UDP request/reply client on a background thread. Open starts that thread, which resolves
 * IPAddress and connects a TOPUdpClientSession. It then loops, receiving datagrams with a short
 * timeout and calling doTimer between them, and whenever the status turns to an error it
 * reconnects after a pause that depends on the error. Outgoing Asks, queued pipe sends and decoded
 * incoming messages are all kept as TOPUdpClientLogic entries in fListMessages, which the network
 * thread and the caller of ProcessMessages share under this object's lock. doTimer sends queued
 * entries, retries unanswered Asks with growing delays and drops finished ones, while
 * ProcessMessages, which the application must call regularly, passes results to the overridable
 * RecvMessage and RecvAckMessage hooks and sends the replies. Numbered messages with an even
 * number are treated as replies to our Asks, odd ones as peer requests, and number 0 as needing no
 * reply.
 */
package pl.com.evvevel.droid.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class TOPUdpClient {
	
	/**
	 * Lifecycle of a list entry: a queued send waits for its pipe, a numbered one then waits for
	 * the server, a finished result waits for ProcessMessages, r_s_ok keeps it about 10 s for
	 * repeated requests, and r_s_DoUsuniecia marks it for removal in the next doTimer pass.
	 */
	enum ELogicStatus {
		r_s_czeka_na_obsluge_wyslania, // czeka na wyslanie
		r_s_czeka_na_odpowiedz_z_serwera,
		r_s_czeka_na_obsluge_komunikatu,
		r_s_ok,
		r_s_DoUsuniecia
	};
	
	/**
	 * r_t_Send is a queued unnumbered message on a pipe, r_t_Recv a message received from the
	 * server, and r_t_Ask our own numbered request that needs a reply.
	 */
	enum ELogicType {
		r_t_Send,
		r_t_Recv,
		r_t_Ask
	}
	
	/**
	 * One entry of fListMessages, tracking a single message through the states of ELogicStatus.
	 */
	class TOPUdpClientLogic {
		/*
		 * rLiczbaProb: pozostale proby przy czekaniu na odpowiedz (0 - ostatnia proba),
		 * C_US_MESS_LICZBA_PROB_PO_WAIT - czekanie po otrzymaniu WAIT
		 */
		int rLiczbaProb = 0;
		public ELogicType rTyp;
		public ELogicStatus rStatus;
		/**
		 * For an Ask, rAckMess is the server's answer (null when none came); for a Recv it is the
		 * reply we produced, kept so a repeated request gets the same answer.
		 */
		TOPUsMessage rMess = null;
		TOPUsMessage rAckMess = null;
		/**
		 * Tick count of the last send or state change; retry delays, the WAIT pause and the 10 s
		 * expiry of r_s_ok are all measured from it.
		 */
		long rStatus_Time;

		long rStartProfiler;

	};
	

	/**
	 * Lets the shared decoder build message objects through the outer doCreateMessage, so that
	 * method decides which types decode.
	 */
	class TOPUdpClientManager extends TOPStreamMessageManager {

		@Override
		public TOPStreamMessage doCreateMessage(int iTyp) {
			return TOPUdpClient.this.doCreateMessage(iTyp);
		}
		
	};

	/**
	 * Forwards every callback of the secure UDP session to the matching Client method of the outer
	 * object.
	 */
	class TOPUdpClientSession extends TOPUdpSecBase {
		
		@Override
		protected void doSendUdpMess(OPBytes iDanePtr, int iDaneSize) {
			ClientSendUdpMess(iDanePtr, iDaneSize);
		}

		@Override
		protected void doRecvMessage(OPBytes iDanePtr, int iOffset, int iDaneSize) {
			ClientRecvMessage(iDanePtr, iOffset, iDaneSize);
		}

		@Override
		protected void doRecvMessageEndSession() {
			ClientRecvMessageEndSession();
		}

		@Override
		protected void doConnected() {
			ClientConnected();
		}

		@Override
		protected void doDisconnected(EOPUdpSecDisconnectType iTypRozlaczenia) {
			ClientDisconnected(iTypRozlaczenia);
		}
		
	}
	
	/**
	 * Network thread; its whole life is one call to obsluga_Thread, which returns on interrupt or
	 * once Close sets statDisconnected.
	 */
	class TOPUdpClientThread extends Thread {
		public TOPUdpClientThread() {
			super("UdpClientThread");
		}
		public void run(){
			obsluga_Thread();
		}
	}
	
	/**
	 * Timing and retry limits for Asks, in ms; _CzasOczekiwaniaNaOdpowiedz turns them into the
	 * delay before each retry.
	 */
	static final int C_US_MESS_TIMEOUT_MIN = 800;
	static final int C_US_MESS_TIMEOUT_PO_WAIT = 3000;		// Co jaki czas ponawiac wyslanie po otrzymaniu WAIT
	static final int C_US_MESS_LICZBA_PROB = 8;
	/**
	 * Stored in rLiczbaProb instead of a real count; a normal remaining-try count runs from 8 down
	 * to 0, so 100 cannot collide with it.
	 */
	static final int C_US_MESS_LICZBA_PROB_PO_WAIT = 100; // znacznik czekania po otrzymaniu WAIT

	static final int C_US_MESS_TIMEOUT_KROK = 150;	// o ile ma zwiekszac czasy przy kolejnych probach
	static final int C_US_MESS_TIMEOUT_MAX = 2000;		// Maksymalny czas oczekiwania na reakcje

	/**
	 * Control message types handled at transport level; doCreateMessage decodes only these four
	 * itself, and ProcessMessages turns NAK and REJ replies into Ask errors.
	 */
	static final int C_MESS_WAIT = 1; // Czekaj
	static final int C_MESS_BUSY = 2; 
	static final int C_MESS_NAK = 3;
	static final int C_MESS_REJ = 4;

	private EOPUdpClientStatus fStatus = EOPUdpClientStatus.statDisconnected;
	/**
	 * Tick count of the last status change; the reconnect loop waits a per-status delay measured
	 * from it.
	 */
	private long fTime_Status;
	/**
	 * Every access in this class is under synchronized(this), except the clear in Close, which
	 * runs after the thread has been joined.
	 */
	private ArrayList<TOPUdpClientLogic> fListMessages = new ArrayList<TOPUdpClientLogic>();
	private TOPUdpClientSession fUdpSec = null;
	private TOPUdpClientManager fMessageManager = new TOPUdpClientManager();
	private OPBytes fNetBuffer = null;
	private Thread fThread = null;
	private DatagramSocket fSocket = null; // UDP

	/**
	 * Number of the last Ask; it is reset to 2 on each connect attempt and raised by 2 per Ask, so
	 * our numbers stay even.
	 */
	private int fNrKomunikatu = 0;


	InetAddress fSocketAddr;
	public String IPAddress;
	public int IPPort;
	public long KluczSystemowy;
	public String Identyfikator;
	public String Haslo;
	/**
	 * When null, the Android network checks before reconnecting and after receive timeouts are
	 * skipped.
	 */
	public ConnectivityManager Connectivity = null;
	private int fSprawdzajLacznosc = TOPUdpSecBase.C_CZAS_SPRAWDZANIA_LACZNOSCI; // Co tyle ms sprawdza lacznosc
	
	@Override
	protected void finalize() throws Throwable {
		Close();
		fMessageManager = null;
		super.finalize();
	}
	
	
	/**
	 * The socket is connected to the server, so the packet carries no address. After Close,
	 * fSocket is null and the data is dropped; send errors are printed, not raised.
	 */
	void ClientSendUdpMess(OPBytes iDanePtr, int iDaneSize) {
		if (fSocket != null) {
			DatagramPacket packet = new DatagramPacket(iDanePtr.getBytes(), iDaneSize);
			try {
				fSocket.send(packet);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	void ClientRecvMessage(OPBytes iDanePtr, int iOffset, int iDaneSize) {
		TOPUsMessage vRecvMess = (TOPUsMessage) fMessageManager.decodeMessageFromStream(iDanePtr.getBytes(), iOffset, iDaneSize, false);
		if (vRecvMess != null) {
			// A type that doCreateMessage does not know decodes as TOPUsError; only an
			// odd-numbered request is answered with REJ, since no one waits for a reply to the
			// others.
			if (vRecvMess instanceof TOPUsError) {
				if ((vRecvMess._NrKomunikatu & 1) != 0) {
					TOPUsMessage vAckMess = new TOPUsMessage(C_MESS_REJ);
					vAckMess._NrKomunikatu = vRecvMess._NrKomunikatu;
					_SendMessage(vAckMess, false); // Nieznany komunikat - odrzuc
				}
			} else {
				synchronized (this) {
					if (vRecvMess._NrKomunikatu != 0) {
						if ((vRecvMess._NrKomunikatu & 1) == 0) {
							// Odpowiedz:
							for (int i = 0; i < fListMessages.size(); i++) {
								// Pierwszy pasujacy
								TOPUdpClientLogic vLogic =  fListMessages.get(i);
								// Only an Ask still waiting for the server can match, so a late
								// reply to an Ask that was already answered or given up is
								// ignored; the method returns either way.
								if ((vLogic.rTyp == ELogicType.r_t_Ask) && (vLogic.rStatus == ELogicStatus.r_s_czeka_na_odpowiedz_z_serwera) && (vLogic.rMess._NrKomunikatu == vRecvMess._NrKomunikatu)) {
									// WAIT keeps the Ask pending: setting rLiczbaProb to the
									// marker makes doTimer resend only every
									// C_US_MESS_TIMEOUT_PO_WAIT ms.
									if (vRecvMess._TypKomunikatu() == C_MESS_WAIT) {
										vLogic.rStatus_Time = OPUtils.GetTickCount(); // Przedluzenie czasu oczekiwania
										vLogic.rLiczbaProb = C_US_MESS_LICZBA_PROB_PO_WAIT;
									} else {
										// Any other reply, NAK and REJ included, is stored for
										// ProcessMessages, which converts NAK and REJ into errors.
										vLogic.rStatus = ELogicStatus.r_s_czeka_na_obsluge_komunikatu;
										vLogic.rStatus_Time = OPUtils.GetTickCount();
										vLogic.rAckMess = vRecvMess; // Zaakceptuj
									}
									break;
								}
							}
							return;
						} else {
							
							// Komunikat o tym samym numerze juz odebrany
							
							for (int i = 0; i < fListMessages.size(); i++) {
								TOPUdpClientLogic vLogic =  fListMessages.get(i);
								// A request number already in the list is a repeat: once handled,
								// its stored reply is sent again, and while it is still pending
								// the peer gets WAIT. Refreshing the time keeps an r_s_ok entry
								// from expiring while repeats arrive.
								if ((vLogic.rTyp == ELogicType.r_t_Recv) && (vLogic.rMess._NrKomunikatu == vRecvMess._NrKomunikatu)) {
									vLogic.rStatus_Time = OPUtils.GetTickCount(); // Odswiez
									if (vLogic.rStatus == ELogicStatus.r_s_ok) {
										// Ponow wyslanie zapamietanej odpowiedzi
										_SendMessage(vLogic.rAckMess, false);
									} else {
										TOPUsMessage vAckMess = new TOPUsMessage(C_MESS_WAIT);
										vAckMess._NrKomunikatu = vRecvMess._NrKomunikatu;
										_SendMessage(vAckMess, false);
									}
									return;
								}
							}
							
							// Sprawdz przez potoki, czy nie ma czekajacego Ask
							for (int i = 0; i < fListMessages.size(); i++) {
								TOPUdpClientLogic vLogic =  fListMessages.get(i);
								// While our own Ask on the same pipe still awaits a server answer,
								// the peer's request is refused with BUSY so each pipe has at most
								// one exchange in flight; pipe 0 is no pipe and never busy.
								if ((vRecvMess._Potok > 0) && (vLogic.rTyp == ELogicType.r_t_Ask) && (vLogic.rStatus == ELogicStatus.r_s_czeka_na_odpowiedz_z_serwera) && (vLogic.rMess._Potok == vRecvMess._Potok)) {
									TOPUsMessage vAckMess = new TOPUsMessage(C_MESS_BUSY);
									vAckMess._NrKomunikatu = vRecvMess._NrKomunikatu;
									_SendMessage(vAckMess, false);
									return;
								}
							}
							
							// A new request is queued for ProcessMessages, which must produce a
							// reply for it.
							TOPUdpClientLogic vLogic = new TOPUdpClientLogic();
							vLogic.rTyp = ELogicType.r_t_Recv;
							vLogic.rStatus = ELogicStatus.r_s_czeka_na_obsluge_komunikatu;
							vLogic.rStatus_Time = OPUtils.GetTickCount();
							vLogic.rMess = vRecvMess;
							fListMessages.add(vLogic);
							
						}
					} else {
						// Number 0 needs no reply, so the message is queued without the duplicate
						// and pipe checks.
						TOPUdpClientLogic vLogic = new TOPUdpClientLogic();
						vLogic.rTyp = ELogicType.r_t_Recv;
						vLogic.rStatus = ELogicStatus.r_s_czeka_na_obsluge_komunikatu;
						vLogic.rStatus_Time = OPUtils.GetTickCount();
						vLogic.rMess = vRecvMess;
						fListMessages.add(vLogic);
					}
				}
			}
		}
	}
	
	void ClientRecvMessageEndSession() {
	}

	
	/**
	 * Called by the session once the connection is up; the TOPUsConnected entry makes the next
	 * ProcessMessages call report the connection through RecvMessage.
	 */
	void ClientConnected() {
		// Polacz
		fStatus = EOPUdpClientStatus.statConnected;
		fTime_Status = OPUtils.GetTickCount();
		// Queued like a received message, so the event reaches the application on the thread that
		// calls ProcessMessages rather than on the network thread.
		TOPUdpClientLogic vLogic = new TOPUdpClientLogic();
		vLogic.rTyp = ELogicType.r_t_Recv;
		vLogic.rStatus = ELogicStatus.r_s_czeka_na_obsluge_komunikatu;
		vLogic.rStatus_Time = OPUtils.GetTickCount();
		vLogic.rMess = new TOPUsConnected();
		synchronized (this) {
			fListMessages.add(vLogic);
		}
	}
	
	/**
	 * Pending Asks are resolved before the status changes; a failure while connecting gets the 5 s
	 * retry pause, and any other cause gets the 1 s one.
	 */
	void ClientDisconnected(EOPUdpSecDisconnectType iTypRozlaczenia) {
		ObsluzKomunikatyPoDisconnect();
		if (iTypRozlaczenia == EOPUdpSecDisconnectType.dtConnectingError) {
			fStatus = EOPUdpClientStatus.statConnectingError;
		} else {
			fStatus = EOPUdpClientStatus.statError;
		}
		fTime_Status = OPUtils.GetTickCount();
	}
	
	
	/**
	 * A state machine on fStatus: the error states wait and reconnect, the connecting and
	 * connected states receive datagrams and run doTimer, and statDisconnected or an interrupt
	 * ends the loop.
	 */
	void obsluga_Thread() {
		
		boolean vOk;
		refInt vTimeOut = new refInt(0);
		// One packet, built on fNetBuffer.getBytes(), is reused for every receive, so fNetBuffer
		// must exist before the thread starts.
		DatagramPacket vPacket = new DatagramPacket(fNetBuffer.getBytes(), fNetBuffer.getBytes().length); 
		
		
		fStatus = EOPUdpClientStatus.statError;
		// Starts in statError with the clock set 5 s back, which is more than that status's 1 s
		// pause, so the first pass connects at once.
		fTime_Status = OPUtils.UInt(OPUtils.GetTickCount() - 5 * 1000);
		
		while (true) {
			
			switch (fStatus) {
			
			case statErrorDNS:
			case statConnectingError:
			case statError:
			case statErrorNoInet:
				int vRes;
				// Pause before each retry, by status: for example, after statErrorDNS the next
				// attempt comes 8 s after the failure, and after statError 1 s after it.
				switch (fStatus) {
					case statErrorDNS: vRes = 8 * 1000; break;
					case statConnectingError: vRes = 5 * 1000; break;
					case statError: vRes = 1 * 1000; break;
					case statErrorNoInet: vRes = 1 * 1000; break;
					default: vRes = 5 * 1000; break;
				}
				if (OPUtils.GetTickCountSince(fTime_Status) > vRes) {

					// Drops the old association so the socket can connect to a possibly new
					// address; disconnect does nothing on a socket that was never connected.
					fSocket.disconnect();
					
					// Obsluz komunikaty ktore czekaja a teraz dostaly info o rozlaczeniu
					ObsluzKomunikatyPoDisconnect();
					
					// With no active or connected Android network, the attempt is skipped and
					// retried after the 1 s statErrorNoInet pause.
					vOk = true;
					if (Connectivity != null) {
						NetworkInfo ni = Connectivity.getActiveNetworkInfo();
						if (ni == null) {
							vOk = false;
						} else if (!ni.isConnected()) {
							vOk = false;
						}	
					}
					
					if (!vOk) {
						fStatus = EOPUdpClientStatus.statErrorNoInet;
						fTime_Status = OPUtils.GetTickCount();
					} else {
						fStatus = EOPUdpClientStatus.statConnectingDNS;
						fTime_Status = OPUtils.GetTickCount();
						
						// Resolution, socket setup and starting the handshake share one catch, so
						// any failure here is reported as statErrorDNS and waits 8 s.
						try {
							fSocketAddr = InetAddress.getByName(IPAddress);
							fStatus = EOPUdpClientStatus.statConnecting;
							fTime_Status = OPUtils.GetTickCount();
							// Starting at 2 makes the first Ask of the session number 4, since
							// AskMessageAndNil adds 2 before use.
							fNrKomunikatu = 2; // Numeracja od nowa w kazdej sesji
							// The session takes the credentials fresh on each attempt, so changes
							// to these public fields apply from the next reconnect.
							fUdpSec.KluczSystemowy = KluczSystemowy;
							fUdpSec.Identyfikator = Identyfikator;
							fUdpSec.Haslo = Haslo;
							
							fSocket.setTrafficClass(0x08); // IPTOS_THROUGHPUT
							fSocket.connect(fSocketAddr, IPPort);
							fUdpSec.Connect(true);
						} catch (Throwable e) {
							fStatus = EOPUdpClientStatus.statErrorDNS;
							fTime_Status = OPUtils.GetTickCount();
	
						}
					
					}

					
				}

				// While connecting, the loop goes straight to receiving so the handshake is not
				// delayed; other statuses poll every 200 ms, and an interrupt during the sleep
				// ends the thread.
				if (fStatus == EOPUdpClientStatus.statConnecting) {
					// bez czekania - trwa laczenie
				} else {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						break;
					}
				}
				continue;
				
			case statDisconnected:
				break;

			default:
				
				// statConnectingDNS:
				// statConnecting:
				// statConnected:

				// Czekaj na jakies dane, gdy nic to odblokuj sie do timera
				
				vTimeOut.Value = 100;
				// Starting from 100 ms, vTimeOut is passed through doTimer to the session, and its
				// final value sets how long receive may block.
				doTimer(vTimeOut);
				
				// setSoTimeout(0) would block forever, so the wait is kept at 1 ms or more.
				if (vTimeOut.Value < 1) {
					vTimeOut.Value = 1; // Minimalny czas oczekiwania
				}
				
				// Zakonczenie watku
				if (Thread.interrupted()) {
					break;
				}
				
				try {
					// receive shrinks the packet length to the size of the last datagram, so it is
					// reset to the full buffer before each call.
					vPacket.setLength(fNetBuffer.getBytes().length);
					fSocket.setSoTimeout(vTimeOut.Value);
					
					fSocket.receive(vPacket); // po czasie SocketTimeoutException, wtedy kolejny doTimer
					
					if (vPacket.getLength() > 0) {
						try {
							// Errors from decoding or handlers are printed, so one bad datagram
							// does not stop the thread.
							fUdpSec.RecvUdpMess(fNetBuffer, vPacket.getLength());
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				} catch (SocketTimeoutException e) {
					// doTimer przy nastepnej iteracji
					if (Connectivity != null) {
						vOk = true;
						NetworkInfo ni = Connectivity.getActiveNetworkInfo();
						if (ni == null) {
							vOk = false;
						} else if (!ni.isConnected()) {
							vOk = false;
						}
						if (!vOk) {
							fStatus = EOPUdpClientStatus.statErrorNoInet;
							fTime_Status = OPUtils.GetTickCount();
						}
					}
				} catch (IOException e) {
					// This also catches the SocketException that receive throws once Close has
					// closed the socket; the loop then finds statDisconnected and exits.
					e.printStackTrace(); // doTimer przy nastepnej iteracji
				}
				continue;
				
			}
			// Reached from statDisconnected or an interrupt; the thread then ends.
			break;
		}
		
	}
		
	/**
	 * Pipe 0 or below always counts as free, so unpiped messages never wait. Called from doTimer,
	 * which holds the lock.
	 */
	boolean czyPotokUzyty(int iPotok) {
		if (iPotok > 0) {
			for (int i = 0; i < fListMessages.size(); i++) {
				TOPUdpClientLogic vLogic =  fListMessages.get(i);
				if ((vLogic.rStatus == ELogicStatus.r_s_czeka_na_odpowiedz_z_serwera) && (vLogic.rMess._Potok == iPotok)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Failures are printed and swallowed, so callers never learn whether the send worked; iNow is
	 * passed straight to the session's SendMessage.
	 */
	void _SendMessage(TOPUsMessage iMessage, boolean iNow) {
		try {
			TOPStreamWriter vStream = fMessageManager.encodeMessageToStream(iMessage);
			OPBytes vBuffer = new OPBytes();
			vBuffer.setBytes(vStream.getStream());
			fUdpSec.SendMessage(vBuffer, vStream.StreamSize(), iNow);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pending Asks are kept and marked as disconnected so ProcessMessages still reports a result
	 * to the caller; everything else is dropped.
	 */
	void ObsluzKomunikatyPoDisconnect() { // Oznacza czekajace komunikaty po rozlaczeniu
		synchronized (this) {
			for (int i = 0; i < fListMessages.size(); i++) {
				TOPUdpClientLogic vLogic =  fListMessages.get(i);
				switch (vLogic.rTyp) {
					case r_t_Ask:
						vLogic.rStatus_Time = OPUtils.GetTickCount();
						switch (vLogic.rStatus) {
						case r_s_czeka_na_obsluge_wyslania:
						case r_s_czeka_na_odpowiedz_z_serwera:
						case r_s_czeka_na_obsluge_komunikatu:
							// An Ask whose result was already waiting for ProcessMessages also has
							// its error overwritten with DISCONNECT, including one that doTimer
							// has just given up on.
							vLogic.rMess._AckError = TOPUsMessage.C_ACK_ERROR_DISCONNECT;
							vLogic.rStatus = ELogicStatus.r_s_czeka_na_obsluge_komunikatu;
							break;
						default: 
							vLogic.rStatus = ELogicStatus.r_s_DoUsuniecia;
							break;
						}
						break;
					default:
						vLogic.rStatus = ELogicStatus.r_s_DoUsuniecia;
						vLogic.rStatus_Time = OPUtils.GetTickCount();
						break;
				}
			}
		}
	}


	/**
	 * Delay before the next retry: a base plus a step that doubles with each try already used.
	 * With no delay statistic and 8 tries left it waits 800 ms, then 950, 1100 and 1400, and from
	 * 4 tries left on it waits 2000, the cap. A measured average of 400 ms sets the base to
	 * (400+200+800)/2 = 700.
	 */
	int _CzasOczekiwaniaNaOdpowiedz(int iPozostaloProb) {
		int vCzas;
		int vMin;
		vCzas = C_US_MESS_LICZBA_PROB - iPozostaloProb;
		// A count above C_US_MESS_LICZBA_PROB, such as the WAIT marker, gives a negative value and
		// is treated as the first try.
		if (vCzas < 0) vCzas = 0;

		// Minimalnie 0.8 sek, uwzgledniajac sredie opoznienie
		vMin = C_US_MESS_TIMEOUT_MIN;
		if (fUdpSec.Statystyka.OpoznienieAvg > 0) {
			vMin = (fUdpSec.Statystyka.OpoznienieAvg + 200 + vMin) / 2;
		}

		if (vCzas == 0) {
			vCzas = vMin;
		} else {
			vCzas = vMin + (C_US_MESS_TIMEOUT_KROK << (vCzas - 1));
		}

		if (vCzas > C_US_MESS_TIMEOUT_MAX) {
			vCzas = C_US_MESS_TIMEOUT_MAX;
		}

		return vCzas;
	}

	/**
	 * Runs on the network thread on each loop pass: it sends queued entries whose pipe is free,
	 * resends or gives up on unanswered Asks, expires r_s_ok entries and removes marked ones, then
	 * lets the session run its own timers.
	 */
	void doTimer(refInt iCzasDoTimeOut) { // iCzasDoTimeOut - czas do nastepnego wywolania
		long vNow;

		vNow = OPUtils.GetTickCount();
		fUdpSec.ObliczCzasDoTimeOut(iCzasDoTimeOut, 200); // Najpozniej co 200 ms

		synchronized (this) {
			for (int i = 0; i < fListMessages.size(); i++) {
				TOPUdpClientLogic vLogic =  fListMessages.get(i);
				switch (vLogic.rStatus) {
					case r_s_czeka_na_obsluge_wyslania :
						// Entries are visited in list order, so of two queued numbered messages on
						// one pipe only the first goes out; the second waits until the first
						// leaves r_s_czeka_na_odpowiedz_z_serwera.
						if (!czyPotokUzyty(vLogic.rMess._Potok)) { // Jesli nic w potoku nie czeka na odpowiedz
							vLogic.rStatus_Time = vNow;
							_SendMessage(vLogic.rMess, false);
							if (vLogic.rMess._NrKomunikatu == 0) {
								vLogic.rStatus = ELogicStatus.r_s_DoUsuniecia;
							} else {
								vLogic.rStatus = ELogicStatus.r_s_czeka_na_odpowiedz_z_serwera;
							}
						}
						break;

					case r_s_czeka_na_odpowiedz_z_serwera :
						// After WAIT, the Ask is resent only every 3000 ms, and each resend
						// restores the full try count, so a peer that keeps answering WAIT holds
						// the Ask open.
						if (vLogic.rLiczbaProb == C_US_MESS_LICZBA_PROB_PO_WAIT) {
							if (OPUtils.GetTickCountSince(vNow, vLogic.rStatus_Time) > C_US_MESS_TIMEOUT_PO_WAIT) {
								vLogic.rLiczbaProb = C_US_MESS_LICZBA_PROB;
								vLogic.rStatus_Time = vNow;
								_SendMessage(vLogic.rMess, false); // Ponow wyslanie
							} else {
								fUdpSec.ObliczCzasDoTimeOut(iCzasDoTimeOut, vNow, vLogic.rStatus_Time, C_US_MESS_TIMEOUT_PO_WAIT);
							}
						} else if (OPUtils.GetTickCountSince(vNow, vLogic.rStatus_Time) > _CzasOczekiwaniaNaOdpowiedz(vLogic.rLiczbaProb)) {
							vLogic.rStatus_Time = vNow;
							// Out of tries: because ObsluzKomunikatyPoDisconnect also marks this
							// entry, ProcessMessages reports C_ACK_ERROR_DISCONNECT for it rather
							// than a timeout, and the session is disconnected.
							if (vLogic.rLiczbaProb == 0) {
								vLogic.rStatus = ELogicStatus.r_s_czeka_na_obsluge_komunikatu;
								vLogic.rAckMess = null; // Brak odpowiedzi
								ObsluzKomunikatyPoDisconnect();
								fUdpSec.Disconnect();
							} else {
								vLogic.rLiczbaProb--;
								_SendMessage(vLogic.rMess, false);
							}
						} else {
							// Jeszcze nie czas
							fUdpSec.ObliczCzasDoTimeOut(iCzasDoTimeOut, vNow, vLogic.rStatus_Time, C_US_MESS_TIMEOUT_KROK);
						}
						break;

					case r_s_ok :
						// Answered entries are kept 10 s, so a repeated request still finds its
						// stored reply.
						if (OPUtils.GetTickCountSince(vNow, vLogic.rStatus_Time) > 10000) {
							vLogic.rStatus = ELogicStatus.r_s_DoUsuniecia; // Po czasie usun
							vLogic.rStatus_Time = vNow;
						}
						break;

					default :
						break;
				}

				// The i-- keeps the next entry from being skipped after a removal.
				if (vLogic.rStatus == ELogicStatus.r_s_DoUsuniecia){
					fListMessages.remove(i);
					i--;
				}
			}
		}

		fUdpSec.doTimer(iCzasDoTimeOut);
	}


	 /**
	  * Delivers each entry waiting for handling, one per pass, and runs the handlers on the
	  * caller's thread. The handlers run outside the lock, so the network thread can keep
	  * receiving and retrying while they execute.
	  */
	 public void ProcessMessages() { // Wywoluj regularnie
		 
		TOPUdpClientLogic vLogicMess;
		boolean vObsluzono = false;

		
		try {
			while (true) {
				synchronized (this) {
					vLogicMess = null;
					for (int i = 0; i < fListMessages.size(); i++) {
						TOPUdpClientLogic vLogic =  fListMessages.get(i);
						if (vLogic.rStatus == ELogicStatus.r_s_czeka_na_obsluge_komunikatu){
							vLogicMess = vLogic;
							break;
						}
					}
					
					if ((vLogicMess != null) && (vLogicMess.rTyp == ELogicType.r_t_Ask)) {
						TOPUsMessage vAck = vLogicMess.rAckMess;
						int vError = vLogicMess.rMess._AckError;
						// A transport-level NAK or REJ reply becomes the matching error; an Ask with
						// no answer and no prior error becomes a timeout.
						if ((vAck != null) && (vError == TOPUsMessage.C_ACK_ERROR_OK)) {
							switch (vAck._TypKomunikatu()) {
								case C_MESS_NAK : vError = TOPUsMessage.C_ACK_ERROR_NAK; break;
								case C_MESS_REJ : vError = TOPUsMessage.C_ACK_ERROR_REJ; break;
							}
						}
						if ((vAck == null) && (vError == TOPUsMessage.C_ACK_ERROR_OK)) {
							vError = TOPUsMessage.C_ACK_ERROR_TIMEOUT; // Brak odpowiedzi
						}
						// The result is written into the request itself, where RecvAckMessage can
						// read it.
						vLogicMess.rMess._AckError = vError;
					}

					if (vLogicMess == null) {
						break;
					}
				}


				try{
					if (vLogicMess.rTyp == ELogicType.r_t_Recv) {
						if (vLogicMess.rMess._NrKomunikatu == 0) { // Komunikat bez potwierdzenia
							RecvMessage(vLogicMess.rMess, false);
							vLogicMess.rStatus = ELogicStatus.r_s_DoUsuniecia;
						} else {
							// A numbered request must get a reply; returning null throws, which
							// sends the peer a NAK instead.
							TOPUsMessage vAck = RecvMessage(vLogicMess.rMess, true);
							if (vAck == null) {throw new Exception("Brak odpowiedzi"); }
							vAck._NrKomunikatu = vLogicMess.rMess._NrKomunikatu;
							// Stored so a repeat of this request is answered from rAckMess without
							// calling RecvMessage again.
							vLogicMess.rAckMess = vAck; // Zapamietana odpowiedz
							vLogicMess.rStatus = ELogicStatus.r_s_ok;
							vLogicMess.rStatus_Time = OPUtils.GetTickCount();

							_SendMessage(vAck, false);
							vObsluzono = true;
						}

					} else if (vLogicMess.rTyp == ELogicType.r_t_Ask) {
						TOPUsMessage vAck = vLogicMess.rAckMess;
						int vError = vLogicMess.rMess._AckError;
						// On any error the handler gets a null reply and must read the request's
						// _AckError.
						if (vError != TOPUsMessage.C_ACK_ERROR_OK) vAck = null;
						RecvAckMessage(vAck, vLogicMess.rMess);
						// Unanswered or disconnected Asks are removed at once; answered ones stay
						// r_s_ok for 10 s.
						if ((vLogicMess.rAckMess == null) || (vError == TOPUsMessage.C_ACK_ERROR_DISCONNECT)) {
							vLogicMess.rStatus = ELogicStatus.r_s_DoUsuniecia;
						} else {
							vLogicMess.rStatus = ELogicStatus.r_s_ok;
							vLogicMess.rStatus_Time = OPUtils.GetTickCount();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On a handler failure the entry is dropped and an unnumbered NAK, with the
					// stack trace in field 10, goes to the peer.
					vLogicMess.rStatus = ELogicStatus.r_s_DoUsuniecia;
					
					TOPUsMessage vAck = new TOPUsMessage(C_MESS_NAK);
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					vAck.setString(10, sw.toString());
					vAck._NrKomunikatu = 0;
					_SendMessage(vAck, false);
				}
			}
		} finally {
			// doTimer_ObsluzNatychmiast runs only if at least one reply was sent;
			// doProcessMessages runs on every call, including when an Error escapes the loop.
			if (vObsluzono) {
				doTimer_ObsluzNatychmiast();
			}
			doProcessMessages();
		}
	}

	
	/**
	 * Any type not listed here becomes TOPUsError, which ClientRecvMessage answers with REJ when
	 * it is odd-numbered, so a type reaches RecvMessage only if this method or an override builds
	 * a real message for it.
	 */
	protected TOPUsMessage doCreateMessage(int iTyp) {
		TOPUsMessage result;
		switch (iTyp) {
			case C_MESS_NAK:
			case C_MESS_BUSY:
			case C_MESS_WAIT:
			case C_MESS_REJ:
				result = new TOPUsMessage(iTyp);
				break;
			default:
				result = new TOPUsError(iTyp); // Nieznany typ
				break;
		}
		return result;
	}


	/**
	 * By default this returns null, so every numbered request is answered with NAK; isAsk true
	 * means a reply is required.
	 */
	protected TOPUsMessage RecvMessage(TOPUsMessage iMessage, boolean isAsk) {
		return null;
	}

	
	/**
	 * Gets the server's reply, or null when the request carries an error in _AckError.
	 */
	protected void RecvAckMessage(TOPUsMessage iAckMessage, TOPUsMessage iReqMessage) {
	}


	/**
	 * Hook run at the end of every ProcessMessages call.
	 */
	protected void doProcessMessages() {};


	/**
	 * Hook run after a message is queued or a reply is sent.
	 */
	protected synchronized void doTimer_ObsluzNatychmiast() {};

	
	public EOPUdpClientStatus Status() {
		return fStatus;
	}

	/**
	 * Does nothing while already open. The thread starts at once and reads the address and
	 * credentials from the public fields on each connect attempt.
	 */
	public void Open() throws Throwable{
		if (fUdpSec == null) {
			fNetBuffer = new OPBytes(16384); // 16kb
			fSocket = new DatagramSocket();
			
			fUdpSec = new TOPUdpClientSession();
			fUdpSec.SprawdzajLacznoscCo = fSprawdzajLacznosc;
			fThread = new TOPUdpClientThread();
			fThread.start();
		}
	}
	
	
	/**
	 * Closing the socket first makes a blocked receive fail at once, so the thread can exit and be
	 * joined. Pending Asks are cleared without a result, and Open may be called again afterwards.
	 */
	public void Close() {
		if (fUdpSec != null) {
			fSocket.close();
			
			fStatus = EOPUdpClientStatus.statDisconnected;
			try {
				fThread.interrupt();
				fThread.join();
			} catch (InterruptedException e) {
			}
			
			fThread = null;
			
			fSocket = null;

			fUdpSec = null;
			fListMessages.clear();
			fNetBuffer = null;
		}
	}

	
	/**
	 * Needs no reply: unpiped messages go straight to the session, while piped ones are queued
	 * until no Ask on that pipe awaits a reply.
	 */
	public void SendMessageAndNil(TOPUsMessage iMessage) {
		iMessage._NrKomunikatu = 0; // Bez oczekiwania na odpowiedz
		
		if (iMessage._Potok <= 0) {
			_SendMessage(iMessage, false);
		} else {
			TOPUdpClientLogic vLogic = new TOPUdpClientLogic();
			vLogic.rTyp = ELogicType.r_t_Send;
			vLogic.rStatus = ELogicStatus.r_s_czeka_na_obsluge_wyslania;
			vLogic.rStatus_Time = OPUtils.GetTickCount();
			vLogic.rMess = iMessage;
			synchronized (this) {
				fListMessages.add(vLogic);
			}
			doTimer_ObsluzNatychmiast();
		}
	}

	/**
	 * No pipe handling here; iNow true is passed to the session's SendMessage.
	 */
	public void SendNowMessageAndNil(TOPUsMessage iMessage){ // Natychmiast wysyla
		iMessage._NrKomunikatu = 0;
		_SendMessage(iMessage, true);
	}

	/**
	 * The result comes later through RecvAckMessage during ProcessMessages. At the wrap, 65534 + 2
	 * = 65536 is above 65535, so the next number is 100, which keeps numbers even.
	 */
	public void AskMessageAndNil(TOPUsMessage iReqMessage){ // Wysyla i czeka na odpowiedz
		
		synchronized (this) {
			fNrKomunikatu += 2;
			if (fNrKomunikatu > 65535) {
				fNrKomunikatu = 100;
			}
			iReqMessage._NrKomunikatu = fNrKomunikatu;
		
		  	TOPUdpClientLogic vLogic = new TOPUdpClientLogic();
			vLogic.rLiczbaProb = C_US_MESS_LICZBA_PROB;
			vLogic.rTyp = ELogicType.r_t_Ask;
			vLogic.rStatus = ELogicStatus.r_s_czeka_na_obsluge_wyslania;
			vLogic.rStatus_Time = OPUtils.GetTickCount();
			vLogic.rMess = iReqMessage;
			fListMessages.add(vLogic);
		}
		doTimer_ObsluzNatychmiast();
	}
	

	public int SprawdzajLacznoscCo() {
		return fSprawdzajLacznosc;
	}
	
	/**
	 * Values below 1000 ms become 1000; the value goes to an open session, and Open copies it into
	 * each new one.
	 */
	public void setSprawdzajLacznoscCo(int iValue) {
		if (iValue < 1000) iValue = 1000; // Minimalnie sekunda
		fSprawdzajLacznosc = iValue;
		if (fUdpSec != null) {
			fUdpSec.SprawdzajLacznoscCo = iValue;
		}
	}
	

	/**
	 * Leaves iStat untouched while closed.
	 */
	public void getStat(TOPUdpSecStat iStat) {
		if (fUdpSec != null) {
			fUdpSec.getStat(iStat);
		}
	}
	
	
	
	/**
	 * While closed, this reports false and TimeSys reports 0.
	 */
	public boolean isTimeSys() {
		return (fUdpSec != null ? fUdpSec.isTimeSys() : false);
	}
	
	public double TimeSys() {
		return (fUdpSec != null ? fUdpSec.TimeSys() : 0);
	}
	


}
