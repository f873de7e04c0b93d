/*
 * Runs as the game's applet and as the resolver that turns prefixed resource names into loaded
 * assets such as audio clips, actors, character definitions, ini documents, images and the shared
 * GUI sheets. The "custom." names return null and instead fill static sprite, font and bonus
 * fields that other classes read. onStart reads options, builds the key-to-glyph table and fonts,
 * settles the edition and opens the first screen. Scripts drive mode, chapter and music through
 * handleCommand. Checksummed hiscore and save entries are kept per mode, keyed by modeNames. main
 * seeds the preferences node from rom.ini before any instance starts.
 */
package com.tallerix.game.rom;

import java.applet.AudioClip;
import java.awt.Color;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import com.tallerix.engine.BitmapFont;
import com.tallerix.engine.Effect;
import com.tallerix.engine.IntBitmap;
import com.tallerix.engine.GameApplet;
import com.tallerix.engine.IdResolver;
import com.tallerix.engine.IniFile;
import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.HueGradient;
import com.tallerix.engine.RleSprite;
import com.tallerix.engine.SerialHasher;
import com.tallerix.engine.SpriteSheet;

public class GameState extends GameApplet implements IdResolver {
   /**
    * Resolves a name by its prefix, tested in the order written. The "nocrop" prefixes are tested
    * before their shorter forms, because "image.blocks." would also match "image.blocks.nocrop.".
    * Audio, sprite, main and data names use the text after the first dot. Image names use only the
    * last segment, so "image.blocks.nocrop.hud" loads resource/images/hud.spr.
    */
   public Object getObject(String name) {
      if(name.equals("null"))
         return null;
      name = new String(name);
      // A single trailing '*' is dropped, so "data.arena*" resolves the same as "data.arena".
      if(name.endsWith("*"))
         name = name.substring(0, name.length() - 1);
      if(name.startsWith("audio."))
         return loadClip("resource/audio/" + name.substring(name.indexOf(".") + 1) + ".au");
      if(name.startsWith("sprite.")) {
         String spriteName = name.substring(name.indexOf(".") + 1);
         String variant = null;
         // Only the first remaining dot splits the name, so "az.a.b" gives the sprite name "az"
         // and the variant "a.b".
         if(spriteName.indexOf(".") >= 0) {
            variant = spriteName.substring(spriteName.indexOf(".") + 1);
            spriteName = spriteName.substring(0, spriteName.indexOf("."));
         }
         // loadMain ends in fatalError if "main.<name>" has not been stored yet, so that character
         // definition must be loaded before any sprite built on it.
         return new Actor(spriteName, variant, loadMain(spriteName));
      }
      if(name.startsWith("main."))
         return new CharacterDef(name.substring(name.indexOf(".") + 1));
      if(name.startsWith("data."))
         return readDocument("resource/data/" + name.substring(name.indexOf(".") + 1) + ".ini");
      if(name.startsWith("image.block."))
         return loadTile("resource/images/" + name.substring(name.lastIndexOf(".") + 1) + ".jpg");
      if(name.startsWith("image.blocks.nocrop."))
         return decodeFrames("resource/images/" + name.substring(name.lastIndexOf(".") + 1) + ".spr", false);
      if(name.startsWith("image.blocks."))
         return loadFrames("resource/images/" + name.substring(name.lastIndexOf(".") + 1) + ".spr");
      if(name.startsWith("image.rle."))
         return loadSprite("resource/images/" + name.substring(name.lastIndexOf(".") + 1) + ".gif");
      if(name.startsWith("image.rles.nocrop."))
         return loadAnimationFlagged("resource/images/" + name.substring(name.lastIndexOf(".") + 1) + ".spr", false);
      if(name.startsWith("image.rles."))
         return loadAnimation("resource/images/" + name.substring(name.lastIndexOf(".") + 1) + ".spr");
      // Slices stats.spr in a fixed frame order: 0 the timer font, 1 to 5 sprite sheets and 6 the
      // no-timer icon. Each result is stored in a static field, and the call falls through to
      // return null.
      if(name.equals("custom.stats")) {
         IntBitmap[] frames = loadFrames("resource/images/stats.spr");
         timerFont = new BitmapFont(frames[0], 48, 10, 1, 10, 1, 12, 25, 1, false);
         arrows = new SpriteSheet(frames[1], 4, 1, 1, 11, 15);
         statusPanels = new SpriteSheet(frames[2], 1, 3, 1, 234, 30);
         goSign = new SpriteSheet(frames[3], 2, 1, 1, 63, 52);
         playerIcons = new SpriteSheet(frames[4], 8, 2, 1, 22, 31);
         characterIcons = new SpriteSheet(frames[5], 3, 1, 1, 24, 24);
         noTimerIcon = new RleSprite(frames[6], 1, 26, 25);
         dialogBox = loadSprite("resource/images/dialog.gif");
         frames = null;
      } else if(name.equals("custom.guiicon")) {
         IntBitmap[] frames = loadFrames("resource/images/guiicon.spr");
         guiIconA = new SpriteSheet(frames[0], 8, 3, 1, 30, 30);
         guiIconB = new SpriteSheet(frames[1], 4, 1, 1, 32, 30);
         frames = null;
      } else if(name.equals("custom.guiform")) {
         IntBitmap[] frames = loadFrames("resource/images/guiform.spr");
         // One RleSprite is made per frame, so guiForms has exactly as many entries as guiform.spr
         // has frames.
         guiForms = new RleSprite[frames.length];
         for(int index = 0; index < guiForms.length; ++index)
            guiForms[index] = new RleSprite(frames[index]);
         frames = null;
      } else if(name.equals("custom.data")) {
         Vector bonuses = new Vector();
         int index = 1;
         // Reads combo-bonus entries numbered from 1 and stops at the first number whose text
         // splits to null. Each entry holds four '|' fields: item name, limit count, health and
         // stat code. For example "x|3|10|rage" yields statKind 1.
         while(true) {
            String[] fields = splitTokens(loadText("combo-bonus", "" + index), "|");
            if(fields == null)
               break;
            String itemName = fields[0];
            int limitCount = parseInt(fields[1]);
            int health = parseInt(fields[2]);
            int statKind = statIdFromCode(fields[3]);
            bonuses.addElement(new ComboBonus(itemName, limitCount, health, statKind));
            ++index;
         }
         // The Vector is copied into a fixed array in the same order, so comboBonuses[i] is
         // combo-bonus entry i+1.
         comboBonuses = new ComboBonus[bonuses.size()];
         for(index = 0; index < comboBonuses.length; ++index)
            comboBonuses[index] = (ComboBonus)bonuses.elementAt(index);
         bonuses.removeAllElements();
      } else if(name.equals("custom.nagnotch") && !fullVersion)
         nagNotch = loadSprite("resource/images/nag-notch.gif");
      return null;
   }

   /**
    * Strips a trailing '*' in the same way as getObject, then looks the name up in the
    * resource-dependencies text. The result is whatever string that lookup returns.
    */
   public String getDependencies(String name) {
      name = new String(name);
      if(name.endsWith("*"))
         name = name.substring(0, name.length() - 1);
      return loadText("resource-dependencies", name);
   }

   /**
    * Builds a comma-separated descriptor from fixed fields. Its final path is the same node path
    * that main opens in Preferences.
    */
   public String getAppInfo() {
      String info = new String();
      info = info + "Rage of Magic II," + "rom,";
      info = info + "Acmesoft Games,2006," + "512,384,24,";
      info = info + "com/tallerix/rom2";
      return info;
   }

   /**
    * Collects host names from applet-hosts entries numbered from 1, each written as "host|code".
    * It stops at the first entry that is missing, has fewer than two fields or fails the checksum,
    * so one bad entry hides every later one. It returns an empty string if the first entry fails.
    */
   public String getIconPath() {
      String hosts = new String();
      int index = 1;
      while(true) {
         String[] fields = splitTokens(loadText("applet-hosts", "" + index), "|");
         if((fields == null) || (fields.length < 2) || !checksum.verify(fields[0], fields[1]))
            break;
         if(hosts.length() > 0)
            hosts = hosts + ",";
         hosts = hosts + fields[0];
         ++index;
      }
      return hosts;
   }

   /**
    * Sets fullVersion and reports it. When isAffiliate is false it returns true at once and leaves
    * the "edition" param untouched. Otherwise it requires a lowercased name and email longer than
    * 3 characters and a code of exactly 10 characters that registerKey verifies against
    * "name|email". Either "full" or "trial" is then written to the "edition" param.
    */
   public boolean exitOnStop() {
      if(!isAffiliate) {
         fullVersion = true;
         return true;
      }
      String regName = getStringParam("reg-name", "").toLowerCase();
      String regEmail = getStringParam("reg-email", "").toLowerCase();
      String regCode = getStringParam("reg-code", "");
      if((regName.length() > 3) && (regEmail.length() > 3) && (regCode.length() == 10) && registerKey.verify(regName + "|" + regEmail, regCode)) {
         setParam("edition", "full");
         fullVersion = true;
         return true;
      }
      setParam("edition", "trial");
      fullVersion = false;
      return false;
   }

   public void onStart() {
         // Stored first so that static helpers used by the screens can reach this instance.
         game = this;
         attractStep = 0;
         nagNotch = null;
         flags = new boolean[32];
         for(int index = 0; index < flags.length; ++index) {
            flags[index] = false;
         }
         hintsEnabled = getBooleanParam("do-hints", true);
         recolorEnabled = getBooleanParam("do-recolor", true);
         hueEnabled = getBooleanParam("do-hue", true);
         foresight = getBooleanParam("do-fores", true);
         slowMode = getBooleanParam("do-slow", true);
         bloodEnabled = getBooleanParam("do-blood", true);
         miniStats = getBooleanParam("do-ministat", true);
         // gameRate indexes frameRates at the setTargetFps call, which has four entries, so the
         // do-game-rate value must lie between 0 and 3. The default 1 selects 37.
         gameRate = getIntParamOr("do-game-rate", 1);
         gameLevel = getIntParamOr("do-game-level", 1);
         typeRate = getIntParamOr("do-type-rate", 1);
         setMusicMuted(getBooleanParam("do-mute-music", false));
         setAudioMuted(getBooleanParam("do-mute-sound", false));
         setTargetFps(frameRates[gameRate]);
         // True when the affiliate param is missing, malformed or fails its checksum
         // (resolveAffiliate then returns the fallback), or when it names that same fallback
         // value.
         isAffiliate = resolveAffiliate("affiliate", "rageofmagic").equals("rageofmagic");
         trialLocked = false;
         debugOverlay = false;
         characters = new MenuState[2];
         // Two slots are made, and each starts with its own index selected: slot 0 selects 0 and
         // slot 1 selects 1.
         for(int index = 0; index < characters.length; ++index) {
            characters[index] = new MenuState(index);
            characters[index].selected = index;
         }
         // maps key codes to glyph indices of the bitmap fonts
         keyMap = new int[256];
         for(int index = 0; index < 256; ++index) {
            // Any code not assigned below maps to glyph 175. Digits 48 to 57 and letters 65 to 90
            // map to themselves.
            keyMap[index] = 175;
         }
         keyMap[8] = 127;
         keyMap[10] = 128;
         keyMap[16] = 129;
         keyMap[17] = 130;
         keyMap[18] = 131;
         keyMap[19] = 132;
         keyMap[20] = 133;
         keyMap[27] = 134;
         keyMap[32] = 135;
         keyMap[33] = 136;
         keyMap[34] = 137;
         keyMap[35] = 138;
         keyMap[36] = 139;
         keyMap[37] = 140;
         keyMap[38] = 141;
         keyMap[39] = 142;
         keyMap[40] = 143;
         keyMap[44] = 44;
         keyMap[45] = 45;
         keyMap[46] = 46;
         keyMap[47] = 47;
         keyMap[61] = 61;
         keyMap[59] = 59;
         for(int index = 48; index <= 57; ++index)
            keyMap[index] = index;
         for(int index = 65; index <= 90; ++index)
            keyMap[index] = index;
         keyMap[91] = 91;
         keyMap[92] = 92;
         keyMap[93] = 93;
         // Codes 96 to 105 map to consecutive glyphs 144 to 153, so code 100 maps to 148.
         for(int index = 96; index <= 105; ++index)
            keyMap[index] = 144 + (index - 96);
         keyMap[106] = 154;
         keyMap[107] = 155;
         keyMap[109] = 156;
         keyMap[110] = 157;
         keyMap[111] = 158;
         // Codes 112 to 123 map to glyphs 159 to 170, so code 115 maps to 162.
         for(int index = 112; index <= 123; ++index)
            keyMap[index] = 159 + (index - 112);
         keyMap[127] = 171;
         keyMap[144] = 172;
         keyMap[145] = 173;
         keyMap[155] = 174;
         keyMap[192] = 96;
         keyMap[222] = 39;
         keyMap[64] = 64;
         keyMap[43] = 43;
         keyMap[42] = 42;
         keyMap[95] = 95;
         // The six frames of fonts.spr become six fonts in frame order. Fonts 0, 1 and 5 share one
         // set of constructor arguments, and fonts 2 to 4 share another.
         IntBitmap[] frames = loadFrames("resource/images/fonts.spr");
         fonts = new BitmapFont[6];
         fonts[0] = new BitmapFont(frames[0], 33, 94, -1, 31, 4, 10, 10, 1, true);
         fonts[1] = new BitmapFont(frames[1], 33, 94, -1, 31, 4, 10, 10, 1, true);
         fonts[2] = new BitmapFont(frames[2], 33, 143, -1, 13, 11, 24, 25, 1, true);
         fonts[3] = new BitmapFont(frames[3], 33, 143, -1, 13, 11, 24, 25, 1, true);
         fonts[4] = new BitmapFont(frames[4], 33, 143, -1, 13, 11, 24, 25, 1, true);
         fonts[5] = new BitmapFont(frames[5], 33, 94, -1, 31, 4, 10, 10, 1, true);
         frames = null;
         // Sized by unlockNames, which has 35 entries, and every entry starts hidden.
         itemHidden = new boolean[unlockNames.length];
         for(int index = 0; index < itemHidden.length; ++index)
            itemHidden[index] = true;
         // Counts one more play each time the game starts.
         setIntParam("play-count", getIntParamOr("play-count", 0) + 1);
         // onStop uses this start time to add the minutes played.
         startTime = System.currentTimeMillis();
         String resources = new String();
         int index = 1;
         // Joins the resource-startup groups numbered from 1 into one comma list, with a comma
         // only between groups. The loop ends at the first number with no lines.
         while(true) {
            String[] lines = loadLines("resource-startup", "" + index);
            if(lines == null)
               break;
            if(index > 1)
               resources = resources + ",";
            resources = resources + joinStrings(lines, ",");
            ++index;
         }
         // Holds one SaveData per mode in modeNames order, filled at once by reloadSaveSlots.
         saveSlots = new SaveData[modeNames.length];
         reloadSaveSlots();
         // The return value is ignored, but the call must come before any screen starts loading,
         // because the "custom.nagnotch" resource reads fullVersion.
         exitOnStop();
         // The "normal" branch passes the resource list to a LoadScreen that shows the logo and
         // then the intro. Every other branch queues the resources and flushes them before
         // building its screen, so that screen finds them already stored.
         if(startMode.equals("normal")) {
            IntroScene intro = new IntroScene();
            LogoScreen logo = new LogoScreen("logo-gb", "006a", 3, intro);
            resetToScreen(new LoadScreen(logo, 5, null, null, resources));
         } else if(startMode.equals("menu")) {
            queueStored(resources);
            flushStored();
            resetToScreen(new MainMenu());
         } else if(startMode.equals("test")) {
            queueStored(resources);
            queueStored("data.test");
            flushStored();
            showScene(new ScriptScene("test", 1), 0, null, null, null);
         } else if(startMode.equals("arena")) {
            queueStored(resources);
            queueStored("data.arena");
            flushStored();
            resetToScreen(new ScriptScene("arena", 1));
         } else if(startMode.equals("arcade")) {
            queueStored(resources);
            queueStored("data.arcade");
            flushStored();
            resetToScreen(new ScriptScene("arcade", 1));
         } else if(startMode.equals("preview")) {
            queueStored(resources);
            queueStored("data.extra");
            flushStored();
            resetToScreen(new ScriptScene("extra", 94));
         } else if(startMode.equals("end")) {
            queueStored(resources);
            flushStored();
            resetToScreen(new ArcadeEndState());
         } else if(startMode.equals("submit")) {
            gameMode = 1;
            queueStored(resources);
            queueStored("audio.005");
            flushStored();
            resetToScreen(new HiscoreSubmitScreen());
         } else if(startMode.equals("select")) {
            queueStored(resources);
            queueStored("data.extra");
            flushStored();
            // Gives both slots 1000 coins, activates only slot 0 and sets gameMode 7. The title
            // and subtitle come from the "Script:1" section of the extra ini, which was flushed
            // just above.
            for(int slot = 0; slot < characters.length; ++slot)
               characters[slot].coins = 1000;
            characters[0].active = true;
            characters[0].selected = 0;
            characters[1].active = false;
            gameMode = 7;
            String section = "Script:1";
            IniFile ini = loadIni("extra");
            SelectScreen select = new SelectScreen(new ScriptScene("extra", 1), ini.getValue(section, "title"), ini.getValue(section, "subtitle"));
            showScreen(select);
         }
   }

   /**
    * Draws only in the trial edition, and only once the notch sprite is loaded. It places the
    * sprite 64 pixels in from the right and bottom edges of the canvas.
    */
   public void onDraw(PixelBuffer buffer) {
         if(fullVersion) return;
         if(nagNotch == null) return;
         nagNotch.drawRuns(buffer, canvasWidth - 64, canvasHeight - 64);
   }

   /**
    * Has no effect in the full edition. Otherwise it opens the buy URL, with the query built by
    * buildRegistrationInfo, in the target named by the "game" param. In runMode 2 it also stops
    * the music and ends through fatalError.
    */
   public void onFunctionKey() {
         if(fullVersion) return;
         openPageIn(buildRegistrationInfo(getParam("url-buy")), getParam("game"));
         if (runMode == 2) {
            stopMusic();
            fatalError("F12 Pressed");
         }
   }

   public void onStop() {
         // Adds whole minutes only: the millisecond difference is cut to seconds, cast to int and
         // then divided by 60, so 119 seconds adds 1.
         setIntParam("play-mins", getIntParamOr("play-mins", 0) + (int)((System.currentTimeMillis() - startTime) / 1000L) / 60);
   }

   /**
    * Splits the command on '|'. The first token is the command name and argCount counts the tokens
    * after it. Every handled command returns 1, and an unknown name goes to fatalError.
    */
   public int handleCommand(String command) {
      String[] parts = splitTokens(command, "|");
      int argCount = parts.length - 1;
      String name = parts[0];
      if(name.equals("game-mode")) {
         // For example "game-mode|arena" sets 1. Any mode word not listed falls through to 4.
         if(parts[1].equals("arcade"))
            gameMode = 0;
         else if(parts[1].equals("practice"))
            gameMode = 5;
         else if(parts[1].equals("tutorial"))
            gameMode = 6;
         else if(parts[1].equals("versus"))
            gameMode = 7;
         else if(parts[1].equals("show"))
            gameMode = 8;
         else if(parts[1].equals("arena"))
            gameMode = 1;
         else if(parts[1].equals("movie"))
            gameMode = 10;
         else if(parts[1].equals("preview"))
            gameMode = 11;
         else
            gameMode = 4;
      } else if(name.equals("game-chapter")) {
         chapter = parseInt(parts[1]);
      } else if(name.equals("game-status")) {
         gameStatus = parseInt(parts[1]);
      } else if(name.equals("game-chapter-next")) {
         // Does nothing while saveLocked is set. Mode 10 is switched to 0 before saving, so its
         // progress is stored under modeNames[0].
         if(!saveLocked) {
            ++chapter;
            ++chapterCount;
            if(gameMode == 10)
               gameMode = 0;
            saveProgress(modeNames[gameMode], false);
         }
      } else if(name.equals("game-audio-play")) {
         playAudioResource(parts[1]);
      } else if(name.equals("game-music-set")) {
         playMusicResource(parts[1]);
      } else if(name.equals("game-music-null")) {
         setMusic((AudioClip)null);
      } else if(name.equals("game-music-play")) {
         // With one argument the named track is set first and then played. Without one, the track
         // already set is played.
         if(argCount == 1) {
            playMusicResource(parts[1]);
            playMusic();
         } else {
            playMusic();
         }
      } else if(name.equals("game-music-stop")) {
         stopMusic();
      } else {
         fatalError("ERROR: Unknown game command \"" + name + "\"");
      }
      return 1;
   }

   /**
    * Chooses which start branch onStart takes.
    */
   private final String startMode = "normal";

   private final int startStage = 1;

   private final boolean devMode = false;

   /**
    * Set in onStart and read by onStop.
    */
   private long startTime;

   static final int whiteColor;

   /**
    * Each light and dark value comes from Color.brighter and Color.darker applied to the base
    * colour next to it.
    */
   static final int goldLight;

   static final int goldColor;

   static final int goldDark;

   static final int blueLight;

   static final int blueColor;

   static final int blueDark;

   static final int purpleLight;

   static final int purpleColor;

   static final int purpleDark;

   static final int[][] hueTable;

   static final int amberColor;

   static final int[] paletteColors;

   /**
    * Index 0 ("arcade") and index 1 ("arena") match the gameMode values set by handleCommand.
    * These names prefix the hiscore keys and name the save data.
    */
   static final String[] modeNames;

   /**
    * Holds one entry per mode, in the same order as modeNames, and the same holds for stageEnds
    * and stageScenes.
    */
   static final int[] stageStarts;

   static final int[] stageEnds;

   static final String[] stageScenes;

   static final int whiteRgb;

   static final int darkGreyRgb;

   /**
    * These parallel arrays hold one entry per character, three in all, and the same index selects
    * the code, name, race, class, weapon and stats.
    */
   static final String[] characterCodes;

   static final String[] characterNames;

   static final String[] characterRaces;

   static final String[] characterClasses;

   static final String[] characterWeapons;

   static final int[] characterHealth;

   static final int[] characterPower;

   static final int[] characterReach;

   static final int[] characterSpeed;

   static final int[] characterCombo;

   static final boolean[] characterUnlocked;

   /**
    * Holds three palette names for each character, in character order.
    */
   static final String[][] characterPalettes;

   /**
    * Has 35 entries, the same length as itemNames, itemCodes, itemCosts and itemLimits, so one
    * index describes one item across all five. Null marks an item with no unlock name.
    */
   static final String[] unlockNames;

   static final String[] itemNames;

   /**
    * The first seven items have no code. loadProgress and saveProgress copy itemCodes.length
    * counts per slot.
    */
   static final String[] itemCodes;

   static final int[] itemCosts;

   static final int[] itemLimits;

   static int typeRate;

   /**
    * Indexes frameRates when onStart sets the target frame rate.
    */
   static int gameRate;

   static int gameLevel;

   static final String[] difficultyNames;

   /**
    * Has four entries, matching the four entries of frameRates.
    */
   static final String[] speedNames;

   static final int[] typeDelays;

   static final int[] frameRates;

   /**
    * Parallel to attackInputs, and both are null at index 4.
    */
   static final String[] attackLabels;

   static final String[] attackInputs;

   static final String[] buttonIds;

   /**
    * Set by handleCommand. Where it indexes modeNames, only 0 and 1 are in range.
    */
   static int gameMode;

   static int chapter;

   static int chapterCount;

   static int gameStatus;

   static int bonusCount;

   static boolean isAffiliate;

   /**
    * While set, saveProgress and "game-chapter-next" return without changing anything.
    */
   static boolean saveLocked;

   static SaveData[] saveSlots;

   static boolean[] flags;

   static boolean slowMode;

   static boolean bloodEnabled;

   static boolean hueEnabled;

   static boolean debugOverlay;

   static boolean miniStats;

   static boolean foresight;

   static boolean hintsEnabled;

   static boolean recolorEnabled;

   static boolean trialLocked;

   static boolean fullVersion;

   static int attractStep;

   static int[] keyMap;

   /**
    * Seeds the preferences node from the "prefs" section of rom.ini in one of three cases. On the
    * first run (no "game" key) every key is copied and a random installation number is added. When
    * the ini carries a reg-code that differs from the stored one, every key is copied again. When
    * the version differs, every key except the three registration keys is copied. After that, the
    * instance check and the affiliate check decide whether the game starts.
    */
   public static void main(String[] args) {
      new GameApplet();

      IniFile ini = readDocument("rom.ini");
      Preferences prefs = Preferences.userRoot().node("com/tallerix/rom2");

      String version = prefs.get("version", "0.0");
      if (prefs.get("game", null) == null) {
         Enumeration keys = ini.getKeys("prefs");
         while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            prefs.put(key, ini.getStringOrDefault("prefs", key, ""));
         }
         Random random = new Random();
         prefs.put("installation", "" + Math.abs(random.nextLong()));
      } else if (ini.getStringOrDefault("prefs", "reg-code", null) != null && !ini.getStringOrDefault("prefs", "reg-code", "A").equals(prefs.get("reg-code", "B")) ) {
         Enumeration keys = ini.getKeys("prefs");
         while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            prefs.put(key, ini.getStringOrDefault("prefs", key, ""));
         }
      } else if (!version.equals(ini.getString("prefs", "version"))) {
         Enumeration keys = ini.getKeys("prefs");
         while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (!key.equals("reg-name") && !key.equals("reg-email") && !key.equals("reg-code")) {
               prefs.put(key, ini.getStringOrDefault("prefs", key, ""));
            }
         }
      }
      // A positive instance count asks the player first. NO exits, and YES resets the count to 0
      // before going on.
      if (parseInt(prefs.get("instances", "0")) > 0) {
         if (JOptionPane.showConfirmDialog(null, "The game may already be running on your system.\n" + "Make sure you don't already have the game open.\n" + "Click YES to open the game or NO to quit now ...", "Game Found!", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
            System.exit(0);
         }
         else {
            prefs.put("instances", "0");
         }
      }
      boolean direct = true;
      // Expects "name|code". Only a verified affiliate other than the default value turns off the
      // direct path, and that path skips the registration check.
      String[] affiliate = splitTokens(prefs.get("affiliate", null), "|");
      if (affiliate != null && affiliate.length == 2 && checksum.verify(affiliate[0], affiliate[1]) && !affiliate[0].equals("rageofmagic")) {
         direct = false;
      }
      if (direct) {
         String regName = prefs.get("reg-name", "").toLowerCase();
         String regEmail = prefs.get("reg-email", "").toLowerCase();
         String regCode = prefs.get("reg-code", "");
         // Uses the same test as exitOnStop: lowercased name and email longer than 3 characters
         // and a 10-character code verified against "name|email". If the test fails, only the
         // upgrade window opens.
         if ((regName.length() > 3) && (regEmail.length() > 3) && (regCode.length() == 10) && registerKey.verify(regName + "|" + regEmail, regCode)) {
            new GameState().startGame();
         }
         else {
            new UpgradeWindow();
         }
      }
      else {
         new GameState().startGame();
      }
   }

   /**
    * Reads an already-stored "audio." resource and ends through fatalError when it is absent.
    * loadMain, loadActor and loadIni follow the same pattern for their own prefixes.
    */
   static AudioClip loadAudio(String name) {
      AudioClip clip = (AudioClip)getStoredValue("audio." + name);
      if(clip == null)
         fatalError("ERROR: getAudioResource(" + name + ")");
      return clip;
   }

   static CharacterDef loadMain(String name) {
      CharacterDef def = (CharacterDef)getStoredValue("main." + name);
      if(def == null)
         fatalError("ERROR: getMainResource(" + name + ")");
      return def;
   }

   static Actor loadActor(String name) {
      Actor actor = (Actor)getStoredValue("sprite." + name);
      if(actor == null)
         fatalError("ERROR: getSpriteResource(" + name + ")");
      return actor;
   }

   static IniFile loadIni(String name) {
      IniFile ini = (IniFile)getStoredValue("data." + name);
      if(ini == null)
         fatalError("ERROR: getIniResource(" + name + ")");
      return ini;
   }

   /**
    * Splits the name list, queues every clip in order and returns the first one, which lets a
    * caller keep a handle to the lead sound.
    */
   static AudioClip playAudioResource(String names) {
      String[] parts = splitList(names);
      AudioClip first = null;
      for(int index = 0; index < parts.length; ++index) {
         AudioClip clip = loadAudio(parts[index]);
         if(clip == null)
            logStatus("PlayAudioResource: [" + parts[index] + "] not found.");
         if(index == 0)
            first = clip;
         queueClip(clip);
      }
      return first;
   }

   static void playMusicResource(String name) {
      // A null or empty name leaves the current music playing. Any other name stops it before the
      // new clip is set.
      if(name == null || name.length() == 0)
         return;
      stopMusic();
      setMusic(loadAudio(name));
   }

   static void showScene(Effect next, int steps, String line1, String line2, String resources) {

      LoadScreen loader = new LoadScreen(next, steps, line1, line2, resources);
      resetToScreen(loader);
   }

   /**
    * Same as showScene, but a HueGradient with -255 on each channel runs before the loader, as in
    * showScreen. fadeToWhite uses +255 instead.
    */
   static void showSceneFaded(Effect next, int steps, String line1, String line2, String resources) {

      LoadScreen loader = new LoadScreen(next, steps, line1, line2, resources);
      HueGradient fade = new HueGradient(15, 0, 0, 0, -255, -255, -255, loader);
      resetToScreen(fade);
   }

   static void showScreen(Effect next) {

      HueGradient fade = new HueGradient(20, 0, 0, 0, -255, -255, -255, next);
      resetToScreen(fade);
   }

   /**
    * Pushes the fade instead of resetting the stack, and passes null as the next effect.
    */
   static void closeWindow() {

      HueGradient fade = new HueGradient(20, 0, 0, 0, -255, -255, -255, null);
      pushScreen(fade);
   }

   static void fadeToWhite() {

      HueGradient fade = new HueGradient(10, 0, 0, 0, 255, 255, 255, new SplashScene());
      resetToScreen(fade);
   }

   /**
    * Appends four '|'-separated key=value pairs: installation, the resolved affiliate, game and
    * version.
    */
   static String buildRegistrationInfo(String url) {
         String affiliate = resolveAffiliate("affiliate", "rageofmagic");
         return appendQuery(url, "installation=" + getParam("installation") + "|" + "affiliate=" + affiliate + "|" + "game=" + getParam("game") + "|" + "version=" + getParam("version"));
   }

   /**
    * Returns the first part of "name|code" only when checksum verifies the code against the name.
    * A missing value, a wrong field count or a failed check all give the fallback.
    */
   static String resolveAffiliate(String key, String fallback) {
         String[] parts = splitTokens(getParam(key), "|");
         if(parts == null)
            return fallback;
         if(parts.length != 2)
            return fallback;
         if(checksum.verify(parts[0], parts[1]))
            return parts[0];
         return fallback;
   }

   static void clearHiscores(String mode) {
         // Blanks ranks 1 through 10, the same range recordHiscore writes.
         for(int rank = 1; rank <= 10; ++rank)
            setParam(mode + "-score-" + rank, "");
   }

   /**
    * Loads ranks 1 to 10 into slots 0 to 9 and places the new score in slot 10. A missing rank
    * gets a placeholder score of (rank+1)*100, so slot 0 gets 100 and slot 9 gets 1000. If the
    * same player already holds a higher score, the method returns without writing.
    */
   static void recordHiscore(String mode, String playerName, int score) {
         String[] names = new String[11];
         int[] scores = new int[11];
         int[] order = new int[11];
         for(int rank = 0; rank < 10; ++rank) {
            String[] entry = splitTokens(getParam(mode + "-score-" + (rank + 1)), "|");
            if(entry == null) {
               names[rank] = "ACMESOFT";
               scores[rank] = (rank + 1) * 100;
            } else if(checksum.verify(entry[0], entry[1])) {
               String[] fields = splitList(entry[0]);
               names[rank] = orDefault(fields[0], "ACMESOFT");
               scores[rank] = parseIntOr(fields[1], (rank + 1) * 100);
               if(names[rank].equals(playerName) && score < scores[rank])
                  return;
            }
            order[rank] = rank;
         }
         names[10] = playerName;
         scores[10] = score;
         order[10] = 10;
         // bubble sort of the entry indices by descending score
         int remaining = order.length;
         while(--remaining >= 0) {
            int swapped = 0;
            for(int pos = 0; pos < remaining; ++pos)
               if(scores[order[pos]] < scores[order[pos + 1]]) {
                  int temp = order[pos];
                  order[pos] = order[pos + 1];
                  order[pos + 1] = temp;
                  swapped = 1;
               }
            if(swapped == 0)
               break;
         }
         for(int rank = 0; rank < 10; ++rank) {
            String line = names[order[rank]] + "," + scores[order[rank]];
            // Each rank is stored as "name,score|code", with the code computed by checksum over
            // "name,score".
            setParam(mode + "-score-" + (rank + 1), line + "|" + checksum.computeCode(line));
         }
         setParam("hiscore-name", playerName);
         saveSettings();
   }

   /**
    * Fills ten rows per mode with placeholders scored (11-rank)*10, so rank 1 gets 100 and rank 10
    * gets 10. Verified stored entries replace those rows and are marked when they match the given
    * player name.
    */
   static void showLocalHiscores(int page, String playerName) {
         String[][] names = new String[modeNames.length][10];
         int[][] scores = new int[modeNames.length][10];
         boolean[][] marked = new boolean[modeNames.length][10];
         for(int mode = 0; mode < modeNames.length; ++mode)
            for(int rank = 1; rank <= 10; ++rank) {
               names[mode][rank - 1] = "ACMESOFT";
               scores[mode][rank - 1] = (10 - rank + 1) * 10;
               String[] entry = splitTokens(getParam(modeNames[mode] + "-score-" + rank), "|");
               if(entry != null && entry.length == 2 && checksum.verify(entry[0], entry[1])) {
                  String[] fields = splitList(entry[0]);
                  names[mode][rank - 1] = fields[0].toUpperCase();
                  scores[mode][rank - 1] = parseInt(fields[1]);
                  if(playerName != null)
                     marked[mode][rank - 1] = playerName.toUpperCase().equals(fields[0]);
                  else
                     marked[mode][rank - 1] = false;
               }
            }
         ScoresScreen scoresScreen = new ScoresScreen(new MainMenu(), 0, page, names, scores, marked);
         showScreen(scoresScreen);
   }

   /**
    * Returns the smallest verified score for the current gameMode. When no entry verifies, the
    * sentinel 9999999 becomes 0.
    */
   static int lowestHiscore() {
         int lowest = 9999999;
         for(int rank = 1; rank <= 10; ++rank) {
            String[] entry = splitTokens(getParam(modeNames[gameMode] + "-score-" + rank), "|");
            if(entry != null && entry.length == 2 && checksum.verify(entry[0], entry[1])) {
               int score = parseInt(splitList(entry[0])[1]);
               if(score < lowest)
                  lowest = score;
            }
         }
         if(lowest == 9999999)
            lowest = 0;
         return lowest;
   }

   /**
    * Requests each mode's list from the score server. A missing response or fewer than 100 lines
    * shows a dialog and returns 0. Rows are read up to lines.length-1, so the last line is not
    * parsed. Each row needs four comma fields: name, score, an unused third field and the marked
    * flag. Success shows the scores screen and returns 1.
    */
   static int fetchWorldHiscores(int page) {
         String[][] names = new String[modeNames.length][100];
         int[][] scores = new int[modeNames.length][100];
         boolean[][] marked = new boolean[modeNames.length][100];
         for(int mode = 0; mode < modeNames.length; ++mode) {
            boolean failed = false;
            String response = fetchUrl(getParam("url-score") + "?cmd=read&str=" + getParam("game").toLowerCase() + "," + modeNames[mode] + "," + getParam("installation"));
            if(response == null)
               failed = true;
            String[] lines = splitTokens(response, "\n");
            if(lines == null)
               failed = true;
            else if(lines.length < 100)
               failed = true;
            if(failed) {
               ConfirmDialog dialog = new ConfirmDialog(null, "World Hiscores", "There was a problem retrieving the world hiscores.", "The hiscore server may currently be busy or down.", "Or you are currently not connected to the internet.", 0);
               pushScreen(dialog);
               return 0;
            }
            for(int rank = 0; rank < lines.length - 1; ++rank) {
               String[] fields = splitList(lines[rank]);
               if(fields.length != 4) {
                  ConfirmDialog dialog = new ConfirmDialog(null, "World Hiscores", "There was a problem retrieving the world hiscores.", "The hiscore server may currently be busy or down.", "Or you are currently not connected to the internet (" + fields.length + ").", 0);
                  pushScreen(dialog);
                  return 0;
               }
               names[mode][rank] = fields[0];
               scores[mode][rank] = parseInt(fields[1]);
               marked[mode][rank] = parseBoolean(fields[3]);
            }
         }
         ScoresScreen scoresScreen = new ScoresScreen(new MainMenu(), 1, page, names, scores, marked);
         showScreen(scoresScreen);
         return 1;
   }

   static String postHiscore(String mode, String playerName, int score) {
         String game = getParam("game").toLowerCase();
         String request = game + "," + mode + "," + getParam("installation") + "," + playerName + "," + score;
         // The server request carries "game,mode,installation,name,score" followed by '|' and its
         // checksum code, the same scheme used for local entries.
         request = request + "|" + checksum.computeCode(request);
         request = getParam("url-score") + "?cmd=writeread&str=" + request;
         System.err.println(request);
         setParam("hiscore-name", playerName);
         saveSettings();
         return fetchUrl(request);
   }

   /**
    * Copies one mode's SaveData into the chapter counters and into both character slots, including
    * itemCodes.length item counts each.
    */
   static void loadProgress(String mode) {
         SaveData save = new SaveData(mode);
         save.loadSlot();
         chapter = save.level;
         chapterCount = save.world;
         bonusCount = save.bonusCount;
         for(int slot = 0; slot < characters.length; ++slot) {
            characters[slot].active = save.slotActive[slot] == 1;
            characters[slot].kind = save.slotKind[slot];
            characters[slot].palette = save.slotPalette[slot];
            characters[slot].score = save.slotScore[slot];
            characters[slot].coins = save.slotCoins[slot];
            for(int item = 0; item < itemCodes.length; ++item)
               characters[slot].items[item] = save.slotItems[slot][item];
         }
   }

   /**
    * Without reset, the current statics are written to the slot. With reset, a fresh SaveData is
    * saved and read back through loadProgress, so the statics take its values. Either way
    * saveSlots is refreshed afterwards.
    */
   static void saveProgress(String mode, boolean reset) {
         if(saveLocked)
            return;
         SaveData save = new SaveData(mode);
         if(!reset) {
            save.level = chapter;
            save.world = chapterCount;
            save.bonusCount = bonusCount;
            for(int slot = 0; slot < characters.length; ++slot) {
               save.slotActive[slot] = characters[slot].active ? 1 : 0;
               save.slotKind[slot] = characters[slot].kind;
               save.slotPalette[slot] = characters[slot].palette;
               save.slotScore[slot] = characters[slot].score;
               save.slotCoins[slot] = characters[slot].coins;
               for(int item = 0; item < itemCodes.length; ++item)
                  save.slotItems[slot][item] = characters[slot].items[item];
            }
            save.saveSlot();
         } else {
            save.saveSlot();
            loadProgress(mode);
         }
         reloadSaveSlots();
   }

   static void reloadSaveSlots() {
         // Rebuilds every entry from storage, so saveSlots reflects the latest saved state.
         for(int mode = 0; mode < modeNames.length; ++mode) {
            saveSlots[mode] = new SaveData(modeNames[mode]);
            saveSlots[mode].loadSlot();
         }
   }

   static String padThreeDigits(int value) {
      // Keeps the last three characters: 7 becomes "0007" and then "007", and 1234 becomes "234".
      String s = "000" + value;
      return s.substring(s.length() - 3);
   }

   /**
    * Returns -1 for any unknown code. The ids are not contiguous, so "coin" maps to 22.
    */
   static int itemIdFromCode(String code) {
      int id = -1;
      if(code.equals("apple"))
         id = 0;
      else if(code.equals("drumstick"))
         id = 1;
      else if(code.equals("dinner"))
         id = 2;
      else if(code.equals("hp"))
         id = 3;
      else if(code.equals("mp"))
         id = 4;
      else if(code.equals("sp"))
         id = 5;
      else if(code.equals("life"))
         id = 6;
      else if(code.equals("fairy"))
         id = 7;
      else if(code.equals("refract"))
         id = 14;
      else if(code.equals("level"))
         id = 16;
      else if(code.equals("absorb"))
         id = 17;
      else if(code.equals("rage"))
         id = 19;
      else if(code.equals("coin"))
         id = 22;
      return id;
   }

   /**
    * Returns -1 for an unknown code. Bonus entries read in getObject take their statKind from
    * here.
    */
   static int statIdFromCode(String code) {
      int id = -1;
      if(code.equals("sp"))
         id = 0;
      else if(code.equals("rage"))
         id = 1;
      else if(code.equals("fairy"))
         id = 4;
      else if(code.equals("refract"))
         id = 2;
      else if(code.equals("absorb"))
         id = 3;
      else if(code.equals("life"))
         id = 5;
      return id;
   }

   /**
    * Replaces only the first occurrence of each token. Positions 0 to 7 of keymaps[0] are read as
    * up, right, down, left, attack, magic, panic and super. Each key code passes through keyMap,
    * so an unmapped code shows glyph 175 inside brackets.
    */
   static String expandTextTokens(String text) {
      text = replaceFirst(text, "{chapter}", "" + chapter);
      char upKey = (char)keyMap[keymaps[0][0]];
      char leftKey = (char)keyMap[keymaps[0][3]];
      char downKey = (char)keyMap[keymaps[0][2]];
      char rightKey = (char)keyMap[keymaps[0][1]];
      char superKey = (char)keyMap[keymaps[0][7]];
      char attackKey = (char)keyMap[keymaps[0][4]];
      char magicKey = (char)keyMap[keymaps[0][5]];
      char panicKey = (char)keyMap[keymaps[0][6]];
      text = replaceFirst(text, "{attack}", "[" + attackKey + "]");
      text = replaceFirst(text, "{magic}", "[" + magicKey + "]");
      text = replaceFirst(text, "{panic}", "[" + panicKey + "]");
      text = replaceFirst(text, "{super}", "[" + superKey + "]");
      text = replaceFirst(text, "{up}", "[" + upKey + "]");
      text = replaceFirst(text, "{down}", "[" + downKey + "]");
      text = replaceFirst(text, "{left}", "[" + leftKey + "]");
      text = replaceFirst(text, "{right}", "[" + rightKey + "]");
      return text;
   }

   /**
    * Filled by the "custom.stats" resource, as are the other panels, signs and icons up to
    * characterIcons.
    */
   static BitmapFont timerFont;

   static RleSprite noTimerIcon;

   static RleSprite dialogBox;

   static SpriteSheet arrows;

   static SpriteSheet statusPanels;

   static SpriteSheet goSign;

   static SpriteSheet playerIcons;

   static SpriteSheet characterIcons;

   static GameState game;

   static BitmapFont[] fonts;

   /**
    * Filled by "custom.guiform", one sprite per frame. guiIconA and guiIconB come from
    * "custom.guiicon".
    */
   static RleSprite[] guiForms;

   static SpriteSheet guiIconA;

   static SpriteSheet guiIconB;

   static MenuState[] characters;

   /**
    * registerKey checks registration codes and checksum signs hiscore, host and affiliate values.
    * Both are built in the static block, before main or any instance uses them.
    */
   static SerialHasher registerKey;

   static SerialHasher checksum;

   /**
    * Filled by "custom.data" in combo-bonus order.
    */
   static ComboBonus[] comboBonuses;

   static RleSprite nagNotch;

   static boolean[] itemHidden;

   static int allyLimit;

   static {
      registerKey = new SerialHasher(112776, 10);
      checksum = new SerialHasher(110175, 10);
      whiteColor = Color.white.getRGB();
      goldLight = new Color(255,198,0).brighter().getRGB();
      goldColor = new Color(255,198,0).getRGB();
      goldDark = new Color(255,198,0).darker().getRGB();
      blueLight = new Color(0,144,255).brighter().getRGB();
      blueColor = new Color(0,144,255).getRGB();
      blueDark = new Color(0,144,255).darker().getRGB();
      purpleLight = new Color(222,107,232).brighter().getRGB();
      purpleColor = new Color(222,107,232).getRGB();
      purpleDark = new Color(222,107,232).darker().getRGB();
      hueTable = new int[][] {
            new int[] { 0,100,255 },
            new int[] { 10,150,255 },
            new int[] { 150,50,255 },
            new int[] { 255,50,20 },
            new int[] { 255,-50,-20 },
         };
      amberColor = new Color(255,200,10).getRGB();
      // Holds nine colours, starting with white.
      paletteColors = new int[] {
            new Color(255,255,255).getRGB(),
            new Color(80,80,254).getRGB(),
            new Color(255,64,64).getRGB(),
            new Color(200,255,64).getRGB(),
            new Color(64,255,64).getRGB(),
            new Color(255,128,64).getRGB(),
            new Color(100,200,200).getRGB(),
            new Color(200,100,200).getRGB(),
            new Color(192,192,192).getRGB(),
         };
      modeNames = new String[] { "arcade", "arena" };
      stageStarts = new int[] {
            8, 29
         };
      stageEnds = new int[] {
            36, 101
         };
      stageScenes = new String[] {
            "sc-cliff-1a", "sc-arena-1a"
         };
      whiteRgb = Color.white.getRGB();
      darkGreyRgb = new Color(20,20,20).getRGB();
      characterCodes = new String[] {
            "az", "wren", "luc"
         };
      characterNames = new String[] {
            "Azrael", "Wren", "Lucette"
         };
      characterRaces = new String[] {
            "Drow", "Paladin", "Halfling"
         };
      characterClasses = new String[] {
            "Drow Fighter", "Human Paladin", "Halfling Fighter"
         };
      characterWeapons = new String[] {
            "Cleaver Sword", "Bright Blade", "Twin Fangs"
         };
      characterHealth = new int[] {
            3, 4, 4
         };
      characterPower = new int[] {
            6, 4, 3
         };
      characterReach = new int[] {
            3, 4, 6
         };
      characterSpeed = new int[] {
            4, 4, 3
         };
      characterCombo = new int[] {
            3, 3, 3
         };
      characterUnlocked = new boolean[] {
            true, true, true
         };
      characterPalettes = new String[][] {
            new String[] { "azbrn", "azpur", "azgrn" },
            new String[] { "wrenpur", "wrenyel", "wrengrn" },
            new String[] { "lucpur", "lucred", "lucgrn" }
         };
      unlockNames = new String[] {
            "Bonus", "Bonus", "Bonus", "Bonus",
            "Bonus", "Bonus", "Bonus", null,
            null, null, null, null,
            null, null, null, null,
            null, null, null, null,
            null, null, null, null,
            null, null, null, null,
            "Tom", "Leoric", "Puck", "Miwa",
            "Seeda", "Dor", "Stradlater"
         };
      itemNames = new String[] {
            "Super", "Rage", "Refractor", "Protection",
            "Fairy", "Extra Life", "Level Up", "Soldier",
            "Archer", "Wolf", "Mage", "Drow Acolyte",
            "Cleric", "Knight", "Grunt", "Hunter",
            "Boar", "Amazon", "Huntress", "Thief",
            "Warlock", "Orc", "Orc Swordsman", "Ronin",
            "Warlord", "Ogre", "Troll", "Dreadlord",
            "Paladin", "Bounty Hunter", "Elf Spellmaster", "Elf Enchanter",
            "Elf Swordmaster", "Elf Champion", "Paladin Seer"
         };
      itemCodes = new String[] {
            null, null, null, null,
            null, null, null, "sol",
            "sola", "wolf", "mage", "aco",
            "cler", "knt", "wara", "warb",
            "pig", "amaz", "amaza", "athf",
            "amag", "orc", "orca", "baka",
            "grisa", "ogre", "troll", "dlrd",
            "tom", "leo", "puck", "mwa",
            "sda", "dor", "strd"
         };
      itemCosts = new int[] {
            10, 15, 25, 30,
            75, 300, 500, 10,
            15, 20, 25, 30,
            35, 50, 15, 20,
            25, 30, 35, 50,
            60, 20, 25, 50,
            60, 75, 100, 150,
            200, 250, 275, 300,
            350, 450, 500
         };
      itemLimits = new int[] {
            3, 3, 3, 3,
            3, 3, 9, 5,
            5, 5, 5, 5,
            5, 5, 5, 5,
            5, 5, 5, 5,
            5, 5, 5, 5,
            5, 5, 5, 5,
            5, 5, 5, 5,
            5, 5, 5
         };
      difficultyNames = new String[] {
            "EASY", "NORM", "HARD"
         };
      speedNames = new String[] {
            "LOW", "MED", "MAX", "XXX"
         };
      typeDelays = new int[] {
            6, 3, 1
         };
      // Indexed by gameRate, so the default 1 passes 37 to setTargetFps.
      frameRates = new int[] {
            33, 37, 43, 1000
         };
      attackLabels = new String[] {
            "Combo Attack",
            "Magic Attack",
            "Panic Attack",
            "Special Attack",
            null,
            "Super Attack"
         };
      attackInputs = new String[] {
            "1", "2", "3", "1+2", null, "1+2+3"
         };
      buttonIds = new String[] {
            "1", "2", "3", "4"
         };
   }

}
