/*
 * Runs a scripted play scene defined in an INI section named "Script:" plus the scene id, where
 * numbered keys hold commands that runScript executes in order. Commands with the game-, scene-
 * and script- prefixes go to the game, the Stage and this class. The constructor builds the
 * resource list and picks an audio track. init creates the Stage, resets the characters and sets
 * startPending, so the next step runs the scene script from key 1. Each later step runs a Stage
 * frame, polls the registered triggers and runs the script named by any trigger whose condition
 * holds, then handles keys according to GameState.gameMode. Triggers registered during polling are
 * queued and merged afterward, and a command returning -1 pauses the script until the next step.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.Effect;
import com.tallerix.engine.GameApplet;
import com.tallerix.engine.HueGradient;
import com.tallerix.engine.IdResolver;
import com.tallerix.engine.IniFile;
import java.awt.event.KeyEvent;
import java.util.Vector;

class ScriptScene implements Effect, IdResolver {
   /**
    * INI name given to loadIni; it is reused for every ScriptScene this scene opens next.
    */
   String scriptName;
   int sceneId;
   Stage scene;
   String resources;
   String audioTrack;
   /**
    * Each entry is the token array of a script-trigger command, with the command name at index 0.
    */
   Vector triggers;
   /**
    * Filled by handleCommand while scripts run; it is moved into triggers only at the end of a
    * normal step, so the poll loop never sees triggers added during that poll.
    */
   Vector queuedTriggers;
   /**
    * Section index and key where a suspended script resumes, shared by every runScript call.
    */
   int gotoIndex;
   int gotoLine;
   boolean gotoPending;
   IniFile resourceFile;
   /**
    * Set by init so the first script run happens on the following step, after the Stage exists.
    */
   boolean startPending;
   boolean resetPending;

   ScriptScene(String scriptName, int sceneId) {
      this.scriptName = scriptName;
      this.sceneId = sceneId;
      String section = "Script:" + sceneId;
      this.resourceFile = GameState.loadIni(scriptName);
      this.resources = "";

      // Appends resources-1, resources-2 and so on until the first missing index, each followed by
      // a comma, then drops the final comma, so values a and b give "a,b".
      for(int index = 1; this.resourceFile.hasKey(section, "resources-" + index); ++index) {
         this.resources = this.resources + this.resourceFile.getValue(section, "resources-" + index) + ",";
      }

      if(this.resources.length() > 0) {
         this.resources = this.resources.substring(0, this.resources.length() - 1);
      }

      this.resources = this.resources + ",data." + scriptName;
      this.audioTrack = null;
      // In mode 1 the track follows the tens digit of the chapter: chapter 37 gives 37 / 10 = 3,
      // which selects 002b. Chapters 90 to 109 share 012b.
      if(GameState.gameMode == 1) {
         switch(GameState.chapter / 10) {
         case 0:
            this.audioTrack = "001a";
            break;
         case 1:
            this.audioTrack = "001b";
            break;
         case 2:
            this.audioTrack = "002a";
            break;
         case 3:
            this.audioTrack = "002b";
            break;
         case 4:
            this.audioTrack = "003a";
            break;
         case 5:
            this.audioTrack = "003b";
            break;
         case 6:
            this.audioTrack = "004a";
            break;
         case 7:
            this.audioTrack = "004b";
            break;
         case 8:
            this.audioTrack = "012a";
            break;
         case 9:
            this.audioTrack = "012b";
            break;
         case 10:
            this.audioTrack = "012b";
         }

         // Modes 1, 0 and 10 all add the shared audio entries 005 and 009; other modes add no
         // audio.
         this.resources = this.resources + ",audio." + this.audioTrack + ",audio.005,audio.009";
      } else if(GameState.gameMode == 0 || GameState.gameMode == 10) {
         this.resources = this.resources + ",audio.005,audio.009";
      }

      this.triggers = new Vector();
      this.queuedTriggers = new Vector();
   }

   public String getResources() {
      // Starts from a copy of the fixed list. For each active character it appends the main and
      // sprite entries, then the main and sprite entries of each item from slot 7 onward that is
      // nonzero and has a code.
      String label = new String(this.resources);

      for(int index = 0; index < GameState.characters.length; ++index) {
         MenuState character = GameState.characters[index];
         if(character.active) {
            label = label + ",main." + character.getName();
            label = label + ",sprite." + character.getFullName();

            for(int item = 7; item < character.items.length; ++item) {
               if(character.items[item] != 0 && GameState.itemCodes[item] != null) {
                  label = label + ",main." + GameState.itemCodes[item];
                  label = label + ",sprite." + GameState.itemCodes[item];
                  // With recoloring on, the item sprite gets a palette suffix. In mode 7 this is
                  // the character's 1-based position, so the second character gets .@2; in other
                  // modes it is .@0.
                  if(GameState.recolorEnabled) {
                     if(GameState.gameMode == 7) {
                        label = label + ".@" + (index + 1);
                     } else {
                        label = label + ".@0";
                     }
                  }
               }
            }
         }
      }

      return label;
   }

   public String getName() {
      return "Play";
   }

   public int getFps() {
      return GameState.frameRates[GameState.gameRate];
   }

   /**
    * No pause screen is given before init has built the Stage, or in modes 4 and 8.
    */
   public Effect getPauseScreen() {
      return (this.scene == null || GameState.gameMode == 4 || GameState.gameMode == 8?null:new FocusLostScreen(null));
   }

   /**
    * Rebuilds the Stage from the current sceneId, so script-restart and script-scene-change both
    * reset the scene completely.
    */
   public void init() {
      String section = "Script:" + this.sceneId;
      this.scene = new Stage(this.resourceFile, section, this);
      if(this.audioTrack != null) {
         GameState.playMusicResource(this.audioTrack);
         GameState.playMusic();
      }

      // Every character loses its fighter and allies; mode 7 also makes every character active.
      for(int index = 0; index < GameState.characters.length; ++index) {
         MenuState character = GameState.characters[index];
         if(GameState.gameMode == 7) {
            character.active = true;
         }

         character.fighter = null;
         character.allies.removeAllElements();
      }

      if(GameState.gameMode == 1) {
         this.scene.showMarkers();
      }

      // Only the live triggers are emptied here; queuedTriggers keeps whatever it already holds.
      this.triggers.removeAllElements();
      this.gotoPending = false;
      this.startPending = true;
      this.resetPending = false;
   }

   public void step() {
      // Exactly one of reset, first run, resume or normal frame happens per call, in that order of
      // priority. A reset reactivates the first character, and also the second in mode 7, before
      // init.
      if(this.resetPending) {
         if(GameState.gameMode == 7) {
            GameState.characters[1].active = true;
         }

         GameState.characters[0].active = true;
         this.resetPending = false;
         this.init();
      } else if(this.startPending) {
         this.startPending = false;
         this.runScript(this.sceneId, 1);
      } else if(this.gotoPending) {
         // script-goto sets gotoLine to 0 and runScript then advances it, so a jump resumes at key
         // 1 of the new section.
         this.gotoPending = false;
         this.runScript(this.gotoIndex, this.gotoLine);
      } else {
         this.scene.runFrame();
         // Debug overlay listing every actor with its position
         if(GameState.trialLocked && GameState.debugOverlay) {
            int lineY = 80;
            GameState.fonts[0].drawTextClipped(GameState.backBuffer, 1, lineY, "Actors: " + this.scene.actors.size());
            int actorY = lineY + GameState.fonts[0].charHeight;

            for(int actorIndex = 0; actorIndex < this.scene.actors.size(); ++actorIndex) {
               Fighter listed = (Fighter)this.scene.actors.elementAt(actorIndex);
               GameState.fonts[0].drawTextClipped(GameState.backBuffer, 1, actorY, listed.name + "(" + listed.tag + ")=" + (int)listed.x + "," + (int)listed.y);
               actorY += GameState.fonts[0].charHeight;
            }
         }

         // A fired trigger is removed and the index stays put, so the next trigger slides into the
         // same slot; a trigger that did not fire moves the index forward.
         int triggerIndex = 0;

         while(triggerIndex < this.triggers.size()) {
            int fired = 0;
            // The last argument each command reads is the script section to run; the actor
            // triggers take the actor tag as the first argument.
            String[] trigger = (String[])this.triggers.elementAt(triggerIndex);
            String command = trigger[0];
            if(command.equals("script-trigger-hue-done")) {
               if(this.scene.hueFinished) {
                  fired = 1;
                  this.runScript(GameApplet.parseInt(trigger[1]), 1);
               }
            } else if(command.equals("script-trigger-actor-dead")) {
               Fighter actor = this.scene.findActor(trigger[1]);
               if(actor != null && actor.health <= 0.0F) {
                  fired = 1;
                  this.runScript(GameApplet.parseInt(trigger[2]), 1);
               }
            } else if(command.equals("script-trigger-actor-null")) {
               if(this.scene.findActor(trigger[1]) == null) {
                  fired = 1;
                  this.runScript(GameApplet.parseInt(trigger[2]), 1);
               }
            } else if(command.equals("script-trigger-actor-done")) {
               Fighter actor = this.scene.findActor(trigger[1]);
               if(actor != null && actor.behaviour.isFinished()) {
                  fired = 1;
                  this.runScript(GameApplet.parseInt(trigger[2]), 1);
               }
            } else if(command.equals("script-trigger-actor-done-all")) {
               if(this.scene.allBehavioursDone()) {
                  fired = 1;
                  this.runScript(GameApplet.parseInt(trigger[1]), 1);
               }
            } else if(command.equals("script-trigger-enemies-dead")) {
               if(this.scene.allActorsFinished()) {
                  fired = 1;
                  this.runScript(GameApplet.parseInt(trigger[1]), 1);
               }
            } else if(command.equals("script-trigger-enemies-null")) {
               if(this.scene.allActorsSkipped()) {
                  fired = 1;
                  this.runScript(GameApplet.parseInt(trigger[1]), 1);
               }
            } else if(command.equals("script-trigger-player-enemies-dead")) {
               if(this.scene.allHostilesDefeated()) {
                  fired = 1;
                  this.runScript(GameApplet.parseInt(trigger[1]), 1);
               }
            } else if(command.equals("script-trigger-player-enemies-null")) {
               if(this.scene.allHostilesGone()) {
                  fired = 1;
                  this.runScript(GameApplet.parseInt(trigger[1]), 1);
               }
            } else if(command.equals("script-trigger-arena-dead")) {
               if(this.scene.isSceneOver()) {
                  fired = 1;
                  this.runScript(GameApplet.parseInt(trigger[1]), 1);
               }
            } else if(command.equals("script-trigger-arena-null")) {
               if(this.scene.isSceneDone()) {
                  fired = 1;
                  this.runScript(GameApplet.parseInt(trigger[1]), 1);
               }
            } else if(command.equals("script-trigger-players-dead")) {
               if(this.scene.countLivingPlayers() == 0) {
                  fired = 1;
                  this.runScript(GameApplet.parseInt(trigger[1]), 1);
               }
            } else if(command.equals("script-trigger-player-x")) {
               int limitX = GameApplet.parseInt(trigger[1]);

               // Only the actors tagged p1 and p2 are checked; the break stops the trigger's
               // script from running twice when both qualify.
               for(int player = 1; player <= 2; ++player) {
                  Fighter actor = this.scene.findActor("p" + player);
                  if(actor != null && actor.x > (float)limitX) {
                     fired = 1;
                     this.runScript(GameApplet.parseInt(trigger[2]), 1);
                     break;
                  }
               }
            } else if(command.equals("script-trigger-player-near-actor")) {
               Fighter target = this.scene.findActor(trigger[1]);
               if(target != null) {
                  // Fires when either player is within the given range of the named actor,
                  // measured with distanceTo.
                  int range = GameApplet.parseInt(trigger[2]);

                  for(int player = 1; player <= 2; ++player) {
                     Fighter actor = this.scene.findActor("p" + player);
                     if(actor != null && actor.distanceTo(target) <= range) {
                        fired = 1;
                        this.runScript(GameApplet.parseInt(trigger[3]), 1);
                        break;
                     }
                  }
               }
            } else if(command.equals("script-trigger-timer")) {
               // A timer value of -1 never fires. For a limit of 10, the trigger fires once
               // timerValue is 10 or less.
               if(this.scene.timerValue <= GameApplet.parseInt(trigger[1]) && this.scene.timerValue != -1) {
                  fired = 1;
                  this.runScript(GameApplet.parseInt(trigger[2]), 1);
               }
            } else if(command.equals("script-trigger-caption-done")) {
               if(this.scene.isCaptionDone()) {
                  fired = 1;
                  this.runScript(GameApplet.parseInt(trigger[1]), 1);
               }
            } else if(command.equals("script-trigger-mission-done")) {
               if(this.scene.isMissionDone()) {
                  fired = 1;
                  this.runScript(GameApplet.parseInt(trigger[1]), 1);
               }
            } else if(command.equals("script-trigger-dialog-done")) {
               if(this.scene.areAllDialogsDone()) {
                  fired = 1;
                  this.runScript(GameApplet.parseInt(trigger[1]), 1);
               }
            } else if(command.equals("script-trigger-sprites-done")) {
               if(this.scene.overlays.isDone()) {
                  fired = 1;
                  this.runScript(GameApplet.parseInt(trigger[1]), 1);
               }
            } else {
               // An unrecognised trigger is fatal at poll time rather than when it was registered.
               GameState.fatalError("ERROR: Unknown script-trigger command \"" + command + "\"");
            }

            // The size check covers a fired script that ran script-trigger-clear: the list is then
            // empty, and advancing the index ends the loop.
            if(fired == 0 || this.triggers.size() <= 0) {
               ++triggerIndex;
            } else {
               this.triggers.removeElementAt(triggerIndex);
            }
         }

         // Triggers registered during this step's scripts join the list only now, so their
         // conditions are first tested on the next step.
         for(int queued = 0; queued < this.queuedTriggers.size(); ++queued) {
            this.triggers.addElement(this.queuedTriggers.elementAt(queued));
         }

         this.queuedTriggers.removeAllElements();
         if(GameState.gameMode == 4) {
            // In mode 4 the scene fades to white once all actors are skipped, or on any active
            // input, Space or Escape; input also resets attractStep.
            if(this.scene.allActorsSkipped()) {
               GameState.fadeToWhite();
            } else if(GameState.firstActiveInput() != null || GameState.prevKeyCode == KeyEvent.VK_SPACE || GameState.prevKeyCode == KeyEvent.VK_ESCAPE) {
               GameState.attractStep = 0;
               GameState.fadeToWhite();
               GameApplet.clearKeyState();
            }
         } else if(GameState.gameMode == 8) {
            // In mode 8, skipping or any input returns to the extra chapter list at the previous
            // chapter index.
            if(this.scene.allActorsSkipped() || GameState.firstActiveInput() != null || GameState.prevKeyCode == KeyEvent.VK_SPACE || GameState.prevKeyCode == KeyEvent.VK_ESCAPE) {
               GameState.showScreen(new ChapterScreen("extra", "Chapters", "sc-cast-roof-1a", GameState.chapter - 1));
               GameApplet.clearKeyState();
            }
         } else if(GameState.gameMode == 11) {
            // In mode 11 any input or Escape ends the preview; runMode 1 first opens the url-buy
            // page.
            if(GameState.firstActiveInput() != null || GameState.prevKeyCode == KeyEvent.VK_ESCAPE) {
               if(GameState.runMode == 1) {
                  GameState.openPage(GameState.getParam("url-buy"));
               }

               GameState.fatalError("Play: Nag Preview Ended.");
               GameApplet.clearKeyState();
            }
         } else if(GameState.gameMode == 7) {
            if(GameApplet.prevKeyCode == KeyEvent.VK_F1) {
               this.scene.toggleHelp();
            } else if(!GameState.characters[0].isReady() && !GameState.characters[1].isReady()) {
               if(GameApplet.prevKeyCode == KeyEvent.VK_ESCAPE) {
                  GameState.pushScreen(new PauseMenu(this));
                  this.scene.showMarkers();
                  GameApplet.clearKeyState();
               }
            } else {
               GameState.pushScreen(new VersusScreen());
               this.resetPending = true;
            }
         } else if(GameState.gameMode == 1) {
            if(GameApplet.prevKeyCode == KeyEvent.VK_F1) {
               this.scene.toggleHelp();
            } else if(GameState.gameStatus == 1) {
               GameState.pushScreen(new MissionStart());
               this.resetPending = true;
            } else if(GameApplet.prevKeyCode == KeyEvent.VK_ESCAPE) {
               GameState.pushScreen(new PauseMenu(this));
               this.scene.showMarkers();
               GameApplet.clearKeyState();
            }
         } else if(GameState.gameMode == 0) {
            if(GameApplet.prevKeyCode == KeyEvent.VK_F1) {
               this.scene.toggleHelp();
            } else if(GameState.gameStatus >= 1) {
               GameState.pushScreen(new ArcadeEndState());
               this.resetPending = true;
            } else if(GameApplet.prevKeyCode == KeyEvent.VK_ESCAPE) {
               GameState.pushScreen(new PauseMenu(this));
               this.scene.showMarkers();
               GameApplet.clearKeyState();
            }
         } else if(GameState.gameMode == 10) {
            // In mode 10, once gameStatus reaches 1, a locked save returns to the arcade chapter
            // list in mode 0, while an open save takes the Skip Movie Yes path directly. Escape
            // passes this scene and that same command to a confirmation dialog.
            if(GameState.gameStatus >= 1) {
               if(GameState.saveLocked) {
                  GameState.gameMode = 0;
                  GameState.showScreen(new ChapterScreen("arcade", "Chapters", "sc-cliff-1a", GameState.chapter - 1));
               } else {
                  this.handleCommand("Skip Movie Yes");
               }
            } else if(GameState.prevKeyCode == KeyEvent.VK_ESCAPE) {
               GameState.pushScreen(new QuestionDialog("Skip Movie", "Are you sure?", "Yes", "No", this, "Skip Movie Yes", null, null));
               GameApplet.clearKeyState();
            }
         } else if(GameState.gameMode == 6 && GameState.chapter == -1) {
            // On the chapter -1 run of mode 6, Escape stops the music and fades to the main menu.
            if(GameState.prevKeyCode == KeyEvent.VK_ESCAPE) {
               GameState.stopMusic();
               GameState.showScreen(new HueGradient(20, 0, 0, 0, -255, -255, -255, new MainMenu()));
               GameApplet.clearKeyState();
            }
         } else if(GameApplet.prevKeyCode == KeyEvent.VK_F1) {
            this.scene.toggleHelp();
         } else if(GameApplet.prevKeyCode == KeyEvent.VK_ESCAPE) {
            GameState.pushScreen(new PauseMenu(this));
            this.scene.showMarkers();
            GameApplet.clearKeyState();
         }

         // Debug keys
         if(GameState.trialLocked) {
            // The codes are the key codes of the digit keys 1 to 5, F2 and the back quote key.
            // Digits 1 and 2 add stats or a pickup, 3 and 4 set p1's health to full or to 1, and 5
            // resets every team 2 actor.
            switch(GameApplet.prevKeyCode) {
            case 49:
               this.scene.handleCommand("scene-actor-add-stat|p1|0|0|1");
               this.scene.handleCommand("scene-actor-add-stat|p2|0|0|1");
               this.scene.handleCommand("scene-mission-open|290|ADMIN: Super added.");
               GameApplet.clearKeyState();
               break;
            case 50:
               this.scene.handleCommand("scene-actor-add-circle|p1|pickup|9|pickup");
               this.scene.handleCommand("scene-mission-open|290|ADMIN: Fairy added.");
               GameApplet.clearKeyState();
               break;
            case 51: {
               Fighter player = this.scene.findActor("p1");
               if(player != null) {
                  player.health = player.maxHealth;
                  player.downed = false;
                  this.scene.handleCommand("scene-mission-open|290|ADMIN: P1 HP Restored.");
               }
               break;
            }
            case 52: {
               Fighter player = this.scene.findActor("p1");
               if(player != null) {
                  player.health = 1.0F;
                  player.downed = true;
                  this.scene.handleCommand("scene-mission-open|290|ADMIN: P1 HP Zeroed.");
               }
               break;
            }
            case 53:
               for(int actorIndex = 0; actorIndex < this.scene.actors.size(); ++actorIndex) {
                  Fighter enemy = (Fighter)this.scene.actors.elementAt(actorIndex);
                  if(enemy.team == 2) {
                     enemy.resetStats();
                  }
               }

               this.scene.handleCommand("scene-mission-open|290|ADMIN: All enemies killed.");
               break;
            case 113:
               // F2 schedules a full scene reset on the next step.
               this.resetPending = true;
               GameApplet.clearKeyState();
               break;
            case 192:
               GameState.debugOverlay = !GameState.debugOverlay;
               GameApplet.clearKeyState();
            }
         }
      }
   }

   /**
    * Releases the music, Stage, INI file and both trigger lists when the scene is left.
    */
   public void reset() {
      GameState.stopMusic();
      GameState.setMusic(null);
      this.scene = null;
      this.resourceFile = null;
      this.triggers.removeAllElements();
      this.triggers = null;
      this.queuedTriggers.removeAllElements();
      this.queuedTriggers = null;
   }

   public int handleCommand(String line) {
      // Commands are split on pipes, so "script-goto|12" gives the command and the argument 12. A
      // return of 1 lets runScript continue, and -1 suspends it.
      String[] args = GameApplet.splitTokens(line, "|");
      String command = args[0];
      if(command.equals("script-restart")) {
         this.init();
      } else if(command.equals("script-scene-change")) {
         this.sceneId = GameApplet.parseInt(args[1]);
         this.init();
      } else if(command.equals("script-start-change")) {
         // Changes only the scene that the next init will build; the current Stage keeps running.
         this.sceneId = GameApplet.parseInt(args[1]);
      } else if(command.equals("script-scene-load")) {
         int targetId = GameApplet.parseInt(args[1]);
         // Scene 99999 ends the arcade run
         if(targetId == 99999) {
            Effect next = null;
            // The win bonus is granted only once and only without a save lock: bonusCount goes
            // from 0 to 1, chapterCount becomes 99999 and progress is saved. A score above the
            // lowest high score leads to the submit screen; otherwise the arcade-win novel is
            // followed by a white fade into the splash scene.
            if(!GameState.saveLocked && GameState.bonusCount == 0) {
               GameState.bonusCount = 1;
               GameState.chapterCount = 99999;
               GameState.saveProgress("arcade", false);
               if(GameState.characters[0].score > GameState.lowestHiscore()) {
                  next = new HiscoreSubmitScreen();
               }
            }

            if(next == null) {
               next = new HueGradient(10, 0, 0, 0, 255, 255, 255, new SplashScene());
            }

            GameState.showScreen(new NovelScreen(next, "arcade-win", true));
         } else {
            String section = "Script:" + targetId;
            // Any other target opens a fresh scene from the same INI, faded in with that section's
            // title and subtitle.
            GameState.showSceneFaded(new ScriptScene(this.scriptName, targetId), 0, this.resourceFile.getValue(section, "title"), this.resourceFile.getValue(section, "subtitle"), null);
         }
      } else if(command.equals("script-scene-fade")) {
         // Unlike script-scene-load, this shows the new scene directly, with no title or subtitle.
         GameState.showScreen(new ScriptScene(this.scriptName, GameApplet.parseInt(args[1])));
      } else if(command.equals("script-trigger-clear")) {
         this.triggers.removeAllElements();
      } else if(command.startsWith("script-trigger-")) {
         this.queuedTriggers.addElement(args);
      } else if(command.equals("script-screen-set")) {
         if(args[1].equals("menu")) {
            GameState.showScreen(new MainMenu());
         } else if(args[1].equals("intro")) {
            GameState.showSceneFaded(new IntroScene(), 0, null, null, null);
         } else if(args[1].equals("splash")) {
            GameState.fadeToWhite();
         } else if(args[1].equals("nag")) {
            GameState.setMusic(null);
            // The nag scene always comes from section 94 of the extra script, not from this
            // scene's INI.
            String section = "Script:94";
            IniFile extra = GameState.loadIni("extra");
            GameState.showSceneFaded(new ScriptScene("extra", 94), 0, extra.getValue(section, "title"), extra.getValue(section, "subtitle"), null);
         } else {
            GameState.fatalError("ERROR: Unknown script-screen-set command \"" + command + "\"");
         }
      } else if(command.equals("script-screen-call")) {
         // Each call pushes a screen over the scene and returns -1, so the script continues on a
         // later step.
         if(args[1].equals("novel")) {
            GameState.pushScreen(new NovelScreen(null, args[2], true));
            return -1;
         }

         if(args[1].equals("poster")) {
            GameState.pushScreen(new PosterScreen(null, args[2], GameApplet.parseInt(args[3])));
            return -1;
         }

         if(args[1].equals("nag")) {
            GameState.pushScreen(new NagScreen(GameApplet.parseInt(args[2])));
            return -1;
         }

         GameState.fatalError("ERROR: Unknown script-screen-call command \"" + command + "\"");
      } else if(command.equals("script-goto")) {
         this.gotoIndex = GameApplet.parseInt(args[1]);
         // gotoLine is set to 0 because runScript advances it before suspending.
         this.gotoLine = 0;
         return -1;
      } else if(command.equals("script-goto-if-demo")) {
         String edition = GameState.getStringParam("edition", "");
         // Jumps only when the edition parameter is not "full"; otherwise the command returns 1
         // and the script carries on.
         if(!edition.equals("full")) {
            this.gotoIndex = GameApplet.parseInt(args[1]);
            this.gotoLine = 0;
            return -1;
         }
      } else if(command.equals("Skip Movie Yes")) {
         // Without a save lock, this switches to mode 0, advances the chapter, copies it to
         // chapterCount unless that is already 99999, saves, and reads the new chapter's entry
         // under Chapters in the arcade INI. A second field of 99999 starts the same win sequence
         // as scene 99999.
         if(!GameState.saveLocked) {
            GameState.gameMode = 0;
            ++GameState.chapter;
            if(GameState.chapterCount != 99999) {
               GameState.chapterCount = GameState.chapter;
            }

            GameState.saveProgress("arcade", false);
            IniFile arcade = GameState.loadIni("arcade");
            String[] chapterInfo = GameApplet.splitTokens(arcade.getValue("Chapters", "" + GameState.chapter), "|");
            if(GameApplet.parseInt(chapterInfo[1]) == 99999) {
               Effect next = null;
               if(GameState.bonusCount == 0) {
                  GameState.bonusCount = 1;
                  GameState.chapterCount = 99999;
                  GameState.saveProgress("arcade", false);
                  if(GameState.characters[0].score > GameState.lowestHiscore()) {
                     next = new HiscoreSubmitScreen();
                  }
               }

               if(next == null) {
                  next = new HueGradient(10, 0, 0, 0, 255, 255, 255, new SplashScene());
               }

               GameState.showScreen(new NovelScreen(next, "arcade-win", true));
            } else {
               GameState.showScreen(new ChapterScreen("arcade", "Chapters", "sc-cliff-1a", GameState.chapter - 1));
            }
         } else {
            // With a save lock, the chapter is not advanced and the chapter list is shown at the
            // current index minus one.
            GameState.showScreen(new ChapterScreen("arcade", "Chapters", "sc-cliff-1a", GameState.chapter - 1));
         }
      } else {
         GameState.fatalError("ERROR: Unknown script command \"" + command + "\"");
      }

      return 1;
   }

   private void runScript(int scriptIndex, int line) {
      // These writes replace whatever position an earlier suspended run left, because all script
      // runs share the same goto fields.
      this.gotoIndex = scriptIndex;
      String section = "Script:" + this.gotoIndex;
      this.gotoLine = line;
      int result = 0;

      // Execution stops at the first missing key, so keys 1, 2 and 4 run only 1 and 2. "nothing"
      // is a placeholder that continues.
      while(this.resourceFile.hasKey(section, "" + this.gotoLine)) {
         String command = this.resourceFile.getValue(section, "" + this.gotoLine);
         if(command.equals("nothing")) {
            result = 0;
         } else if(command.startsWith("game-")) {
            // game- commands go to the shared game object, scene- commands to this scene's Stage,
            // and script- commands back into this class.
            result = GameState.game.handleCommand(command);
         } else if(command.startsWith("scene-")) {
            result = this.scene.handleCommand(command);
         } else if(command.startsWith("script-")) {
            result = this.handleCommand(command);
         } else {
            GameState.fatalError("ERROR: Unknown command \"" + command + "\"");
         }

         ++this.gotoLine;
         // -1 suspends the script; it resumes at the next line on the following step
         if(result == -1) {
            this.gotoPending = true;
            break;
         }
      }

   }
}
