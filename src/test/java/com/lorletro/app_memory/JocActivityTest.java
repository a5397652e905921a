/*
 * Robolectric tests that start the menu from the package's launch intent and check its full-screen
 * window, its three button labels, the name prompt that PLAY reveals while no name is typed, and
 * the intent that PLAY sends once a name is given. A further test writes two ranking places into
 * the "Memory" preferences, follows RANKING and builds the ranking screen from the intent the menu
 * started. Each test gets a fresh, resumed menu from the setup method.
 */
package com.lorletro.app_memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The menu, as the launcher starts it, and the ranking screen that it opens. */
@RunWith(RobolectricTestRunner.class)
public class JocActivityTest {

	JocActivity joc;
	Button play;

	@Before
	public void obrirMenu() {
		Context context = RuntimeEnvironment.getApplication();
		Intent inici = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// Setup, and so every test, fails if the launcher resolves to any activity other than the
		// menu.
		assertEquals(JocActivity.class.getName(), inici.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views and click
		// listeners exist before a test clicks.
		joc = Robolectric.buildActivity(JocActivity.class, inici).setup().get();
		play = joc.findViewById(R.id.btnPlay);
	}

	@Test
	public void elMenuMostraTresBotonsSenseTitolNiNom() {
		assertTrue(joc.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((joc.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("RANKING", text(R.id.btnRanking));
		assertEquals("PLAY", text(R.id.btnPlay));
		assertEquals("CONFIG", text(R.id.btnConfig));
		assertEquals(View.GONE, joc.findViewById(R.id.demanarNomUsuari).getVisibility());
	}

	@Test
	public void playSenseNomDemanaElNom() {
		// With the name field empty, PLAY must start nothing; it turns red and reveals the hidden
		// name prompt instead.
		play.performClick();

		assertNull(shadowOf(joc).getNextStartedActivity());
		assertEquals(Color.RED, play.getCurrentTextColor());
		assertEquals(View.VISIBLE, joc.findViewById(R.id.demanarNomUsuari).getVisibility());
		assertEquals("Type your name and press PLAY again!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playAmbNomObreLaPartida() {
		// The first click only reveals the name field, so the second click is the one that starts
		// the game with "Pere".
		play.performClick();
		((EditText) joc.findViewById(R.id.nomUsuari)).setText("Pere");
		play.performClick();

		Intent partida = shadowOf(joc).getNextStartedActivity();
		assertEquals(MainMemory.class.getName(), partida.getComponent().getClassName());
		assertEquals("Pere", partida.getStringExtra("nom"));
		// After starting the game the menu clears the name, hides the prompt again and restores
		// the black text.
		assertEquals("", text(R.id.nomUsuari));
		assertEquals(View.GONE, joc.findViewById(R.id.demanarNomUsuari).getVisibility());
		assertEquals(Color.BLACK, play.getCurrentTextColor());
	}

	@Test
	public void rankingMostraElsTresLlocsGuardats() {
		// commit() writes at once, so the ranking screen built below reads both places; the third
		// place is never written.
		joc.getSharedPreferences("Memory", Context.MODE_PRIVATE).edit()
				.putString("1.nom", "Anna").putInt("1.punts", 40).putInt("1.moviments", 12)
				.putString("2.nom", "Pere").putInt("2.punts", 20).putInt("2.moviments", 30)
				.commit();
		joc.findViewById(R.id.btnRanking).performClick();

		Intent ranking = shadowOf(joc).getNextStartedActivity();
		assertEquals(RankingMemory.class.getName(), ranking.getComponent().getClassName());
		// Robolectric records started intents without launching them, so the ranking screen is
		// built here from the recorded intent.
		RankingMemory pantalla = Robolectric.buildActivity(RankingMemory.class, ranking)
				.setup().get();
		int[] ids = { R.id.primerNom, R.id.primerPunts, R.id.primerMoviments, R.id.segonNom,
				R.id.segonPunts, R.id.segonMoviments, R.id.tercerNom, R.id.tercerPunts,
				R.id.tercerMoviments };
		// The unwritten third place is expected as an empty name and two zeros.
		String[] esperat = { "Anna", "40", "12", "Pere", "20", "30", "", "0", "0" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(esperat[i],
					((TextView) pantalla.findViewById(ids[i])).getText().toString());
		}
	}

	private String text(int id) {
		return ((TextView) joc.findViewById(id)).getText().toString();
	}

}
