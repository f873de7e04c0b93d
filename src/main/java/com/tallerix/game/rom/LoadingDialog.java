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
  int result; //callback result code (id or -1)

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
   
  public int getSteps() {
    return 30;
  }
  
  public String getLabel() { //data files we use
    return null;
  }
  
  public Effect getNext() {
    return new FocusLostScreen(null);
  }
  
  public void run() {
    //executes the command on the worker thread
    result = task.lookupId(taskName);
  }
  
  public void init() { //phase start
    panel = new PixelBuffer(RageOfMagicApplet.backBuffer); //opaque copy of current frame
    panel.scaleBrightness(0.75f); //screen "dims in"
    
    animCounter = 0; //show icons
    
    //sound
    RageOfMagicApplet.playAudioResource("click");
    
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
        RageOfMagicApplet.popScreen();
      }
      result = -1; //reuse
      return;
    }
    
    //draw dimmed panel
    RageOfMagicApplet.backBuffer.copyFrom(panel);
    
    //center dialog
    int x = RageOfMagicApplet.canvasWidth / 2 - RageOfMagicApplet.guiForms[22].width / 2;
    int y=RageOfMagicApplet.canvasHeight / 2 - RageOfMagicApplet.guiForms[22].height / 2;
    RageOfMagicApplet.guiForms[22].blit(RageOfMagicApplet.backBuffer, x, y); //center the whole dialog
    
    //stop
    int buttonX = x + RageOfMagicApplet.guiForms[22].width / 2; //offset center
    int buttonY = y + RageOfMagicApplet.guiForms[22].height - RageOfMagicApplet.guiForms[12].height - 14;
    RageOfMagicApplet.guiForms[12].blit(RageOfMagicApplet.backBuffer, buttonX - RageOfMagicApplet.guiForms[12].width / 2, buttonY);
    RageOfMagicApplet.guiIconA.drawFrame(RageOfMagicApplet.backBuffer, 1, //update
      buttonX +(animCounter ++ / 10 & 1) - RageOfMagicApplet.guiIconA.maxX - 8, buttonY + RageOfMagicApplet.guiForms[12].height / 2 - RageOfMagicApplet.guiIconA.maxY / 2);
    RageOfMagicApplet.fonts[3].drawCentered(RageOfMagicApplet.backBuffer, buttonX, buttonY + 4, "Stop"); //text
    
    //loading icon
    x += 16; //inset from left edge
    y += 15;
    RageOfMagicApplet.guiIconA.drawFrame(RageOfMagicApplet.backBuffer, iconType, x, y); //icon
    x += RageOfMagicApplet.guiIconA.maxX + 10; //pad icon
    
    //info
    RageOfMagicApplet.fonts[2].drawCentered(RageOfMagicApplet.backBuffer, x, y, prompt); //msg
    y += RageOfMagicApplet.fonts[2].lineHeight + 3;
    RageOfMagicApplet.fonts[1].drawCentered(RageOfMagicApplet.backBuffer, x, y, detail); //filename, etc
    
    //escape = "stop"
    if (RageOfMagicApplet.prevKeyCode == KeyEvent.VK_ESCAPE) {
       RageOfMagicApplet.playAudioResource("blip");
       result = 0;//abort
       return;
    }
    
    //any device can cancel if pressed (non-repeat)
    Slot active = RageOfMagicApplet.takeNextPress();
    if (active != null && active.hasAnyFlag()) {
       RageOfMagicApplet.playAudioResource("blip");
       result = 0;//abort
       return;
    }
  }
  
  public void reset() { //phase end
    panel = null; //gc
  }
}
