package com.tallerix.game.rom;

import java.awt.event.KeyEvent;
import com.tallerix.engine.Effect;
import com.tallerix.engine.IdResolver;
import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.Slot;

/**
 * Basic spinner dialog with [stop] button that runs an IdResolver command on a worker thread.
 * 
 */
  
class LoadingDialog implements Effect, Runnable {

  PixelBuffer panel; //backdrop image
  String prompt; //first text line
  String detail; //second text line
  int iconType; //icon frame
  int animCounter; //animates icons
  IdResolver task; //runs the command
  String taskName; //command to execute
  /**
   * Written by the worker thread and read by step, hence volatile. -1 means still pending and 0
   * means abort.
   */
  volatile int result; //callback result code (id or -1)

  Thread worker; //process thread
  
  LoadingDialog(String prompt, String detail, int iconType, IdResolver task, String taskName) {
    this.prompt = prompt;
    this.detail = detail;
    this.iconType = iconType;
    this.task = task;
    this.taskName = taskName;
    result = -1;
  }

  public String getName() {
    return "Thread";
  }
   
  public int getFps() {
    return 30;
  }
  
  public String getResources() { //data files we use
    return null;
  }
  
  public Effect getPauseScreen() {
    return new FocusLostScreen(null);
  }
  
  public void run() {
    //executes the command on the worker thread
    while (GameState.currentScreen != this) Thread.yield();
    result = task.handleCommand(taskName);
  }
  
  public void init() { //phase start
    // The frame is snapshotted and dimmed to 75% once; each step redraws this copy instead of the
    // live buffer.
    panel = new PixelBuffer(GameState.backBuffer); //opaque copy of current frame
    panel.scaleBrightness(0.75f); //screen "dims in"
    
    animCounter = 0; //show icons
    
    //sound
    GameState.playAudioResource("click");
    
    worker = new Thread(this); //set to this's code base
    worker.start();
  }
  
  public void step() {
    
    //done? any result...
    if (result != -1) {
      if (worker != null) worker.stop();
      worker = null;
      if (result == 0) {
        //aborted
        GameState.popScreen();
      }
      result = -1; //reuse
      return;
    }
    
    //draw dimmed panel
    GameState.backBuffer.copyFrom(panel);
    
    //center dialog
    int x = GameState.canvasWidth / 2 - GameState.guiForms[22].width / 2;
    int y=GameState.canvasHeight / 2 - GameState.guiForms[22].height / 2;
    GameState.guiForms[22].drawRunsClipped(GameState.backBuffer, x, y); //center the whole dialog
    
    //stop
    int buttonX = x + GameState.guiForms[22].width / 2; //offset center
    int buttonY = y + GameState.guiForms[22].height - GameState.guiForms[12].height - 14;
    GameState.guiForms[12].drawRunsClipped(GameState.backBuffer, buttonX - GameState.guiForms[12].width / 2, buttonY);
    // "/" binds before "&", so the icon shifts by one pixel, toggling every 10 steps.
    GameState.guiIconA.drawFrame(GameState.backBuffer, 1, //update
      buttonX +(animCounter ++ / 10 & 1) - GameState.guiIconA.maxX - 8, buttonY + GameState.guiForms[12].height / 2 - GameState.guiIconA.maxY / 2);
    GameState.fonts[3].drawTextClipped(GameState.backBuffer, buttonX, buttonY + 4, "Stop"); //text
    
    //loading icon
    x += 16; //inset from left edge
    y += 15;
    GameState.guiIconA.drawFrame(GameState.backBuffer, iconType, x, y); //icon
    x += GameState.guiIconA.maxX + 10; //pad icon
    
    //info
    GameState.fonts[2].drawTextClipped(GameState.backBuffer, x, y, prompt); //msg
    y += GameState.fonts[2].charHeight + 3;
    GameState.fonts[1].drawTextClipped(GameState.backBuffer, x, y, detail); //filename, etc
    
    //escape = "stop"
    if (GameState.prevKeyCode == KeyEvent.VK_ESCAPE) {
       GameState.playAudioResource("blip");
       result = 0;//abort
       return;
    }
    
    //any device can cancel if pressed (non-repeat)
    Slot active = GameState.takeNextPress();
    if (active != null && active.hasAnyFlag()) {
       GameState.playAudioResource("blip");
       result = 0;//abort
       return;
    }
  }
  
  public void reset() { //phase end
    panel = null; //gc
  }
}
