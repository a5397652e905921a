/*
 * Shows one card face up or face down after a short pause. onPreExecute puts sprite2 on the card,
 * the background step waits 100 ms, and onPostExecute shows the card's picture or the question
 * mark. The first Boolean passed to execute chooses which, and the picture is looked up through
 * arrayEnters and array.
 */
package com.lorletro.app_memory;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.ArrayList;

class MovimentPeces extends AsyncTask<Boolean, Integer, Boolean> {

	ArrayList<ImageView> arrayImatges;
	ArrayList<Integer> arrayEnters;
	ArrayList<Imatge> array;

	Activity activity;
	int posicio;

	Boolean partidaAcabada = false;

	AnimationDrawable animacioImatgesTapar;
	AnimationDrawable animacioImatgesDestapar;
	
	int posicio2;

	public MovimentPeces(Activity acti, int posicio,
			ArrayList<ImageView> arrayImatges, ArrayList<Integer> arrayEnters,
			ArrayList<Imatge> array) {
		activity = acti;
		this.posicio = posicio;
		this.arrayEnters = arrayEnters;
		this.arrayImatges = arrayImatges;
		this.array = array;

		// Both fields load R.drawable.destapar; the cast needs that resource to be an animation
		// drawable.
		animacioImatgesTapar = (AnimationDrawable) activity.getResources()
				.getDrawable(R.drawable.destapar);
		animacioImatgesDestapar = (AnimationDrawable) activity.getResources()
				.getDrawable(R.drawable.destapar);
	}

	@Override
	protected void onPreExecute() {

		arrayImatges.get(posicio).setImageDrawable(
				activity.getResources().getDrawable(R.drawable.sprite2));

	}

	@Override
	protected Boolean doInBackground(Boolean... params) {

		// params[0] must be given. Its value is returned unchanged after the 100 ms sleep, even if
		// an interrupt cuts the sleep short.
		if (!(params[0])) {

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return false;
		} else {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return true;
		}

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			animacioImatgesDestapar.stop();
			arrayImatges.get(posicio).setImageResource(
					array.get(arrayEnters.get(posicio)).getDrawable());
		} else {
			animacioImatgesTapar.stop();
			arrayImatges.get(posicio).setImageResource(
					R.drawable.questionmark);

		}
	}

	@Override
	protected void onCancelled() {

	}
}
