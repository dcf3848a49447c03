/*
 * Preloads a fixed set of raw sound resources into a SoundPool and plays them by enum kind. The
 * constructor loads one sound for each RodzajeJingli constant and stores its pool id under the
 * constant's ordinal. Play passes that ordinal to playSound, which looks up the pool id and scales
 * the volume from the current music-stream level.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import pl.com.evvevel.xtaxi.droidcustomer.mptw.R;

public class Jingle {
	
	public enum RodzajeJingli {
		beep,
		zmianaStatusuZlecenia,
		anulacja,
		wybilTerminRealizacji,
		utrataLacznosci
	}
	private SoundPool soundPool;
	/**
	 * Maps each enum ordinal to the sound id returned by load; every constant has an entry, so a
	 * lookup from Play always finds one.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	private Context context;
	public Jingle(Context iContext) {
		context=iContext;
		// At most 4 sounds play at once, on the music stream.
		soundPool=new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(RodzajeJingli.beep.ordinal(),soundPool.load(context, R.raw.opstbeep, 1));  
		soundPoolMap.put(RodzajeJingli.zmianaStatusuZlecenia.ordinal(),soundPool.load(context, R.raw.zmiana_statusu, 1));
		soundPoolMap.put(RodzajeJingli.anulacja.ordinal(),soundPool.load(context, R.raw.anulacja, 1));
		soundPoolMap.put(RodzajeJingli.wybilTerminRealizacji.ordinal(),soundPool.load(context, R.raw.minal_termin, 1));
		soundPoolMap.put(RodzajeJingli.utrataLacznosci.ordinal(),soundPool.load(context, R.raw.utrata_lacznosci, 1));
	}
	
	private int playSound(int sound, int loop) {

		AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Twice the stream's fraction of its maximum: current 5 of max 15 gives 2*5/15 = 0.67 for
		// both channels.
		float volume = 2.0f * streamVolumeCurrent / streamVolumeMax;
		// Priority 1 at normal rate 1f; loop 0 plays the sound once. The returned stream id is
		// discarded by Play.
		return soundPool.play(soundPoolMap.get(sound), volume, volume, 1, loop, 1f);
	}
	
	public void Play(RodzajeJingli iRodzaj) {
			playSound(iRodzaj.ordinal(),0); //ordinal start from 0 
	}

}
