/*
 * Runs a memory game on a 6 by 5 board where each of 15 pictures lies under exactly two cards,
 * against a countdown drawn on a progress bar. ConstruirPartida builds each board and
 * omplirTaulell deals it. Every card click goes through comprovarCaselles, which turns cards with
 * the flipping methods and delayed Handler steps, scores pairs and calls pucAumentarNivell. The
 * bar is shared with a ControlProgressbar task that adds one each second. A match takes 10 off the
 * bar, and clearing a board starts the next level with 5 fewer seconds. guardarShared puts the
 * score into a top three kept in SharedPreferences.
 */
package com.lorletro.app_memory;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

public class MainMemory extends Activity {

	TextView temps, nivell, puntuacio, moviments;
	ProgressBar progres;
	int x = 6, y = 5;
	/**
	 * Seconds allowed for the current level, also the progress bar's max; it drops by 5 per level.
	 */
	int max = 100;
	int n_moviments = 0;
	int n_puntuacio = 0;
	int nivell_actual = 1;

	String nomJugador;

	ArrayList<Imatge> array;

	ArrayList<ImageView> arrayImatges;
	ArrayList<Integer> arrayEnters;
	private Handler hand;
	ObjectAnimator anim;
	ControlProgressbar control;

	/**
	 * True while the first card of a pair is face up and the next click is its partner.
	 */
	boolean comprovant = false;

	/**
	 * Picture number and board index of that first card, read when the second card is checked.
	 */
	int opcio1 = -1;
	int posOpcio1 = -1;

	/**
	 * Both are cleared together while a pair is being resolved and set back afterwards, so clicks
	 * in between are ignored.
	 */
	boolean permisPerTirar1 = true;
	boolean permisPerTirar2 = true;
	boolean foraTemps = false;
	/**
	 * Read by ControlProgressbar's background loop; setting it ends that loop.
	 */
	boolean paroAsyncTask = false;

	SharedPreferences prefs;
	SoundManager snd;
	int fallat, encert, clicat, guanyat, perdut;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main_memory);

		hand = new Handler();
		prefs = getSharedPreferences("Memory", MODE_PRIVATE);

		Bundle bundle = getIntent().getExtras();
		// The player's name from the menu's "nom" extra, stored with the score in the ranking.
		nomJugador = bundle.getString("nom");

		nivell = findViewById(R.id.nivellPartida);
		nivell_actual = 1;
		puntuacio = findViewById(R.id.puntuacioPartida);
		moviments = findViewById(R.id.movimentsPartida);
		temps = findViewById(R.id.temps);
		progres = findViewById(R.id.progresPartida);

		puntuacio.setText("0");
		moviments.setText("0");

		snd = new SoundManager(getApplicationContext());
		clicat = snd.load(R.raw.clicar);
		encert = snd.load(R.raw.encert);
		fallat = snd.load(R.raw.error);
		guanyat = snd.load(R.raw.guanya);
		perdut = snd.load(R.raw.perdut);

		ConstruirPartida();

		Log.e("CONTOL PASOS", "PAS 1 - ANTERIOR A CONSTRUIR CONTROL.");
		// One timer task for the whole game; a level up gives it the new max through setMax.
		control = new ControlProgressbar(MainMemory.this, max);  
		control.execute();
		Log.e("CONTOL PASOS", "S'HA PASSAT L'EXECUTE! EL TEMPS HAURIA D'ESTAR INICIAT!");
	}

	private void ConstruirPartida() {

		// Flips still pending belong to the old board's cards and lists.
		hand.removeCallbacksAndMessages(null);
		// Fresh lists for each board; arrayEnters has to be empty before omplirTaulell deals into
		// it.
		array = new ArrayList<Imatge>();
		arrayImatges = new ArrayList<ImageView>();
		arrayEnters = new ArrayList<Integer>();

		nivell.setText(String.valueOf(nivell_actual));
		temps.setText(String.valueOf(max) + " s");

		omplirTaulell();

		// The timer task reads and advances this same bar, so resetting it to 0 under the new max
		// gives the level its full time.
		progres.setMax(max);
		progres.setProgress(0);

		// Index v of this list holds the picture numbered v + 1, so the dealt numbers 0 to 14 map
		// straight onto it.
		array.add(new Imatge(1, R.drawable.a1));
		array.add(new Imatge(2, R.drawable.a2));
		array.add(new Imatge(3, R.drawable.a3));
		array.add(new Imatge(4, R.drawable.a4));
		array.add(new Imatge(5, R.drawable.a5));
		array.add(new Imatge(6, R.drawable.a6));
		array.add(new Imatge(7, R.drawable.a7));
		array.add(new Imatge(8, R.drawable.a8));
		array.add(new Imatge(9, R.drawable.a9));
		array.add(new Imatge(10, R.drawable.a10));
		array.add(new Imatge(11, R.drawable.a11));
		array.add(new Imatge(12, R.drawable.a12));
		array.add(new Imatge(13, R.drawable.a13));
		array.add(new Imatge(14, R.drawable.a14));
		array.add(new Imatge(15, R.drawable.a15));

		TableLayout tauler = findViewById(R.id.tauler);
		tauler.removeAllViews();
		View v = getLayoutInflater().inflate(R.layout.layout_tauler, null);

		arrayImatges.add(v.findViewById(R.id.imgcarta1));
		arrayImatges.add(v.findViewById(R.id.imgcarta2));
		arrayImatges.add(v.findViewById(R.id.imgcarta3));
		arrayImatges.add(v.findViewById(R.id.imgcarta4));
		arrayImatges.add(v.findViewById(R.id.imgcarta5));
		arrayImatges.add(v.findViewById(R.id.imgcarta6));
		arrayImatges.add(v.findViewById(R.id.imgcarta7));
		arrayImatges.add(v.findViewById(R.id.imgcarta8));
		arrayImatges.add(v.findViewById(R.id.imgcarta9));
		arrayImatges.add(v.findViewById(R.id.imgcarta10));
		arrayImatges.add(v.findViewById(R.id.imgcarta11));
		arrayImatges.add(v.findViewById(R.id.imgcarta12));
		arrayImatges.add(v.findViewById(R.id.imgcarta13));
		arrayImatges.add(v.findViewById(R.id.imgcarta14));
		arrayImatges.add(v.findViewById(R.id.imgcarta15));
		arrayImatges.add(v.findViewById(R.id.imgcarta16));
		arrayImatges.add(v.findViewById(R.id.imgcarta17));
		arrayImatges.add(v.findViewById(R.id.imgcarta18));
		arrayImatges.add(v.findViewById(R.id.imgcarta19));
		arrayImatges.add(v.findViewById(R.id.imgcarta20));
		arrayImatges.add(v.findViewById(R.id.imgcarta21));
		arrayImatges.add(v.findViewById(R.id.imgcarta22));
		arrayImatges.add(v.findViewById(R.id.imgcarta23));
		arrayImatges.add(v.findViewById(R.id.imgcarta24));
		arrayImatges.add(v.findViewById(R.id.imgcarta25));
		arrayImatges.add(v.findViewById(R.id.imgcarta26));
		arrayImatges.add(v.findViewById(R.id.imgcarta27));
		arrayImatges.add(v.findViewById(R.id.imgcarta28));
		arrayImatges.add(v.findViewById(R.id.imgcarta29));
		arrayImatges.add(v.findViewById(R.id.imgcarta30));

		// Each listener keeps its own copy of the index, which comprovarCaselles uses for both
		// arrayImatges and arrayEnters.
		for (int i = 0; i < x * y; i++) {
			final int posicioCasella = i;
			arrayImatges.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					comprovarCaselles(posicioCasella, v);

				}
			});
		}

		tauler.addView(v);

	}

	private void bloquejarCasellesTauler() {
		TableLayout tauler = findViewById(R.id.tauler);
		tauler.setEnabled(false);

	}

	private void desbloquejarCasellesTauler() {
		TableLayout tauler = findViewById(R.id.tauler);
		tauler.setEnabled(true);

	}

	/**
	 * Handles one card click. The first card of a pair is turned and remembered, and the second is
	 * turned and compared with it. A match scores 10 points and gives back 10 seconds; a miss
	 * turns both cards back. Every accepted click counts as a move, so a pair costs two.
	 */
	private void comprovarCaselles(final int posicio, View v) {

		// Progress equal to max means the timer has used up all the time.
		if (progres.getProgress() == max) {
			foraTemps = true;
		}

		if (permisPerTirar1 && permisPerTirar2 && !foraTemps) {

			// Disabling the clicked card stops it from being taken as its own partner; matched
			// cards stay disabled.
			arrayImatges.get(posicio).setEnabled(false);

			if (!comprovant) {

				flipping90(posicio);

				// The 200 ms first animation is over before the 300 ms delay swaps in the picture
				// and starts the second animation.
				hand.postDelayed(new Runnable() {

					@Override
					public void run() {
						arrayImatges.get(posicio).setImageResource(
								array.get(arrayEnters.get(posicio))
										.getDrawable());
						flipping180(posicio);

					}
				}, 300);

				posOpcio1 = posicio;
				opcio1 = arrayEnters.get(posicio);
				comprovant = true;

				snd.play(clicat);

			} else {

				bloquejarCasellesTauler();

				permisPerTirar1 = false;
				permisPerTirar2 = false;

				flipping90(posicio);

				hand.postDelayed(new Runnable() {

					@Override
					public void run() {
						arrayImatges.get(posicio).setImageResource(
								array.get(arrayEnters.get(posicio))
										.getDrawable());
						flipping180(posicio);

					}
				}, 300);

				// Compares picture numbers, not positions; the Integer is unboxed, so the values
				// are compared.
				if (arrayEnters.get(posicio) == opcio1) {

					 snd.play(encert);
					n_puntuacio += 10;
					puntuacio.setText(String.valueOf(n_puntuacio));

					v.setEnabled(false);

					permisPerTirar1 = true;
					permisPerTirar2 = true;

					// The timer counts up, so taking 10 off grants 10 more seconds, for example
					// progress 37 becomes 27; the bar does not go below 0.
					progres.setProgress(progres.getProgress() - 10);

					desbloquejarCasellesTauler();

				} else {

					snd.play(fallat);

					// Timeline of a miss: at 1200 ms both cards start turning, at 1400 ms they
					// show the question mark and turn back, and at 1600 ms clicks are allowed
					// again.
					hand.postDelayed(new Runnable() {

						@Override
						public void run() {
							flipping90(posicio);
							flipping90(posOpcio1);
							hand.postDelayed(new Runnable() {

								@Override
								public void run() {

									arrayImatges.get(posicio).setImageResource(
											R.drawable.questionmark);
									flipping0(posicio);

									arrayImatges.get(posOpcio1)
											.setImageResource(
													R.drawable.questionmark);
									flipping0(posOpcio1);

								}
							}, 200);
							hand.postDelayed(new Runnable() {

								@Override
								public void run() {

									permisPerTirar1 = true;
									permisPerTirar2 = true;
									desbloquejarCasellesTauler();
								}
							}, 400);

						}
					}, 1200);

					// Both cards are enabled again now, but the cleared flags keep them from being
					// played until the 1600 ms step.
					arrayImatges.get(posOpcio1).setEnabled(true);
					arrayImatges.get(posicio).setEnabled(true);
				}

				comprovant = false;

			}

			n_moviments++;
			moviments.setText(String.valueOf(n_moviments));
			pucAumentarNivell();

		}
	}

	/**
	 * Each flipping method loads its own animator resource, sets it on one card for 200 ms and
	 * keeps it in anim.
	 */
	private void flipping0(int posicio) {
		anim = (ObjectAnimator) AnimatorInflater.loadAnimator(
				getApplicationContext(), R.animator.flipping3);
		anim.setTarget(arrayImatges.get(posicio));
		anim.setDuration(200);
		anim.start();

	}

	private void flipping90(int posicio) {
		anim = (ObjectAnimator) AnimatorInflater.loadAnimator(MainMemory.this,
				R.animator.flipping);
		anim.setTarget(arrayImatges.get(posicio));
		anim.setDuration(200);
		anim.start();

	}

	private void flipping180(int posicio) {
		anim = (ObjectAnimator) AnimatorInflater.loadAnimator(
				getApplicationContext(), R.animator.flipping2);
		anim.setTarget(arrayImatges.get(posicio));
		anim.setDuration(200);
		anim.start();

	}

	/**
	 * Keeps a top three under the keys 1.*, 2.* and 3.*, each with name, moves and points, ranked
	 * by points only.
	 */
	private void registrarRankingRecord() {

		SharedPreferences.Editor editor = prefs.edit();

		String tempNom1 = prefs.getString("1.nom", "");
		int moviments1 = prefs.getInt("1.moviments", 0);
		int punts1 = prefs.getInt("1.punts", 0);

		String tempNom2 = prefs.getString("2.nom", "");
		int moviments2 = prefs.getInt("2.moviments", 0);
		int punts2 = prefs.getInt("2.punts", 0);

		String tempNom3 = prefs.getString("3.nom", "");
		int moviments3 = prefs.getInt("3.moviments", 0);
		int punts3 = prefs.getInt("3.punts", 0);

		// The conditions test values read before any edit, and at most one branch runs. A player who
		// ties or beats the last taken place takes the last branch, where a free place reads as 0
		// points and so is always won.
		if (tempNom1.equals("") && tempNom2.equals("") && tempNom3.equals("")) {

			editor.putString("1.nom", nomJugador);
			editor.putInt("1.moviments", n_moviments);
			editor.putInt("1.punts", n_puntuacio);

			Toast.makeText(getApplicationContext(),
					"Congratulations! You are in the 1rst position!",
					Toast.LENGTH_LONG).show();

		} else if (tempNom2.equals("") && tempNom3.equals("") && !tempNom1.equals("")
				&& punts1 > n_puntuacio) {

			editor.putString("2.nom", nomJugador);
			editor.putInt("2.moviments", n_moviments);
			editor.putInt("2.punts", n_puntuacio);

			Toast.makeText(getApplicationContext(),
					"Congratulations! You are in the 2nd position!",
					Toast.LENGTH_LONG).show();
		} else if (tempNom3.equals("") && !tempNom2.equals("") && !tempNom1.equals("")
				&& punts2 > n_puntuacio) {

			editor.putString("3.nom", nomJugador);
			editor.putInt("3.moviments", n_moviments);
			editor.putInt("3.punts", n_puntuacio);

			Toast.makeText(getApplicationContext(),
					"Congratulations! You are in the 3th position!",
					Toast.LENGTH_LONG).show();
		} else if (!tempNom1.equals("")) {
			// Tying or beating first moves old first to second and old second to third, and old
			// third is dropped.
			if (punts1 <= n_puntuacio) {

				Toast.makeText(getApplicationContext(),
						"Congratulations! You are in the 1rst position!",
						Toast.LENGTH_LONG).show();

				editor.putString("2.nom", tempNom1);
				editor.putInt("2.moviments", moviments1);
				editor.putInt("2.punts", punts1);
				editor.putString("3.nom", tempNom2);
				editor.putInt("3.moviments", moviments2);
				editor.putInt("3.punts", punts2);

				editor.putString("1.nom", nomJugador);
				editor.putInt("1.moviments", n_moviments);
				editor.putInt("1.punts", n_puntuacio);

			} else if (punts2 <= n_puntuacio) {

				Toast.makeText(getApplicationContext(),
						"Congratulations! You are in the 2nd position!",
						Toast.LENGTH_LONG).show();

				editor.putString("3.nom", tempNom2);
				editor.putInt("3.moviments", moviments2);
				editor.putInt("3.punts", punts2);

				editor.putString("2.nom", nomJugador);
				editor.putInt("2.moviments", n_moviments);
				editor.putInt("2.punts", n_puntuacio);

			} else if (punts3 <= n_puntuacio) {

				Toast.makeText(getApplicationContext(),
						"Congratulations! You are in the 3th position!",
						Toast.LENGTH_LONG).show();

				editor.putString("3.nom", nomJugador);
				editor.putInt("3.moviments", n_moviments);
				editor.putInt("3.punts", n_puntuacio);

			} else {
				Toast.makeText(
						getApplicationContext(),
						"Bad luck! You haven't enought points for stay in this ranking! Try again!",
						Toast.LENGTH_LONG).show();

			}

		}
		editor.commit();
	}

	public void guardarShared() {

		registrarRankingRecord();
	}

	private void pucAumentarNivell() {

		// Compares the shown score text with the level's target of n times 150, which one full
		// board of 15 pairs at 10 points supplies: level 1 needs 150 and level 2 needs 300.
		if (puntuacio.getText().toString()
				.equals(String.valueOf(nivell_actual * 150))) {

			Toast.makeText(getApplicationContext(),
					"Winner of level " + nivell_actual, Toast.LENGTH_LONG)
					.show();
			nivell_actual = nivell_actual + 1;
			// Each level is 5 seconds shorter, so 100, then 95, then 90. The timer task gets the
			// new max before ConstruirPartida resets the bar.
			max = max - 5;
			control.setMax(max);
			ConstruirPartida();

		}

	}

	/**
	 * Draws numbers from 0 to 14 at random and retries the same cell when the number already
	 * appears twice. With 30 cells and 15 numbers, each number ends up exactly twice.
	 */
	public void omplirTaulell() {

		int i;
		int numCaselles = x * y;

		for (i = 0; i < numCaselles; i++) {
			int aleatori = (int) Math.floor((Math.random() * (numCaselles / 2)));
			if (numeroCorrecteTaula(aleatori)) {
				arrayEnters.add(aleatori);
			} else {
				i--;
			}
		}
	}

	/**
	 * igual2 remembers a number once it has been seen, and a second sighting rejects the draw.
	 * Example: list 3, 7, 3 and a draw of 3; the first 3 sets igual2, and the second 3 returns
	 * false.
	 */
	public boolean numeroCorrecteTaula(int numeroAleatori) {
		boolean correcte = true;
		int igual1;
		int igual2 = -1;

		for (Iterator<Integer> iterator = arrayEnters.iterator(); iterator
				.hasNext();) {
			igual1 = iterator.next();
			if (numeroRepetits(numeroAleatori, igual1, igual2)) {
				correcte = false;
				break;
			} else if (numeroAleatori == igual1) {
				igual2 = igual1;
			}
		}
		return correcte;
	}

	private boolean numeroRepetits(int numeroAleatori, int igual1, int igual2) {
		return numeroAleatori == igual1 && numeroAleatori == igual2
				&& igual1 == igual2;
	}

	@Override
	public void onPause() {
		// onPause, onStop i onBackPressed són els 3 cicles de vida de l'activitat
		// que cancel·len la tasca asíncrona (en el seu cas OnPause i OnStop)
		super.onPause();
		// The check skips a second cancel when onStop follows onPause. A cancelled AsyncTask runs
		// onCancelled instead of onPostExecute, so no ranking entry is made when the time runs
		// out.
		if (control.isCancelled() == false) {
			control.cancel(true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (control.isCancelled() == false) {
			control.cancel(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Ends the timer loop, which does not react to cancel.
		paroAsyncTask = true;
		// The current score goes into the ranking when the player leaves with back, unless the
		// timer already ended the game and entered it.
		if (control.getStatus() != AsyncTask.Status.FINISHED) {
			guardarShared();
		}
		// After this cancel, onCancelled runs instead of onPostExecute, so the score is not
		// entered a second time.
		control.cancel(true);
		finish();
	}

}
