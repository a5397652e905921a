/*
 * Robolectric tests that open the memory game through the menu's PLAY with a typed name and drive
 * it with real touch events on card views. They check the 30-card board, flips and their
 * animation, matched and missed pairs, the countdown, level changes, and how finished games enter
 * the three ranking places kept in the "Memory" preferences. Setup opens a game for "Pere", and
 * after every test, as well as before each further game a test opens, the timer task gets its stop
 * flag and a cancel so no earlier timer keeps running. Helpers find both positions of a card value
 * in arrayEnters, tap them, read the resource id of a card's shown drawable and print the ranking
 * as name-and-points triples.
 */
package com.lorletro.app_memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** The game, as the menu's PLAY opens it: the board, the card taps, the timer, levels, ranking. */
@RunWith(RobolectricTestRunner.class)
public class MainMemoryTest {

	ActivityController<MainMemory> controller;
	MainMemory m;
	SharedPreferences prefs;

	@Before
	public void obrir() {
		partida("Pere");
	}

	@After
	public void aturarTemps() {
		// Both the stop flag and the cancel go to the timer task; the flag is what the timer loop
		// checks once a second.
		m.paroAsyncTask = true;
		m.control.cancel(true);
	}

	@Test
	public void repartirTaulell() {
		assertEquals("1", text(R.id.nivellPartida));
		assertEquals("0", text(R.id.puntuacioPartida));
		assertEquals("0", text(R.id.movimentsPartida));
		assertEquals("100 s", text(R.id.temps));
		for (int i = 0; i < 30; i++) {
			assertEquals(R.drawable.questionmark, cara(i));
		}
		// The five ids must all be positive and all differ from one another.
		assertEquals(5, List.of(m.clicat, m.encert, m.fallat, m.guanyat, m.perdut).stream()
				.filter(id -> id > 0).distinct().count());
	}

	@Test
	public void girarCarta() {
		tocar(0);
		assertEquals("1", text(R.id.movimentsPartida));
		assertTrue(so().wasResourcePlayed(R.raw.clicar));
		// A tap starts a rotationY animation on the tapped card view.
		assertEquals(m.arrayImatges.get(0), m.anim.getTarget());
		assertEquals("rotationY", m.anim.getPropertyName());
		// After 600 ms of main-looper time the flip has ended: the card shows the face stored in
		// array at its value, and its rotation is back at 0.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(m.array.get(m.arrayEnters.get(0)).getDrawable(), cara(0));
		assertEquals(0f, m.arrayImatges.get(0).getRotationY(), 0.1f);
	}

	@Test
	public void movimentPecesDestapaLaCarta() throws Exception {
		// The timer holds AsyncTask's serial executor until it stops.
		aturarTemps();
		// get() waits only for the background work; what the task posts to the main thread still
		// has to be run afterwards.
		new MovimentPeces(m, 0, m.arrayImatges, m.arrayEnters, m.array).execute(true).get();
		// Waits for any task queued after it, then runs what they posted.
		FutureTask<Void> despres = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(despres);
		despres.get();
		ShadowLooper.idleMainLooper();
		assertEquals(m.array.get(m.arrayEnters.get(0)).getDrawable(), cara(0));
	}

	@Test
	public void parellEncertat() {
		tocar(posicions(0).get(0));
		// With progress set to 30, the drop to 20 asserted below shows that a matched pair takes
		// 10 off the progress bar.
		m.progres.setProgress(30);
		tocar(posicions(0).get(1));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

		assertTrue(so().wasResourcePlayed(R.raw.encert));
		// One pair scores 10 points.
		assertEquals("10", text(R.id.puntuacioPartida));
		assertEquals(20, m.progres.getProgress());
		for (int posicio : posicions(0)) {
			assertEquals(R.drawable.a1, cara(posicio));
			assertFalse(m.arrayImatges.get(posicio).isEnabled());
		}
	}

	@Test
	public void parellFallat() {
		// Values 0 and 1 are different faces, so these two taps make a missed pair.
		int primera = posicions(0).get(0), segona = posicions(1).get(0);
		tocar(primera);
		tocar(segona);
		assertTrue(so().wasResourcePlayed(R.raw.error));
		// A third tap while the missed pair is still face up is ignored, so moves stay at 2.
		tocar(posicions(2).get(0));
		assertEquals("2", text(R.id.movimentsPartida));

		// After 1600 ms both missed cards are back to the question mark and enabled, so tapping
		// one again counts as move 3.
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		for (int posicio : new int[] { primera, segona }) {
			assertEquals(R.drawable.questionmark, cara(posicio));
			assertTrue(m.arrayImatges.get(posicio).isEnabled());
		}
		tocar(primera);
		assertEquals("3", text(R.id.movimentsPartida));
	}

	@Test
	public void elTempsSAcaba() throws InterruptedException {
		acabarTemps();

		assertEquals("0", text(R.id.temps));
		assertTrue(ShadowToast.showedToast("S'ha acabat el temps, Has perdut!"));
		// A lost game still takes a ranking place, with 0 points.
		assertEquals("Pere0 0 0", llocs());
		tocar(0);
		// Once time is up, taps no longer count as moves.
		assertEquals("0", text(R.id.movimentsPartida));
	}

	@Test
	public void guanyarNivells() {
		// After 14 of the 15 pairs the level is still 1.
		encertar(14);
		assertEquals("1", text(R.id.nivellPartida));
		// This replays pairs 0 to 13 too, but those cards are disabled and take no clicks, so only
		// the last pair counts: 15 × 10 = 150 points and 15 × 2 = 30 moves, and level 2 allows 95
		// seconds instead of 100.
		encertar(15);
		assertEquals("Winner of level 1", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(R.id.nivellPartida));
		assertEquals(95, m.progres.getMax());
		assertEquals("150", text(R.id.puntuacioPartida));
		assertEquals("30", text(R.id.movimentsPartida));

		// Level 2 deals a new, covered board, so all 15 pairs are played again; level 3 then
		// allows 90 seconds.
		encertar(15);
		assertEquals("Winner of level 2", ShadowToast.getTextOfLatestToast());
		assertEquals("3", text(R.id.nivellPartida));
		assertEquals(90, m.progres.getMax());
	}

	@Test
	public void elsLlocsLliuresEsOmplenPerPunts() {
		String[] noms = { "Anna", "Biel", "Carla" };
		// Anna scores 20 and is 1st; Biel's 0 takes the free 2nd place; Carla's 10 beats Biel's 0,
		// goes 2nd and pushes Biel to 3rd.
		int[] parells = { 2, 0, 1 };
		String[] llocs = { "1rst", "2nd", "2nd" };
		for (int i = 0; i < 3; i++) {
			partida(noms[i]);
			encertar(parells[i]);
			// Going back ends the game and stores its result in the ranking.
			m.onBackPressed();
			assertEquals("Congratulations! You are in the " + llocs[i] + " position!",
					ShadowToast.getTextOfLatestToast());
		}
		assertEquals("Anna20 Carla10 Biel0", llocs());
	}

	@Test
	public void ambElRankingPleEntraPerPunts() {
		// Against a full ranking of 50, 30 and 10, Pere's 60 goes 1st, 40 goes 2nd, 30 ties Biel
		// and goes above him, 20 replaces Carla's 10 in 3rd, and 0 changes nothing and shows the
		// bad-luck message.
		int[] parells = { 6, 4, 3, 2, 0 };
		String[] esperat = { "Pere60 Anna50 Biel30", "Anna50 Pere40 Biel30",
				"Anna50 Pere30 Biel30", "Anna50 Biel30 Pere20", "Anna50 Biel30 Carla10" };
		for (int i = 0; i < parells.length; i++) {
			prefs.edit().putString("1.nom", "Anna").putInt("1.punts", 50)
					.putString("2.nom", "Biel").putInt("2.punts", 30)
					.putString("3.nom", "Carla").putInt("3.punts", 10).commit();
			partida("Pere");
			encertar(parells[i]);
			m.onBackPressed();
			assertEquals(esperat[i], llocs());
		}
		assertEquals("Bad luck! You haven't enought points for stay in this ranking! Try again!",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sortirAmbEnrere() {
		encertar(1);
		m.onBackPressed();

		assertEquals("Pere10 0 0", llocs());
		// The stored moves are those of one pair: two taps.
		assertEquals(2, prefs.getInt("1.moviments", 0));
		assertTrue(m.control.isCancelled());
		assertTrue(m.isFinishing());
	}

	@Test
	public void sortirDeLaPantallaCancelaElTemps() {
		// Leaving the screen through pause and stop cancels the timer and stores no place.
		controller.pause().stop();

		assertTrue(m.control.isCancelled());
		assertEquals("0 0 0", llocs());
	}

	@Test
	public void cadaCaraDuesVegadesIUnaCartaNoFaParellaAmbSiMateixa() {
		int[] vegades = new int[16];
		for (int valor : m.arrayEnters) {
			// Counting by id minus a1 plus one assumes the fifteen faces have consecutive resource
			// ids starting at a1; slot 0 stays empty and each face is dealt twice.
			vegades[m.array.get(valor).getDrawable() - R.drawable.a1 + 1]++;
		}
		assertEquals("[0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2]",
				java.util.Arrays.toString(vegades));

		// Tapping the same card twice is one move and plays neither the match sound nor the miss
		// sound.
		tocar(0);
		tocar(0);
		assertEquals("1", text(R.id.movimentsPartida));
		assertFalse(so().wasResourcePlayed(R.raw.encert) || so().wasResourcePlayed(R.raw.error));

		List<Integer> primer = m.arrayEnters;
		partida("Anna");
		// A second game deals the values in a different order.
		assertNotEquals(primer, m.arrayEnters);
	}

	@Test
	public void elNouTaulellComencaTapat() {
		// After all 15 pairs are won, the next level's board starts fully covered.
		encertar(15);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		for (int i = 0; i < 30; i++) {
			assertEquals(R.drawable.questionmark, cara(i));
		}
	}

	@Test
	public void unSolTemporitzadorPerPartida() throws InterruptedException {
		encertar(15);
		// The first game, won at level 1 with 150 points, ends by going back; the sleep lets its
		// timer loop see the stop flag.
		m.onBackPressed();
		// The timer loop looks at its stop flag once a second.
		Thread.sleep(1100);
		ShadowLooper.idleMainLooper();
		assertEquals("Pere150 0 0", llocs());

		partida("Anna");
		encertar(15);
		ShadowToast.reset();
		acabarTemps();
		// The loss and the place won.
		assertEquals(2, ShadowToast.shownToastCount());
		// A tie places the later game higher.
		assertEquals("Anna150 Pere150 0", llocs());
	}

	@Test
	public void enrereDespresDelTempsNoTornaAEntrar() throws InterruptedException {
		acabarTemps();
		// The loss has already stored Pere's place; going back must not store it again.
		m.onBackPressed();
		assertEquals("Pere0 0 0", llocs());
	}

	/** Opens a game from the menu's PLAY, once the timer of the game before is stopped. */
	private void partida(String nom) {
		// The first call, from setup, has no earlier game to stop.
		if (m != null) {
			aturarTemps();
		}
		JocActivity joc = Robolectric.buildActivity(JocActivity.class).setup().get();
		((EditText) joc.findViewById(R.id.nomUsuari)).setText(nom);
		joc.findViewById(R.id.btnPlay).performClick();
		controller = Robolectric.buildActivity(MainMemory.class,
				shadowOf(joc).getNextStartedActivity()).setup();
		m = controller.get();
		prefs = m.getSharedPreferences("Memory", Context.MODE_PRIVATE);
	}

	/** A finger's tap: a disabled card takes it without a click. */
	private void tocar(int posicio) {
		View carta = m.arrayImatges.get(posicio);
		long ara = SystemClock.uptimeMillis();
		// Real down and up events rather than performClick, so a disabled card is tested the way a
		// finger would hit it.
		carta.dispatchTouchEvent(MotionEvent.obtain(ara, ara, MotionEvent.ACTION_DOWN, 1, 1, 0));
		carta.dispatchTouchEvent(MotionEvent.obtain(ara, ara, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs whatever the tap posted to the main thread, such as sounds and counters.
		ShadowLooper.idleMainLooper();
	}

	private void encertar(int parells) {
		for (int valor = 0; valor < parells; valor++) {
			for (int posicio : posicions(valor)) {
				tocar(posicio);
			}
		}
	}

	private List<Integer> posicions(int valor) {
		List<Integer> posicions = new ArrayList<Integer>();
		for (int i = 0; i < m.arrayEnters.size(); i++) {
			if (m.arrayEnters.get(i) == valor) {
				posicions.add(i);
			}
		}
		return posicions;
	}

	/** Leaves one second on the timer and waits for its task to end. */
	private void acabarTemps() throws InterruptedException {
		m.progres.setProgress(m.max - 1);
		// Polls at most 200 × 50 ms = 10 s, running main-looper posts on each pass so the task's
		// screen updates are applied.
		for (int i = 0; i < 200 && m.control.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	private int cara(int posicio) {
		// Cards are compared by the resource id their current drawable was created from.
		return shadowOf(m.arrayImatges.get(posicio).getDrawable())
				.getCreatedFromResId();
	}

	private ShadowSoundPool so() {
		return shadowOf(m.snd.pool);
	}

	private String text(int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}

	/** The three places as name and points. */
	private String llocs() {
		// A missing key reads as an empty name and 0, so an empty place prints as "0"; places are
		// separated by one space.
		return (prefs.getString("1.nom", "") + prefs.getInt("1.punts", 0) + " "
				+ prefs.getString("2.nom", "") + prefs.getInt("2.punts", 0) + " "
				+ prefs.getString("3.nom", "") + prefs.getInt("3.punts", 0));
	}

}
