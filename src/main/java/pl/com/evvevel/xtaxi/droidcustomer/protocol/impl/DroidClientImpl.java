/*
 * Connects the customer app's UDP protocol client to the app's listeners. Incoming type codes are
 * first turned into typed message objects by doCreateMessage. Unsolicited server messages go to
 * RecvMessage, which answers an OrderInfoUpdate with an Ack. Replies to the client's own requests
 * go to RecvAckMessage, which picks a listener by the class of the original request. Each listener
 * slot is set independently and may stay null, in which case that event is dropped.
 */
package pl.com.evvevel.xtaxi.droidcustomer.protocol.impl;

import android.util.Log;

import com.googlecode.androidannotations.annotations.EBean;

import pl.com.evvevel.droid.utils.TOPUdpClient;
import pl.com.evvevel.droid.utils.TOPUsMessage;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidClient;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.DroidMessageType;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.Ack;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.CheckOrderRequest;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.CheckOrderResponse;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.InitRequest;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.InitResponse;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.OrderInfoUpdate;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.OrderTaxiRequest;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.OrderTaxiResponse;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.ZamowienieAnulowanie_0x48;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.ZamowienieAnulowanie_Wynik_0x49;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.ZamowieniePobierzInfo_0x44;
import pl.com.evvevel.xtaxi.droidcustomer.protocol.message.ZamowieniePobierzInfo_Wynik_0x45;

@EBean
public class DroidClientImpl extends TOPUdpClient implements DroidClient {

	/**
	 * Each slot holds at most one listener; a setter replaces the previous one, and null, the
	 * default, silently drops events of that kind.
	 */
	private OnWynikInicjacjiSesjiListener wynikInicjacjiSesjiListener = null;
	private OnWynikCzasuDojazduListener wynikCzasuDojazduListener = null;
	private OnZamowienieInfoListener zamowienieInfoListener = null;
	private OnWynikZamowienieListener wynikZamowienieListener = null;
	private OnWynikStanZamowieniaListener wynikStanZamowieniaListener = null;
	private OnWynikAnulacjiZamowieniaListener wynikAnulacjiZamowieniaListener = null;

	@Override
	public void setOnWynikInicjacjiSesjiListener(OnWynikInicjacjiSesjiListener listener) {
		wynikInicjacjiSesjiListener = listener;
	}

	@Override
	public void setOnWynikCzasuDojazduListener(OnWynikCzasuDojazduListener listener) {
		wynikCzasuDojazduListener = listener;
	}

	@Override
	public void setOnZamowienieInfoListener(OnZamowienieInfoListener listener) {
		zamowienieInfoListener = listener;
	}

	@Override
	public void setOnWynikZamowienieListener(OnWynikZamowienieListener listener) {
		wynikZamowienieListener = listener;
	}

	@Override
	public void setOnWynikStanZamowieniaListener(OnWynikStanZamowieniaListener listener) {
		wynikStanZamowieniaListener = listener;
	}

	@Override
	public void setOnWynikAnulacjiZamowieniaListener(OnWynikAnulacjiZamowieniaListener listener) {
		wynikAnulacjiZamowieniaListener = listener;
	}

	@Override
	protected TOPUsMessage RecvMessage(TOPUsMessage message, boolean isRequest) {
		Log.d("", "RecvMessage");
		Log.d("", "message: " + message);
		Log.d("", "isRequest: " + isRequest);
		TOPUsMessage response = null;
		if (message instanceof OrderInfoUpdate) {
			// Copied to a local so a setter running meanwhile cannot null the field between the
			// check and the call.
			OnZamowienieInfoListener listener = zamowienieInfoListener;
			if (listener != null) {
				listener.onZamowienieInfo((OrderInfoUpdate) message);
			}
			// The Ack is built even when no listener is set, so the server's update is
			// acknowledged either way.
			response = new Ack();
		}
		return response;
	}

	@Override
	protected synchronized void RecvAckMessage(TOPUsMessage response, TOPUsMessage originalRequest) {
		Log.d("", "RecvAckMessage");
		Log.d("", "response: " + response);
		Log.d("", "originalRequest: " + originalRequest);

		// Dispatch keys on the original request's class and casts the response to its counterpart;
		// for example, a reply to a CheckOrderRequest reaches wynikCzasuDojazduListener as a
		// CheckOrderResponse. A response of any other class throws ClassCastException, and replies
		// to request types without a branch are ignored.
		if (originalRequest instanceof InitRequest) {
			if (wynikInicjacjiSesjiListener != null) {
				wynikInicjacjiSesjiListener.onWynikInicjacjiSesji((InitResponse) response);
			}
		} else if (originalRequest instanceof OrderTaxiRequest) {
			if (wynikZamowienieListener != null) {
				wynikZamowienieListener.onWynikZamowienie((OrderTaxiResponse) response,
						(OrderTaxiRequest) originalRequest);
			}
		} else if (originalRequest instanceof CheckOrderRequest) {
			if (wynikCzasuDojazduListener != null) {
				wynikCzasuDojazduListener.onWynikCzasuDojazdu((CheckOrderResponse) response,
						(CheckOrderRequest) originalRequest);
			}
		} else if (originalRequest instanceof ZamowieniePobierzInfo_0x44) {
			if (wynikStanZamowieniaListener != null) {
				wynikStanZamowieniaListener.onWynikStanZamowienia((ZamowieniePobierzInfo_Wynik_0x45) response,
						(ZamowieniePobierzInfo_0x44) originalRequest);
			}
		} else if (originalRequest instanceof ZamowienieAnulowanie_0x48) {
			if (wynikAnulacjiZamowieniaListener != null) {
				wynikAnulacjiZamowieniaListener.onWynikAnulacjiZamowienia((ZamowienieAnulowanie_Wynik_0x49) response,
						(ZamowienieAnulowanie_0x48) originalRequest);
			}
		}
	}

	@Override
	protected TOPUsMessage doCreateMessage(int messageTypeCode) {
		Log.d("", "doCreateMessage");
		Log.d("", "type: " + messageTypeCode);
		TOPUsMessage message;
		switch (DroidMessageType.valueOf(messageTypeCode)) {
		case INIT_RESPONSE:
			message = new InitResponse();
			break;
		case CHECK_ORDER_RESPONSE:
			message = new CheckOrderResponse();
			break;
		case ORDER_TAXI_RESPONSE:
			message = new OrderTaxiResponse();
			break;
		case ZamowieniePobierzInfo_Wynik_0x45:
			message = new ZamowieniePobierzInfo_Wynik_0x45();
			break;
		case ORDER_INFO_UPDATE:
			message = new OrderInfoUpdate();
			break;
		case ZamowienieAnulowanie_0x48:
			message = new ZamowienieAnulowanie_0x48();
			break;
		case ZamowienieAnulowanie_Wynik_0x49:
			message = new ZamowienieAnulowanie_Wynik_0x49();
			break;
		// Codes this client does not know are handed to TOPUdpClient's own factory.
		default:
			Log.d("", "Received message of unknown type: " + messageTypeCode);
			message = super.doCreateMessage(messageTypeCode);
		}
		return message;
	}
}
