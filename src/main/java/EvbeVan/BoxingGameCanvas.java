/*
 * Runs a keypad boxing game on a MIDP canvas. run calls updateState and then asks for a repaint
 * about every 66 ms, and the key state that navigate and the fight code read is cleared once a
 * press is used. A fight runs from startFight into state 9, where updatePlayerInput, updateAi and
 * resolveCollisions trade punches, then through knockdown counts (23, 24), finishRound's scoring
 * and the corner screen, to endFight, which moves the player in the career ranking. Training
 * drills score key presses against lit zones and turn the score into stat changes through
 * applyStatBonus. Settings and career progress are stored as digit strings in two record stores.
 */
package EvbeVan;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The whole game runs as one state machine. state selects what updateState does each frame, what
 * paint draws, and what the soft keys do in handleFireKey and handleBackKey. Most fields are
 * static and shared between those paths.
 */
public final class BoxingGameCanvas extends GameScreen {
    /**
     * Owning MIDlet, set by the constructor. loadAssets reads its MIDlet-Version property from it,
     * and the quit confirmation (state 16) calls its quit method.
     */
    public static BoxingMidlet midlet;

    public byte canvasFlag = 0;

    /**
     * Screen size and its halves, set once in startApp before any asset is placed. Most layout
     * below is written as offsets from centerX and centerY.
     */
    public static int screenWidth;

    public static int screenHeight;

    public static int centerX;

    public static int centerY;

    /**
     * Current screen number. Code tests it against literal values: for example 9 is a running
     * round, 11 training, 23 a knockdown count and 33 the pause shown after hideNotify.
     */
    public static byte state = 0;

    /**
     * setState stores the state being left here, but several entries then overwrite it with a
     * fixed back target. handleBackKey's default case and the pause-menu resume both return to
     * this value.
     */
    public static byte previousState = 0;

    public BoxerAnimation playerFighter;

    public BoxerAnimation opponentFighter;

    public Vector2[] ringCorners;

    public Vector2 cameraPosition;

    /**
     * Ring rotation in degrees, kept in 0..360. Menu and corner screens add one per frame, and
     * updateRingCorners turns it into corner positions.
     */
    public static int cameraAngle = 210;

    /**
     * updateRingCorners subtracts y / cameraDivisor from each corner's y, so 3 flattens the ring
     * to about two thirds of its height and gives the tilted view.
     */
    public static int cameraDivisor = 3;

    /**
     * Zero-based round being fought. startFight treats 0 as the start of a new fight, and endFight
     * sets it back to 0.
     */
    public static int roundIndex;

    /**
     * Knockdown count shown in states 23 and 24. It starts at 1 and rises once a second until it
     * equals countdownLimit.
     */
    public static int countdown;

    public static int countdownLimit;

    /**
     * Number of career ladder visits since the player last climbed. setState(5) uses it to decide
     * when a challenger is offered.
     */
    public static int visitsWithoutClimb;

    /**
     * Number of challenger offers turned down. handleBackKey moves the player one slot down on
     * every second one.
     */
    public static int declineCount;

    /**
     * Boxer index offered as challenger in state 28. It is taken from ranking when the offer is
     * made.
     */
    public static int pendingOpponent;

    public static Image[] introImages;

    public static Image[] logoImages;

    /**
     * Index into introImages and introColors for the splash screen (state 0). It only reaches 0
     * and 1.
     */
    public static byte introFrame;

    /**
     * Start of the current timed step, set by resetStateTimer. It is reused for blinking, the
     * one-second round tick, training pacing and splash timeouts.
     */
    public static long stateStartTime;

    /**
     * Second timer shared by training (the one-second roundTimer tick) and the fight (the 150 ms
     * blink while the opponent is in state 17).
     */
    public static long lastBlinkTime;

    /**
     * Time of the last count step in states 23 and 24, separate from stateStartTime so that round
     * timing is not disturbed.
     */
    public static long countTime;

    /**
     * Title entrance offsets in pixels. State 1 starts them at 132 and 66 and lowers them by 6 and
     * 3 per frame, so both reach 0 together after 22 frames. State 19 reuses titleSlide as the
     * horizontal slide of its text.
     */
    public static int titleSlide;

    public static int logoSlide;

    /**
     * Background fill colour for each splash frame, indexed by introFrame.
     */
    public static int[] introColors = { 16777215, 3166648, 16777215 };

    /**
     * All UI strings, loaded by loadTexts. Menus, soft keys and messages refer to them only by
     * index.
     */
    public static String[] texts;

    /**
     * Text indices of the main menu, in the order handleFireKey case 2 maps selectedIndex 0..4 to
     * states 4, 5, 3, 18 and 32.
     */
    public static int[] mainMenuItems = { 11, 12, 13, 23, 15 };

    /**
     * Options menu text indices. Positions 1 and 2 show roundCount and roundTime after their
     * label, and handleFireKey case 3 uses the same order.
     */
    public static int[] optionsMenuItems = { 14, 21, 22, 18, 24 };

    public static int[] soundMenuItems = { 17, 19 };

    public static int[] confirmMenuItems = { 27, 28 };

    /**
     * In-fight and in-training pause menus. Positions 1 and 2 are the music and sound toggles in
     * both, which is why drawMenuItems treats states 20 and 22 alike.
     */
    public static int[] pauseMenuItems = { 30, 17, 19, 29, 23 };

    public static int[] quitMenuItems = { 30, 17, 19, 40, 23 };

    /**
     * Round lengths in seconds that the options menu cycles through.
     */
    public static byte[] roundTimeOptions = { 20, 30, 40, 50, 60, 70, 80, 90 };

    /**
     * Rounds per fight. The options menu cycles it from 3 to 12 and back to 3, and it is saved
     * with the settings.
     */
    public static byte roundCount = 3;

    public static byte roundTime = 60;

    /**
     * Two-phase slide flags: slideIn runs first and then hands over to slideOut. navigate uses
     * them for menuSlide, and state 19 uses them for titleSlide.
     */
    public static boolean slideIn = false;

    public static boolean slideOut = false;

    /**
     * When true, moving past either end of a menu jumps to the other end. Otherwise the cursor
     * stops at the end.
     */
    public static boolean wrapSelection;

    public static boolean blinkOn;

    public static boolean assetsLoading = false;

    /**
     * Menu cursor. navigate keeps it within firstIndex..itemCount-1, and setState resets all four
     * fields on every transition.
     */
    public static int selectedIndex;

    public static int previousIndex;

    public static int itemCount;

    public static int firstIndex;

    /**
     * Text indices of the two soft-key labels drawn by drawHud. A value of 0 also disables that
     * key in navigate and updateTraining.
     */
    public static int softKeyLeft;

    public static int softKeyRight;

    /**
     * Menu slide offset. navigate sets it to 78 on a move and then lowers it by 24 per frame back
     * to 0.
     */
    public static int menuSlide;

    /**
     * Brightness offset given to tintColor for the ring on screens 18, 19 and 32. Those screens
     * start it at 0 and lower it by 4 per frame while it is above -50, so it settles at -52.
     */
    public static int ringTint;

    /**
     * Boxer index whose name fills the placeholder in the result message.
     */
    public static int winnerIndex;

    /**
     * Text index of the fight result: 65 for a stoppage, 66 for a decision with a winner, 67 for a
     * draw. While it is non-zero, switchCorner leaves the camera alone.
     */
    public static int resultTextIndex;

    public static int flashOffset;

    /**
     * 1 means on, 0 off. playSound checks musicOn for index 0 and sfxOn for the others, and both
     * are saved by saveSettings.
     */
    public static int musicOn = 1;

    public static int sfxOn = 1;

    /**
     * Images decoded by loadAssets. Until then they are null, and most drawing code checks for
     * null before using them.
     */
    public static Image ropePost = null;

    public static Image menuHighlight = null;

    public static Image hitEffect = null;

    public static Image trainingBackground = null;

    public static Image targetImage = null;

    public static Image gloveImage = null;

    public static Image selectorImage = null;

    public static Image statIcons = null;

    public static Image hudTop = null;

    public static Image hudBottom = null;

    public static Image roundNumbers = null;

    public static Image pipImage = null;

    public static Image championImage = null;

    public static Image countdownFlash = null;

    /**
     * Corner animation strips, 22 px per frame for eight frames. cornerStyle picks the strip and
     * animFrame the frame.
     */
    public static Image[] cornerSprites;

    public static Image[] screenBackgrounds;

    /**
     * Alternates between 0 and 1 each time switchCorner runs, and selects both the corner sprite
     * and the camera x position.
     */
    public static byte cornerStyle = 0;

    public static Vector2 cornerPos;

    public int animFrame = 0;

    /**
     * Hit-spark frame for a landed punch: playerHitFrame is drawn on the opponent and
     * opponentHitFrame on the player. -1 means none, and updateHitEffects shows frames 0 and 1 and
     * then clears it.
     */
    public int playerHitFrame;

    public int opponentHitFrame;

    private BitmapFont bigFont;

    private BitmapFont smallFont;

    /**
     * Seconds left in the round or drill. In a round it keeps falling after 0, and finishRound
     * runs once it drops below -2.
     */
    public static int roundTimer;

    /**
     * Running balance of landed punches, clamped to -74..74 by shiftScore. Player hits add to it
     * and opponent hits subtract from it, and finishRound takes a point from whoever is more than
     * 20 behind.
     */
    public static int scoreBalance;

    /**
     * True while fighting from the career ladder. Only then does finishRound apply stat losses and
     * endFight update ranking.
     */
    public static boolean careerMode;

    /**
     * True for the sparring fight after training. Knockdowns are skipped, the round lasts 90 s,
     * and the result becomes stat gains instead of a ranking change.
     */
    public static boolean trainingFight;

    /**
     * Boxer faces, 32 px wide and indexed by boxer number along x. Locked boxers are drawn from
     * the row 32 px lower.
     */
    public static Image spriteSheet = null;

    /**
     * Key sequence checked on the main menu. Entering it within three seconds between keys unlocks
     * every boxer, stops saveGame from writing, and recolours the soft-key bar's top line.
     */
    public static int[] cheatKeys = { KEY_NUM7, KEY_NUM8, KEY_NUM6, KEY_NUM1 };

    public static int cheatIndex;

    public static long cheatTime;

    public static boolean cheatUnlocked = false;

    /**
     * Read from the MIDlet-Version property and put into texts[120], which the about screen (32)
     * shows.
     */
    public static String appVersion;

    /**
     * Stat row chosen on the stat screen (13). State 30 adds 1 to it over statAnimSteps frames, 15
     * in total.
     */
    public static byte pendingSelection;

    public static int statAnimSteps;

    /**
     * Camera angle saved when the help pages are opened from the fight pause menu, because those
     * pages keep rotating the ring. Resume restores it.
     */
    public static int savedCameraAngle;

    public static boolean cameraSaved = false;

    /**
     * previousState at the moment hideNotify interrupts, restored after resuming so the
     * interrupted screen keeps its back target.
     */
    public static byte resumeState;

    /**
     * Soft keys of the round in progress, saved when the pause menu opens from state 9 and set
     * again on resume.
     */
    public static int savedSoftKeyLeft;

    public static int savedSoftKeyRight;

    /**
     * Position of logoImages[0] relative to logoImages[1] on both the title and the menus.
     */
    public static final int[] logoOffset = { 41, -10 };

    /**
     * Ring half-diagonal passed to TrigMath.toVector. drawRingCorners lowers it by 30 for a moment
     * to get the inner outline.
     */
    public static int ringRadius = 135;

    /**
     * Set by run when it requests a repaint and cleared at the end of paint, so at most one
     * repaint is queued.
     */
    public static boolean repaintPending;

    /**
     * Carousel offset in degrees (state 4) or pixels (state 5). A move sets it to ±40 or ±37, each
     * frame moves it 4 closer to 0, and updateState ignores input until it is 0.
     */
    public int scrollOffset = 0;

    /**
     * Training step: 0 and 1 are the intro screens of the two drills, 2 plays the sequence, 3 is
     * the timed drill, 4 is the player repeating, 5 the sequence done, 6 a mistake, 7 the timed
     * result.
     */
    public static byte trainingPhase;

    /**
     * Phase to switch to once both gloves are back at rest. -1 means none, and new presses are
     * ignored while one is set.
     */
    public static byte pendingPhase;

    /**
     * One row per target zone: x, y and width of the zone, x of its frames inside targetImage, and
     * the punchTargets row for its glove.
     */
    public static final int[][] punchZones;

    /**
     * One row per glove pose: x of the frame in gloveImage, frame width, and the x,y rest position
     * the glove returns to.
     */
    public static final int[][] punchTargets;

    /**
     * Current glove positions. Glove A serves zones 0, 3, 5 and 6, glove B the rest, and each
     * serves one punch at a time.
     */
    public Vector2 punchAnchorA;

    public Vector2 punchAnchorB;

    /**
     * Zone each glove is flying to (-1 when idle), whether it is going out (0) or back (1), and
     * its speed step, which grows from 1 to 5.
     */
    public int activePunchA;

    public int punchPhaseA;

    public int punchStepA;

    public int activePunchB;

    public int punchPhaseB;

    public int punchStepB;

    /**
     * Number of zones in the memory sequence. Repeating all of them ends the drill with phase 5.
     */
    public static int trainingLength;

    public static int[] trainingSequence;

    /**
     * Number of sequence entries already shown in phase 2.
     */
    public static int trainingIndex;

    /**
     * Number of entries the player has matched so far in phase 4.
     */
    public static int trainingProgress;

    /**
     * Current sequence length. It starts at the player's ladder slot, at least 2, and grows by one
     * after each full repeat.
     */
    public static int trainingTarget;

    public static int trainingScore;

    /**
     * Per-zone highlight: when it started, how long it lasts in ms, and its look (0 hidden, 1 lit,
     * 2 hit, 3 miss). updateTraining hides a zone once its duration has passed.
     */
    public static long[] punchTimes;

    public static long[] punchDurations;

    public static byte[] punchStates;

    /**
     * True during the timed drill, false during the memory drill. The training pause menu and
     * phase 7 branch on it.
     */
    public boolean timedDrill = false;

    /**
     * Points per round, row 0 for the player and row 1 for the opponent. Rounds not fought yet
     * hold -1.
     */
    public static int[][] roundScores;

    public static boolean playerWon;

    public static boolean opponentWon;

    /**
     * Who went down in each knockdown of the current round: -1 is a free slot, 0 the player, 1 the
     * opponent. Cleared by startFight.
     */
    public static byte[] knockdownLog;

    /**
     * Set by endFight when a career win moves the player up. The next setState(5) reads it to show
     * the climb or champion screen.
     */
    public static boolean swapped;

    /**
     * Fighter state the player's action key asks for (for example 6, 5, 4 or 3 for punches, 12
     * block, 16 special). It is started when the key is released, and -1 means none.
     */
    public static byte pendingAction;

    /**
     * Grows by 4 per frame while a punch key is held. It becomes the punch energy on release and
     * is drawn as the charge meter.
     */
    public static int holdCounter;

    public static long blockTime;

    /**
     * True when the player is the one counted out in states 23 and 24.
     */
    public static boolean playerDown;

    /**
     * Body punches landed within three seconds of each other. More than five sends the opponent
     * into state 17.
     */
    public static int comboCount;

    public static long comboTime;

    /**
     * AI step: 0 approach, 1 move away vertically, 2 pick a move, 3 wind up, 4 throw, 5 wait, 6
     * wait for the punch to finish.
     */
    public int aiPhase = 0;

    /**
     * Fighter state of the AI's chosen punch, its wind-up length in ms, and a frame counter for
     * the movement steps.
     */
    public int aiMove;

    public int aiDelay;

    public int aiTimer;

    public long aiDecisionTime = 0L;

    public long aiWindupTime = 0L;

    /**
     * Screen coordinates and sizes for drawCornerScreen, read by index.
     */
    public static final int[] fightLayout;

    /**
     * Index of the ring corner with the smallest screen y, set by updateRingCorners. moveFighter
     * and the ring and rope drawing count neighbours from it.
     */
    public int topCorner = 0;

    /**
     * Coordinates for drawStatusBars, read by index. Entry 11 is the half-width of the score bar
     * and entry 17 the full health-bar width.
     */
    public static final int[] statusLayout;

    private static SoundTask sound;

    public static final String[] soundNames;

    static {
        repaintPending = false;
        punchZones = new int[][] { { 37, 45, 36, 0, 4 }, { 65, 17, 43, 37, 5 }, { 100, 44, 36, 81, 5 },
                { 37, 86, 36, 118, 2 }, { 98, 85, 37, 155, 3 }, { 38, 126, 36, 193, 0 }, { 64, 154, 43, 230, 1 },
                { 98, 125, 37, 274, 1 } };
        punchTargets = new int[][] { { 0, 90, -26, 208 }, { 90, 90, 113, 208 }, { 180, 103, -103, 110 },
                { 283, 103, 176, 133 }, { 386, 99, -99, 70 }, { 485, 99, 176, 62 } };
        trainingLength = 50;
        knockdownLog = new byte[] { -1, -1, -1, -1, -1, -1 };
        swapped = false;
        pendingAction = -1;
        playerDown = false;
        comboCount = 0;
        fightLayout = new int[] { 86, 7, 136, 10, 15, 134, 144, 15, 49, 163, 178, 5, 10, 96, 139, 67, 75, 56, 120, 88 };
        statusLayout = new int[] { 3, 141, 14, 80, 16, 4, 50, 5, 80, 15, 4, 74, 4, 50, 39, 103, 17, 34, 2 };
        sound = null;
        soundNames = new String[] { "music_title", "sfx_bell", "sfx_jab", "sfx_hook", "sfx_body", "sfx_hit" };
    }

    /**
     * Only stores the owner. Screen size, fonts and data are set up later in startApp.
     */
    public BoxingGameCanvas(BoxingMidlet owner) {
        midlet = owner;
    }

    public final void startApp() {
        // getCanvasHeight is used instead of getHeight.
        screenWidth = getWidth();
        screenHeight = getCanvasHeight();
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;

        // The order fixes keyCodes slots: 0 is key 1, 2 is key 3, 4 is key 2, 6 is key 4, 7 is key
        // 0, 8 is key 6, 9 is key 7, 10 is key 5 and 11 is key 9. The fight and training code test
        // those slots.
        int[] keys = { KEY_NUM1, KEY_NUM8, KEY_NUM3, KEY_STAR, KEY_NUM2, KEY_POUND, KEY_NUM4, KEY_NUM0, KEY_NUM6, KEY_NUM7, KEY_NUM5, KEY_NUM9 };
        for (int i = 0; i < keys.length; i++) {
            keyCodes[i] = keys[i];
        }

        // The small font and the intro images are loaded here because the splash and loading
        // screens draw them before loadAssets runs.
        smallFont = new BitmapFont(7, 7);
        smallFont.glyphs = new Sprite("font7.png");
        smallFont.spacing = 0;
        // Settings are loaded before anything plays, so playSound already sees the saved music and
        // sound flags.
        loadSettings();

        introImages = new Image[3];
        logoImages = new Image[2];

        for (int i = 0; i < introImages.length; i++) {
            introImages[i] = ResourceLoader.loadImage(new StringBuffer().append(
                    "s").append(i).append(".png").toString());
        }

        for (int i = 0; i < logoImages.length; i++) {
            logoImages[i] = ResourceLoader.loadImage(new StringBuffer().append(
                    "t").append(i).append(".png").toString());
        }

        introFrame = 0;
        visitsWithoutClimb = 0;
        declineCount = 0;

        loadTexts();
        resetStateTimer();
        // State 0 has no entry case in setState, so this only resets the cursor fields and starts
        // the splash timer.
        setState((byte) 0);
    }

    /**
     * Reads one packed resource into a buffer and decodes each image at a fixed offset in it. It
     * then builds the fighters, the ring and the sound, and loads the saved career. It runs once,
     * on the first frame of state 17.
     */
    private void loadAssets() {
        cornerSprites = new Image[2];

        byte[] data = new byte[124143];
        try {
            InputStream inputStream = getClass()
                    .getResourceAsStream("/res/tyson.spg");
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            // Read errors are swallowed, and decoding then goes ahead on whatever bytes were read.
            try {
                dataInputStream.readFully(data, 0, data.length);
                dataInputStream.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }

        screenBackgrounds = new Image[3];

        bigFont = new BitmapFont(12, 14);
        bigFont.glyphs = new Sprite(ResourceLoader.imageFromBytes(data,
                22904), ResourceLoader.loadShorts("font14.bin"));

        screenBackgrounds[0] = ResourceLoader.imageFromBytes(data, 4);
        screenBackgrounds[2] = ResourceLoader.imageFromBytes(data, 10070);
        menuHighlight = ResourceLoader.imageFromBytes(data, 22401);
        ropePost = ResourceLoader.imageFromBytes(data, 36301);
        screenBackgrounds[1] = ResourceLoader.imageFromBytes(data, 8226);
        spriteSheet = ResourceLoader.imageFromBytes(data, 36602);
        BoxerAnimation.overlayImage = ResourceLoader.imageFromBytes(data, 25115);
        hudTop = ResourceLoader.imageFromBytes(data, 25280);
        hudBottom = ResourceLoader.imageFromBytes(data, 27293);
        pipImage = ResourceLoader.imageFromBytes(data, 28165);
        statIcons = ResourceLoader.imageFromBytes(data, 28329);
        selectorImage = ResourceLoader.imageFromBytes(data, 28613);
        cornerSprites[0] = ResourceLoader.imageFromBytes(data, 34313);
        cornerSprites[1] = ResourceLoader.imageFromBytes(data, 35397);

        trainingBackground = ResourceLoader.imageFromBytes(data, 57899);
        gloveImage = ResourceLoader.imageFromBytes(data, 69888);
        targetImage = ResourceLoader.imageFromBytes(data, 83497);
        roundNumbers = ResourceLoader.imageFromBytes(data, 93279);
        hitEffect = ResourceLoader.imageFromBytes(data, 93734);
        BoxerAnimation.effectImage = ResourceLoader.imageFromBytes(data, 94421);
        championImage = ResourceLoader.imageFromBytes(data, 94612);
        countdownFlash = ResourceLoader.imageFromBytes(data, 108294);

        BoxerAnimation.loadSprites(data);

        // Asks for the garbage collector once the large buffer is no longer needed.
        System.gc();

        // Must come before the fighters and updateRingCorners, which depend on TrigMath's atan2
        // and toVector.
        TrigMath.loadTables();

        playerFighter = new BoxerAnimation(new Vector2(centerX - 10, centerY),
                21);
        playerFighter.boxerIndex = 0;
        opponentFighter = new BoxerAnimation(new Vector2(centerX - 10, centerY
                - 20), 12);

        // Starting corners only. updateRingCorners replaces all four from cameraAngle before the
        // ring is drawn.
        ringCorners = new Vector2[4];
        ringCorners[0] = new Vector2(122, 41);
        ringCorners[1] = new Vector2(218, 151);
        ringCorners[2] = new Vector2(53, 214);
        ringCorners[3] = new Vector2(-43, 104);
        // Camera position in the <<8 fixed-point units that toPixels converts from, so 22528 and
        // 49152 are 88 and 192 pixels.
        cameraPosition = new Vector2(22528, 49152);
        cornerPos = new Vector2(centerX - 11, centerY - 24);

        // If createSound throws, sound stays null and playSound and stopSound do nothing.
        try {
            createSound();
            loadSound();
        } catch (Exception e) {
        }

        // Caught in case midlet is null.
        try {
            appVersion = midlet.getAppProperty("MIDlet-Version");
        } catch (NullPointerException e) {
        }

        texts[120] = ResourceLoader.fillPlaceholder(texts[120], appVersion);

        // Passing false means the saved record, if any, always replaces the default ranking, stats
        // and locks.
        loadSavedGame(false);
    }

    /**
     * Called when the canvas is hidden. Any state except the splash (0) and the pause screen (33)
     * switches to 33 and stops sound, and the fire key there returns to the interrupted state.
     */
    public final void hideNotify() {
        if (state != 33 && state > 0) {
            resumeState = previousState;
            setState((byte) 33);
            stopSound();
        }

        resetStateTimer();
    }

    /**
     * Game loop: one update and at most one queued repaint per pass, aiming at 66 ms a pass (about
     * 15 frames per second).
     */
    public final void run() {
        while (true) {
            long startTime = System.currentTimeMillis();

            try {
                updateState();
                // serviceRepaints blocks until the queued paint has run, so paint always sees the
                // state this pass left.
                if (!repaintPending) {
                    repaintPending = true;
                    repaint();
                }
                serviceRepaints();
            } catch (Exception e) {
            }

            long endTime = System.currentTimeMillis();
            // If a pass took longer than 66 ms this is negative, and Thread.sleep then throws
            // IllegalArgumentException, which the catch below ignores.
            int sleepTime = 66 - (int) (endTime - startTime);
            try {
                Thread.sleep(sleepTime);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Per-frame logic for the current state. Menu states rotate the ring and call navigate with
     * their key bits, and fight and training states hand off to their own update methods.
     */
    private void updateState() {
        switch (state) {
        case 0:
            // Each splash frame shows for two seconds or until a key. When the frame would reach
            // 2, it is set back to 1 and the loader (17) starts, because introImages[2] is the
            // backdrop of later screens rather than a splash frame.
            if (System.currentTimeMillis() - stateStartTime > 2000L
                    || isActionPressed()) {
                introFrame++;
                if (introFrame >= introImages.length - 1) {
                    introFrame--;
                    setState((byte) 17);
                }
                resetStateTimer();
            }
            break;

        case 1:
            if (titleSlide > 6)
                titleSlide -= 6;
            else
                titleSlide = 0;
            if (logoSlide > 3)
                logoSlide -= 3;
            else
                logoSlide = 0;

            // The first press during the entrance snaps the logos into place. Only a press after
            // they have settled opens the main menu.
            if (isActionPressed()) {
                if (titleSlide == 0 && logoSlide == 0) {
                    setState((byte) 2);
                } else {
                    titleSlide = 0;
                    logoSlide = 0;
                }
            }
            break;

        case 2:
        case 3:
        case 12:
        case 15:
        case 21:
        case 26:
        case 28:
        case 31:
        case 35:
            // Menu-type screens slowly spin the ring behind them. navigate(1, 2) makes key bits 1
            // and 2, which updatePlayerInput treats as up and down, move the cursor.
            cameraAngle++;
            if (cameraAngle > 360)
                cameraAngle = 0;
            updateRingCorners();
            navigate(1, 2);
            break;

        case 4:
            // While the carousel is still turning, the frame returns early so no key is taken.
            if (scrollOffset != 0) {
                if (scrollOffset > 0) {
                    scrollOffset -= 4;
                    if (scrollOffset <= 0)
                        scrollOffset = 0;
                } else if (scrollOffset < 0) {
                    scrollOffset += 4;
                    if (scrollOffset >= 0)
                        scrollOffset = 0;
                }
                return;
            }

            // The fire label is blank (0), and so fire is disabled, while the selected boxer is
            // locked.
            if (BoxerAnimation.locked[selectedIndex])
                setSoftKeys(3, 0);
            else
                setSoftKeys(3, 25);

            navigate(4, 8);

            if (System.currentTimeMillis() - stateStartTime > 500L) {
                blinkOn = !blinkOn;
                resetStateTimer();
            }
            break;

        case 5: {
            if (scrollOffset != 0) {
                if (scrollOffset > 0) {
                    scrollOffset -= 4;
                    if (scrollOffset <= 0)
                        scrollOffset = 0;
                } else if (scrollOffset < 0) {
                    scrollOffset += 4;
                    if (scrollOffset >= 0)
                        scrollOffset = 0;
                }
                return;
            }

            // Fire is enabled for slots below the player and for the slot directly above. The
            // player's own slot and anything higher are blank. With the player in slot 4, slots 0
            // to 3 and slot 5 can be picked.
            int playerSlot = 0;

            for (int i = 0; i < BoxerAnimation.ranking.length; i++) {
                if (BoxerAnimation.ranking[i] == 0) {
                    playerSlot = i;
                    break;
                }
            }

            if (selectedIndex == playerSlot || selectedIndex > playerSlot + 1)
                setSoftKeys(3, 0);
            else
                setSoftKeys(3, 25);

            if (System.currentTimeMillis() - stateStartTime > 500L) {
                blinkOn = !blinkOn;
                resetStateTimer();
            }

            // Swapped from the other screens: bit 2 moves to a lower slot and bit 1 to a higher
            // one, matching the ladder, which is drawn upwards.
            navigate(2, 1);
            break;
        }

        case 6:
        case 13:
            // The versus and stat screens blink their selection every 250 ms and move it with bits
            // 4 and 8.
            if (System.currentTimeMillis() - stateStartTime > 250L) {
                blinkOn = !blinkOn;
                resetStateTimer();
            }
            navigate(4, 8);
            break;

        case 8:
        case 10:
        case 25:
            updateCornerScreen();
            break;

        case 9:
            updateRound();
            break;

        case 11:
            updateTraining();
            break;

        case 16:
        case 20:
        case 22:
        case 34:
            navigate(1, 2);
            break;

        case 17:
            // The first pass asks for the loading screen to be drawn and then loads everything on
            // this thread. The next pass moves on to the title.
            if (!assetsLoading) {
                repaint();
                assetsLoading = true;
                loadAssets();
            } else {
                assetsLoading = false;
                setState((byte) 1);
            }
            break;

        case 18:
        case 32:
            cameraAngle++;
            if (cameraAngle > 360)
                cameraAngle = 0;

            // Help and about screens darken the ring step by step through ringTint.
            if (ringTint > -50)
                ringTint -= 4;

            updateRingCorners();
            navigate(4, 8);
            break;

        case 19:
            // The tutorial has no navigate call, so its back key is checked here.
            if (isLeftSoftKeyPressed() && softKeyLeft != 0)
                setState(previousState);

            cameraAngle++;
            if (cameraAngle > 360)
                cameraAngle = 0;
            updateRingCorners();

            // Text slides back in from the side by 24 px per frame. When it arrives, the
            // three-second page timer starts again.
            if (slideOut) {
                if (titleSlide > 0) {
                    titleSlide -= 24;
                    return;
                }
                titleSlide = 0;
                slideOut = false;
                resetStateTimer();
                return;
            }

            // Text slides out by 24 px per frame. Once it is a full screen width away, the page
            // index advances, wrapping after the last page, and the slide back in starts.
            if (slideIn) {
                if (titleSlide < screenWidth) {
                    titleSlide += 24;
                } else {
                    titleSlide = screenWidth;
                    slideIn = false;
                    slideOut = true;
                    selectedIndex++;
                    if (selectedIndex > itemCount - 1)
                        selectedIndex = 0;
                }
            }

            if (ringTint > -50)
                ringTint -= 4;

            // Stays on the page until three seconds have passed or fire is pressed, and never
            // starts a new slide while one is running.
            if (System.currentTimeMillis() - stateStartTime <= 3000L
                    && !isActionPressed() || slideOut || slideIn) {
                break;
            }
            slideIn = true;
            resetStateTimer();
            break;

        case 23:
            // One count step per second. The bell at 11 can only ring on a third knockdown,
            // because other counts stop below 10. A limit under 10 lets the fighter get up (24),
            // and the 14 of a third knockdown ends the round through finishRound.
            if (System.currentTimeMillis() - countTime > 1000L) {
                countdown++;
                if (countdown == 11) {
                    playSound(1);
                }
                if (countdown == countdownLimit) {
                    if (countdownLimit < 10)
                        setState((byte) 24);
                    else
                        finishRound();
                }
                countTime = System.currentTimeMillis();
            }

            playerFighter.update();
            opponentFighter.update();

            playerHitFrame = -1;
            opponentHitFrame = -1;

            // While the opponent is down and the fighters are close, the player is pushed down the
            // screen by its own speed each frame.
            if (fightersClose(50) && !playerDown) {
                moveFighter(0, playerFighter.getDifficulty(), playerFighter);
            }

            // Pausing here is resumed by assigning state in handleFireKey, so this count's
            // knockdown is not logged twice.
            if (isRightSoftKeyPressed()) {
                setState((byte) 20);
            }
            break;

        case 24:
            // The fallen fighter regains 20 health per frame, up to 700, while the count is shown.
            if (playerDown) {
                playerFighter.health += 20;
                if (playerFighter.health > 700)
                    playerFighter.health = 700;
            } else {
                opponentFighter.health += 20;
                if (opponentFighter.health > 700)
                    opponentFighter.health = 700;
            }

            // One second after the last count step, both fighters go back to their normal state 2
            // and the round goes on. State 9 is entered with setState, not startFight, so the
            // round clock keeps its value.
            if (System.currentTimeMillis() - countTime > 1000L) {
                playerFighter.setState((byte) 2);
                playerFighter.frameIndex = 0;
                opponentFighter.setState((byte) 2);
                opponentFighter.frameIndex = 0;
                setState((byte) 9);
                countTime = System.currentTimeMillis();
            }
            break;

        case 30:
            // Adds 1 to the chosen stat on each of statAnimSteps frames and blinks the bar while
            // it grows.
            if (statAnimSteps != 0) {
                statAnimSteps--;
                applyStatBonus(pendingSelection, 1);
                blinkOn = true;
            } else {
                blinkOn = false;
            }
            navigate(4, 8);
            break;

        case 33:
            if (System.currentTimeMillis() - stateStartTime > 250L) {
                blinkOn = !blinkOn;
                resetStateTimer();
            }
            navigate(1, 2);
            break;
        }
    }

    /**
     * Stores the old state in previousState, resets the menu cursor, then does the entry work for
     * the new state. Nested calls from here run the whole body again and overwrite previousState.
     */
    private void setState(byte state) {
        previousState = BoxingGameCanvas.state;
        BoxingGameCanvas.state = state;
        selectedIndex = 0;
        itemCount = 0;
        firstIndex = 0;
        menuSlide = 0;
        wrapSelection = true;

        switch (state) {
        case 1:
            titleSlide = 132;
            logoSlide = 66;
            playSound(0);
            setSoftKeys(0, 6);
            break;

        case 2:
            // Setting previousState to 1 here gives the main menu the title screen as its back
            // target.
            itemCount = mainMenuItems.length;
            playSound(0);
            setSoftKeys(16, 5);
            cameraPosition.x = 22528;
            cameraPosition.y = 49152;
            previousState = 1;
            break;

        case 3:
            itemCount = optionsMenuItems.length;
            setSoftKeys(3, 5);
            previousState = 2;
            break;

        case 4:
            // Exhibition picker. firstIndex 1 keeps index 0, the player's own boxer, out of the
            // carousel.
            careerMode = false;
            firstIndex = 1;
            itemCount = BoxerAnimation.names.length;
            selectedIndex = 1;
            setSoftKeys(3, 25);
            break;

        case 5:
            for (int i = 0; i < BoxerAnimation.ranking.length; i++) {
                if (BoxerAnimation.ranking[i] == 0) {
                    selectedIndex = i;
                    break;
                }
            }

            // swapped is set by endFight after a won challenge. Reaching slot 9 leads to
            // state 15, and any other climb to state 31. Both nested setState calls leave
            // previousState at 5.
            if (swapped) {
                swapped = false;

                if (selectedIndex == 9) {
                    playSound(0);
                    visitsWithoutClimb = 0;
                    setState((byte) 15);
                } else {
                    setState((byte) 31);
                }
            } else {
                // On the fourth consecutive visit without a climb, a boxer drawn from the slots
                // below the player is offered as a challenger (state 28) instead of the list. In
                // the bottom slot there is none, so the list is shown.
                visitsWithoutClimb++;

                if (visitsWithoutClimb > 3 && selectedIndex != 0) {
                    int randomIndex;
                    // Repeats the draw while it equals selectedIndex, the player's slot found
                    // above, so only slots below the player are picked.
                    while ((randomIndex = TrigMath.nextRandom(selectedIndex)) == selectedIndex)
                        ;
                    pendingOpponent = BoxerAnimation.ranking[randomIndex];
                    visitsWithoutClimb = 0;
                    setState((byte) 28);
                } else {
                    careerMode = true;
                    firstIndex = 0;
                    itemCount = BoxerAnimation.names.length;
                    wrapSelection = false;
                    previousState = 2;
                    saveGame();
                }
            }
            break;

        case 6:
            // Versus screen. Back always leads to the career ladder (5).
            itemCount = confirmMenuItems.length;
            setSoftKeys(3, 5);
            previousState = 5;
            break;

        case 8:
        case 10:
        case 25:
            // Each visit to a corner screen moves the camera to the other corner.
            switchCorner();
            setSoftKeys(0, 6);
            break;

        case 9:
            setSoftKeys(0, 32);
            break;

        case 11:
            // Coming back from the training pause menu (22) keeps the in-drill labels. Otherwise
            // the drill intro labels are shown.
            if (previousState == 22)
                setSoftKeys(0, 32);
            else
                setSoftKeys(3, 6);
            break;

        case 12:
        case 21:
            wrapSelection = false;
            setSoftKeys(34, 27);
            break;

        case 13:
            wrapSelection = false;
            itemCount = 3;
            setSoftKeys(0, 5);
            break;

        case 15:
            // Career end screen. Fire resets the career (resetCareer) and returns to the
            // main menu.
            cameraAngle = 265;
            cameraPosition.x = 22528;
            cameraPosition.y = 49152;
            updateRingCorners();
            setSoftKeys(0, 6);
            break;

        case 16:
        case 34:
            setSoftKeys(2, 1);
            break;

        case 17:
            setSoftKeys(0, 0);
            break;

        case 18:
            // Help screen with ten pages browsed by left and right, without wrapping.
            itemCount = 10;
            setSoftKeys(3, 0);
            wrapSelection = false;
            ringTint = 0;
            break;

        case 19:
            // Tutorial with nine pages. It starts with the text a full width away so that it
            // slides in.
            itemCount = 9;
            setSoftKeys(3, 0);
            previousState = 3;
            titleSlide = screenWidth;
            slideOut = true;
            slideIn = false;
            ringTint = 0;
            resetStateTimer();
            break;

        case 20:
        case 22:
            itemCount = pauseMenuItems.length;
            // Round soft keys are saved only when pausing a running round, because resume puts
            // them back.
            if (previousState == 9) {
                savedSoftKeyLeft = softKeyLeft;
                savedSoftKeyRight = softKeyRight;
            }
            setSoftKeys(0, 5);

            // Resume assigns state = previousState, so any source other than a knockdown count
            // (23, 24) or training (11) is sent back to the round (9).
            if (previousState != 23 && previousState != 24 && previousState != 11)
                previousState = 9;
            break;

        case 23:
            countTime = System.currentTimeMillis();
            countdown = 1;

            // The third knockdown is held at 3 and gets the 14-second count that ends the fight.
            if (playerDown) {
                playerFighter.knockdowns++;
                if (playerFighter.knockdowns >= 3) {
                    playerFighter.knockdowns = 3;
                    countdownLimit = 14;
                } else
                    countdownLimit = TrigMath.nextRandom(5) + 3;
            } else {
                opponentFighter.knockdowns++;
                if (opponentFighter.knockdowns >= 3) {
                    opponentFighter.knockdowns = 3;
                    countdownLimit = 14;
                } else
                    countdownLimit = TrigMath.nextRandom(5) + 3;
            }
            // record who went down in the first free slot
            for (int i = 0; i < knockdownLog.length; i++) {
                if (knockdownLog[i] == -1) {
                    if (playerDown)
                        knockdownLog[i] = 0;
                    else
                        knockdownLog[i] = 1;
                    break;
                }
            }

            // The two halves of countdownFlash start centerX apart and close in while paint draws
            // the count above 10.
            flashOffset = centerX;

            playerHitFrame = -1;
            opponentHitFrame = -1;
            blinkOn = false;
            setSoftKeys(0, 32);
            break;

        case 24:
            // The fallen fighter plays its getting-up state (14) during state 24.
            if (playerDown) {
                playerFighter.setState((byte) 14);
                playerFighter.frameIndex = 0;
            } else {
                opponentFighter.setState((byte) 14);
                opponentFighter.frameIndex = 0;
            }
            setSoftKeys(0, 32);
            break;

        case 26:
        case 31:
            setSoftKeys(0, 6);
            break;

        case 28:
            setSoftKeys(36, 35);
            break;

        case 30:
            wrapSelection = false;
            itemCount = 3;
            // Starts the highlight on the stat being raised instead of at 0.
            selectedIndex = pendingSelection;
            setSoftKeys(0, 6);
            break;

        case 32:
            setSoftKeys(3, 0);
            ringTint = 0;
            previousState = 2;
            break;

        case 33:
            setSoftKeys(0, 30);
            break;

        case 35:
            itemCount = soundMenuItems.length;
            setSoftKeys(3, 5);
            previousState = 3;
            break;
        }

        keyState = 0;
    }

    private static void resetStateTimer() {
        stateStartTime = System.currentTimeMillis();
    }

    /**
     * Accepts keyState 512 or 16 and clears keyState, so one press is handled once.
     * isLeftSoftKeyPressed and isRightSoftKeyPressed leave keyState set; setState clears it after
     * a transition.
     */
    private boolean isActionPressed() {
        if (isRightSoftKeyPressed() || keyState == 16) {
            keyState = 0;
            return true;
        }
        return false;
    }

    private static boolean isLeftSoftKeyPressed() {
        if (keyState == 256) {
            return true;
        }
        return false;
    }

    private static boolean isRightSoftKeyPressed() {
        if (keyState == 512) {
            return true;
        }
        return false;
    }

    /**
     * Moves the cursor for bits previousKey and nextKey, starts the slide or scroll animation,
     * then lets the soft keys reach handleBackKey or handleFireKey. On the main menu it also
     * tracks the unlock sequence.
     */
    private void navigate(int previousKey, int nextKey) {
        // A move sets slideIn. On the next frame menuSlide jumps to 78 and slideOut takes over,
        // bringing it back to 0 in steps of 24: 78, 54, 30, 6, 0.
        if (slideIn) {
            if (menuSlide < 78) {
                menuSlide += 79;
                if (menuSlide > 78)
                    menuSlide = 78;
            } else {
                slideIn = false;
                slideOut = true;
            }
        }

        if (slideOut) {
            if (menuSlide > 0) {
                menuSlide -= 24;
                if (menuSlide < 0)
                    menuSlide = 0;
            } else {
                slideOut = false;
            }
        }

        // In state 13 a keyState holding bit 0x1 turns previousKey into keyState & previousKey,
        // which is 0 unless bit 0x4 is also down. The test below then passes, so 0x1 moves the
        // selection up just as 0x4 does. Bit 0x2 does the same for the down move.
        if (state == 13 && (keyState & 0x1) == 1) {
            previousKey = keyState & previousKey;
        }
        if (state == 13 && (keyState & 0x2) == 2) {
            nextKey = keyState & nextKey;
        }

        // With wrapping on, moving up from firstIndex goes to the last item: 0 in a five-item menu
        // becomes 4. Without it, the cursor stays at firstIndex.
        if ((keyState & previousKey) == previousKey) {
            previousIndex = selectedIndex;
            selectedIndex--;
            if (selectedIndex < firstIndex) {
                if (wrapSelection)
                    selectedIndex = itemCount - 1;
                else
                    selectedIndex = firstIndex;
            }
            if (state == 4) {
                scrollOffset = 40;
            }
            // The ladder scrolls only when the index really changed, so nothing moves at the top
            // or bottom slot.
            if (state == 5) {
                if (selectedIndex != previousIndex)
                    scrollOffset = 37;
            } else {
                slideIn = true;
                slideOut = false;
                menuSlide = 0;
            }
            // Clearing keyState makes one press move the cursor by one step.
            keyState = 0;
        }

        if ((keyState & nextKey) == nextKey) {
            previousIndex = selectedIndex;
            selectedIndex++;
            if (selectedIndex > itemCount - 1) {
                if (wrapSelection)
                    selectedIndex = firstIndex;
                else
                    selectedIndex = itemCount - 1;
            }
            if (state == 4) {
                scrollOffset = -40;
            }
            if (state == 5) {
                if (selectedIndex != previousIndex)
                    scrollOffset = -37;
            } else {
                slideIn = true;
                slideOut = false;
                menuSlide = 0;
            }
            keyState = 0;
        }

        // A soft key whose label is 0 is ignored.
        if (isLeftSoftKeyPressed() && softKeyLeft != 0) {
            handleBackKey();
        } else if (isActionPressed() && softKeyRight != 0) {
            handleFireKey();
        }

        if (!cheatUnlocked) {
            if (lastKey != 0 && state == 2) {
                // Each matching key moves the sequence on and restarts its three-second timer. Any
                // other key starts it over.
                if (cheatKeys[cheatIndex] == lastKey) {
                    cheatIndex++;
                    cheatTime = System.currentTimeMillis();

                    if (cheatIndex > cheatKeys.length - 1) {
                        cheatIndex = 0;
                        cheatUnlocked = true;
                        for (int i = 0; i < BoxerAnimation.locked.length; i++) {
                            BoxerAnimation.locked[i] = false;
                        }
                    }
                } else {
                    cheatIndex = 0;
                }
                lastKey = 0;
            }

            if (System.currentTimeMillis() - cheatTime > 3000L
                    && state == 2 && cheatIndex != 0) {
                cheatIndex = 0;
            }
        }
    }

    /**
     * Fire-key actions for the current state and cursor position. Some change settings in place,
     * others move to another state.
     */
    private void handleFireKey() {
        int count;
        int index;

        switch (state) {
        case 2:
            switch (selectedIndex) {
            case 0:
                stopSound();
                setState((byte) 4);
                break;

            case 1:
                stopSound();
                setState((byte) 5);
                break;

            case 2:
                setState((byte) 3);
                break;

            case 3:
                setState((byte) 18);
                break;

            case 4:
                setState((byte) 32);
                break;
            }
            break;

        case 21:
            initTraining();
            break;

        case 3:
            switch (selectedIndex) {
            case 0:
                setState((byte) 35);
                break;

            case 1:
                // Cycles 3, 4, ..., 12 and back to 3.
                roundCount++;
                if (roundCount > 12)
                    roundCount = 3;
                break;

            case 2:
                // Finds the current length in the list and takes the next one. 90 wraps to 20, and
                // a saved value not in the list leaves count at the list length and also wraps to
                // 20.
                for (count = 0; count < roundTimeOptions.length; count++) {
                    if (roundTime == roundTimeOptions[count])
                        break;
                }
                index = count + 1;
                if (index > roundTimeOptions.length - 1)
                    index = 0;
                roundTime = roundTimeOptions[index];
                break;

            case 3:
                setState((byte) 34);
                break;

            case 4:
                setState((byte) 19);
                break;
            }
            break;

        case 20:
            switch (selectedIndex) {
            case 0:
                // Resumes the paused state by assigning it instead of calling setState, so entry
                // work such as a knockdown count's logging does not run again. The camera angle is
                // restored if the help pages moved it.
                if (cameraSaved) {
                    cameraAngle = savedCameraAngle;
                    cameraSaved = false;
                }
                updateRingCorners();
                setSoftKeys(savedSoftKeyLeft, savedSoftKeyRight);
                state = previousState;
                break;

            case 1:
                musicOn = musicOn == 0 ? 1 : 0;
                break;

            case 2:
                sfxOn = sfxOn == 0 ? 1 : 0;
                break;

            case 3:
                setState((byte) 16);
                break;

            case 4:
                // The help pages spin the ring, so the round's angle is kept for resume.
                savedCameraAngle = cameraAngle;
                cameraSaved = true;
                setState((byte) 18);
                break;
            }
            break;

        case 22:
            switch (selectedIndex) {
            case 0:
                setState((byte) 11);
                break;

            case 1:
                musicOn = musicOn == 0 ? 1 : 0;
                break;

            case 2:
                sfxOn = sfxOn == 0 ? 1 : 0;
                break;

            case 3:
                // During the timed drill this leaves training for state 12; otherwise
                // it jumps to phase 1, the intro of the timed drill.
                if (timedDrill)
                    setState((byte) 12);
                else {
                    trainingIndex = 0;
                    trainingScore = 0;
                    trainingPhase = 1;
                    setState((byte) 11);
                    resetStateTimer();
                    setSoftKeys(0, 6);
                }
                break;

            case 4:
                setState((byte) 18);
                break;
            }
            break;

        case 4:
            // In the exhibition list the cursor is the boxer index itself, while the career ladder
            // maps a slot through ranking.
            opponentFighter.boxerIndex = selectedIndex;
            setState((byte) 8);
            break;

        case 5:
            opponentFighter.boxerIndex = BoxerAnimation.ranking[selectedIndex];
            setState((byte) 6);
            break;

        case 6:
            switch (selectedIndex) {
            case 0:
                setState((byte) 21);
                break;

            case 1:
                setState((byte) 8);
                break;
            }
            break;

        case 15:
            resetCareer();
            stopSound();
            setState((byte) 2);
            break;

        case 12:
            trainingFight = true;
            startFight();
            break;

        case 13:
            pendingSelection = (byte) selectedIndex;
            statAnimSteps = 15;
            setState((byte) 30);
            break;

        case 30:
            setState((byte) 8);
            break;

        case 16:
            // Confirming from the fight pause menu ends the fight. A training fight is scored as
            // it stands, and any other fight goes to the forfeit corner screen (25). From anywhere
            // else it quits the application.
            if (previousState == 20) {
                if (trainingFight) {
                    applyRoundResult();
                    roundIndex = 0;
                    trainingFight = false;
                    setState((byte) 13);
                } else {
                    setState((byte) 25);
                }
            } else {
                midlet.quit();
            }
            break;

        case 34:
            resetCareer();
            saveGame();
            setState((byte) 2);
            break;

        case 28:
            opponentFighter.boxerIndex = pendingOpponent;
            setState((byte) 6);
            break;

        case 26:
        case 31:
            setState((byte) 5);
            break;

        case 33:
            // Returns to the state hideNotify interrupted; that call records 33 as previousState,
            // which is then replaced by resumeState, the back target the interrupted state had.
            // A knockdown count (23) is resumed by assigning state, as the pause menu does, so
            // its entry code does not log another knockdown. Menu states restart the music
            // stopped on hide.
            if (previousState == 23) {
                state = previousState;
                setSoftKeys(0, 32);
            } else
                setState(previousState);
            previousState = resumeState;
            blinkOn = false;
            if (state == 1 || state == 2 || state == 3 || state == 18 || state == 19 || state == 32 || state == 35)
                playSound(0);
            break;

        case 35:
            switch (selectedIndex) {
            case 0:
                musicOn = musicOn == 0 ? 1 : 0;
                break;

            case 1:
                sfxOn = sfxOn == 0 ? 1 : 0;
                break;
            }
            break;
        }
    }

    /**
     * Back-key actions. Special cases return early, and the rest return to previousState.
     */
    private void handleBackKey() {
        switch (state) {
        case 2:
            setState((byte) 16);
            return;

        case 3:
            // Leaving options applies the music flag at once and saves the settings before the
            // default return.
            if (musicOn == 0)
                stopSound();
            if (musicOn == 1)
                playSound(0);
            saveSettings();
            break;

        case 12:
            setState((byte) 8);
            return;

        case 21:
            setState((byte) 12);
            return;

        case 28:
            // On every second decline, the player swaps places with the boxer in the slot below.
            // The player is found as the last slot holding 0, and slots 0 and 1 never drop. A
            // player in slot 4 moves to slot 3, and that boxer moves up to 4.
            declineCount++;
            if (declineCount > 1) {
                declineCount = 0;
                int insertPos = 0;
                for (int i = 0; i < BoxerAnimation.ranking.length; i++) {
                    if (BoxerAnimation.ranking[i] == 0)
                        insertPos = i;
                }

                int nextPos = insertPos - 1;

                if (insertPos > 1) {
                    BoxerAnimation.ranking[insertPos] = BoxerAnimation.ranking[nextPos];
                    BoxerAnimation.ranking[nextPos] = 0;
                }
            }
            setState((byte) 5);
            return;
        }

        setState(previousState);
    }

    /**
     * Puts every boxer's stats and the ladder back to their defaults. Which boxers are locked is
     * not changed.
     */
    private static void resetCareer() {
        for (int i = 0; i < BoxerAnimation.defaultStats.length; i++) {
            BoxerAnimation.stats[i][0] = BoxerAnimation.defaultStats[i][0];
            BoxerAnimation.stats[i][1] = BoxerAnimation.defaultStats[i][1];
            BoxerAnimation.stats[i][2] = BoxerAnimation.defaultStats[i][2];
            BoxerAnimation.ranking[i] = BoxerAnimation.defaultRanking[i];
        }
    }

    /**
     * Prepares a training session: clears all zone highlights to 400 ms lifetimes, draws a random
     * 50-zone sequence, and starts at the memory drill intro (phase 0).
     */
    private void initTraining() {
        punchAnchorA = new Vector2(0, 0);
        punchAnchorB = new Vector2(0, 0);
        activePunchA = -1;
        activePunchB = -1;
        punchTimes = new long[punchZones.length];
        punchDurations = new long[punchZones.length];
        punchStates = new byte[punchZones.length];
        for (int i = 0; i < punchZones.length; i++) {
            punchTimes[i] = 0;
            punchDurations[i] = 400;
            punchStates[i] = 0;
        }

        trainingSequence = new int[trainingLength];
        for (int i = 0; i < trainingLength; i++) {
            trainingSequence[i] = TrigMath.nextRandom(punchZones.length);
        }

        trainingIndex = 0;
        // The first sequence is as long as the player's ladder slot, at least 2. Slot 6 means six
        // punches to remember, and 9 is used if the player is not found.
        int index = 9;

        for (int i = 0; i < BoxerAnimation.ranking.length; i++) {
            if (BoxerAnimation.ranking[i] == 0) {
                index = i;
                break;
            }
        }

        if (index < 2)
            index = 2;

        trainingTarget = index;
        trainingScore = 0;
        resetStateTimer();
        trainingPhase = 0;
        pendingPhase = -1;
        setState((byte) 11);
    }

    /**
     * Runs the current training phase, then expires highlights and ticks roundTimer. lastKey is
     * cleared at the end so each key press is used once.
     */
    private void updateTraining() {
        switch (trainingPhase) {
        case 0:
            if (isLeftSoftKeyPressed() && softKeyLeft != 0) {
                setState((byte) 21);
            }

            if (isActionPressed()) {
                trainingPhase = 2;
                timedDrill = false;
                resetStateTimer();
                setSoftKeys(0, 32);
            }
            break;

        case 1:
            if (isActionPressed()) {
                trainingPhase = 3;
                roundTimer = 30;
                timedDrill = true;
                resetStateTimer();
                setSoftKeys(0, 32);
            }
            break;

        case 2:
            // Lights one sequence zone per second. registerPunch resets the timer each time, and
            // once trainingTarget zones have been shown the player's turn (phase 4) begins.
            if (System.currentTimeMillis() - stateStartTime > 1000L) {
                if (trainingIndex == trainingTarget) {
                    trainingProgress = 0;
                    trainingPhase = 4;
                } else {
                    registerPunch(trainingSequence[trainingIndex], true);
                    trainingIndex++;
                }
            }

            if (isRightSoftKeyPressed()) {
                setState((byte) 22);
            }
            break;

        case 3:
            // Lights a random zone every second for a random 1000 to roughly 3000 ms. Pressing it
            // while lit scores.
            if (System.currentTimeMillis() - stateStartTime > 1000L) {
                int zone = TrigMath.nextRandom(punchZones.length);
                registerPunch(zone, true);
                punchDurations[zone] = 1000 + TrigMath.nextRandom(2000);
            }
            updateTrainingPunches();
            break;

        case 4:
            updateTrainingPunches();
            break;

        case 5:
            if (isActionPressed())
                setState((byte) 12);
            break;

        case 6:
            // A mistake ends the memory drill. Stat 1 gains trainingTarget - 2, capped at 15, so
            // reaching length 7 gives +5. The timed drill intro follows.
            if (isActionPressed() || System.currentTimeMillis() - stateStartTime > 3000L) {
                if (trainingTarget - 2 > 15) {
                    applyStatBonus((byte) 1, 15);
                } else {
                    applyStatBonus((byte) 1, trainingTarget - 2);
                }

                trainingIndex = 0;
                trainingScore = 0;
                trainingPhase = 1;
                setSoftKeys(0, 6);
                resetStateTimer();
            }
            break;

        case 7:
            if (isActionPressed() || System.currentTimeMillis() - stateStartTime > 3000L) {
                // The timed drill's score divided by 5, capped at 15, is added to stat 2: a score
                // of 40 gives +8. The training menu (12) follows.
                if (timedDrill) {
                    if (trainingScore != 0)
                        trainingScore /= 5;
                    if (trainingScore > 15)
                        trainingScore = 15;
                    applyStatBonus((byte) 2, trainingScore);
                    trainingScore = 0;
                    setState((byte) 12);
                }
            }
            break;
        }

        for (int i = 0; i < punchStates.length; i++) {
            if (System.currentTimeMillis() - punchTimes[i] > punchDurations[i]) {
                punchStates[i] = 0;
            }
        }

        // Once a second, roundTimer counts down during the active phases. When it reaches 0 in the
        // timed drill, the result phase (7) starts.
        if (System.currentTimeMillis() - lastBlinkTime > 1000L) {
            if (trainingPhase != 0 && trainingPhase != 1 && trainingPhase != 7) {
                if (roundTimer > 0) {
                    roundTimer--;
                    lastBlinkTime = System.currentTimeMillis();
                }
                else if (trainingPhase == 3) {
                    trainingPhase = 7;
                    resetStateTimer();
                }
            }
        }

        lastKey = 0;
    }

    /**
     * Changes the player's (row 0) stat and keeps it within 10..100.
     */
    private static void applyStatBonus(byte stat, int change) {
        BoxerAnimation.stats[0][stat] += change;

        if (BoxerAnimation.stats[0][stat] > 100)
            BoxerAnimation.stats[0][stat] = 100;

        if (BoxerAnimation.stats[0][stat] < 10)
            BoxerAnimation.stats[0][stat] = 10;
    }

    /**
     * Maps the keypad to zones, starts the matching glove, and moves both gloves out and back. A
     * glove registers its punch when it reaches the zone.
     */
    private void updateTrainingPunches() {
        int index = -1;

        // Through the keyCodes order set in startApp: keys 1, 2, 3, 4, 6, 7, 0 and 9 map to zones
        // 0 to 7.
        if (lastKey == keyCodes[0])
            index = 0;
        else if (lastKey == keyCodes[4])
            index = 1;
        else if (lastKey == keyCodes[2])
            index = 2;
        else if (lastKey == keyCodes[6])
            index = 3;
        else if (lastKey == keyCodes[8])
            index = 4;
        else if (lastKey == keyCodes[9])
            index = 5;
        else if (lastKey == keyCodes[7])
            index = 6;
        else if (lastKey == keyCodes[11])
            index = 7;

        if (isRightSoftKeyPressed())
            setState((byte) 22);

        // A press is ignored while a phase change is pending or while the glove that serves that
        // zone is still in flight.
        if (index != -1 && pendingPhase == -1) {
            switch (index) {
            case 0:
            case 3:
            case 5:
            case 6:
                if (activePunchA == -1) {
                    activePunchA = index;
                    punchPhaseA = 0;
                    punchStepA = 1;
                    int pos = punchZones[activePunchA][4];

                    punchAnchorA.x = punchTargets[pos][2];
                    punchAnchorA.y = punchTargets[pos][3];
                }
                break;

            case 1:
            case 2:
            case 4:
            case 7:
                if (activePunchB == -1) {
                    activePunchB = index;
                    punchPhaseB = 0;
                    punchStepB = 1;
                    int pos = punchZones[activePunchB][4];

                    punchAnchorB.x = punchTargets[pos][2];
                    punchAnchorB.y = punchTargets[pos][3];
                }
                break;
            }
        }

        if (activePunchA != -1) {
            // The outward flight registers the punch on arrival. The return ends at the exact rest
            // point and frees the glove. moveAnchor moves 3 × step px per frame, so the speed
            // grows from 3 to 15 px.
            if (punchPhaseA == 0) {
                if (moveAnchor(new Vector2(punchZones[activePunchA][0],
                        punchZones[activePunchA][1]), punchAnchorA, punchStepA)) {
                    punchPhaseA = 1;
                    registerPunch(activePunchA, false);
                }
            } else if (punchPhaseA == 1) {
                int pos = punchZones[activePunchA][4];

                if (moveAnchor(
                        new Vector2(punchTargets[pos][2], punchTargets[pos][3]),
                        punchAnchorA, punchStepA)) {
                    activePunchA = -1;
                    punchAnchorA.x = punchTargets[pos][2];
                    punchAnchorA.y = punchTargets[pos][3];
                }
            }
            if (punchStepA < 5)
                punchStepA++;
        }

        if (activePunchB != -1) {
            if (punchPhaseB == 0) {
                if (moveAnchor(new Vector2(punchZones[activePunchB][0],
                        punchZones[activePunchB][1]), punchAnchorB, punchStepB)) {
                    punchPhaseB = 1;
                    registerPunch(activePunchB, false);
                }
            } else if (punchPhaseB == 1) {
                int pos = punchZones[activePunchB][4];
                if (moveAnchor(
                        new Vector2(punchTargets[pos][2], punchTargets[pos][3]),
                        punchAnchorB, punchStepB)) {
                    activePunchB = -1;
                    punchAnchorB.x = punchTargets[pos][2];
                    punchAnchorB.y = punchTargets[pos][3];
                }
            }
            if (punchStepB < 5)
                punchStepB++;
        }

        // The pending phase starts only when both gloves are idle and at least a second has passed
        // since lastBlinkTime.
        if (pendingPhase != -1 && activePunchB == -1 && activePunchA == -1 && System.currentTimeMillis() - lastBlinkTime > 1000L) {
            trainingPhase = pendingPhase;
            pendingPhase = -1;
        }
    }

    /**
     * Applies a punch, or a lit zone when autoHit, to the current phase's score and highlights.
     */
    private void registerPunch(int zone, boolean autoHit) {

        // Memory repeat: a correct zone scores 5. Completing the sequence makes it one longer,
        // adds 5 × the new length and replays it, so finishing length 3 adds 5 + 20. Reaching the
        // full 50 ends with phase 5, and a wrong zone costs 5 × length (never below 0) and ends
        // with phase 6.
        if (trainingPhase == 4) {
            if (trainingSequence[trainingProgress] == zone) {
                trainingProgress++;
                trainingScore += 5;
                if (trainingProgress == trainingTarget) {
                    trainingTarget++;
                    if (trainingTarget == trainingSequence.length) {
                        pendingPhase = 5;
                    } else {
                        trainingScore += 5 * trainingTarget;
                        trainingIndex = 0;
                        pendingPhase = 2;
                    }
                }
                punchStates[zone] = 2;
            } else {
                trainingScore -= 5 * trainingTarget;

                if (trainingScore < 0)
                    trainingScore = 0;

                pendingPhase = 6;
                punchStates[zone] = 3;
            }

            punchTimes[zone] = System.currentTimeMillis();
            resetStateTimer();
        }

        if (trainingPhase == 2) {
            punchStates[zone] = 1;
            punchTimes[zone] = System.currentTimeMillis();
            resetStateTimer();
        }

        if (trainingPhase == 3) {
            // Timed drill: hitting a lit zone scores 5 and marks it hit. Hitting a dark zone costs
            // 5, never below 0, and marks it missed. A zone already hit or missed gives nothing.
            if (!autoHit) {
                if (punchStates[zone] == 1) {
                    punchStates[zone] = 2;
                    punchTimes[zone] = System.currentTimeMillis();
                    trainingScore += 5;
                } else if (punchStates[zone] == 0) {
                    trainingScore -= 5;
                    if (trainingScore < 0)
                        trainingScore = 0;
                    punchStates[zone] = 3;
                    punchTimes[zone] = System.currentTimeMillis();
                }
            } else {
                punchStates[zone] = 1;
                punchTimes[zone] = System.currentTimeMillis();
                resetStateTimer();
            }
        }
    }

    // Moves target a step towards anchor; true once it is within 10 pixels.
    private static boolean moveAnchor(Vector2 anchor, Vector2 target, int dist) {
        // The vector is subtracted, so target moves 3 × dist pixels towards anchor along the line
        // between them.
        int angle = TrigMath.atan2(target.x - anchor.x, target.y - anchor.y);
        Vector2 direction = TrigMath.toVector(angle, 3 * dist).toPixels();
        target.x -= direction.x;
        target.y -= direction.y;

        int dx = TrigMath.abs(target.x - anchor.x);
        int dy = TrigMath.abs(target.y - anchor.y);

        if (dx <= 10 && dy <= 10)
            return true;
        return false;
    }

    /**
     * Draws the target zones in their highlight look, the phase's text, the flying gloves and the
     * soft-key bar.
     */
    private void drawTraining(Graphics g) {
        fillBackground(g, 0);
        g.setClip(0, 0, screenWidth, screenHeight);

        if (trainingBackground != null)
            g.drawImage(trainingBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

        for (int i = 0; i < punchZones.length; i++) {
            if (punchStates[i] != 0) {
                g.setClip(punchZones[i][0], punchZones[i][1], punchZones[i][2], 35);
                // Each highlight look is a 35 px row of targetImage, so looks 1 to 3 use rows 0 to
                // 2. Without the image, a filled oval in a matching colour is drawn instead.
                int frame = punchStates[i] - 1;

                if (targetImage != null) {
                    g.drawImage(targetImage,
                            punchZones[i][0] - punchZones[i][3],
                            punchZones[i][1] - frame * 35, Graphics.TOP | Graphics.LEFT);
                } else {
                    switch (frame) {
                    case 0:
                        g.setColor(16237824);
                        break;
                    case 1:
                        g.setColor(8713984);
                        break;
                    case 2:
                        g.setColor(5112082);
                        break;
                    }
                    g.fillArc(punchZones[i][0],
                            punchZones[i][1], punchZones[i][2], 35, 0, 360);
                }
            }
        }

        switch (trainingPhase) {
        case 0:
            bigFont.drawCentered(g, centerX, 70, ResourceLoader
                    .fillPlaceholder(texts[52], "1"));
            smallFont.drawWrapped(g, centerX, 70 + bigFont.lineHeight
                    + bigFont.lineHeight / 2, texts[50], screenWidth + 20,
                    true);
            break;

        case 1:
            bigFont.drawCentered(g, centerX, 70, ResourceLoader
                    .fillPlaceholder(texts[52], "2"));
            smallFont.drawWrapped(g, centerX, 70 + bigFont.lineHeight
                    + bigFont.lineHeight / 2, texts[51], screenWidth + 20,
                    true);
            break;

        case 3:
        case 4:
            if (gloveImage != null) {
                if (activePunchA != -1) {
                    int pos = punchZones[activePunchA][4];

                    int offset = -60;

                    // Zone 6's glove frame is drawn 20 px further right than the other glove A
                    // frames.
                    if (activePunchA == 6)
                        offset = -40;

                    g.setClip(punchAnchorA.x + offset, punchAnchorA.y,
                            punchTargets[pos][1], 81);
                    g.drawImage(gloveImage,
                            punchAnchorA.x + offset - punchTargets[pos][0],
                            punchAnchorA.y, Graphics.TOP | Graphics.LEFT);
                }

                if (activePunchB != -1) {
                    int position = punchZones[activePunchB][4];
                    g.setClip(punchAnchorB.x, punchAnchorB.y,
                            punchTargets[position][1], 81);
                    g.drawImage(gloveImage, punchAnchorB.x
                            - punchTargets[position][0], punchAnchorB.y, Graphics.TOP | Graphics.LEFT);
                }
            }

            if (trainingPhase == 3) {
                smallFont.drawString(g, screenWidth
                        - smallFont.stringWidth(texts[56]), 1, texts[56]);
                bigFont.drawString(g, screenWidth
                        - bigFont.stringWidth(new StringBuffer().append(
                                roundTimer).toString()),
                        smallFont.lineHeight + 2, new StringBuffer()
                                .append(roundTimer).toString());
            }
            break;

        case 5:
            bigFont.drawWrapped(g, centerX, centerY - bigFont.lineHeight,
                    texts[53], screenWidth + 20, true);
            break;

        case 6:
            bigFont.drawWrapped(g, centerX, centerY - bigFont.lineHeight,
                    texts[54], screenWidth + 20, true);
            break;

        case 7:
            bigFont.drawWrapped(g, centerX, centerY - bigFont.lineHeight,
                    texts[55], screenWidth + 20, true);
            break;
        }

        drawHud(g);
    }

    /**
     * Draws the current state. Ring screens draw the ring, ropes and logo before their text, and
     * paint clears repaintPending at the end so run can queue the next frame.
     */
    public final void paint(Graphics g) {
        switch (state) {
        case 0:
            fillBackground(g, introColors[introFrame]);
            g.drawImage(introImages[introFrame], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            break;

        case 1: {
            fillBackground(g, 16777215);

            // The lower logo rises by logoSlide and the upper one comes down by titleSlide into a
            // fixed place 10 px above the bottom.
            int yPos = screenHeight - logoImages[1].getHeight() - 10;

            g.drawImage(introImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);

            g.drawImage(logoImages[1], 3, yPos + logoSlide, Graphics.TOP | Graphics.LEFT);

            g.drawImage(logoImages[0], 3 + logoOffset[0], yPos
                    + logoOffset[1] - titleSlide, Graphics.TOP | Graphics.LEFT);

            drawHud(g);
            break;
        }

        case 2:
            fillBackground(g, 0);
            drawRingCorners(g);
            drawRopes(g, true);
            drawRopes(g, false);
            g.setClip(0, 0, screenWidth, screenHeight);
            drawLogo(g);
            drawMenuItems(g, mainMenuItems, 92);
            break;

        case 3:
            fillBackground(g, 0);
            drawRingCorners(g);
            drawRopes(g, true);
            drawRopes(g, false);
            g.setClip(0, 0, screenWidth, screenHeight);
            drawLogo(g);
            drawMenuItems(g, optionsMenuItems, 92);
            break;

        case 4: {
            fillBackground(g, 0);

            if (screenBackgrounds != null)
                g.drawImage(screenBackgrounds[2], 0, 0, Graphics.TOP | Graphics.LEFT);

            g.setColor(16777215);

            for (int i = 1; i < BoxerAnimation.names.length; i++) {
                // Places each boxer on a circle of radius 70 around a point 10 px above the
                // centre, 40 degrees apart, with the selected boxer at 90 degrees plus
                // scrollOffset. The whole sum is shifted by 8 because + binds tighter than <<.
                // With boxer 3 selected, boxer 4 sits at -120 + 90 + 80 = 50 degrees.
                Vector2 vector = TrigMath.toVector((i - 1) * -40 + 90
                        - (selectedIndex - 1) * -40 + scrollOffset << 8, 70);

                vector.x += centerX << 8;
                vector.y += centerY - 10 << 8;

                vector = vector.toPixels();

                int boxX = vector.x - 16;
                int boxY = vector.y - 16;

                g.setClip(boxX, boxY, 32, 32);

                if (spriteSheet != null)
                    if (BoxerAnimation.locked[i]) {
                        g.drawImage(spriteSheet, boxX - i * 32, boxY - 32, Graphics.TOP | Graphics.LEFT);

                        if (i == selectedIndex && blinkOn)
                            smallFont.drawString(g, boxX + 16
                                    - smallFont.stringWidth(texts[59]) / 2,
                                    boxY + 32 - smallFont.lineHeight,
                                    texts[59]);
                    } else
                        g.drawImage(spriteSheet, boxX - i * 32, boxY, Graphics.TOP | Graphics.LEFT);

            }

            drawStatPanel(g, 52, 65, selectedIndex, true, true, -1);

            bigFont.drawCentered(g, centerX, screenHeight - 10
                    - bigFont.lineHeight - 1, BoxerAnimation.names[selectedIndex]);
            drawHud(g);
            break;
        }

        case 5: {
            fillBackground(g, 16777215);

            if (introImages[2] != null)
                g.drawImage(introImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);

            int iconX = screenWidth - 32 - 10;
            // Slot i is drawn at boxTopY - i × 37. boxTopY contains selectedIndex × 37, so the
            // selected slot always sits at screenHeight - 80 plus scrollOffset, right over the
            // highlight square.
            int boxTopY = screenHeight - 64 - 16
                    + (selectedIndex * 37 + scrollOffset);

            g.setColor(16768514);
            g.fillRect(iconX - 2, boxTopY - 2 - (selectedIndex * 37 + scrollOffset), 36, 36);

            int playerRank = 0;
            for (int i = 0; i < BoxerAnimation.ranking.length; i++) {
                if (BoxerAnimation.ranking[i] == 0) {
                    // Ladder slots count upwards, so the rank shown is 10 minus the slot: slot 9
                    // is rank 1.
                    playerRank = 10 - i;
                    break;
                }
            }

            int rankAbove = playerRank - 1;

            if (spriteSheet != null) {
                for (int i = 0; i < BoxerAnimation.ranking.length; i++) {
                    int index = BoxerAnimation.ranking[i];

                    g.setClip(iconX, boxTopY - i * 37, 32, 32);

                    // rankAbove == 10 - i holds only for the slot directly above the player,
                    // which is therefore always drawn unlocked and gets no blinking label.
                    if (!BoxerAnimation.locked[index]
                            || rankAbove == 10 - i)
                        g.drawImage(spriteSheet, iconX - index * 32,
                                boxTopY - i * 37, Graphics.TOP | Graphics.LEFT);

                    else {
                        g.drawImage(spriteSheet, iconX - index * 32,
                                boxTopY - i * 37 - 32, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            if (blinkOn
                    && BoxerAnimation.locked[selectedIndex]
                    && rankAbove != 10 - selectedIndex)
                smallFont.drawString(g, iconX + 16
                        - smallFont.stringWidth(texts[59]) / 2,
                        boxTopY - selectedIndex * 37 + 32 - smallFont.lineHeight,
                        texts[59]);

            drawStatPanel(g, 25, 120, BoxerAnimation.ranking[selectedIndex], true, true, -1);
            bigFont.drawString(g, 40, 120 - bigFont.lineHeight, BoxerAnimation.names[BoxerAnimation.ranking[selectedIndex]]);
            bigFont.drawString(g, 40, 180, ResourceLoader.fillPlaceholder(texts[60], new StringBuffer().append(10 - selectedIndex).toString()));

            drawHud(g);
            break;
        }

        case 6: {
            fillBackground(g, 255);

            if (screenBackgrounds != null)
                g.drawImage(screenBackgrounds[0], 0, 0, Graphics.TOP | Graphics.LEFT);

            if (spriteSheet != null) {
                g.setClip(20, 10, 32, 32);
                g.drawImage(spriteSheet, 20, 10, Graphics.TOP | Graphics.LEFT);
                bigFont.drawCentered(g, centerX, 10, BoxerAnimation.names[0]);

                bigFont.drawCentered(g, centerX, 10 + bigFont.lineHeight, texts[37]);

                bigFont.drawCentered(g, centerX, 10 + bigFont.lineHeight * 2, BoxerAnimation.names[opponentFighter.boxerIndex]);

                int dx = screenWidth - 20 - 32;
                g.setClip(dx, 10, 32, 32);
                g.drawImage(spriteSheet, dx - opponentFighter.boxerIndex * 32, 10, Graphics.TOP | Graphics.LEFT);
            }

            // Selector frames come from two rows of selectorImage. The row at y 135 is the lit
            // look, drawn while that choice is selected and blinking.
            if (selectorImage != null) {
                if (selectedIndex == 0 && blinkOn) {
                    g.setClip(30, 135, 36, 48);
                    g.drawImage(selectorImage, 30, 135, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(30, 135, 36, 48);
                    g.drawImage(selectorImage, 30, 87, Graphics.TOP | Graphics.LEFT);
                }

                if (selectedIndex == 1 && blinkOn) {
                    g.setClip(screenWidth - 30 - 36, 135, 36, 48);
                    g.drawImage(selectorImage, screenWidth - 30 - 36 - 36, 135, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(screenWidth - 30 - 36, 135, 36, 48);
                    g.drawImage(selectorImage, screenWidth - 30 - 36 - 36, 87, Graphics.TOP | Graphics.LEFT);
                }
            }

            smallFont.drawString(g, 48 - smallFont.stringWidth(texts[27]) / 2, 185, texts[27]);

            smallFont.drawString(g, screenWidth - 30 - 36 + 18
                    - smallFont.stringWidth(texts[28]) / 2, 185, texts[28]);

            drawStatPanel(g, centerX, 70, 0, false, true, -1);
            drawStatPanel(g, centerX, 70, opponentFighter.boxerIndex, true, false, -1);
            drawHud(g);
            break;
        }

        case 8:
        case 10:
        case 25:
            fillBackground(g, 0);
            drawCornerScreen(g);
            drawHud(g);
            break;

        case 9:
            fillBackground(g, 0);
            drawRoundScene(g);
            drawHud(g);
            break;

        case 11:
            drawTraining(g);
            break;

        case 12:
            fillBackground(g, 0);
            drawRingCorners(g);
            drawRopes(g, true);
            drawRopes(g, false);
            g.setClip(0, 0, screenWidth, screenHeight);
            drawLogo(g);

            bigFont.drawCentered(g, centerX, 90, texts[38]);
            smallFont.drawWrapped(g, centerX, 90 + bigFont.lineHeight + 5, texts[47], screenWidth + 30, true);
            drawHud(g);
            break;

        case 13:
        case 30: {
            fillBackground(g, 255);

            if (screenBackgrounds != null)
                g.drawImage(screenBackgrounds[0], 0, 0, Graphics.TOP | Graphics.LEFT);

            int baseY = 130;
            int icoHeight = 48;
            int icoWidth = 36;
            int spriteHeight = 32;
            int firstX = 14;

            int[] textIndices = { 43, 41, 42 };

            if (selectorImage != null) {
                // Each stat choice is 56 px apart. Its icon is frame i + 2 of selectorImage, lit
                // row while selected and blinking.
                for (int i = 0; i < 3; i++) {

                    g.setClip(firstX + i * 56, baseY, icoWidth, icoHeight);

                    if (selectedIndex == i && blinkOn)
                        g.drawImage(selectorImage, firstX + i * 56 - (i + 2)
                                * icoWidth, 130, Graphics.TOP | Graphics.LEFT);
                    else
                        g.drawImage(selectorImage, firstX + i * 56 - (i + 2)
                                * icoWidth, 82, Graphics.TOP | Graphics.LEFT);

                    smallFont.drawString(g,
                            firstX + i * 56 + icoWidth / 2
                                    - smallFont.stringWidth(texts[textIndices[i]])
                                    / 2, 180, texts[textIndices[i]]);
                }

            }

            if (blinkOn)
                drawStatPanel(g, centerX, 10, 0, true, true, selectedIndex);
            else
                drawStatPanel(g, centerX, 10, 0, true, true, -1);

            g.setClip(20, 14, spriteHeight, spriteHeight);

            if (spriteSheet != null)
                g.drawImage(spriteSheet, 20, 14, Graphics.TOP | Graphics.LEFT);

            bigFont.drawString(g, 36 - bigFont.stringWidth(BoxerAnimation.names[0]) / 2, 48, BoxerAnimation.names[0]);

            if (state == 13)
                bigFont.drawWrapped(g, centerX, 80, texts[49], screenWidth + 20, true);

            drawHud(g);
            break;
        }

        case 15: {
            fillBackground(g, 0);
            drawRingCorners(g);
            drawRopes(g, true);
            drawRopes(g, false);
            g.setClip(0, 0, screenWidth, screenHeight);

            int startY = 25;

            if (championImage != null) {
                g.drawImage(championImage, (screenWidth - championImage.getWidth()) / 2, startY, Graphics.TOP | Graphics.LEFT);
                smallFont.drawWrapped(g, centerX, startY + championImage.getHeight() + smallFont.lineHeight, texts[69], screenWidth + 20, true);
            } else {
                smallFont.drawWrapped(g, centerX, 65, texts[69], screenWidth + 20, true);
            }

            drawHud(g);
            break;
        }

        case 16:
        case 34:
            fillBackground(g, 0);

            if (screenBackgrounds != null)
                g.drawImage(screenBackgrounds[0], 0, 0, Graphics.TOP | Graphics.LEFT);

            if (previousState == 20)
                bigFont.drawCentered(g, centerX, 100, texts[29]);
            else if (state == 34)
                bigFont.drawCentered(g, centerX, 100, texts[18]);
            else
                bigFont.drawCentered(g, centerX, 100, texts[33]);

            bigFont.drawCentered(g, centerX, 100 + bigFont.lineHeight, texts[7]);

            drawHud(g);
            break;

        case 17:
            fillBackground(g, 16777215);
            g.drawImage(introImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);
            smallFont.drawCentered(g, centerX, screenHeight
                    - smallFont.lineHeight - 1, texts[57]);
            break;

        case 18: {
            fillBackground(g, 0);
            drawRingCorners(g);
            drawRopes(g, true);
            drawRopes(g, false);

            g.setClip(0, 0, screenWidth, screenHeight);
            drawLogo(g);

            String text = "";

            // Builds the page indicator from texts[109] filled with page and page count, with "< "
            // and " >" left out at the first and last page.
            if (selectedIndex != 0)
                text = new StringBuffer().append(text).append("< ").toString();

            text = new StringBuffer().append(text).append(
                    ResourceLoader.fillPlaceholders(texts[109], selectedIndex + 1, itemCount)).toString();

            if (selectedIndex != itemCount - 1)
                text = new StringBuffer().append(text).append(" >").toString();

            bigFont.drawCentered(g, centerX, 80, texts[23]);

            int textY = 80 + (bigFont.lineHeight + 3);
            smallFont.drawCentered(g, centerX, textY, text);

            textY += smallFont.lineHeight + 3;
            smallFont.drawWrapped(g, centerX, textY, texts[110 + selectedIndex],
                    screenWidth + 40, true);

            drawHud(g);
            break;
        }

        case 19: {
            fillBackground(g, 0);
            drawRingCorners(g);
            drawRopes(g, true);
            drawRopes(g, false);
            g.setClip(0, 0, screenWidth, screenHeight);

            // Each tutorial page has four texts starting at 72 + page × 4. The first two slide
            // left with titleSlide and the last two slide right.
            int startIndex = selectedIndex * 4;

            drawLogo(g);
            bigFont.drawCentered(g, centerX, 85, texts[24]);

            int textY = 85 + (bigFont.lineHeight + 10);
            int nextY = bigFont.drawWrapped(g, centerX - titleSlide, textY, texts[72 + startIndex], screenWidth + 20, true);
            nextY = smallFont.drawWrapped(g, centerX - titleSlide, nextY + 5, texts[72 + startIndex + 1], screenWidth + 20, true);
            nextY = smallFont.drawWrapped(g, centerX + titleSlide, nextY + 5, texts[72 + startIndex + 2], screenWidth + 20, true);
            smallFont.drawWrapped(g, centerX + titleSlide, nextY + 5, texts[72 + startIndex + 3], screenWidth + 20, true);

            drawHud(g);
            break;
        }

        case 20:
            fillBackground(g, 255);

            if (screenBackgrounds != null)
                g.drawImage(screenBackgrounds[0], 0, 0, Graphics.TOP | Graphics.LEFT);

            drawMenuItems(g, pauseMenuItems, 95);
            break;

        case 21:
            fillBackground(g, 0);
            drawRingCorners(g);
            drawRopes(g, true);
            drawRopes(g, false);
            g.setClip(0, 0, screenWidth, screenHeight);
            drawLogo(g);

            bigFont.drawCentered(g, centerX, 90, texts[39]);
            smallFont.drawWrapped(g, centerX, 90 + bigFont.lineHeight + 5, texts[48], screenWidth + 30, true);
            drawHud(g);
            break;

        case 22:
            fillBackground(g, 255);

            if (screenBackgrounds != null)
                g.drawImage(screenBackgrounds[0], 0, 0, Graphics.TOP | Graphics.LEFT);

            drawMenuItems(g, quitMenuItems, 95);
            drawHud(g);
            break;

        case 23:
        case 24:
            fillBackground(g, 0);
            drawRoundScene(g);

            // From 11 on, the number gives way to two halves of countdownFlash closing in. Each
            // paint moves them centerX / 5 closer, so they meet in about five frames.
            if (countdown > 10) {
                if (countdownFlash != null) {
                    int flashX = centerX - 16;
                    int flashY = centerY - 16;

                    g.setClip(flashX - 16 - flashOffset, flashY, 32, 32);
                    g.drawImage(countdownFlash, flashX - 16 - flashOffset, flashY, Graphics.TOP | Graphics.LEFT);

                    g.setClip(flashX + 16 + flashOffset, flashY, 32, 32);
                    g.drawImage(countdownFlash, flashX + 16 - 32 + flashOffset, flashY, Graphics.TOP | Graphics.LEFT);

                    if (flashOffset > 0) {
                        flashOffset -= centerX / 5;
                    } else {
                        flashOffset = 0;
                    }
                }
            } else
                bigFont.drawCentered(g, centerX, centerY, new StringBuffer().append(countdown).toString());

            drawHud(g);
            break;

        case 26: {
            fillBackground(g, 0);
            drawRingCorners(g);
            drawRopes(g, true);
            drawRopes(g, false);
            g.setClip(0, 0, screenWidth, screenHeight);

            int iconX = centerX - 16;
            int iconY = centerY - 16;
            int offsetY = bigFont.drawWrapped(g, centerX, iconY - bigFont.lineHeight - 2, texts[53], screenWidth, true);

            g.setClip(iconX, offsetY + 2, 32, 32);
            g.drawImage(spriteSheet, iconX - opponentFighter.boxerIndex * 32, offsetY, Graphics.TOP | Graphics.LEFT);

            int textBottom = bigFont.drawWrapped(g, centerX, offsetY + 32 + 2, texts[61], screenWidth, true);
            smallFont.drawWrapped(g, centerX, textBottom + 2, ResourceLoader.fillPlaceholder(texts[62], BoxerAnimation.names[opponentFighter.boxerIndex]), screenWidth, true);
            drawHud(g);
            break;
        }

        case 28: {
            fillBackground(g, 0);
            drawRingCorners(g);
            drawRopes(g, true);
            drawRopes(g, false);
            g.setClip(0, 0, screenWidth, screenHeight);

            int iconX = centerX - 16;

            int offsetY = bigFont.drawWrapped(g, centerX, 55 - bigFont.lineHeight
                    - 2, texts[63], screenWidth, true);

            g.setClip(iconX, offsetY + 2, 32, 32);

            g.drawImage(spriteSheet, iconX - pendingOpponent * 32, offsetY, Graphics.TOP | Graphics.LEFT);

            int nameBottom = bigFont.drawCentered(g, centerX, offsetY + 32 + 2, BoxerAnimation.names[pendingOpponent]);

            smallFont.drawWrapped(g, centerX, nameBottom + 2, ResourceLoader.fillPlaceholder(texts[64], BoxerAnimation.names[pendingOpponent]), screenWidth + 20, true);

            drawHud(g);
            break;
        }

        case 31: {
            fillBackground(g, 0);
            drawRingCorners(g);
            drawRopes(g, true);
            drawRopes(g, false);
            g.setClip(0, 0, screenWidth, screenHeight);

            int iconX = centerX - 16;
            int iconY = centerY - 16;
            int nextY = bigFont.drawWrapped(g, centerX, iconY - bigFont.lineHeight - 2, texts[68], screenWidth, true);

            g.setClip(iconX, nextY + 2, 32, 32);
            g.drawImage(spriteSheet, iconX, nextY + 2, Graphics.TOP | Graphics.LEFT);
            int lastY = bigFont.drawWrapped(g, centerX, nextY + 32 + 4, texts[53], screenWidth, true);
            smallFont.drawWrapped(g, centerX, lastY + 2, texts[70], screenWidth + 24, true);
            drawHud(g);
            break;
        }

        case 32: {
            fillBackground(g, 0);
            drawRingCorners(g);
            drawRopes(g, true);
            drawRopes(g, false);
            g.setClip(0, 0, screenWidth, screenHeight);
            drawLogo(g);

            int offset = smallFont.drawWrapped(g, centerX, 78, texts[108], screenWidth + 50, true);
            smallFont.drawWrapped(g, centerX, offset + 2, texts[120], screenWidth, true);
            drawHud(g);
            break;
        }

        case 33:
            fillBackground(g, 255);

            if (screenBackgrounds != null)
                g.drawImage(screenBackgrounds[0], 0, 0, Graphics.TOP | Graphics.LEFT);

            if (blinkOn) {
                g.setColor(16777215);
                // This screen uses the platform's default font instead of the bitmap fonts.
                Font defFont = Font.getDefaultFont();
                g.drawString(texts[31], centerX - defFont.stringWidth(texts[31]) / 2, centerY, Graphics.TOP | Graphics.LEFT);
            }
            drawHud(g);
            break;

        case 35:
            fillBackground(g, 0);
            drawRingCorners(g);
            drawRopes(g, true);
            drawRopes(g, false);
            g.setClip(0, 0, screenWidth, screenHeight);
            drawLogo(g);
            drawMenuItems(g, soundMenuItems, 92);
            break;
        }

        repaintPending = false;
    }

    private static void drawLogo(Graphics g) {
        if (logoImages[1] != null)
            g.drawImage(logoImages[1], 3, 18, Graphics.TOP | Graphics.LEFT);

        if (logoImages[0] != null)
            g.drawImage(logoImages[0], 3 + logoOffset[0], 18
                    + logoOffset[1], Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws three stat rows 18 px apart: label, optional icon, and a 60 px bar scaled from 0..100,
     * so 50 gives 30 px. leftAlign bars grow right from xPos + 15, and the other kind grows left
     * ending at xPos - 15, which mirrors two panels around one x. highlightIndex recolours one
     * row, and -1 none.
     */
    private void drawStatPanel(Graphics g, int xPos, int yPos, int boxerIndex, boolean leftAlign, boolean showBars, int highlightIndex) {
        int[][] iconFrames = { { 15, 0 }, { 16, 15 }, { 14, 31 } };

        int[] labels = { 44, 45, 46 };

        for (int i = 0; i < 3; i++) {
            if (leftAlign)
                smallFont.drawString(g, xPos + 15, yPos + i * 18 + 4, texts[labels[i]]);
            else
                smallFont.drawString(g, xPos - 15 - smallFont.stringWidth(texts[labels[i]]), yPos + i * 18 + 4, texts[labels[i]]);

            if (showBars)
                if (statIcons != null) {
                    g.setClip(xPos - iconFrames[i][0] / 2, yPos + i * 18 + smallFont.lineHeight, iconFrames[i][0], 16);

                    g.drawImage(statIcons, xPos - iconFrames[i][0] / 2 - iconFrames[i][1], yPos + i * 18 + smallFont.lineHeight, Graphics.TOP | Graphics.LEFT);
                }

            int borderColor;
            int fillColor;

            if (highlightIndex == i) {
                borderColor = 16777215;
                fillColor = 16776960;
            } else {
                borderColor = 16623109;
                fillColor = 14100480;
            }

            g.setClip(0, 0, screenWidth, screenHeight);

            if (!leftAlign) {
                g.setColor(borderColor);
                g.drawRect(xPos - 15 - 60, yPos + i * 18 + smallFont.lineHeight + 4, 60, 8);

                g.setColor(fillColor);
                int width = BoxerAnimation.stats[boxerIndex][i] * 60 / 100;
                g.fillRect(xPos + 1 - 15 - (width - 2), yPos + 1 + i * 18 + smallFont.lineHeight + 4, width - 2 - 1, 6);
            } else {
                g.setColor(borderColor);
                g.drawRect(xPos + 15, yPos + i * 18 + smallFont.lineHeight + 4, 60, 8);

                g.setColor(fillColor);
                g.fillRect(xPos + 1 + 15, yPos + 1 + i * 18 + smallFont.lineHeight + 4, BoxerAnimation.stats[boxerIndex][i] * 60 / 100 - 2, 6);
            }

        }
    }

    /**
     * Draws menu rows 20 px apart, each with its toggle text (texts 9 or 8) or number appended as
     * the state requires. The selection is marked with menuHighlight, or without it by a rectangle
     * as wide as the selected row's full text.
     */
    private void drawMenuItems(Graphics g, int[] items, int startY) {
        int spacing = 20;
        int highlightY = startY - 1 + selectedIndex * spacing;

        if (menuHighlight != null) {
            g.setClip(10, highlightY, 156, 18);
            g.drawImage(menuHighlight, 10, highlightY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            int textWidth = bigFont.stringWidth(texts[items[selectedIndex]]);
            int key = 0;
            byte value = 0;

            if (state == 35 && selectedIndex == 0)
                key = musicOn == 1 ? 9 : 8;
            else if (state == 35 && selectedIndex == 1)
                key = sfxOn == 1 ? 9 : 8;
            else if (state == 3 && selectedIndex == 1) {
                key = -1;
                value = roundCount;
            } else if (state == 3 && selectedIndex == 2) {
                key = -1;
                value = roundTime;
            } else if (state == 20 || state == 22) {
                if (selectedIndex == 1)
                    key = musicOn == 1 ? 9 : 8;
                else if (selectedIndex == 2)
                    key = sfxOn == 1 ? 9 : 8;
            }
            if (key == -1) {
                if (value != 0)
                    textWidth += bigFont.stringWidth(new StringBuffer()
                            .append(" ").append(value).toString());
            }

            else if (key != 0)
                textWidth += bigFont.stringWidth(new StringBuffer().append(
                        " ").append(texts[key]).toString());

            g.fillRect(centerX - textWidth / 2 - 2, highlightY, textWidth + 4, 18);
        }

        for (int i = 0; i < items.length; i++) {
            int key = 0;
            byte value = 0;

            if (state == 35 && i == 0)
                key = musicOn == 1 ? 9 : 8;
            else if (state == 35 && i == 1)
                key = sfxOn == 1 ? 9 : 8;
            else if (state == 3 && i == 1) {
                key = -1;
                value = roundCount;
            } else if (state == 3 && i == 2) {
                key = -1;
                value = roundTime;
            } else if (state == 20 || state == 22) {
                if (i == 1)
                    key = musicOn == 1 ? 9 : 8;
                else if (i == 2)
                    key = sfxOn == 1 ? 9 : 8;
            }
            if (key == -1)
                bigFont.drawCentered(g, centerX, startY + i * spacing,
                        new StringBuffer().append(texts[items[i]])
                                .append(" ").append(value).toString());
            else if (key != 0)
                bigFont.drawCentered(g, centerX, startY + i * spacing,
                        new StringBuffer().append(texts[items[i]])
                                .append(" ").append(texts[key]).toString());
            else
                bigFont.drawCentered(g, centerX, startY + i * spacing,
                        texts[items[i]]);
        }
        drawHud(g);
    }

    private static void setSoftKeys(int left, int right) {
        softKeyLeft = left;
        softKeyRight = right;
    }

    /**
     * Draws the bottom bar with the soft-key labels at both ends. The bar is one small-font line
     * tall plus 2 px.
     */
    private void drawHud(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);

        int lineHeight = smallFont.lineHeight;
        int lineY = screenHeight - lineHeight;

        g.fillRect(0, lineY - 1, screenWidth, lineHeight + 2);
        g.setColor(16777215);

        if (state == 2 && cheatUnlocked)
            g.setColor(16711680);

        g.drawLine(0, lineY - 1, screenWidth, lineY - 1);

        smallFont.drawString(g, 1, lineY, texts[softKeyLeft]);

        smallFont.drawString(g, screenWidth - smallFont.stringWidth(texts[softKeyRight]) - 1, lineY, texts[softKeyRight]);
    }

    private static void fillBackground(Graphics g, int color) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Moves the camera to the other corner, between x 28160 and 15360 (110 and 60 px in <<8
     * units), and recomputes the ring. Nothing changes while a result message is set.
     */
    private void switchCorner() {
        if (resultTextIndex != 0)
            return;
        if (cornerStyle == 0) {
            cornerStyle = 1;
            cameraPosition.x = 28160;
            cameraPosition.y = 49152;
        } else {
            cornerStyle = 0;
            cameraPosition.x = 15360;
            cameraPosition.y = 49152;
        }
        updateRingCorners();
    }

    /**
     * Starts a round. Round 0 resets knockdowns, health to 1000 and a roundScores table sized to
     * roundCount. Later rounds add back 700 - 50 × round, capped at 1000, so round index 2 adds
     * 600. Positions, camera and input are then reset, the bell rings, and the round (9) begins.
     */
    private void startFight() {
        scoreBalance = 0;

        if (roundIndex == 0) {
            playerFighter.knockdowns = 0;
            opponentFighter.knockdowns = 0;
            roundScores = new int[2][roundCount];

            for (int i = 0; i < roundCount; i++) {
                roundScores[0][i] = -1;
                roundScores[1][i] = -1;
            }

            playerWon = false;
            opponentWon = false;
            playerFighter.health = 1000;
            opponentFighter.health = 1000;
        } else {
            int amount = 700 - roundIndex * 50;
            playerFighter.health += amount;
            opponentFighter.health += amount;

            if (playerFighter.health > 1000)
                playerFighter.health = 1000;
            if (opponentFighter.health > 1000)
                opponentFighter.health = 1000;
        }
        // Each round starts at 10 points for both fighters, and finishRound subtracts from these.
        // Rounds not yet fought stay -1 and show as "-" in drawScoreTable.
        roundScores[0][roundIndex] = 10;
        roundScores[1][roundIndex] = 10;

        for (int i = 0; i < knockdownLog.length; i++) {
            knockdownLog[i] = -1;
        }

        playerFighter.owner.x = 78;
        playerFighter.owner.y = 164;
        opponentFighter.owner.x = 60;
        opponentFighter.owner.y = 45;

        if (trainingFight)
            roundTimer = 90;
        else
            roundTimer = roundTime;

        cameraAngle = 265;
        cameraPosition.x = 22528;
        cameraPosition.y = 49152;
        playerFighter.setState((byte) 2);
        opponentFighter.setState((byte) 2);
        playerFighter.frameIndex = 0;
        opponentFighter.frameIndex = 0;
        updateRingCorners();
        playerHitFrame = -1;
        opponentHitFrame = -1;
        holdCounter = 0;
        keyState = 0;
        lastKey = 0;
        pendingAction = -1;
        resetStateTimer();
        playSound(1);
        setState((byte) 9);
    }

    /**
     * Converts a training fight into stat gains. Elapsed seconds / 19, health difference / 200 and
     * scoreBalance / 18 are combined, so 38 s elapsed, 800 vs 400 health and a balance of 36 give
     * 2, 2 and 2, and stat0 +4, stat1 +4, stat2 +4. Java division truncates towards zero.
     */
    private void applyRoundResult() {
        int timeBonus = 0;

        if (roundTimer != 90) {
            timeBonus = (90 - roundTimer) / 19;
        }

        int healthBonus = playerFighter.health - opponentFighter.health;
        if (healthBonus != 0)
            healthBonus /= 200;
        int balanceBonus = 0;
        if (scoreBalance != 0)
            balanceBonus = scoreBalance / 18;
        int powerChange = healthBonus + timeBonus;
        int speedChange = balanceBonus + timeBonus;
        int staminaChange = powerChange + speedChange >> 1;

        applyStatBonus((byte) 0, powerChange);
        applyStatBonus((byte) 1, speedChange);
        applyStatBonus((byte) 2, staminaChange);
    }

    /**
     * Scores a finished round. A balance beyond ±20 costs the trailing side a point, and each
     * knockdown more than the other side costs one: player down twice, opponent once, player -1.
     * After the last round the totals decide, and a career fight loses random stats: range 10 for
     * a win, 20 for a loss, 15 for a draw.
     */
    private void finishRound() {
        if (trainingFight) {
            applyRoundResult();
            trainingFight = false;
            roundIndex = 0;
            setState((byte) 13);
            return;
        }

        if (playerFighter.knockdowns <= 2 && opponentFighter.knockdowns <= 2) {
            if (scoreBalance < -20) {
                roundScores[0][roundIndex]--;
            } else if (scoreBalance > 20) {
                roundScores[1][roundIndex]--;
            }

            int playerKnockdowns = 0;
            int opponentKnockdowns = 0;

            for (int i = 0; i < knockdownLog.length; i++) {
                if (knockdownLog[i] == 0)
                    playerKnockdowns++;
                if (knockdownLog[i] == 1)
                    opponentKnockdowns++;
            }

            if (playerKnockdowns > opponentKnockdowns) {
                roundScores[0][roundIndex] -= playerKnockdowns - opponentKnockdowns;
            }

            if (opponentKnockdowns > playerKnockdowns) {
                roundScores[1][roundIndex] -= opponentKnockdowns - playerKnockdowns;
            }

            roundIndex++;
            resultTextIndex = 0;

            if (roundIndex >= roundCount) {
                int playerTotal = 0;
                int opponentTotal = 0;
                int penalty = 0;

                for (int i = 0; i < roundScores[0].length; i++) {
                    playerTotal += roundScores[0][i];
                    opponentTotal += roundScores[1][i];
                }

                if (playerTotal > opponentTotal) {
                    playerWon = true;
                    winnerIndex = 0;
                    penalty = 10;
                } else if (opponentTotal > playerTotal) {
                    opponentWon = true;
                    winnerIndex = opponentFighter.boxerIndex;
                    penalty = 20;
                }

                if (!opponentWon && !playerWon) {
                    penalty = 15;
                    resultTextIndex = 67;
                } else {
                    resultTextIndex = 66;
                }

                if (careerMode) {
                    applyStatPenalty(penalty);
                }
            }
        } else if (playerFighter.knockdowns > 2) {
            winnerIndex = opponentFighter.boxerIndex;
            opponentWon = true;
            resultTextIndex = 65;

            if (careerMode) {
                applyStatPenalty(30);
            }
        } else if (opponentFighter.knockdowns > 2) {
            winnerIndex = 0;
            playerWon = true;
            resultTextIndex = 65;

            if (careerMode) {
                applyStatPenalty(10);
            }
        }

        setState((byte) 10);
    }

    /**
     * Each of the three stats drops by TrigMath.nextRandom(range) + 2, so by at least 2.
     * applyStatBonus keeps it at 10 or more.
     */
    private void applyStatPenalty(int range) {
        int powerLoss = TrigMath.nextRandom(range) + 2;
        int speedLoss = TrigMath.nextRandom(range) + 2;
        int staminaLoss = TrigMath.nextRandom(range) + 2;

        applyStatBonus((byte) 0, -powerLoss);
        applyStatBonus((byte) 1, -speedLoss);
        applyStatBonus((byte) 2, -staminaLoss);
    }

    /**
     * Animates the corner sprite over 8 frames and spins the ring. On fire, a pre-fight corner (8)
     * starts the fight, a forfeit (25) ends it, and a between-rounds corner (10) starts the next
     * round or ends the fight once the rounds or a third knockdown say so.
     */
    private void updateCornerScreen() {
        animFrame++;

        if (animFrame > 7)
            animFrame = 0;

        cameraAngle++;

        if (cameraAngle > 360)
            cameraAngle = 0;
        updateRingCorners();

        if (!isActionPressed())
            return;

        switch (state) {
        case 8:
            stopSound();
            startFight();
            break;

        case 25:
            endFight();
            break;

        default:
            if (roundIndex >= roundCount || playerFighter.knockdowns > 2 || opponentFighter.knockdowns > 2) {
                endFight();
            } else {
                stopSound();
                startFight();
            }

            break;
        }
    }

    /**
     * Leaves a fight. A career forfeit costs stats (range 35). A career win over a boxer in a
     * higher slot swaps the two slots, and a locked opponent is unlocked with the unlock screen
     * (26). Otherwise the ladder, stat screen or main menu follows. The fight flags are then
     * cleared for the next fight.
     */
    private void endFight() {
        swapped = false;

        if (careerMode) {
            if (state == 25) {
                applyStatPenalty(35);
                setState((byte) 5);
            } else {
                int playerSlot = 0;
                int opponentSlot = 0;

                for (int i = 0; i < BoxerAnimation.ranking.length; i++) {
                    if (BoxerAnimation.ranking[i] == 0)
                        playerSlot = i;
                    if (BoxerAnimation.ranking[i] == opponentFighter.boxerIndex)
                        opponentSlot = i;
                }

                // swapped survives the unlock screen, so its fire key (setState(5)) still leads on
                // to the climb or champion screen.
                if (playerWon) {
                    if (playerSlot < opponentSlot) {
                        BoxerAnimation.ranking[playerSlot] = opponentFighter.boxerIndex;
                        BoxerAnimation.ranking[opponentSlot] = 0;
                        swapped = true;
                    }
                }

                if (playerWon
                        && BoxerAnimation.locked[opponentFighter.boxerIndex]) {
                    setState((byte) 26);
                    BoxerAnimation.locked[opponentFighter.boxerIndex] = false;
                } else {
                    setState((byte) 5);
                }
            }
        } else if (trainingFight) {
            trainingFight = false;
            setState((byte) 13);
        } else {
            setState((byte) 2);
        }

        playerFighter.knockdowns = 0;
        opponentFighter.knockdowns = 0;
        playerWon = false;
        opponentWon = false;
        roundIndex = 0;
    }

    private void updateHitEffects() {
        if (playerHitFrame != -1) {
            playerHitFrame++;

            if (playerHitFrame == 2)
                playerHitFrame = -1;
        }

        if (opponentHitFrame != -1) {
            opponentHitFrame++;

            if (opponentHitFrame == 2)
                opponentHitFrame = -1;
        }
    }

    /**
     * One round frame. Input is read only while time remains. The bell rings at 0, and the round
     * ends three ticks later, when roundTimer would fall below -2.
     */
    private void updateRound() {
        updateHitEffects();

        if (roundTimer > 0)
            updatePlayerInput();

        updateRingCorners();
        playerFighter.update();
        opponentFighter.update();

        if (isRightSoftKeyPressed()) {
            setState((byte) 20);
        }

        if (System.currentTimeMillis() - stateStartTime > 1000L) {
            roundTimer--;
            resetStateTimer();

            if (roundTimer == 0)
                playSound(1);

            if (roundTimer < -2) {
                finishRound();
            }
        }
    }

    /**
     * Turns keys into player actions, movement and punch charging, then runs the AI and the hit
     * checks.
     */
    private void updatePlayerInput() {
        int moveX = 0;
        int moveY = 0;

        // Through startApp's keyCodes order: 1 asks for state 6, 3 for 5, 4 for 4, 6 for 3, 7 for
        // 8, 9 for 7, 5 for the block (12), and 2 for the special (16) only while the opponent is
        // in state 17. Key bits 1, 2, 4 and 8 move up, down, left and right.
        if (lastKey == keyCodes[0])
            pendingAction = 6;
        else if (lastKey == keyCodes[2])
            pendingAction = 5;
        else if (lastKey == keyCodes[6])
            pendingAction = 4;
        else if (lastKey == keyCodes[8])
            pendingAction = 3;
        else if (lastKey == keyCodes[9])
            pendingAction = 8;
        else if (lastKey == keyCodes[11])
            pendingAction = 7;
        else if (lastKey == keyCodes[4]) {
            if (opponentFighter.state == 17)
                pendingAction = 16;
        } else if (lastKey == keyCodes[10])
            pendingAction = 12;
        else if (keyState == 1) {
            // Up moves the player only while more than 5 px below or above the opponent. Otherwise
            // it pushes the opponent 2 px up instead.
            if (TrigMath.abs(opponentFighter.owner.y
                    - playerFighter.owner.y) > 5) {
                moveY = -playerFighter.getDifficulty();
                BoxerAnimation.moveDirection = 3;
            } else {
                moveFighter(0, -2, opponentFighter);
            }
        } else if (keyState == 2) {
            moveY = playerFighter.getDifficulty();
            BoxerAnimation.moveDirection = 4;
        } else if (keyState == 4) {
            moveX = -playerFighter.getDifficulty();
            BoxerAnimation.moveDirection = 1;
        } else if (keyState == 8) {
            moveX = playerFighter.getDifficulty();
            BoxerAnimation.moveDirection = 2;
        }

        // While a punch key is held, holdCounter grows by 4 per frame. The wind-up starts after 6
        // frames (over 20), and after 21 frames (over 82) the punch is cancelled.
        if (keyState != 0 && pendingAction != -1 && pendingAction != 12) {
            holdCounter += 4;
            if (holdCounter > 82) {
                holdCounter = 0;
                keyState = 0;
                lastKey = 0;
                pendingAction = -1;
                playerFighter.setState((byte) 2);
            } else if (holdCounter > 20) {
                playerFighter.startPunch(pendingAction);
            }
        } else {
            // On release the action starts, with energy equal to the charge (at least 1). A block
            // records its start time and ends after 800 ms.
            if (pendingAction != -1) {
                if (holdCounter <= 0) {
                    playerFighter.energy = 1;
                } else {
                    playerFighter.energy = holdCounter;
                }

                if (pendingAction == 16) {
                    playerFighter.startSpecial();
                }

                playerFighter.setState(pendingAction);
                if (pendingAction == 12)
                    blockTime = System.currentTimeMillis();
                pendingAction = -1;
                keyState = 0;
                lastKey = 0;
            }
            holdCounter = 0;

            if (keyState == 0)
                BoxerAnimation.moveDirection = 0;
        }

        if (System.currentTimeMillis() - blockTime > 800L
                && playerFighter.state == 12) {
            playerFighter.setState((byte) 2);
        }

        if (moveX != 0 || moveY != 0) {
            moveFighter(moveX, moveY, playerFighter);
        }

        // The AI only acts while the opponent is not in state 17. During that state, blinkOn flips
        // every 150 ms, which hides the opponent's face in the status bar.
        if (opponentFighter.state != 17) {
            updateAi();
            blinkOn = false;
        } else if (opponentFighter.state == 17 && System.currentTimeMillis() - lastBlinkTime > 150L) {
            blinkOn = !blinkOn;
            lastBlinkTime = System.currentTimeMillis();
        }

        resolveCollisions();
    }

    // Moves the fighter only while the new position stays inside the ring.
    private void moveFighter(int dx, int dy, BoxerAnimation fighter) {
        int current = topCorner;
        int previous;
        if ((previous = topCorner - 1) == -1)
            previous = 3;

        int next;
        if ((next = topCorner + 1) == 4)
            next = 0;

        int opposite;
        if ((opposite = next + 1) == 4)
            opposite = 0;

        int footOffset = 30;

        if (fighter.boxerIndex != 0)
            footOffset = 13;

        int toPrevious = TrigMath.atan2(ringCorners[current].x - ringCorners[previous].x, ringCorners[current].y - ringCorners[previous].y);
        int toNext = TrigMath.atan2(ringCorners[current].x - ringCorners[next].x, ringCorners[current].y - ringCorners[next].y);
        int toFighter = TrigMath.atan2(ringCorners[current].x - (fighter.owner.x + 21 + dx), ringCorners[current].y - (fighter.owner.y + footOffset + dy));
        int oppositeToPrevious = TrigMath.atan2(ringCorners[opposite].x - ringCorners[previous].x, ringCorners[opposite].y - ringCorners[previous].y);
        int oppositeToNext = TrigMath.atan2(ringCorners[opposite].x - ringCorners[next].x, ringCorners[opposite].y - ringCorners[next].y);
        int oppositeToFighter = TrigMath.atan2(ringCorners[opposite].x - (fighter.owner.x + 21 + dx), ringCorners[opposite].y - (fighter.owner.y + footOffset + dy));

        if (oppositeToFighter > oppositeToPrevious && oppositeToFighter < oppositeToNext && toFighter > toNext && toFighter < toPrevious) {
            // A player moving sideways steps only within 15 px of the opponent's x. Further away,
            // the camera turns by dx instead, so the ring rotates under both fighters.
            if (dx != 0) {
                if (fighter.boxerIndex == 0) {
                    int gap = opponentFighter.owner.x - (playerFighter.owner.x + dx);
                    if (gap >= -15 && gap <= 15) {
                        fighter.owner.x += dx;
                    } else {
                        rotateCamera(dx);
                    }

                    fighter.setFacing(true);
                    return;
                }

                // The opponent moves sideways only between x 20 and screenWidth - 45, and moves
                // down only while the player is more than 4 px below it. Vertical moves never go
                // above y 45.
                if (fighter.owner.x + dx > 20 && fighter.owner.x + dx < screenWidth - 45) {
                    fighter.owner.x += dx;
                    fighter.setFacing(true);
                    return;
                }
            } else if (fighter.boxerIndex > 0 && dy > 0) {
                int gap = playerFighter.owner.y - opponentFighter.owner.y;
                if (gap > 4) {
                    if (fighter.owner.y + dy > 45)
                        fighter.owner.y += dy;
                    fighter.setFacing(false);
                    return;
                }
            }

            else {
                if (fighter.owner.y + dy > 45)
                    fighter.owner.y += dy;
                fighter.setFacing(false);
            }
        }

    }

    /**
     * Wraps the angle to 0..360. 315 is never kept: moving onto it lands on 316 or 314 depending
     * on direction.
     */
    private static void rotateCamera(int delta) {
        cameraAngle += delta;
        if (cameraAngle > 360) {
            cameraAngle = 0;
        } else if (cameraAngle < 0) {
            cameraAngle = 360;
        }

        if (cameraAngle == 315) {
            if (delta > 0)
                cameraAngle = 316;
            else
                cameraAngle = 314;
        }
    }

    /**
     * Checks the current animation frames of both fighters for landed punches, applies damage,
     * score, sounds and pushes, and starts a knockdown count when health runs out outside a
     * training fight. Blocking or recoiling states 9 to 12 take no hits.
     */
    private void resolveCollisions() {
        byte playerState = playerFighter.state;
        byte opponentState = opponentFighter.state;
        int playerFrame = playerFighter.frameIndex;
        int opponentFrame = opponentFighter.frameIndex;
        int distanceX = TrigMath.abs(playerFighter.owner.x - opponentFighter.owner.x);
        int distanceY = TrigMath.abs(playerFighter.owner.y - opponentFighter.owner.y);
        int distance = (distanceX > distanceY) ? distanceX : distanceY;

        if (playerFrame >= 2 && opponentState != 11 && opponentState != 10
                && opponentState != 9 && opponentState != 12) {
            // The special (16) hits on every fourth frame from 2 to 30 whatever the distance.
            // Punches 5 and 6 hit on frame 2 within 20 px. States 7 and 8 hit within 10 px, and 3
            // and 4 from 10 to 20 px, on every frame from 2 on.
            if ((playerFrame == 2 || playerFrame == 6 || playerFrame == 10 || playerFrame == 14 || playerFrame == 18
                    || playerFrame == 22 || playerFrame == 26 || playerFrame == 30) && playerState == 16) {
                opponentFighter.onHit(0, playerFighter.energy, 0);
                int soundIndex = TrigMath.nextRandom(3);
                if (soundIndex == 0) {
                    playSound(2);
                } else if (soundIndex == 1) {
                    playSound(4);
                } else {
                    playSound(3);
                }
                shiftScore(2);
                playerHitFrame = 0;
            } else if (playerFrame == 2 && distance > 0 && distance < 20 && (playerState == 6 || playerState == 5)) {
                playSound(2);
                opponentFighter.onHit(0, playerFighter.energy, 0);
                shiftScore(3);
                moveFighter(0, -3, opponentFighter);

                if (!fightersClose(13)) {
                    // A straight punch that leaves the fighters more than 13 px apart makes the AI
                    // wait up to 2 × (10 - boxerIndex) × 100 ms.
                    int rand = (10 - opponentFighter.boxerIndex) * 100;
                    aiDelay = TrigMath.nextRandom(rand) + TrigMath.nextRandom(rand);
                    aiPhase = 5;
                }

                playerHitFrame = 0;

                if (!trainingFight && opponentFighter.health <= 0) {
                    opponentFighter.health = 0;
                    opponentFighter.setState((byte) 13);
                    opponentFighter.frameIndex = 0;
                    playerDown = false;
                    setState((byte) 23);
                }
            } else if (distance > 0 && distance < 10 && (playerState == 8 || playerState == 7)) {
                playSound(4);

                if (playerState == 7)
                    opponentFighter.onHit(1, playerFighter.energy, 0);
                else
                    opponentFighter.onHit(2, playerFighter.energy, 0);

                shiftScore(3);
                playerHitFrame = 0;
                comboCount++;
                comboTime = System.currentTimeMillis();
            } else if (distance > 10 && distance < 20 && (playerState == 4 || playerState == 3)) {
                playSound(3);
                if (playerState == 3) {
                    opponentFighter.onHit(1, playerFighter.energy, 0);
                    int push = 0;
                    // The push grows with charge, energy / 12, at least 2 px, and goes left for
                    // state 3 and right for state 4.
                    if (playerFighter.energy != 0)
                        push = playerFighter.energy / 12;
                    if (push < 2)
                        push = 2;
                    moveFighter(-push, -1, opponentFighter);
                } else {
                    int push = 0;
                    if (playerFighter.energy != 0)
                        push = playerFighter.energy / 12;
                    if (push < 2)
                        push = 2;
                    opponentFighter.onHit(2, playerFighter.energy, 0);
                    moveFighter(push, -1, opponentFighter);
                }

                shiftScore(3);
                playerHitFrame = 0;
                comboCount++;
                comboTime = System.currentTimeMillis();

                if (!trainingFight && opponentFighter.health <= 0) {
                    opponentFighter.health = 0;
                    opponentFighter.setState((byte) 13);
                    opponentFighter.frameIndex = 0;
                    playerDown = false;
                    setState((byte) 23);
                }
            }
        }

        // Opponent punches land only on frame 2. Any hit on the player also drops the player's
        // pending punch and charge.
        if (opponentFrame == 2 && playerState != 11 && playerState != 10
                && playerState != 9 && playerState != 12) {
            if (distance > 0 && distance < 20 && (opponentState == 6 || opponentState == 5)) {
                playSound(2);
                playerFighter.onHit(0, opponentFighter.energy,
                        opponentFighter.boxerIndex);
                shiftScore(-3);
                moveFighter(0, 2, playerFighter);
                opponentHitFrame = 0;
                if (!trainingFight && playerFighter.health <= 0) {
                    playerFighter.health = 0;
                    playerFighter.setState((byte) 13);
                    playerFighter.frameIndex = 0;
                    playerDown = true;
                    setState((byte) 23);
                }
                pendingAction = -1;
                keyState = 0;
                lastKey = 0;
                holdCounter = 0;
            }
            if (distance > 0 && distance < 10 && (opponentState == 8 || opponentState == 7)) {
                playSound(4);
                if (opponentState == 7)
                    playerFighter.onHit(1, opponentFighter.energy, opponentFighter.boxerIndex);
                else
                    playerFighter.onHit(2, opponentFighter.energy, opponentFighter.boxerIndex);
                shiftScore(-3);
                opponentHitFrame = 0;
                pendingAction = -1;
                keyState = 0;
                lastKey = 0;
                holdCounter = 0;
            }
            if (distance > 10 && distance < 20 && (opponentState == 4 || opponentState == 3)) {
                playSound(3);
                if (opponentState == 3) {
                    playerFighter.onHit(1, opponentFighter.energy, opponentFighter.boxerIndex);
                    moveFighter(-2, -1, playerFighter);
                } else {
                    playerFighter.onHit(2, opponentFighter.energy, opponentFighter.boxerIndex);
                    moveFighter(2, -1, playerFighter);
                }
                shiftScore(-3);
                opponentHitFrame = 0;
                if (!trainingFight && playerFighter.health <= 0) {
                    playerFighter.health = 0;
                    playerFighter.setState((byte) 13);
                    playerFighter.frameIndex = 0;
                    playerDown = true;
                    setState((byte) 23);
                }

                pendingAction = -1;
                keyState = 0;
                lastKey = 0;
                holdCounter = 0;
            }
        }

        // More than five counted body punches with under three seconds since the last send a
        // standing opponent into state 17. Three seconds without one resets the count.
        if (System.currentTimeMillis() - comboTime > 3000L) {
            comboCount = 0;
        } else if (comboCount > 5 && (opponentFighter.state != 13 && opponentFighter.state != 14)) {
            comboCount = 0;
            opponentFighter.setState((byte) 17);
        }
    }

    /**
     * The limit of ±74 is the same value as statusLayout[11], the half-width of the score bar
     * drawn from the balance.
     */
    private static void shiftScore(int offset) {
        scoreBalance += offset;

        if (scoreBalance < -74) {
            scoreBalance = -74;
        }

        if (scoreBalance > 74) {
            scoreBalance = 74;
        }
    }

    /**
     * True when both the x and the y gap are at most dist, a square test rather than a distance.
     */
    private boolean fightersClose(int dist) {
        int dx = TrigMath.abs(playerFighter.owner.x - opponentFighter.owner.x);
        int dy = TrigMath.abs(playerFighter.owner.y - opponentFighter.owner.y);

        if (dx <= dist && dy <= dist) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs the current AI step each frame. Movement speed is half the opponent's getDifficulty(),
     * at least 2.
     */
    private void updateAi() {
        switch (aiPhase) {
        case 0: {
            int angle = TrigMath.atan2(playerFighter.owner.x - opponentFighter.owner.x, playerFighter.owner.y - opponentFighter.owner.y);
            int vel = 0;

            if (opponentFighter.getDifficulty() != 0)
                vel = opponentFighter.getDifficulty() / 2;
            if (vel < 2)
                vel = 2;

            // The approach moves only while the vertical gap is over 5 px. It ends when aiTimer
            // runs out or the fighters come within 8 px.
            if (TrigMath.abs(opponentFighter.owner.y - playerFighter.owner.y) > 5) {
                Vector2 vec = TrigMath.toVector(angle, vel).toPixels();
                moveFighter(vec.x, vec.y, opponentFighter);
            }

            aiTimer--;
            if (aiTimer <= 0 || fightersClose(8))
                chooseAiAction();
            break;
        }

        case 1: {
            int angle = TrigMath.atan2(playerFighter.owner.x - opponentFighter.owner.x, playerFighter.owner.y - opponentFighter.owner.y);
            int vel = 0;

            if (opponentFighter.getDifficulty() != 0)
                vel = opponentFighter.getDifficulty() / 2;
            if (vel < 2)
                vel = 2;
            // Moves only vertically, the opposite way to the player, until aiTimer runs out.
            moveFighter(0, -TrigMath.toVector(angle, vel).toPixels().y, opponentFighter);

            aiTimer--;
            if (aiTimer <= 0) {
                chooseAiAction();
            }
            break;
        }

        case 2:
            pickAiMove();

            // Only choices that set a punch state (3 to 8) lead to a wind-up, of up to 2 × (10 -
            // boxerIndex) × 50 ms. Boxer 4 waits 0 to about 600 ms.
            if (aiMove >= 3 && aiMove <= 8) {
                int random = (10 - opponentFighter.boxerIndex) * 50;
                aiDelay = TrigMath.nextRandom(random) + TrigMath.nextRandom(random);
                aiWindupTime = System.currentTimeMillis();
                aiPhase = 3;
            }
            break;

        case 3:
            // After 200 ms the punch wind-up animation starts. When the delay has passed, the
            // punch is thrown with energy delay / 10, so a longer wind-up hits harder.
            if (System.currentTimeMillis() - aiWindupTime > aiDelay) {
                aiPhase = 4;
            } else if (System.currentTimeMillis() - aiWindupTime > 200L && opponentFighter.state != 15) {
                opponentFighter.startPunch((byte) aiMove);
            }
            break;

        case 4:
            if (aiDelay != 0) {
                opponentFighter.energy = aiDelay / 10;
            }

            opponentFighter.setState((byte) aiMove);
            aiPhase = 6;
            break;

        case 5:
            if (System.currentTimeMillis() - aiDecisionTime > aiDelay)
                chooseAiAction();
            break;

        case 6:
            if (opponentFighter.state == 2)
                chooseAiAction();
            break;
        }
    }

    /**
     * Picks the next AI step and records when it was chosen, which the wait step (5) measures
     * from.
     */
    private void chooseAiAction() {
        // Up close, an approach turns into picking a move. From waiting, a roll of up to 11 -
        // boxerIndex moves away and anything higher attacks, so boxer 10 attacks on most rolls. A
        // finished punch goes back to waiting.
        if (fightersClose(8)) {
            switch (aiPhase) {
            case 0:
            case 1:
                aiPhase = 2;
                break;
            case 5: {
                int roll = TrigMath.nextRandom(30);
                int threshold = 10 - opponentFighter.boxerIndex + 1;

                if (roll >= 0 && roll <= threshold) {
                    aiTimer = TrigMath.nextRandom(20);
                    aiPhase = 1;
                }
                if (roll > threshold && roll <= 30) {
                    int range = (10 - opponentFighter.boxerIndex) * 100;
                    aiDelay = TrigMath.nextRandom(range) + TrigMath.nextRandom(range);
                    aiPhase = 2;
                }
                break;
            }
            case 6:
                aiPhase = 5;
                break;
            }
        } else if (opponentFighter.state == 2) {
            // At a distance, with the opponent in state 2: a low roll (up to 14 - boxerIndex)
            // moves away, a roll up to 29 approaches, and 30 or more waits.
            int roll = TrigMath.nextRandom(35);
            int threshold = 10 - opponentFighter.boxerIndex + 4;

            if (roll >= 0 && roll <= threshold) {
                aiTimer = TrigMath.nextRandom(threshold + 5);
                aiPhase = 1;
            }
            if (roll > threshold && roll <= 29) {
                aiTimer = TrigMath.nextRandom(threshold * 2 + 10);
                aiPhase = 0;
            }
            if (roll >= 30 && roll <= 35) {
                aiTimer = TrigMath.nextRandom(15);
                int range = (10 - opponentFighter.boxerIndex) * 100;
                aiDelay = TrigMath.nextRandom(range) + TrigMath.nextRandom(range);
                aiPhase = 5;
            }
        }
        aiDecisionTime = System.currentTimeMillis();
    }

    // Picks the opponent's reaction from weighted tables keyed by the player's current action.
    private void pickAiMove() {
        byte playerState = playerFighter.state;
        int table = 0;
        switch (playerState) {
        case 2:
            switch (BoxerAnimation.moveDirection) {
            case 0:
                table = 0;
                break;

            case 1:
                table = 8;
                break;

            case 2:
                table = 9;
                break;

            case 3:
                table = 10;
                break;

            case 4:
                table = 11;
                break;
            }
            break;
        case 3:
            table = 6;
            break;
        case 4:
            table = 5;
            break;
        case 5:
            table = 2;
            break;
        case 6:
            table = 1;
            break;
        case 7:
            table = 4;
            break;
        case 8:
            table = 3;
            break;
        case 12:
            table = 7;
            break;
        }
        // Walks the chosen table's weights until the running sum passes a roll from
        // TrigMath.nextRandom(120). Choices 1 to 6 set a punch, 5 and 6 stepping up first, and 8
        // to 11 only move. Choices 0, 7 and 8 to 11 leave aiMove as it was.
        int roll = TrigMath.nextRandom(120);
        int weightSum = 0;
        int choice;
        for (choice = 0; choice < BoxerAnimation.aiWeights[table].length; choice++) {
            weightSum += BoxerAnimation.aiWeights[table][choice];
            if (roll < weightSum)
                break;
        }
        switch (choice) {
        case 1:
            aiMove = 6;
            break;
        case 2:
            aiMove = 5;
            break;
        case 3:
            aiMove = 8;
            break;
        case 4:
            aiMove = 7;
            break;
        case 5:
            moveFighter(0, -(playerFighter.getDifficulty() * 2), opponentFighter);
            aiMove = 4;
            break;
        case 6:
            moveFighter(0, -(playerFighter.getDifficulty() * 2),
                    opponentFighter);
            aiMove = 3;
            break;
        case 8:
            moveFighter(-playerFighter.getDifficulty(), 0, opponentFighter);
            break;
        case 9:
            moveFighter(playerFighter.getDifficulty(), 0, opponentFighter);
            break;
        case 10:
            moveFighter(0, playerFighter.getDifficulty(), opponentFighter);
            break;
        case 11:
            moveFighter(0, -playerFighter.getDifficulty(), opponentFighter);
            break;
        }
    }

    /**
     * Between-rounds screen: the corner sprite with the round number, both fighters' stats, faces
     * and name plates, and on the result screen (10) the message with the score table.
     */
    private void drawCornerScreen(Graphics g) {
        drawRingCorners(g);
        drawRopes(g, true);
        drawRopes(g, false);

        if (roundIndex < roundCount && !playerWon && !opponentWon) {
            if (cornerSprites[cornerStyle] != null) {
                g.setClip(cornerPos.x, cornerPos.y, 22, 48);
                g.drawImage(cornerSprites[cornerStyle], cornerPos.x
                        - animFrame
                        * 22, cornerPos.y, Graphics.TOP | Graphics.LEFT);
            }
            if (roundNumbers != null) {
                g.setClip(cornerPos.x + 5, cornerPos.y + 1, 13, 14);
                // roundNumbers holds one 13 px digit per round index.
                g.drawImage(roundNumbers, cornerPos.x + 5 - 13 * roundIndex,
                        cornerPos.y + 1, Graphics.TOP | Graphics.LEFT);
            }

            drawStatPanel(g, fightLayout[0], fightLayout[1], 0, true, true, -1);

            drawStatPanel(g, fightLayout[0], fightLayout[2], opponentFighter.boxerIndex, false, true, -1);
        }

        if (state == 25)
            bigFont.drawWrapped(g, centerX, fightLayout[18] - 10, texts[71], screenWidth + 50, true);

        if (state == 10) {
            // The first call's return value is used as the message height, so the second call can
            // centre the message vertically. The score table is shown for decisions, not
            // stoppages.
            int textHeight = bigFont.drawWrapped(g, centerY, 0, ResourceLoader.fillPlaceholder(texts[resultTextIndex], BoxerAnimation.names[winnerIndex]), screenWidth + 50, false);

            int textBottom = bigFont.drawWrapped(g, centerX, centerY - textHeight / 2 - 13, ResourceLoader.fillPlaceholder(texts[resultTextIndex], BoxerAnimation.names[winnerIndex]), screenWidth + 50, true);

            if (resultTextIndex != 0 && resultTextIndex != 65)
                drawScoreTable(g, 5, textBottom + 4);
        }

        if (screenBackgrounds != null) {
            g.setClip(fightLayout[11], fightLayout[12], fightLayout[15], fightLayout[17]);

            g.drawImage(screenBackgrounds[1], fightLayout[11], fightLayout[12], Graphics.TOP | Graphics.LEFT);
        }

        if (spriteSheet != null) {
            g.setClip(fightLayout[3], fightLayout[4], 32, 32);
            g.drawImage(spriteSheet, fightLayout[3], fightLayout[4], Graphics.TOP | Graphics.LEFT);

            g.setClip(fightLayout[5], fightLayout[6], 32, 32);
            g.drawImage(spriteSheet, fightLayout[5] - opponentFighter.boxerIndex
                    * 32, fightLayout[6], Graphics.TOP | Graphics.LEFT);
        }

        bigFont.drawString(g, fightLayout[7], fightLayout[8], BoxerAnimation.names[0]);

        if (screenBackgrounds != null) {
            g.setClip(fightLayout[13], fightLayout[14], fightLayout[16], fightLayout[17]);
            g.drawImage(screenBackgrounds[1], fightLayout[13] - fightLayout[15], fightLayout[14], Graphics.TOP | Graphics.LEFT);
        }

        bigFont.drawString(g, fightLayout[9]
                - bigFont.stringWidth(BoxerAnimation.names[opponentFighter.boxerIndex]), fightLayout[10], BoxerAnimation.names[opponentFighter.boxerIndex]);
    }

    // Draws the per-round score table for both fighters.
    private void drawScoreTable(Graphics g, int xPos, int yPos) {
        // The table uses one pixel less spacing so scores fit the 11 px cells. The spacing is
        // restored at the end.
        smallFont.spacing = -1;

        smallFont.drawString(g, xPos, yPos, texts[21]);
        smallFont.drawString(g, xPos, yPos + smallFont.lineHeight, BoxerAnimation.names[0]);
        smallFont.drawString(g, xPos, yPos + smallFont.lineHeight + smallFont.lineHeight, BoxerAnimation.names[opponentFighter.boxerIndex]);

        int startX = xPos + 36;

        // Always draws twelve cells, the most rounds a fight can have. Rounds beyond roundCount,
        // and rounds not fought yet, show "-".
        for (int i = 0; i < 12; i++) {
            g.setColor(0, 0, 0);
            g.setClip(startX + i * 11, yPos, 11, smallFont.lineHeight);
            g.fillRect(startX + i * 11, yPos, 11, smallFont.lineHeight);

            g.setColor(187, 0, 0);
            g.setClip(startX + i * 11, yPos + smallFont.lineHeight, 11, smallFont.lineHeight);
            g.fillRect(startX + i * 11, yPos + smallFont.lineHeight, 11, smallFont.lineHeight);

            g.setColor(20, 35, 243);
            g.setClip(startX + i * 11, yPos + smallFont.lineHeight + smallFont.lineHeight, 11, smallFont.lineHeight);
            g.fillRect(startX + i * 11, yPos + smallFont.lineHeight + smallFont.lineHeight, 11, smallFont.lineHeight);

            if (i < roundCount) {
                smallFont.drawString(g, startX + i * 11, yPos, new StringBuffer().append(i + 1).toString());

                if (roundScores[0][i] != -1)
                    smallFont.drawString(g, startX + i * 11, yPos + smallFont.lineHeight, new StringBuffer().append(roundScores[0][i]).toString());
                else
                    smallFont.drawString(g, startX + i * 11, yPos + smallFont.lineHeight, "-");

                if (roundScores[1][i] != -1)
                    smallFont.drawString(g, startX + i * 11, yPos + smallFont.lineHeight + smallFont.lineHeight, new StringBuffer().append(roundScores[1][i]).toString());
                else
                    smallFont.drawString(g, startX + i * 11, yPos + smallFont.lineHeight + smallFont.lineHeight, "-");
            } else {
                smallFont.drawString(g, startX + i * 11, yPos, "-");
                smallFont.drawString(g, startX + i * 11, yPos + smallFont.lineHeight, "-");
                smallFont.drawString(g, startX + i * 11, yPos + smallFont.lineHeight + smallFont.lineHeight, "-");
            }
        }
        smallFont.spacing = 0;
    }

    /**
     * drawRopes(true) draws the ropes at the rear corner before the fighters, and drawRopes(false)
     * the front ones after, so the fighters stand between them. The opponent is drawn before the
     * player.
     */
    private void drawRoundScene(Graphics g) {
        drawRingCorners(g);
        drawRopes(g, true);

        opponentFighter.draw(g);
        playerFighter.draw(g);

        if (hitEffect != null) {
            if (playerHitFrame >= 0) {
                g.setClip(opponentFighter.owner.x + 10,
                        opponentFighter.owner.y - 10, 24, 24);
                g.drawImage(hitEffect, opponentFighter.owner.x + 10
                        - playerHitFrame * 24, opponentFighter.owner.y - 10, Graphics.TOP | Graphics.LEFT);
            }

            if (opponentHitFrame >= 0) {
                g.setClip(playerFighter.owner.x + 10, playerFighter.owner.y,
                        24, 24);
                g.drawImage(hitEffect, playerFighter.owner.x - opponentHitFrame
                        * 24 + 10, playerFighter.owner.y - 24, Graphics.TOP | Graphics.LEFT);
            }
        }
        drawRopes(g, false);
        drawStatusBars(g);
    }

    // Projects the four ring corners around the camera and remembers the one furthest back.
    private void updateRingCorners() {
        int angle = 0;
        Vector2 highest = new Vector2(ringCorners[0]);
        topCorner = 0;

        for (int i = 0; i < 4; i++) {
            // Places the four corners 90 degrees apart around cameraPosition, in <<8 units, and
            // flattens their y by cameraDivisor before converting to pixels. The corner with the
            // smallest y becomes topCorner.
            Vector2 pos = TrigMath.toVector(angle + cameraAngle << 8, ringRadius);
            ringCorners[i] = cameraPosition.add(pos);
            if (cameraDivisor != 0)
                ringCorners[i].y -= ringCorners[i].y / cameraDivisor;
            ringCorners[i] = ringCorners[i].toPixels();

            if (ringCorners[i].y < highest.y) {
                highest = ringCorners[i];
                topCorner = i;
            }
            angle += 90;
        }
    }

    /**
     * Fills the ring floor, a lighter inner square, and the two front skirt faces, tinting them on
     * screens 18, 19 and 32.
     */
    private void drawRingCorners(Graphics g) {
        Vector2[] corners = new Vector2[4];
        for (int i = 0; i < ringCorners.length; i++)
            corners[i] = new Vector2(ringCorners[i]);

        int[] floorX = { corners[0].x, corners[1].x, corners[2].x, corners[3].x };
        int[] floorY = { corners[0].y, corners[1].y, corners[2].y, corners[3].y };

        int previous;
        if ((previous = topCorner - 1) == -1)
            previous = 3;
        int next;
        if ((next = topCorner + 1) == 4)
            next = 0;
        int opposite;
        if ((opposite = next + 1) == 4)
            opposite = 0;

        // Two side faces hang 30 px below the edges from the opposite corner of topCorner to its
        // neighbours. Each face takes its colour from sideColors by corner index.
        int[] nextSideX = { corners[opposite].x, corners[opposite].x, corners[next].x, corners[next].x };
        int[] nextSideY = { corners[opposite].y, corners[opposite].y + 30, corners[next].y + 30, corners[next].y };

        int[] previousSideX = { corners[opposite].x, corners[opposite].x, corners[previous].x, corners[previous].x };
        int[] previousSideY = { corners[opposite].y, corners[opposite].y + 30, corners[previous].y + 30, corners[previous].y };

        // updateRingCorners overwrites ringCorners and topCorner. The full outline is therefore
        // copied into floorX/floorY first, and the inner outline is computed with a radius 30
        // smaller. Radius and angle are then restored and recomputed, so later code sees the
        // full-size corners again.
        int radius = ringRadius;
        int angle = cameraAngle;
        ringRadius -= 30;

        updateRingCorners();

        int[] innerX = { ringCorners[0].x, ringCorners[1].x, ringCorners[2].x, ringCorners[3].x };
        int[] innerY = { ringCorners[0].y, ringCorners[1].y, ringCorners[2].y, ringCorners[3].y };

        ringRadius = radius;
        cameraAngle = angle;

        updateRingCorners();

        int floorColor = 11316396;
        int innerColor = 12171705;
        int[] sideColors = { 7183002, 4092787, 2054746, 4092787 };

        if (state == 32 || state == 18 || state == 19) {
            floorColor = tintColor(floorColor, ringTint);
            innerColor = tintColor(innerColor, ringTint);

            for (int i = 0; i < sideColors.length; i++) {
                sideColors[i] = tintColor(sideColors[i], ringTint);
            }
        }

        GameScreen.fillQuad(g, floorX, floorY, 0xff000000 | floorColor);
        GameScreen.fillQuad(g, innerX, innerY, 0xff000000 | innerColor);
        GameScreen.fillQuad(g, nextSideX, nextSideY, 0xff000000 | sideColors[next]);
        GameScreen.fillQuad(g, previousSideX, previousSideY, 0xff000000 | sideColors[opposite]);
    }

    /**
     * Packs 8-bit channels into a 0xRRGGBB int.
     */
    private static int packRgb(int r, int g, int b) {
        int value = 0;
        value += r << 16;
        value += g << 8;
        value += b;
        return value;
    }

    /**
     * Adds amount to each channel and clamps it to 0..255, so ringTint -52 darkens every channel
     * by 52.
     */
    private static int tintColor(int color, int amount) {
        int red = color >> 16 & 255;
        int green = color >> 8 & 255;
        int blue = color & 255;
        red += amount;
        green += amount;
        blue += amount;
        if (red > 255)
            red = 255;
        if (green > 255)
            green = 255;
        if (blue > 255)
            blue = 255;
        if (red < 0)
            red = 0;
        if (green < 0)
            green = 0;
        if (blue < 0)
            blue = 0;
        return packRgb(red, green, blue);
    }

    private void drawRopes(Graphics g, boolean drawFront) {
        int top = topCorner;
        int previous;
        if ((previous = topCorner - 1) == -1)
            previous = 3;

        int next;
        if ((next = topCorner + 1) == 4)
            next = 0;

        int[] ropeColors = { 9607563, 10961464, 16777215, 16224512 };

        if (state == 32 || state == 18 || state == 19) {
            for (int l = 0; l < ropeColors.length; l++) {
                ropeColors[l] = tintColor(ropeColors[l], ringTint);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);

        if (drawFront) {
            for (int strandIndex = 0; strandIndex < 4; strandIndex++) {
                int strandOffset = 25 - strandIndex * 6;

                if (strandIndex == 0 || strandIndex == 3)
                    g.setColor(ropeColors[0]);

                else
                    g.setColor(ropeColors[1]);

                g.drawLine(ringCorners[top].x, ringCorners[top].y - strandOffset, ringCorners[previous].x, ringCorners[previous].y - strandOffset);

                g.drawLine(ringCorners[top].x, ringCorners[top].y - strandOffset, ringCorners[next].x, ringCorners[next].y - strandOffset);

                if (strandIndex == 0 || strandIndex == 3)
                    g.setColor(ropeColors[2]);

                else
                    g.setColor(ropeColors[3]);

                g.drawLine(ringCorners[top].x, ringCorners[top].y - strandOffset - 1, ringCorners[previous].x, ringCorners[previous].y - strandOffset - 1);

                g.drawLine(ringCorners[top].x, ringCorners[top].y - strandOffset - 1, ringCorners[next].x, ringCorners[next].y - strandOffset - 1);

            }

            drawPost(g, top);
            drawPost(g, previous);
            drawPost(g, next);
        } else {
            int opposite;
            if ((opposite = next + 1) == 4)
                opposite = 0;

            for (int strandIndex = 0; strandIndex < 4; strandIndex++) {
                int strandOffset = 25 - strandIndex * 6;

                if (strandIndex == 0 || strandIndex == 3)
                    g.setColor(ropeColors[0]);
                else
                    g.setColor(ropeColors[1]);

                g.drawLine(ringCorners[opposite].x, ringCorners[opposite].y - strandOffset, ringCorners[previous].x, ringCorners[previous].y - strandOffset);

                g.drawLine(ringCorners[opposite].x, ringCorners[opposite].y - strandOffset, ringCorners[next].x, ringCorners[next].y - strandOffset);

                if (strandIndex == 0 || strandIndex == 3)
                    g.setColor(ropeColors[2]);
                else
                    g.setColor(ropeColors[3]);

                g.drawLine(ringCorners[opposite].x, ringCorners[opposite].y - strandOffset - 1, ringCorners[previous].x, ringCorners[previous].y - strandOffset - 1);

                g.drawLine(ringCorners[opposite].x, ringCorners[opposite].y - strandOffset - 1, ringCorners[next].x, ringCorners[next].y - strandOffset - 1);
            }

            drawPost(g, opposite);
        }
    }

    /**
     * Draws a 6 × 25 post standing on the corner. Corner 0 uses frame 0, corner 2 frame 1, and
     * corners 1 and 3 frame 2.
     */
    private void drawPost(Graphics g, int postIndex) {
        int frame = 0;
        int postWidth = 6;
        int postHeight = 25;

        if (postIndex == 1 || postIndex == 3) {
            frame = 2;
        } else if (postIndex == 2)
            frame = 1;
        int postX = ringCorners[postIndex].x;
        int postY = ringCorners[postIndex].y;

        if (ropePost != null) {
            g.setClip(postX - postWidth / 2, postY - postHeight, postWidth, postHeight);
            g.drawImage(ropePost, postX - frame * postWidth - postWidth / 2, postY - postHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the round HUD: health bars scaled from 0..1000 to statusLayout[17] px (500 health
     * fills half), with the player's bar growing from the right. Then the score balance bar, the
     * charge meter, three knockdown pips per side, the two-digit clock and both faces.
     */
    private void drawStatusBars(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (hudTop != null)
            g.drawImage(hudTop, 0, 0, Graphics.TOP | Graphics.LEFT);

        if (hudBottom != null)
            g.drawImage(hudBottom, 0, statusLayout[13], Graphics.TOP | Graphics.LEFT);

        g.setColor(65280);
        int width = playerFighter.health * statusLayout[17] / 1000;
        g.fillRect(statusLayout[14] + (statusLayout[17] - width), statusLayout[16], width, statusLayout[18]);

        width = opponentFighter.health * statusLayout[17] / 1000;
        g.fillRect(statusLayout[15], statusLayout[16], width, statusLayout[18]);

        int xPos = statusLayout[9];
        int yPos = statusLayout[10];
        int halfWidth = statusLayout[11];
        int barH = statusLayout[12];

        g.setColor(16711680);
        // Red grows and blue shrinks with scoreBalance around the bar's midpoint.
        g.fillRect(xPos, yPos, halfWidth + scoreBalance, barH);
        g.setColor(255);
        g.fillRect(xPos + halfWidth + scoreBalance, yPos, halfWidth - 1 - scoreBalance, barH);
        g.setColor(65280);

        int meterX = statusLayout[5];
        int meterY = statusLayout[6];
        int meterWidth = statusLayout[7];
        int meterHeight = statusLayout[8];

        // The charge meter grows up from the bottom of its area once holdCounter passes 10.
        if (holdCounter > 10) {
            g.fillRect(meterX, meterY + (meterHeight - holdCounter), meterWidth, meterHeight - (meterHeight - holdCounter));
        }

        if (!trainingFight && pipImage != null) {
            int[] pipX = { 41, 48, 55, 130, 123, 116 };

            for (int i = 0; i < 3; i++) {
                g.setClip(pipX[i], 21, 5, 5);

                if (i < playerFighter.knockdowns)
                    g.drawImage(pipImage, pipX[i], 16, Graphics.TOP | Graphics.LEFT);
                else
                    g.drawImage(pipImage, pipX[i], 21, Graphics.TOP | Graphics.LEFT);
            }

            for (int i = 0; i < 3; i++) {
                int x = pipX[i + 3];
                g.setClip(x, 21, 5, 5);

                if (i < opponentFighter.knockdowns)
                    g.drawImage(pipImage, x, 16, Graphics.TOP | Graphics.LEFT);
                else
                    g.drawImage(pipImage, x, 21, Graphics.TOP | Graphics.LEFT);
            }
        }

        int timerX = statusLayout[3];

        // The clock shows two digits, and "00" once the round is in its extra time below 0.
        if (roundTimer > 9)
            bigFont.drawString(g, timerX, statusLayout[4], new StringBuffer()
                    .append(roundTimer).toString());
        else if (roundTimer >= 0)
            bigFont.drawString(g, timerX, statusLayout[4], new StringBuffer()
                    .append("0").append(roundTimer).toString());
        else
            bigFont.drawString(g, timerX, statusLayout[4], "00");

        if (spriteSheet != null) {
            g.setClip(statusLayout[0], statusLayout[2], 32, 32);
            g.drawImage(spriteSheet, statusLayout[0], statusLayout[2], Graphics.TOP | Graphics.LEFT);

            if (!trainingFight && !blinkOn) {
                int faceX = statusLayout[1];

                g.setClip(faceX, statusLayout[2], 32, 32);

                g.drawImage(spriteSheet, faceX - opponentFighter.boxerIndex * 32,
                        statusLayout[2], Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Reads 121 strings, each as a 2-byte length followed by that many bytes. If the data ends
     * early, the exception stops the loop and later entries stay null.
     */
    private static void loadTexts() {
        byte[] data = ResourceLoader.loadBytes("cUItext_en.bin");
        texts = new String[121];
        int position = 0;
        try {
            for (int i = 0; i < texts.length; i++) {
                short length = ResourceLoader.readShort(data, position);
                position += 2;
                texts[i] = new String(data, position, length);
                position += length;
            }
        } catch (Exception e) {
        }
    }

    // Settings record: music flag, sfx flag, two-digit round count, two-digit round time.
    private static void loadSettings() {
        // Uses the first record of the settings store. The store is created empty if missing, and
        // then the defaults stay.
        RecordStore recordStore = null;
        RecordEnumeration recordEnumeration = null;
        byte[] data = null;
        try {
            recordStore = RecordStore.openRecordStore("tysonset", true);
            recordEnumeration = recordStore.enumerateRecords(null, null, false);
            if (recordEnumeration.numRecords() > 0)
                data = recordStore.getRecord(recordEnumeration.nextRecordId());
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }

        try {
            if (data == null)
                return;
            // Fixed-width digits: "110360" gives music 1, sound 1, 3 rounds and 60 s. A bad field
            // stops parsing, and fields already read keep their new values.
            musicOn = Integer.parseInt(new String(data, 0, 1));
            sfxOn = Integer.parseInt(new String(data, 1, 1));
            roundCount = (byte) Integer.parseInt(new String(data, 2, 2));
            roundTime = (byte) Integer.parseInt(new String(data, 4, 2));
        } catch (Exception e) {
        }
    }

    /**
     * Deleting the store first means it always holds exactly the one record written here.
     */
    public static void saveSettings() {
        try {
            RecordStore.deleteRecordStore("tysonset");
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
        }
        try {
            RecordStore recordStore = RecordStore.openRecordStore("tysonset",
                    true);
            String musicStr = padNumber(musicOn, 1);
            String sfxStr = padNumber(sfxOn, 1);
            String roundCountStr = padNumber(roundCount, 2);
            String roundTimeStr = padNumber(roundTime, 2);
            String str = new StringBuffer().append(musicStr).append(sfxStr)
                    .append(roundCountStr).append(roundTimeStr).toString();
            byte[] data = str.getBytes();
            recordStore.addRecord(data, 0, data.length);
            recordStore.closeRecordStore();
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Restores which boxers are locked (one digit each), the ladder (two digits per slot) and
     * three 3-digit stats per boxer. A parse failure stops there and keeps the values read before
     * it. With onlyIfEmpty true, an existing record is left unread.
     */
    private static void loadSavedGame(boolean onlyIfEmpty) {
        RecordStore recordStore = null;
        RecordEnumeration recordEnumeration = null;
        byte[] data = null;
        try {
            recordStore = RecordStore.openRecordStore("tysongame", true);
            recordEnumeration = recordStore.enumerateRecords(null, null, false);
            if (recordEnumeration.numRecords() > 0)
                data = recordStore.getRecord(recordEnumeration.nextRecordId());
            recordStore.closeRecordStore();

            if (onlyIfEmpty && data != null)
                return;
        } catch (Exception e) {
        }

        try {
            if (data == null)
                return;

            int position = 0;
            for (int i = 0; i < BoxerAnimation.locked.length; i++) {
                if (Integer.parseInt(new String(data, position, 1)) == 1) {
                    BoxerAnimation.locked[i] = true;
                } else {
                    BoxerAnimation.locked[i] = false;
                }
                position++;
            }

            for (int i = 0; i < BoxerAnimation.ranking.length; i++) {
                BoxerAnimation.ranking[i] = Integer.parseInt(new String(data,
                        position, 2));
                position += 2;
            }

            for (int i = 0; i < BoxerAnimation.ranking.length; i++) {
                BoxerAnimation.stats[i][0] = Integer.parseInt(new String(data,
                        position, 3));
                position += 3;
                BoxerAnimation.stats[i][1] = Integer.parseInt(new String(data,
                        position, 3));
                position += 3;
                BoxerAnimation.stats[i][2] = Integer.parseInt(new String(data,
                        position, 3));
                position += 3;
            }

            return;
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Writes the career in the layout loadSavedGame reads. It writes nothing after the unlock
     * sequence, and deleting the store first leaves a single record.
     */
    private static void saveGame() {
        if (cheatUnlocked)
            return;
        try {
            RecordStore.deleteRecordStore("tysongame");
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
        }
        try {
            RecordStore recordStore = RecordStore.openRecordStore("tysongame",
                    true);
            String unlockedStr = "";
            String indexStr = "";
            String healthStr = "";
            for (int i = 0; i < BoxerAnimation.locked.length; i++) {
                if (BoxerAnimation.locked[i])
                    unlockedStr = new StringBuffer().append(unlockedStr)
                            .append("1").toString();
                else {
                    unlockedStr = new StringBuffer().append(unlockedStr)
                            .append("0").toString();
                }
                indexStr = new StringBuffer().append(indexStr).append(
                        padNumber(BoxerAnimation.ranking[i], 2))
                        .toString();
                healthStr = new StringBuffer().append(healthStr).append(
                        padNumber(BoxerAnimation.stats[i][0], 3))
                        .toString();
                healthStr = new StringBuffer().append(healthStr).append(
                        padNumber(BoxerAnimation.stats[i][1], 3))
                        .toString();
                healthStr = new StringBuffer().append(healthStr).append(
                        padNumber(BoxerAnimation.stats[i][2], 3))
                        .toString();
            }

            String combinedStr = new StringBuffer().append(unlockedStr).append(
                    indexStr).append(healthStr).toString();
            byte[] data = combinedStr.getBytes();
            recordStore.addRecord(data, 0, data.length);
            recordStore.closeRecordStore();
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Left-pads with zeros to length. Longer numbers are returned as they are, so 7 with length 3
     * becomes "007".
     */
    private static String padNumber(int num, int length) {
        String str = Integer.toString(num);
        while (str.length() < length) {
            str = new StringBuffer().append("0").append(str).toString();
        }
        return str;
    }

    private static void createSound() {
        sound = new SoundPlayer();
    }

    private static void loadSound() {
        if (sound != null)
            sound.loadPlayers();
    }

    /**
     * Index 0 is the music and plays only while musicOn is 1. Every other index is an effect and
     * plays only while sfxOn is 1.
     */
    private static void playSound(int index) {
        if (sound != null) {
            if (musicOn == 1 && index == 0) {
                sound.play(index);
            }
            if (sfxOn == 1 && index > 0) {
                sound.play(index);
            }
        }
    }

    public static void stopSound() {
        if (sound != null)
            sound.halt();
    }
}
