/*
 * Declares the client side of the taxi protocol. It covers opening and closing the connection, its
 * status and time, processing messages and passing an outgoing TOPUsMessage to AskMessageAndNil.
 * It also has one callback interface and one setter for each kind of incoming reply.
 */
package pl.com.evvevel.xtaxi.droidcustomer.protocol;

import pl.com.evvevel.droid.utils.EOPUdpClientStatus;
import pl.com.evvevel.droid.utils.TOPUsMessage;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.CheckOrderRequest;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.CheckOrderResponse;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.InitResponse;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.OrderInfoUpdate;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.OrderTaxiRequest;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.OrderTaxiResponse;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.ZamowienieAnulowanie_0x48;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.ZamowienieAnulowanie_Wynik_0x49;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.ZamowieniePobierzInfo_0x44;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.ZamowieniePobierzInfo_Wynik_0x45;

public interface DroidClient {

	/**
	 * Declared to throw Throwable, so callers must catch Throwable and not only Exception.
	 */
	public abstract void Open() throws Throwable;

	public abstract void Close();

	public abstract double TimeSys();

	public abstract EOPUdpClientStatus Status();

	public abstract void ProcessMessages();

	public abstract void AskMessageAndNil(TOPUsMessage iMessage);

	public interface OnWynikInicjacjiSesjiListener {
		public void onWynikInicjacjiSesji(InitResponse odpowiedz);
	}

	/**
	 * The listeners for order checks, orders, order status and cancellation receive the request
	 * being answered alongside the reply, so both can be matched. Session init and order info
	 * updates pass only the incoming message.
	 */
	public interface OnWynikCzasuDojazduListener {
		public void onWynikCzasuDojazdu(CheckOrderResponse odpowiedz, CheckOrderRequest zapytanie);
	}

	public interface OnWynikZamowienieListener {
		public void onWynikZamowienie(OrderTaxiResponse odpowiedz, OrderTaxiRequest zapytanie);
	}

	public interface OnWynikStanZamowieniaListener {
		public void onWynikStanZamowienia(ZamowieniePobierzInfo_Wynik_0x45 wynik, ZamowieniePobierzInfo_0x44 zapytanie);
	}

	public interface OnWynikAnulacjiZamowieniaListener {
		public void onWynikAnulacjiZamowienia(ZamowienieAnulowanie_Wynik_0x49 wynik, ZamowienieAnulowanie_0x48 zapytanie);
	}

	/**
	 * Receives an OrderInfoUpdate with no request attached, unlike the reply listeners above.
	 */
	public interface OnZamowienieInfoListener {
		public void onZamowienieInfo(OrderInfoUpdate zamowienieInfo);
	}

	/**
	 * There is one setter for each listener interface declared above.
	 */
	void setOnWynikInicjacjiSesjiListener(OnWynikInicjacjiSesjiListener listener);

	void setOnWynikCzasuDojazduListener(OnWynikCzasuDojazduListener listener);

	void setOnWynikZamowienieListener(OnWynikZamowienieListener listener);

	void setOnWynikStanZamowieniaListener(OnWynikStanZamowieniaListener listener);

	void setOnWynikAnulacjiZamowieniaListener(OnWynikAnulacjiZamowieniaListener listener);

	void setOnZamowienieInfoListener(OnZamowienieInfoListener listener);

}
