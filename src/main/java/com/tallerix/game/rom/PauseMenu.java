/*
 * Builds a pause screen from a dimmed copy of the current back buffer and a three-option page
 * whose actions are picked by label text.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.HueGradient;
import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.PixelSprite;

///The menu pushed over a running scene when ESC is pressed
class PauseMenu extends MenuScreen
{
	PauseMenu(ScriptScene scene) {}

	public PixelSprite createBackground()
	{
		PixelBuffer overlay = new PixelBuffer(GameState.backBuffer);
		// Dims the copied frame to 75% brightness so the paused scene shows behind the menu.
		overlay.scaleBrightness(0.75f);
		return new PixelSprite(overlay);
	}

	public MenuGroup createRootPage()
	{
		MenuGroup root = new MenuGroup("PAUSE");
		root.addItem(new MenuOption("Continue", 0, null));
		root.addItem(new MenuOption("Controls", 0, null));
		root.addItem(new MenuOption("Main Menu", 0, null));
		return root;
	}

	public void onSelect(MenuOption item, int input)
	{
		// Any label other than the first two falls through to the quit confirmation, so renaming
		// an option here changes what it does.
		if (item.label.equals("Continue")) {state = 3;}
		else if (item.label.equals("Controls")) {GameState.pushScreen(new HelpScene(-1));}
		else {GameState.pushScreen(new QuestionDialog("Main Menu", "Are you sure?", "Yes", "No", null, "Quit Yes", null, new HueGradient(20, 0, 0, 0, -255, -255, -255, new MainMenu())));}
	}

	public float getStartAlpha() {return 1.0f;}
}
