/*
 * Shows the launcher layout and, when play is called with the tapped view, starts a round by
 * sending an explicit intent for FlopsActivity.
 */
package com.draterex.colorhunt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher screen: its Play button starts a round.
 */
public class MainMenu extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
	}

	public void play(View view) {
		Intent intent = new Intent(this, FlopsActivity.class);
		startActivity(intent);
	}
}
