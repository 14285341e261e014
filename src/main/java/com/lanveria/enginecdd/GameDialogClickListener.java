/*
 * Holds a Game reference for a dialog button listener whose onClick ignores every click.
 */
package com.lanveria.enginecdd;

import android.content.DialogInterface;

class GameDialogClickListener implements DialogInterface.OnClickListener  {
	final Game game;
	
	GameDialogClickListener(Game game) {
		this.game = game;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {
	}
}
