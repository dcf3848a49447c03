/*
 * Builds the app's modal alert dialogs from a DialogType. There are two kinds: yes/no questions,
 * whose YES button runs an action on the calling activity or the application object, and
 * one-button notices. Message texts come from string-resource fields that AndroidAnnotations fills
 * in when the bean is created, and droidApplication is injected the same way, so the factory must
 * be obtained as an injected bean. Each factory method starts from a non-cancelable
 * AlertDialog.Builder, picks the content by switching on the type, and throws
 * IllegalArgumentException for any type it has no branch for. Several branches cast the caller to
 * NewOrderActivity, so those types may only be requested from that activity.
 */
package pl.com.evvevel.xtaxi.droidcustomer.dialog.impl;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.res.StringRes;

import pl.com.evvevel.xtaxi.droidcustomer.DroidApplication;
import pl.com.evvevel.xtaxi.droidcustomer.NewOrderActivity;
import pl.com.evvevel.xtaxi.droidcustomer.mptw.R;
import pl.com.evvevel.xtaxi.droidcustomer.dialog.DialogFactory;
import pl.com.evvevel.xtaxi.droidcustomer.dialog.DialogType;

/**
 * Enhanced bean: the generated subclass injects the annotated fields below, and an instance made
 * with plain new would leave them all null.
 */
@EBean
public class DialogFactoryImpl implements DialogFactory {
	
	/**
	 * The application object supplies the version offered for download and starts the update.
	 */
	@Bean(DroidApplication.class)
	DroidApplication droidApplication;
	
	/**
	 * Button labels shared by every dialog built here.
	 */
	@StringRes(R.string.OK) String OK;
	@StringRes(R.string.YES) String YES;
	@StringRes(R.string.NO) String NO;
	
	/**
	 * Used as a String.format template, which the NOWA_WERSJA_DO_POBRANIA branch fills with the
	 * version to download.
	 */
	@StringRes(R.string.Czy_pobrac_nowa_wersje_programu) 
	String Czy_pobrac_nowa_wersje_programu;
	@StringRes(R.string.System_pobierze_uaktualnienie_i_powiadomi_o_dalszych_krokach) 
	String System_pobierze_uaktualnienie_i_powiadomi_o_dalszych_krokach;
	@StringRes(R.string.Czy_ponowic_zapytanie_o_prognoze_czasu_dojazdu) 
	String Czy_ponowic_zapytanie_o_prognoze_czasu_dojazdu;
	@StringRes(R.string.Czy_ponowic_wysylke_zamowienia) 
	String Czy_ponowic_wysylke_zamowienia;
	@StringRes(R.string.NIEDOKLADNA_POZYCJA_GPS_MESSAGE) 
	String NIEDOKLADNA_POZYCJA_GPS_MESSAGE;
	@StringRes(R.string.OPST_UNAVAILABLE_WARNING) 
	String OPST_UNAVAILABLE_WARNING;
	@StringRes(R.string.WYLACZONY_GPS_MESSAGE) 
	String WYLACZONY_GPS_MESSAGE;
	@StringRes(R.string.Wystapily_problemy_komunikacyjne) 
	String Wystapily_problemy_komunikacyjne;
	@StringRes(R.string.WYLACZONY_SERVIS_LOKALIZACYJNY_GOOGLE_PYTANIE) 
	String WYLACZONY_SERVIS_LOKALIZACYJNY_GOOGLE_PYTANIE;
	
	@StringRes(R.string.CANNOT_MAKE_ORDER_NO_NETWORK) 
	String CANNOT_MAKE_ORDER_NO_NETWORK;
	
	@StringRes(R.string.EXIT_APPLICATION_DIALOG_MESSAGE) 
	String EXIT_APPLICATION_DIALOG_MESSAGE;
	@StringRes(R.string.EXIT_APPLICATION_STOP_TRACKING_DIALOG_MESSAGE) 
	String EXIT_APPLICATION_STOP_TRACKING_DIALOG_MESSAGE;
	
	@StringRes(R.string.INCOMPLETE_USER_REGISTER_DATA_MESSAGE) 
	String INCOMPLETE_USER_REGISTER_DATA_MESSAGE;
	@StringRes(R.string.NAME_TOO_SHORT_MESSAGE) 
	String NAME_TOO_SHORT_MESSAGE;
	@StringRes(R.string.NIEWYPELNIONE_UWAGI_MESSAGE) 
	String NIEWYPELNIONE_UWAGI_MESSAGE;
	@StringRes(R.string.NO_CORPORATION_AVAILABLE_MESSAGE) 
	String NO_CORPORATION_AVAILABLE_MESSAGE;
	
	@StringRes(R.string.ONLINE_ORDER_UNAVAILABLE_MESSAGE) 
	String ONLINE_ORDER_UNAVAILABLE_MESSAGE;
	
	@StringRes(R.string.ORDER_KRYTERIA) 
	String ORDER_KRYTERIA;
	
	@StringRes(R.string.ORDER_REJECTED_MESSAGE) 
	String ORDER_REJECTED_MESSAGE;
	@StringRes(R.string.ORDER_TRACKING_ZEZWOLENIE_NA_ANULACJE_PYTANIE) 
	String ORDER_TRACKING_ZEZWOLENIE_NA_ANULACJE_PYTANIE;
	@StringRes(R.string.ORDER_TRACKING_PROBLEM_KOMUNIKACYJNY_ANULACJA_KOMUNIKAT) 
	String ORDER_TRACKING_PROBLEM_KOMUNIKACYJNY_ANULACJA_KOMUNIKAT;
	@StringRes(R.string.ORDER_TRACKING_ANULACJA_NIEWYKONALNA_KOMUNIKAT) 
	String ORDER_TRACKING_ANULACJA_NIEWYKONALNA_KOMUNIKAT;
	@StringRes(R.string.ORDER_TRACKING_ANULACJA_WYKONANA_KOMUNIKAT) 
	String ORDER_TRACKING_ANULACJA_WYKONANA_KOMUNIKAT;
	@StringRes(R.string.ORDER_TRACKING_ABORTED_MESSAGE) 
	String ORDER_TRACKING_ABORTED_MESSAGE;
	@StringRes(R.string.ORDER_TRACKING_FINISHED_MESSAGE) 
	String ORDER_TRACKING_FINISHED_MESSAGE;
	@StringRes(R.string.ABORT_ORDER_TRACKING_MESSAGE) 
	String ABORT_ORDER_TRACKING_MESSAGE;
	/**
	 * Filled from the ORDER_TRACKING_ABORTED resource and shown for the ORDER_TRACKING_CANCELLED
	 * type.
	 */
	@StringRes(R.string.ORDER_TRACKING_ABORTED)
	String ORDER_STATUS_CANCELLED;
	
	@StringRes(R.string.PHONE_NUMBER_TOO_SHORT_MESSAGE) 
	String PHONE_NUMBER_TOO_SHORT_MESSAGE;
	
	@StringRes(R.string.SELECT_ADRESS_ADRES_HISTORYCZNY_POZA_OBSLUGIWANYM_OBSZAREM) 
	String SELECT_ADRESS_ADRES_HISTORYCZNY_POZA_OBSLUGIWANYM_OBSZAREM;
	@StringRes(R.string.ORDER_DETAILS_ODRZUCONA_OBSLUGA_ZAMOWIENIA) 
	String ORDER_DETAILS_ODRZUCONA_OBSLUGA_ZAMOWIENIA;
	@StringRes(R.string.ORDER_DETAILS_ODRZUCONA_OBSLUGA_ZAMOWIENIA_Z_POWODU_CECH) 
	String ORDER_DETAILS_ODRZUCONA_OBSLUGA_ZAMOWIENIA_Z_POWODU_CECH	;
	
	@StringRes(R.string.USER_REGISTERED_MESSAGE) 
	String USER_REGISTERED_MESSAGE;

	/**
	 * Returns a two-button dialog whose YES handler runs the action tied to dialogType. NO only
	 * closes it, except in the two communication-problem cases. A new DialogType needs a case here
	 * or in createOkDialog, or it ends in the default branch's exception.
	 */
	@Override
	public Dialog createYesOrNoDialog(final DialogType dialogType, final Activity caller) {
		Builder builder = new Builder(caller);
		// Non-cancelable, so Back and outside touches do not close the dialog and the user must
		// answer YES or NO.
		builder.setCancelable(false);
		switch(dialogType) {
		
		// Retry of a failed order: the message joins two resource sentences with a space, and YES
		// sends the order again through the activity.
		case ORDER_DEATAILS_PROBLEM_KOMUNIKACYJNY_ZAMOWIENIE:
			builder
				.setMessage(Wystapily_problemy_komunikacyjne + " " +Czy_ponowic_wysylke_zamowienia)
				.setPositiveButton(YES, new DialogInterface.OnClickListener() {
					// The cast happens at click time, so a caller that is not a NewOrderActivity
					// fails with ClassCastException only when YES is pressed.
					public void onClick(DialogInterface dialog, int id) {
						((NewOrderActivity)caller).doOrderTaxi();
					}
				})
				.setNegativeButton(NO, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Declining the retry closes the dialog first and then leaves the screen
						// through the activity's back handling.
						dialog.cancel();
						((NewOrderActivity)caller).onBackPressed();					
					}
				});
			break;
			
		// Same pattern as the order retry, but YES repeats the arrival-time estimate request in
		// the background.
		case ORDER_DEATAILS_PROBLEM_KOMUNIKACYJNY_CZAS_DOJAZDU:
			builder
				.setMessage(Wystapily_problemy_komunikacyjne + " " +Czy_ponowic_zapytanie_o_prognoze_czasu_dojazdu)
				.setPositiveButton(YES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						((NewOrderActivity)caller).updateArrivalTimesInBackground();
					}
				})
				.setNegativeButton(NO, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						((NewOrderActivity)caller).onBackPressed();
					}
				});
			break;
			
		case ORDER_TRACKING_ZEZWOLENIE_NA_ANULACJE:
			builder
				.setMessage(ORDER_TRACKING_ZEZWOLENIE_NA_ANULACJE_PYTANIE)
				.setPositiveButton(YES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						((NewOrderActivity)caller).doAnulujZlecenie();
					}
				})
				.setNegativeButton(NO, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();					
					}
				});
			break;
			
		// YES ends the whole process, not just the calling activity.
		case EXIT_APPLICATION:
			builder
				.setMessage(EXIT_APPLICATION_DIALOG_MESSAGE)
				.setPositiveButton(YES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// onClick runs on the UI thread, so the following sleep blocks that thread
						// for one second after finish is requested. System.exit(0) then terminates
						// the process.
						caller.finish();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ex) {
							// An interrupted sleep is only logged, and the exit still follows.
							Log.e(getClass().getCanonicalName(), ex.getMessage(), ex);
						}
						System.exit(0);
					}
				})
				.setNegativeButton(NO, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			break;
			
		// The exit sequence is the same as for EXIT_APPLICATION; only the message text differs.
		case EXIT_APPLICATION_AND_STOP_TRACKING:
			builder
				.setMessage(EXIT_APPLICATION_STOP_TRACKING_DIALOG_MESSAGE)
				.setPositiveButton(YES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						caller.finish();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ex) {
							Log.e(getClass().getCanonicalName(), ex.getMessage(), ex);
						}
						System.exit(0);
					}
				})
				.setNegativeButton(NO, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			break;
			
		case ABORT_ORDER_TRACKING:
			// Unlike the other branches, the cast is done while building, so a wrong caller type
			// fails before any dialog exists.
			final NewOrderActivity newOrderActivity = (NewOrderActivity)caller;
			builder
				.setMessage(ABORT_ORDER_TRACKING_MESSAGE)
				.setPositiveButton(YES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						newOrderActivity.abortOrderTrackingAndMoveToSelectAdressState();						
					}
				})
				.setNegativeButton(NO, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			break;
			
		// Offers an update. The version from droidApplication is formatted into the question, and
		// then the follow-up sentence and a closing period are appended.
		case NOWA_WERSJA_DO_POBRANIA:
			builder.setMessage(
					String.format(
							Czy_pobrac_nowa_wersje_programu, 
							droidApplication.get_VerDoPobrania()) 
							+ " " + System_pobierze_uaktualnienie_i_powiadomi_o_dalszych_krokach + ".")
				.setPositiveButton(YES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Starting the update is left entirely to the application object.
						droidApplication.Aktualizacja();
					}
				})
				.setNegativeButton(NO, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			break;
			
		// YES asks the activity to turn on Google's location service.
		case WYLACZONY_SERVIS_LOKALIZACYJNY_GOOGLE:
			builder
				.setMessage(WYLACZONY_SERVIS_LOKALIZACYJNY_GOOGLE_PYTANIE)
				.setPositiveButton(YES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						((NewOrderActivity)caller).WlaczGoogleLocationService();
					}
				})
				.setNegativeButton(NO, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			break;

		default:
			throw new IllegalArgumentException("Unknown dialogType in createYesOrNoDialog: " + dialogType);
		
		}
		
		return builder.create();
		
	}

	/**
	 * Builds a one-button notice. Each branch keeps the default OK handler set below unless it
	 * sets its own. KRYTERIA_ZLECENIA is the only branch that shows a checklist instead of a
	 * message, and the only one that can return null.
	 */
	@Override
	public Dialog createOkDialog(final DialogType dialogType, final Activity caller) {		
		Builder builder = new Builder(caller);
		builder.setCancelable(false);
		// The default OK closes the dialog, then calls removeDialog with the type's id. This drops
		// the Activity's cached managed dialog, so the next showDialog for that id builds the
		// dialog again.
		builder
			.setPositiveButton(OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					caller.removeDialog(dialogType.getType());
				}
			});
		
		switch(dialogType) {
		
		case USER_REGISTERED:
			builder.setMessage(USER_REGISTERED_MESSAGE);
			break;
			
		case CANNOT_MAKE_ORDER_NO_NETWORK:
			builder.setMessage(CANNOT_MAKE_ORDER_NO_NETWORK);
			break;
			
		case OPST_UNAVAILABLE:
			builder.setMessage(OPST_UNAVAILABLE_WARNING);
			break;
			
		case NO_CORPORATION_AVAILABLE:
			builder.setMessage(NO_CORPORATION_AVAILABLE_MESSAGE);
			break;
			
		case INCOMPLETE_USER_REGISTER_DATA:
			builder.setMessage(INCOMPLETE_USER_REGISTER_DATA_MESSAGE);
			break;
			
		case ORDER_TRACKING_ABORTED:
			builder.setMessage(ORDER_TRACKING_ABORTED_MESSAGE);
			// A second setPositiveButton replaces the default button, and this handler does the
			// same close-and-remove.
			builder.setPositiveButton(OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					caller.removeDialog(dialogType.getType());
				}
			});
			break;
				
		case ORDER_TRACKING_FINISHED:
			builder.setMessage(ORDER_TRACKING_FINISHED_MESSAGE);
			builder.setPositiveButton(OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					caller.removeDialog(dialogType.getType());
				}
			});
			break;
			
		case PHONE_NUMBER_TOO_SHORT:
			builder.setMessage(PHONE_NUMBER_TOO_SHORT_MESSAGE);
			break;
			
		case ONLINE_ORDER_UNAVAILABLE:
			builder.setMessage(ONLINE_ORDER_UNAVAILABLE_MESSAGE);
			break;
		
		// Checklist of criteria for choosing the car. It requires a NewOrderActivity caller, and
		// the cast fails here for any other activity.
		case KRYTERIA_ZLECENIA:			
			final NewOrderActivity newOrderActivity = (NewOrderActivity)caller;
			// With no criteria list there is nothing to show, and the method returns null instead
			// of a dialog, so callers must accept a null result for this type.
			if(!newOrderActivity.get_kryteriaWyboruWozu().is_listaKryteriow()) {
				return null;
			}
			// The labels and the boolean array are handed to the dialog, which writes each check
			// toggle into that array. That is why the listener below has an empty body.
			builder.setMultiChoiceItems(
            		newOrderActivity.get_kryteriaWyboruWozu().get_listaOpisowCech(), 
            		newOrderActivity.get_kryteriaWyboruWozu().get_selections(), 
                    new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {							
						}
					});
			builder.setPositiveButton(OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The selections are reported to the activity before the dialog is closed and
					// removed, so the next opening is built again from the activity's current
					// state.
					newOrderActivity.WybranoKryteria();
					dialog.cancel();
					caller.removeDialog(dialogType.getType());
				}
			});
			break;
			
		case NIEWYPELNIONE_UWAGI:
			builder.setMessage(NIEWYPELNIONE_UWAGI_MESSAGE);
			break;
			
		case NIEDOKLADNA_POZYCJA_GPS:
			builder.setMessage(NIEDOKLADNA_POZYCJA_GPS_MESSAGE);
			break;
			
		case WYLACZONY_GPS:
			builder.setMessage(WYLACZONY_GPS_MESSAGE);
			break;
			
		// The message comes from ORDER_STATUS_CANCELLED, and the OK handler is again the
		// close-and-remove one.
		case ORDER_TRACKING_CANCELLED:
			builder.setMessage(ORDER_STATUS_CANCELLED);
			builder.setPositiveButton(OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					caller.removeDialog(dialogType.getType());
				}
			});
			break;
		
		case NAME_TOO_SHORT:
			builder.setMessage(NAME_TOO_SHORT_MESSAGE);
			break;
			
		case ODMOWA_PRZYJECIA_ZLECENIA:
			builder.setMessage(ORDER_REJECTED_MESSAGE);
			break;
			
		case ORDER_TRACKING_ANULACJA_NIEWYKONALNA:
			builder.setMessage(ORDER_TRACKING_ANULACJA_NIEWYKONALNA_KOMUNIKAT);
			break;
			
		case ORDER_TRACKING_PROBLEM_KOMUNIKACYJNY_ANULACJA:
			builder.setMessage(ORDER_TRACKING_PROBLEM_KOMUNIKACYJNY_ANULACJA_KOMUNIKAT);
			break;
			
		case ORDER_TRACKING_ANULACJA_WYKONANA:
			builder.setMessage(ORDER_TRACKING_ANULACJA_WYKONANA_KOMUNIKAT);
			break;
			
		case SELECT_ADRESS_ADRES_HISTORYCZNY_POZA_OBSLUGIWANYM_OBSZAREM:
			builder.setMessage(SELECT_ADRESS_ADRES_HISTORYCZNY_POZA_OBSLUGIWANYM_OBSZAREM);
			break;
			
		case ORDER_DETAILS_ODRZUCONA_OBSLUGA_ZAMOWIENIA:
			builder.setMessage(ORDER_DETAILS_ODRZUCONA_OBSLUGA_ZAMOWIENIA);
			break;
			
		case ORDER_DETAILS_ODRZUCONA_OBSLUGA_ZAMOWIENIA_Z_POWODU_CECH:
			builder.setMessage(ORDER_DETAILS_ODRZUCONA_OBSLUGA_ZAMOWIENIA_Z_POWODU_CECH);
			break;
			
		// Types handled only by createYesOrNoDialog also end up here, so each type must be
		// requested from its matching method.
		default:
			throw new IllegalArgumentException("Unknown dialogType in createOkDialog: " + dialogType);
		}
		// The dialog is only created here; showing it is up to the caller.
		return builder.create();
	}
	
}
