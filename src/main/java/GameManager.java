/*
 * Runs a ball-pushing puzzle on a 7-row by 8-column grid of 15-pixel tiles: it draws the board on
 * a canvas, takes key input and animates the sprites. Each ball's colour (0 to 7) fixes one of
 * eight directions. Pressing fire pushes the selected ball one cell that way, swapping it with its
 * neighbour, or sends it off the edge if there is no neighbour. A background thread calls tick
 * every 50 ms and partSecondMove every 250 ms. These advance a chain of flags (exchanging,
 * flashing, disappearing, collapsing, falling, discard) while automatic blocks player input, and
 * they end the game when its timer or time gauge runs out.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders the board and manages user interactions.
 */
class GameManager implements Runnable {
    /**
     * Length of one animation step; the 250 ms phase step in run spans five of these.
     */
    static final int MILLIS_PER_TICK = 50;
    private static final Font GAME_FONT =
            Font.getFont(
                    Font.FACE_SYSTEM,
                    Font.STYLE_PLAIN,
                    Font.SIZE_SMALL);

    private final Framework midlet;
    private final Dictionary dict;
    private final GameEffects gameEffects;
    private final Canvas canvas;
    /**
     * Game area size is the canvas size clamped to 120x120; the margins it leaves are centred and
     * painted grey by drawGame.
     */
    private final int gameWidth;
    private final int gameHeight;
    private final int canvasWidth;
    private final int canvasHeight;

    /**
     * The run loop keeps going only while this field names its own thread, so start and stop end
     * the old loop by reassigning it.
     */
    private volatile Thread animationThread = null;
    /**
     * Stops the loop from auto-pausing before the canvas has been displayed for the first time.
     */
    private boolean hasBeenShown = false;
    private volatile boolean isPaused = false;

    private boolean isGameOver = false;
    private int gameOverTicks = 0;

    private short gameMode = 0;
    private short gameLevel = 1;

    final short IMG_COLOR0 = 0;
    final short IMG_COLOR1 = 1;
    final short IMG_COLOR2 = 2;
    final short IMG_COLOR3 = 3;
    final short IMG_COLOR4 = 4;
    final short IMG_COLOR5 = 5;
    final short IMG_COLOR6 = 6;
    final short IMG_COLOR7 = 7;
    final short IMG_FRAME = 8;
    final short IMG_DISAPPEAR = 9;
    final short IMG_TILE = 10;
    final short IMG_MAXIMUM = 11;
    final int WINDOW_WIDTH = 120;
    final int WINDOW_HEIGHT = 120;
    final short LEVEL_EASY = 0;
    final short LEVEL_NORMAL = 1;
    final short LEVEL_HARD = 2;
    final short MODE_NORMAL = 0;
    final short MODE_TIME_LIMIT = 1;
    /**
     * Direction codes are passed straight to the sprites; colour n maps to direction 2n in
     * moveBall and gameIsOver.
     */
    final short DIRECTION_UP = 0;
    final short DIRECTION_UPRIGHT = 2;
    final short DIRECTION_RIGHT = 4;
    final short DIRECTION_DOWNRIGHT = 6;
    final short DIRECTION_DOWN = 8;
    final short DIRECTION_DOWNLEFT = 10;
    final short DIRECTION_LEFT = 12;
    final short DIRECTION_UPLEFT = 14;

    /**
     * The board holds 7x8 = 56 balls, filling 120 by 105 pixels of the 120x120 window.
     */
    final short MAX_ROW = 7;
    final short MAX_COLUMN = 8;
    final short TILE_WIDTH = 15;
    final short TILE_HEIGHT = 15;
    /**
     * Upper bound for remaining_time. The timer falls by time_speed every 250 ms, so 750 is 187.5
     * seconds at speed 1.
     */
    final int TIME_CEILING = 750;
    /**
     * Five minutes in milliseconds (300000), the length of a time-trial game.
     */
    final int TIME_LIMIT_MS = (5 * 60) * 1000;
    /**
     * Number of 250 ms steps that partSecondMove waits before it starts the next flashing or
     * disappearing phase.
     */
    private int countdown;
    private boolean blinking;

    private MyUtil util;
    private Image[] img;

    private MyTimer myTimer = new MyTimer();
    private short time_counter_min = 0;
    private short time_counter_sec = 0;

    /**
     * Each sprite stays in its grid cell; swaps and collapses move colours and images between
     * cells, then snap the sprites back to (column*15, row*15).
     */
    private MySprite[][] ball;

    private int selecting_row;
    private int selecting_column;
    private int target_row;
    private int target_column;
    /**
     * Upper bound passed to util.random for new colours; the result indexes img from IMG_COLOR0,
     * so it must stay in 0..7.
     */
    private int max_color;

    /**
     * Size of the group found by the current checkCombination flood fill.
     */
    private int same_counter;
    private int all_same;
    /**
     * Chain step used as the score multiplier: 1 after a swap, 0 after a discard, and one higher
     * after each collapse settles.
     */
    private int combo_times;
    private int score;
    private int bonus_score;
    private int remaining_time;
    private int time_speed;
    private boolean bNewScore;
    /**
     * True while the board animates on its own. Key moves are ignored and the timer is paused
     * while it is set.
     */
    private boolean automatic;
    /**
     * Set when the pushed ball sits on the edge in its direction, so it slides off the board
     * instead of swapping.
     */
    private boolean discard;
    private boolean exchanging;
    private boolean flashing;
    private boolean disappearing;
    private boolean collapsing;
    private boolean falling;
    /**
     * Cells belonging to groups of three or more. They blink while flashing and become the
     * disappear image when it ends.
     */
    private boolean flash[][];

    /**
     * Initialise the game manager.
     *
     * @param midlet      controlling MIDlet
     * @param dict        dictionary of language strings
     * @param eff         GameEffects for capability checks and sound playback.
     * @param gameCanvas  canvas to attach to.
     */
    GameManager(Framework midlet, Dictionary dict, GameEffects eff, Canvas gameCanvas) {
        this.midlet = midlet;
        this.dict = dict;
        this.gameEffects = eff;

        this.canvas = gameCanvas;
        this.canvasWidth = gameCanvas.getWidth();
        this.canvasHeight = gameCanvas.getHeight();
        // Example: a 176x208 canvas gives a 120x120 game area with margins of 28 and 44 pixels.
        gameWidth = (canvasWidth < WINDOW_WIDTH) ? canvasWidth : WINDOW_WIDTH;
        gameHeight = (canvasHeight < WINDOW_HEIGHT) ? canvasHeight : WINDOW_HEIGHT;
        countdown = 0;
        blinking = false;

        // Each MySprite and the MyUtil get a distinct id counted up from the current time.
        long id = System.currentTimeMillis();
        util = new MyUtil(id++);
        // Slot i of img is loaded from the resource chosen by the switch. Colour images sit at
        // 0..7, so img[IMG_COLOR0 + n] is the image for colour n.
        img = new Image[IMG_MAXIMUM];
        for (int i = 0; i < IMG_MAXIMUM; i++) {
            try {
                switch (i) {
                    case IMG_COLOR0:
                        img[i] = Image.createImage("/000.png");
                        break;
                    case IMG_COLOR1:
                        img[i] = Image.createImage("/001.png");
                        break;
                    case IMG_COLOR2:
                        img[i] = Image.createImage("/002.png");
                        break;
                    case IMG_COLOR3:
                        img[i] = Image.createImage("/003.png");
                        break;
                    case IMG_COLOR4:
                        img[i] = Image.createImage("/004.png");
                        break;
                    case IMG_COLOR5:
                        img[i] = Image.createImage("/005.png");
                        break;
                    case IMG_COLOR6:
                        img[i] = Image.createImage("/006.png");
                        break;
                    case IMG_COLOR7:
                        img[i] = Image.createImage("/007.png");
                        break;
                    case IMG_FRAME:
                        img[i] = Image.createImage("/frame.png");
                        break;
                    case IMG_DISAPPEAR:
                        img[i] = Image.createImage("/disappear.png");
                        break;
                    case IMG_TILE:
                        img[i] = Image.createImage("/tile.png");
                        break;
                }
            } catch (IOException e) {
                // an image that fails to load is left null
            }
        }

        // The sprites are created once here; startNewGame reinitialises them for each game.
        ball = new MySprite[MAX_ROW][MAX_COLUMN];
        for (int r = 0; r < MAX_ROW; r++)
            for (int c = 0; c < MAX_COLUMN; c++)
                ball[r][c] = new MySprite(id++);
        selecting_row = 0;
        selecting_column = 0;
        target_row = 0;
        target_column = 0;
        max_color = 0;
        same_counter = 0;
        all_same = 0;
        combo_times = 0;
        score = 0;
        bonus_score = 0;
        remaining_time = 0;
        time_speed = 0;
        automatic = false;
        discard = false;
        exchanging = false;
        flashing = false;
        disappearing = false;
        collapsing = false;
        flash = new boolean[MAX_ROW][MAX_COLUMN];

        bNewScore = false;
    }

    /**
     * Animation loop. Each 50 ms pass advances the game, runs the quarter-second step when due and
     * repaints, then waits out the rest of the 50 ms.
     */
    public void run() {
        long beforeTime, timeDiff, sleepTime;
        long nextPartSecond = 0;

        Thread currentThread = Thread.currentThread();
        try {
            while (currentThread == animationThread) {
                beforeTime = System.currentTimeMillis();

                if (!isPaused) {
                    if (canvas.isShown()) {
                        // Once the canvas has been seen, hiding it (for example behind a menu)
                        // pauses the game through the else branch below.
                        if (!hasBeenShown) hasBeenShown = true;

                        // nextPartSecond starts at 0, so the first shown pass runs partSecondMove
                        // at once; after that it runs about every 250 ms.
                        if (beforeTime - nextPartSecond >= 250) {
                            nextPartSecond = beforeTime;
                            partSecondMove();
                        }
                        tick(beforeTime);
                    } else if (hasBeenShown) pause();
                }

                // Repainting continues while paused so the resume prompt is drawn.
                if (canvas.isShown()) {
                    canvas.repaint(0, 0, canvasWidth, canvasHeight);
                    canvas.serviceRepaints();
                }

                timeDiff = System.currentTimeMillis() - beforeTime;
                sleepTime = MILLIS_PER_TICK - timeDiff;
                // wait needs this object's monitor, hence the synchronized block. A pass that
                // overran its 50 ms only yields before the next one.
                if (timeDiff < MILLIS_PER_TICK) {
                    synchronized (this) {
                        wait(sleepTime);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (InterruptedException ie) {}
    }

    /**
     * Starts a new loop thread; a loop still running on an older thread exits at its next check
     * because animationThread no longer names it.
     */
    public synchronized void start() {
        animationThread = new Thread(this);
        animationThread.start();
        gameEffects.resume();
    }

    /**
     * Clearing the field lets the running loop finish its current pass and exit.
     */
    public synchronized void stop() {
        animationThread = null;
        gameEffects.pause();
    }

    /**
     * The flag is set under the lock so isPaused() sees it; the game timer and effects are halted
     * with it.
     */
    public void pause() {
        synchronized (this) {
            isPaused = true;
        }
        myTimer.timePause();
        gameEffects.pause();
    }

    public synchronized boolean isPaused() {
        return isPaused;
    }

    /**
     * Clears the pause flag and restarts the game timer and effects that pause halted.
     */
    public void resume() {
        synchronized (this) {
            isPaused = false;
        }
        myTimer.timeResume();
        gameEffects.resume();
    }

    public Canvas getCanvas() {
        return canvas;
    }

    /**
     * Packs components into 0xRRGGBB, e.g. getColor(64, 64, 64) = 4210752 = 0x404040.
     */
    int getColor(int r, int g, int b) {
        return (r * 256 * 256) + (g * 256) + b;
    }

    void setGameLevel(short lvl) {
        gameLevel = lvl;
    }

    /**
     * Only a string equal to the dictionary's time-trial label selects the time-limit mode; any
     * other string selects normal mode. Either way a fresh board is dealt.
     */
    void setGameMode(String mode) {
        if (mode.equals(dict.getString(Dictionary.LABEL_TIMETRIAL))) {
            gameMode = MODE_TIME_LIMIT;
        } else {
            gameMode = MODE_NORMAL;
        }
        startNewGame();
    }

    public void startNewGame() {
        int n;
        // Every cell gets a random colour, its matching image and its resting pixel position.
        max_color = 7;
        for (int r = 0; r < MAX_ROW; r++) {
            for (int c = 0; c < MAX_COLUMN; c++) {
                n = util.random(0, max_color);
                ball[r][c].init(img[IMG_COLOR0 + n], TILE_WIDTH, TILE_HEIGHT);
                ball[r][c].setColor(n);
                ball[r][c].setPosition(c * TILE_WIDTH, r * TILE_HEIGHT);
            }
        }
        // The cursor starts at row 3, column 4.
        selecting_row = MAX_ROW / 2;
        selecting_column = MAX_COLUMN / 2;
        myTimer.timeStart();
        time_counter_sec = 0;
        // Time trial shows 5:00 until partSecondMove recomputes the clock from myTimer.
        if (gameMode == MODE_TIME_LIMIT) {
            time_counter_min = 5;
        } else {
            // Normal mode starts the time gauge at 750, 375 or 250 for easy, normal and hard, and
            // drains it by 1 per 250 ms.
            switch (gameLevel) {
                case LEVEL_EASY:
                    remaining_time = TIME_CEILING;
                    break;
                case LEVEL_NORMAL:
                    remaining_time = (TIME_CEILING / 2);
                    break;
                case LEVEL_HARD:
                    remaining_time = (TIME_CEILING / 3);
                    break;
            }
            time_speed = 1;
        }
    }

    /**
     * Lifts every ball above the window and sends it down to its own cell at speed 5. tick clears
     * falling and automatic once all balls stop.
     */
    void fallBoard() {
        int h = TILE_HEIGHT;
        for (int r = MAX_ROW - 1; r >= 0; r--) {
            for (int c = 0; c < MAX_COLUMN; c++) {
                // The bottom row is raised 120 + 15 pixels plus a random extra, and each row above
                // 15 more, so higher rows start further up.
                ball[r][c].setPosition(ball[r][c].getX(), ball[r][c].getY() - (WINDOW_HEIGHT + h + util.random(0, h)));
                ball[r][c].setDirection(DIRECTION_DOWN);
                ball[r][c].setSpeed(5);
                ball[r][c].setTargetPosition(c * TILE_WIDTH, r * TILE_HEIGHT);
            }
            h += TILE_HEIGHT;
        }
        falling = true;
        automatic = true;
    }

    /**
     * Pushes the ball at (destRow, destCol) one cell in the direction its colour gives, e.g.
     * colour 3 goes down-right. If that leaves the board, the ball slides off alone and later
     * becomes a gap.
     */
    void moveBall(int destRow, int destCol) {
        discard = false;
        int direction = 0;
        // Each case sets target_row/target_column to the neighbour, or sets discard when the ball
        // is on the edge it would cross. A corner ball with a diagonal colour counts as being on
        // the edge.
        switch (ball[destRow][destCol].getColor()) {
            case 0:
                if (destRow == 0) {
                    direction = DIRECTION_UP;
                    discard = true;
                } else {
                    target_row = destRow - 1;
                    target_column = destCol;
                }
                break;
            case 1:
                if (destRow == 0 || destCol == (MAX_COLUMN - 1)) {
                    direction = DIRECTION_UPRIGHT;
                    discard = true;
                } else {
                    target_row = destRow - 1;
                    target_column = destCol + 1;
                }
                break;
            case 2:
                if (destCol == (MAX_COLUMN - 1)) {
                    direction = DIRECTION_RIGHT;
                    discard = true;
                } else {
                    target_row = destRow;
                    target_column = destCol + 1;
                }
                break;
            case 3:
                if (destRow == (MAX_ROW - 1) || destCol == (MAX_COLUMN - 1)) {
                    direction = DIRECTION_DOWNRIGHT;
                    discard = true;
                } else {
                    target_row = destRow + 1;
                    target_column = destCol + 1;
                }
                break;
            case 4:
                if (destRow == (MAX_ROW - 1)) {
                    direction = DIRECTION_DOWN;
                    discard = true;
                } else {
                    target_row = destRow + 1;
                    target_column = destCol;
                }
                break;
            case 5:
                if (destRow == (MAX_ROW - 1) || destCol == 0) {
                    direction = DIRECTION_DOWNLEFT;
                    discard = true;
                } else {
                    target_row = destRow + 1;
                    target_column = destCol - 1;
                }
                break;
            case 6:
                if (destCol == 0) {
                    direction = DIRECTION_LEFT;
                    discard = true;
                } else {
                    target_row = destRow;
                    target_column = destCol - 1;
                }
                break;
            case 7:
                if (destCol == 0 || destRow == 0) {
                    direction = DIRECTION_UPLEFT;
                    discard = true;
                } else {
                    target_row = destRow - 1;
                    target_column = destCol - 1;
                }
                break;
        }
        // A discarded ball moves 15 pixels outward; tick then turns its cell into the disappear
        // image once it stops.
        if (discard) {
            combo_times = 0; // the column's fall makes the first combo
            ball[destRow][destCol].setDirection(direction);
            ball[destRow][destCol].setSpeed(3);
            ball[destRow][destCol].setTargetDistant(TILE_HEIGHT);
        } else {
            exchangeBall(destRow, destCol, target_row, target_column);
        }
    }

    /**
     * Starts the animation of two neighbouring balls trading places: the first moves toward the
     * second and the second moves the opposite way, both 15 units at speed 3. tick swaps their
     * contents once both have stopped.
     */
    void exchangeBall(int from_row, int from_col, int to_row, int to_col) {
        int direction = 0;
        if (from_col == to_col && from_row < to_row) {
            direction = DIRECTION_DOWN;
        } else if (from_col == to_col && from_row > to_row) {
            direction = DIRECTION_UP;
        } else if (from_row == to_row && from_col < to_col) {
            direction = DIRECTION_RIGHT;
        } else if (from_row == to_row && from_col > to_col) {
            direction = DIRECTION_LEFT;
        } else if (from_row < to_row && from_col < to_col) {
            direction = DIRECTION_DOWNRIGHT;
        } else if (from_row < to_row && from_col > to_col) {
            direction = DIRECTION_DOWNLEFT;
        } else if (from_row > to_row && from_col < to_col) {
            direction = DIRECTION_UPRIGHT;
        } else if (from_row > to_row && from_col > to_col) {
            direction = DIRECTION_UPLEFT;
        }
        ball[from_row][from_col].setDirection(direction);
        ball[from_row][from_col].setSpeed(3);
        ball[from_row][from_col].setTargetDistant(TILE_HEIGHT);
        // The partner's direction is taken from the first sprite after its direction has been set,
        // so the two moves mirror each other.
        ball[to_row][to_col].setDirection(ball[from_row][from_col].getOppositeDirection());
        ball[to_row][to_col].setSpeed(3);
        ball[to_row][to_col].setTargetDistant(TILE_HEIGHT);
        // Tells tick to wait for both sprites and then call swapBall.
        exchanging = true;
    }

    /**
     * Completes an exchange: the two cells trade colour and image, then both sprites snap back to
     * their own cells.
     */
    void swapBall(int from_row, int from_col, int to_row, int to_col) {
        swapColor(from_row, from_col, to_row, to_col);
        swapPosition(from_row, from_col, to_row, to_col);
    }

    /**
     * Colour and image are swapped together so the image always matches the colour.
     */
    void swapColor(int from_row, int from_col, int to_row, int to_col) {
        int n = ball[from_row][from_col].getColor();
        ball[from_row][from_col].setColor(ball[to_row][to_col].getColor());
        ball[to_row][to_col].setColor(n);
        Image m = ball[from_row][from_col].getImage();
        ball[from_row][from_col].setImage(ball[to_row][to_col].getImage());
        ball[to_row][to_col].setImage(m);
    }

    /**
     * Puts both sprites back on their cell's exact pixel position, removing any offset left by the
     * slide.
     */
    void swapPosition(int from_row, int from_col, int to_row, int to_col) {
        ball[from_row][from_col].setPosition(from_col * TILE_WIDTH, from_row * TILE_HEIGHT);
        ball[to_row][to_col].setPosition(to_col * TILE_WIDTH, to_row * TILE_HEIGHT);
    }

    /**
     * Recursive 4-neighbour flood fill over balls of the same colour. The blink flag marks visited
     * cells, so each cell is counted once; on a 56-cell board the recursion is at most 56 deep.
     */
    void checkSameColor(int row, int col) {
        int color = ball[row][col].getColor();
        // Marks the cell before visiting neighbours so a neighbour cannot recurse back into it.
        ball[row][col].setBlink(true);
        same_counter += 1;

        if (row > 0) {
            if (!ball[row - 1][col].isBlink() && ball[row - 1][col].getColor() == color) {
                checkSameColor(row - 1, col);
            }
        }
        if (row < (MAX_ROW - 1)) {
            if (!ball[row + 1][col].isBlink() && ball[row + 1][col].getColor() == color) {
                checkSameColor(row + 1, col);
            }
        }
        if (col > 0) {
            if (!ball[row][col - 1].isBlink() && ball[row][col - 1].getColor() == color) {
                checkSameColor(row, col - 1);
            }
        }
        if (col < (MAX_COLUMN - 1)) {
            if (!ball[row][col + 1].isBlink() && ball[row][col + 1].getColor() == color) {
                checkSameColor(row, col + 1);
            }
        }
    }

    void unBlinkAll() {
        for (int r = 0; r < MAX_ROW; r++)
            for (int c = 0; c < MAX_COLUMN; c++)
                ball[r][c].setBlink(false);
    }

    /**
     * For each column, scanning from the bottom up, a run of s disappeared cells makes every cell
     * from the run's bottom to the top take the contents of the cell s rows higher. Cells with no
     * source above the board get random colours. Each ball is raised s tiles and animated back
     * down.
     */
    void collapseBoard() {
        int r, s, n;
        for (int c = 0; c < MAX_COLUMN; c++) {
            for (r = MAX_ROW - 1; r >= 0; r--) {
                // Disappeared cells are found by comparing image references with the disappear
                // image.
                if (ball[r][c].getImage() == img[IMG_DISAPPEAR]) {
                    s = 0;
                    // Counts the run length s of consecutive disappeared cells going upward from
                    // row r.
                    for (int rr = r; (rr >= 0 && ball[rr][c].getImage() == img[IMG_DISAPPEAR]); rr--) {
                        s += 1;
                    }
                    // Rows with rr - s < 0 have nothing above to drop into them, so they get a new
                    // random colour and its image.
                    for (int rr = r; rr >= 0; rr--) {
                        if ((rr - s) < 0)
                            n = util.random(0, max_color);
                        else
                            n = ball[rr - s][c].getColor();
                        ball[rr][c].setColor(n);
                        ball[rr][c].setImage((rr - s) < 0 ? img[IMG_COLOR0 + n] : ball[rr - s][c].getImage());
                        ball[rr][c].setPosition(ball[rr][c].getX(), ball[rr][c].getY() - (s * TILE_HEIGHT));
                        ball[rr][c].setDirection(DIRECTION_DOWN);
                        ball[rr][c].setSpeed(3);
                        // For a ball resting at rr*15 this equals s*15 - 3; e.g. a two-cell gap
                        // gives 30 - 3 = 27.
                        ball[rr][c].setTargetDistant((rr * TILE_HEIGHT) - ball[rr][c].getY() - ball[rr][c].getSpeed());
                    }
                    // go on up the column: a gap above falls in turn
                }
            }
        }
        collapsing = true;
    }

    /**
     * Finds the group of balls with the same colour as (row, col). If it has three or more balls,
     * the group's size is added to all_same and its cells are marked in flash; smaller groups
     * leave no trace except blink flags.
     */
    void checkCombination(int row, int col) {
        same_counter = 0;
        // Clears the visit marks left by the previous fill so it doesn't stop this one early.
        unBlinkAll();
        checkSameColor(row, col);
        if (same_counter >= 3) {
            all_same += same_counter;
            for (int r = 0; r < MAX_ROW; r++) {
                for (int c = 0; c < MAX_COLUMN; c++) {
                    if (ball[r][c].isBlink()) flash[r][c] = true;
                }
            }
        }
    }

    /**
     * Bonus is 5 * (cells matched + 1) * chain step; e.g. 3 cells on the first step give 20, and
     * the same on the second step give 40.
     */
    void calculateScore(int all_same, int combo_times) {
        bonus_score = 5 * (all_same + 1);
        bonus_score *= combo_times;
    }

    /**
     * After a scan, any matched cells start the flashing phase (five 250 ms steps) and get a
     * pending bonus. With no matches, control returns to the player.
     */
    void testEndOfCombo() {
        if (all_same > 0) {
            flashing = true;
            countdown = 5;
            calculateScore(all_same, combo_times);
        } else {
            automatic = false;
        }
    }

    /**
     * Ends the game: every ball flies off in its colour's direction at a random speed for 240
     * units, input stays blocked and the high score for the current mode is updated.
     */
    void gameIsOver() {
        for (int r = 0; r < MAX_ROW; r++) {
            for (int c = 0; c < MAX_COLUMN; c++) {
                switch (ball[r][c].getColor()) {
                    case 0:
                        ball[r][c].setDirection(DIRECTION_UP);
                        break;
                    case 1:
                        ball[r][c].setDirection(DIRECTION_UPRIGHT);
                        break;
                    case 2:
                        ball[r][c].setDirection(DIRECTION_RIGHT);
                        break;
                    case 3:
                        ball[r][c].setDirection(DIRECTION_DOWNRIGHT);
                        break;
                    case 4:
                        ball[r][c].setDirection(DIRECTION_DOWN);
                        break;
                    case 5:
                        ball[r][c].setDirection(DIRECTION_DOWNLEFT);
                        break;
                    case 6:
                        ball[r][c].setDirection(DIRECTION_LEFT);
                        break;
                    case 7:
                        ball[r][c].setDirection(DIRECTION_UPLEFT);
                        break;
                }
                // After the game-over scatter, tick keeps running for 160 more 50 ms ticks (8
                // seconds), then stops the loop.
                ball[r][c].setSpeed(util.random(4, 8));
                ball[r][c].setTargetDistant(WINDOW_HEIGHT * 2);
            }
        }
        isGameOver = true;
        countdown = 4;
        automatic = true;
        // Normal mode keeps a best score per level; time trial keeps one shared five-minute best.
        // bNewScore makes the game-over screen show the high-score banner.
        switch (gameMode) {
            case MODE_NORMAL:
                if (score > Scores.getMarathonScore(gameLevel)) {
                    Scores.setMarathonScore(gameLevel, score);
                    bNewScore = true;
                }
                break;
            case MODE_TIME_LIMIT:
                if (score > Scores.get5MinsScore()) {
                    Scores.set5MinsScore(score);
                    bNewScore = true;
                }
                break;
        }
        if (gameEffects.hasSoundCapability()) {
            gameEffects.playGameOverMusic(false);
        }
    }

    /**
     * Pauses first so the timer and effects stop, then hands control to the MIDlet with the
     * game-over state.
     */
    void closePressed() {
        if (!isPaused) pause();
        midlet.gameManagerMainMenu(isGameOver);
    }

    /**
     * Any key resumes a paused game, but only while the canvas is visible.
     */
    public void keyPressed(int keyCode) {
        if (isPaused && canvas.isShown()) {
            resume();
        }
    }

    /**
     * Fire or 5 pushes the selected ball and hands control to the animation. The arrows and
     * 2/4/6/8 move the cursor. All of these are ignored while paused or while automatic is set.
     */
    public void keyAction(int keyCode) {
        if (!isPaused) {
            switch (keyCode) {
                case Canvas.FIRE:
                case Canvas.KEY_NUM5:
                    if (!automatic) {
                        moveBall(selecting_row, selecting_column);
                        automatic = true;
                    }
                    break;
                case Canvas.LEFT:
                case Canvas.KEY_NUM4:
                    if (!automatic) {
                        // Cursor moves wrap around, e.g. left from column 0 goes to column 7.
                        selecting_column--;
                        if (selecting_column < 0) selecting_column = MAX_COLUMN - 1;
                    }
                    break;
                case Canvas.RIGHT:
                case Canvas.KEY_NUM6:
                    if (!automatic) {
                        selecting_column++;
                        if (selecting_column > (MAX_COLUMN - 1)) selecting_column = 0;
                    }
                    break;
                case Canvas.DOWN:
                case Canvas.KEY_NUM8:
                    if (!automatic) {
                        selecting_row++;
                        if (selecting_row > (MAX_ROW - 1)) selecting_row = 0;
                    }
                    break;
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                    if (!automatic) {
                        selecting_row--;
                        if (selecting_row < 0) selecting_row = MAX_ROW - 1;
                    }
                    break;
            }
        }
    }

    public void keyReleased(int keyCode) {
    }

    /**
     * Per-50 ms step: advances every sprite, then completes whichever automatic phase is active.
     * The checks run in order exchange, collapse, fall, discard, so only the first flag that is
     * set gets handled on each tick.
     */
    private void tick(long timeTick) {
        int r, c;
        // The game timer runs only during the player's turn, so animations don't use up time-trial
        // time.
        if (automatic) {
            myTimer.timePause();
        } else {
            myTimer.Tick(timeTick);
        }
        for (r = 0; r < MAX_ROW; r++)
            for (c = 0; c < MAX_COLUMN; c++)
                ball[r][c].tick();
        if (automatic) {
            if (exchanging) {
                // Both sprites must have stopped (speed 0) before their contents are swapped.
                if (ball[selecting_row][selecting_column].getSpeed() == 0 &&
                        ball[target_row][target_column].getSpeed() == 0) {
                    swapBall(selecting_row, selecting_column, target_row, target_column);
                    exchanging = false;
                    combo_times = 1;
                    all_same = 0;
                    for (r = 0; r < MAX_ROW; r++) {
                        for (c = 0; c < MAX_COLUMN; c++) {
                            flash[r][c] = false;
                        }
                    }
                    // Both cells are scanned because the swap can complete a group at either one.
                    checkCombination(selecting_row, selecting_column);
                    checkCombination(target_row, target_column);
                    // The cursor follows the pushed ball to its new cell.
                    selecting_row = target_row;
                    selecting_column = target_column;
                    testEndOfCombo();
                }
            } else if (collapsing) {
                // Waits until every ball on the board has stopped falling.
                boolean ready = true;
                for (r = 0; r < MAX_ROW; r++) {
                    for (c = 0; c < MAX_COLUMN; c++) {
                        if (ball[r][c].getSpeed() > 0) ready = false;
                    }
                }
                if (ready) {
                    collapsing = false;
                    // Each settled collapse raises the multiplier, so a chain reaction scores more
                    // at every step.
                    combo_times += 1;
                    all_same = 0;
                    for (r = 0; r < MAX_ROW; r++) {
                        for (c = 0; c < MAX_COLUMN; c++) {
                            flash[r][c] = false;
                        }
                    }
                    // Cells already marked in this scan are skipped so a matched group is counted
                    // only once in all_same.
                    for (r = 0; r < MAX_ROW; r++)
                        for (c = 0; c < MAX_COLUMN; c++)
                            if (!flash[r][c]) checkCombination(r, c);
                    testEndOfCombo();
                }
            } else if (falling) {
                boolean ready = true;
                for (r = 0; r < MAX_ROW; r++) {
                    for (c = 0; c < MAX_COLUMN; c++) {
                        if (ball[r][c].getSpeed() > 0) ready = false;
                    }
                }
                // Snaps every sprite exactly onto its cell after the drop-in animation.
                if (ready) {
                    for (r = 0; r < MAX_ROW; r++)
                        for (c = 0; c < MAX_COLUMN; c++)
                            ball[r][c].setPosition(c * TILE_WIDTH, r * TILE_HEIGHT);
                    falling = false;
                    automatic = false;
                }
            } else if (discard) {
                // Once the discarded ball has slid out and stopped, its cell becomes the disappear
                // image. A 4-step countdown follows, and then the gap collapses like a match.
                if (ball[selecting_row][selecting_column].getSpeed() == 0 &&
                        ball[selecting_row][selecting_column].getImage() != img[IMG_DISAPPEAR]) {
                    ball[selecting_row][selecting_column].setPosition(selecting_column * TILE_WIDTH, selecting_row * TILE_HEIGHT);
                    ball[selecting_row][selecting_column].setImage(img[IMG_DISAPPEAR]);
                    disappearing = true;
                    countdown = 4;
                    discard = false;
                }
            }
            // A phase that ended automatic this tick gives the player back a running timer.
            if (!automatic) myTimer.timeResume();
        }
        // After game over, the loop counts 160 ticks and then stops.
        if (isGameOver) {
            if (gameOverTicks < 160)
                gameOverTicks++;
            else {
                System.out.println("Stop thread.");
                stop();
            }
        }
    }

    /**
     * Quarter-second step. It toggles the blink phase and runs the delayed phases in the order
     * flashing, then disappearing, then collapseBoard, with countdown steps between them. It also
     * updates the time gauge or clock during the player's turn.
     */
    private void partSecondMove() {
        int r, c;
        blinking = !blinking;

        // While a countdown runs, no phase change happens; the timer code below still runs.
        if (countdown > 0) {
            countdown--;
        } else if (disappearing) {
            disappearing = false;
            collapseBoard();
        } else if (flashing) {
            for (r = 0; r < MAX_ROW; r++)
                for (c = 0; c < MAX_COLUMN; c++)
                    if (flash[r][c]) {
                        flash[r][c] = false;
                        ball[r][c].setImage(img[IMG_DISAPPEAR]);
                    }
            flashing = false;
            disappearing = true;
            countdown = 5;
            score += bonus_score;
            remaining_time += all_same;
            if (remaining_time > TIME_CEILING) remaining_time = TIME_CEILING;
            gameEffects.playBallCollapsed();
            gameEffects.vibrate();
        }
        // Time only drains on the player's turn, and the over-check can't fire twice.
        if (!automatic && !isGameOver) {
            switch (gameMode) {
                case MODE_NORMAL:
                    if (remaining_time > 0)
                        remaining_time -= time_speed;
                    else
                        gameIsOver();
                    break;
                case MODE_TIME_LIMIT:
                    // The game ends on the first step after the clock reads 0:00, not at the
                    // moment it reaches zero.
                    if (time_counter_min <= 0 && time_counter_sec <= 0) {
                        gameIsOver();
                    } else {
                        // Remaining seconds are 300000 minus getTimeCounter, floored at 0; e.g.
                        // 61500 gives 238 seconds, shown as 3:58.
                        long msLeft = TIME_LIMIT_MS - myTimer.getTimeCounter();
                        long secondsLeft = (msLeft < 0) ? 0 : (msLeft / 1000);
                        time_counter_min = (short)(secondsLeft / 60);
                        time_counter_sec = (short)(secondsLeft % 60);
                    }
                    break;
            }
        }
    }

    public void paint(Graphics g) {
        drawGame(g);
    }

    private void drawBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
    }

    private void drawGameOverScreen(Graphics g) {
        g.setColor(0xFFFFFF);
        g.setFont(GAME_FONT);
        int fh = GAME_FONT.getHeight();
        int anc = Graphics.TOP | Graphics.HCENTER;
        String s;
        int ax = ((canvasWidth - gameWidth) / 2);
        int ay = ((canvasHeight - gameHeight) / 2);
        // Starts one font line above the window centre, so "GAME OVER" sits just above the middle
        // and the score two lines below it.
        ay = ay - fh;

        s = "GAME OVER";
        ay = ay + (gameHeight / 2);
        g.drawString(s, ax + (gameWidth / 2), ay, anc);
        s = "SCORE " + score;
        ay = ay + (fh * 2);
        g.drawString(s, ax + (gameWidth / 2), ay, anc);

        // The banner shows on alternate 250 ms phases, so it blinks.
        if (bNewScore && blinking) {
            s = "NEW HIGH SCORE !!";
            ay = ay + (fh + 4);
            g.drawString(s, ax + (gameWidth / 2), ay, anc);
        }
    }

    private void drawGameScore(Graphics g) {
        g.setColor(0xFFFFFF);
        g.setFont(GAME_FONT);
        int fh = GAME_FONT.getHeight();
        int anc = Graphics.TOP | Graphics.LEFT;
        String s = "";
        int ax = ((canvasWidth - gameWidth) / 2);
        int ay = ((canvasHeight - gameHeight) / 2);

        // Pads the score to six digits, e.g. 42 becomes "SCR 000042"; scores of 100000 or more are
        // shown unpadded.
        if (score < 10)
            s = "SCR 00000" + score;
        else if (score < 100)
            s = "SCR 0000" + score;
        else if (score < 1000)
            s = "SCR 000" + score;
        else if (score < 10000)
            s = "SCR 00" + score;
        else if (score < 100000)
            s = "SCR 0" + score;
        else
            s = "SCR " + score;

        g.drawString(s, ax + 2, ay + WINDOW_HEIGHT - fh - 2, anc);
    }

    /**
     * Draws a bordered vertical bar filled from the bottom by e pixels.
     */
    private void drawVGauge(Graphics g, int border, int fill, int ax, int ay, int aw, int ah, int e) {
        g.setColor(border);
        g.drawRect(ax + 1, ay, aw - 2, ah - 1);
        g.setColor(fill);
        g.fillRect(ax + 2, ay + 1 + (ah - e), aw - 3, e - 2);
    }

    private void drawHGauge(Graphics g, int border, int fill, int ax, int ay, int ah, int aw, int e) {
        g.setColor(border);
        g.drawRect(ax, ay + 1, aw - 1, ah - 2);
        g.setColor(fill);
        g.fillRect(ax + 1, ay + 2, e - 2, ah - 3);
    }

    /**
     * Paints black, then either the board, score, gauge and game-over text, or the resume prompt
     * when paused. Finally it covers the margins outside the centred game area with grey.
     */
    private void drawGame(Graphics g) {
        drawBackground(g, getColor(0, 0, 0));

        g.setFont(GAME_FONT);
        g.setColor(0xFFFFFF);
        int r, c, x, y;
        int ax = ((canvasWidth - gameWidth) / 2);
        int ay = ((canvasHeight - gameHeight) / 2);

        if (!isPaused) {
            for (r = 0; r < MAX_ROW; r++) {
                for (c = 0; c < MAX_COLUMN; c++) {
                    x = ball[r][c].getX();
                    y = ball[r][c].getY();
                    // On blink phases, the selected ball is hidden during the player's turn (the
                    // cursor) and so are cells marked for flashing. After game over, balls are
                    // drawn only until the loop stops.
                    if ((automatic || r != selecting_row || c != selecting_column || !blinking) &&
                            (!flash[r][c] || !blinking) && (!isGameOver || animationThread != null)) {
                        g.drawImage(ball[r][c].getImage(), ax + x, ay + y, 0);
                    }
                }
            }

            drawGameScore(g);

            int e = 0;
            // The gauge is scaled to 50 pixels: n = 15, so remaining_time 375 gives 25. Values
            // from 1 to 14 still show 1 so a small amount of time stays visible.
            if (gameMode == MODE_NORMAL) {
                int n = TIME_CEILING / 50;
                if (remaining_time > 0 && remaining_time < n) {
                    e = 1;
                } else {
                    e = remaining_time / n;
                }
            } else if (gameMode == MODE_TIME_LIMIT) {
                // Time trial maps 5:00 to 50 and 2:30 to 25, i.e. one pixel per 6 seconds.
                e = (time_counter_min * 10) + (time_counter_sec / 6);
            }
            // Horizontal bar 50 wide and 9 high at the bottom right of the window: yellow border,
            // red fill.
            drawHGauge(g, getColor(255, 255, 0), getColor(255, 0, 0),
                    ax + WINDOW_WIDTH - 52, ay + WINDOW_HEIGHT - 12, 9, 50, e);

            if (isGameOver) drawGameOverScreen(g);
        } else {
            g.drawString(dict.getString(Dictionary.TEXT_GAME_RESUME_PROMPT),
                                    ax + (gameWidth / 2), ay + (WINDOW_HEIGHT / 2),
                                    Graphics.TOP | Graphics.HCENTER);
        }
        // The four grey bands cover the left, top, right and bottom margins, hiding anything drawn
        // outside the game area.
        g.setColor(getColor(64, 64, 64));
        ax = ((canvasWidth - gameWidth) / 2);
        ay = ((canvasHeight - gameHeight) / 2);
        g.fillRect(0, 0, ax, canvasHeight);
        g.fillRect(0, 0, canvasWidth, ay);
        g.fillRect(canvasWidth - ax, 0, ax, canvasHeight);
        g.fillRect(0, canvasHeight - ay, canvasWidth, ay);
    }
}
