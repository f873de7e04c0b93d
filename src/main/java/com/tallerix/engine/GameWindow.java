/*
 * Runs a game's display as an AWT frame, either in a full-screen display mode or as a fixed-size
 * decorated window, and provides the logging, preferences, timing and resource loading around it.
 * initialize must be called first: it parses the parameter list, opens preferences and the
 * optional log file, starts the timer, chooses a window position and then calls setFullScreenMode.
 * setFullScreenMode either changes the display mode or falls back to a window, then computes the
 * centred and scaled drawing rectangles and builds a two-page BufferStrategy. render copies each
 * frame through that strategy, and shutdown saves the window position, restores the desktop mode
 * and closes the timer and log.
 */
package com.tallerix.engine;

import com.garsavan.java.timer.PrecisionTimer;
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.prefs.Preferences;

public class GameWindow extends Frame {
    /// Metadata
    private String appName;
    private String version;
    private String title;
    private String author;
    private String copyright;

    /// Parameters
    private int requestedWidth;
    private int requestedHeight;
    private int requestedBitDepth;

    /// Timing
    private SimpleDateFormat aLogSdf;   //SimpleDateFormat
    /**
     * Used only by log to report free and total heap in megabytes.
     */
    private Runtime aRuntime;  //Runtime

    /// Graphics
    private GraphicsDevice aGD;   //GraphicsDevice
    /**
     * Replaced on every mode switch and null from the start of setFullScreenMode until its
     * createBufferStrategy call.
     */
    private BufferStrategy bufferStrategy;
    /**
     * Captured in initialize before any mode change so that failure and shutdown can restore it.
     */
    private DisplayMode desktopMode;
    /**
     * Non-null only after setDisplayMode has succeeded inside setFullScreenMode.
     */
    private DisplayMode fsMode;

    /// Setup
    private boolean bFullScreen;
    /**
     * Held true while closeWindow or setFullScreenMode is rebuilding the frame, so callers can
     * skip drawing through isSwitchingMode.
     */
    private boolean bSwitchingMode;

    /// Dimensions
    private int gameWidth;
    private int gameHeight;
    private int gameBitDepth;
    private int windowX;
    private int windowY;
    /**
     * Offset that centres the unscaled game image on the screen.
     */
    private int drawX;
    private int drawY;
    private int screenWidth;
    private int screenHeight;
    private int screenBitDepth;

    /**
     * Rectangle for the aspect-preserving scaled image, used by render when scaling is on.
     */
    private int scaledX;
    private int scaledY;
    private int scaledWidth;
    private int scaledHeight;

    /// System
    private Insets insets;
    private Preferences aPrefs;
    private IniFile config;
    private boolean bShuttingDown;
    private PrecisionTimer timer;
    /**
     * Converts PrecisionTimer ticks to milliseconds in getElapsedMillis and sleep.
     */
    private long ticksPerMilli;
    private PrintStream logStream;
    private boolean bPaused;
    private final int[] bitMasks = {1, 2, 4, 8, 16, 32, 64, 128};

    /**
     * Called only from shutdown.
     */
    private void closeWindow() {
        bSwitchingMode = true;

        Graphics g = bufferStrategy.getDrawGraphics();
        // Each show flips pages, so two passes paint both pages of the two-buffer strategy black
        // and no stale frame remains visible while the mode changes back.
        for (int count = 0; count < 2; ++count) {
            g.setColor(Color.black);
            g.fillRect(0, 0, screenWidth, screenHeight);
            bufferStrategy.show();
        }
        g.dispose();

        // The desktop mode is restored only if a full-screen mode was really set.
        if (fsMode != null && bFullScreen) {
            aGD.setDisplayMode(desktopMode);
            aGD.setFullScreenWindow(null);
            aGD = null;
        }

        hide();
        dispose();
        bSwitchingMode = false;
    }

    boolean isSwitchingMode() {
        return bSwitchingMode;
    }

    boolean isFullScreen() {
        return bFullScreen;
    }

    /**
     * Each failure along the full-screen path is thrown and caught, and the catch falls back to a
     * window sized to the actual width and height, so the method always ends with a visible frame
     * and a new buffer strategy.
     */
    void setFullScreenMode(boolean useFullscreen, int width, int height, int bitDepth) {
        DisplayMode aDisplayMode = null;
        bufferStrategy = null;
        fsMode = null;
        insets = null;
        // Set to 1 once setFullScreenWindow is about to be called, so the catch knows it must undo
        // full-screen state.
        int method = 0;

        int actualWidth = width;
        int actualHeight = height;
        int actualBitDepth = bitDepth;

        bSwitchingMode = true;

        try {
            // A windowed request deliberately takes the catch path, which builds the window.
            if (useFullscreen == false)
                throw (new Exception("Fullscreen option off."));

            // The window position is saved before hiding so that the fallback and shutdown can put
            // the window back where it was.
            if (isShowing()) {
                windowX = getLocationOnScreen().x;
                windowY = getLocationOnScreen().y;
            }
            // The frame must be non-displayable before setUndecorated may change its decoration.
            hide();
            dispose();

            // Rejected before method is set, so the catch does not try to leave full screen.
            if (!aGD.isFullScreenSupported())
                throw (new Exception("No Fullscreen Available"));

            method = 1;

            //// You get an immediate fullscreen..
            try {
                setUndecorated(true); // title bar & border go away
            } catch (Exception exIgnore) {

            }
            aGD.setFullScreenWindow(this);

            if (!aGD.isDisplayChangeSupported())
                throw (new Exception("Cannot change display."));

            DisplayMode[] modes = aGD.getDisplayModes();

            //// look for the mode requested
            int maxRefreshRate = -99999;
            // Exact match on width, height and depth; the strict comparison keeps the highest
            // refresh rate, and the first listed mode on a tie.
            for (int k = 0; k < modes.length; ++k) {
                if (modes[k].getWidth() != width)
                    continue;
                if (modes[k].getHeight() != height)
                    continue;
                if (modes[k].getBitDepth() != bitDepth)
                    continue;
                if (modes[k].getRefreshRate() <= maxRefreshRate)
                    continue;
                aDisplayMode = modes[k];
                maxRefreshRate = modes[k].getRefreshRate();
            }

            // No exact mode exists, so the nearest mode that is at least as large as the request
            // is chosen by weight.
            if (aDisplayMode == null) {
                //// pick the mode with the smallest combined difference in
                //// width, height, bit depth and aspect ratio

                float aspectRatio = (float) height / (float) width;

                // A mode scores only if its weight is below this start value.
                int bestDisplayWeight = 99999;

                int bestWidth = 0;
                int bestHeight = 0;
                int bestBitDepth = 0;

                for (int k = 0; k < modes.length; ++k) {
                    // Less than the provided width
                    if (modes[k].getWidth() < width)
                        continue;
                    // Less than the provided height
                    if (modes[k].getHeight() < height)
                        continue;
                    // More than 32 bits per pixel
                    if (modes[k].getBitDepth() > 32)
                        continue;

                    // Aspect difference in thousandths of height over width; for example, a
                    // 640x480 request gives 750 and a 1280x1024 mode gives 800, a weight of 50.
                    int kAspectWeight = Math.abs((int) (aspectRatio * 1000.0f) - (int) ((float) modes[k].getHeight() / (float) modes[k].getWidth() * 1000.0f));
                    // The extra width and height are added; the depth term becomes negative for
                    // deeper modes, so they are favoured. A 640x480x32 request scores 800x600x32
                    // at 160+120+0+0=280 and 1280x1024x32 at 640+544+0+50=1234, so 800x600 wins.
                    int kDisplayWeight =
                            (modes[k].getWidth() - width) +
                                    (modes[k].getHeight() - height) +
                                    (bitDepth - modes[k].getBitDepth()) +
                                    kAspectWeight
                    ;

                    // The strict comparison keeps the first mode when weights tie.
                    if (kDisplayWeight < bestDisplayWeight) {
                        bestDisplayWeight = kDisplayWeight;

                        bestWidth = modes[k].getWidth();
                        bestHeight = modes[k].getHeight();
                        bestBitDepth = modes[k].getBitDepth();
                    }
                }

                // Zeros remain only if no mode passed the filters.
                if (bestWidth == 0 || bestHeight == 0 || bestBitDepth == 0)
                    throw (new Exception("Could not find an acceptable resolution."));

                //// we have the acceptable resolution
                maxRefreshRate = -99999;
                // A second pass picks the highest refresh rate at the chosen size and depth; the
                // actual sizes change so screen dimensions describe the mode in use rather than
                // the request.
                for (int k = 0; k < modes.length; ++k) {
                    if (modes[k].getWidth() != bestWidth)
                        continue;
                    if (modes[k].getHeight() != bestHeight)
                        continue;
                    if (modes[k].getBitDepth() != bestBitDepth)
                        continue;
                    if (modes[k].getRefreshRate() <= maxRefreshRate)
                        continue;
                    aDisplayMode = modes[k];
                    maxRefreshRate = modes[k].getRefreshRate();
                    actualWidth = bestWidth;
                    actualHeight = bestHeight;
                    actualBitDepth = bestBitDepth;
                }
            }

            if (aDisplayMode == null)
                throw (new Exception("Display Mode Not Found."));

            //// We have a fullscreen mode
            setIgnoreRepaint(true);

            //// let the display know which mode we're using
            aGD.setDisplayMode(aDisplayMode);

            //// tell our program which mode we selected
            fsMode = aDisplayMode;

            //// bFullScreen = true means the display mode was changed
            bFullScreen = true;

            show();
            toFront();

            //// insets for drawing and a transparent cursor
            insets = getInsets();
            // A new ARGB image starts fully transparent, so this cursor is invisible.
            BufferedImage cursorImg = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            Cursor aCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImg, new Point(0, 0), "TransparentCursor");
            setCursor(aCursor);
            // The frame is grown by its insets and shifted by negative insets, so its client area
            // starts at the screen origin and covers the whole mode.
            setSize(actualWidth + insets.left + insets.right, actualHeight + insets.top + insets.bottom);
            setLocation(-insets.left, -insets.top);
            setResizable(false);

            show();
            toFront();

            prepare();
        } catch (Exception ex) {
            // This catch handles both the windowed request and every full-screen failure.
            log("FS: " + ex.getMessage());

            // Partial full-screen state is undone only when the code got as far as
            // setFullScreenWindow or a mode change.
            if (method == 1 || bFullScreen) {
                if (desktopMode != null)
                    aGD.setDisplayMode(desktopMode);
                aGD.setFullScreenWindow(null);
                hide();
                dispose();
                // This is allowed here because dispose has just made the frame non-displayable.
                setUndecorated(false);
                setIgnoreRepaint(false);
                setCursor(Cursor.getDefaultCursor());
                bFullScreen = false;
            }
            //// show the windowed size of the window
            pack();
            insets = getInsets();
            // The size is one pixel smaller than insets plus game size, matching render and
            // drawAt, which draw at insets minus one.
            setSize(actualWidth + insets.left + insets.right - 1, actualHeight + insets.top + insets.bottom - 1);
            setLocation(windowX, windowY);
            setResizable(false);
            show();
            toFront();
        }

        // The game size is always the request; the screen size is what was actually set, which
        // differs only after a nearest-mode fallback.
        gameWidth = width;
        gameHeight = height;
        this.gameBitDepth = bitDepth;
        screenWidth = actualWidth;
        screenHeight = actualHeight;
        screenBitDepth = actualBitDepth;

        // For example, a 640-wide game on an 800-wide screen gives drawX = 400 - 320 = 80.
        drawX = (screenWidth / 2) - (gameWidth / 2);
        drawY = (screenHeight / 2) - (gameHeight / 2);

        // Scaling is decided by width alone. For example, 640x480 on 1280x1024 gives scale
        // min(2.0, 2.133) = 2.0, so the image is 1280x960 at (0, 32).
        if (screenWidth != gameWidth) {
            float scale = Math.min((float) screenWidth / (float) gameWidth, (float) screenHeight / (float) gameHeight);
            scaledWidth = (int) ((float) gameWidth * scale);
            scaledHeight = (int) ((float) gameHeight * scale);
            scaledX = (screenWidth / 2) - (scaledWidth / 2);
            scaledY = (screenHeight / 2) - (scaledHeight / 2);
        } else {
            scaledWidth = gameWidth;
            scaledHeight = gameHeight;
            scaledX = 0;
            scaledY = 0;
        }

        // A new two-page strategy is built for the new frame state, and both pages are cleared and
        // shown once each.
        createBufferStrategy(2);
        bufferStrategy = getBufferStrategy();
        for (int i = 0; i < 2; ++i) {
            clearBuffer();
            bufferStrategy.show();
        }

        bSwitchingMode = false;
    }

    ////     System
    void initialize(String params) {
        aRuntime = Runtime.getRuntime();

        ///// Load Parameters
        String[] args = GameApplet.splitList(params);
        title = args[0];
        appName = args[1];
        copyright = args[3];
        author = args[2];

        bShuttingDown = false;
        // The banner is printed before any redirection, so it goes to the original error stream.
        System.err.println(title);
        System.err.println("Copyright (C) " + copyright + " " + author);
        System.err.println(getEngineName());

        //// INI
        config = GameApplet.readDocument(appName + ".ini");
        aPrefs = Preferences.userRoot().node(args[7]);
        version = aPrefs.get("version", "0.0");

        // With do-debug set, System.err is redirected to the app-name .log file, so log() and
        // every later message go there too.
        if (aPrefs.getBoolean("do-debug", false)) {
            try {
                logStream = new PrintStream(
                        new FileOutputStream(
                                new File(
                                        appName + ".log"
                                )
                        )
                );
                System.setErr(logStream);

                aLogSdf = new SimpleDateFormat("MM/dd/yyyy");
                System.err.println(title + " v" + version);
                System.err.println("Copyright (C) " + author + " " + copyright);
                System.err.println(getEngineName());
                System.err.println(aLogSdf.format(new Date()));
                System.err.println();

                System.err.println("java.home = " + System.getProperty("java.home"));
                System.err.println("java.vendor = " + System.getProperty("java.vendor"));
                System.err.println("java.version = " + System.getProperty("java.version"));
                System.err.println("os.arch = " + System.getProperty("os.arch"));
                System.err.println("os.name = " + System.getProperty("os.name"));
                System.err.println("os.version = " + System.getProperty("os.version"));
            } catch (Exception err) {
                // If the file cannot be opened, System.err stays as it was and logging continues
                // there.
                logStream = null;
                System.err.println("ERROR: Could not create \"" + appName + ".log\".");
            }
        }

        aLogSdf = new SimpleDateFormat("hh:mm:ssa");
        timer = new PrecisionTimer();
        // Integer division; for example, a resolution of 1,000,000 ticks per second gives 1000
        // ticks per millisecond.
        ticksPerMilli = PrecisionTimer.getResolution() / 1000L;
        timer.start();

        if (aPrefs.getBoolean("do-debug", false)) {
            System.err.println("AdvancedTimer.getResolution() = " + PrecisionTimer.getResolution());
            System.err.println("AdvancedTimer.getTicksPerSecond() = " + PrecisionTimer.getResolution());
            System.err.println("timer.getClockTicks() = " + (timer.getElapsed()));
        }

        //// WINDOW Properties
        requestedWidth = GameApplet.parseInt(args[4]);
        requestedHeight = GameApplet.parseInt(args[5]);
        requestedBitDepth = Integer.valueOf(args[6]);

        setTitle(title);
        setIconImage(loadImage(appName + ".gif"));

        //// WINDOW Position
        String xy = getPreference("window-xy");
        if (xy == null) {
            Dimension winSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
            windowX = (winSize.width / 2) - (requestedWidth / 2);
            // The window is centred and raised 10 pixels; for example, on a 1920x1080 screen a
            // 640x480 request gives (640, 290).
            windowY = ((winSize.height / 2) - (requestedHeight / 2)) - 10;
        } else {
            int[] ias = GameApplet.parseIntArray(xy);
            windowX = ias[0];
            windowY = ias[1];
        }
        setLocation(windowX, windowY);

        //// Screens & Graphics Environment
        aGD = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        desktopMode = aGD.getDisplayMode();

        //// Fullscreen
        if (aPrefs.getBoolean("do-fs", true)) {
            setFullScreenMode(true, requestedWidth, requestedHeight, requestedBitDepth);
        } else {
            setFullScreenMode(false, requestedWidth, requestedHeight, requestedBitDepth);
        }

        System.err.println("Game Resolution = " + gameWidth + "x" + gameHeight + "x" + this.gameBitDepth);
        System.err.println("Screen Resolution = " + screenWidth + "x" + screenHeight + "x" + screenBitDepth);
        if (gameWidth != screenWidth) System.err.println("Scaled Resolution = " + scaledWidth + "x" + scaledHeight + "x" + screenBitDepth);
        System.err.println();
    }

    /**
     * Each line is prefixed with the time of day and the free and total heap in MB; aLogSdf and
     * aRuntime must already be set, which initialize does before it calls setFullScreenMode.
     */
    void log(String msg) {
        long freeM = (aRuntime.freeMemory() / 1048576L);
        long totM = (aRuntime.totalMemory() / 1048576L);
        System.err.println(aLogSdf.format(new Date()) + "/" + freeM + "M/" + totM + "M: " + msg);
    }

    void shutdown() {
        // Repeated calls return at once.
        if (bShuttingDown) return;
        bShuttingDown = true;
        // In full screen the frame sits at negative insets, so the position saved before switching
        // is stored instead.
        if (!bFullScreen) {
            //// WINDOW Position
            setPreference("window-xy", getLocationOnScreen().x + "," + getLocationOnScreen().y);
        } else {
            //// FULLSCREEN Position
            setPreference("window-xy", windowX + "," + windowY);
        }

        // Flushed here, before the window closes, so the position survives the exit.
        savePreferences();

        closeWindow();

        timer.stop();
        if (logStream != null) {
            logStream.close();
        }
        System.gc();
        System.runFinalization();

        dispose();
    }

    int getRunMode() {
        return 2;
    }

    int getFrameMode() {
        return 2;
    }

    Dimension getGameSize() {
        return new Dimension(gameWidth, gameHeight);
    }

    int getGameBitDepth() {
        return gameBitDepth;
    }

    Frame getFrame() {
        return this;
    }

    /**
     * Only paints the back page; the caller must call show.
     */
    void clearBuffer() {
        Graphics offGraphics = bufferStrategy.getDrawGraphics();
        offGraphics.setColor(Color.black);
        offGraphics.fillRect(0, 0, screenWidth, screenHeight);
        offGraphics.dispose();
    }

    void render(PixelBuffer p) {
        Graphics offScreenGraphics = null;
        try {
            offScreenGraphics = bufferStrategy.getDrawGraphics();
            // A lost back page drops this frame; finally still disposes the graphics.
            if (bufferStrategy.contentsLost()) {
                return;
            }

            if (bFullScreen) {
                // Scaling is used only in full screen, when GameApplet.scaleFit is set and the
                // widths differ; otherwise the image is drawn centred and unscaled.
                if (GameApplet.scaleFit && (screenWidth != gameWidth)) {
                    p.drawScaled(offScreenGraphics, scaledX, scaledY, scaledWidth, scaledHeight);
                } else {
                    p.drawAt(offScreenGraphics, drawX, drawY);
                }
            } else {
                // In a window the image is drawn one pixel inside the insets, matching the reduced
                // frame size.
                p.drawAt(offScreenGraphics, insets.left - 1, insets.top - 1);
            }
            bufferStrategy.show();
        } catch (Exception ex) {
        } finally {
            if (offScreenGraphics != null) offScreenGraphics.dispose();
        }
    }

    /*
     * draws the buffer inside the window insets
     */
    void drawAt(PixelBuffer aBuf, Graphics g) {
        // Returns silently during a mode switch, when insets is null.
        if (aBuf == null || g == null || insets == null) return;

        aBuf.drawAt(g, insets.left - 1, insets.top - 1);
    }

    Image loadImage(String filename) {
        Image localImage = null;

        MediaTracker tracker = null;
        try {
            // The root of the class path is tried first; the catch then tries the name as a file
            // path, and MediaTracker blocks until loading ends.
            URL url = this.getClass().getResource("/" + filename);
            if (url == null) throw (new Exception());
            localImage = Toolkit.getDefaultToolkit().getImage(url);
            tracker = new MediaTracker(this);
            tracker.addImage(localImage, 0);
            tracker.waitForID(0);
        } catch (Exception ex) {
            try {
                localImage = Toolkit.getDefaultToolkit().getImage(filename);
                tracker = new MediaTracker(this);
                tracker.addImage(localImage, 0);
                tracker.waitForID(0);
            } catch (Exception ex2) {
            }
        }

        if (localImage == null) {
            System.err.println("Error Loading Image: " + filename);
            return null;
        }

        // Toolkit.getImage can return an image object even when nothing can be read, so a
        // non-positive width is treated as a failed load.
        if (localImage.getWidth(null) <= 0) {
            System.err.println("Error Loading Image: " + filename);
            return null;
        }

        return localImage;
    }

    AudioClip loadAudioClip(String filename) {
        AudioClip aClip = null;

        try {
            // The class path is tried first; the fallback opens and closes the file to confirm it
            // can be read before building a file URL.
            aClip = Applet.newAudioClip(this.getClass().getResource("/" + filename));
        } catch (Exception ex) {
            aClip = null;
            try {
                (new FileInputStream(filename)).close();
                aClip = Applet.newAudioClip((new File(filename)).toURL());
            } catch (Exception ex2) {
                aClip = null;
            }
        }

        // On failure the same name is retried with a .wav extension, for example "boom.ogg"
        // becomes "boom.wav", using the same two lookups.
        if (aClip == null) {
            String wavName = filename.substring(0, filename.lastIndexOf(".")) + ".wav";
            try {
                aClip = Applet.newAudioClip(this.getClass().getResource("/" + wavName));
            } catch (Exception ex) {
                aClip = null;
                try {
                    (new FileInputStream(wavName)).close();
                    aClip = Applet.newAudioClip((new File(wavName)).toURL());

                } catch (Exception ex2) {
                    aClip = null;
                }
            }
        }

        return aClip;
    }

    InputStream openStream(String filename) {
        InputStream is = null;
        is = this.getClass().getResourceAsStream("/" + filename);
        if (is == null) {
            try {
                is = new FileInputStream(filename);
            } catch (Exception ex) {
            }
        }
        return is;
    }

    void openBrowser(String url, String target) {
        // Full screen is left first so the browser can appear; the game stays windowed afterwards.
        if (bFullScreen) {
            setFullScreenMode(false, gameWidth, gameHeight, this.gameBitDepth);
        }

        try {
            BrowserLauncher.openURL(url);
        } catch (Exception ex) {
            // The message box shows the address when no browser can be launched.
            MessageBox.show(this, "Open Browser", "Please visit " + url + " using your browser!");
        }
    }

    boolean isPaused() {
        return bPaused;
    }

    void resume() {
        if (bFullScreen) {
            // The full-screen size and negative-inset position are applied again before showing
            // the frame.
            setSize(screenWidth + insets.left + insets.right, screenHeight + insets.top + insets.bottom);
            setLocation(-insets.left, -insets.top);
            show();
            toFront();
        }
        bPaused = false;
    }

    void pause() {
        bPaused = true;
    }

    String getPreference(String key) {
        String val = aPrefs.get(key, null);
        // An empty stored value counts as absent, so a key cleared with setPreference(key, null)
        // reads back as null.
        if (val == null) return null;
        if (val.length() == 0) return null;
        return val;
    }

    void setPreference(String key, String val) {
        if (val == null) {
            // Null is stored as an empty string, which getPreference turns back into null.
            aPrefs.put(key, new String());
        } else {
            aPrefs.put(key, val);
        }
    }

    void savePreferences() {
        try {
            aPrefs.flush();
        } catch (Exception ex) {
        }
    }

    String getConfigValue(String key, String def) {
        String val = config.getString(key, def);
        // An empty result maps to null, even when def itself is empty.
        if (val == null) return null;
        if (val.length() == 0) return null;
        return val;
    }

    void onMessage(String key) {
    }

    private String getEngineName() {
        return "Java 1.4 Engine with GAGETimer for Mac";
    }

    private void prepare() {
    }

    long getElapsedMillis() {
        // Timer ticks are divided by ticksPerMilli, the value set in initialize.
        return timer.getElapsed() / ticksPerMilli;
    }

    void sleep(Thread aThread, long millis) {
        // A non-positive duration returns at once; otherwise the wait runs on the timer in ticks,
        // so 16 ms at 1000 ticks per ms waits 16000 ticks.
        if (millis <= 0L) return;
        timer.waitFor(millis * ticksPerMilli);
    }

    ////     Stubs
    void initJoysticks() {

    }

    /**
     * The joystick methods are stubs, and no joystick is ever reported.
     */
    boolean hasJoystick(int index) {
        return false;
    }

    void readJoystick(int joystick, int[] buttonMap, Slot input) {

    }

}
