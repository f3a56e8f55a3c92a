/*
 * Runs the game on one 176 by 208 full-screen canvas: run() repeats updateState (input),
 * updateByState (logic) and a synchronous repaint about every 70 ms until state becomes -1. state
 * selects the screen; within it scene picks the menu page and phase the in-game step, each with
 * matching paint and update switches. Game objects sit in fixed static pools that initObjects
 * fills once per game and clearObjects empties. Spawn helpers claim the first free slot, and
 * cursors feed in per-level schedules from GameResources as cameraY moves up the map. Keys are
 * latched in keyState, and most handlers clear it after acting.
 */
package newfire;

import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GroundFireCanvas extends FullCanvas implements Runnable {
    /**
     * Cursor shared by every list on screen: the main menu bar (0 to 4), the pause menu, the hero
     * choice (0 or 1) and the shop (0 to 4). setState(STATE_GAME), resetLevel and several confirm
     * handlers put it back to 0, so a screen opened after them starts at its first item.
     */
    private int menuIndex;
    private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * 0 logo, 1 press-key screen, 2 loading, 3 menu driven by scene, 4 game driven by phase, 5
     * shop, 6 sound choice, 7 level dialog, 8 hero selection. Setting it to -1 ends the loop in
     * run().
     */
    private static byte state;
    public static final byte STATE_LOGO = 0;
    public static final byte STATE_PRESS_KEY = STATE_LOGO + 1;
    public static final byte STATE_LOADING = STATE_PRESS_KEY + 1;
    public static final byte STATE_MENU = STATE_LOADING + 1;
    public static final byte STATE_GAME = STATE_MENU + 1;
    public static final byte STATE_SHOP = STATE_GAME + 1;
    public static final byte STATE_SOUND_CHOICE = STATE_SHOP + 1;
    public static final byte STATE_DIALOG = STATE_SOUND_CHOICE + 1;
    public static final byte STATE_MODE_CHOICE = STATE_DIALOG + 1;
    /**
     * Menu page shown while state is STATE_MENU. It is set only through setScene, which loads the
     * page's text or images before storing the value.
     */
    private byte scene;
    public static final byte SCENE_MAIN = 0;
    public static final byte SCENE_START = SCENE_MAIN + 1;
    public static final byte SCENE_ABOUT = SCENE_START + 1;
    public static final byte SCENE_HELP = SCENE_ABOUT + 1;
    public static final byte SCENE_SOUND = SCENE_HELP + 1;
    public static final byte SCENE_EXIT = SCENE_SOUND + 1;
    public static final byte SCENE_INTRO = SCENE_EXIT + 1;
    /**
     * In-game step read while state is STATE_GAME. setStage loads what a step needs before storing
     * it, while resetLevel writes PHASE_PLAY directly.
     */
    public static byte phase;
    public static final byte PHASE_PLAY = 0;
    public static final byte PHASE_PAUSE = PHASE_PLAY + 1;
    public static final byte PHASE_CLEAR = PHASE_PAUSE + 1;
    public static final byte PHASE_STORY = PHASE_CLEAR + 1;
    public static final byte PHASE_GAME_OVER = PHASE_STORY + 1;
    public static final byte PHASE_SWEEP = PHASE_GAME_OVER + 1;
    public static final byte PHASE_QUIT = PHASE_SWEEP + 1;
    /**
     * Breaks the +1 sequence: values 7 and 8 are unused, and paintByStage and updateByStage test
     * for the literal 9.
     */
    public static final byte PHASE_BANNER = 9;
    /**
     * Page of the pause panel during PHASE_PAUSE: 0 is the item list with its slide animation, 1
     * is closing back to play, 2 is the sound toggle, 3 is the help text and 4 is quit. Its
     * handlers set it back to 0 on leaving a page.
     */
    private byte subState;
    private final byte DIR_CENTER = 0;
    private final byte DIR_LEFT = DIR_CENTER + 1;
    private final byte DIR_RIGHT = DIR_LEFT + 1;
    private final byte DIR_UP = DIR_RIGHT + 1;
    private final byte DIR_DOWN = DIR_UP + 1;
    /**
     * Screen sizes in pixels. Most drawing code uses the literals 176, 192 and 208 directly, so
     * changing these constants alone does not resize the layout. The HUD is clipped to rows 183 to
     * 207.
     */
    public static final int SCREEN_WIDTH = 176;
    public static final int PLAY_HEIGHT = 192;
    public final int SCREEN_HEIGHT = 208;
    /**
     * Top-left corner of the view in world pixels. Sprites keep world coordinates and subtract
     * these before on-screen tests. During play cameraY starts near the bottom of the level and
     * decreases, and the spawn schedules, the boss gate and the level-end test all compare world y
     * values against it.
     */
    public static int cameraX;
    public static int cameraY;
    InputStream musicStream;
    /**
     * A new player is created by each setMusic(true) call and closed by setMusic(false). musicOn
     * records the player's choice, so hideNotify, showNotify, loading and dialogs can stop the
     * music and restart it.
     */
    private Player musicPlayer;
    private boolean musicOn;
    /**
     * Shared image slots whose use changes by screen. Slot 0 holds the logo and, on scrolling
     * levels, the sky tile. paintBackground draws slots 1 to 4 as scrolling layers and slot 5 on
     * top. Loading, dialog and story screens draw slot 1 as their picture, and slots 6 and 7 hold
     * the menu strip and item labels. resetLevel clears slot 1.
     */
    public static Image[] spriteImages = new Image[8];
    public static Image[] hudImages = new Image[3];
    public static Image[] labelImages = new Image[2];
    public static Image[] backgroundImages = new Image[2];
    public static Image spriteSheet;
    public static byte levelIndex;
    public static GameResources resources = new GameResources();
    /**
     * Latest key code, written to both slots on press and zeroed on release. Handlers read slot 0
     * once per frame. Those that call keyReleased(0) after acting make a held key act only once,
     * while play and movement input is left in place and repeats every frame until release.
     */
    public static int[] keyState = new int[2];
    public static PlayerSprite player;
    public static Effect effect;
    /**
     * Fixed pools allocated by initObjects and set to null by clearObjects. A slot is free when
     * its own active or alive test says so. Spawn helpers take the first free slot, and the world
     * update ticks each active one. With these sizes at most 42 draw rows are added per frame,
     * within the 60 rows of drawList.
     */
    public static EnemySprite[] enemies = new EnemySprite[10];
    public static Shot[] playerShots = new Shot[20];
    public static Shot[] enemyShots = new Shot[25];
    public static FireSprite[] fires = new FireSprite[10];
    public static Explosion[] explosions = new Explosion[10];
    public static Trigger[] crates = new Trigger[10];
    public static Hud[] mines = new Hud[10];
    Thread gameThread;
    /**
     * Width in pixels of the loading bar already revealed. It grows by 4 per loading frame and is
     * zeroed by updateMenu and resetLevel.
     */
    private int loadProgress;
    private int dialogBlink;
    private int menuBlink;
    private byte cycleIndex;
    /**
     * White, two greys, black and back again, each held for two frames, so the story-screen prompt
     * fades out and in over 12 frames.
     */
    private final int[] colorCycle;
    String message;
    private byte blinkTick;
    /**
     * levelRows maps levelIndex (0 to 14) to a row of positions, the point where paintFrameSprite
     * draws the animated marker on the loading and dialog pictures. Example: levelIndex 7 gives
     * row 3, drawn at (15, 85).
     */
    private byte[] levelRows;
    private short[][] positions;
    int[] textColors;
    int textColorIndex;
    private String[] dialogLines;
    public byte dialogCount;
    public boolean dialogPending;
    private String[] textLines;
    private String[] optionLines;
    private boolean confirmed;
    /**
     * Script for the demo walk on the hero choice screen. moveSteps holds the direction of each
     * step and stepDelays how many frames it lasts; walkDemoPlayer reads both in parallel and
     * repeats from the start.
     */
    private final byte[] moveSteps;
    private final byte[] stepDelays;
    /**
     * Frame counter of the current demo step; starting at -1 makes the first step one frame
     * longer. After confirmation, stepIndex is reused as the delay before the game starts.
     */
    private byte stepTimer;
    private byte stepIndex;
    /**
     * Slide-in label state read by paintFlash. flashOffset is how far the label has entered from
     * the right edge, and flashPhase counts the frames it has been held fully in. paintFlash
     * clears flashing once the label has left, but it leaves both counters where they are.
     */
    public boolean flashing;
    public byte flashOffset;
    public byte flashPhase;
    private int[] menuColors;
    private int headY;
    private int statusIndex;
    private String[] statusLines;
    /**
     * Title and menu background layers, one entry per image slot 1 to 4: y position, width (filled
     * from the images by scrollBackground), current scroll, and speed in pixels per frame.
     */
    private int[] layerOffsets;
    private int[] layerWidths;
    private int[] layerScroll;
    private int[] layerSpeeds;
    /**
     * Pause panel animation. winChunk and winY grow and shrink by 5 while the panel opens, and
     * winParamA, winParamB and winParamC move by 5 while it closes. resetCounters restores all of
     * them on every play frame, so each pause starts from the same point.
     */
    private int winChunk;
    private int winY;
    private int winParamA;
    private int winParamB;
    private int winParamC;
    private byte winPhase;
    /**
     * Set once the title text or the final story has scrolled far enough. While it is false,
     * choosing start shows the intro scene and the story phase waits. advanceLevel clears it after
     * the last level.
     */
    private boolean noSkip;
    private boolean dialogDone;
    /**
     * Vertical text position shared by paintTitleText and paintScrollingText. Both move it up 2
     * pixels per paint, and neither resets it, so the story begins from the value the title screen
     * left.
     */
    private int scrollY;
    public static boolean showBonus;
    private byte shopTick;
    private byte shopStage;
    private String[] menuLabels;
    /**
     * Seven source rectangles of four bytes each (x, y, width, height) in resources.images[9].
     * paintShop draws them at the matching x, y pairs of shopPositions, so the two arrays must
     * describe the same number of clips.
     */
    private byte[] shopRects;
    private int[] shopPositions;
    private int[] shopTextX;
    private short[] prices;
    private String[] shopPrompts;
    /**
     * Price of shop items 0 to 3. prices holds what items 0, 1 and 3 add: 100 or 200 health, or
     * one bomb. The life item is added with ++ instead. Item 4 leaves the shop and has no cost.
     */
    private final int[] costs;
    private boolean buyReady;
    private byte shopRow;
    private int bgScroll;
    private int frame;
    private String[] creditLines;
    /**
     * Per-frame draw order. Each row is {pool index, kind 0 to 5, depth}. collectDrawItems fills
     * and sorts the first drawCount rows, and paintDrawItems reads them back; drawIndex is only
     * the fill cursor.
     */
    int[][] drawList;
    int drawCount;
    int drawIndex;
    private int aliveEnemies;
    public static int tileSize;
    private int tileOffset;
    private final byte maxRows;
    /**
     * Direction from the last movement key: 1 up, 2 down, 3 left, 4 right, 0 none. moveDirPrev
     * keeps the last non-zero value so updateCamera can keep easing after the key is released.
     */
    int moveDir;
    int moveDirPrev;
    int playerX;
    int playerY;
    int spawnX;
    int spawnY;
    private int speedStep;
    /**
     * Cursors into the per-level mine, fire and crate schedules. Each only moves forward, and
     * resetLevel puts them back to 0.
     */
    private byte attachIdx;
    private byte[] blockTable;
    private byte bossStage;
    public boolean bossSpawned;
    private byte spawnIdx;
    private byte crateCursor;
    /**
     * spawnLookup gives levels 0, 1, 3, 5, 7, 11 and 12 crate sets 0 to 6, and blockTable gives
     * levels 0, 1, 2 and 10 mine sets 0 to 3. In both tables -1 means the level has no set.
     */
    private byte[] spawnLookup;
    private int bobIdx;
    private int[] bobOffsets;
    private boolean spawnedFlag;
    private int resultTimer;
    private int resultTicks;
    private int resultLimit;
    /**
     * Per-level flag, -1 or 0. Levels 2, 3, 6, 7, 10, 11 and 14 hold 0 and get the banner of
     * checkBossAlert and the health bar of paintBar.
     */
    private int[] winIcons;
    /**
     * Three groups of six ints: source x, y, width and height in backgroundImages[1], then
     * destination x and y. paintResult slides the first two groups in from opposite sides and
     * blinks the third.
     */
    private int[] buttonRects;
    private int[] barColors;
    private boolean resetPending;
    private int scrollTimer;
    private int idleTimer;
    /**
     * Camera y below which checkOverTemp calls player.leaveMount, for levels 0, 1, 5 and 12 in
     * that order, chosen through limitIndex.
     */
    private final int[] tempLimits;
    private int limitIndex;
    /**
     * True once initObjects has filled the pools for the current game. resetPlayerStats clears it,
     * and it must be false after clearObjects empties the pools so that startLevel refills them.
     */
    private boolean fieldFlag;
    public static byte enemyCount = 0;
    /**
     * Six spawn slots, each {mode, enemy list index, frame counter, frame interval, busy flag,
     * direction}. spawnWave fills free slots through setEnemyEntry, and updateEnemyEntry turns
     * them into enemies. Index 3 is zeroed in initObjects and is not set anywhere else in this
     * class.
     */
    byte[][] enemyTable;
    final byte TYPE_EMPTY;
    final byte TYPE_SPAWN;
    final byte TYPE_ENEMY;
    final byte TYPE_ITEM;
    final byte TYPE_EXIT;
    final byte TYPE_WALL;
    /**
     * spawnCounter is a single count shared by every repeating slot in updateEnemyEntry.
     * spawnLimit caps it, and the constructor sets it to 0.
     */
    int spawnCounter;
    int spawnLimit;

    /**
     * Fills the layout tables, sets the camera and player position to 0, then enters STATE_LOGO,
     * which loads the logo image. gameThread is created around this canvas but not started in this
     * constructor; run() loops only once it is.
     */
    public GroundFireCanvas() {
        this.gameThread = new Thread(this);
        this.cycleIndex = -1;
        this.colorCycle = new int[]{16777215, 16777215, 8816262, 8816262, 4276545, 4276545, 0, 0, 4276545, 4276545, 8816262, 8816262};
        this.message = "";
        this.levelRows = new byte[]{0, 0, 0, 1, 2, 2, 2, 3, 4, 4, 4, 5, 6, 6, 6};
        this.positions = new short[][]{{59, 126}, {46, 100}, {95, 111}, {15, 85}, {133, 96}, {130, 75}, {70, 49}};
        this.textColors = new int[]{8826106, 12965367, 1722012};
        this.textColorIndex = 0;
        this.dialogCount = 0;
        this.dialogPending = false;
        this.moveSteps = new byte[]{0, 4, 0, 2, 6};
        this.stepDelays = new byte[]{20, 42, 20, 20, 20};
        this.stepTimer = -1;
        this.menuColors = new int[]{16711680, 16776960, 255, 255, 16711680, 16776960};
        this.headY = 208;
        this.statusIndex = 0;
        this.layerOffsets = new int[]{0, 120, 0, 168};
        this.layerWidths = new int[4];
        this.layerScroll = new int[4];
        this.layerSpeeds = new int[]{1, 3, 2, 4};
        this.winChunk = 0;
        this.winParamA = 50;
        this.winParamB = 0;
        this.winParamC = 50;
        this.scrollY = 180;
        this.menuLabels = new String[]{"\u041f\u043e\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0434\u043e\u0440\u043e\u0432\u044c\u0435",
                "\u041f\u043e\u043b\u043d\u0430\u044f \u0436\u0438\u0437\u043d\u044c", "\u0421\u0438\u043b\u0430 x 1",
                "\u0416\u0438\u0437\u043d\u044c x 1", "\u041d\u0430\u0437\u0430\u0434"};
        this.shopRects = new byte[]{118, 16, 12, 11, 117, 0, 13, 15, 33, 49, 8, 8, 67, 49, 5, 5, 11, 49, 5, 5, 77, 49, 5, 5, 1, 49, 5, 5};
        this.shopPositions = new int[]{33, 95, 58, 94, 86, 97, 110, 96, 115, 96, 110, 101, 115, 101};
        this.shopTextX = new int[]{10, 120, 160};
        this.prices = new short[]{100, 200, 1, 1};
        this.shopPrompts = new String[]{"\u041a\u0443\u043f\u0438\u0442\u044c?", "\u0414\u0430", "\u041d\u0435\u0442"};
        this.costs = new int[]{5000, 9999, 8000, 9999};
        this.buyReady = true;
        this.shopRow = 0;
        this.frame = -1;
        this.drawList = new int[60][3];
        this.tileOffset = 0;
        this.maxRows = 4;
        this.playerX = 10;
        this.playerY = 10;
        this.spawnX = 16;
        this.spawnY = 16;
        this.speedStep = 0;
        this.attachIdx = 0;
        this.blockTable = new byte[]{0, 1, 2, -1, -1, -1, -1, -1, -1, -1, 3, -1, -1, -1, -1};
        this.bossStage = -1;
        this.spawnIdx = 0;
        this.crateCursor = 0;
        this.spawnLookup = new byte[]{0, 1, -1, 2, -1, 3, -1, 4, -1, -1, -1, 5, 6, -1, -1};
        this.bobIdx = -1;
        this.bobOffsets = new int[]{0, 0, 0, 2, 2, 2};
        this.resultLimit = 10;
        this.winIcons = new int[]{-1, -1, 0, 0, -1, -1, 0, 0, -1, -1, 0, 0, -1, -1, 0};
        this.buttonRects = new int[]{0, 8, 113, 55, -100, 52, 113, 8, 113, 55, 163, 52, 226, 8, 113, 55, 31, 52};
        this.barColors = new int[]{16777011, 16763904, 16763904, 16750848};
        this.idleTimer = 0;
        this.tempLimits = new int[]{300, 580, 300, 100};
        this.limitIndex = -1;
        this.enemyTable = new byte[6][6];
        this.TYPE_EMPTY = 0;
        this.TYPE_SPAWN = 1;
        this.TYPE_ENEMY = 2;
        this.TYPE_ITEM = 3;
        this.TYPE_EXIT = 4;
        this.TYPE_WALL = 5;
        this.spawnLimit = 0;
        cameraY = 0;
        cameraX = 0;
        this.playerY = 0;
        this.playerX = 0;
        setState(STATE_LOGO);
    }

    /**
     * Gives every pool slot a fresh object bound to this canvas and zeroes each spawn slot's
     * interval, so it must run before the first world update of a game. startLevel calls it only
     * while fieldFlag is false.
     */
    private void initObjects() {
        player = new PlayerSprite(this);
        effect = new Effect(this);
        for (int idx = 0; idx < playerShots.length; idx++) {
            playerShots[idx] = new Shot(this);
        }
        for (int idx = 0; idx < enemyShots.length; idx++) {
            enemyShots[idx] = new Shot(this);
        }
        for (int idx = 0; idx < enemies.length; idx++) {
            enemies[idx] = new EnemySprite(this);
        }
        for (int idx = 0; idx < fires.length; idx++) {
            fires[idx] = new FireSprite(this);
        }
        for (int idx = 0; idx < explosions.length; idx++) {
            explosions[idx] = new Explosion(this);
        }
        for (int idx = 0; idx < crates.length; idx++) {
            crates[idx] = new Trigger(this);
        }
        for (int idx = 0; idx < mines.length; idx++) {
            mines[idx] = new Hud(this);
        }
        for (int idx = 0; idx < this.enemyTable.length; idx++) {
            this.enemyTable[idx][3] = 0;
        }
    }

    /**
     * Stores the code in both slots. If a press and its release fall within one 70 ms frame, the
     * slots read 0 again and that press is never seen.
     */
    public void keyPressed(int keyCode) {
        keyState[1] = keyCode;
        keyState[0] = keyCode;
    }

    public void keyReleased(int keyCode) {
        keyState[1] = 0;
        keyState[0] = 0;
    }

    /**
     * Input step of each frame, run before updateByState. STATE_MENU and STATE_GAME have their own
     * handlers, and the other states read keyState[0] here. Codes follow FullCanvas: -6 and -7 are
     * the soft keys, -5 the select key, -1 to -4 the arrows, and 53 is the character code of key
     * 5.
     */
    public void updateState() {
        switch (state) {
            case 1:
                if (keyState[0] != 0) {
                    // Any key leaves the press-key screen. state is written directly, not through
                    // setState, so nothing is loaded here; the menu images were already loaded
                    // during the logo by updateByState.
                    state = STATE_MENU;
                }
                keyReleased(0);
                break;
            case 3:
                handleInput();
                break;
            case 4:
                handleGameInput();
                break;
            case 6:
                switch (keyState[0]) {
                    // -7 goes on without music, and -6, -5 and 53 turn it on. Either way the
                    // press-key screen follows.
                    case -7:
                        setState(STATE_PRESS_KEY);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        this.musicOn = true;
                        setMusic(true);
                        setState(STATE_PRESS_KEY);
                        break;
                    default:
                        break;
                }
                keyReleased(0);
                break;
            case 7:
                switch (keyState[0]) {
                    case -7:
                    case -5:
                    case 53:
                        this.dialogCount++;
                        this.dialogPending = true;
                        break;
                    default:
                        break;
                }
                keyReleased(0);
                break;
            case 8:
                switch (keyState[0]) {
                    case -6:
                    case -5:
                    case 53:
                        // Confirming fixes the choice. From here paintModeChoice shows the chosen
                        // label instead of the cursor, and updateSelect counts down to the game.
                        this.optionLines = resources.loadStrings(GameResources.selectTexts[2]);
                        this.confirmed = true;
                        break;
                    // Left and right both call moveCursorUp(0, 1), which toggles between 0 and 1:
                    // from 1 it steps down to 0, and from 0 it jumps to 1.
                    case -4:
                    case -3:
                        moveCursorUp(0, 1);
                        break;
                    default:
                        break;
                }
                keyReleased(0);
                break;
            default:
                break;
        }
    }

    /**
     * Loads what the new state needs, then stores it. Only states 0, 2, 3, 4, 7 and 8 load
     * anything. Entering STATE_GAME also resets menuIndex, and STATE_DIALOG picks its text by
     * levelIndex, so levelIndex must already be set.
     */
    public void setState(byte newState) {
        switch (newState) {
            case 0:
                spriteImages[0] = resources.loadImage("menu/L0");
                break;
            case 2:
                resources.loadLevelImages();
                break;
            case 3:
                resources.loadMenuImages();
                break;
            case 4:
                resources.loadGameImages();
                this.menuIndex = 0;
                break;
            case 7:
                this.dialogLines = resources.loadStrings(GameResources.dialogTexts[levelIndex]);
                break;
            case 8:
                this.textLines = resources.loadStrings(GameResources.selectTexts[0]);
                for (int idx = 0; idx < labelImages.length; idx++) {
                    labelImages[idx] = resources.loadImage("F" + idx);
                }
                break;
            default:
                break;
        }
        state = newState;
    }

    /**
     * Works like setState for phase. PHASE_CLEAR picks new tip lines, and PHASE_STORY drops
     * spriteImages[1], asks for garbage collection and loads the picture again.
     */
    private void setStage(byte newPhase) {
        switch (newPhase) {
            case 2:
                this.statusLines = loadMenuText();
                break;
            case 3:
                spriteImages[1] = null;
                System.gc();
                if (spriteImages[1] == null) {
                    spriteImages[1] = resources.loadImage("begin");
                }
                break;
            default:
                break;
        }
        phase = newPhase;
    }

    /**
     * Prepares a menu page, then stores it. SCENE_START picks tip lines and swaps the menu images
     * for the level images ahead of loading. SCENE_ABOUT and SCENE_HELP split a literal into
     * creditLines, and SCENE_INTRO reloads spriteImages[1].
     */
    private void setScene(byte newScene) {
        switch (newScene) {
            case 1:
                this.statusLines = loadMenuText();
                resources.freeMenuImages();
                resources.loadLevelImages();
                break;
            case 2:
                this.creditLines = resources.loadStrings("Greenmoor |\u0412\u0435\u0440\u0441\u0438\u044f: 2008.5.24|Acme Soft \u043f\u0440\u043e\u0434\u0443\u043a\u0442|ACME SOFT INC.|\u041f\u0435\u0440\u0435\u0432\u043e\u0434: Ivan Sample|\u043a\u043e\u043c\u043c\u0435\u043d\u0442\u0430\u0440\u0438\u0438ICQ:000000000|\u041f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0438\u0441\u0442: Sam Coder|\u0410\u0440\u0442\u0438\u0441\u0442: Ann Painter|\u0422\u0435\u0441\u0442\u0438\u043b: Max Tester");
                break;
            case 3:
                this.creditLines = resources.loadStrings("\u0412\u043b\u0435\u0432\u043e : \u041e\u0442\u043a\u0440\u044b\u0442\u044c \u041c\u0435\u043d\u044e |\u0412\u041f\u0440\u0430\u0432\u043e : \u0417\u0430\u043a\u0440\u044b\u0442\u044c Me\u043d\u044e|2,4,6,8,\u041f\u0410\u041d\u0415\u041b\u042c : \u0414\u0432\u0438\u0436\u0435\u043d\u0442\u0435|5 : \u0412\u044b\u0441\u0442\u0440\u0435\u043b |0 : \u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0441\u0442\u0440\u0435\u043b\u043a\u043e\u0433\u043e \u0440\u0435\u0436\u0438\u043c\u0430|# : \u041e\u0433\u043d\u0435\u043d\u044b\u0439 \u0414\u0440\u0430\u043a\u043e\u043d");
                break;
            case 6:
                spriteImages[1] = null;
                System.gc();
                if (spriteImages[1] == null) {
                    spriteImages[1] = resources.loadImage("begin");
                }
                break;
            default:
                break;
        }
        this.scene = newScene;
    }

    /**
     * The canvas was hidden, so the music stops while musicOn keeps its value, and a running game
     * drops into the pause menu. showNotify only restarts the music, so the game stays paused
     * until the player resumes.
     */
    public void hideNotify() {
        if (this.musicOn) {
            setMusic(false);
        }
        if (state == STATE_GAME && phase == PHASE_PLAY) {
            setStage(PHASE_PAUSE);
        }
    }

    public void showNotify() {
        if (this.musicOn) {
            setMusic(true);
        }
    }

    /**
     * Game loop on gameThread: input, update and a synchronous repaint each pass, paced to one
     * pass per 70 ms, about 14 per second. The loop ends when a handler sets state to -1, and then
     * destroyApp(true) is called on GroundFire.instance. An exception from any step ends the loop
     * and only sets message, which paint shows.
     */
    public void run() {
        try {
            while (state != -1) {
                long startTime = System.currentTimeMillis();
                updateState();
                updateByState();
                repaint();
                serviceRepaints();
                Thread.yield();
                long elapsed = System.currentTimeMillis() - startTime;
                // Sleeps for the rest of the 70 ms budget, and a pass that ran longer still sleeps
                // 1 ms. Example: a 25 ms pass sleeps 45 ms.
                if (elapsed < 70L) {
                    Thread.sleep(70L - elapsed);
                } else {
                    Thread.sleep(1L);
                }
            }
            GroundFire.instance.destroyApp(true);
        } catch (Exception ex) {
            this.message = "error";
            System.out.println("run error:" + ex);
        }
    }

    public void paint(Graphics graphics) {
        graphics.setFont(this.font);
        switch (state) {
            case 0:
            case 1:
                paintMenu(graphics);
                break;
            case 2:
                paintLoading(graphics);
                break;
            case 3:
                paintByScene(graphics);
                break;
            case 4:
                paintByStage(graphics);
                break;
            case 5:
                paintWorld(graphics);
                paintShop(graphics);
                break;
            case 6:
                paintSoundChoice(graphics);
                break;
            case 7:
                paintDial(graphics);
                break;
            case 8:
                paintModeChoice(graphics);
                break;
            default:
                break;
        }
        // Resets the clip after any screen painter narrowed it, then draws message in green;
        // message is empty unless run() failed.
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(0, 255, 0);
        graphics.drawString(this.message, 50, 50, 20);
    }

    private void paintMenu(Graphics graphics) {
        switch (state) {
            case 0:
                graphics.drawImage(spriteImages[0], 0, 0, 20);
                break;
            case 1:
                paintBackground(graphics);
                graphics.setClip(0, 0, 176, 208);
                paintPressHint(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * blinkTick counts 1 to 20 and wraps to 0. The hint is hidden when it is 10, 20 or 0, which
     * gives a short flicker about every 10 frames.
     */
    private void paintPressHint(Graphics graphics) {
        if (this.blinkTick < 20) {
            this.blinkTick++;
        } else {
            this.blinkTick = 0;
        }
        if (this.blinkTick % 10 != 0) {
            resources.drawText(graphics, GameResources.labels[14], 88, 183, 17);
        }
    }

    /**
     * Intro scene: the picture is centred vertically, black bars cover the top and bottom 32 rows,
     * and two title lines get a 1-pixel black shadow. scrollY serves only as a timer here: it
     * drops 2 per paint from 180, and once it is below 100 noSkip is set, which handleInput treats
     * as the end of the intro. From 180 that takes 42 paints.
     */
    private void paintTitleText(Graphics graphics) {
        graphics.drawImage(spriteImages[1], 88, (208 - spriteImages[1].getHeight()) >> 1, 17);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 32);
        graphics.fillRect(0, 176, 176, 32);
        System.out.println("LoopSpeed = " + this.scrollY);
        graphics.setColor(0);
        graphics.drawString(GameResources.titleTexts[0], 176 >> 1, 178, 17);
        graphics.setColor(16777215);
        graphics.drawString(GameResources.titleTexts[0], 176 >> 1, 177, 17);
        graphics.setColor(0);
        graphics.drawString(GameResources.titleTexts[1], 176 >> 1, 189, 17);
        graphics.setColor(16777215);
        graphics.drawString(GameResources.titleTexts[1], 176 >> 1, 188, 17);
        if (this.scrollY < 100) {
            this.noSkip = true;
        }
        this.scrollY -= 2;
    }

    /**
     * Two-frame marker animation. frame alternates 0 and 1 and selects a 22 by 31 cell of
     * spriteSheet at x frame * 22, drawn at the positions entry for the current level (see
     * levelRows).
     */
    public void paintFrameSprite(Graphics graphics) {
        if (this.frame < 1) {
            this.frame++;
        } else {
            this.frame = 0;
        }
        resources.drawClip(graphics, this.frame * 22, 0, 22, 31, this.positions[this.levelRows[levelIndex]][0], this.positions[this.levelRows[levelIndex]][1], spriteSheet);
    }

    /**
     * Dialog state: the picture, the level marker and two lines of text, then a prompt near the
     * bottom right drawn in textColors, rotating one colour per frame.
     */
    public void paintDial(Graphics graphics) {
        try {
            graphics.setColor(0);
            graphics.fillRect(0, 190, 176, 18);
            graphics.drawImage(spriteImages[1], 0, 38, 20);
            paintFrameSprite(graphics);
            paintDialog(graphics);
            if (this.textColorIndex > 2) {
                this.textColorIndex = 0;
            }
            graphics.setColor(this.textColors[this.textColorIndex]);
            graphics.drawString("\u0415\u0449\u0451", SCREEN_WIDTH - 30, PLAY_HEIGHT - 5, 20);
            this.textColorIndex++;
        } catch (Exception ex) {
            System.out.println("Dial_Draw err: " + ex);
        }
    }

    /**
     * Black screen with the level picture, the level label labels[levelIndex + 17] in 0xFFF000
     * over a black shadow, and a bar image whose uncovered part grows with loadProgress.
     */
    private void paintLoading(Graphics graphics) {
        try {
            graphics.setColor(0);
            graphics.fillRect(0, 0, SCREEN_WIDTH, 208);
            graphics.drawImage(spriteImages[2], 88, 10, 17);
            for (int idx = 0; idx < 2; idx++) {
                if (idx == 0) {
                    graphics.setColor(0);
                } else {
                    graphics.setColor(16773120);
                }
                graphics.drawString(GameResources.labels[levelIndex + 17], (88 - idx) + 4, 14 - idx, 17);
            }
            graphics.setColor(16777215);
            graphics.drawImage(spriteImages[1], 0, 38, 20);
            graphics.drawImage(spriteImages[4], 37, 188, 20);
            graphics.setColor(0);
            // Covers the not-yet-loaded part of the bar in black, from x 41 + loadProgress up to x
            // 135. Example: loadProgress 40 covers x 81 to 135. Past 95 the width is no longer
            // positive, so nothing is drawn.
            graphics.fillRect(41 + this.loadProgress, 191, 95 - this.loadProgress, 5);
            paintFrameSprite(graphics);
        } catch (Exception ex) {
            System.out.println("Loading_Draw err: " + ex);
        }
    }

    /**
     * Advances the bar by 4 while it is at most 95, so it stops at 99, and polls
     * resources.loadState. At 2, startLevel runs and sets 3; on a later frame, 3 moves on to the
     * level's dialog.
     */
    private void updateLoading() {
        try {
            if (this.loadProgress <= 95) {
                this.loadProgress += 4;
            }
            switch (resources.loadState) {
                case 2:
                    startLevel();
                    break;
                case 3:
                    setState(STATE_DIALOG);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            System.out.println("Loading_Update err: " + ex);
        }
    }

    /**
     * Draws the dialog box image at the bottom and two lines from dialogLines starting at
     * dialogCount, each in a black pass and a white pass offset by one pixel. dialogLines needs at
     * least dialogCount + 2 entries; an index error is caught and logged. dialogBlink then steps
     * 0, 1, 2 and selects red, yellow or blue.
     */
    private void paintDialog(Graphics graphics) {
        try {
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(spriteImages[3], 0, 208 - spriteImages[3].getHeight(), 20);
            for (int idx = 0; idx < 2; idx++) {
                for (int idy = 0; idy < 2; idy++) {
                    if (idx == 0) {
                        graphics.setColor(0);
                    } else {
                        graphics.setColor(16777215);
                    }
                    graphics.drawString(this.dialogLines[this.dialogCount + idy], (10 - idx) - 2, ((208 - spriteImages[3].getHeight()) + 8) - idx + idy * 15, 20);
                }
            }
            if (this.dialogBlink < 2) {
                this.dialogBlink++;
            } else {
                this.dialogBlink = 0;
            }
            if (this.dialogBlink == 0) {
                graphics.setColor(16711680);
            } else if (this.dialogBlink == 1) {
                graphics.setColor(16776960);
            } else {
                graphics.setColor(255);
            }
        } catch (Exception ex) {
            System.out.println("Dialog_Draw err: " + ex + "Dialog_Len = " + this.dialogCount);
        }
    }

    /**
     * Acts once per confirm. It restarts the music that loading stopped, then opens the hero
     * choice while dialogDone is false, or the game after that. dialogDone is set by updateSelect
     * and never cleared in this class, so only the first dialog of the application run leads to
     * the choice.
     */
    private void updateDialog() {
        try {
            if (this.dialogPending) {
                if (this.musicOn) {
                    setMusic(true);
                }
                if (!this.dialogDone) {
                    setState(STATE_MODE_CHOICE);
                } else {
                    setState(STATE_GAME);
                }
                this.dialogCount = 0;
                this.dialogPending = false;
            }
        } catch (Exception ex) {
            System.out.println("Dialog_Update err: " + ex);
        }
    }

    /**
     * Hero choice screen. The demo player and its shots animate on a plain background, the two
     * choice labels sit above with a row of labels[33] strings, and the textLines description
     * fills the box below. Before confirmation a highlighted clip of labelImages[1] marks
     * menuIndex and a prompt blinks; after it, labels[menuIndex + 34] is drawn instead.
     */
    private void paintModeChoice(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(9403701);
        graphics.fillRect(0, 0, 176, 208);
        for (int idx = 0; idx < playerShots.length; idx++) {
            // Shots are advanced and freed in this painter because state 8 runs updateSelect, not
            // updateWorld.
            if (!playerShots[idx].isOnScreen(playerShots[idx].posX - cameraX, playerShots[idx].posY - cameraY)) {
                playerShots[idx].activeFlag = 0;
            }
            playerShots[idx].advanceFrame(resources.frames[8][playerShots[idx].frameTable[4][playerShots[idx].variant]].length);
            playerShots[idx].applyOffset();
            playerShots[idx].draw(graphics);
        }
        player.drawBody(graphics);
        player.paint(graphics);
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 63);
        graphics.setColor(16777215);
        for (int idx = 0; idx < 2; idx++) {
            resources.drawClip(graphics, idx * 50, 0, 50, 14, idx * 90 + 18, 25, labelImages[0]);
            graphics.setClip(0, 0, 176, 208);
            for (int idy = 0; idy < 13; idy++) {
                graphics.drawString(GameResources.labels[33], (idy * 13) + 5, (idx * 45) + 3, 20);
            }
        }
        graphics.drawImage(spriteImages[3], 0, 208 - spriteImages[3].getHeight(), 20);
        for (int idx = 0; idx < 2; idx++) {
            for (int idy = 0; idy < this.textLines.length; idy++) {
                if (idx == 0) {
                    graphics.setColor(0);
                } else {
                    graphics.setColor(16777215);
                }
                graphics.drawString(this.textLines[idy], (8 - idx) - 2, ((208 - spriteImages[3].getHeight()) + 8) - idx + idy * 15, 20);
            }
            if (this.confirmed) {
                graphics.drawString(GameResources.labels[this.menuIndex + 34], 88 - idx, 70 - idx, 20);
            }
        }
        if (!this.confirmed) {
            resources.drawClip(graphics, this.frame * 52, this.menuIndex * 16, 52, 16, (this.menuIndex * 90) + 17, 24, labelImages[1]);
        }
        if (this.textColorIndex > 2) {
            this.textColorIndex = 0;
        }
        if (!this.confirmed) {
            graphics.setClip(0, 0, 176, 192);
            graphics.setColor(this.textColors[this.textColorIndex]);
            graphics.drawString("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 5 \u0434\u043b\u044f \u0432\u044b\u0431\u043e\u0440\u0430", 176 >> 1, PLAY_HEIGHT - 100, 17);
        }
        this.textColorIndex++;
    }

    /**
     * Drives the demo player along the moveSteps script. Each call points the sprite at the
     * current step (angle is the step value times 5, or the direction times 5 when autoFacing is
     * set) and marks it moving. A step lasts its delay plus 2 calls, for example 22 calls for a
     * delay of 20, and the script wraps after the last step.
     */
    public void walkDemoPlayer() {
        player.speed = 2;
        player.setAngle(this.moveSteps[this.stepIndex] * 5);
        player.setDirection(this.moveSteps[this.stepIndex]);
        if (player.autoFacing) {
            player.angle = (byte) (player.direction * 5);
        }
        player.setStatus((byte) 1);
        // On a step change the per-frame offset is set from the direction: 0 gives x -2, 2 gives y
        // -2, 4 gives x +2 and 6 gives y +2. Any other value keeps the last offset.
        if (this.stepTimer++ > this.stepDelays[this.stepIndex]) {
            this.stepIndex++;
            if (this.stepIndex >= this.moveSteps.length) {
                this.stepIndex = 0;
            }
            this.stepTimer = 0;
            switch (player.direction) {
                case 0:
                    player.posXOffset = -2;
                    player.posYOffset = 0;
                    break;
                case 2:
                    player.posXOffset = 0;
                    player.posYOffset = -2;
                    break;
                case 4:
                    player.posXOffset = 2;
                    player.posYOffset = 0;
                    break;
                case 6:
                    player.posXOffset = 0;
                    player.posYOffset = 2;
                    break;
                default:
                    break;
            }
        }
        player.update();
        player.nextFrame();
    }

    /**
     * Frame logic of the hero choice. Before confirmation it reloads the description for
     * menuIndex, steps frame through 0 to 2, turns autoFacing on for choice 0 and off otherwise,
     * and walks the demo; autoFacing keeps that value into the game. After confirmation stepIndex
     * counts frames, and past 40 the player is placed near the bottom of the view and the game
     * starts.
     */
    public void updateSelect() {
        this.textLines = resources.loadStrings(GameResources.selectTexts[this.menuIndex]);
        if (!this.confirmed) {
            if (this.frame < 2) {
                this.frame++;
            } else {
                this.frame = 0;
            }
            if (this.menuIndex == 0) {
                player.autoFacing = true;
            } else {
                player.autoFacing = false;
            }
            walkDemoPlayer();
        } else if (this.stepIndex++ > 40) {
            player.spawn(88, (cameraY + 208) - 50, (byte) 0, (byte) 0, (byte) 0, (byte) 2);
            this.dialogDone = true;
            this.stepIndex = 0;
            setState(STATE_GAME);
        }
    }

    /**
     * Slides labelImages[0] in from the right edge 3 pixels per frame until 50 pixels show, holds
     * it for about 11 frames while flashPhase counts, then slides it out; autoFacing picks which
     * half of the image is shown. Trace from 0: 3, 6, ... 51, clamped to 50, phase 1 to 11, then
     * 47, 44, ... -1, which clears flashing.
     */
    public void paintFlash(Graphics graphics) {
        if (this.flashing) {
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(16777215);
            if (player.autoFacing) {
                resources.drawClip(graphics, 0, 0, 50, 14, 176 - this.flashOffset, 174, labelImages[0]);
            } else {
                resources.drawClip(graphics, 50, 0, 50, 14, 176 - this.flashOffset, 174, labelImages[0]);
            }
            if (this.flashPhase == 0) {
                if (this.flashOffset >= 50) {
                    this.flashOffset = 50;
                } else {
                    this.flashOffset += 3;
                }
            } else if (this.flashPhase > 10) {
                this.flashOffset -= 3;
            }
            if (this.flashOffset == 50) {
                this.flashPhase++;
            } else if (this.flashOffset < 0) {
                this.flashing = !this.flashing;
            }
        }
    }

    /**
     * On map levels with no enemy alive, two small triangles at the top centre, 7 pixels apart,
     * cycle through menuColors one step per frame, with the lower one a step out of phase with the
     * upper.
     */
    public void paintBlink(Graphics graphics) {
        if (resources.levelTypes[levelIndex] != 1 && this.aliveEnemies == 0) {
            graphics.setClip(0, 0, 176, 192);
            if (this.menuBlink < 2) {
                this.menuBlink++;
            } else {
                this.menuBlink = 0;
            }
            for (int idy = 0; idy < 2; idy++) {
                if (idy == 0) {
                    graphics.setColor(this.menuColors[this.menuBlink]);
                } else {
                    graphics.setColor(this.menuColors[this.menuBlink + 3]);
                }
                drawTriangleDown(graphics, 88, (idy * 7) + 2);
            }
        }
    }

    /**
     * Once idleTimer reaches 10, draws labels[36] centred at headY, alternating 0xFFF000 and white
     * by the parity of idleTimer. checkOverTemp raises headY while the label is shown.
     */
    public void paintCountdown(Graphics graphics) {
        if (this.idleTimer >= 10) {
            graphics.setClip(0, 0, 176, 192);
            for (int idx = 0; idx < 2; idx++) {
                if (idx == 0) {
                    graphics.setColor(0);
                } else {
                    if (this.idleTimer % 2 != 0) {
                        graphics.setColor(16773120);
                    } else {
                        graphics.setColor(16777215);
                    }
                    graphics.drawString(GameResources.labels[36], 88 - idx, this.headY - idx, 17);
                }
            }
        }
    }

    /**
     * Levels 2, 6, 10 and 14, the same levels for which updateBossStage places a gate.
     */
    public boolean isSpecialLevel() {
        if (levelIndex != 2 && levelIndex != 6 && levelIndex != 10 && levelIndex != 14) {
            return false;
        }
        return true;
    }

    /**
     * Picks a tip set with resources.randomInt(6) and keeps its index in statusIndex.
     */
    private final String[] loadMenuText() {
        this.statusIndex = resources.randomInt(6);
        return resources.loadStrings(GameResources.tipTexts[this.statusIndex]);
    }

    //播放音乐
    public void setMusic(boolean on) {
        // Each call with true opens the MIDI resource again and starts a new player that loops
        // forever (loop count -1); false closes the player. Failures are only logged.
        try {
            if (on) {
                this.musicStream = getClass().getResourceAsStream("/sound/game.mid");
                this.musicPlayer = Manager.createPlayer(this.musicStream, "audio/midi");
                this.musicPlayer.setLoopCount(-1);
                this.musicPlayer.start();
            } else {
                this.musicPlayer.close();
            }
        } catch (Exception ex) {
            System.out.println("musicSet err: " + ex + ",off:" + on);
        }
    }

    /**
     * Logic step of each frame, after input and before the repaint. The logo runs its timer here,
     * the menu and press-key screens scroll their backgrounds, and the game, shop, dialog and hero
     * choice run their updates. State 6 has no per-frame logic.
     */
    public void updateByState() {
        switch (state) {
            case 0:
                // The logo shows for 52 frames (menuBlink 0 to 51, about 3.6 s) before the sound
                // choice. On the second frame the menu images are loaded, once.
                if (this.menuBlink++ > 50) {
                    setState(STATE_SOUND_CHOICE);
                }
                if (this.menuBlink == 2) {
                    resources.loadMenuImages();
                }
                break;
            case 1:
                scrollBackground();
                break;
            case 2:
                updateLoading();
                break;
            case 3:
                updateMenu();
                break;
            case 4:
                updateByStage();
                break;
            case 5:
                updateShop();
                break;
            case 7:
                updateDialog();
                break;
            case 8:
                updateSelect();
                break;
            default:
                break;
        }
    }

    /**
     * Cursor helpers with wraparound: while menuIndex is not at target they step it by one,
     * otherwise they jump to fallback. Example: moveCursorDown(4, 0) goes 3, 4, 0, and
     * moveCursorUp(0, 4) goes 1, 0, 4. Called with two adjacent bounds they toggle between two
     * values.
     */
    public void moveCursorUp(int target, int fallback) {
        if (this.menuIndex != target) {
            this.menuIndex--;
        } else {
            this.menuIndex = fallback;
        }
    }

    public void moveCursorDown(int target, int fallback) {
        if (this.menuIndex != target) {
            this.menuIndex++;
        } else {
            this.menuIndex = fallback;
        }
    }

    /**
     * Solid triangle built from lines. The single-pixel tip is at (x, y + 6), and each column to
     * the left is one pixel taller at both ends, reaching 11 pixels at x - 5. The tip is on the
     * right, so the shape points right.
     */
    public void drawArrowLeft(Graphics graphics, int x, int y) {
        graphics.drawLine(x, y + 6, x, y + 6);
        graphics.drawLine(x - 1, y + 5, x - 1, y + 7);
        graphics.drawLine(x - 2, y + 4, x - 2, y + 8);
        graphics.drawLine(x - 3, y + 3, x - 3, y + 9);
        graphics.drawLine(x - 4, y + 2, x - 4, y + 10);
        graphics.drawLine(x - 5, y + 1, x - 5, y + 11);
    }

    /**
     * Five rows widening downward from a one-pixel tip at (x, y) to 9 pixels at y + 4, so the tip
     * is at the top.
     */
    public void drawTriangleDown(Graphics graphics, int x, int y) {
        graphics.drawLine(x, y, x, y);
        graphics.drawLine(x - 1, y + 1, x + 1, y + 1);
        graphics.drawLine(x - 2, y + 2, x + 2, y + 2);
        graphics.drawLine(x - 3, y + 3, x + 3, y + 3);
        graphics.drawLine(x - 4, y + 4, x + 4, y + 4);
    }

    /**
     * Four rows widening upward from a one-pixel tip at (x, y) to 7 pixels at y - 3, so the tip is
     * at the bottom.
     */
    private void drawTriangleUp(Graphics graphics, int x, int y) {
        graphics.drawLine(x, y, x, y);
        graphics.drawLine(x - 1, y - 1, x + 1, y - 1);
        graphics.drawLine(x - 2, y - 2, x + 2, y - 2);
        graphics.drawLine(x - 3, y - 3, x + 3, y - 3);
    }

    /**
     * Sound question: the prompt is centred near the top, and two answers sit in the bottom
     * corners (anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT).
     */
    private void paintSoundChoice(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        resources.drawText(graphics, GameResources.labels[0], 88, 30, 17);
        resources.drawText(graphics, GameResources.labels[1], 3, 205, 36);
        resources.drawText(graphics, GameResources.labels[2], 173, 205, 40);
    }

    /**
     * Tiles each layer image across the width, shifted left by its scroll, then draws the slot 5
     * image on top. scrollBackground must fill layerWidths first, which the update-before-paint
     * order of run() ensures for states 1 and 3. Example: a 64-pixel layer gets 176 / 64 + 2 = 4
     * copies, enough to cover 176 pixels at any scroll from 0 to 63.
     */
    private void paintBackground(Graphics graphics) {
        for (int idx = 0; idx < 4; idx++) {
            for (int idy = 0; idy <= (176 / this.layerWidths[idx]) + 1; idy++) {
                graphics.drawImage(spriteImages[idx + 1], (idy * this.layerWidths[idx]) - this.layerScroll[idx], this.layerOffsets[idx], 20);
            }
        }
        graphics.drawImage(spriteImages[5], 88, 10, 17);
    }

    /**
     * Reads each layer's width from its image and advances its scroll by the layer's speed,
     * wrapping to 0 at the width so the tiling repeats.
     */
    private void scrollBackground() {
        for (int idx = 0; idx < 4; idx++) {
            this.layerWidths[idx] = spriteImages[idx + 1].getWidth();
            this.layerScroll[idx] += this.layerSpeeds[idx];
            if (this.layerScroll[idx] >= this.layerWidths[idx]) {
                this.layerScroll[idx] = 0;
            }
        }
    }

    /**
     * Each menu page has its own painter. SCENE_START paints nothing, and handleInput moves on to
     * loading at the next input step.
     */
    public void paintByScene(Graphics graphics) {
        switch (this.scene) {
            case 0:
                paintBackground(graphics);
                paintMenuBar(graphics);
                break;
            case 2:
            case 3:
                paintCredits(graphics);
                break;
            case 4:
                paintSoundScreen(graphics);
                break;
            case 5:
                paintExitPrompt(graphics);
                break;
            case 6:
                paintTitleText(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps loadProgress at 0 while in the menu so the next loading bar starts empty. Only the
     * main page animates.
     */
    public void updateMenu() {
        this.loadProgress = 0;
        switch (this.scene) {
            case 0:
                scrollBackground();
                updateTicker();
                break;
            default:
                break;
        }
    }

    /**
     * Input of STATE_MENU, by scene. On the main page the confirm group (-6, -5, 53) opens the
     * item under menuIndex, and left or 4 and right or 6 move the cursor with wraparound. The key
     * is consumed at the end whatever happened.
     */
    private void handleInput() {
        switch (this.scene) {
            case 0:
                switch (keyState[0]) {
                    case -6:
                    case -5:
                    case 53:
                        switch (this.menuIndex) {
                            case 0:
                                levelIndex = 0;
                                // Start resets to the first level. The intro scene is shown only
                                // until noSkip has been set once.
                                if (!this.noSkip) {
                                    setScene(SCENE_INTRO);
                                    break;
                                }
                                setScene(SCENE_START);
                                break;
                            case 1:
                                setScene(SCENE_SOUND);
                                break;
                            case 2:
                                setScene(SCENE_HELP);
                                break;
                            case 3:
                                setScene(SCENE_ABOUT);
                                break;
                            case 4:
                                setScene(SCENE_EXIT);
                                break;
                            default:
                                break;
                        }
                        break;
                    case -4:
                    case 54:
                        moveCursorDown(4, 0);
                        break;
                    case -3:
                    case 52:
                        moveCursorUp(0, 4);
                        break;
                    default:
                        break;
                }
                break;
            // Start page: stops the music, asks resources to begin loading (state 1) and switches
            // to the loading screen, where updateLoading polls the result.
            case 1:
                if (this.musicOn) {
                    setMusic(false);
                }
                resources.setLoadState(1);
                setState(STATE_LOADING);
                break;
            case 2:
            case 3:
                if (keyState[0] == -7) {
                    setScene(SCENE_MAIN);
                }
                break;
            case 4:
                switch (keyState[0]) {
                    case -7:
                        setScene(SCENE_MAIN);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        this.musicOn = !this.musicOn;
                        if (this.musicOn) {
                            setMusic(true);
                            break;
                        }
                        setMusic(false);
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (keyState[0]) {
                    case -7:
                        setScene(SCENE_MAIN);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Confirming exit sets state to -1, which run() sees at the top of its
                        // next pass, and it then leaves its loop.
                        state = -1;
                        if (this.musicOn) {
                            this.musicOn = false;
                            setMusic(false);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // The intro ends on any key or once paintTitleText has set noSkip. Setting noSkip here
            // also makes later starts skip the intro.
            case 6:
                if (keyState[0] != 0 || this.noSkip) {
                    this.noSkip = true;
                    setScene(SCENE_START);
                }
                keyReleased(0);
                break;
            default:
                break;
        }
        keyReleased(0);
    }

    private void handleGameInput() {
        switch (phase) {
            case 0:
                if (player.isAlive()) {
                    // Input goes to the player only while it is alive: onKeyPressed when
                    // savedState is set, onKeyRepeated otherwise. The key is not consumed, so a
                    // held key is delivered every frame. -6 opens the pause menu and is consumed
                    // so it does not act again.
                    if (player.savedState != null) {
                        player.onKeyPressed(keyState[0]);
                    } else {
                        player.onKeyRepeated(keyState[0]);
                    }
                }
                if (keyState[0] == -6) {
                    setStage(PHASE_PAUSE);
                    keyReleased(0);
                }
                break;
            // Pause menu input by page, with the key consumed after every page. Choosing item 0
            // starts the closing animation through winPhase 2, which updateByStage finishes.
            case 1:
                switch (this.subState) {
                    case 0:
                        switch (keyState[0]) {
                            case -6:
                            case -5:
                            case 53:
                                switch (this.menuIndex) {
                                    case 0:
                                        this.winPhase = 2;
                                        break;
                                    case 1:
                                        this.subState = 2;
                                        break;
                                    case 2:
                                        // Loads the same help literal as SCENE_HELP, which the
                                        // pause help page shows through paintCredits.
                                        this.creditLines = resources.loadStrings("\u0412\u043b\u0435\u0432\u043e : \u041e\u0442\u043a\u0440\u044b\u0442\u044c \u041c\u0435\u043d\u044e |\u0412\u041f\u0440\u0430\u0432\u043e : \u0417\u0430\u043a\u0440\u044b\u0442\u044c Me\u043d\u044e|2,4,6,8,\u041f\u0410\u041d\u0415\u041b\u042c : \u0414\u0432\u0438\u0436\u0435\u043d\u0442\u0435|5 : \u0412\u044b\u0441\u0442\u0440\u0435\u043b |0 : \u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0441\u0442\u0440\u0435\u043b\u043a\u043e\u0433\u043e \u0440\u0435\u0436\u0438\u043c\u0430|# : \u041e\u0433\u043d\u0435\u043d\u044b\u0439 \u0414\u0440\u0430\u043a\u043e\u043d");
                                        this.subState = 3;
                                        break;
                                    case 3:
                                        this.subState = 4;
                                        break;
                                    default:
                                        break;
                                }
                                this.menuIndex = 0;
                                break;
                            // Down and up move the cursor with wraparound over
                            // GameResources.pauseItems.
                            case -2:
                                moveCursorDown(GameResources.pauseItems.length - 1, 0);
                                break;
                            case -1:
                                moveCursorUp(0, GameResources.pauseItems.length - 1);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (keyState[0]) {
                            case -7:
                                this.subState = 0;
                                break;
                            case -6:
                            case -5:
                            case 53:
                                this.musicOn = !this.musicOn;
                                if (this.musicOn) {
                                    setMusic(true);
                                    break;
                                }
                                setMusic(false);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (keyState[0]) {
                            case -7:
                                this.subState = 0;
                                this.menuIndex = 0;
                                break;
                            case -2:
                                this.menuIndex = 1;
                                break;
                            case -1:
                                this.menuIndex = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                keyReleased(0);
                break;
            // Story after the last level: once the text has scrolled out and noSkip is true, the
            // game is torn down and the main menu opens. All three teardown calls run, so the
            // pools are empty and fieldFlag is false, and the next startLevel calls initObjects.
            case 3:
                if (this.noSkip) {
                    this.menuIndex = 0;
                    resetPlayerStats();
                    resetLevel();
                    clearObjects();
                    this.noSkip = true;
                    setState(STATE_MENU);
                    setScene(SCENE_MAIN);
                }
                break;
            // Game over waits for -6; any other key is consumed and ignored.
            case 4:
                if (keyState[0] == -6) {
                    resetLevel();
                    clearObjects();
                    resetPlayerStats();
                    setState(STATE_MENU);
                    setScene(SCENE_MAIN);
                }
                keyReleased(0);
                break;
            // Quit from the pause menu needs no key. On the frame after subState 4 the game is
            // torn down, resources.resetGame runs and the main menu opens.
            case 6:
                clearObjects();
                resetLevel();
                resetPlayerStats();
                resources.resetGame();
                setState(STATE_MENU);
                setScene(SCENE_MAIN);
                break;
            default:
                break;
        }
    }

    /**
     * Painter for STATE_GAME by phase. Play, pause, sweep and banner draw the world first and add
     * their own layer, while the story and game-over screens replace it. PHASE_CLEAR and
     * PHASE_QUIT draw nothing, and the next frame leaves them.
     */
    private void paintByStage(Graphics graphics) {
        switch (phase) {
            case 0:
                paintWorld(graphics);
                break;
            case 1:
                paintWorld(graphics);
                switch (this.subState) {
                    case 0:
                        // winPhase 0 draws the panel opening with winChunk and winY, 1 draws the
                        // full panel with the item list and cursor, and 2 draws the panel closing
                        // with the winParam values.
                        switch (this.winPhase) {
                            case 0:
                                resources.drawImagePart(graphics, backgroundImages[0], 0, 104, 88, 54, 176, this.winChunk, 17);
                                resources.drawImagePart(graphics, backgroundImages[0], 0, 104 + this.winY, 88, 54, 176, this.winChunk, 17);
                                break;
                            case 1:
                                resources.drawClip(graphics, 0, 0, 176, 208, 0, 54, backgroundImages[0]);
                                // dialogBlink cycles 0 to 3, so the cursor is white on one frame
                                // in four and 0xD0C0C0 on the others.
                                if (this.dialogBlink < 3) {
                                    this.dialogBlink++;
                                } else {
                                    this.dialogBlink = 0;
                                }
                                if (this.dialogBlink == 3) {
                                    graphics.setColor(16777215);
                                } else {
                                    graphics.setColor(13680832);
                                }
                                drawArrowLeft(graphics, 50, 70 + (this.menuIndex * 20));
                                for (int idx = 0; idx < GameResources.pauseItems.length; idx++) {
                                    graphics.setColor(0);
                                    graphics.drawString(GameResources.pauseItems[idx], 89, 71 + (idx * 20), 17);
                                    graphics.setColor(16776960);
                                    graphics.drawString(GameResources.pauseItems[idx], 88, 70 + (idx * 20), 17);
                                }
                                break;
                            case 2:
                                resources.drawImagePart(graphics, backgroundImages[0], 0, 54 + this.winParamB, 88, 54, 176, this.winParamA, 17);
                                resources.drawImagePart(graphics, backgroundImages[0], 0, 104, 88, 54, 176, this.winParamC, 17);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        graphics.setClip(0, 0, 176, 208);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 208);
                        resources.drawText(graphics, GameResources.labels[3], 54, 30, 20);
                        resources.drawText(graphics, GameResources.labels[4], 3, 205, 36);
                        resources.drawText(graphics, GameResources.labels[5], 173, 205, 40);
                        if (this.musicOn) {
                            resources.drawText(graphics, GameResources.labels[6], 100, 30, 20);
                            break;
                        }
                        resources.drawText(graphics, GameResources.labels[7], 100, 30, 20);
                        break;
                    case 3:
                        paintCredits(graphics);
                        break;
                    default:
                        break;
                }
                break;
            // Final story: text scrolls over the picture between two 40-pixel black bars that mask
            // it at both ends, with a fixed heading on top and a prompt at the bottom fading
            // through colorCycle.
            case 3:
                graphics.drawImage(spriteImages[1], 0, 32, 20);
                paintScrollingText(graphics, GameResources.storyLines);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 40);
                graphics.fillRect(0, 168, 176, 40);
                graphics.setColor(16777215);
                graphics.drawString(GameResources.labels[12], 88, 10, 17);
                if (this.cycleIndex < this.colorCycle.length - 1) {
                    this.cycleIndex++;
                } else {
                    this.cycleIndex = 0;
                }
                graphics.setColor(this.colorCycle[this.cycleIndex]);
                graphics.drawString(GameResources.labels[13], 88, 178, 17);
                break;
            case 4:
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);
                graphics.setColor(16777215);
                resources.drawText(graphics, GameResources.labels[10], 88, 20, 17);
                resources.drawText(graphics, GameResources.labels[11], 3, 205, 36);
                break;
            case 5:
                paintWorld(graphics);
                paintWaves(graphics);
                paintHud(graphics);
                break;
            case 9:
                paintWorld(graphics);
                paintResult(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Draws only lines whose y lies between -20 and 228, each with a 1-pixel shadow, 18 pixels
     * apart from scrollY. Scrolling stops and noSkip is set when the last line of
     * GameResources.storyLines reaches y 0. Example: with 10 lines the last sits 162 pixels below
     * the first, so it stops once scrollY is -162 or less.
     */
    private final void paintScrollingText(Graphics graphics, String[] lines) {
        int lineHeight = 18;
        graphics.setFont(this.font);
        for (int idx = 0; idx < lines.length; idx++) {
            if ((idx * lineHeight) + this.scrollY < 228 && (idx * lineHeight) + this.scrollY > -20) {
                graphics.setColor(0);
                graphics.drawString(lines[idx], 27, (idx * lineHeight) + this.scrollY + 1, 20);
                graphics.setColor(16777215);
                graphics.drawString(lines[idx], 26, (idx * lineHeight) + this.scrollY, 20);
            }
        }
        if ((GameResources.storyLines.length - 1) * lineHeight + this.scrollY > 0) {
            this.scrollY -= 2;
        } else {
            this.noSkip = true;
        }
    }

    /**
     * HUD along the bottom: health bar, ammo or "--", bomb and life slots, money, an optional
     * bonus icon, then the boss bar. Missing bar parts and empty slots are painted black over
     * hudImages[0], so the counts decide how much of that image stays visible.
     */
    private void paintHud(Graphics graphics) {
        resources.drawClip(graphics, 0, 0, hudImages[0].getWidth(), hudImages[0].getHeight(), 0, 208 - hudImages[0].getHeight(), hudImages[0]);
        // Width of the missing part of the 30-pixel health bar, blacked out leftwards from x 32.
        // Example: hp 40 of maxHp 100 keeps 12, so the width is 18 and the cover runs from x 14 to
        // 31. Integer division rounds the kept part down.
        int barWidth = 30 - player.hp * 30 / player.maxHp[player.picId];
        graphics.setColor(0);
        graphics.setClip(0, 183, 176, 25);
        graphics.fillRect(32 - barWidth, 197, barWidth, 5);
        // The ammo count shows only without savedState and on map levels. For each player.frameIds
        // entry other than 25 the number is drawn, and for 25 "--" is drawn.
        if (player.savedState == null) {
            if (resources.levelTypes[levelIndex] != 1) {
                for (int idy = 0; idy < player.frameIds.length; idy++) {
                    if (player.frameIds[idy] != 25) {
                        resources.drawNumber(graphics, "" + player.ammo, 116, 197, 1);
                    } else {
                        graphics.setColor(16777215);
                        graphics.drawString("--", 108, 193, 20);
                    }
                }
            } else {
                graphics.setColor(16777215);
                graphics.drawString("--", 108, 193, 20);
            }
        } else {
            graphics.setColor(16777215);
            graphics.drawString("--", 108, 193, 20);
        }
        graphics.setColor(0);
        graphics.setClip(0, 183, 176, 25);
        // Five bomb slots start at x 35, 7 pixels apart, and slots from player.bombs up to 4 are
        // blacked out. Example: 3 bombs cover slots 3 and 4. A negative count covers none.
        if (player.bombs >= 0) {
            for (int idy = player.bombs; idy < 5; idy++) {
                graphics.fillRect((idy * 7) + 35, 198, 5, 5);
            }
        }
        // Three life slots start at x 123, 10 pixels apart, and slots above PlayerSprite.lives are
        // blacked out. lives 0 leaves one icon, and lives 2 leaves all three.
        for (int idy = PlayerSprite.lives + 1; idy < 3; idy++) {
            graphics.setColor(0);
            graphics.fillRect((idy * 10) + 123, 196, 6, 6);
        }
        resources.drawNumber(graphics, "" + Sprite.money, 173, 197, 1);
        // Bonus icons are 8 by 8 cells of hudImages[2] selected by frameId - 26, all drawn at (84,
        // 194).
        if (showBonus) {
            for (int idy = 0; idy < player.frameIds.length; idy++) {
                if (player.frameIds[idy] != 25) {
                    resources.drawClip(graphics, (player.frameIds[idy] - 26) * 8, 0, 8, 8, 84, 194, hudImages[2]);
                }
            }
        }
        paintBar(graphics);
    }

    /**
     * Shop overlay on top of the world: five item boxes with the selected border blinking red and
     * yellow, the item text and price, the item images and an arrow. While buyReady is false, a
     * confirmation bar with the three prompts replaces the text line, and a wobbling arrow marks
     * shopRow.
     */
    private void paintShop(Graphics graphics) {
        try {
            graphics.setClip(0, 0, 176, 208);
            for (int idx = 0; idx < 5; idx++) {
                if (idx == this.menuIndex) {
                    if (this.shopTick % 3 == 0) {
                        graphics.setColor(16711680);
                    } else {
                        graphics.setColor(16776960);
                    }
                } else {
                    graphics.setColor(16777215);
                }
                graphics.drawRect((idx * 26) + 28, 91, 19, 19);
                graphics.setColor(0);
                graphics.fillRect((idx * 26) + 29, 92, 18, 18);
            }
            graphics.setColor(0);
            graphics.fillRect(0, 144, 176, 22);
            graphics.setColor(16777215);
            for (int idx = 0; idx < 2; idx++) {
                graphics.drawLine(0, (idx * 22) + 208 - 65, 176, (idx * 22) + 208 - 65);
            }
            // The life item shows labels[37] instead of its name while two or more extra lives are
            // held, the same case in which updateShop does not open the confirmation.
            if (this.menuIndex == 2 && PlayerSprite.lives >= 2) {
                graphics.drawString(GameResources.labels[37], 88, 148, 17);
            } else {
                graphics.drawString("" + this.menuLabels[this.menuIndex], 88, 148, 17);
            }
            for (int idx = 0; idx < 2; idx++) {
                if (this.menuIndex != 4) {
                    if (idx == 0) {
                        graphics.setColor(0);
                    } else {
                        graphics.setColor(16773120);
                    }
                    graphics.drawString("" + this.costs[this.menuIndex] + "\u041c\u043e\u043d\u0435\u0442", 89 - idx, 125 - idx, 17);
                }
            }
            graphics.setColor(16777215);
            if (this.shopTick % 3 == 0) {
                drawArrowLeft(graphics, 143, 95);
            } else {
                drawArrowLeft(graphics, 145, 95);
            }
            // Seven image clips, four bytes per clip in shopRects and one x, y pair per clip in
            // shopPositions; idx / 4 turns the byte offset into the clip number.
            for (int idx = 0; idx < this.shopRects.length; idx += 4) {
                resources.drawClip(graphics, this.shopRects[idx], this.shopRects[idx + 1], this.shopRects[idx + 2], this.shopRects[idx + 3], this.shopPositions[(idx / 4) * 2], this.shopPositions[(idx / 4) * 2 + 1], resources.images[9]);
            }
            graphics.setClip(0, 0, 176, 208);
            // shopTick runs 0 to 4 only while no confirmation is open, so the blinking pauses
            // during it.
            if (this.buyReady) {
                if (this.shopTick < 4) {
                    this.shopTick++;
                } else {
                    this.shopTick = 0;
                }
            } else {
                graphics.setColor(0);
                graphics.fillRect(0, 144, 176, 21);
                graphics.setColor(16773120);
                for (int idx = 0; idx < this.shopPrompts.length; idx++) {
                    graphics.drawString(this.shopPrompts[idx], this.shopTextX[idx], 148, 20);
                }
                if (this.shopStage < 3) {
                    this.shopStage++;
                } else {
                    this.shopStage = 0;
                }
                graphics.setColor(16777215);
                // The arrow sits at x 105 for row 0 and 145 for row 1, plus shopStage 0 to 3 for
                // the wobble, just left of the prompts that start at x 120 and 160.
                drawArrowLeft(graphics, (this.shopRow * 40) + 105 + this.shopStage, 148);
            }
        } catch (Exception ex) {
            System.out.println("shopdraw error: " + ex);
        }
    }

    /**
     * Shop input in two modes. While buyReady is true the cursor moves over five items; confirm
     * opens the confirmation bar when money covers the cost, or returns to the game on the last
     * item. While it is false, -4 selects row 1 and -3 row 0, and confirm buys on row 0 or cancels
     * on row 1. The key is consumed every frame.
     */
    public void updateShop() {
        if (this.buyReady) {
            switch (keyState[0]) {
                case -6:
                case -5:
                case 53:
                    // Any item but the last opens the bar only with money of at least its cost,
                    // and the life item stays closed while lives are 2 or more. Example: with 6000
                    // money, item 0 (cost 5000) opens the bar and item 1 (cost 9999) does not.
                    if (this.menuIndex != this.menuLabels.length - 1) {
                        if (Sprite.money >= this.costs[this.menuIndex]) {
                            this.buyReady = false;
                        } else {
                            this.buyReady = true;
                        }
                        if (this.menuIndex == 2 && PlayerSprite.lives >= 2) {
                            this.buyReady = true;
                        }
                        break;
                    }
                    setState(STATE_GAME);
                    this.menuIndex = 0;
                    break;
                case -4:
                    moveCursorDown(this.menuLabels.length - 1, 0);
                    break;
                case -3:
                    moveCursorUp(0, this.menuLabels.length - 1);
                    break;
                default:
                    break;
            }
        } else {
            switch (keyState[0]) {
                case -6:
                case -5:
                case 53:
                    switch (this.shopRow) {
                        case 0:
                            switch (this.menuIndex) {
                                case 0:
                                case 1:
                                    // Health items charge only while health is below maximum, then
                                    // add 100 or 200 and clamp to maxHp[picId]. Example: hp 950 of
                                    // 1000 with item 0 pays 5000 and ends at 1000.
                                    if (player.hp < player.maxHp[player.picId]) {
                                        player.addMoney(-this.costs[this.menuIndex]);
                                    }
                                    player.hp += this.prices[this.menuIndex];
                                    if (player.hp >= player.maxHp[player.picId]) {
                                        player.hp = player.maxHp[player.picId];
                                    }
                                    setState(STATE_SHOP);
                                    this.buyReady = true;
                                    break;
                                case 2:
                                    // Lives are capped at 2 and bombStock at 5. At the cap the
                                    // confirmation still closes, without charging.
                                    if (PlayerSprite.lives < 2) {
                                        player.addMoney(-this.costs[this.menuIndex]);
                                        PlayerSprite.lives++;
                                    }
                                    setState(STATE_SHOP);
                                    this.buyReady = true;
                                    break;
                                case 3:
                                    if (Sprite.bombStock < 5) {
                                        player.addMoney(-this.costs[this.menuIndex]);
                                        Sprite.bombStock += this.prices[this.menuIndex];
                                    }
                                    // player.bombs is copied from Sprite.bombStock whether or not
                                    // a bomb was bought.
                                    player.bombs = Sprite.bombStock;
                                    setState(STATE_SHOP);
                                    this.buyReady = true;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                            setState(STATE_SHOP);
                            this.buyReady = true;
                            this.shopRow = 0;
                            this.menuIndex = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                case -4:
                    this.shopRow = 1;
                    break;
                case -3:
                    this.shopRow = 0;
                    break;
                default:
                    break;
            }
        }
        keyReleased(0);
    }

    /**
     * Main menu bar: a black band with two rows of the scrolling strip image, the two-frame cursor
     * sprite above the selected item at x menuIndex * 32 + 15, and five 23 by 10 item labels from
     * spriteImages[7]. The selected item is cut from rows 0 to 49 of that image and the others
     * from rows 50 to 99.
     */
    public void paintMenuBar(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 165, 176, 17);
        for (int idx = 0; idx < 2; idx++) {
            for (int idy = 0; idy < (176 / spriteImages[6].getWidth()) + 1; idy++) {
                graphics.drawImage(spriteImages[6], (idy * spriteImages[6].getWidth()) - this.bgScroll, (idx * 18) + 208 - 44, 20);
            }
        }
        resources.drawClip(graphics, this.frame * 22, 0, 22, 31, (this.menuIndex * 32) + 15, 137, spriteSheet);
        for (int idx = 0; idx < 5; idx++) {
            if (idx == this.menuIndex) {
                resources.drawClip(graphics, 0, idx * 10, 23, 10, (idx * 32) + 15, 168, spriteImages[7]);
            } else {
                resources.drawClip(graphics, 0, (idx * 10) + 50, 23, 10, (idx * 32) + 15, 168, spriteImages[7]);
            }
        }
    }

    /**
     * Menu animation: the strip scrolls 10 pixels per frame, wrapping at its width, and the cursor
     * sprite alternates frames 0 and 1.
     */
    public void updateTicker() {
        this.bgScroll += 10;
        if (this.bgScroll >= spriteImages[6].getWidth()) {
            this.bgScroll = 0;
        }
        if (this.frame < 1) {
            this.frame++;
        } else {
            this.frame = 0;
        }
    }

    /**
     * Shared by the about and help pages and the pause help page: fixed background bars, a
     * heading, and creditLines 18 pixels apart from y 44. The heading is labels[32] for
     * SCENE_ABOUT and labels[9] otherwise. During a game scene is still SCENE_START, so the pause
     * help uses labels[9].
     */
    private void paintCredits(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(536579);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(745984);
        for (int idx = 0; idx < 2; idx++) {
            graphics.fillRect(0, (idx * 6) + 26, 176, 5);
        }
        graphics.setColor(604931);
        graphics.fillRect(127, 190, 7, 18);
        graphics.setColor(543488);
        graphics.fillRect(143, 180, 7, 28);
        graphics.setColor(745984);
        graphics.fillRect(159, 170, 7, 38);
        graphics.setColor(16777215);
        if (this.scene == SCENE_ABOUT) {
            graphics.drawString(GameResources.labels[32], 88, 6, 17);
        } else {
            graphics.drawString(GameResources.labels[9], 88, 6, 17);
        }
        graphics.setColor(16777215);
        for (int idx = 0; idx < this.creditLines.length; idx++) {
            graphics.drawString(this.creditLines[idx], 7, (idx * 18) + 44, 20);
        }
        graphics.setColor(16777215);
        graphics.drawString("\u041d\u0430\u0437\u0430\u0434", 146, 187, 20);
    }

    private void paintSoundScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        resources.drawText(graphics, GameResources.labels[3], 54, 30, 20);
        resources.drawText(graphics, GameResources.labels[4], 3, 205, 36);
        resources.drawText(graphics, GameResources.labels[5], 173, 205, 40);
        if (this.musicOn) {
            resources.drawText(graphics, GameResources.labels[6], 100, 30, 20);
        } else {
            resources.drawText(graphics, GameResources.labels[7], 100, 30, 20);
        }
    }

    private void paintExitPrompt(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        resources.drawText(graphics, GameResources.labels[8], 69, 30, 20);
        resources.drawText(graphics, GameResources.labels[1], 3, 205, 36);
        resources.drawText(graphics, GameResources.labels[2], 173, 205, 40);
    }

    /**
     * Appends one row at drawIndex. The pool sizes keep collectDrawItems at 42 rows per frame at
     * most, within the 60 rows of drawList.
     */
    public void addDrawItem(int index, int kind, int depth) {
        this.drawList[this.drawIndex][0] = index;
        this.drawList[this.drawIndex][1] = kind;
        this.drawList[this.drawIndex][2] = depth;
        this.drawIndex++;
    }

    /**
     * Rebuilds the draw order each frame from the visible, live player, enemies, mines, effect,
     * crates and fires, tagging each with its kind and a depth. As passed below, the player and
     * enemies use posX as depth and the others use posY. Shots and explosions are not listed.
     */
    public void collectDrawItems() {
        try {
            this.drawIndex = 0;
            if (player.isAlive() && player.isInside(player.posY, player.posX)) {
                addDrawItem(0, 0, player.posX);
            }
            for (int idx = 0; idx < enemies.length; idx++) {
                if (enemies[idx].isAlive() && enemies[idx].isOnScreen()) {
                    addDrawItem(idx, 1, enemies[idx].posX);
                }
            }
            for (int idx = 0; idx < mines.length; idx++) {
                if (mines[idx].isActive() && mines[idx].isOnScreen(mines[idx].posX - cameraX, mines[idx].posY - cameraY)) {
                    addDrawItem(idx, 2, mines[idx].posY);
                }
            }
            if (effect.isAlive() && effect.isOnScreen(effect.posX - cameraX, effect.posY - cameraY)) {
                addDrawItem(0, 3, effect.posY);
            }
            for (int idx = 0; idx < crates.length; idx++) {
                if (!crates[idx].isFinished() && crates[idx].isOnScreen(crates[idx].posX - cameraX, crates[idx].posY - cameraY)) {
                    addDrawItem(idx, 4, crates[idx].posY);
                }
            }
            for (int idx = 0; idx < fires.length; idx++) {
                if (fires[idx].isActive() && fires[idx].isOnScreen(fires[idx].posX - cameraX, fires[idx].posY - cameraY)) {
                    addDrawItem(idx, 5, fires[idx].posY);
                }
            }
            // drawCount fixes the list length. The exchange sort below orders rows by ascending
            // depth, so lower values are drawn first and end up underneath. Rows are swapped
            // column by column with XOR, which works because idx and idy always differ.
            this.drawCount = this.drawIndex;
            //按深度排序
            for (int idx = 0; idx < this.drawCount - 1; idx++) {
                for (int idy = idx + 1; idy < this.drawCount; idy++) {
                    if (this.drawList[idx][2] > this.drawList[idy][2]) {
                        for (int col = 0; col < this.drawList[idx].length; col++) {
                            this.drawList[idx][col] ^= this.drawList[idy][col];
                            this.drawList[idy][col] ^= this.drawList[idx][col];
                            this.drawList[idx][col] ^= this.drawList[idy][col];
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("TaxisUpdate err: " + ex + ",tolength :" + this.drawCount);
        }
    }

    //场景上物体
    private void paintDrawItems(Graphics graphics) {
        // Draws the sorted list. Each kind re-checks its own state because the row holds only a
        // pool index. The playerShots, enemyShots and explosions pools are drawn after the list, so
        // they always appear above it.
        for (int idx = 0; idx < this.drawCount; idx++) {
            switch (this.drawList[idx][1]) {
                // Kind 0 is the player. Without savedState it is drawn only while Sprite.frozen is
                // false and seqValue is 0, with its extra layer only on map levels. With
                // savedState only the body is drawn.
                case 0:
                    if (player.isAlive()) {
                        if (player.savedState == null) {
                            if (!Sprite.frozen && player.seqValue == 0) {
                                player.drawBody(graphics);
                                if (resources.levelTypes[levelIndex] != 1) {
                                    player.paint(graphics);
                                }
                            }
                            break;
                        }
                        player.drawBody(graphics);
                    }
                    break;
                case 1:
                    if (enemies[this.drawList[idx][0]].isAlive() && enemies[this.drawList[idx][0]].isOnScreen()) {
                        enemies[this.drawList[idx][0]].drawBody(graphics);
                    }
                    break;
                case 2:
                    if (mines[this.drawList[idx][0]].isActive() && mines[this.drawList[idx][0]].isOnScreen(mines[this.drawList[idx][0]].posX - cameraX, mines[this.drawList[idx][0]].posY - cameraY)) {
                        mines[this.drawList[idx][0]].render(graphics);
                    }
                    break;
                // Kind 3, the effect, also gets the bobbing text 47 pixels above it.
                case 3:
                    if (effect.isAlive() && effect.isOnScreen(effect.posX - cameraX, effect.posY - cameraY)) {
                        effect.draw(graphics);
                        paintFloatText(graphics, effect.posX, effect.posY - 47, 0);
                    }
                    break;
                case 4:
                    if (!crates[this.drawList[idx][0]].isFinished()) {
                        crates[this.drawList[idx][0]].render(graphics);
                    }
                    break;
                case 5:
                    if (fires[this.drawList[idx][0]].isActive() && fires[this.drawList[idx][0]].isOnScreen(fires[this.drawList[idx][0]].posX - cameraX, fires[this.drawList[idx][0]].posY - cameraY)) {
                        fires[this.drawList[idx][0]].render(graphics);
                    }
                    break;
                default:
                    break;
            }
        }
        for (int idx = 0; idx < playerShots.length; idx++) {
            if (playerShots[idx].isActive()) {
                playerShots[idx].draw(graphics);
            }
        }
        for (int idx = 0; idx < enemyShots.length; idx++) {
            if (enemyShots[idx].isActive()) {
                enemyShots[idx].draw(graphics);
            }
        }
        for (int idx = 0; idx < explosions.length; idx++) {
            if (explosions[idx].isActive()) {
                explosions[idx].draw(graphics);
            }
        }
    }

    /**
     * Logic of STATE_GAME by phase. Play runs the world and the level-end and death checks, pause
     * runs the panel animation, clear advances the level, and the sweep and banner run their
     * timers. Other phases have no per-frame logic.
     */
    private void updateByStage() {
        switch (phase) {
            case 0:
                // Set by the wave sweep. Kills every alive EnemySprite on screen with 2000 damage
                // and clears all enemyShots, once.
                if (this.resetPending) {
                    for (int idx = 0; idx < enemies.length; idx++) {
                        if (enemies[idx].isOnScreen() && enemies[idx].isAlive()) {
                            enemies[idx].changeHealth(-2000, false);
                        }
                    }
                    for (int idx = 0; idx < enemyShots.length; idx++) {
                        enemyShots[idx].activeFlag = 0;
                    }
                    this.resetPending = false;
                }
                updateWorld();
                resetCounters();
                updateFail();
                break;
            case 1:
                switch (this.subState) {
                    // Opening: winChunk rises 5 per frame until it passes 50, after 11 frames, and
                    // then the full panel shows. Closing: winParamA and winParamC fall by 5 and
                    // winParamB rises; when winParamA reaches 0, 10 frames after closing began,
                    // subState 1 returns to play on the next frame.
                    case 0:
                        if (this.winPhase == 0) {
                            this.winChunk += 5;
                            this.winY -= 5;
                            if (this.winChunk > 50) {
                                this.winPhase = 1;
                            }
                        }
                        if (this.winPhase == 2) {
                            this.winParamB += 5;
                            this.winParamA -= 5;
                            this.winParamC -= 5;
                        }
                        if (this.winParamA <= 0) {
                            this.subState = 1;
                        }
                        return;
                    case 1:
                        setStage(PHASE_PLAY);
                        this.subState = 0;
                        return;
                    case 4:
                        setStage(PHASE_QUIT);
                        this.subState = 0;
                        return;
                    default:
                        return;
                }
            case 2:
                advanceLevel();
                break;
            case 5:
                updateSweep();
                break;
            case 9:
                updateResult();
                break;
            default:
                break;
        }
    }

    /**
     * Runs right after levelIndex++: entering level 3, 4, 7, 8 or 11 clears player.initialized.
     */
    private void clearBombFlag() {
        switch (levelIndex) {
            case 3:
            case 4:
            case 7:
            case 8:
            case 11:
                player.initialized = false;
                break;
            default:
                break;
        }
    }

    /**
     * Runs on every play frame: counts the frame in resources.roundCount and puts the pause
     * animation back at its start.
     */
    private void resetCounters() {
        resources.roundCount++;
        this.winChunk = 0;
        this.winY = 0;
        this.winPhase = 0;
        this.winParamB = 0;
        this.winParamA = 50;
        this.winParamC = 50;
    }

    /**
     * Order within a frame: the scheduled spawns and the player come first, then enemies, shots,
     * explosions and crates, then the enemy schedule, and the camera last, so the next paint uses
     * the moved view. aliveEnemies is counted before spawnWave adds new enemies, so a fresh spawn
     * is counted from the next frame.
     */
    public void updateWorld() {
        // levelTypes 1 marks the scrolling levels. Effect, gate, fire, mine and scheduled
        // spawns run only on map levels. On scrolling levels the camera moves by itself instead of
        // following input.
        if (resources.levelTypes[levelIndex] != 1) {
            if (effect.isAlive()) {
                effect.tickFrame();
            }
            updateBossStage();
            for (int idx = 0; idx < fires.length; idx++) {
                if (fires[idx].isActive()) {
                    fires[idx].update();
                }
            }
            for (int idx = 0; idx < mines.length; idx++) {
                if (mines[idx].isActive()) {
                    mines[idx].tick();
                }
            }
            spawnDueFire();
            spawnDueMine();
        }
        if (player.savedState == null && !Sprite.frozen) {
            player.advanceSequence();
        }
        spawnDueCrate();
        if (player.isAlive()) {
            player.update();
            if (player.savedState == null && resources.levelTypes[levelIndex] != 1) {
                player.nextFrame();
            }
        }
        // Every enemy slot gets checkOffScreen, alive or not, before the live ones tick.
        for (int idx = 0; idx < enemies.length; idx++) {
            enemies[idx].checkOffScreen();
        }
        this.aliveEnemies = 0;
        for (int idx = 0; idx < enemies.length; idx++) {
            if (enemies[idx].isAlive()) {
                enemies[idx].tick();
                this.aliveEnemies++;
            }
        }
        for (int idx = 0; idx < playerShots.length; idx++) {
            if (playerShots[idx].isActive()) {
                playerShots[idx].fire();
            }
        }
        for (int idx = 0; idx < enemyShots.length; idx++) {
            if (enemyShots[idx].isActive()) {
                enemyShots[idx].fire();
            }
        }
        for (int idx = 0; idx < explosions.length; idx++) {
            if (explosions[idx].isActive()) {
                explosions[idx].update();
            }
        }
        for (int idx = 0; idx < crates.length; idx++) {
            if (!crates[idx].isFinished()) {
                crates[idx].advanceAnimation();
            }
        }
        checkBossAlert();
        spawnWave();
        for (byte idx = 0; idx < this.enemyTable.length; idx++) {
            updateEnemyEntry(idx);
        }
        if (resources.levelTypes[levelIndex] == 1) {
            scrollWorld();
        } else {
            handleMoveInput();
            updateCamera();
            clampCamera();
        }
    }

    /**
     * Collision queries return the first live object of their pool whose hit test accepts
     * positions, or null. The margin differs by pool: enemies use hitSizes[picId], mines 10, the
     * gate 6, and the player, fires and crates 0.
     */
    public EnemySprite findEnemyAt(int[] positions) {
        for (int idx = 0; idx < enemies.length; idx++) {
            if (enemies[idx].isAlive() && enemies[idx].hits(positions, 0, enemies[idx].hitSizes[enemies[idx].picId])) {
                return enemies[idx];
            }
        }
        return null;
    }

    public Hud findMineAt(int[] positions) {
        for (int idx = 0; idx < mines.length; idx++) {
            if (mines[idx].isActive() && mines[idx].overlaps(positions, 0, 10)) {
                return mines[idx];
            }
        }
        return null;
    }

    public static PlayerSprite findPlayerAt(int[] positions) {
        if (player.isAlive() && player.hits(positions, 0, 0)) {
            return player;
        }
        return null;
    }

    public FireSprite findFireAt(int[] positions) {
        for (int idx = 0; idx < fires.length; idx++) {
            if (fires[idx].isActive()) {
                switch (fires[idx].spriteType) {
                    case 0:
                        // Type 0 fires only count while visible.
                        if (fires[idx].overlaps(positions, 0, 0) && fires[idx].burning) {
                            return fires[idx];
                        }
                        break;
                    default:
                        if (fires[idx].overlaps(positions, 0, 0)) {
                            return fires[idx];
                        }
                        break;
                }
            }
        }
        return null;
    }

    public Effect findGateAt(int[] positions) {
        if (effect.isAlive() && effect.overlaps(positions, 0, 6)) {
            return effect;
        }
        return null;
    }

    public Trigger findCrateAt(int[] positions) {
        for (int idx = 0; idx < crates.length; idx++) {
            if (!crates[idx].isFinished() && crates[idx].overlaps(positions, 0, 0)) {
                return crates[idx];
            }
        }
        return null;
    }

    /**
     * Keeps the right edge of the view inside the map; the left edge and y are clamped in
     * updateCamera.
     */
    public void clampCamera() {
        if (cameraX + 176 > resources.mapWidth) {
            cameraX = resources.mapWidth - 176;
        }
    }

    /**
     * Scrolling-level background: the slot 0 tile is stacked down the screen starting one tile
     * above the top and shifted by tileOffset, so it appears to move down without gaps. Example:
     * tileSize 64 draws 208 / 64 + 2 = 5 copies from y -64 + tileOffset.
     */
    private void paintSkyTiles(Graphics graphics) {
        for (int idx = 0; idx < (208 / tileSize) + 2; idx++) {
            graphics.drawImage(spriteImages[0], 0, ((idx - 1) * tileSize) + this.tileOffset, 20);
        }
    }

    /**
     * Moves the view up 4 pixels per frame while cameraY is not negative and carries the player
     * with it, since player.posX changes with cameraY. Player shots and explosions move by 4,
     * while enemy shots gain 1. Example: from the starting cameraY of 1072 the view stops after
     * 269 frames, about 19 s.
     */
    public void scrollWorld() {
        this.tileOffset += 4;
        if (this.tileOffset >= tileSize) {
            this.tileOffset = 0;
        }
        if (cameraY >= 0) {
            cameraY -= 4;
            player.posX -= 4;
        }
        for (int idx = 0; idx < playerShots.length; idx++) {
            playerShots[idx].posY -= 4;
        }
        for (int idx = 0; idx < enemyShots.length; idx++) {
            enemyShots[idx].posY++;
        }
        for (int idx = 0; idx < explosions.length; idx++) {
            explosions[idx].posY -= 4;
        }
    }

    /**
     * Draws one game frame: the background (sky tiles, or the map and its overlay), the sorted
     * objects, and on map levels the cover pass. Then come the HUD, the slide-in label and the
     * enemy-clear marker, plus the countdown label on special levels. collectDrawItems runs in
     * paint, so the order reflects positions after the frame's update.
     */
    public void paintWorld(Graphics graphics) {
        collectDrawItems();
        if (resources.levelTypes[levelIndex] == 1) {
            paintSkyTiles(graphics);
            paintDrawItems(graphics);
        } else {
            resources.drawMap(graphics);
            resources.drawOverlay(graphics);
            paintDrawItems(graphics);
            paintSprites(graphics);
        }
        paintHud(graphics);
        paintFlash(graphics);
        paintBlink(graphics);
        if (isSpecialLevel()) {
            paintCountdown(graphics);
        }
    }

    /**
     * Collects rectangles for the player and every visible active shot with resources.markCover,
     * then calls drawCover at each stored position. The player's rectangle is 34 by 40, or 30 by
     * 80 with savedState, at playerX and playerY plus the player's offsets.
     */
    private void paintSprites(Graphics graphics) {
        resources.coverCount = 0;
        if (player.savedState == null) {
            resources.markCover(this.playerX + player.posXOffset, this.playerY + player.posYOffset, 34, 40);
        } else {
            resources.markCover(this.playerX + player.posXOffset, this.playerY + player.posYOffset, 30, 80);
        }
        for (int idx = 0; idx < playerShots.length; idx++) {
            if (playerShots[idx].isOnScreen(playerShots[idx].posX - cameraX, playerShots[idx].posY - cameraY) && playerShots[idx].isActive()) {
                resources.markCover(playerShots[idx].posX, playerShots[idx].posY, playerShots[idx].spriteWidth, playerShots[idx].spriteHeight);
            }
        }
        for (int idx = 0; idx < enemyShots.length; idx++) {
            if (enemyShots[idx].isOnScreen(enemyShots[idx].posX - cameraX, enemyShots[idx].posY - cameraY) && enemyShots[idx].isActive()) {
                resources.markCover(enemyShots[idx].posX, enemyShots[idx].posY, enemyShots[idx].spriteWidth, enemyShots[idx].spriteHeight);
            }
        }
        for (int idx = 0; idx < resources.coverCount; idx++) {
            resources.drawCover(graphics, resources.coverXs[idx], resources.coverYs[idx]);
        }
    }

    /**
     * Maps the held key to moveDir: right or 6 gives 4, left or 4 gives 3, down or 8 gives 2, and
     * up or 2 gives 1. No key gives 0 and keeps moveDirPrev so updateCamera can finish easing; any
     * other key leaves both unchanged.
     */
    public void handleMoveInput() {
        switch (keyState[0]) {
            case -4:
            case 54:
                setMoveTarget(4, 0, true);
                this.moveDir = 4;
                this.moveDirPrev = 4;
                break;
            case -3:
            case 52:
                setMoveTarget(-4, 0, true);
                this.moveDir = 3;
                this.moveDirPrev = 3;
                break;
            case -2:
            case 56:
                setMoveTarget(0, 4, true);
                this.moveDir = 2;
                this.moveDirPrev = 2;
                break;
            case -1:
            case 50:
                setMoveTarget(0, -4, true);
                this.moveDir = 1;
                this.moveDirPrev = 1;
                break;
            case 0:
                setMoveTarget(0, 0, false);
                this.moveDir = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Snapshots the player's position for the camera logic, posY into playerX and posX into
     * playerY, matching scrollWorld, which moves posX together with cameraY. speedStep becomes
     * twice the player's speed.
     */
    private void setMoveTarget(int dx, int dy, boolean moving) {
        this.playerX = player.posY;
        this.playerY = player.posX;
        this.speedStep = player.speed << 1;
    }

    /**
     * Computes the next view position from moveDir and the playerX, playerY snapshot, clamps it to
     * the map, then applies it. Moving up keeps the player 160 pixels below the top, left 70 from
     * the left edge and right 70 from the right edge; moving down does not scroll. After release
     * the view keeps easing 2 pixels per frame in moveDirPrev's direction until the player is 175
     * from the top or 90 from the side.
     */
    private void updateCamera() {
        int chunk = 0;
        int nextY = cameraY;
        int nextX = cameraX;
        int step = 2;
        switch (this.moveDir) {
            case 0:
                switch (this.moveDirPrev) {
                    case 1:
                        if (this.playerY - cameraY < 175) {
                            nextY -= step;
                            break;
                        }
                        this.moveDirPrev = 0;
                        break;
                    case 3:
                        if (this.playerX - cameraX < 90) {
                            nextX -= step;
                            break;
                        }
                        this.moveDirPrev = 0;
                        break;
                    case 4:
                        if (Math.abs(this.playerX - (cameraX + 176)) < 90) {
                            nextX += step;
                            break;
                        }
                        this.moveDirPrev = 0;
                        break;
                    default:
                        break;
                }
                break;
            // When the upward target is more than two speedSteps away and the view is not at the
            // top, the view moves by speedStep instead of snapping. Example: speedStep 6, cameraY
            // 500 and playerY 640 give target 480 and a gap of 20 > 12, so cameraY becomes 494,
            // then 488, then snaps to 480.
            case 1:
                if (this.playerY - cameraY < 160) {
                    if (cameraY - (this.playerY - 160) > this.speedStep << 1 && cameraY != 0 && nextY > 0) {
                        chunk = 1;
                        break;
                    }
                    nextY = this.playerY - 160;
                    nextX = cameraX;
                    chunk = 0;
                }
                break;
            case 3:
                if (this.playerX - cameraX < 70) {
                    nextX = this.playerX - 70;
                    nextY = cameraY;
                }
                break;
            case 4:
                if (Math.abs(this.playerX - (cameraX + 176)) < 70) {
                    nextX = this.playerX - 106;
                    nextY = cameraY;
                }
                break;
            default:
                break;
        }
        // Clamps to 0 through mapWidth - 176 and 0 through mapHeight - 192. The stepped path below
        // does not use these values.
        if (nextX < 0) {
            nextX = 0;
        } else if (nextX + 176 > resources.mapWidth) {
            nextX = resources.mapWidth - 176;
        }
        if (nextY < 0) {
            nextY = 0;
        } else if (nextY + 192 > resources.mapHeight) {
            nextY = resources.mapHeight - 192;
        }

        // While all five of the first enemy slots are alive on screen, vertical scrolling is held
        // and only x moves. Otherwise a stepped move subtracts speedStep, and in the normal case
        // both clamped values are taken.
        if (checkAllEnemiesReady()) {
            cameraX = nextX;
        } else if (chunk != 0) {
            cameraY -= this.speedStep;
        } else {
            cameraY = nextY;
            cameraX = nextX;
        }
    }

    /**
     * Pool helper: takes the first free slot, initialises it and returns true, or returns false
     * with nothing created when every slot is busy. The fire, explosion and mine helpers below
     * work the same way.
     */
    public boolean spawnCrate(byte type, int x, int y) {
        for (byte crateIndex = 0; crateIndex < crates.length; crateIndex++) {
            if (crates[crateIndex].isFinished()) {
                crates[crateIndex].setup(type, x, y);
                return true;
            }
        }
        return false;
    }

    /**
     * Fills up to count free slots with the matching entries of xs, ys and kinds. A position that
     * player.isInside rejects is skipped but still counts toward count, so fewer shots may appear.
     * Returns false when the pool runs out first; count must be at least 1, because the first free
     * slot is used before count is checked.
     */
    public boolean spawnPlayerShots(boolean flag, byte type, int[] xs, int[] ys, byte[] kinds, int count) {
        int placed = 0;
        for (int idx = 0; idx < playerShots.length; idx++) {
            if (!playerShots[idx].isActive()) {
                if (player.isInside(xs[placed], ys[placed])) {
                    playerShots[idx].setup(flag, type, xs[placed], ys[placed], kinds[placed]);
                }
                if (++placed >= count) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same as spawnPlayerShots, without the position test.
     */
    public boolean spawnEnemyShots(boolean flag, byte type, int[] xs, int[] ys, byte[] kinds, int count) {
        int placed = 0;
        for (int idx = 0; idx < enemyShots.length; idx++) {
            if (!enemyShots[idx].isActive()) {
                enemyShots[idx].setup(flag, type, xs[placed], ys[placed], kinds[placed]);
                if (++placed >= count) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean spawnFire(int type, int x, int y) {
        for (int idx = 0; idx < fires.length; idx++) {
            if (!fires[idx].isActive()) {
                fires[idx].init((byte) type, x, y);
                return true;
            }
        }
        return false;
    }

    public boolean spawnExplosion(byte type, int x, int y, int z, byte variant) {
        for (byte effectIdx = 0; effectIdx < explosions.length; effectIdx++) {
            if (!explosions[effectIdx].isActive()) {
                explosions[effectIdx].show(type, x, y, z, variant);
                return true;
            }
        }
        return false;
    }

    public boolean spawnMine(byte type, int x, int y) {
        for (int idx = 0; idx < mines.length; idx++) {
            if (!mines[idx].isActive()) {
                mines[idx].start(x, y, type);
                return true;
            }
        }
        return false;
    }

    /**
     * At most one mine per frame, for levels with a mine set. The next entry is due when its y is
     * no more than 10 pixels above the view's top, so entries must be ordered as the camera
     * reaches them. The cursor advances even when spawnMine finds no free slot, and that entry is
     * then dropped.
     */
    private void spawnDueMine() {
        if (this.blockTable[levelIndex] != -1 && this.attachIdx < resources.mineTypes[this.blockTable[levelIndex]].length && resources.mineYs[this.blockTable[levelIndex]][this.attachIdx] >= cameraY - 10) {
            spawnMine(resources.mineTypes[this.blockTable[levelIndex]][this.attachIdx], resources.mineXs[this.blockTable[levelIndex]][this.attachIdx], resources.mineYs[this.blockTable[levelIndex]][this.attachIdx]);
            this.attachIdx++;
        }
    }

    /**
     * Picks the gate entry for levels 2, 6, 10 and 14 and places the gate once, when its y lies
     * from cameraY to cameraY + 192. bossSpawned blocks repeats until resetLevel clears it.
     */
    private void updateBossStage() {
        switch (levelIndex) {
            case 2:
                this.bossStage = 0;
                break;
            case 6:
                this.bossStage = 1;
                break;
            case 10:
                this.bossStage = 2;
                break;
            case 14:
                this.bossStage = 3;
                break;
            default:
                this.bossStage = -1;
                break;
        }
        if (this.bossStage != -1 && resources.gateYs[this.bossStage] <= cameraY + 192 && resources.gateYs[this.bossStage] >= cameraY && !this.bossSpawned) {
            triggerGate((byte) 0, resources.gateXs[this.bossStage], resources.gateYs[this.bossStage]);
        }
    }

    private void spawnDueFire() {
        // Spawns one scheduled fire per frame, due when its y lies in (cameraY, cameraY +
        // 192]. A null table means this set has none.
        if (resources.fireTypes[resources.fireSet] != null && this.spawnIdx < resources.fireTypes[resources.fireSet].length && resources.fireYs[resources.fireSet][this.spawnIdx] <= cameraY + 192
                && resources.fireYs[resources.fireSet][this.spawnIdx] > cameraY) {
            spawnFire(resources.fireTypes[resources.fireSet][this.spawnIdx], resources.fireXs[resources.fireSet][this.spawnIdx], resources.fireYs[resources.fireSet][this.spawnIdx]);
            this.spawnIdx++;
        }
    }

    /**
     * One crate per frame for levels with a crate set; the next entry is due while its y lies in
     * (cameraY - 20, cameraY + 208]. The cursor advances whether or not a free crate slot was
     * found.
     */
    public void spawnDueCrate() {
        if (this.spawnLookup[levelIndex] != -1 && this.crateCursor < resources.crateTypes[this.spawnLookup[levelIndex]].length && resources.crateYs[this.spawnLookup[levelIndex]][this.crateCursor] <= cameraY + 208 && resources.crateYs[this.spawnLookup[levelIndex]][this.crateCursor] > cameraY - 20) {
            spawnCrate(resources.crateTypes[this.spawnLookup[levelIndex]][this.crateCursor], resources.crateXs[this.spawnLookup[levelIndex]][this.crateCursor], resources.crateYs[this.spawnLookup[levelIndex]][this.crateCursor]);
            this.crateCursor++;
        }
    }

    /**
     * Spawns the gate only while the effect object is free, but sets bossSpawned in either case,
     * so a busy effect means no gate for this level.
     */
    public void triggerGate(byte type, int x, int y) {
        if (!effect.isAlive()) {
            effect.spawn(type, x, y);
        }
        this.bossSpawned = true;
    }

    /**
     * Bobbing marker with a label. bobIdx cycles 0 to 4 over the offsets 0, 0, 0, 2, 2, so the
     * pair sits 2 pixels lower for two frames in five. drawFrame gets x and y unchanged, while the
     * strings subtract the camera. Variant 0 picks labels[15] and any other value labels[16].
     */
    public void paintFloatText(Graphics graphics, int x, int y, int variant) {
        if (this.bobIdx < 4) {
            this.bobIdx++;
        } else {
            this.bobIdx = 0;
        }
        resources.drawFrame(graphics, resources.frames[9][11][0], x, y + this.bobOffsets[this.bobIdx], 9);
        graphics.setClip(0, 0, 176, 208);
        if (variant == 0) {
            graphics.setColor(0);
            graphics.drawString(GameResources.labels[15], x - cameraX - 4 + 2, y - cameraY - 14 + this.bobOffsets[this.bobIdx], 20);
            graphics.setColor(16777215);
            graphics.drawString(GameResources.labels[15], x - cameraX - 5 + 2, y - cameraY - 15 + this.bobOffsets[this.bobIdx], 20);
        } else {
            graphics.setColor(0);
            graphics.drawString(GameResources.labels[16], x - cameraX - 4 + 2, y - cameraY - 14 + this.bobOffsets[this.bobIdx], 20);
            graphics.setColor(16777215);
            graphics.drawString(GameResources.labels[16], x - cameraX - 5 + 2, y - cameraY - 15 + this.bobOffsets[this.bobIdx], 20);
        }
    }

    /**
     * Once per level, tracked by spawnedFlag, which resetLevel clears: on levels flagged in
     * winIcons the banner phase starts as soon as cameraY drops below 80.
     */
    public void checkBossAlert() {
        if (!this.spawnedFlag && this.winIcons[levelIndex] != -1 && cameraY < 80) {
            setStage(PHASE_BANNER);
            this.spawnedFlag = true;
        }
    }

    /**
     * Banner timing: resultTimer rises 6 per frame to 132 over 22 frames and is then held at 131,
     * while resultTicks counts 11 more frames before play resumes and both reset.
     */
    public void updateResult() {
        if (this.resultTimer < 131) {
            this.resultTimer += 6;
        } else {
            this.resultTicks++;
            this.resultTimer = 131;
        }
        if (this.resultTicks > this.resultLimit) {
            this.resultTimer = 0;
            this.resultTicks = 0;
            setStage(PHASE_PLAY);
        }
    }

    /**
     * The first two buttonRects groups slide horizontally with resultTimer, one from the left and
     * one from the right, meeting at x 31 and 32 when it reaches 131 (-100 + 131 and 163 - 131).
     * The third group then blinks on even resultTicks.
     */
    public void paintResult(Graphics graphics) {
        for (int idx = 0; idx < this.buttonRects.length - 6; idx += 6) {
            resources.drawClip(graphics, this.buttonRects[idx], this.buttonRects[idx + 1], this.buttonRects[idx + 2], this.buttonRects[idx + 3], this.buttonRects[idx + 4] + (idx < 6 ? this.resultTimer : -this.resultTimer), this.buttonRects[idx + 5], backgroundImages[1]);
        }
        if (this.resultTimer == 131 && this.resultTicks % 2 == 0) {
            resources.drawClip(graphics, this.buttonRects[12], this.buttonRects[13], this.buttonRects[14], this.buttonRects[15], this.buttonRects[16], this.buttonRects[17], backgroundImages[1]);
        }
    }

    /**
     * Boss health bar in the top 8 rows while cameraY is below 55 on flagged levels. For each live
     * enemy with spriteType 10 or more, it draws the frame from backgroundImages[1] and four
     * 1-pixel lines in barColors, hp * 172 / maxHp pixels wide. Example: hp 50 of 200 gives 43
     * pixels.
     */
    public void paintBar(Graphics graphics) {
        if (this.winIcons[levelIndex] != -1 && cameraY < 55) {
            for (int idx = 0; idx < enemies.length; idx++) {
                if (enemies[idx].isAlive() && enemies[idx].spriteType >= 10) {
                    resources.drawClip(graphics, 0, 0, 176, 8, 0, 0, backgroundImages[1]);
                    for (int idy = 0; idy < 4; idy++) {
                        graphics.setClip(0, 0, 176, 8);
                        graphics.setColor(this.barColors[idy]);
                        graphics.fillRect(2, 2 + idy, enemies[idx].hp * 172 / enemies[idx].maxHp[enemies[idx].picId], 1);
                    }
                }
            }
        }
    }

    /**
     * Sweep timing: scrollTimer grows 14 per frame and after 30 frames (420 > 410) returns to play
     * with resetPending set, so the next play frame clears enemies and enemy shots from the
     * screen.
     */
    public void updateSweep() {
        if (this.frame < 1) {
            this.frame++;
        } else {
            this.frame = 0;
        }
        this.scrollTimer += 14;
        if (this.scrollTimer > 410) {
            this.resetPending = true;
            this.scrollTimer = 0;
            setStage(PHASE_PLAY);
        }
    }

    /**
     * Two rows of four wave frames at x cameraX + 25 plus 40 per column, with alternate columns
     * 100 pixels lower, all rising by scrollTimer from below the view.
     */
    public void paintWaves(Graphics graphics) {
        for (int idx = 0; idx < 2; idx++) {
            for (int idy = 0; idy < 4; idy++) {
                resources.drawFrame(graphics, resources.frames[15][idx][this.frame], cameraX + 25 + idy * 40, cameraY + 192 + idx * 110 + 30 + idy % 2 * 100 - this.scrollTimer, 15);
            }
        }
    }

    /**
     * Once the player is dead with hp below 0, idleTimer counts, and game over begins on its 22nd
     * frame counting from 0. Until then no level-end check runs.
     */
    public void updateFail() {
        if (!player.isAlive() && player.hp < 0) {
            if (this.idleTimer++ > 20) {
                setStage(PHASE_GAME_OVER);
            }
            return;
        }
        checkOverTemp();
    }

    /**
     * Level end: when the view is within 20 pixels of the top and no enemy is alive, the player is
     * deactivated and idleTimer counts frames. Special levels also wipe enemy shots every frame,
     * raise the countdown label by 5 while idleTimer is 10 to 40 (from 208 to 53) and clear after
     * 40. Other levels clear at 25.
     */
    private void checkOverTemp() {
        try {
            if (cameraY <= 20 && this.aliveEnemies == 0) {
                player.active = false;
                this.idleTimer++;
                if (isSpecialLevel()) {
                    for (int idx = 0; idx < enemyShots.length; idx++) {
                        enemyShots[idx].activeFlag = 0;
                    }
                    if (this.idleTimer >= 10 && this.idleTimer <= 40) {
                        if (this.headY > 47) {
                            this.headY -= 5;
                        }
                    } else if (this.idleTimer > 40) {
                        keyReleased(0);
                        setStage(PHASE_CLEAR);
                    }
                } else if (this.idleTimer >= 25) {
                    keyReleased(0);
                    setStage(PHASE_CLEAR);
                }
            }
            // While savedState is set on levels 0, 1, 5 and 12, the player is dismounted once
            // cameraY drops below that level's tempLimits value.
            if (player.savedState != null) {
                switch (levelIndex) {
                    case 0:
                        this.limitIndex = 0;
                        break;
                    case 1:
                        this.limitIndex = 1;
                        break;
                    case 5:
                        this.limitIndex = 2;
                        break;
                    case 12:
                        this.limitIndex = 3;
                        break;
                    default:
                        this.limitIndex = -1;
                        break;
                }
                if (cameraY < this.tempLimits[this.limitIndex]) {
                    player.leaveMount();
                }
            }
        } catch (Exception ex) {
            System.out.println("OverTemp error : " + ex);
        }
    }

    /**
     * After a cleared level: the last level, 14, shows the story instead. Otherwise the old
     * level's crates and mines are freed, levelIndex moves on, the music stops and loading starts
     * for the new level.
     */
    private void advanceLevel() {
        try {
            if (levelIndex == 14) {
                this.noSkip = false;
                resetLevel();
                setStage(PHASE_STORY);
                return;
            }
            clearCratesAndMines();
            resetLevel();
            levelIndex++;
            clearBombFlag();
            if (this.musicOn) {
                setMusic(false);
            }
            resources.setLoadState(1);
            setState(STATE_LOADING);
        } catch (Exception ex) {
            System.out.println("winUpdate err: " + ex);
        }
    }

    /**
     * Back to the start of a level: spawn cursors, boss and banner flags, camera, phase, menu
     * cursor and level-end timers return to their initial values, resources.loadState to 0, and
     * spriteImages slot 1 is freed for the next picture.
     */
    private void resetLevel() {
        enemyCount = 0;
        this.crateCursor = 0;
        this.spawnIdx = 0;
        this.bossSpawned = false;
        this.attachIdx = 0;
        player.seqIndex = 0;
        player.seqValue = 0;
        cameraY = 0;
        cameraX = 0;
        phase = PHASE_PLAY;
        this.menuIndex = 0;
        this.idleTimer = 0;
        this.headY = 208;
        this.loadProgress = 0;
        player.pausing = false;
        resources.loadState = 0;
        this.spawnedFlag = false;
        spriteImages[1] = null;
        System.gc();
    }

    private void clearCratesAndMines() {
        for (int idx = 0; idx < crates.length; idx++) {
            crates[idx].active = 0;
        }
        for (int idx = 0; idx < mines.length; idx++) {
            mines[idx].active = 0;
        }
    }

    /**
     * New-game values: no extra lives, 3 bombs, no money, and fieldFlag cleared so startLevel
     * rebuilds the pools.
     */
    private void resetPlayerStats() {
        this.fieldFlag = false;
        player.initialized = false;
        PlayerSprite.lives = 0;
        Sprite.bombStock = 3;
        Sprite.money = 0;
        resources.loadState = 0;
    }

    /**
     * Drops every pool object and the effect, but not the player. Any pool access fails until
     * initObjects runs again, so fieldFlag must be false by then.
     */
    private void clearObjects() {
        for (int idx = 0; idx < enemies.length; idx++) {
            enemies[idx] = null;
        }
        for (int idx = 0; idx < playerShots.length; idx++) {
            playerShots[idx] = null;
        }
        for (int idx = 0; idx < enemyShots.length; idx++) {
            enemyShots[idx] = null;
        }
        for (int idx = 0; idx < fires.length; idx++) {
            fires[idx] = null;
        }
        for (int idx = 0; idx < explosions.length; idx++) {
            explosions[idx] = null;
        }
        effect = null;
        for (int idx = 0; idx < crates.length; idx++) {
            crates[idx] = null;
        }
        for (int idx = 0; idx < mines.length; idx++) {
            mines[idx] = null;
        }
        System.gc();
    }

    /**
     * Builds the current level after loading. Map levels load the map, start the view at its
     * bottom (mapHeight - 208), place the player 50 pixels above the view's bottom and build the
     * visible tiles; scrolling levels start the view at y 1072. Either way loadState becomes 3,
     * which updateLoading turns into the dialog on the next frame.
     */
    public void startLevel() {
        try {
            if (!this.fieldFlag) {
                initObjects();
                this.fieldFlag = true;
            }
            if (resources.levelTypes[levelIndex] != 1) {
                resources.loadMap();
                this.playerY = cameraY = resources.mapHeight - 208;
                player.spawn(88, (cameraY + 208) - 50, (byte) 0, (byte) 0, (byte) 0, (byte) 2);
                resources.viewX = cameraX;
                resources.viewY = cameraY;
                // Visible tile range in 32-pixel tiles. Example: cameraX 0 and cameraY 800 give
                // columns 0 to 5 and rows 25 to 31.
                resources.buildTiles(cameraX / 32, cameraY / 32, (cameraX + 176) / 32, (cameraY + 192) / 32);
            } else {
                cameraY = 1072;
                this.playerY = 1072;
                cameraX = 0;
                this.playerX = 0;
                player.spawn(88, (cameraY + 208) - 50, (byte) 1, (byte) 0, (byte) 0, (byte) 2);
                player.autoFacing = true;
            }
            resources.loadState = 3;
        } catch (Exception ex) {
            System.out.println("createGame error :   " + ex);
        }
    }

    public void spawnWave() {
        try {
            // Walks the level's enemy list in order and stops at the first entry whose y is less
            // than cameraY - 10, or at the first that finds all six slots busy; that one waits for
            // a later frame. Entries must therefore be listed in the order the upward-moving
            // camera reaches them. enemyCount is a byte, so at most 127 entries can be reached.
            if (enemyCount < resources.enemyTypes.length) {
                do {
                    if (resources.enemyYs[enemyCount] < cameraY - 10) {
                        return;
                    }
                    if (spawnEnemyFromTable(enemyCount)) {
                        enemyCount++;
                    } else {
                        return;
                    }
                } while (enemyCount < resources.enemyTypes.length);
            }
        } catch (Exception ex) {
            System.out.println("gameControl err: " + ex + ",enemy_count : " + enemyCount);
        }
    }

    /**
     * Puts enemy list entry enemyIndex into the first slot whose busy flag is 0, or returns false
     * when all six are busy.
     */
    public boolean spawnEnemyFromTable(byte enemyIndex) {
        for (byte slot = 0; slot < this.enemyTable.length; slot++) {
            if (this.enemyTable[slot][4] == 0) {
                setEnemyEntry(slot, enemyIndex);
                return true;
            }
        }
        return false;
    }

    /**
     * True only when each of enemies[0] to enemies[4] is alive and on screen; the other five slots
     * are not counted.
     */
    public boolean checkAllEnemiesReady() {
        int count = 0;
        for (int idx = 0; idx < 5; idx++) {
            if (enemies[idx].isAlive() && enemies[idx].isOnScreen()) {
                count++;
            }
        }
        if (count >= 5) {
            return true;
        }
        return false;
    }

    /**
     * Turns a busy slot into enemies. Mode 0 spawns once at the entry's own position and frees the
     * slot. Mode 1 spawns at a view edge whenever the frame counter reaches the interval, and
     * frees the slot once spawnCounter reaches spawnLimit or the entry's y is at or below the
     * view's bottom edge. With spawnLimit at 0 the slot is freed on its first pass.
     */
    public void updateEnemyEntry(byte idx) {
        if (this.enemyTable[idx][4] != 0) {
            switch (this.enemyTable[idx][0]) {
                case 0:
                    spawnEnemyEntry(idx);
                    this.enemyTable[idx][4] = 0;
                    break;
                case 1:
                    // With the interval at 0, as initObjects leaves it, counter >= 0 always holds,
                    // so every pass spawns.
                    if (this.enemyTable[idx][2]++ >= this.enemyTable[idx][3]) {
                        spawnEnemyEntry(idx);
                        this.enemyTable[idx][2] = 0;
                    }
                    if (this.spawnCounter++ < this.spawnLimit && resources.enemyYs[this.enemyTable[idx][1]] < cameraY + 192) {
                        break;
                    }
                    this.enemyTable[idx][4] = 0;
                    this.spawnCounter = 0;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Marks the slot busy and copies the entry's mode and direction; the frame counter keeps its
     * old value.
     */
    public void setEnemyEntry(byte slot, byte enemyIndex) {
        this.enemyTable[slot][1] = enemyIndex;
        this.enemyTable[slot][0] = resources.enemyModes[enemyIndex];
        this.enemyTable[slot][4] = 1;
        this.enemyTable[slot][5] = resources.enemyDirs[enemyIndex];
    }

    /**
     * Creates one enemy for a slot in the first free enemy slot, or nothing if all ten are alive.
     * Mode 0 uses the entry's stored x and y. Other modes enter from the edge given by the
     * direction (0 right, 2 bottom, 4 left, 6 top) and keep the entry's other coordinate; any
     * other direction spawns at (0, 0).
     */
    public void spawnEnemyEntry(byte slot) {
        int x = 0;
        int y = 0;
        byte enemySlot = findFreeEnemy();
        if (enemySlot != -1) {
            byte entry = this.enemyTable[slot][1];
            if (this.enemyTable[slot][0] == 0) {
                x = resources.enemyXs[entry];
                y = resources.enemyYs[entry];
            } else {
                switch (this.enemyTable[slot][5]) {
                    case 0:
                        x = cameraX + 176;
                        y = resources.enemyYs[entry];
                        break;
                    case 2:
                        x = resources.enemyXs[entry];
                        y = cameraY + 192;
                        break;
                    case 4:
                        x = cameraX;
                        y = resources.enemyYs[entry];
                        break;
                    case 6:
                        x = resources.enemyXs[entry];
                        y = cameraY;
                        break;
                    default:
                        break;
                }
            }
            enemies[enemySlot].spawn(resources.enemyTypes[entry], x, y, resources.enemyPatterns[entry], resources.enemyDirs[entry], resources.enemyItems[entry]);
        }
    }

    /**
     * Returns the first enemy slot that is not alive, or -1 when all ten are.
     */
    public byte findFreeEnemy() {
        for (byte idx = 0; idx < enemies.length; idx++) {
            if (!enemies[idx].isAlive()) {
                return idx;
            }
        }
        return -1;
    }
}
