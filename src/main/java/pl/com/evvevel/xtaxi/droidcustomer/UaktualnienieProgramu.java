/*
 * Downloads an update package into the app's private files on a background task and then opens the
 * system installer on it. The constructor and each execute call first drop a stored package that
 * is unreadable or matches the installed version, so an outdated file is not offered again.
 * execute reuses one task field and replaces it only after it finished, so at most one download
 * runs at a time; is_Pobieranie_Uaktualnienia reports whether it is running. The version to
 * download is only stored here for other code to read.
 */
package pl.com.evvevel.xtaxi.droidcustomer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UaktualnienieProgramu {
	
	/**
	 * Zero means no newer version is known; the settings screen shows its download button only
	 * when this is positive.
	 */
	private int _VerDoPobrania = 0;
	
	private UaktualnienieProgramuTask _uaktualnienieTask; 
	private int _aktualnyNrWersji;
	private Context _context;
	private String fileName = "update.apk";
	
	public UaktualnienieProgramu(Context applicationContext, int iAktualnyNrWersji) {
		_context = applicationContext;
		_aktualnyNrWersji = iAktualnyNrWersji;
		_uaktualnienieTask = new UaktualnienieProgramuTask();
		SkasujNieaktualnyPlikUpdate();
	}
	
	// Removes a previously downloaded update once it matches the installed version, or when it
	// cannot be read as a package (a download cut off midway)
	public void SkasujNieaktualnyPlikUpdate()
	{
		try{
			File tmpFile = new File(_context.getFilesDir(), fileName);
			if(tmpFile.exists())
			{
				PackageManager pm = _context.getPackageManager();
				PackageInfo pi = pm.getPackageArchiveInfo(_context.getFilesDir()+"/"+fileName, 0);
				if(pi==null || pi.versionCode==_aktualnyNrWersji)
				{
					tmpFile.delete();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public void execute(String etykietaKorporacji) {


		SkasujNieaktualnyPlikUpdate();
		
		// An AsyncTask instance can run only once, so a finished one is swapped for a fresh
		// instance first.
		if(_uaktualnienieTask.getStatus()== AsyncTask.Status.FINISHED)
		{
			_uaktualnienieTask = new UaktualnienieProgramu.UaktualnienieProgramuTask();
		}
		

		// Only a pending task is started; while one is running the call does nothing. For label
		// "ABC" the path ends in "abc/ABC.apk".
		if(_uaktualnienieTask.getStatus()== AsyncTask.Status.PENDING)
		{
			_uaktualnienieTask.execute("https://updates.example/"+ etykietaKorporacji.toLowerCase() +"/" + etykietaKorporacji + ".apk");
		}
	}


	public boolean is_Pobieranie_Uaktualnienia() {
		boolean result = false;
		if(_uaktualnienieTask!=null)
		{
			if(_uaktualnienieTask.getStatus()== AsyncTask.Status.RUNNING)
			{
				result= true;
			}
		}
		return result;
	}

	public void set_VerDoPobrania(int _VerDoPobrania) {
		this._VerDoPobrania = _VerDoPobrania;
	}

	public int get_VerDoPobrania() {
		return _VerDoPobrania;
	}


	private class UaktualnienieProgramuTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			try {

				File tmpFile = new File(_context.getFilesDir(), fileName);

				// A package kept from an earlier call (its version differs from the installed one)
				// skips the download and goes straight to the installer.
				if (!tmpFile.exists()) {

					URL url = new URL(params[0]);

					HttpURLConnection c = (HttpURLConnection) url.openConnection();
					c.setRequestMethod("GET");
					c.setDoOutput(true);
					c.connect();

					BufferedInputStream in = new BufferedInputStream(c.getInputStream());

					FileOutputStream fos = _context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
					BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);

					byte[] data = new byte[1024];

					int x = 0;
					// Copies 1024-byte chunks until read returns -1 at end of stream.
					while ((x = in.read(data)) != -1) {
						bos.write(data, 0, x);
					}
					bos.flush();
					bos.close();
					fos.close();
					in.close();
				}

				tmpFile = new File(_context.getFilesDir(), fileName);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(tmpFile), "application/vnd.android.package-archive");
				// The flag is needed because the activity is started from a Context rather than an
				// Activity.
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				_context.startActivity(install);
			}catch (Exception e) {
				// Any failure is only logged and the task ends without starting the installer.
				Log.e("UpdateAPP", "Update error! " + e.getMessage());
			}

			return null;
		}


	}
}
