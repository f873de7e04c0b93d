/*
 * Runs the pre-match screen where up to two players join from any of four controllers, pick one of
 * three characters, then buy or sell bonuses and allies with coins. init sets teams, coins, ally
 * limit and which item slots are hidden according to the game mode, rebuilds each player's running
 * totals, and creates the sliding title and player panels. step draws, fades in, handles quit and
 * help, then routes each controller's pending input to joining, the character page or the shop
 * page. handleCommand receives callbacks from dialogs and from panel sound actions, which move a
 * player between those pages.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.Effect;
import com.tallerix.engine.IdResolver;
import java.applet.AudioClip;
import java.awt.event.KeyEvent;

public class SelectScreen implements Effect, IdResolver {
  Effect nextScreen;
  com.tallerix.engine.PixelSprite background;
  com.tallerix.engine.SpriteSheet itemIcons;
  com.tallerix.engine.SpriteSheet slotFrames;
  com.tallerix.engine.SpriteSheet pointer;
  com.tallerix.engine.SpriteSheet portraitFrames;
  com.tallerix.engine.SpriteSheet portraits;
  com.tallerix.engine.ActorGroup menu;
  String sceneTitle;
  String sceneSubtitle;
  int fadeOffset;
  /**
   * One voice clip per character kind 0 to 2, played by slidePanel when a panel slides out.
   */
  AudioClip[] voiceClips;

  public SelectScreen(Effect nextScreen, String sceneTitle, String sceneSubtitle) {
    this.nextScreen = nextScreen;
    this.sceneTitle = sceneTitle;
    this.sceneSubtitle = sceneSubtitle;
  }

  public String getName() {
    return "Select";
  }

  public int getFps() {
    return 30;
  }

  /**
   * A LoadScreen built with this screen as its next screen queues this list; init reads two of
   * these entries back from storage.
   */
  public String getResources() {
    return "image.block.bg-select-1,audio.100a,image.blocks.plricon,audio.wrenhaha,audio.azhaha,audio.luceya";
  }

  public Effect getPauseScreen() {
    // A new pause screen is built on each call.
    return new FocusLostScreen(null);
  }

  public void init() {
    GameState.playMusicResource("100a");
    GameState.playMusic();
    // Starts fully dark; step lightens it back to zero.
    this.fadeOffset = -255;
    this.background = ((com.tallerix.engine.PixelSprite) GameState.getStoredValue("image.block.bg-select-1"));
    com.tallerix.engine.IntBitmap[] frames = (com.tallerix.engine.IntBitmap[]) GameState.getStoredValue("image.blocks.plricon");
    this.itemIcons = new com.tallerix.engine.SpriteSheet(frames[0], 7, 5, 1, 24, 24);
    this.slotFrames = new com.tallerix.engine.SpriteSheet(frames[1], 5, 2, 1, 28, 30);
    this.pointer = new com.tallerix.engine.SpriteSheet(frames[2], 2, 1, 1, 11, 16);
    this.portraitFrames = new com.tallerix.engine.SpriteSheet(frames[3], 5, 1, 1, 89, 84);
    this.portraits = new com.tallerix.engine.SpriteSheet(frames[4], 3, 2, 1, 94, 92);
    frames = null;
    // Item slots 0 to 6 are shown and every later slot is hidden, before the mode switch below
    // unhides more.
    for (int i = 0; i < 7; i++) {
      GameState.itemHidden[i] = false;
    }

    for (int i = 7; i < GameState.itemHidden.length; i++) {
      GameState.itemHidden[i] = true;
    }

    this.voiceClips = new AudioClip[3];
    this.voiceClips[0] = GameState.loadAudio("azhaha");
    this.voiceClips[1] = GameState.loadAudio("wrenhaha");
    this.voiceClips[2] = GameState.loadAudio("luceya");
    // Counts save slots whose world is 99999, but only in the full edition; otherwise it stays 0.
    int rounds = 0;
    if (GameState.getStringParam("edition", "").equals("full")) {
      for (int i = 0; i < GameState.saveSlots.length; i++)
        if (GameState.saveSlots[i].world == 99999) rounds++;
    }
    switch (GameState.gameMode) {
    case 5:
    case 6:
      GameState.characters[0].team = 1;
      GameState.characters[1].team = 2;
      // Modes 5 and 6 give both players 150 coins per counted slot, e.g. 2 slots give 300, allow
      // no allies and empty every inventory.
      GameState.characters[0].coins = (150 * rounds);
      GameState.characters[1].coins = (150 * rounds);
      GameState.allyLimit = 0;
      for (int i = 0; i < GameState.characters.length; i++) {
        MenuState player = GameState.characters[i];
        for (int x = 0; x < player.items.length; x++) {
          player.items[x] = 0;
        }
      }

      break;
    case 3:
    case 4:
    case 2:
    // Modes 2, 3, 4 and any other value keep the defaults set above.
    default:
      break;
    case 7:
      GameState.characters[0].team = 1;
      GameState.characters[1].team = 2;
      GameState.allyLimit = 5;

      for (int i = 0; i < 7; i++)
        GameState.itemHidden[i] = false;
      // Unhides slots 7 up to 7 * (rounds + 2) - 1; with rounds 1 that is 7 to 20, two more rows.
      for (int i = 7; i < 7 * (rounds + 2); i++) {
        GameState.itemHidden[i] = false;
      }
      break;
    case 1:
      GameState.characters[0].team = 1;
      GameState.characters[1].team = 1;
      GameState.allyLimit = 3;

      for (int i = 0; i < 7; i++) {
        GameState.itemHidden[i] = false;
      }
      // workRound rises with chapterCount in the full edition: 25 chapters give 2, so slots 7 to
      // 20 are unhidden; other editions unhide only 7 to 13.
      int workRound = 1;
      if (GameState.getStringParam("edition", "").equals("full")) {
        if (GameState.chapterCount > 70) {
          workRound = 4;
        }
        else if (GameState.chapterCount > 40) {
          workRound = 3;
        }
        else if (GameState.chapterCount > 20) {
          workRound = 2;
        }
      }
      for (int i = 7; i < 7 * (workRound + 1); i++) {
        GameState.itemHidden[i] = false;
      }
      break;
    }

    for (int i = 0; i < GameState.characters.length; i++) {
      MenuState player = GameState.characters[i];
      player.page = 0;
      player.column = 0;
      // The cursor starts on the player's character if one is set, otherwise on the row equal to
      // the player's index.
      player.row = (player.kind < 0 ? i : player.kind);
      player.fighter = null;
      player.finished = false;
      // coinTotal adds the value of owned items back onto coins, and allyCount sums items at slot
      // 7 and above; e.g. 100 coins and two of a slot costing 50 give 200 and 2.
      player.coinTotal = player.coins;
      player.allyCount = 0;
      for (int x = 0; x < player.items.length; x++) {
        if (player.items[x] != 0) {
          if (x >= 7) {
            player.allyCount += player.items[x];
          }
          player.coinTotal += player.items[x] * GameState.itemCosts[x];
        }
      }
    }
    this.menu = new com.tallerix.engine.ActorGroup();
    // The title starts one line above the top edge and is moved with moveEaseIn toward x 256, y
    // 18.
    com.tallerix.engine.Actor title = new com.tallerix.engine.Actor("title", GameState.fonts[3], 5, 256, -GameState.fonts[3].charHeight, 0);
    String text = new String();
    if (GameState.gameMode == 5)
      text = "PRACTICE MODE";
    else if (GameState.gameMode == 6)
      text = "START TUTORIAL";
    else if (GameState.gameMode == 1) {
      text = "ARENA ";
      if (GameState.saveLocked)
        text = text + "REPLAY " + GameState.chapter;
      else if (GameState.chapter > 1)
        text = text + "STAGE " + GameState.chapter;
      else
        text = text + "MODE";
    }
    else if (GameState.gameMode == 0) {
      text = "ARCADE ";
      if (GameState.saveLocked)
        text = text + "REPLAY " + GameState.chapter;
      else if (GameState.chapter > 1)
        text = text + "CHAPTER " + GameState.chapter;
      else
        text = text + "MODE";
    }
    else if (GameState.gameMode == 7) {
      text = "PLAYER VERSUS";
      if (GameState.chapter > 1)
        text = text + " ROUND " + GameState.chapter;
    }
    else {
      // Any mode not listed above is reported through fatalError.
      GameState.fatalError("Game mode=" + GameState.gameMode + " is not legal in this SELECT screen.");
    }
    title.setText(text);
    title.addAction(new com.tallerix.engine.MoveAction().moveEaseIn(256, 18, 18));
    this.menu.add(title);
    com.tallerix.engine.Actor usage = new com.tallerix.engine.Actor(GameState.fonts[1], 1, 256, GameState.canvasHeight - 15, 0);
    if (GameState.gameMode == 7)
      usage.setText("Button 1 = Add / Button 4 = Remove / Both Players Required!");
    else
      usage.setText("Button 1 = Add / Button 4 = Remove");
    this.menu.add(usage);
    // Each panel starts off-screen at x -256 or 768 and eases in to x 30 or 481; slidePanel reuses
    // these positions.
    com.tallerix.engine.Actor select1 = new com.tallerix.engine.Actor("s1", new PlayerSelectRenderer(GameState.characters[0], this), 4, -256, GameState.fonts[2].charHeight + 25, 0);

    select1.addAction(new com.tallerix.engine.SetPositionAction(-256, GameState.fonts[2].charHeight + 25, 0));
    select1.addAction(new com.tallerix.engine.MoveAction().moveEaseIn(30, GameState.fonts[2].charHeight + 25, 18));
    this.menu.add(select1);
    com.tallerix.engine.Actor select2 = new com.tallerix.engine.Actor("s2", new PlayerSelectRenderer(GameState.characters[1], this), 4, 768, GameState.fonts[2].charHeight + 25, 0);
    select2.addAction(new com.tallerix.engine.SetPositionAction(768, GameState.fonts[2].charHeight + 25, 0));
    select2.addAction(new com.tallerix.engine.MoveAction().moveEaseIn(481, GameState.fonts[2].charHeight + 25, 18));
    this.menu.add(select2);
    GameState.playAudioResource("movestone");
  }

  /**
   * Queues on panel "s1" or "s2" a 5-step wait, a slide off-screen with the chosen character's
   * voice, a SoundAction that calls handleCommand with "Player N Mode 1" to switch that player to
   * the shop page while hidden, and a slide back in. index is 1-based, so player 0 uses
   * voiceClips[characters[0].kind].
   */
  private void slidePanel(int index) {
    AudioClip slide = GameState.loadAudio("movestone");
    AudioClip voice = this.voiceClips[GameState.characters[(index - 1)].kind];
    com.tallerix.engine.Actor move = this.menu.find("s" + index);
    if (index == 1) {
      move.addAction(new com.tallerix.engine.TimedAction(5));
      move.addAction(new com.tallerix.engine.MoveAction().moveEaseOut(-256, GameState.fonts[2].charHeight + 25, 10).setSound(voice));
      move.addAction(new com.tallerix.engine.SoundAction(this, "Player 1 Mode 1"));
      move.addAction(new com.tallerix.engine.MoveAction().moveEaseIn(30, GameState.fonts[2].charHeight + 25, 10).setSound(slide));
    }
    else if (index == 2) {
      move.addAction(new com.tallerix.engine.TimedAction(5));
      move.addAction(new com.tallerix.engine.MoveAction().moveEaseOut(768, GameState.fonts[2].charHeight + 25, 10).setSound(voice));
      move.addAction(new com.tallerix.engine.SoundAction(this, "Player 2 Mode 1"));
      move.addAction(new com.tallerix.engine.MoveAction().moveEaseIn(481, GameState.fonts[2].charHeight + 25, 10).setSound(slide));
    }
  }

  public void step() {
    this.background.blit(GameState.backBuffer, 0, 0);
    this.menu.update();
    // fade in from black
    if (this.fadeOffset < 0) {
      GameState.backBuffer.shiftColors(this.fadeOffset, this.fadeOffset, this.fadeOffset);
      // Adding 13 from -255 reaches 5 after 20 steps, which is clamped to 0 and ends the fade.
      this.fadeOffset += 13;
      if (this.fadeOffset > 0) {
        this.fadeOffset = 0;
      }
    }
    // Escape (character 27) opens a confirmation whose "Quit Yes" answer reaches handleCommand;
    // other modes open nothing, and the rest of the step is skipped either way.
    if (GameState.prevKeyChar == 27) {
      if (GameState.gameMode == 7)
        GameState.pushScreen(new QuestionDialog("Quit Versus", "Are you sure?", "Yes", "No", this, "Quit Yes", null, null));
      else if (GameState.gameMode == 1)
        GameState.pushScreen(new QuestionDialog("Quit Arena", "Are you sure?", "Yes", "No", this, "Quit Yes", null, null));
      else if (GameState.gameMode == 5)
        GameState.pushScreen(new QuestionDialog("Quit Practice", "Are you sure?", "Yes", "No", this, "Quit Yes", null, null));
      else if (GameState.gameMode == 6) {
        GameState.pushScreen(new QuestionDialog("Quit Tutorial", "Are you sure?", "Yes", "No", this, "Quit Yes", null, null));
      }
      return;
    }
    // Help opens by itself once, when hints are on and flag 4 is unset, or on F1, but only after
    // the fade has finished.
    if (((!GameState.flags[4]) && GameState.hintsEnabled) || GameState.prevKeyCode == KeyEvent.VK_F1) {
      if (this.fadeOffset == 0) {
        GameState.playAudioResource("blip");
        GameState.pushScreen(new HelpScreen("Select Controls", "Choose one character and|spend the coins you have|buying bonuses or allies.|Press button 4 to sell and|button 1 to buy.  Anything|that survives will be kept|for the next round.", "Buy", "Sell"));

        GameState.flags[4] = true;
        return;
      }
    }

    // Counts are taken before this step's input, so a player who finishes now is counted on the
    // next step.
    int ready = 0;
    int people = 0;
    for (int xi = 0; xi < 2; xi++) {
      MenuState player = GameState.characters[xi];
      if (player.active) {
        people++;
      }
      if (player.finished) {
        ready++;
      }
    }

    for (int xi = 0; xi < 2; xi++) {
      MenuState player = GameState.characters[xi];
      if (!player.active) {
        // join with the first free controller that presses a button
        for (int x = 0; x < 4; x++) {
          boolean busy = false;
          for (int y = 0; y < 2; y++) {
            // A controller is busy when an active player already owns it; each free controller's
            // pending input is taken, and any button press claims this player for that controller.
            if ((x == GameState.characters[y].selected) && (GameState.characters[y].active)) {
              busy = true;
              break;
            }
          }
          if (!busy) {
            com.tallerix.engine.Slot data = GameState.takePendingInput(x);
            if ((data != null) && (data.hasAnyFlag())) {
              player.reset();
              player.active = true;
              player.selected = x;
              GameState.playAudioResource("gling");
            }
          }
        }

      }
      else
      {
        com.tallerix.engine.Slot input = GameState.takePendingInput(GameState.characters[xi].selected);
        // Input is taken before this check, so presses during a panel slide (column -1) are
        // discarded.
        if (player.column < 0) {
          continue;
        }
        if (input == null) {
          continue;
        }if (player.page == 1) {
          // A finished player only responds to a highest flag of 3, which reopens the shop.
          if (player.finished) {
            if (input.getHighestFlag() == 3) {
              GameState.playAudioResource("blip");
              player.finished = false;
            }
          }
          else {
            player.values[0] = 0;
            player.values[1] = 0;
            // Left and right move only on item rows 0 to 4 and wrap across 7 columns; up and down
            // wrap across 6 rows, row 5 being the finish row.
            if ((input.xAxis > 0) && (player.row <= 4)) {
              GameState.characters[xi].column += 1;
              if (player.column > 6) {
                player.column = 0;
              }
              GameState.playAudioResource("click");
            }
            else if ((input.xAxis < 0) && (player.row <= 4)) {
              player.column -= 1;
              if (player.column < 0) {
                player.column = 6;
              }
              GameState.playAudioResource("click");
            }
            else if (input.yAxis > 0) {
              player.row += 1;
              if (player.row > 5) {
                player.row = 0;
              }
              GameState.playAudioResource("click");
            }
            else if (input.yAxis < 0) {
              player.row -= 1;
              if (player.row < 0) {
                player.row = 5;
              }
              GameState.playAudioResource("click");
            }
            else if (input.hasAnyFlag()) {
              // Slots are laid out 7 per row, e.g. column 3 on row 2 is slot 17; row 0 holds
              // bonuses reported in message slot 0, rows 1 to 4 allies in slot 1.
              int idx = player.column + player.row * 7;
              if (player.row <= 4) {
                int where = player.row == 0 ? 0 : 1;
                String kind = where == 0 ? "Bonus" : "Ally";
                // Highest flag 0 to 2 buys, any higher flag sells. Buying checks in order: hidden
                // slot, enough coins, ally count for rows above 0, then the slot's own limit; the
                // first failure sets a label with 30 in the matching values slot and plays an
                // error.
                if (input.getHighestFlag() <= 2) {
                  if (GameState.itemHidden[idx]) {
                    player.labels[where] = (kind + " Not Unavailable!");
                    player.values[where] = 30;
                    GameState.playAudioResource("error");
                  }
                  else if (player.coins - GameState.itemCosts[idx] < 0) {
                    player.labels[where] = "Not Enough Coins!";
                    player.values[where] = 30;
                    GameState.playAudioResource("error");
                  }
                  else if ((player.allyCount + 1 > GameState.allyLimit) && (player.row > 0)) {
                    player.labels[where] = (kind + " Count Exceeded!");
                    player.values[where] = 30;
                    GameState.playAudioResource("error");
                  }
                  else if (player.items[idx] >= GameState.itemLimits[idx]) {
                    player.labels[where] = (kind + " Limit Exceeded!");
                    player.values[where] = 30;
                    GameState.playAudioResource("error");
                  }
                  else
                  {
                    if (player.row > 0) {
                      player.allyCount += 1;
                    }
                    player.items[idx] += 1;
                    player.coins -= GameState.itemCosts[idx];
                    GameState.playAudioResource("gling");
                  }
                }
                else if (player.items[idx] <= 0) {
                  player.labels[where] = "Nothing to Remove!";
                  player.values[where] = 30;
                  GameState.playAudioResource("error");
                }
                else {
                  if (player.row > 0) {
                    player.allyCount -= 1;
                  }
                  player.items[idx] -= 1;
                  player.coins += GameState.itemCosts[idx];
                  GameState.playAudioResource("blip");
                }
              }
              else if (player.row > 4) {
                // Confirming row 5 marks the player done; in versus with only one player joined, a
                // waiting message is shown.
                player.finished = true;
                GameState.playAudioResource("gling");

                if ((people < 2) && (GameState.gameMode == 7)) {
                  GameState.pushScreen(new MessageDialog("Player Versus", "Waiting for the other player!", 60, 0));
                }
              }
            }

          }

        }
        else if (player.column != -1) {
          // Character page: the three rows wrap 0 to 2, and moving clears values[2].
          if (input.yAxis > 0) {
            player.row += 1;
            if (player.row > 2) {
              player.row = 0;
            }
            GameState.playAudioResource("click");
            player.values[2] = 0;
          }
          else if (input.yAxis < 0) {
            player.row -= 1;
            if (player.row < 0) {
              player.row = 2;
            }
            GameState.playAudioResource("click");
            player.values[2] = 0;
          }
          else if (input.hasAnyFlag()) {
            // A highest flag of 3 drops the player out only while two are joined, so the last
            // player cannot leave.
            if ((input.getHighestFlag() == 3) && (people == 2)) {
              GameState.playAudioResource("blip");
              player.active = false;
            }
            else if ((player.row == 2) && (GameState.saveSlots[0].world != 99999)) {
              player.labels[2] = "Locked!";
              player.values[2] = 30;
              GameState.playAudioResource("error");
            }
            else {
              GameState.playAudioResource("gling");
              // The row becomes the character kind and the highest flag its palette; column -1
              // blocks input until the SoundAction queued by slidePanel switches to the shop page
              // and resets column to 0.
              player.kind = player.row;
              player.palette = input.getHighestFlag();
              player.column = -1;
              slidePanel(player.index + 1);
            }
          }
        }
      }
    }
    int paletteCount;
    // && binds tighter than ||, so outside versus all joined players, at least one, must be done,
    // while in mode 7 both must be.
    if ((GameState.gameMode != 7) && (ready == people) && (people > 0) || ((GameState.gameMode == 7) && (ready == 2))) {
      MenuState pl1 = GameState.characters[0];
      MenuState pl2 = GameState.characters[1];
      // both players picked the same character and palette: give player 2 another palette
      if ((pl2.active) && (pl1.kind == pl2.kind) && (pl1.palette == pl2.palette)) {
        pl2.palette += 1;
        paletteCount = GameState.characterPalettes[pl2.kind].length;
        // The palette wraps to 0 only once it exceeds the count, e.g. with 4 palettes, 3 becomes 4
        // and 4 becomes 0.
        if (pl2.palette > paletteCount)
          pl2.palette = 0;
      }
      GameState.stopMusic();
      // With a scene title, a faded scene is shown before the next screen; otherwise the switch is
      // immediate.
      if (this.sceneTitle != null)
        GameState.showSceneFaded(this.nextScreen, 0, this.sceneTitle, this.sceneSubtitle, null);
      else
        GameState.showScreen(this.nextScreen);
    }
  }

  /**
   * Drops four of the loaded assets; init reloads them before the screen runs again.
   */
  public void reset() {
    this.background = null;
    this.itemIcons = null;
    this.pointer = null;
    this.slotFrames = null;
  }

  /**
   * Always returns 1. "Mode 1" ids start a player on the shop's finish row, "Mode 0" ids return to
   * the character page on the chosen character, and "Quit Yes" resets attractStep and shows a new
   * MainMenu; other ids do nothing.
   */
  public int handleCommand(String id) {
    if (id.equals("Quit Yes")) {
      GameState.attractStep = 0;
      GameState.stopMusic();
      GameState.showScreen(new MainMenu());
    }
    else if (id.equals("Player 1 Mode 1")) {
      MenuState state = GameState.characters[0];
      state.page = 1;
      state.column = 0;
      state.row = 5;
    }
    else if (id.equals("Player 2 Mode 1")) {
      MenuState state = GameState.characters[1];
      state.page = 1;
      state.column = 0;
      state.row = 5;
    }
    else if (id.equals("Player 1 Mode 0")) {
      MenuState state = GameState.characters[0];
      state.page = 0;
      state.column = 0;
      state.row = state.kind;
    }
    else if (id.equals("Player 2 Mode 0")) {
      MenuState state = GameState.characters[1];
      state.page = 0;
      state.column = 0;
      state.row = state.kind;
    }
    return 1;
  }
}
