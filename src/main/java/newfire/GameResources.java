/*
 * Stores the game's fixed texts, its sprite images with their frame and size tables, the placement
 * tables per level, and the tile map with its drawing and collision queries. setLoadState(1)
 * parses the enemy list of GroundFireCanvas.levelIndex, and loadMap parses that level's map.
 * loadMap must run before any tile query or map drawing, because tileAt reads the map and drawMap
 * draws into the buffer that loadMap creates. The sprite and map helpers subtract the canvas
 * camera to turn world positions into screen positions, while the text helpers draw at screen
 * positions as given.
 */
package newfire;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Texts, images, frame tables, geometry, the tile map and the level tables. Levels are read from
 * /level/N.txt (first line the fire set, then one enemy a line: type x y mode direction path kind,
 * in the order the rising camera meets them) and the maps from /level/mapN.txt (one digit a
 * 32-pixel cell, the tile kinds of MovingSprite).
 */
public class GameResources {

    /**
     * Fixed interface texts, looked up by their position in this array.
     */
    public static final String[] labels = {"\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u043c\u0443\u0437\u044b\u043a\u0443?", "\u0414\u0430", "\u041d\u0435\u0442", "\u041c\u0443\u0437\u044b\u043a\u0430:", "\u0412\u044b\u0431\u043e\u0440", "\u041d\u0430\u0437\u0430\u0434", "\u0412\u043a\u043b.", "\u0412\u044b\u043a\u043b.",
            "\u0412\u044b\u0439\u0442\u0438 \u0438\u0437 \u0438\u0433\u0440\u044b?", "\u041f\u043e\u043c\u043e\u0449\u044c", "\u0418\u0433\u0440\u0430 \u043e\u043a\u043e\u043d\u0447\u0435\u043d\u0430", "\u041c\u0435\u043d\u044e", "\u0418\u0441\u0442\u043e\u0440\u0438\u044f", "\u041a\u043e\u043d\u0435\u0446", "\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u043b\u044e\u0431\u0443\u044e \u043a\u043b\u0430\u0432\u0438\u0448\u0443", "\u041c\u0430\u0433\u0430\u0437\u0438\u043d", "\u0412\u044b\u0445\u043e\u0434",
            "\u0423\u0440\u043e\u0432\u0435\u043d\u044c 1", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c 2", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c 3", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c 4", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c 5", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c 6", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c 7", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c 8",
            "\u0423\u0440\u043e\u0432\u0435\u043d\u044c 9", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c 10", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c 11", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c 12", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c 13", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c 14", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c 15",
            "\u041e\u0431 \u0438\u0433\u0440\u0435", "*", "\u041f\u0440\u0438\u0446\u0435\u043b \u0437\u0430 \u0445\u043e\u0434\u043e\u043c", "\u041f\u0440\u0438\u0446\u0435\u043b \u0432\u043f\u0435\u0440\u0451\u0434", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c \u043f\u0440\u043e\u0439\u0434\u0435\u043d", "\u0417\u0430\u043f\u0430\u0441 \u043f\u043e\u043b\u043e\u043d"};
    /**
     * Two plain lines that contain no '|' breaks.
     */
    public static final String[] titleTexts = {"\u0412\u0440\u0430\u0433 \u043f\u0435\u0440\u0435\u0448\u0451\u043b \u0433\u0440\u0430\u043d\u0438\u0446\u0443.", "\u041e\u0441\u0442\u0430\u043d\u043e\u0432\u0438 \u0435\u0433\u043e, \u0441\u043e\u043b\u0434\u0430\u0442."};
    /**
     * Each entry holds several lines separated by '|', which loadStrings splits apart.
     */
    public static final String[] selectTexts = {"\u041f\u0440\u0438\u0446\u0435\u043b \u043f\u043e\u0432\u043e\u0440\u0430\u0447\u0438\u0432\u0430\u0435\u0442|\u0432\u043c\u0435\u0441\u0442\u0435 \u0441 \u0445\u043e\u0434\u043e\u043c.", "\u041f\u0440\u0438\u0446\u0435\u043b \u0441\u043c\u043e\u0442\u0440\u0438\u0442 \u0432\u043f\u0435\u0440\u0451\u0434,|\u043a\u0443\u0434\u0430 \u0431\u044b \u0442\u044b \u043d\u0438 \u0448\u0451\u043b.", "\u0420\u0435\u0436\u0438\u043c \u0432\u044b\u0431\u0440\u0430\u043d.|\u0412\u043f\u0435\u0440\u0451\u0434!"};
    /**
     * Same '|' line format as selectTexts, with 15 entries, as many as levelTypes has levels.
     */
    public static final String[] dialogTexts = {"\u0428\u0442\u0430\u0431: \u0432\u0440\u0430\u0433 \u0437\u0430\u043d\u044f\u043b \u0434\u043e\u043b\u0438\u043d\u0443.|\u041f\u0440\u043e\u0431\u0435\u0439\u0441\u044f \u043d\u0430 \u0441\u0435\u0432\u0435\u0440.", "\u0428\u0442\u0430\u0431: \u043c\u043e\u0441\u0442 \u043e\u0445\u0440\u0430\u043d\u044f\u044e\u0442.|\u041d\u0435 \u0436\u0430\u043b\u0435\u0439 \u043f\u0430\u0442\u0440\u043e\u043d\u043e\u0432.",
            "\u0428\u0442\u0430\u0431: \u0432\u043f\u0435\u0440\u0435\u0434\u0438 \u0438\u0445 \u043a\u043e\u043c\u0430\u043d\u0434\u0438\u0440.|\u0422\u043e\u0440\u0433\u043e\u0432\u0435\u0446 \u0436\u0434\u0451\u0442 \u0443 \u0432\u043e\u0440\u043e\u0442.", "\u0428\u0442\u0430\u0431: \u043f\u043e\u0434\u043d\u0438\u043c\u0430\u0439\u0441\u044f \u0432 \u043d\u0435\u0431\u043e.|\u0421\u0431\u0435\u0439 \u0432\u0441\u0451, \u0447\u0442\u043e \u043b\u0435\u0442\u0438\u0442.",
            "\u0428\u0442\u0430\u0431: \u0441\u043d\u043e\u0432\u0430 \u043d\u0430 \u0437\u0435\u043c\u043b\u044e.|\u041b\u0435\u0441 \u043f\u043e\u043b\u043e\u043d \u0437\u0430\u0441\u0430\u0434.", "\u0428\u0442\u0430\u0431: \u0443 \u0434\u043e\u0440\u043e\u0433\u0438 \u0441\u0442\u043e\u0438\u0442 \u043c\u0430\u0448\u0438\u043d\u0430.|\u0421\u0430\u0434\u0438\u0441\u044c \u0438 \u0434\u0430\u0432\u0438 \u0438\u0445.",
            "\u0428\u0442\u0430\u0431: \u043a\u0440\u0435\u043f\u043e\u0441\u0442\u044c \u0431\u043b\u0438\u0437\u043a\u043e.|\u0412\u043e\u0440\u043e\u0442\u0430 \u043e\u0442\u043a\u0440\u044b\u0442\u044b \u0434\u043b\u044f \u0441\u0432\u043e\u0438\u0445.", "\u0428\u0442\u0430\u0431: \u043d\u0435\u0431\u043e \u043d\u0430\u0434 \u043a\u0440\u0435\u043f\u043e\u0441\u0442\u044c\u044e.|\u0411\u0435\u0440\u0435\u0433\u0438\u0441\u044c \u0438\u0445 \u0430\u0441\u0430.",
            "\u0428\u0442\u0430\u0431: \u0431\u043e\u043b\u043e\u0442\u0430.|\u041d\u0435 \u0441\u0442\u043e\u0439 \u0432 \u043e\u0433\u043d\u0435.", "\u0428\u0442\u0430\u0431: \u0441\u043a\u043b\u0430\u0434\u044b \u0432\u0440\u0430\u0433\u0430.|\u0412\u0437\u043e\u0440\u0432\u0438, \u0447\u0442\u043e \u0441\u043c\u043e\u0436\u0435\u0448\u044c.",
            "\u0428\u0442\u0430\u0431: \u043c\u0438\u043d\u044b \u043d\u0430 \u043f\u0443\u0442\u0438.|\u0421\u0442\u0440\u0435\u043b\u044f\u0439 \u043f\u043e \u043d\u0438\u043c \u0438\u0437\u0434\u0430\u043b\u0435\u043a\u0430.", "\u0428\u0442\u0430\u0431: \u043f\u043e\u0441\u043b\u0435\u0434\u043d\u0438\u0439 \u0431\u043e\u0439 \u0432 \u043d\u0435\u0431\u0435.|\u0423\u0434\u0430\u0447\u0438, \u043f\u0438\u043b\u043e\u0442.",
            "\u0428\u0442\u0430\u0431: \u0438\u0445 \u0442\u0430\u043d\u043a\u0438 \u0443 \u0440\u0435\u043a\u0438.|\u0412\u043e\u0437\u044c\u043c\u0438 \u043c\u0430\u0448\u0438\u043d\u0443.", "\u0428\u0442\u0430\u0431: \u0434\u043e \u0441\u0442\u043e\u043b\u0438\u0446\u044b \u0440\u0443\u043a\u043e\u0439 \u043f\u043e\u0434\u0430\u0442\u044c.|\u0414\u0435\u0440\u0436\u0438\u0441\u044c.",
            "\u0428\u0442\u0430\u0431: \u044d\u0442\u043e \u0438\u0445 \u0433\u043b\u0430\u0432\u043d\u044b\u0439 \u0448\u0442\u0430\u0431.|\u0417\u0430\u043a\u043e\u043d\u0447\u0438 \u0432\u043e\u0439\u043d\u0443."};
    /**
     * Same '|' line format, with six entries.
     */
    public static final String[] tipTexts = {"\u041a\u043b\u0430\u0432\u0438\u0448\u0430 5 \u0432\u043a\u043b\u044e\u0447\u0430\u0435\u0442|\u0438 \u0432\u044b\u043a\u043b\u044e\u0447\u0430\u0435\u0442 \u043e\u0433\u043e\u043d\u044c.", "\u041a\u043b\u0430\u0432\u0438\u0448\u0430 0 \u043c\u0435\u043d\u044f\u0435\u0442|\u0440\u0435\u0436\u0438\u043c \u043f\u0440\u0438\u0446\u0435\u043b\u0430.",
            "\u041a\u043b\u0430\u0432\u0438\u0448\u0430 # \u0432\u044b\u0437\u044b\u0432\u0430\u0435\u0442|\u043e\u0433\u043d\u0435\u043d\u043d\u044b\u0439 \u0432\u0430\u043b.", "\u042f\u0449\u0438\u043a\u0438 \u0434\u0430\u044e\u0442 \u0434\u0435\u043d\u044c\u0433\u0438,|\u0437\u0434\u043e\u0440\u043e\u0432\u044c\u0435 \u0438 \u043e\u0440\u0443\u0436\u0438\u0435.", "\u041e\u0433\u043e\u043d\u044c \u0436\u0436\u0451\u0442, \u043f\u043e\u043a\u0430 \u0433\u043e\u0440\u0438\u0442.|\u041e\u0431\u0445\u043e\u0434\u0438 \u0435\u0433\u043e.",
            "\u0423 \u0432\u043e\u0440\u043e\u0442 \u043c\u043e\u0436\u043d\u043e|\u043a\u0443\u043f\u0438\u0442\u044c \u0437\u0434\u043e\u0440\u043e\u0432\u044c\u0435."};
    public static final String[] pauseItems = {"\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c", "\u041c\u0443\u0437\u044b\u043a\u0430", "\u041f\u043e\u043c\u043e\u0449\u044c", "\u0412\u044b\u0445\u043e\u0434"};
    /**
     * One line per entry, with no '|' splits.
     */
    public static final String[] storyLines = {"\u0412\u0440\u0430\u0433 \u0440\u0430\u0437\u0431\u0438\u0442.", "\u0415\u0433\u043e \u0448\u0442\u0430\u0431 \u043f\u0430\u043b,", "\u0430 \u043a\u043e\u043c\u0430\u043d\u0434\u0438\u0440\u044b \u0431\u0435\u0436\u0430\u043b\u0438.", "\u0414\u043e\u043b\u0438\u043d\u0430 \u0441\u043d\u043e\u0432\u0430 \u0441\u0432\u043e\u0431\u043e\u0434\u043d\u0430.",
            "\u041d\u0430\u0434 \u043a\u0440\u0435\u043f\u043e\u0441\u0442\u044c\u044e", "\u043f\u043e\u0434\u043d\u044f\u0442 \u043d\u0430\u0448 \u0444\u043b\u0430\u0433.", "\u0421\u043e\u043b\u0434\u0430\u0442\u044b \u0438\u0434\u0443\u0442 \u0434\u043e\u043c\u043e\u0439.", "\u041d\u043e \u0432\u043e\u0439\u043d\u0430 \u043d\u0430\u0443\u0447\u0438\u043b\u0430:", "\u043e\u0433\u043e\u043d\u044c \u0437\u0435\u043c\u043b\u0438", "\u043d\u0435 \u0433\u0430\u0441\u043d\u0435\u0442 \u043d\u0438\u043a\u043e\u0433\u0434\u0430."};

    /**
     * 1 marks a sky level that scrolls by itself and has no map.
     */
    public final byte[] levelTypes = {0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0};
    /**
     * [group][animation][i]: frame numbers of images[group], laid out left to right in frames of
     * frameSizes[group]. Groups: 0 player, 1 enemies, 2 bosses, 3 explosions, 4 rides, 8 shots, 9
     * crates, fires and the gate label, 10 gate, 11 mines, 15 sweep waves.
     */
    public final byte[][][] frames = {
            {{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15}, {16, 17, 18, 19}, {20, 21, 22, 23}, {24, 25, 26, 27}, {28, 29, 30, 31},
                    {32, 33}, {34, 35}, {36, 37}, {38, 39}, {40, 41}, {42, 43}, {44, 45}, {46, 47}, {48, 49}, {50, 51}, {52, 53}, {54, 55}, {56, 57}, {58, 59}, {60, 61}},
            {{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15}},
            {{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15}},
            {{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15}},
            {{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15}},
            null, null, null,
            {{0, 1}, {2, 3}, {4, 5}, {6, 7}, {8, 9}, {10, 11}, {12, 13}, {14, 15}, {16, 17}, {18, 19}, {20, 21},
                    {22, 23}, {24, 25}, {26, 27}, {28, 29}, {30, 31}, {32, 33}, {34, 35}, {36, 37}, {38, 39}, {40, 41}},
            {{0}, {1}, {2}, {3}, {4}, {10, 15, 16, 17, 18, 19, 11}, {6}, {7}, {8}, {9}, {20}, {21}, {32, 37, 38, 39, 40}, {13}, {14}, {41, 42, 43, 44, 45}},
            {{0, 1}},
            {{0}, {1}, {2}, {3}},
            null, null, null,
            {{0, 1}, {2, 3}}};
    /**
     * Width and height of one frame for each image group. drawFrame takes the source x as frame
     * times width, so frame 5 of group 9 starts at x 150. An entry is null wherever frames is
     * null.
     */
    private final int[][] frameSizes = {{32, 32}, {32, 32}, {48, 48}, {32, 32}, {32, 48}, null, null, null, {12, 12}, {30, 30}, {26, 26}, {30, 48}, null, null, null, {40, 40}};
    /**
     * One image per group, loaded only where frames has an entry; groups 5 to 7 and 12 to 14 stay
     * null.
     */
    public Image[] images = new Image[16];
    /**
     * Ground images by tile kind 0 to 7, the same range that tileAt returns.
     */
    private Image[] tiles = new Image[8];
    /**
     * An off-screen copy of the ground cells around the camera, 224 by 224, created once by
     * loadMap.
     */
    private Image viewBuffer;
    private Random random = new Random();

    /**
     * Set to 2 once setLoadState(1) has parsed a level, and set to 0 by resetGame.
     */
    public int loadState;
    public int roundCount;
    /**
     * The camera position at the last rebuild of viewBuffer; only its cell, the value shifted
     * right by 5, is compared.
     */
    public int viewX;
    public int viewY;
    /**
     * Map size in pixels, set by loadMap.
     */
    public int mapWidth;
    public int mapHeight;
    private byte[][] map;
    /**
     * Number of filled entries in coverXs and coverYs; markCover only adds to it and never goes
     * past 64.
     */
    public int coverCount;
    public int[] coverXs = new int[64];
    public int[] coverYs = new int[64];

    /**
     * Empty until a level is parsed, so its length of 0 means no enemies; the other enemy arrays
     * stay null until then.
     */
    public byte[] enemyTypes = new byte[0];
    public int[] enemyXs;
    public int[] enemyYs;
    public byte[] enemyModes;
    public byte[] enemyDirs;
    public byte[] enemyPatterns;
    public byte[] enemyItems;
    /**
     * Row of the fire tables for this level, read from the first line of the level file.
     */
    public int fireSet;
    /**
     * Parallel tables: fire i of set s has kind fireTypes[s][i] and sits at (fireXs[s][i],
     * fireYs[s][i]). Row 0 is null in all three.
     */
    public final byte[][] fireTypes = {null, {0, 2}, {1, 0, 2}, {3, 2, 0}};
    public final int[][] fireXs = {null, {100, 200}, {180, 60, 150}, {60, 200, 120}};
    public final int[][] fireYs = {null, {820, 520}, {860, 640, 330}, {880, 620, 300}};
    /**
     * The mine tables use the same layout, with four sets and no null row.
     */
    public final byte[][] mineTypes = {{0, 2, 3}, {3, 1, 0}, {2, 0}, {0, 3, 2}};
    public final int[][] mineXs = {{200, 60, 180}, {60, 200, 100}, {190, 60}, {200, 70, 160}};
    public final int[][] mineYs = {{950, 620, 420}, {900, 700, 380}, {760, 520}, {930, 600, 350}};
    /**
     * The crate tables use the same layout, with seven sets of five, five, four, four, four, four
     * and four crates.
     */
    public final byte[][] crateTypes = {{3, 1, 4, 8, 0}, {2, 1, 5, 1, 9}, {0, 6, 8, 1}, {3, 0, 7, 9}, {1, 4, 8, 0}, {5, 1, 9, 0}, {2, 0, 6, 1}};
    public final int[][] crateXs = {{150, 60, 130, 70, 190}, {130, 200, 60, 150, 90}, {60, 130, 100, 40}, {150, 60, 190, 100}, {80, 140, 40, 120}, {100, 40, 140, 80},
            {150, 60, 190, 100}};
    public final int[][] crateYs = {{860, 700, 600, 450, 300}, {880, 760, 600, 480, 300}, {900, 700, 500, 300}, {860, 640, 480, 320}, {900, 700, 500, 300},
            {900, 700, 500, 300}, {880, 640, 480, 320}};
    /**
     * One gate position per set, for four sets.
     */
    public final int[] gateXs = {180, 70, 180, 70};
    public final int[] gateYs = {200, 450, 450, 450};
    /**
     * Crates an enemy drops, by its kind of drop (EnemySprite.dropItem); -1 drops nothing.
     */
    public final byte[][] dropTable = {{0, -1, 8, -1, 1, -1, 4, -1, 9, -1, 5, -1}, {6, 7, -1, 0, 8, -1, 1, -1, 9, -1, 0, -1}, {0, 1, 0, 1, 8, 9, 4, 5, 6, 7, 0, 1}};
    /**
     * Crates an exploding mine leaves; -1 leaves none.
     */
    public final byte[] spawnIndexTable = {0, -1, 8, -1, 4, -1, 1, -1, 9, -1, 5, -1};

    /**
     * The resource path is '/' + name + '.png', so 'game/G3' reads /game/G3.png; on any failure
     * the error is printed and null is returned as the image.
     */
    public Image loadImage(String name) {
        try {
            return Image.createImage(getClass().getResourceAsStream("/" + name + ".png"));
        } catch (Exception ex) {
            System.out.println("image err: " + name + " " + ex);
            return null;
        }
    }

    /**
     * Fills slots 1 to 7 only; slot 0 keeps whatever it held.
     */
    public void loadMenuImages() {
        for (int idx = 1; idx < 8; idx++) {
            GroundFireCanvas.spriteImages[idx] = loadImage("menu/L" + idx);
        }
        GroundFireCanvas.spriteSheet = loadImage("menu/S");
    }

    public void freeMenuImages() {
        for (int idx = 1; idx < 8; idx++) {
            GroundFireCanvas.spriteImages[idx] = null;
        }
        GroundFireCanvas.spriteSheet = null;
        // Asks for a collection right after the menu images are released.
        System.gc();
    }

    /**
     * The game images load here too, since the hero selection and startLevel draw with them
     * before play starts.
     */
    public void loadLevelImages() {
        // Only slots 1 to 4 are replaced, so slots 5 to 7 keep what they held before.
        for (int idx = 1; idx < 5; idx++) {
            GroundFireCanvas.spriteImages[idx] = loadImage("level/L" + idx);
        }
        GroundFireCanvas.spriteSheet = loadImage("level/S");
        loadGameImages();
    }

    public void loadGameImages() {
        GroundFireCanvas.hudImages[0] = loadImage("game/H0");
        GroundFireCanvas.hudImages[2] = loadImage("game/H2");
        GroundFireCanvas.backgroundImages[0] = loadImage("game/B0");
        GroundFireCanvas.backgroundImages[1] = loadImage("game/B1");
        // Groups whose frames entry is null are skipped, so no file is read for G5 to G7 or G12 to
        // G14.
        for (int idx = 0; idx < images.length; idx++) {
            if (frames[idx] != null) {
                images[idx] = loadImage("game/G" + idx);
            }
        }
        for (int idx = 0; idx < tiles.length; idx++) {
            tiles[idx] = loadImage("game/T" + idx);
        }
        // On a sky level, the height of the sky image becomes GroundFireCanvas.tileSize.
        if (levelTypes[GroundFireCanvas.levelIndex] == 1) {
            GroundFireCanvas.spriteImages[0] = loadImage("game/sky");
            GroundFireCanvas.tileSize = GroundFireCanvas.spriteImages[0].getHeight();
        }
    }

    /**
     * Draws frame of images[group] at world (x, y) less the camera, anchored at its bottom centre.
     */
    public void drawFrame(Graphics g, int frame, int x, int y, int group) {
        // Clips to 176 by 192, so the lower part of the 176 by 208 screen, which drawImagePart
        // covers, is left untouched.
        g.setClip(0, 0, 176, 192);
        // The frame is cut from the top row of a horizontal strip, starting at frame times the
        // group width.
        g.drawRegion(images[group], frame * frameSizes[group][0], 0, frameSizes[group][0], frameSizes[group][1], 0,
                x - GroundFireCanvas.cameraX, y - GroundFireCanvas.cameraY, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        // Always draws in white, at screen coordinates, without changing the clip.
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, anchor);
    }

    /**
     * align 1 puts the number's right edge at x.
     */
    public void drawNumber(Graphics g, String number, int x, int y, int align) {
        g.setColor(0xFFFF00);
        // The text is placed with its top edge at y - 6.
        g.drawString(number, x, y - 6, Graphics.TOP | (align == 1 ? Graphics.RIGHT : Graphics.LEFT));
    }

    /**
     * Shows the w by h part of img from (sx, sy) at (x, y).
     */
    public void drawClip(Graphics g, int sx, int sy, int w, int h, int x, int y, Image img) {
        // The clip is exactly the target rectangle, and the whole image is shifted so that (sx,
        // sy) lands at (x, y).
        g.setClip(x, y, w, h);
        g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The parameters come in the order srcX, y, x, srcY. The clip covers the whole 176 by 208
     * screen, and nothing is drawn when w or h is zero or negative.
     */
    public void drawImagePart(Graphics g, Image img, int srcX, int y, int x, int srcY, int w, int h, int anchor) {
        g.setClip(0, 0, 176, 208);
        if (w > 0 && h > 0) {
            g.drawRegion(img, srcX, srcY, w, h, 0, x, y, anchor);
        }
    }

    public String[] loadStrings(String text) {
        return split(text, '|');
    }

    /**
     * Returns one more part than there are separators. 'a|b|' gives 'a', 'b' and an empty last
     * part, and an empty text gives a single empty part.
     */
    private String[] split(String text, char separator) {
        int count = 1;
        for (int idx = 0; idx < text.length(); idx++) {
            if (text.charAt(idx) == separator) {
                count++;
            }
        }
        String[] parts = new String[count];
        int start = 0;
        for (int idx = 0; idx < count; idx++) {
            int end = text.indexOf(separator, start);
            if (end < 0) {
                end = text.length();
            }
            parts[idx] = text.substring(start, end);
            start = end + 1;
        }
        return parts;
    }

    public int randomInt(int bound) {
        // The unsigned shift clears the sign bit, so the result lies from 0 to bound - 1;
        // randomInt(12) matches the 12-entry dropTable rows. A bound of 0 throws
        // ArithmeticException.
        return (random.nextInt() >>> 1) % bound;
    }

    /**
     * x of length r at angle a: 0 points left, 10 up, 20 right, 30 down.
     */
    public int componentX(int r, int a) {
        // Adding 0.5 before floor rounds to the nearest integer; r = 10 and a = 20 give cos of -1,
        // so floor(10.5) = 10.
        return (int) Math.floor(-r * Math.cos(a * Math.PI / 20) + 0.5);
    }

    public int componentY(int r, int a) {
        // Same rounding; a = 10 gives -r, so pointing up means a negative y.
        return (int) Math.floor(-r * Math.sin(a * Math.PI / 20) + 0.5);
    }

    /**
     * The direction 0..7 nearest to angle a.
     */
    public int variantAt(int a) {
        // Adding 2 before dividing by 5 centres each direction on a multiple of 5. For example, a
        // = 38 gives 40 / 5 = 8, which wraps to 0, and a = -3 normalises to 37, which gives 39 / 5
        // = 7.
        return ((a % 40 + 40) % 40 + 2) / 5 % 8;
    }

    /**
     * State 1 reads the tables of level GroundFireCanvas.levelIndex and leaves 2.
     */
    public void setLoadState(int state) {
        loadState = state;
        if (state == 1) {
            // The text is split on newlines; the trims below remove any carriage return left at
            // the end of a line.
            String[] lines = split(readText("/level/" + GroundFireCanvas.levelIndex + ".txt"), '\n');
            // The first line is the fire set, an index into the fire tables.
            fireSet = Integer.parseInt(lines[0].trim());
            // Every line after the first is one enemy, so a file that holds only the fire set
            // gives empty arrays.
            int count = lines.length - 1;
            enemyTypes = new byte[count];
            enemyXs = new int[count];
            enemyYs = new int[count];
            enemyModes = new byte[count];
            enemyDirs = new byte[count];
            enemyPatterns = new byte[count];
            enemyItems = new byte[count];
            for (int idx = 0; idx < count; idx++) {
                // Fields must be separated by single spaces. A double space gives an empty field,
                // the parse then throws NumberFormatException, and loadState stays at 1 with the
                // arrays partly filled.
                String[] values = split(lines[idx + 1].trim(), ' ');
                // A line such as '3 120 900 1 4 0 2' stores type 3, x 120, y 900, mode 1,
                // direction 4, pattern 0 and item 2.
                enemyTypes[idx] = Byte.parseByte(values[0]);
                enemyXs[idx] = Integer.parseInt(values[1]);
                enemyYs[idx] = Integer.parseInt(values[2]);
                enemyModes[idx] = Byte.parseByte(values[3]);
                enemyDirs[idx] = Byte.parseByte(values[4]);
                enemyPatterns[idx] = Byte.parseByte(values[5]);
                enemyItems[idx] = Byte.parseByte(values[6]);
            }
            loadState = 2;
        }
    }

    public void loadMap() {
        String[] rows = split(readText("/level/map" + GroundFireCanvas.levelIndex + ".txt"), '\n');
        map = new byte[rows.length][];
        for (int row = 0; row < rows.length; row++) {
            String cells = rows[row].trim();
            map[row] = new byte[cells.length()];
            for (int col = 0; col < cells.length(); col++) {
                // Each character minus '0' gives its tile kind, so the character '5' gives 5.
                map[row][col] = (byte) (cells.charAt(col) - '0');
            }
        }
        // The width comes from the first row only. Rows may differ in length, so tileAt checks
        // each row's own length; a map of 7 digits by 40 rows gives 224 by 1280 pixels.
        mapWidth = map[0].length * 32;
        mapHeight = map.length * 32;
        // The buffer is created once and kept across levels.
        if (viewBuffer == null) {
            viewBuffer = Image.createImage(224, 224);
        }
    }

    public void resetGame() {
        loadState = 0;
        roundCount = 0;
    }

    private String readText(String name) {
        StringBuffer text = new StringBuffer();
        try {
            // getResourceAsStream gives null for a missing file, so read throws, the catch prints
            // the error and the text stays empty.
            InputStream in = getClass().getResourceAsStream(name);
            int c;
            while ((c = in.read()) != -1) {
                // Each byte becomes one char, so the files are read as single-byte text.
                text.append((char) c);
            }
            in.close();
        } catch (Exception ex) {
            System.out.println("read err: " + name + " " + ex);
        }
        // The trim removes a trailing newline, so split does not produce an empty last line.
        return text.toString().trim();
    }

    /**
     * Outside the map every cell is steel.
     */
    private int tileAt(int col, int row) {
        if (row < 0 || row >= map.length || col < 0 || col >= map[row].length) {
            return 7;
        }
        return map[row][col];
    }

    /**
     * Draws cells c0..c1, r0..r1 of the ground into the view buffer; grass belongs to the upper
     * layer, so its cell gets bare ground here.
     */
    public void buildTiles(int c0, int r0, int c1, int r1) {
        // Cell (c0, r0) lands at the top-left corner of the buffer.
        Graphics g = viewBuffer.getGraphics();
        for (int row = r0; row <= r1; row++) {
            for (int col = c0; col <= c1; col++) {
                int tile = tileAt(col, row);
                g.drawImage(tiles[tile == 1 ? 0 : tile], (col - c0) * 32, (row - r0) * 32, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Shows the ground under the camera, rebuilding the buffer when the camera enters another cell.
     */
    public void drawMap(Graphics g) {
        int cameraX = GroundFireCanvas.cameraX;
        int cameraY = GroundFireCanvas.cameraY;
        // Cells are compared, not pixels: moving the camera from x 40 to x 60 stays in cell 1 and
        // reuses the buffer.
        if (viewX >> 5 != cameraX >> 5 || viewY >> 5 != cameraY >> 5) {
            viewX = cameraX;
            viewY = cameraY;
            // Covers every cell the 176 by 192 view touches. At camera (31, 31) that is cells 0 to
            // 6 both ways, 7 by 7 cells, which exactly fills the 224-pixel buffer.
            buildTiles(cameraX >> 5, cameraY >> 5, (cameraX + 176) >> 5, (cameraY + 192) >> 5);
        }
        g.setClip(0, 0, 176, 192);
        // The buffer's origin is the top-left corner of the camera's cell, so camera (40, 70)
        // draws it at (-8, -6).
        g.drawImage(viewBuffer, (viewX >> 5 << 5) - cameraX, (viewY >> 5 << 5) - cameraY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The upper layer: the grass cells in view.
     */
    public void drawOverlay(Graphics g) {
        // Same cell span as drawMap, so every grass cell the view touches is drawn again over
        // whatever came before.
        for (int row = GroundFireCanvas.cameraY >> 5; row <= (GroundFireCanvas.cameraY + 192) >> 5; row++) {
            for (int col = GroundFireCanvas.cameraX >> 5; col <= (GroundFireCanvas.cameraX + 176) >> 5; col++) {
                if (tileAt(col, row) == 1) {
                    drawCover(g, col << 5, row << 5);
                }
            }
        }
    }

    /**
     * Records each grass cell under the w by h box anchored at its bottom centre (x, y).
     */
    public void markCover(int x, int y, int w, int h) {
        // A 32 by 32 box at (100, 100) spans rows 68 >> 5 = 2 to 99 >> 5 = 3 and columns 84 >> 5 =
        // 2 to 115 >> 5 = 3, which is four cells.
        for (int row = (y - h) >> 5; row <= (y - 1) >> 5; row++) {
            for (int col = (x - (w >> 1)) >> 5; col <= (x + (w >> 1) - 1) >> 5; col++) {
                // Once 64 cells are recorded, any further grass cells are dropped.
                if (tileAt(col, row) == 1 && coverCount < coverXs.length) {
                    coverXs[coverCount] = col << 5;
                    coverYs[coverCount] = row << 5;
                    coverCount++;
                }
            }
        }
    }

    /**
     * Redraws the upper layer's cell at world (x, y).
     */
    public void drawCover(Graphics g, int x, int y) {
        g.setClip(0, 0, 176, 192);
        g.drawImage(tiles[1], x - GroundFireCanvas.cameraX, y - GroundFireCanvas.cameraY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Shots fly over empty ground, grass and water.
     */
    public boolean isPassable(int col, int row) {
        int tile = tileAt(col, row);
        return tile == 0 || tile == 1 || tile == 5;
    }

    /**
     * Whether a wall (any kind but empty ground and grass) lies under the w by h box anchored at its
     * bottom centre (box[0], box[1]).
     */
    public boolean collides(int[] box) {
        // Same cell span as markCover: a probe box 29 wide at centre x 100 checks columns 86 >> 5
        // = 2 to 113 >> 5 = 3.
        for (int row = (box[1] - box[3]) >> 5; row <= (box[1] - 1) >> 5; row++) {
            for (int col = (box[0] - (box[2] >> 1)) >> 5; col <= (box[0] + (box[2] >> 1) - 1) >> 5; col++) {
                // Kinds 0 and 1 are open. Every other kind blocks, including water (5), which
                // isPassable lets shots cross, and the steel (7) that tileAt returns beyond the
                // edge.
                if (tileAt(col, row) > 1) {
                    return true;
                }
            }
        }
        return false;
    }
}
