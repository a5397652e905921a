/*
 * Shows a fullscreen, title-less screen with the top three ranking entries of the memory game,
 * each with a name, points and moves. All values are read once in onCreate from the private
 * "Memory" preferences, under keys prefixed by position "1." to "3.", and copied into the matching
 * text views.
 */
package com.lorletro.app_memory;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class RankingMemory extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws when the content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.ranking_memory);
		
		TextView nompos1 = findViewById(R.id.primerNom);
		TextView puntspos1 = findViewById(R.id.primerPunts);
		TextView movespos1 = findViewById(R.id.primerMoviments);
		
		TextView nompos2 = findViewById(R.id.segonNom);
		TextView puntspos2 = findViewById(R.id.segonPunts);
		TextView movespos2 = findViewById(R.id.segonMoviments);
		
		TextView nompos3 = findViewById(R.id.tercerNom);
		TextView puntspos3 = findViewById(R.id.tercerPunts);
		TextView movespos3 = findViewById(R.id.tercerMoviments);
		
		//Recuperem dades de ranking.
		SharedPreferences preferencies = getSharedPreferences("Memory",Context.MODE_PRIVATE);
		preferencies.edit();
		// A position that was never saved shows an empty name and 0 moves and points, taken from
		// these defaults.
		String tempNom1 = preferencies.getString("1.nom", "");
		int moviments1 = preferencies.getInt("1.moviments", 0);
		int punts1 = preferencies.getInt("1.punts", 0);
		String tempNom2 = preferencies.getString("2.nom", "");
		int moviments2 = preferencies.getInt("2.moviments", 0);
		int punts2 = preferencies.getInt("2.punts", 0);
		String tempNom3 = preferencies.getString("3.nom", "");
		int moviments3 = preferencies.getInt("3.moviments", 0);
		int punts3 = preferencies.getInt("3.punts", 0);
		 
		nompos1.setText(tempNom1);
		nompos2.setText(tempNom2);
		nompos3.setText(tempNom3);
		// The ints go through String.valueOf because setText(int) would treat the number as a
		// string resource id.
		movespos1.setText(String.valueOf(moviments1));
		movespos2.setText(String.valueOf(moviments2));
		movespos3.setText(String.valueOf(moviments3));
		puntspos1.setText(String.valueOf(punts1));
		puntspos2.setText(String.valueOf(punts2));
		puntspos3.setText(String.valueOf(punts3));

	}

}
