/*
 * Contract for building OK-only and yes-or-no dialogs for an Activity, chosen by DialogType.
 */
package pl.com.evvevel.xtaxi.droidcustomer.dialog;

import android.app.Activity;
import android.app.Dialog;

public interface DialogFactory {
	Dialog createOkDialog(DialogType dialogType, Activity activity);
	Dialog createYesOrNoDialog(DialogType dialogType, Activity activity);
}
