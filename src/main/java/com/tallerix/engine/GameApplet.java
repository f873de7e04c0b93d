package com.tallerix.engine;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.PixelGrabber;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

public class GameApplet extends GameWindow 
  implements Runnable, KeyListener, MouseListener, MouseMotionListener,
  FocusListener, WindowListener {

  /**
   * Info handed to the window when the game starts.
   */
  public String getAppInfo() {
	  return null;
  }

  /**
   * Icon path, applied only when the run mode is 1.
   */
  public String getIconPath() {
	  return null;
  }

  /**
   * Called once when the game starts.  Resources needed by the game should be
   * loaded here.
   */
  public void onStart() {
  }

  /**
   * Called once when the game is stopped.
   */
  public void onStop() {
  }

  /**
   * Draws the current frame into the given buffer.
   */
  public void onDraw(PixelBuffer buffers) {
  }

  /**
   * Called when F12 is pressed.
   */
  public void onFunctionKey() {
  }

  /**
   * Whether the VM exits once the game has stopped.
   */
  public boolean exitOnStop() {
    return false;
  }

  public Object getObject(final String name) {
	  return null;
  }

  public String getDependencies(final String name) {
    return null;
  }

  /**
   * Grouping follows the default locale; 1234567 prints as "1,234,567" in English.
   */
  public static final DecimalFormat numberFormat = new DecimalFormat("#,##0");

  // Run mode reported by the window; 1 runs without a frame of our own.
  public static int runMode;

  // Frame timing mode; 1 uses fixed steps.
  public static int frameMode;

  // 0 before start, 1 running, 2 stopped.
  public static int appState;

  // Set while the back buffer is being drawn, so paint() skips it.
  public static boolean drawingBuffer;

  // The persistent data store for the game.
  public static DataStore dataStore;

  // Last status message passed to logStatus() or fatalError().
  public static String statusMessage;

  private static Random random;

  public static Color background;

  public static boolean debugMode;

  public static boolean scaleFit;

  // The main thread for the game.
  private static Thread gameThread;

  // Frame update rate.  
  public static int targetFps;
  public static long framePeriod;

  public static Vector pendingClips;
  public static boolean audioMuted, musicMuted, musicPlaying;
  public static AudioClip music;

  // Used to store the state of sound and music while the game is out of focus.
  private boolean savedAudioMuted;

  private boolean savedMusicMuted;

  // Reference to the currently visible screen.
  public static Effect currentScreen, nextScreen;

  public static Vector screenStack;
  public static int screenAction;
  /**
   * These are compared with screenAction in run(): 0 push, 1 pop, 2 reset.
   */
  public static int SCREEN_PUSH = 0;
  public static int SCREEN_POP = 1;
  public static int SCREEN_RESET = 2;

  public static GameApplet instance;

  public static PixelBuffer backBuffer;

  // Bounds of the game.
  public static int canvasWidth, canvasHeight, canvasBitDepth;

  // Whether the game has been stopped.  Used to ensure that we don't run the
  // stop sequence twice.
  private boolean stopped;

  public static Slot[] inputs;
   
  /**
   * These are copies of a slot taken when it was pressed, returned once the input is released.
   */
  public static Slot[] pendingInputs;

  /**
   * This is 2 plus the number of joysticks found, counted from slot 0.
   */
  public static int inputCount;

  /**
   * activeInput -1 means no input is tracked; mouseDown is 1 while a button is held.
   */
  public static int activeInput, mouseX, mouseY, mouseDown;

  /**
   * Keyboard Mappings
   */
  public static int[][] keymaps;
  
  /**
   * Joystick Mappings
   */
  public static int[][] buttonMaps;

  // Stores the character and code of the last key pressed.
  public static int lastKeyChar, lastKeyCode, prevKeyChar, prevKeyCode;

  // For keeping track of which keys are currently pressed.
  public static boolean[] keyDown; 

  // Whether the game currently has the user's attention.
  public static boolean inFocus;

  /**
   * Constructor.  Initialize all of the fields here.
   */
  public GameApplet() {
    // The static helpers reach the game only through this reference, so it is set before anything
    // else.
    instance = this;

    gameThread = null;

    audioMuted = false;
    musicMuted = false;

    // There is one entry per key code 0 to 255. The key handlers clamp higher codes to 255, so
    // those keys all share the last entry.
    keyDown = new boolean[256];

    random = new Random(System.currentTimeMillis());
    
    backBuffer = null;

    pendingClips = new Vector();
    
    screenStack = new Vector();
 
    // This starts as true so paint() does nothing while backBuffer is still null; it first becomes
    // false once the loop has drawn a frame.
    drawingBuffer = true;
    
    // The pointer starts far outside the canvas until the first mouse event.
    mouseX = mouseY = -1000;
    
    prevKeyChar = lastKeyChar = -1;
    prevKeyCode = lastKeyCode = -1;

    currentScreen = nextScreen = null;
   
    stopped = false;

    // number of inputs supported.
    int count = 4;    
    // There are four slots: indices 0 and 1 are keyboards, and 2 and 3 are joysticks, matching
    // readInput().
    inputs = new Slot[count];
    pendingInputs = new Slot[count];
    activeInput = -1;

    for (int i = 0; i < inputs.length; i++) {
      inputs[i] = new Slot(i);
      pendingInputs[i] = null;
    }

    runMode = getRunMode();
    appState = 0;
   
    frameMode = getFrameMode();
  }

  /**
   * Initializes the game and starts the game loop thread.
   */
  public void startGame() {
    appState = 1; 

    initialize(getAppInfo());

    if (runMode == 1) {
      onMessage(getIconPath());
    }

    scaleFit = getBooleanParam("do-scale-fit", false);
    debugMode = getFlag("do-debug");

    // Debug mode is forced off once play-count exceeds 30.
    if (getIntParam("play-count") > 30 && debugMode) {
      debugMode = false;
    }

    background = getColorParam("bgcolor");
    setBackground(background);

    // stopGame() sets this back to 0.
    setIntParam("instances", 1);

    dataStore = new DataStore();

    canvasWidth = getGameSize().width;
    canvasHeight = getGameSize().height;
    canvasBitDepth = getGameBitDepth();

    backBuffer = new PixelBuffer(Color.black, canvasWidth, canvasHeight);
    backBuffer.flush();

    keymaps = new int[2][];
    // Each keymap is read by readInput() as up, right, down, left, then four button keys, so it
    // needs at least eight key codes, each below 256. A missing parameter leaves the entry null.
    keymaps[0] = getIntArrayParam("keymap-1");
    keymaps[1] = getIntArrayParam("keymap-2");

    inputs[0].name = "Keyboard 1";
    inputs[0].description = "KEY 1";
    inputs[1].name = "Keyboard 2";
    inputs[1].description = "KEY 2";

    for (int i = 2; i < 4; i++) {
      inputs[i].description = "JOY " + (i - 1);
      inputs[i].name = "Joystick " + (i - 1);
    }

    buttonMaps = new int[4][];

    for (int i = 0; i < 4; i++) {
      buttonMaps[i] = getIntArrayParamOr("buttonmap-" + (i + 1), "1,2,3,4");

      // Stored button numbers are one-based.
      for (int j = 0; j < buttonMaps[i].length; j++) {
        // Example: the default "1,2,3,4" is held as 0,1,2,3. readInput() treats held values 0 to 2
        // as single flags, 3 as flags 0 and 1, 4 as flags 0 and 2, and 5 as all three.
        buttonMaps[i][j]--;
      }
    }

    detectJoysticks();

    // onStart() may change the mute flags, so they are saved afterwards. Focus loss and regain
    // then restore what the game chose.
    this.onStart();
    savedMusicMuted = isMusicMuted();
    savedAudioMuted = isAudioMuted();

    // Listeners are registered only after onStart(), so key and mouse state start filling once the
    // game has loaded.
    addKeyListener(this);
    addFocusListener(this);
    addMouseListener(this);
    addMouseMotionListener(this);

    // In run mode 1 there is no frame of our own, so no window listener is added. Focus stays
    // false until a focus or mouse event arrives.
    if (runMode != 1) {
      getFrame().addWindowListener(this);
      inFocus = true;
    } else {
      inFocus = false;
    }

    // This rate holds until the first screen switch applies that screen's getFps().
    setTargetFps(30);

    gameThread = new Thread(this, "gameloop");
    gameThread.setPriority(1);
    gameThread.start();

    logStatus("Game started.");

    // stopMusic() clears musicPlaying first, so setMusic(null) does not restart anything. Music
    // set in onStart() is dropped here.
    stopMusic();
    setMusic(null);
    clearAllInput();

    requestFocus();

    System.gc();
    System.runFinalization();
  }

  /**
   * Stops the game loop and performs any cleanup.  Only the first call has an
   * effect.
   */
  public void stopGame() {
    // windowClosing, Alt+F4 and fatalError() can all reach this method; only the first call runs
    // the sequence.
    if (stopped) {
      return;
    }

    stopped = true;

    if (currentScreen != null) {
      currentScreen.reset();
      currentScreen = null;
    }

    setIntParam("instances", 0);

    // The flag is held while the buffer is cleared, so paint() cannot show it half cleared.
    drawingBuffer = true;
    backBuffer.clear(background.getRGB());
    backBuffer.flush();
    drawingBuffer = false;

    repaint();
    repaint();

    clearQueuedClips();
    stopMusic();

    // Clearing the thread reference ends the game loop at its next check.
    gameThread = null;

    logStatus("Game stopped.");

    this.onStop();

    nextScreen = null;
    screenStack = null;

    shutdown();

    System.gc();
    System.runFinalization();

    appState = 2;
    
    if (this.exitOnStop()) { 
      System.exit(0);
    }
  }

  /**
   * The default AWT update() clears the component before painting; painting straight from the
   * buffer avoids that step.
   */
  public void update(Graphics graphics) {
    paint(graphics);
  }

  public void paint(Graphics graphics) {
    if (drawingBuffer) {
      return;
    }

    if (runMode == 1) {
      backBuffer.draw(graphics);
    } else {
      drawAt(backBuffer, graphics);
    }
  }

  public void mousePressed(MouseEvent event) {
    mouseX = event.getX();
    mouseY = event.getY();
    mouseDown = 1;
    inFocus = true;
  }

  public void mouseClicked(MouseEvent event) {
    inFocus = true;
  }

  public void mouseReleased(MouseEvent event) {
    mouseDown = 0;
  }

  /**
   * Releasing the button outside the component sends no release here, so leaving counts as a
   * release.
   */
  public void mouseExited(MouseEvent event) {
    mouseDown = 0;
  }

  public void mouseEntered(MouseEvent event) {
  }

  public void mouseDragged(MouseEvent event) {
    mouseX = event.getX();
    mouseY = event.getY();
    inFocus = true;
  }

  public void mouseMoved(MouseEvent event) {
    mouseX = event.getX();
    mouseY = event.getY();
  }

  public void keyPressed(KeyEvent event) {
    lastKeyChar = event.getKeyChar();

    int keyCode = event.getKeyCode();

    // Any key code above 255 lands in entry 255. Releasing any one of those keys clears it for all
    // of them.
    if (keyCode > 255) {
      keyCode = 255;
    }

    lastKeyCode = keyCode;
    keyDown[lastKeyCode] = true;
  }

  public void keyReleased(KeyEvent event) {
    int keyCode = event.getKeyCode();

    if (keyCode > 255) {
      keyCode = 255;
    }

    keyDown[keyCode] = false;
  }

  public void keyTyped(KeyEvent event) {
  }

  public void focusLost(FocusEvent event) {
    // Focus events fired during a fullscreen mode switch are ignored, so the saved mute state is
    // not overwritten.
    if (isSwitchingMode()) {
      return;
    }

    inFocus = false;

    // The user's mute choices are kept before both are forced on; focusGained() puts them back.
    savedMusicMuted = isMusicMuted();
    savedAudioMuted = isAudioMuted();

    stopMusic();
    clearQueuedClips();

    setMusicMuted(true);
    setAudioMuted(true);
  }

  public void focusGained(FocusEvent event) {
    inFocus = true;

    setMusicMuted(savedMusicMuted);
    setAudioMuted(savedAudioMuted);

    // This starts the music only if it is unmuted and not already playing.
    playMusic();
  }

  public void windowClosing(WindowEvent event) {
    stopGame();
  }

  public void windowClosed(WindowEvent event) {
  }

  public void windowActivated(WindowEvent event) {
  }

  public void windowDeactivated(WindowEvent event) {
  }

  public void windowDeiconified(WindowEvent event) {
    resume();
    playMusic();
  }

  public void windowIconified(WindowEvent event) {
    pause();
    stopMusic();
  }

  public void windowOpened(WindowEvent event) {
  }

  /**
   * The game loop: switches screens, updates and draws the current screen,
   * plays queued clips and keeps the frame rate.
   */
  public void run() {
    long frameStart = 0L;

    while (gameThread != null) {
      if ((isPaused() || !inFocus) && currentScreen != null
          && currentScreen.getPauseScreen() != null) {
        pushScreen(currentScreen.getPauseScreen());
      }

      // Timing is tracked only while a limit applies. setTargetFps() stores 99999 for unlimited,
      // and exactly 1000 also fails this test, so both run without waiting.
      if (targetFps < 1000) {
        frameStart = getElapsedMillis();
      }

      // A screen change requested by pushScreen(), popScreen() or resetToScreen() is applied here
      // at the start of a frame, so step() never runs halfway through a switch. Only the last
      // request made during a frame takes effect.
      if (nextScreen != null) {
        if (currentScreen != null) {
          // The screen being left is reset and dropped. popScreen() has already removed the top
          // element, and Vector.removeElement() changes nothing when the element is absent.
          if (screenAction == SCREEN_POP) {
            currentScreen.reset();
            screenStack.removeElement(currentScreen);

            System.gc();
            System.runFinalization();
          } else if (screenAction == SCREEN_RESET) {
            for (int i = 0; i < screenStack.size(); i++) {
              Effect screen = (Effect) screenStack.elementAt(i);
              screen.reset();
            }

            System.gc();
            System.runFinalization();

            screenStack.removeAllElements();
          }
        }

        setTargetFps(nextScreen.getFps());

        // A screen already on the stack, such as the one popScreen() returns to, keeps its state
        // and is not initialised again. The data store is queued with the screen's resources and
        // flushed only for a reset or a pop, never for a push.
        if (!screenStack.contains(nextScreen)) {
          if (screenAction != SCREEN_PUSH) {
            queueStored(nextScreen.getResources());
            flushStored();
          }

          nextScreen.init();
          screenStack.addElement(nextScreen);
        }

        // Keys, mouse and pending presses are dropped, so input held during the switch does not
        // reach the new screen.
        resetInput();

        currentScreen = nextScreen;

        logStatus("Screen: " + currentScreen.getName());

        nextScreen = null;
      } else {
        prevKeyChar = lastKeyChar;
        prevKeyCode = lastKeyCode;
      }

      // Both key fields are zeroed before step(), so during a frame a screen sees the key typed
      // since the previous frame only through prevKeyCode and prevKeyChar. On a frame that
      // switches screens, resetInput() has already set all four to 0.
      lastKeyCode = 0;
      lastKeyChar = 0;

      if (currentScreen != null) {
        // The flag stays set while the screen steps and draws, so an AWT paint() in between skips
        // the half-drawn buffer.
        drawingBuffer = true;
        currentScreen.step();
        onDraw(backBuffer);
        backBuffer.flush();
        drawingBuffer = false;

        render(backBuffer);
      }

      // Each queued clip plays once per frame. While muted the queue stays empty, because
      // setAudioMuted(true) clears it and queueClip() refuses new clips.
      if (pendingClips.size() > 0 && !audioMuted) {
        for (int i = 0; i < pendingClips.size(); i++) {
          playClip((AudioClip) pendingClips.elementAt(i));
        }

        pendingClips.removeAllElements();
      }

      if (targetFps < 1000) {
        // Both branches aim at frameStart + framePeriod, since frameStart is re-read at the top of
        // every frame. Fixed mode clamps an overrun to a zero sleep; the other passes the
        // difference as it is. At 30 fps the period is 33 ms, so 10 ms of work sleeps 23 ms.
        if (frameMode == 1) {
          frameStart += framePeriod;
          sleep(gameThread, Math.max(0L, frameStart - getElapsedMillis()));
        } else {
          sleep(gameThread, framePeriod - (getElapsedMillis() - frameStart));
        }
      }

      if (runMode != 1) {
        // Alt+Enter toggles fullscreen, Alt+F4 stops the game.
        if (keyDown[KeyEvent.VK_ALT] && keyDown[KeyEvent.VK_ENTER]) {
          // Both keys are cleared so one key combination toggles only once, even while the keys
          // stay held.
          keyDown[KeyEvent.VK_ALT] = false;
          keyDown[KeyEvent.VK_ENTER] = false;
          setFullscreen(!isFullscreen());
        } else if (keyDown[KeyEvent.VK_ALT] && keyDown[KeyEvent.VK_F4]) {
          keyDown[KeyEvent.VK_ALT] = false;
          keyDown[KeyEvent.VK_F4] = false;
          stopGame();
        }
      }

      // F12
      if (keyDown[KeyEvent.VK_F12]) {
        // The key is cleared after the callback, so one press calls onFunctionKey() once per frame
        // in which it is seen down.
        onFunctionKey();
        keyDown[KeyEvent.VK_F12] = false;
      }
    }

    // After stopGame() nulls the thread, the loop exits here and shows one last cleared frame.
    backBuffer.clear(0);
    backBuffer.flush();
    render(backBuffer);
  }

  /**
   * Stores the status message and logs it when debug mode is on.
   */
  public static void logStatus(String text) {
    GameApplet.statusMessage = text;
    
    if (!debugMode) {
      return;
    }

    if (text != null) {
      GameApplet.instance.log(text);
    }
  }
 
  /**
   * Stores the message, logs it when debug mode is on and stops the game.
   */
  public static void fatalError(String text) {
    GameApplet.statusMessage = text;
    
    if (debugMode) {
      GameApplet.instance.log(text);
    }
    
    GameApplet.instance.stopGame();
  }

  /**
   * Switches to the given screen, disposing every screen on the stack.
   * 
   * @param screen
   */
  public static void resetToScreen(Effect screen) {
    nextScreen = screen;
    
    screenAction = SCREEN_RESET;
  }

  /**
   * Pushes the given screen on top of the stack.
   * 
   * @param screen
   */
  public static void pushScreen(Effect screen) {
    nextScreen = screen;
    
    screenAction = SCREEN_PUSH;
  }

  /**
   * Returns to the previous screen on the stack.
   */
  public static void popScreen() {
    // There must be at least two screens: the one being left and the one to return to. With fewer,
    // the game is stopped instead.
    if (screenStack.size() <= 1) {
      GameApplet.fatalError("ERROR: No screen in stack to return to.");
      return;
    }

    screenStack.removeElement(screenStack.lastElement());

    // The new top is already on the stack, so the loop switches to it without calling init()
    // again.
    nextScreen = (Effect)screenStack.lastElement();

    screenAction = SCREEN_POP;
  }
  
  // Count the number of joysticks connected.
  public static void detectJoysticks() {
    
    if (!getFlag("do-joysticks")) {
      inputCount = 2;
    } else {
      instance.initJoysticks();

      int count = 0;

      // Counting stops at the first missing joystick, so the joystick inputs are always
      // contiguous. Example: joystick 0 present and joystick 1 absent gives an inputCount of 3.
      for (int i = 0; i < 2; i++) {
        if (!GameApplet.instance.hasJoystick(i)) {
          break;
        }

        ++count;
      }

      logStatus("Found " + count + " Joysticks");

      inputCount = 2 + count;
    }
  }

  /**
   * Retrieve the first input device with a flag set.
   */
  public static Slot firstActiveInput() {
    for (int i = 0; i < inputCount; i++) {
      Slot input = readInput(i);

      if (input.hasAnyFlag()) {
        return input;
      }
    }

    return null;
  }

  /**
   * Returns the stored state of the given input once it is clear again.
   * 
   * @param index
   */
  public static Slot takePendingInput(int index) {
    Slot input = null;

    // This is a two-phase read. The first call made while the input is pressed stores a copy of
    // its state; a later call returns that copy only once the input is clear again. Every other
    // call returns null.
    if ( pendingInputs[index] != null) {
      if (readInput(index).isClear()) {
        input = pendingInputs[index];
        pendingInputs[index] = null;
      }
    } else if (readInput(index).isPressed()) {
      pendingInputs[index] = new Slot(inputs[index]);
    }

    return input;
  }

  /**
   * Reads the current state of the given input.  Inputs 0 and 1 are
   * keyboards, the others joysticks.
   * 
   * @param index
   */
  public static Slot readInput(int index) {
    // This returns the shared slot for the index, not a copy, so the next call for the same index
    // overwrites it. Keyboard up wins over down, and left wins over right.
    Slot input = inputs[index];

    if (index <= 1) {
      int[] map = keymaps[index];

      if (keyDown[map[0]]) {
        input.yAxis = -1;
      } else if (keyDown[map[2]]) {
        input.yAxis = 1;
      } else {
        input.yAxis = 0;
      }

      if (keyDown[map[3]]) {
        input.xAxis = -1;
      } else if (keyDown[map[1]]) {
        input.xAxis = 1;
      } else {
        input.xAxis = 0;
      }

      // All three flags are cleared before the buttons set them, so a released key never leaves a
      // flag on.
      for (int i = 0; i < 3; i++) {
        input.flags[i] = false;
      }

      for (int i = 0; i < 4; i++) {
        int key = map[i + 4];

        if (keyDown[key]) {
          int button = buttonMaps[index][i];

          // Buttons 3 to 5 set several flags at once.
          if (button == 5) {
            input.flags[0] = true;
            input.flags[1] = true;
            input.flags[2] = true;
          } else if (button == 3) {
            input.flags[0] = true;
            input.flags[1] = true;
          } else if (button == 4) {
            input.flags[0] = true;
            input.flags[2] = true;
          } else {
            input.flags[button] = true;
          }
        }
      }
    } else {
      // Joystick slots 2 and 3 map to joystick numbers 0 and 1.
      instance.readJoystick(index - 2, buttonMaps[index], input);
    }

    // This applies only to input 0, the first keyboard, and input 2, the first joystick.
    if ((index == 0 || index == 2) && (keyDown[KeyEvent.VK_ENTER] || keyDown[KeyEvent.VK_SPACE]) ) {
      // Enter and space always count as the first button.
      input.flags[0] = true;
    }

    return input;
  }

  /**
   * Returns the first input for which isPressed() is true.
   */
  public static Slot firstPressedInput() {
    for (int i = 0; i < inputCount; i++) {
      Slot input = readInput(i);

      if (input.isPressed()) {
        return input;
      }
    }

    return null;
  }

  // Get the next input source with a key being pressed, after that only one
  // input is allowed to be detected at a time unless cleared.
  public static Slot takeNextPress() {
    // Only one input is tracked at a time. A press by a different input takes over and stores a
    // new copy. Nothing is returned while any input is pressed; the stored copy is returned once,
    // when the tracked input is clear.
    Slot input = firstPressedInput();

    if (input == null) {
      if ( activeInput != -1) {
        if (readInput(activeInput).isClear()) {
          int currentInput = activeInput;
          
          activeInput = -1;
          
          input = pendingInputs[currentInput];
         
          pendingInputs[currentInput] = null;

          return input;
        }
      }
    } else {
      if (input.index != activeInput || activeInput == -1) {
        activeInput = input.index;
        pendingInputs[input.index] = new Slot(input);
      }
    }
    
    return null;
  }

  /**
   * Returns the stored preference value for the given name.
   * 
   * @param name
   */
  public static String getParam(String name) {
	    return GameApplet.instance.getPreference(name);
	  }

  /**
   * Get a string value from the parameters.
   * 
   * @param key The key name of the parameter.
   * @param defValue The default value if the parameter isn't found.
   * @return value The value of the parameters with that key name.
   */
  public static String getStringParam(String key, String defValue) {
    return orDefault(getParam(key), defValue);
  }

  /**
   * Get a boolean value from the parameters.  If the parameter was not found,
   * then false is used as the default.
   * 
   * @param key The key name of the parameter.
   * @return value The value of the parameters with that key name.
   */
  public static boolean getFlag(String key) {
    return getBooleanParam(key, false);
  }

  /**
   * Get a boolean value from the parameters.
   * 
   * @param key The key name of the parameter.
   * @param defaultValue The default value if the parameter isn't found.
   * @return value The value of the parameters with that key name.
   */
  public static boolean getBooleanParam(String key, boolean defaultValue) {
    return parseBooleanOr(getParam(key), defaultValue);
  }

  /**
   * Get an integer value from the parameters.
   * 
   * @param key The key name of the parameter.
   * @return value The value of the parameters with that key name.
   */
  public static int getIntParam(String key) {
    return getIntParamOr(key, 0);
  }

  /**
   * Get an integer value from the parameters.
   * 
   * @param key The key name of the parameter.
   * @param defaultValue The default value if the parameter isn't found.
   * @return value The value of the parameters with that key name.
   */
  public static int getIntParamOr(String key, int defaultValue) {
    return parseIntOr(getParam(key), defaultValue);
  }

  /**
   * Get an int array from the parameters.
   * 
   * @param key The key name of the parameter.
   * @return value The array values of the parameters with that key name.
   */
  public static int[] getIntArrayParam(String key) {
    return parseIntArray(getParam(key));
  }

  /**
   * Get an int array from the parameters.
   * 
   * @param key The key name of the parameter.
   * @param defaultValue The default value if the parameter isn't found.
   * @return value The array values of the parameters with that key name.
   */
  public static int[] getIntArrayParamOr(String key, String defaultValue) {
    return parseIntArrayOr(getParam(key), defaultValue);
  }

  /**
   * Get a color object from the parameters.
   * 
   * @param key The key name of the parameter.
   * @return value The value of the parameters with that key name.
   */
  public static Color getColorParam(String key) {
    return getColorParamOr(key, Color.black);
  }

  /**
   * Parse the specified parameter (a hex string) into a color object.
   *
   * @param key The key name of the parameter.
   * @param defaultColor Color to use if the parameter wasn't found.
   * @return Color specified by the parameter or the default if not found.
   */
  public static Color getColorParamOr(String key, Color defaultColor) {
    return parseColorOr(getParam(key), defaultColor);
  }

  /**
   * Set the value for some parameter.
   * 
   * @param key The key name of the parameter.
   * @param value The value to store.
   */
  public static void setBoolParam(String key, boolean value) {
    GameApplet.instance.setPreference(key, value ? "true" : "false"); 
  }

  /**
   * Set the value for some parameter.
   * 
   * @param key The key name of the parameter.
   * @param value The value to store.
   */
  public static void setIntParam(String key, int value) {
    GameApplet.instance.setPreference(key, value + ""); 
  }

  /**
   * Set the value for some parameter.
   * 
   * @param key The key name of the parameter.
   * @param value The value to store.
   */
  public static void setParam(String key, String value) {
    GameApplet.instance.setPreference(key, value);
  }

  /**
   * Set the keymap for the specified keyboard input and store it.
   * 
   * @param mapIndex the keyboard index
   * @param value comma separated key codes
   */
  public static void setKeymap(int mapIndex, String value) {
    keymaps[mapIndex] = parseIntArray(value);

    setParam("keymap-" + (mapIndex + 1), value);
  }

  /**
   * Set the button mapping for the specified input and store it.  The stored
   * button numbers are one-based.
   * 
   * @param mapIndex the input index
   * @param value comma separated button numbers
   */
  public static void setButtonMap(int mapIndex, String value) {
    buttonMaps[mapIndex] = parseIntArray(value);
    for (int i = 0; i < buttonMaps[mapIndex].length; i++) {
      buttonMaps[mapIndex][i]--;
    }

    setParam("buttonmap-" + (mapIndex + 1), value);
  }
  
  /**
   * Force any pending changes to the preferences to be stored.
   */
  public static void saveSettings() {
    GameApplet.instance.savePreferences();
  }

  /**
   * Reads a configuration value.
   * 
   * @param name The name of the value.
   * @param def The default value.
   */
  public static String loadText(String name, String def) {
    return GameApplet.instance .getConfigValue(name, def);
  }

  /**
   * Reads a configuration value as a comma separated list.
   * 
   * @param name The name of the value.
   * @param def The default value.
   */
  public static String[] loadLines(String name, String def) {
    return splitList(loadText(name, def));
  }

  /**
   * Loads the image with the given name.
   * 
   * @param name The name of the image.
   */
  public static Image getImage(String name) {
    return GameApplet.instance.loadImage(name);
  }

  public static IntBitmap loadBitmap(String path) {
    Image img = getImage(path);
    
    return (img != null) ? new IntBitmap(grabPixels(img), 
      img.getWidth(null), img.getHeight(null)) : null;
  }
  
  /**
   * Loads a sprite whose transparent color is the first pixel of the image.
   */
  public static RleSprite loadSprite(String path) {
    IntBitmap bitmap = loadBitmap(path);

    // The colour of the top-left pixel is taken as the transparent colour.
    return (bitmap != null) ? new RleSprite(bitmap, bitmap.pixels[0]) : null;
  }
  
  /**
   * Loads the given animation as a looping SpriteSheet.
   */
  public static SpriteSheet loadAnimation(String path) {
    return loadAnimationFrom(path, null, true);
  }

  public static SpriteSheet loadAnimationFlagged(String path, boolean loop) {
    return loadAnimationFrom(path, null, loop);
  }
  
  /**
   * Loads the given animation, optionally with a separate palette.
   */
  public static SpriteSheet loadAnimationFrom(String animPath, 
    String palettePath, boolean cycle) {
    AnimationDecoder decoder = decodeSequence(animPath, palettePath, 0);

    return (decoder != null) ? new SpriteSheet(decoder, cycle) : null;
  }

  public static IntBitmap[] loadFrames(String path) {
    return decodeFrames(path, true);
  }

  /**
   * Decodes every frame of the given animation.
   * 
   * @param path
   * @param crop whether each frame is cropped to its content
   */
  public static IntBitmap[] decodeFrames(String path, boolean crop) {
    BitReader reader = new BitReader(readBytes(path));
    AnimationDecoder decoder = new AnimationDecoder(reader, 0);

    if (decoder.frameCount == 0) {
      return null;
    }

    // Each frame is copied before decodeFrame() advances, so entry i is the image the decoder
    // holds after i advances from reset().
    decoder.reset(); 
    
    IntBitmap[] frames = new IntBitmap[decoder.frameCount];
    
    for (int i = 0; i < decoder.frameCount; i++) {
      frames[i] = crop ? decoder.buffer.trim().toIntBitmap() 
        : decoder.buffer.toIntBitmap();
      
      decoder.decodeFrame();
    }
    
    return frames;
  }

  public static PixelSprite loadTile(String path) {
    IntBitmap bitmap = loadBitmap(path);

    return (bitmap != null) ? new PixelSprite(bitmap) : null;
  }

  /**
   * Opens an animation decoder; a given palette replaces the animation's own,
   * with its first entry made transparent.
   */
  public static AnimationDecoder decodeSequence(String animPath,
      String palettePath, int transparentIndex) {

    BitReader bitReader = new BitReader(readBytes(animPath));
    AnimationDecoder decoder = new AnimationDecoder(bitReader, transparentIndex);

    if (decoder.frameCount == 0) {
      return null;
    }

    if (palettePath != null) {
      decoder.buffer.palette = decodePalette(palettePath);
      // Entry 0 becomes 0, which as ARGB is fully transparent black.
      decoder.buffer.palette[0] = 0;
    }

    return decoder;
  }

  /**
   * Reads a palette from the given path, either a raw 768 byte RGB table or
   * a file with a header.
   */
  public static int[] decodePalette(String path) {
    BitReader bitReader = new BitReader(readBytes(path));
    
    int x, length, size;
    int[] data = null;
    
    size = bitReader.length();
    // 768 bytes are 256 entries of 3 bytes each.
    if (size == 768) {
      // Raw table of 256 RGB entries.
      data = new int[256];
      for (int i = 0; i < data.length; i++) {
        x = bitReader.readByte() << 16 | bitReader.readByte() << 8 
          | bitReader.readByte();
        
        // The alpha byte is forced to 0xFF, so every palette entry is opaque.
        data[i] = x | 0xFF000000;
      }
    } else {
      size = bitReader.readInt();
      
      bitReader.skip(2);
      bitReader.skip(2);
      
      // Example: a header size of 776 gives (776 - 8) / 3 = 256 entries.
      length = (size - 8) / 3;
      data = new int[length];
        
      for (int i = 0; i < data.length; i++) {
        x = bitReader.readByte() << 16 | bitReader.readByte() << 8 
          | bitReader.readByte();
        
        data[i] = x | 0xFF000000;
      }
    }
    
    bitReader = null;
    
    return data;
  }
  
  // Load an audio clip with the path.
  public static AudioClip loadClip(String path) {
    return GameApplet.instance.loadAudioClip(path);
  }

  /**
   * Start playing a loaded audio clip.  Returns null if nothing was played.
   */
  public static AudioClip playClip(AudioClip clip) {
    // Returns null when the clip is null or audio is muted, so callers can tell nothing played.
    if ((clip != null) && !audioMuted) {
      clip.stop();
      clip.play();
    } else {
      clip = null;
    }
    
    return clip;
  }

  /**
   * Stop playing a loaded audio clip.
   */
  public static void stopClip(AudioClip clip) {
    if (clip == null) {
      return;
    }

    clip.stop();
  }

  /**
   * Is the audio muted.
   * 
   * @return boolean
   */
  public static boolean isAudioMuted() {
    return audioMuted;
  }

  public static void setAudioMuted(boolean flag) {
    audioMuted = flag;

    if (audioMuted) {
      // Muting drops clips already queued for this frame.
      clearQueuedClips();
    }
  }

  /**
   * Is the music muted.
   */
  public static boolean isMusicMuted() {
    return musicMuted;
  }

  /**
   * @param flag
   */
  public static void setMusicMuted(boolean flag) {
    musicMuted = flag;

    if (musicMuted) {
      // Unmuting does not restart the music; playMusic() must be called for that.
      stopMusic();
    }
  }

  /**
   * Instead of playing the sound clip immediately, we mark it to be played at
   * the end of the current frame.
   */
  public static void queueClip(AudioClip clip) {
    if ( (clip == null) || audioMuted) {
      return;
    }

    // The same clip queued twice in one frame plays once.
    if (!pendingClips.contains(clip)) {
      pendingClips.addElement(clip);
    }
  }

  /**
   * Clear all audio clips from the queue.
   */
  public static void clearQueuedClips() {
    pendingClips.removeAllElements();
  }

  /**
   * Sets the music clip.  Passing null stops the current music.
   * 
   * @param sound
   */
  public static void setMusic(AudioClip sound) {
    // Whether music was playing is noted first. A new clip then starts only if the old one was
    // playing; passing null just stops it.
    boolean playing = musicPlaying;

    if ( (sound != music) && (music != null)) {
      music.stop();
      musicPlaying = false;
    }
    
    music = sound;

    if (playing) {
      playMusic();
    }
  }
 
  /**
   * @return music AudioClip currently assigned to play.
   */
  public static AudioClip getMusic() {
    return music;
  }

  /**
   * Loop the music clip unless it is muted or already playing.
   */
  public static void playMusic() {
    if ((music != null) && !musicMuted && !musicPlaying) {
      music.stop();
      music.loop();

      musicPlaying = true;
    }
  }

  /**
   * Stop the music clip.
   */
  public static void stopMusic() {
    if ( (music != null) && musicPlaying) {
      music.stop();
      musicPlaying = false;
    }
  }

  public static InputStream openResource(String url) {
    return GameApplet.instance.openStream(url);
  }
  
  /**
   * Returns the data stored in the given path as a byte array.
   */
  public static byte[] readBytes(String url) {
    byte bytes[] = new byte[2048000];

    DataInputStream in = null;

    int i = 0;

    try {
      in = new DataInputStream(openResource(url));

      int data = 0;

      while (data >= 0) {
        data = in.read();

        if (data < 0) {
          break;
        }

        // Bytes read before an error are kept. An error while opening yields an empty array.
        bytes[i++] = (byte) data;
      }

      in.close();
    } catch (java.lang.Exception e) {
      System.err.println("ERROR: getData(\"" + url + "\")\n" + e);

      try {
        in.close();
      } catch (java.lang.Exception e2) {
      }
    }

    byte nbytes[] = new byte[i];
    System.arraycopy(bytes, 0, nbytes, 0, nbytes.length);

    return nbytes;
  }

  /**
   * <p>
   * Returns the data stored in the given path as a String.
   * </p>
   */
  public static String readText(String url) {
    // new String(byte[]) decodes with the platform default charset.
    return new String(readBytes(url));
  }

  public static IniFile readDocument(String url) {
    return new IniFile(readText(url));
  }

  /**
   * Encode a value for use in a URL.
   * 
   * @param source A string to be encoded.
   * @return string The encoded string.
   */
  public static String encodeValue(String source) {
    // URLEncoder.encode(String) uses the platform default encoding and turns a space into '+'.
    return URLEncoder.encode(source);
  }

  /**
   * Add the new query string to the url.
   * 
   * @param url raw url to add the query to.
   * @param query pipe separated parameters to add to the url.
   * @return new url with the query
   */
  public static String appendQuery(String url, String query) {
    // Example: "a.php" with "x=1|y=a b" becomes "a.php?x=1&y=a+b", and "a.php?k=v" gets "&" before
    // the new pairs.
    if (url.indexOf('?') == -1) {
      url += "?";
    } else if (!url.endsWith("&") && !url.endsWith("?")) {
      url += "&";
    }

    return url + buildQuery(query);
  }

  /**
   * Turns pipe separated name=value pairs into a query string with encoded
   * values.
   * 
   * @param query The pairs split by a pipe character.
   * @return query The query string.
   */
  public static String buildQuery(String query) {
    if (query == null) {
      return null;
    }

    String str = new String(); 

    String[] pairs = GameApplet.splitTokens(query, "|");

    for (int i = 0; i < pairs.length; i++) {
      int index = pairs[i].indexOf('=');

      // A pair without '=' is added as it is; only the part after the first '=' is encoded, never
      // the name.
      if (index == -1) {
        str += pairs[i];
      } else {
        str += pairs[i].substring(0, index + 1);
        str += GameApplet.encodeValue(pairs[i].substring(index + 1));
      }

      if (i != pairs.length - 1) {
        str += "&";
      }
    }

    return str;
  }

  /**
   * @param url The full url to request the data.
   * @return contents The downloaded contents of the URL.
   */
  public static String fetchUrl(String url) {
    return fetchUrlWithQuery(url, null);
  }

  public static String fetchUrlWithQuery(String url, String query) {
    String str = new String();
    
    URL href = null;
    
    BufferedReader in = null;

    try {
      if (query != null) {
        url = appendQuery(url, query);
      }

      href = new URL(url);
      
      in = new BufferedReader(new InputStreamReader(href.openStream()));

      String inputLine;

      while ( (inputLine = in.readLine()) != null) {
        // Every line, including the last, ends with "\n". Any error returns null and is logged
        // through logStatus().
        str += (inputLine + "\n");
      }

      in.close();
    } catch (Exception e) {
    	logStatus(e.toString());
    	str = null;

      try {
        in.close();
      } catch (Exception e2) {
      }
    }

    return str;
  }

  /**
   * Open a URL in the top frame.  Does nothing if the url is null or empty.
   * 
   * @param url
   */
  public static void openPage(String url) {
    if (url == null) {
      return;
    }
    
    if (url.length() == 0) {
      return;
    }
    
    GameApplet.instance.openBrowser(url, "_top");
  }

  /**
   * Open a URL in a given html frame.
   * 
   * @param url
   * @param frame The name of the frame.
   */
  public static void openPageIn(String url, String frame) {
    GameApplet.instance.openBrowser(url, frame);
  }

  /**
   * Returns the value stored under the given key.
   * 
   * @param key The key name of the value.
   * @return The value associated with the given key.
   */
  public static Object getStoredValue(String key) {
    return GameApplet.instance.dataStore.get(key);
  }

  /**
   * Start loading the queued values in the background.
   */
  public static void startLoadingStored() {
    GameApplet.instance.dataStore.startLoading();
  }

  /**
   * Flush the data store.
   */
  public static void flushStored() {
    GameApplet.instance.dataStore.flush();
  }

  /**
   * Queue the named values in the data store.
   * 
   * @param names Comma list of the names to load.
   */
  public static void queueStored(String names) {
    GameApplet.instance.dataStore.enqueue(names);
  }

  /**
   * Returns whether the data store is ready.
   */
  public static boolean isStorageReady() {
    return GameApplet.instance.dataStore.isReady();
  }

  /**
   * Returns the progress of the data store.
   */
  public static float getStorageProgress() {
    return GameApplet.instance.dataStore.getProgress();
  }

  /**
   * Return a random number from 0-max exclusive.
   * 
   * @param max
   */
  public static int randomInt(int max) {
    // max 0 returns 0 instead of dividing by zero. Example: a max of -3 gives 0 to 2, because the
    // remainder's sign is dropped.
    return (max == 0) ? 0 : Math.abs(random.nextInt() % max);
  }

  /**
   * Return a random number from 0-max exclusive.
   * 
   * @param max
   */
  public static float randomFloat(float max) {
    return (max == 0.0f) ? 0 : random.nextFloat() * max;
  }

  /**
   * Return a random boolean value.
   */
  public static boolean randomBool() {
    // The remainder is -1, 0 or 1, so the abs gives 0 or 1.
    return Math.abs(random.nextInt() % 2) == 0;
  }

  /**
   * Get the key code of the previous frame.
   */
  public static int getPrevKeyCode() {
    return prevKeyCode;
  }

  /**
   * Sets all four fields to 0, the same value the loop uses for no key this frame.
   */
  public static void clearKeyState() {
    lastKeyCode = lastKeyChar = prevKeyCode = prevKeyChar = 0;
  }

  /**
   * Clears the key state and marks every key as released.
   */
  public static void clearAllInput() {
    clearKeyState();

    for (int i = 0; i < keyDown.length; i++) {
      keyDown[i] = false;
    }
  }

  /**
   * Clears keys, mouse and any pending input presses.
   */
  public static void resetInput() {
    clearAllInput();
    clearMouse();

    // Pending presses are dropped too, so nothing pressed earlier is reported afterwards.
    activeInput = -1;
    
    for (int i = 0; i < pendingInputs.length; i++) {
      pendingInputs[i] = null;
    }
  }

  public static void clearMouse() {
    mouseDown = 0;
  }

  // Adds the offsets to each channel, clamped to 0-255.
  public static final int addColor(int c1, int r2, int g2, int b2) {
    int r1 = (  (c1 & 0x00FF0000) >> 16) + r2;
    if (r1 > 255) {
      r1 = 255;
    }
    else if (r1 < 0) {
      r1 = 0;
    }

    int g1 = ((c1 & 0x0000FF00) >> 8) + g2;
    if (g1 > 255) {
      g1 = 255;
    }
    else if (g1 < 0) {
      g1 = 0;
    }

    int b1 = (c1 & 0x000000FF) + b2;
    if (b1 > 255) {
      b1 = 255;
    }
    else if (b1 < 0) {
      b1 = 0;
    }

    // The alpha of the result is always opaque. Example: 0xFF8040C0 with (100, -100, 0) gives
    // 0xFFE400C0.
    return 0xFF000000 | (r1 << 16) | (g1 << 8) | b1;
  }

  public static final int blendColor(int c1, int r2, int g2, int b2, float pcnt, int c3) {
    float naPcnt = 1.0f - pcnt;
    // pcnt weights c1 plus the offsets and 1 - pcnt weights c3; each part is truncated separately
    // before the clamp.
    int r1 = (int) ((((c1 & 0x00FF0000) >> 16) + r2) * pcnt) + (int) (((c3 & 0x00FF0000) >> 16) * naPcnt);
    if (r1 > 255) {
      r1 = 255;
    }
    else if (r1 < 0) {
      r1 = 0;
    }

    int g1 = (int) ((((c1 & 0x0000FF00) >> 8) + g2) * pcnt) + (int) (((c3 & 0x0000FF00) >> 8) * naPcnt);
    if (g1 > 255) {
      g1 = 255;
    }
    else if (g1 < 0) {
      g1 = 0;
    }

    int b1 = (int) (((c1 & 0x000000FF) + b2) * pcnt) + (int) ((c3 & 0x000000FF) * naPcnt);
    if (b1 > 255) {
      b1 = 255;
    }
    else if (b1 < 0) {
      b1 = 0;
    }

    return 0xFF000000 | (r1 << 16) | (g1 << 8) | b1;
  }

  public static final int averageColor(int c1, int c2) {
    // Each channel is the mean rounded down, so blue 0xFF with blue 0x00 gives 0x7F.
    return 0xFF000000 | ( ( ( (c1 & 0x00FF0000) >> 16) + ( (c2 & 0x00FF0000) >> 16)) >> 1) << 16 | ( ( ( (c1 & 0x0000FF00) >> 8) + ( (c2 & 0x0000FF00) >> 8)) >> 1) << 8 | ( ( (c1 & 0x000000FF) + (c2 & 0x000000FF)) >> 1);
  }

  public static final int lerpColor(int c1, float pcnt, int c2) {
    float naPcnt = 1.0f - pcnt;
    // pcnt 1 gives c1 and pcnt 0 gives c2. Unlike blendColor() there is no clamp, so pcnt is
    // expected to stay within 0 to 1.
    return 0xFF000000 | (((int) (((c1 & 0x00FF0000) >> 16) * pcnt) + (int) (((c2 & 0x00FF0000) >> 16) * naPcnt)) << 16) | (((int) (((c1 & 0x0000FF00) >> 8) * pcnt) + (int) (((c2 & 0x0000FF00) >> 8) * naPcnt)) << 8) | ((int) ((c1 & 0x000000FF) * pcnt) + (int) ((c2 & 0x000000FF) * naPcnt));
  }

  public static final int darkenHalf(int c) {
    // Each channel is halved, so 0xFF becomes 0x7F.
    return 0xFF000000 | (((c & 0x00FF0000) >> 16) >> 1) << 16 | (((c & 0x0000FF00) >> 8) >> 1) << 8 | (((c & 0x000000FF) >> 1));
  }

  public static final int darkenQuarter(int c) {
    // Each channel is quartered, so 0xFF becomes 0x3F.
    return 0xFF000000 | (((c & 0x00FF0000) >> 16) >> 2) << 16 | (((c & 0x0000FF00) >> 8) >> 2) << 8 | (((c & 0x000000FF) >> 2));
  }

  public static final int grayscaleColor(int c, float pcnt) {
    int g = (( ( (c & 0x00FF0000) >> 16) + ( (c & 0x0000FF00) >> 8) + (c & 0x000000FF)) / 3);
    // Compound assignment truncates the product back to int, and there is no clamp above 255.
    g *= pcnt;
    return 0xFF000000 | (g << 16) | (g << 8) | g;
  }

  public static final int scaleBrightness(int c, float pcnt) {
    return 0xFF000000 | ((int) (((c & 0x00FF0000) >> 16)* pcnt) << 16) | ((int) (((c & 0x0000FF00) >> 8)* pcnt) << 8) | ((int) ((c & 0x000000FF)* pcnt));
  }

  /**
   * @param angle in degrees
   */
  public static final float toRadians(float angle) {
    // This is pi / 180.
    return angle * 0.017453292f;
  }

  public static float distance(float x1, float y1, float x2, float y2) {
    return (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
  }

  public static float[] angleVector(float angle) {
    float[] p = new float[2];

    angle = toRadians(angle);

    p[0] = (float) Math.cos((double) angle);
    p[1] = (float) Math.sin((double) angle);

    return p;
  }

  /**
   * Get a point at a given distance and angle from a point.
   * 
   * @param angle
   * @param x1
   * @param y1
   * @param distance
   */
  public static float[] pointAtAngle(float angle, float x1, float y1,
      float distance) {
    float[] p = angleVector(angle);

    p[0] = x1 + p[0] * distance;
    p[1] = y1 + p[1] * distance;

    return p;
  }

  /**
   * Calculates the direction from source to target and returns it as a unit
   * vector in the float array.
   * 
   * @param x1
   * @param y1
   * @param x2
   * @param y2
   */
  public static float[] angleBetween(float x1, float y1, float x2, float y2) {
    float[] p = new float[2];

    double angle = 0.0;

    float dx = x2 - x1;
    float dy = y2 - y1;

    // Axis-aligned cases are handled without atan, which would divide by zero; coincident points
    // give the direction (1, 0).
    if (dx == 0) {
      if (dy == 0) {
        angle = 0;
      } else if (dy > 0) {
        angle = Math.PI / 2;
      } else {
        angle = Math.PI * 3.0 / 2.0;
      }
    } else if (dy == 0) {
      if (dx > 0) {
        angle = 0.0;
      } else {
        angle = Math.PI;
      }
    } else if (dx < 0) {
      // atan only covers half the circle, so the angle is shifted by quadrant. Example: (0, 0) to
      // (3, 4) gives (0.6, 0.8).
      angle = Math.atan(dy / dx) + Math.PI;
    } else if (dy < 0) {
      angle = Math.atan(dy / dx) + 2 * Math.PI;
    } else {
      angle = Math.atan(dy / dx);
    }

    p[0] = (float) Math.cos(angle);
    p[1] = (float) Math.sin(angle);

    return p;
  }

  /**
   * Move towards a given point by the given rate
   * 
   * @param pointX
   * @param pointY
   * @param targetX
   * @param targetY
   * @param rate
   */
  public static float[] movePoint(float pointX, float pointY, float targetX,
      float targetY, float rate) {
    float[] p = angleBetween(pointX, pointY, targetX, targetY);
    // The point always moves exactly rate along the direction, even past the target.
    p[0] = pointX + p[0] * rate;
    p[1] = pointY + p[1] * rate;

    return p;
  }

  /**
   * Returns the trimmed value, or the default if it is null or empty.
   * 
   * @param val
   * @param def
   */
  public static String orDefault(String val, String def) {
    // null or empty returns the default untrimmed. A value of only spaces is trimmed to "" rather
    // than replaced.
    if (val == null) {
      return def;
    } else if (val.length() == 0) {
      return def;
    }

    return val.trim();
  }

  public static String[] splitList(String data) {
    return splitCommaList(data, null);
  }

  /**
   * Splits a comma separated list into trimmed strings.
   * 
   * @param list The list of items to separate by commas.
   * @param defaultValue The list to use if list is null.
   * @return array The split tokens.
   */
  public static String[] splitCommaList(String list, String defaultValue) {
    if ( (defaultValue == null) && (list == null)) {
      return null;
    }

    if (list == null) {
      list = defaultValue;
    }

    // StringTokenizer skips empty tokens, so "a,,b" gives two items, and a list with no items
    // gives null.
    java.util.StringTokenizer st = new java.util.StringTokenizer(list, ",");

    Vector lines = new Vector();

    while (st.hasMoreTokens()) {
      lines.addElement(st.nextToken());
    }

    int lineCount = lines.size();

    if (lineCount == 0) {
      return null;
    }

    String[] result = new String[lineCount];

    for (int i = 0; i < lineCount; i++) {
      result[i] = ((String) lines.elementAt(i)).trim();
    }

    return result;
  }

  /**
   * Take a boolean string saved as either true/false strings '1' or '0' and
   * convert it to true or false. The first character of the string is the only
   * value read.
   * 
   * @param value String boolean value.
   * @return True or false.
   */
  public static boolean parseBoolean(String value) {
    return parseBooleanOr(value, false);
  }

  /**
   * Take a boolean string saved as either true/false strings '1' or '0' and
   * convert it to true or false. The first character of the string is the only
   * value read.
   * 
   * @param value String boolean value.
   * @param onError Value to return if it can't be read.
   * @return True or false.
   */
  public static boolean parseBooleanOr(String value, boolean onError) {
    if (value == null) {
      return onError;
    }

    // Only the first character counts, so "yes", "True" and "1" all read as true.
    char c = value.trim().toUpperCase().charAt(0);

    if (c == 'N' || c == '0' || c == 'F') {
      return false;
    } else if (c == 'Y' || c == '1' || c == 'T') {
      return true;
    }

    return onError;
  }

  /**
   * Convert a String into a Integer.
   * 
   * @param value The string to convert into a int.
   * @return The converted value.
   */
  public static int parseInt(String value) {
    return parseIntOr(value, 0);
  }

  /**
   * Convert a String into a Integer with an error case.
   * 
   * @param value The string to convert into a int.
   * @param onError Value to return if it can't be converted properly.
   * @return The converted value.
   */
  public static int parseIntOr(String value, int onError) {
    int temp = onError;

    try {
      // A null value throws inside the try, so the default is returned.
      temp = Integer.valueOf(value.trim()).intValue();
    } catch (Exception e) {
    	// Keep the default.
    }

    return temp;
  }

  public static int[] parseIntArray(String data) {
    return parseIntArrayOr(data, null);
  }

  /**
   * Parses a comma separated list of integers.
   * 
   * @param data
   * @param defaultValue The list to use if data is null.
   */
  public static int[] parseIntArrayOr(String data, String defaultValue) {
    if ( (defaultValue == null) && (data == null)) {
      return null;
    }

    if (data == null) {
      data = defaultValue;
    }

    StringTokenizer st = new StringTokenizer(data, ",");

    Vector lines = new Vector();

    while (st.hasMoreTokens()) {
      lines.addElement(st.nextToken().trim());
    }

    int lineCount = lines.size();

    if (lineCount == 0) {
      return null;
    }

    int[] result = new int[lineCount];

    for (int i = 0; i < lineCount; i++) {
      String line = (String) lines.elementAt(i);

      try{
        result[i] = Integer.parseInt(line);
      } catch (Exception e) {
        // One bad entry discards the whole list. Example: "1,x,3" with the default "1,2,3,4" gives
        // 1,2,3,4, or null without a default.
        return parseIntArrayOr(defaultValue, null);
      }
    }

    return result;
  }

  /**
   * Replaces the first occurrence of the specified string value with the given
   * replacement.
   * 
   * @param str String to update.
   * @param match Substring to replace.
   * @param newStr Replacement.
   */
  public static String replaceFirst(String str, String match, String newStr) {
    int index = str.indexOf(match);

    // The match is literal, not a regular expression as in String.replaceFirst().
    return (index == -1) ? str : (str.substring(0, index) + newStr + str.substring(index + match.length()));
  }

  /**
   * Merges the elements of a string array into a single string. The delimiter
   * will be used to separate each string elements.
   * 
   * @param messages
   * @param delimiter
   */
  public static String joinStrings(String[] messages, String delimiter) {
    String result = new String();

    // The delimiter goes only between elements; an empty array gives "".
    for (int i = 0; i < messages.length; i++) {
      result += messages[i];
      if (i < messages.length - 1) {
        result += delimiter;
      }
    }

    return result;
  }

  /**
   * Splits a string into an array of trimmed tokens. The delimiter will not be
   * included as a token.
   * 
   * @param message
   * @param delim
   */
  public static String[] splitTokens(String message, String delim) {
    if (message == null) {
      return null;
    }

    // Each character of delim is a separator on its own, and empty tokens are skipped.
    StringTokenizer st = new StringTokenizer(message, delim);

    Vector lines = new Vector();

    while (st.hasMoreTokens()) {
      lines.addElement(st.nextToken());
    }

    int lineCount = lines.size();

    if (lineCount == 0) {
      return null;
    }

    String[] result = new String[lineCount];

    for (int i = 0; i < lineCount; i++) {
      result[i] = ((String) lines.elementAt(i)).trim();
    }

    return result;
  }

  public static float parseFloat(String data) {
    return parseFloatOr(data, 0);
  }

  /**
   * Convert a String into a float, or return the default if that fails.
   * 
   * @param data
   * @param defaultValue
   */
  public static float parseFloatOr(String data, float defaultValue) {
    float temp = defaultValue;

    try {
      temp = Float.valueOf(data.trim()).floatValue();
    } catch (Exception e) {
    	// Keep the default.
    }

    return temp;
  }

  public static float[] parseFloatArray(String data) {
    return parseFloatArrayOr(data, null);
  }

  /**
   * Parses a comma separated list of floats.
   * 
   * @param data
   * @param defValue The list to use if data is null.
   */
  public static float[] parseFloatArrayOr(String data, String defValue) {
    if ( (defValue == null) && (data == null)) {
      return null;
    }

    if (data == null) {
      data = defValue;
    }

    java.util.StringTokenizer st = new java.util.StringTokenizer(data, ",");

    Vector lines = new Vector();

    while (st.hasMoreTokens()) {
      Float number = Float.valueOf(st.nextToken().trim());
      lines.addElement(number);
    }

    int lineCount = lines.size();
    if (lineCount == 0) {
      return null;
    }

    float[] result = new float[lineCount];

    for (int i = 0; i < lineCount; i++) {
      Float line = (Float) lines.elementAt(i);

      try{
        result[i] = line.floatValue();
      } catch (Exception e) {
        return parseFloatArrayOr(defValue, null);
      }
    }

    return result;
  }

  /**
   * Parses a hex color such as "#RRGGBB" or "RRGGBB".
   * 
   * @param name
   * @param defaultValue Color to return if name is null.
   */
  public static Color parseColorOr(String name, Color defaultValue) {
    if (name == null) {
      return defaultValue;
    }

    name = name.trim();

    // The '#' is optional; only the first six hex digits are read. Example: "#FF8000" gives (255,
    // 128, 0).
    if (name.charAt(0) == '#') {
      name = name.substring(1);
    }

    int r = Integer.valueOf(name.substring(0, 2), 16).intValue();
    int g = Integer.valueOf(name.substring(2, 4), 16).intValue();
    int b = Integer.valueOf(name.substring(4, 6), 16).intValue();

    return new Color(r, g, b);
  }

  /**
   * Cuts the string to the given size plus "..", unless it is shorter than
   * that size.
   * 
   * @param buffer String to check and possibly truncate.
   * @param size The number of characters kept.
   * @return The truncated string.
   */
  public static String truncateText(String buffer, int size) {
    // A string exactly size long is still cut: ("abcde", 5) gives "abcde..".
    return (buffer.length() < size) ? buffer 
      : (buffer.substring(0, size) + "..");
  }

  public static int[] grabPixels(Image image) {
     int[] pixels = new int[image.getWidth(null) * image.getHeight(null)];

     try {
       PixelGrabber pg = new PixelGrabber(image, 0, 0, image.getWidth(null),
         image.getHeight(null), pixels, 0, image.getWidth(null));
       // If interrupted, the array keeps whatever pixels were grabbed so far.
       pg.grabPixels();
     } catch (InterruptedException e) {
    	// Return whatever pixels were grabbed.
      }

    return pixels;
  }

  /**
   * Sleeps the main game thread for the given number of milliseconds.
   * 
   * @param sleepTime Duration in milliseconds.
   */
  public static void sleepFor(long sleepTime) {
    GameApplet.instance.sleep(gameThread, sleepTime);
  }

  /**
   * Sets the target frame rate for the game.  A value of 0 or less runs one
   * frame per second; a value above 1000 runs without waiting.
   * 
   * @param fps Frames per second.
   */
  public static void setTargetFps(int fps) {
    if (fps <= 0) {
      targetFps = 0;
      framePeriod = 1000;
    }
    else if (fps > 1000) {
      // The loop skips all frame timing once targetFps is 1000 or more.
      targetFps = 99999;
      framePeriod = 0;
    }
    else {
      targetFps = fps;
      // Examples: 30 fps gives 33 ms and 60 fps gives 16 ms, so the real rate runs slightly above
      // the target.
      framePeriod = (long) (1000.0f / (float) targetFps);
    }
  }

  /**
   * Switches fullscreen mode on or off unless it is already in that state.
   */
  public static void setFullscreen(boolean flag) {
    if ( (flag && GameApplet.isFullscreen()) || (!flag && 
        !GameApplet.isFullscreen())) {
      return;
    }

    GameApplet.instance.setFullScreenMode(flag, GameApplet.canvasWidth,
        GameApplet.canvasHeight, GameApplet.canvasBitDepth);
  }

  public static boolean isFullscreen() {
    return GameApplet.instance.isFullScreen();
  }

  /**
   * Draws a frame and renders it twice.
   */
  public static void flushBuffer() {

    GameApplet.instance.onDraw(backBuffer);

    backBuffer.flush();

    for (int i = 0; i < 2; i++) {
      GameApplet.instance.clearBuffer();
      GameApplet.instance.render(backBuffer);
    }
  }

  // Replaces accented characters with the same letters without accents.
  public static String stripAccents( String oldstr) {
    StringBuffer sb = new StringBuffer();
    String accstr = "\u00C0\u00E0\u00C8\u00E8\u00CC\u00EC\u00D2\u00F2\u00D9\u00F9" +
                    "\u00C1\u00E1\u00C9\u00E9\u00CD\u00ED\u00D3\u00F3\u00DA\u00FA\u00DD\u00FD" +
                    "\u00C2\u00E2\u00CA\u00EA\u00CE\u00EE\u00D4\u00F4\u00DB\u00FB\u0176\u0177" +
                    "\u00C2\u00E2\u00CA\u00EA\u00CE\u00EE\u00D4\u00F4\u00DB\u00FB\u0176\u0177" +
                    "\u00C4\u00E4\u00CB\u00EB\u00CF\u00EF\u00D6\u00F6\u00DC\u00FC\u0178\u00FF" +
                    "\u00C5\u00E5\u00C7\u00E7";
    String repstr = "AaEeIiOoUuAaEeIiOoUuYyAaEeIiOoUuYyAaEeIiOoUuYyAaEeIiOoUuYyAaCc";

    char ch;
    int len = oldstr.length();
    int ix;

    for (int i = 0; i < len; ++i) {
      ch = oldstr.charAt(i);
      // accstr and repstr must stay aligned index for index; indexOf uses the first match.
      ix = accstr.indexOf( ch );
      if (ix > -1) {
        ch = repstr.charAt( ix );
      }
      sb.append( ch );
    }

    return sb.toString();
  }
}
