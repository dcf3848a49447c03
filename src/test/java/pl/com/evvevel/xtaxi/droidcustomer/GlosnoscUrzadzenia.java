package pl.com.evvevel.xtaxi.droidcustomer;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/** The device's part that Robolectric leaves out: a volume step moves the stream's volume. */
@Implements(AudioManager.class)
public class GlosnoscUrzadzenia extends ShadowAudioManager {
	@Implementation
	protected void adjustStreamVolume(int stream, int kierunek, int flagi) {
		// The direction is added to the current volume and the result is held within the stream's
		// minimum and maximum, so raising at the maximum leaves it unchanged.
		setStreamVolume(stream, Math.max(getStreamMinVolume(stream), Math.min(getStreamMaxVolume(stream), getStreamVolume(stream) + kierunek)), flagi);
	}
}
