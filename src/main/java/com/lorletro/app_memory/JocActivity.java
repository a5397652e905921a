/*
 * Serves as the menu screen, shown full screen, and sends the player to the ranking or to the
 * game. The ranking button starts RankingMemory directly. The play button first requires a name
 * and then starts MainMemory with it in the "nom" extra, which MainMemory reads in its onCreate.
 */
package com.lorletro.app_memory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Classe inicial que gestiona la part de menu
 *
 */
public class JocActivity extends Activity {
	Button btPlay;

	String nomJugador;
	EditText userName;
	LinearLayout capaNomUsuari;
	LinearLayout capa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, so the title bar is removed
		// before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_joc);



		btPlay = findViewById(R.id.btnPlay);
		Button btRank = findViewById(R.id.btnRanking);
		Button btConfig = findViewById(R.id.btnConfig);

		btRank.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent openRank = new Intent(JocActivity.this,
						RankingMemory.class);
				startActivity(openRank);

			}
		});

		btPlay.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				userName = findViewById(R.id.nomUsuari);

				capaNomUsuari = findViewById(R.id.demanarNomUsuari);
				// An empty name keeps the player here: the button turns red and the name layer is
				// shown, so they can type a name and press play again.
				if (userName.getText().length() == 0) {

					btPlay.setTextColor(Color.RED);
					capaNomUsuari.setVisibility(View.VISIBLE);
					Toast.makeText(getApplicationContext(),
							"Type your name and press PLAY again!",
							Toast.LENGTH_SHORT).show();

				} else {
					nomJugador = String.valueOf(userName.getText());
					btPlay.setTextColor(Color.BLACK);
					// The field is cleared and its layer hidden before the game starts.
					userName.setText("");
					capaNomUsuari.setVisibility(View.GONE);
					Intent openGame = new Intent(JocActivity.this,
							MainMemory.class);
					Bundle bundle = new Bundle();
					bundle.putString("nom", nomJugador);
					openGame.putExtras(bundle);
					startActivity(openGame);

				}
			}
		});

	}

}
