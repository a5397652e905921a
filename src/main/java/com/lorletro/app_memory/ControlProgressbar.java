package com.lorletro.app_memory;

import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Counts down the level time on the progress bar, one step per second; when time runs out
 * normally, it shows the loss message and saves the ranking.
 */
class ControlProgressbar extends AsyncTask<Void, Integer, Boolean> {

	ProgressBar pbarProgreso;
	MainMemory memory;
	int max;
	TextView temps;
	
	boolean cancelat;

	public ControlProgressbar(MainMemory acti, int max2) {
		this.memory = acti;
		this.pbarProgreso = memory.findViewById(R.id.progresPartida);
		this.max = max2;
		this.temps = memory.findViewById(R.id.temps);
		this.cancelat = false;
		this.pbarProgreso.setProgress(0);
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		// Progress counts elapsed seconds. A match in MainMemory lowers it by 10, which lengthens
		// the loop. The loop never checks isCancelled, and the interrupt from cancel(true) is
		// caught, so only paroAsyncTask or progress reaching max ends it.
		while (pbarProgreso.getProgress() < max && !memory.paroAsyncTask) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			publishProgress();

		}

		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		 // Runs on the UI thread. The text shows seconds left, e.g. max 100 and progress 30 shows
		 // 70.
		 pbarProgreso.setProgress(pbarProgreso.getProgress()+1);
		 temps.setText(String.valueOf(max-pbarProgreso.getProgress()));

	}

	@Override
	protected void onPostExecute(Boolean result) {

		  // doInBackground always returns true. AsyncTask skips this method after a cancel, so the
		  // ranking is saved here only when the loop ends on its own.
		  if (result) {
		  Toast.makeText(memory, "S'ha acabat el temps, Has perdut!",
		  Toast.LENGTH_SHORT).show();
		  memory.guardarShared();
		  }

	}

	@Override
	protected void onCancelled() {
		cancelat=true;
		// Filling the bar to max makes comprovarCaselles treat the game as out of time.
		pbarProgreso.setProgress(max);
	}

	protected void setMax(int max2) {
		max = max2;

	}

}
