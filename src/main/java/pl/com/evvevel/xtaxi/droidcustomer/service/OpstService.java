/*
 * Declares the order-server contract. Session state can be queried and a session started with
 * WyslijInitRequest. Requests for arrival time, order status, placing an order and cancelling
 * return void. Results are delivered only through the one-method listener interfaces, each
 * registered with its own setter. The service also exposes connection lifecycle calls (connect,
 * release, isOpstClientConnected), server time, database-file setup and order-tracking control.
 */
package pl.com.evvevel.xtaxi.droidcustomer.service;

import java.util.GregorianCalendar;

import pl.com.evvevel.xtaxi.droidcustomer.DroidApplication;
import pl.com.evvevel.xtaxi.droidcustomer.dto.CzasDojazdu;
import pl.com.evvevel.xtaxi.droidcustomer.dto.DroidAdressVO;
import pl.com.evvevel.xtaxi.droidcustomer.dto.OrderDetailsVO;
import pl.com.evvevel.xtaxi.droidcustomer.dto.OrderResultVO;

public interface OpstService {

	public boolean isSesjaZainicjowana();

	public boolean isSesjaNiezainicjowana();

	/**
	 * Returns the session state as a raw int, separate from the two boolean checks.
	 */
	public int get_stanSesji();

	public void WyslijInitRequest();

	public void setOnZainicjowanoSesjeListener(OnZainicjowanoSesjeListener listener);

	public interface OnZainicjowanoSesjeListener {

		public void onZainicjowanoSesje();

	}

	/**
	 * Returns nothing; the outcome comes back through OnCzasDojazduListener or
	 * OnOdmowaCzasuDojazduListener.
	 */
	public void pobierzCzasDojazdu(DroidAdressVO droidAdressVO, OrderDetailsVO orderDetailsVO);

	public void setOnCzasDojazduListener(OnCzasDojazduListener listener);

	public interface OnCzasDojazduListener {

		public void onCzasDojazdu(CzasDojazdu czasDojazdu);

	}

	public void setOnOdmowaCzasuDojazduListener(OnOdmowaCzasuDojazduListener listener);

	public interface OnOdmowaCzasuDojazduListener {

		/**
		 * A refusal carries only an int and no arrival-time object.
		 */
		public void onOdmowaCzasuDojazdu(int idPrzyczyna);

	}

	/**
	 * Orders are identified by a String uuid, the same key that anulujZamowienie takes.
	 */
	public void pobierzStanZamowienia(String uuid);

	public void setOnStanZamowieniaListener(OnStanZamowieniaListener listener);

	public interface OnStanZamowieniaListener {

		public void onWynikStanZamowienia(OrderResultVO orderResultVO);

	}

	/**
	 * Unlike the other requests, this one takes the application object explicitly along with the
	 * address and order details.
	 */
	public void doOrderTaxi(DroidApplication droidApplication, DroidAdressVO adresVO, OrderDetailsVO orderDetailsVO);

	public void setOnWynikZamowienieListener(OnWynikZamowienieListener listener);

	public interface OnWynikZamowienieListener {

		public void onWynikZamowienie(OrderResultVO orderResultVO);

	}

	public void setOnZamowienieInfoListener(OnZamowienieInfoListener listener);

	/**
	 * Receives the same OrderResultVO type as OnWynikZamowienieListener, so both can share result
	 * handling.
	 */
	public interface OnZamowienieInfoListener {

		public void onZamowienieInfo(OrderResultVO orderResultVO);

	}

	public void anulujZamowienie(String uuid);

	public void setOnAnulacjaZamowieniaListener(OnAnulacjaZamowieniaListener listener);

	public interface OnAnulacjaZamowieniaListener {

		/**
		 * Cancellation reports only an int.
		 */
		public void onWynikAnulacjaZamowienia(int idPowod);

	}

	public GregorianCalendar getServerTime();

	public void initializeDatabaseFile(DroidApplication droidApplication);

	public boolean isOpstClientConnected();

	public void connect();

	public void release();

	public void cancelCurrentOrderTracking();

	public void orderExecutionFinished();
}
