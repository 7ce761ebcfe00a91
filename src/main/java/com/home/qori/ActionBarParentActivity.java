package com.home.qori;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

/**
 * PlayerActivity's base: inflates the player's action menu, whose items stay hidden until
 * PlayerActivity's onPrepareOptionsMenu shows them.
 */
public class ActionBarParentActivity extends AppCompatActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.player_action_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
