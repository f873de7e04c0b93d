/*
 * Builds the main menu tree and acts on the chosen leaf. Option items read and write persisted
 * settings through GameState. Key items open a key binding screen. Play items reset the
 * characters, set the game mode and show the next screen. onSelect dispatches on the item's path,
 * such as "Arena/New Game". Option labels carry their current value, and changeOption finds the
 * option again from that label.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.Effect;
import com.tallerix.engine.IdResolver;
import com.tallerix.engine.IniFile;
import com.tallerix.engine.PixelSprite;

///The main menu: game modes, hiscores and configuration
class MainMenu extends MenuScreen implements IdResolver
{
	static final String[] keyNames = {"Up", "Right", "Down", "Left", "Button 1", "Button 2", "Button 3", "Button 4"};
	/**
	 * optionKeys and optionNames are parallel arrays. Indices 0 to 2 hold a cycled number; the
	 * rest hold an on/off flag.
	 */
	static final String[] optionKeys = {"do-game-level", "do-game-rate", "do-type-rate", "do-hints", "do-blood", "do-hue", "do-recolor",
		"do-fores", "do-slow", "do-ministat", "do-mute-music", "do-mute-sound", "do-fs", "do-joysticks"};
	static final String[] optionNames = {"Difficulty", "Game Speed", "Text Speed", "Hints", "Blood", "Hue Flashes", "Recolor",
		"Foresight", "Slow Motion", "Mini Stats", "Mute Music", "Mute Sound", "Full Screen", "Joysticks"};

	public String getMenuResources() {return "image.block.bg-menu-1,data.extra";}

	public PixelSprite createBackground() {return (PixelSprite)GameState.getStoredValue("image.block.bg-menu-1");}

	private MenuGroup createPage(String name, String[] labels)
	{
		MenuGroup page = new MenuGroup(name);
		// Leaf items have kind 0 and no subgroup.
		for (int i = 0; i<labels.length; i++) {page.addItem(new MenuOption(labels[i], 0, null));}
		return page;
	}

	public MenuGroup createRootPage()
	{
		String[] play = {"New Game", "Continue", "Replay Chapters"};
		MenuGroup root = new MenuGroup("{LOGO}");
		root.addItem(new MenuOption("Arcade", 0, createPage("ARCADE", play)));
		root.addItem(new MenuOption("Arena", 0, createPage("ARENA", play)));
		root.addItem(new MenuOption("Versus", 0, null));
		root.addItem(new MenuOption("Practice", 0, null));
		root.addItem(new MenuOption("Tutorial", 0, null));
		root.addItem(new MenuOption("Extras", 0, createPage("EXTRAS", new String[] {"Fight Show", "Poster Gallery"})));
		root.addItem(new MenuOption("Hiscores", 0, createPage("HISCORES", new String[] {"Local Hiscores", "World Hiscores"})));

		MenuGroup config = new MenuGroup("CONFIGURATION");
		for (int k = 0; k<2; k++)
		{
			MenuGroup keys = new MenuGroup("KEYBOARD "+(k+1));
			// Kind 1 marks a key binding item. Its label shows the key currently mapped for player
			// k and control c.
			for (int c = 0; c<keyNames.length; c++) {keys.addItem(new MenuOption(keyNames[c]+": "+(char)GameState.keyMap[GameState.keymaps[k][c]], 1, null));}
			config.addItem(new MenuOption("Keyboard "+(k+1), 0, keys));
		}
		MenuGroup options = new MenuGroup("OPTIONS");
		MenuGroup system = new MenuGroup("SYSTEM");
		// The first ten of the fourteen options go to the Options page and the remaining four to
		// System.
		for (int i = 0; i<optionNames.length; i++) {(i<10 ? options : system).addItem(new MenuOption(getOptionLabel(i), 0, null));}
		config.addItem(new MenuOption("Options", 0, options));
		config.addItem(new MenuOption("System", 0, system));
		root.addItem(new MenuOption("Configuration", 0, config));
		return root;
	}

	private String getOptionLabel(int i)
	{
		// Flags default to on for the first ten options and off for the system ones. For the first
		// three, the flag is replaced by a name chosen by the stored number, which defaults to 1:
		// a difficulty name for index 0 and a speed name for 1 and 2.
		String value = GameState.getBooleanParam(optionKeys[i], i<10) ? "ON" : "OFF";
		if (i<3) {value = (i==0 ? GameState.difficultyNames : GameState.speedNames)[GameState.getIntParamOr(optionKeys[i], 1)];}
		return optionNames[i]+": "+value;
	}

	private void changeOption(MenuOption item)
	{
		int i = 0;
		// Finds the option by the "Name:" prefix that getOptionLabel wrote into the label.
		while (!item.label.startsWith(optionNames[i]+":")) {i++;}

		if (i<3)
		{
			// Adds one and wraps to 0 past the end of the name list; with three names, 2 becomes
			// 0.
			int v = (GameState.getIntParamOr(optionKeys[i], 1)+1)%(i==1 ? GameState.speedNames.length : GameState.difficultyNames.length);
			GameState.setIntParam(optionKeys[i], v);
			if (i==0) {GameState.gameLevel = v;}
			else if (i==1) {GameState.gameRate = v;}
			else {GameState.typeRate = v;}
		}
		else
		{
			// Uses the same default as the label, so the first toggle flips what was shown.
			boolean on = !GameState.getBooleanParam(optionKeys[i], i<10);
			GameState.setBoolParam(optionKeys[i], on);
			switch (i)
			{
				case 3: GameState.hintsEnabled = on; break;
				case 4: GameState.bloodEnabled = on; break;
				case 5: GameState.hueEnabled = on; break;
				case 6: GameState.recolorEnabled = on; break;
				case 7: GameState.foresight = on; break;
				case 8: GameState.slowMode = on; break;
				case 9: GameState.miniStats = on; break;
				case 10: GameState.setMusicMuted(on); break;
				case 11: GameState.setAudioMuted(on); break;
				case 12: GameState.setFullscreen(on); break;
				// Only index 13 reaches default. It runs joystick detection whatever the new flag
				// is.
				default: GameState.detectJoysticks();
			}
		}
		// Every change is saved at once, and the label is rebuilt to show the new value.
		GameState.saveSettings();
		item.label = getOptionLabel(i);
	}

	private Effect createSelect(int script)
	{
		IniFile ini = GameState.loadIni("extra");
		// Title and subtitle come from section "Script:N" of the extra ini, for example
		// "Script:11" for Practice.
		return new SelectScreen(new ScriptScene("extra", script), ini.getValue("Script:"+script, "title"), ini.getValue("Script:"+script, "subtitle"));
	}

	public void onSelect(MenuOption item, int input)
	{
		String path = item.path;
		// For key items this is the control index, because each keyboard page lists keyNames in
		// order.
		int column = item.group.items.indexOf(item);

		// This check runs before the "Configuration/" prefix test because key items sit under that
		// page too.
		if (item.kind==1) {GameState.pushScreen(new KeyBindScreen(keyNames[column], item, item.group.parentIndex, column));}
		else if (path.startsWith("Configuration/")) {changeOption(item);}
		else if (path.equals("Hiscores/Local Hiscores")) {GameState.showLocalHiscores(0, null);}
		else if (path.equals("Hiscores/World Hiscores")) {GameState.pushScreen(new LoadingDialog("World Hiscores", "Connecting to the internet...", 5, this, "World Hiscores"));}
		else
		{
			// Every other leaf starts play: all characters are reset, only the first is made
			// active, and the chapter is set to 1.
			for (int i = 0; i<GameState.characters.length; i++) {GameState.characters[i].reset();}
			GameState.characters[0].active = true;
			GameState.chapter = 1;
			GameState.saveLocked = path.endsWith("Replay Chapters");

			Effect next;
			if (path.equals("Versus")) {GameState.gameMode = 7; next = new ChapterScreen("extra", "Coins", "sc-arena-1a", 0);}
			else if (path.equals("Practice")) {GameState.gameMode = 5; next = createSelect(11);}
			else if (path.equals("Tutorial")) {GameState.gameMode = 6; next = createSelect(10);}
			else if (path.equals("Extras/Fight Show")) {GameState.gameMode = 8; next = new ChapterScreen("extra", "Chapters", "sc-cast-roof-1a", 0);}
			else if (path.equals("Extras/Poster Gallery")) {GameState.gameMode = 9; next = new ChapterScreen("extra", "Posters", "sc-cast-roof-1a", 0);}
			else
			{
				// Arena pages give mode 1 and Arcade gives mode 0. New Game writes fresh progress;
				// Continue and Replay Chapters load the saved progress.
				GameState.gameMode = path.startsWith("Arena/") ? 1 : 0;
				if (path.endsWith("New Game")) {GameState.saveProgress(GameState.modeNames[GameState.gameMode], true);}
				else {GameState.loadProgress(GameState.modeNames[GameState.gameMode]);}
				// Replay starts the list at the first chapter. Otherwise the index is the loaded
				// chapter minus one, so chapter 2 selects entry 1.
				next = new ChapterScreen(GameState.modeNames[GameState.gameMode], "Chapters", GameState.stageScenes[GameState.gameMode], GameState.saveLocked ? 0 : GameState.chapter-1);
				// New Game wraps the chapter screen in a SelectScreen that is shown before it.
				if (path.endsWith("New Game")) {next = new SelectScreen(next, null, null);}
			}
			GameState.characters[0].selected = input;
			GameState.showScreen(next);
		}
	}

	/**
	 * Ignores the command text and always fetches with argument 0.
	 */
	public int handleCommand(String command) {return GameState.fetchWorldHiscores(0);}
}
