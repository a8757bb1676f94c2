/*
 * Runs the player character as a state machine on the byte field state: handleKeyPressed and
 * handleKeyReleased, reached directly or through the touch-zone handlers, turn input into
 * held-direction flags and setState calls, and update advances position, timers, combos and
 * effects once per tick. setState picks the facing-dependent animation and initializes per-state
 * values, while update mostly changes state when the body animation reaches its last frame or a
 * Sprite.isWalkable / isPlatform test changes. The static busy flag, raised by the two mana
 * skills, makes the input handlers, takeHit and knockBack return early until the skill's states
 * clear it. drawAt and drawOverlayAt render the hero, trails and slash effects with a camera
 * offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameCanvas;
import main.MyMIDlet;

/**
 * width and height are used as the hero's x and y (setPosition writes them), direction is kept at
 * 1 or -1 by this code, and animation is the body sprite whose current frame drives most state
 * changes.
 */
public final class Hero extends Sprite {

    /**
     * actionQueued is raised instead of attacking on a few maps and cleared by every key or
     * pointer release; dying is set each tick in the dead state or when below the map; gameOver is
     * set on revive and cleared by resetView.
     */
    public boolean actionQueued, dying, gameOver;
    /**
     * Held-direction flags: releases clear them, and the ends of dashes, falls and attacks read
     * them to choose running or idle, while the air states steer by them.
     */
    private boolean movingLeft, movingRight;
    /**
     * The ramp adds 2 before each step while below 6, but the step uses the value read before the
     * increase, so successive steps are 1, 3, 5, then 7 pixels; only releasing the last held
     * direction while running puts it back to 1.
     */
    private int dashSpeed = 1; // Horizontal run speed (ramps up while running)
    public int baseDamage = 1000;
    /**
     * Java runs these initializers left to right, so hp, mp and displayHp all copy the maximum of
     * 100 already assigned. displayHp trails hp: update moves it toward hp a few points per tick,
     * so after a load with lower hp it drains down from 100.
     */
    public int maxHp = 100, maxMp = 100, hp = maxHp, mp = maxMp, displayHp = maxHp; // current hp/mp, starts full
    /**
     * Set when FIRE arrives during the second half of an attack animation; the attack's update
     * branch consumes it at the last frame to start the next step. Hits and several state endings
     * clear it.
     */
    private boolean comboQueued;
    /**
     * Static, so every Hero instance shares it; while true, all four input handlers, takeHit and
     * knockBack return at once. Set by the '#' and '*' skills, cleared when state 25 lands, when
     * state 26's animation ends, or by resetLevel.
     */
    public static boolean busy = false;
    /**
     * Write it only through setState, so the animation, idleTimer and per-state values stay in
     * step with it; the values handled run from 0 to 37 plus 100.
     */
    public byte state = 0;
    public int attackPower = 9;
    /**
     * Must stay between 1 and 9: it indexes comboSequences[comboCount - 1], so 0 or anything above
     * 9 would throw ArrayIndexOutOfBoundsException on the next FIRE. It is restored from save slot
     * 6.
     */
    public int comboCount = 9; // combo level, selects the row of comboSequences
    /**
     * Each row lists state ids handed to setState in order as a combo advances; row 1 has 4 steps
     * and row 9 has 11. Example with comboCount 1: FIRE starts state 6, and three timely presses
     * walk through 7, 10 and 13 before the combo returns to idle.
     */
    private final byte[][] comboSequences = {
            {6, 7, 10, 13},
            {6, 7, 10, 11, 5, 8},
            {6, 7, 5, 8, 10, 14, 9},
            {5, 6, 7, 8, 10, 9, 14, 13},
            {5, 6, 7, 8, 9, 10, 11, 14, 13},
            {5, 6, 7, 8, 9, 10, 11, 14, 28, 13},
            {5, 6, 7, 8, 9, 10, 11, 14, 28, 14, 13},
            {5, 6, 7, 8, 9, 10, 11, 14, 28, 14, 15},
            {5, 6, 7, 8, 9, 10, 11, 13, 28, 14, 15}
    };
    public final byte[][] comboTimings = {
            {12, 14, 20, 24},
            {12, 14, 20, 22, 10, 16},
            {12, 14, 10, 16, 20, 26, 18},
            {10, 12, 14, 16, 20, 18, 26, 24},
            {10, 12, 14, 16, 18, 20, 22, 26, 24},
            {10, 12, 14, 16, 18, 20, 22, 26, 58, 60, 24},
            {10, 12, 14, 16, 18, 20, 22, 26, 58, 60, 26, 24},
            {10, 12, 14, 16, 18, 20, 22, 26, 58, 60, 26, 28, 56},
            {10, 12, 14, 16, 18, 20, 22, 24, 58, 60, 26, 28, 56}
    };
    /**
     * Reset to 0 by setState(0) and raised by one each time a queued press advances the combo;
     * presses are refused once it reaches the row's last index.
     */
    private int comboIndex = 0; // current position in comboSequences
    public AnimatedSprite attackSprite1, attackSprite2, attackSprite3, attackSprite4;
    public AnimatedSprite critSprite;
    private AnimatedSprite critSprite2;
    public AnimatedSprite skillEffect;
    private AnimatedSprite skillEffect2, skillEffect3, skillEffect4;
    /**
     * Four x,y points for the '*' skill: index 0 is the leading sprite, and 1 to 3 each take the
     * previous x of the one ahead every tick, so they trail by one, two and three ticks. The y
     * values are set once at the cast and never shifted.
     */
    private int[][] skillTrailPoints = new int[4][2];
    /**
     * skillStep is the leader's step this tick and grows by 4 after each move, so from x the
     * leader reaches x+1, x+6, x+15, x+28; skillDir freezes the facing at cast time so turning
     * later does not reverse the trail.
     */
    private int skillStep = 1, skillDir = 1;
    /**
     * skillActive gates drawing of the trail and blocks a new cast; skillTrail gates its movement.
     * Both become true on frame 10 of state 26 and false when the last follower leaves the screen.
     */
    public boolean skillActive;
    private boolean skillTrail;
    /**
     * Only read here: in the dead state the restart and revive keys are accepted once it reaches
     * half of Screen.height.
     */
    public int curtainHeight;
    /**
     * Counts ground hits since the last knock-back; the seventh (count above 6) turns a stagger
     * into a knock-back with hurtFlash, and any airborne hit or that knock-back puts it back to 0.
     */
    private int hitCount = 0;
    /**
     * Horizontal push per tick during knock-back; resetLevel restores it to 4.
     */
    private int moveStep = 4;
    /**
     * Vertical motion of the knock-back state: diveState 0 is the rising phase in which diveSpeed
     * counts down from 8, diveState 1 the falling phase in which it counts up to 12. Landing
     * restores 0 and 8.
     */
    private int diveState = 0, diveSpeed = 8;
    /**
     * Set to 5 only once runTicks passes 10, and cleared by entering idle, jump or double jump.
     */
    private int moveOffset = 0; // extra run speed once the run trail has appeared
    /**
     * Counts running ticks while moveOffset is still 0; at 10 the run trail is dropped at the
     * current position and at 11 the next tick switches on moveOffset, so the boost starts on the
     * twelfth running tick.
     */
    private int runTicks;
    /**
     * The run trail stays at the world point stored in trailX and trailY while the hero moves on,
     * except during a lunge, which keeps it synced; update hides it after its last frame.
     */
    private boolean trailVisible;
    private int trailX, trailY;
    /**
     * Pixels per tick for the dash; 12 until frame 8, then reduced by 4 each tick, and set back to
     * 12 when a dash or dash attack ends or a stagger or knock-back starts.
     */
    private int dashDistance = 12;
    /**
     * Counted by update while doubleTapPending is set; once it passes 5 the pending tap is
     * dropped.
     */
    private int doubleTapTimer = 0;
    /**
     * Lunge speed of the dash attack: it starts at 4, falls by 1 per tick after frame 3 down to 0,
     * and is set to 6 whenever a dash attack ends.
     */
    private int slideSpeed = 4;
    /**
     * lastDir is the direction of the first tap and doubleTapPending says a second tap that way
     * may still start a dash; neither is recorded while a script is playing.
     */
    private int lastDir;
    private boolean doubleTapPending;
    /**
     * True only during a dash attack begun from a dash; while set the hero slides and the run
     * trail follows it.
     */
    private boolean lungeActive;
    private AnimatedSprite runSprite, chargeSprite;
    /**
     * Shown from the start of a dash until frame 7, or earlier if FIRE turns it into a dash
     * attack, the hero loses ground, or resetFlags runs.
     */
    private boolean chargeVisible;
    /**
     * Shared by rising and falling: jumps set it to 16 and subtract 2 per tick down to 4, falls
     * add 2 per tick up to 16, and air attacks leave it at 4 so the following fall starts slowly.
     */
    private int fallSpeed = 16;
    /**
     * Refilled to 2 by landing from a fall, the dive landing, the '#' landing and resetFlags; the
     * '#' leap itself spends none.
     */
    private byte jumpsLeft = 2; // max 2 jumps (double), decremented on each jump
    /**
     * Horizontal step per tick while a held direction steers the jump, double jump or fall.
     */
    private byte airSpeed = 5;
    /**
     * Allows one air attack per stretch off the ground; cleared by landing from a fall, by the
     * dive landing and by resetFlags.
     */
    private boolean airAttackUsed;
    public AnimatedSprite jumpSprite;
    /**
     * Dust is dropped 10 pixels above height at frame 1 of a jump or double jump when jumpsLeft is
     * not 1, so a first jump (1 left) shows none, while a double jump (0 left) or the '#' leap (2
     * left) shows it.
     */
    private boolean dustVisible;
    private int dustX, dustY;
    /**
     * hurtFlash marks the post-hit window in which takeHit and knockBack are ignored; drawAt
     * counts hurtTimer and toggles blinkPhase.
     */
    private boolean hurtFlash;
    /**
     * blockTimer times the lying-down state 33.
     */
    private int hurtTimer, blinkPhase, blockTimer;
    /**
     * Cleared by every setState; in idle it decides when the idle variant state 31 starts.
     */
    private int idleTimer = 0;
    /**
     * Visibility of the four overlay effects that drawOverlayAt draws and updateEffects advances;
     * playRandomAttack keeps the two slash flags from both being set by one another's call.
     */
    private boolean slashFxVisible, slashFx2Visible, finisherVisible, finisher2Visible;
    /**
     * World point captured when a slash or the fourth attack effect starts, so those effects stay
     * where they began while the hero moves on.
     */
    private int effectX, effectY;

    // Load hero sprites; restore saved stats when a load is pending
    public Hero(byte type, int ignored, int x, int y) {
        super(type, -1, x, y);
        // Every sprite is loaded before setState runs, because setState(0) calls
        // animation.setAnimation.
        this.animation = new AnimatedSprite("/spritex/p1.sprite", "/spritex/p1.png");
        this.runSprite = new AnimatedSprite("/spritex/run.sprite", "/spritex/run.png");
        this.chargeSprite = new AnimatedSprite("/spritex/chongci.sprite", "/spritex/chongci.png");
        this.jumpSprite = new AnimatedSprite("/spritex/tiao.sprite", "/spritex/tiao.png");
        this.critSprite = new AnimatedSprite("/spritex/baoji.sprite", "/spritex/baoji.png");
        this.critSprite2 = new AnimatedSprite("/spritex/baoji_2.sprite", "/spritex/baoji_2.png");
        this.attackSprite1 = new AnimatedSprite("/spritex/gongji_1.sprite", "/spritex/gongji_1.png");
        this.attackSprite2 = new AnimatedSprite("/spritex/gongji_2.sprite", "/spritex/gongji_2.png");
        this.attackSprite3 = new AnimatedSprite("/spritex/gongji_3.sprite", "/spritex/gongji_3.png");
        this.attackSprite4 = new AnimatedSprite("/spritex/gongji_4.sprite", "/spritex/gongji_4.png");
        this.direction = 1;
        setState((byte)0);
        // Places the body sprite at width/height before the first update, which repeats this every
        // tick.
        animation.setPosition(this.width, this.height);
        // Save slots 2 to 7 hold hp, maxHp, mp, maxMp, comboCount and attackPower in that order;
        // the restored comboCount must lie in 1 to 9.
        if (GameData.loaded) {
            hp = MyMIDlet.saveStore.values[2];
            maxHp = MyMIDlet.saveStore.values[3];
            mp = MyMIDlet.saveStore.values[4];
            maxMp = MyMIDlet.saveStore.values[5];
            comboCount = MyMIDlet.saveStore.values[6];
            attackPower = MyMIDlet.saveStore.values[7];
        }
        // Cleared unconditionally, so only the first Hero built after a load takes the saved
        // values.
        GameData.loaded = false;
    }

    // Render hero with hurt flash blink
    public final void drawAt(Graphics g, int offX, int offY) {
        // The window is counted in calls to drawAt, not in update ticks, and ends on the 81st call
        // after it starts.
        if (hurtFlash) {
            hurtTimer++;
            if (hurtTimer > 80) {
                hurtFlash = false;
                hurtTimer = 0;
                blinkPhase = 0;
            }
            // Blink: show/hide every 3 ticks
            if (hurtTimer % 3 == 0) {
                blinkPhase = (blinkPhase == 0) ? 1 : 0;
            }
            if (blinkPhase == 1) {
                return; // skip drawing (flash off)
            }
        }
        if (animation != null) {
            // The charge sprite is drawn first so the body covers it, 20 pixels behind the facing
            // and 2 pixels higher.
            if (chargeVisible) {
                chargeSprite.draw(g, width + offX - direction * 20, height + offY - 2);
            }
            animation.draw(g, width + offX, height + offY);
            // Trail and dust use their stored points, not the hero's current one, so they stay
            // where they were dropped.
            if (trailVisible) {
                runSprite.setPosition(trailX + offX, trailY + offY);
                runSprite.draw(g);
            }
            if (dustVisible) {
                jumpSprite.setPosition(dustX + offX, dustY + offY);
                jumpSprite.draw(g);
            }
            // Plain GameCanvas means main.GameCanvas because of the single-type import, while
            // unnamed.GameCanvas names the same-package class. For script events 16, 23 and 25 an
            // extra sprite is drawn 40 pixels above the hero.
            if (ScriptPlayer.enabled) {
                switch(unnamed.GameCanvas.game.script.getCurrentEventNameId()) {
                    case 16:
                    case 23:
                    case 25:
                        GameState.renderSprite(g, width + offX, height + offY - 40, 0);
                        break;
                    default:
                        break;
                }
            }
            // Drawn from the last follower to the leader so the leader ends on top; once the trail
            // leaves the screen the sprites are null and skillActive is false, which stops this
            // drawing.
            if (skillActive && skillEffect != null) {
                skillEffect4.draw(g, skillTrailPoints[3][0] + offX, skillTrailPoints[3][1] + offY);
                skillEffect3.draw(g, skillTrailPoints[2][0] + offX, skillTrailPoints[2][1] + offY);
                skillEffect2.draw(g, skillTrailPoints[1][0] + offX, skillTrailPoints[1][1] + offY);
                skillEffect.draw(g, skillTrailPoints[0][0] + offX, skillTrailPoints[0][1] + offY);
            }
        }
    }

    // Handle touch press: screen zones map to key codes
    public final void handlePointerPressed(int x, int y) {
        // While a skill holds busy, taps are ignored entirely.
        if (busy) {
            return;
        }
        // Fire / left / right zones
        if (FrameClock.inRect(x, y, 80, 130, 80, 85)) {
            handleKeyPressed(53);
        }
        if (FrameClock.inRect(x, y, 15, 110, 50, 100)) {
            handleKeyPressed(-3);
        }
        if (FrameClock.inRect(x, y, 180, 110, 50, 100)) {
            handleKeyPressed(-4);
        }
        // Up/Down zones
        if (FrameClock.inRect(x, y, 60, 40, 120, 60)) {
            handleKeyPressed(-1);
        }
        if (FrameClock.inRect(x, y, 60, 220, 120, 40)) {
            handleKeyPressed(-2);
        }
        // Item and skill buttons
        if (FrameClock.inRect(x, y, 50, 282, 24, 24)) {
            handleKeyPressed(55);
        }
        if (FrameClock.inRect(x, y, 80, 282, 24, 24)) {
            handleKeyPressed(57);
        }
        if (FrameClock.inRect(x, y, 136, 282, 24, 24)) {
            handleKeyPressed(42);
        }
        if (FrameClock.inRect(x, y, 166, 282, 24, 24)) {
            handleKeyPressed(35);
        }
        // Left soft key
        if (FrameClock.inRect(x, y, 0, Screen.height - 30, 40, 30)) {
            handleKeyPressed(-6);
        }
        // Right soft key
        if (FrameClock.inRect(x, y, Screen.width - 40, Screen.height - 30, 40, 30)) {
            handleKeyPressed(-7);
        }
    }

    // Handle key press: number keys and negative codes for d-pad / soft keys
    public final void handleKeyPressed(int keyCode) {
        if (busy) {
            return;
        }
        // Presses are interpreted per state; states without a case here, such as the dash attack,
        // dive, skill and lying-down states, ignore every key.
        switch(state) {
            case 0: // Idle
            case 1: // Running
            case 31: // Idle variant
                switch(keyCode) {
                    case -7: // Right soft key
                        // The right soft key sets dialogOpen and clears itemSelected on the game
                        // screen; the hero's state does not change.
                        unnamed.GameCanvas.dialogOpen = true;
                        GameCanvas.gameWorld.gameScreen.itemSelected = false;
                        break;
                    case 53: // '5'
                    case -5: // FIRE
                        // On maps 5, 16, 22, 27, 32 and 43 FIRE only raises actionQueued, which
                        // the next release clears, and no attack starts.
                        switch(MapRenderer.mapId) {
                            case 5:
                            case 16:
                            case 22:
                            case 27:
                            case 32:
                            case 43:
                                actionQueued = true;
                                break;
                            default:
                                // Starts the combo at the row entry for comboIndex, which
                                // setState(0) resets to 0.
                                setState(comboSequences[comboCount - 1][comboIndex]);
                                break;
                        }
                        break;
                    case 52: // '4'
                    case -3: // DPAD_LEFT
                        movingLeft = true;
                        movingRight = false;
                        direction = -1;
                        // Double-tap in the same direction starts a dash
                        if (lastDir == direction && doubleTapTimer <= 5 && doubleTapPending && !ScriptPlayer.enabled) {
                            setState((byte) 12);
                        } else {
                            doubleTapPending = false;
                            setState((byte) 1);
                        }
                        // Records a first tap only when none is pending; in the dash branch the
                        // pending flag stays set and the dash's end clears it.
                        if (!doubleTapPending && !ScriptPlayer.enabled) {
                            doubleTapPending = true;
                            lastDir = direction;
                        }
                        break;
                    case 54: // '6'
                    case -4: // DPAD_RIGHT
                        movingRight = true;
                        movingLeft = false;
                        direction = 1;
                        // Double-tap in the same direction starts a dash
                        if (lastDir == direction && doubleTapTimer <= 5 && doubleTapPending && !ScriptPlayer.enabled) {
                            setState((byte) 12);
                        } else {
                            doubleTapPending = false;
                            setState((byte) 1);
                        }
                        if (!doubleTapPending && !ScriptPlayer.enabled) {
                            doubleTapPending = true;
                            lastDir = direction;
                        }
                        break;
                    case 56: // '8'
                    case -2: // DPAD_DOWN
                        // Pressing down enters the fall state only where isPlatform holds at the
                        // current point; the fall moves down by fallSpeed before testing for
                        // ground again.
                        if (Sprite.isPlatform(width, height)) {
                            setState((byte) 18);
                        }
                        break;
                    case 35: // '#'
                        // '#' costs 60 mp and enters the jump state with busy set: the jump's busy
                        // branches then route through states 27 and 25, and landing in 25 clears
                        // busy. No jump is spent.
                        if (mp >= 60) {
                            mp -= 60;
                            Hero.busy = true;
                            setState((byte) 17);
                            GameScreen.setStarfieldActive(true);
                            // Held flags are cleared here because releases are ignored while busy,
                            // so they would otherwise stay set.
                            clearKeys();
                        }
                        break;
                    case 42: // '*'
                        // '*' costs 20 mp and is refused while a previous trail is still active.
                        // All four points start 24 pixels above the hero; the trail only moves
                        // from frame 10 of state 26.
                        if (!skillActive && mp >= 20) {
                            mp -= 20;
                            // Initialize skill trail effect at hero's position
                            skillTrailPoints[0][0] = width;
                            skillTrailPoints[0][1] = height - 24;
                            skillTrailPoints[1][0] = width;
                            skillTrailPoints[1][1] = height - 24;
                            skillTrailPoints[2][0] = width;
                            skillTrailPoints[2][1] = height - 24;
                            skillTrailPoints[3][0] = width;
                            skillTrailPoints[3][1] = height - 24;
                            skillDir = direction;
                            // Load 2-part skill effect sprite
                            skillEffect = new AnimatedSprite("/spritex/skill2_1.sprite", "/spritex/skill2_1.png");
                            skillEffect2 = new AnimatedSprite("/spritex/skill2_2.sprite", "/spritex/skill2_2.png");
                            // Clone part 2 (same sprite as skillEffect2)
                            skillEffect3 = new AnimatedSprite(skillEffect2);
                            skillEffect4 = new AnimatedSprite(skillEffect2);
                            // Flip animation if facing left
                            if (skillDir == -1) {
                                skillEffect.setAnimation(1);
                                skillEffect2.setAnimation(1);
                                skillEffect3.setAnimation(1);
                                skillEffect4.setAnimation(1);
                            }
                            Hero.busy = true;
                            setState((byte) 26);
                            GameScreen.setStarfieldActive(true);
                            clearKeys();
                        }
                        break;
                    case 48: // '0'
                        break;
                    case 49: // '1' - jump left
                        // '1' and '3' jump diagonally by also setting facing and the held flag,
                        // while '2' and up jump straight; each spends one of jumpsLeft.
                        if (jumpsLeft > 0) {
                            direction = -1;
                            movingLeft = true;
                            movingRight = false;
                            setState((byte) 17);
                            jumpsLeft--;
                        }
                        break;
                    case 50: // '2'
                    case -1: // DPAD_UP
                        if (jumpsLeft > 0) {
                            setState((byte) 17);
                            jumpsLeft--;
                        }
                        break;
                    case 51: // '3' - jump right
                        if (jumpsLeft > 0) {
                            direction = 1;
                            movingRight = true;
                            movingLeft = false;
                            setState((byte) 17);
                            jumpsLeft--;
                        }
                        break;
                    case 55: // '7'
                        // '7' spends one of itemCounts[0][0] to heal 30 and '9' one of
                        // itemCounts[2][0] to restore 50 mp; with none left the key does nothing,
                        // and at full hp or mp the item is still spent because the adjust methods
                        // just cap the value.
                        if (GameData.itemCounts[0][0] <= 0) {
                            break;
                        }
                        GameData.itemCounts[0][0]--;
                        adjustHp(30);
                        break;
                    case 57: // '9'
                        if (GameData.itemCounts[2][0] <= 0) {
                            break;
                        }
                        GameData.itemCounts[2][0]--;
                        adjustMp(50);
                        break;
                }
                break;
            // Only facing and held flags change; the stagger ends by itself at the animation's
            // last frame.
            case 2: // Staggered
                switch(keyCode) {
                    case 52: // '4'
                    case -3: // DPAD_LEFT
                        movingLeft = true;
                        movingRight = false;
                        direction = -1;
                        break;
                    case 54: // '6'
                    case -4: // DPAD_RIGHT
                        movingRight = true;
                        movingLeft = false;
                        direction = 1;
                        break;
                }
                break;
            case 3: // Knocked back
                break;
            case 4: // Dead
                // Restart and revive keys are accepted only once curtainHeight has reached half of
                // Screen.height.
                if (curtainHeight >= Screen.height / 2) {
                    switch(keyCode) {
                        case -7:
                            // The right soft key switches to scene 1 and disposes of the game
                            // world.
                            GameCanvas.setScene((byte)1);
                            GameCanvas.gameWorld.dispose();
                            GameCanvas.clearGameWorld();
                            break;
                        case -6: // Revive
                            // Revive restores the hero at MapRenderer.playerX/playerY with full hp
                            // and mp, and hurtFlash starts the blink window in which hits are
                            // ignored.
                            hurtFlash = true;
                            gameOver = true;
                            MapRenderer.cameraX = 0;
                            setPosition(MapRenderer.playerX, MapRenderer.playerY);
                            setState((byte) 0);
                            resetFlags();
                            hp = maxHp;
                            mp = maxMp;
                            break;
                    }
                }
                break;
            case 5: // Attack
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 29:
                switch(keyCode) {
                    case 53: // '5'
                    case -5: // FIRE
                        // A press counts only in the second half of the animation and only if a
                        // further step exists: with a 12-frame animation frames 6 to 11 qualify,
                        // and at the row's last entry presses are ignored.
                        if (animation.getFrame() >= animation.getFrameCount() / 2
                                && comboIndex < comboSequences[comboCount - 1].length - 1) {
                            comboQueued = true;
                        }
                        break;
                }
                break;
            // FIRE turns the dash into the dash attack with a lunge and closes the double-tap
            // window; directions only update the held flags, which decide run or idle when the
            // dash ends.
            case 12: // Dash
                switch(keyCode) {
                    case 53: // '5'
                    case -5: // FIRE
                        setState((byte) 16);
                        chargeVisible = false;
                        lungeActive = true;
                        doubleTapPending = false;
                        doubleTapTimer = 0;
                        break;
                    case 52: // '4'
                    case -3: // DPAD_LEFT
                        movingLeft = true;
                        movingRight = false;
                        break;
                    case 54: // '6'
                    case -4: // DPAD_RIGHT
                        movingRight = true;
                        movingLeft = false;
                        break;
                }
                break;
            case 17: // Jump
            case 18: // Fall
            case 30: // Double jump
                switch(keyCode) {
                    case 53: // '5'
                    case -5: // FIRE
                        // One air attack per stretch off the ground; the second and third air
                        // attacks are chained by queued presses in states 19 and 20.
                        if (!airAttackUsed) {
                            airAttackUsed = true;
                            setState((byte) 19);
                        }
                        break;
                    case 52: // '4'
                    case -3: // DPAD_LEFT
                        direction = -1;
                        movingLeft = true;
                        movingRight = false;
                        // setAnimFrame swaps to the other facing's animation but keeps the current
                        // frame, so turning in the air does not restart the jump or fall
                        // animation.
                        setAnimFrame(1);
                        break;
                    case 54: // '6'
                    case -4: // DPAD_RIGHT
                        direction = 1;
                        movingRight = true;
                        movingLeft = false;
                        setAnimFrame(0);
                        break;
                    case 49: // '1' - double jump left
                        direction = -1;
                        movingLeft = true;
                        movingRight = false;
                        setAnimFrame(1);
                        // In the air '1', '3', '2' and up start the double jump while jumps
                        // remain; '1' and '3' still turn the hero when none remain.
                        if (jumpsLeft > 0) {
                            setState((byte) 30);
                            jumpsLeft--;
                        }
                        break;
                    case 51: // '3' - double jump right
                        direction = 1;
                        movingRight = true;
                        movingLeft = false;
                        setAnimFrame(0);
                        if (jumpsLeft > 0) {
                            setState((byte) 30);
                            jumpsLeft--;
                        }
                        break;
                    case 50: // '2'
                    case -1: // DPAD_UP
                        if (jumpsLeft > 0) {
                            setState((byte) 30);
                            jumpsLeft--;
                        }
                        break;
                }
                break;
            case 19: // Jump attack
                switch(keyCode) {
                    case 53: // '5'
                    case -5: // FIRE
                        // Same half-animation rule as the ground combo but with no row limit:
                        // state 19 queues state 20 and state 20 queues state 21.
                        if (animation.getFrame() >= animation.getFrameCount() / 2) {
                            comboQueued = true;
                        }
                        break;
                }
                break;
            case 20: // Jump attack 2
                switch(keyCode) {
                    case 53: // '5'
                    case -5: // FIRE
                        if (animation.getFrame() >= animation.getFrameCount() / 2) {
                            comboQueued = true;
                        }
                        break;
                }
                break;
        }
    }

    // Handle touch release: screen zones map to key codes
    public final void handlePointerReleased(int x, int y) {
        if (busy) {
            return;
        }
        // Any release clears actionQueued, even outside every zone. Only the fire and four
        // direction zones send releases; item, skill and soft-key buttons have no release
        // handling.
        actionQueued = false;
        if (FrameClock.inRect(x, y, 80, 130, 80, 85)) {
            handleKeyReleased(53);
        }
        if (FrameClock.inRect(x, y, 15, 110, 50, 100)) {
            handleKeyReleased(-3);
        }
        if (FrameClock.inRect(x, y, 180, 110, 50, 100)) {
            handleKeyReleased(-4);
        }
        if (FrameClock.inRect(x, y, 60, 40, 120, 60)) {
            handleKeyReleased(-1);
        }
        if (FrameClock.inRect(x, y, 60, 220, 120, 40)) {
            handleKeyReleased(-2);
        }
    }

    // Handle key release: stop movement on key up, return to idle
    public final void handleKeyReleased(int keyCode) {
        if (busy) {
            return;
        }
        // Released keys are interpreted per state, and actionQueued is cleared for every release
        // first.
        actionQueued = false;
        switch(state) {
            case 0: // Idle
                switch(keyCode) {
                    case 52: // '4'
                    case -3: // DPAD_LEFT
                        movingLeft = false;
                        // Releasing a direction returns to idle only when neither held flag
                        // remains; re-entering idle also resets the animation, comboIndex and
                        // idleTimer.
                        if (!movingLeft && !movingRight) {
                            setState((byte) 0);
                        }
                        break;
                    case 54: // '6'
                    case -4: // DPAD_RIGHT
                        movingRight = false;
                        if (!movingLeft && !movingRight) {
                            setState((byte) 0);
                        }
                        break;
                    case 50: // '2'
                    case -1: // DPAD_UP
                        if (!movingLeft && !movingRight) {
                            setState((byte) 0);
                        }
                        break;
                    case 56: // '8'
                    case -2: // DPAD_DOWN
                        if (!movingLeft && !movingRight) {
                            setState((byte) 0);
                        }
                        break;
                    case 42: // '*'
                    case 53: // '5'
                    case -5: // FIRE
                        break;
                }
                break;
            case 1: // Running
                switch(keyCode) {
                    case 52: // '4'
                    // '1' and '3' are included because those jump keys also set the held flags.
                    // Releasing the last held direction stops the run and resets dashSpeed so the
                    // next run starts at 1 again.
                    case 49: // '1'
                    case -3: // DPAD_LEFT
                        movingLeft = false;
                        if (!movingLeft && !movingRight) {
                            dashSpeed = 1;
                            setState((byte) 0);
                        }
                        break;
                    case 54: // '6'
                    case 51: // '3'
                    case -4: // DPAD_RIGHT
                        movingRight = false;
                        if (!movingLeft && !movingRight) {
                            dashSpeed = 1;
                            setState((byte) 0);
                        }
                        break;
                    case 56: // '8'
                    case -2: // DPAD_DOWN
                        break;
                    case 50: // '2'
                    case -1: // DPAD_UP
                        break;
                    case 42: // '*'
                    case 53: // '5'
                    case -5: // FIRE
                        break;
                }
                break;
            case 2: // Staggered
                switch(keyCode) {
                    case 52: // '4'
                    case -3: // DPAD_LEFT
                        movingLeft = false;
                        break;
                    case 54: // '6'
                    case -4: // DPAD_RIGHT
                        movingRight = false;
                        break;
                    case 56: // '8'
                    case -2: // DPAD_DOWN
                        break;
                    case 50: // '2'
                    case -1: // DPAD_UP
                        break;
                    case 42: // '*'
                    case 53: // '5'
                    case -5: // FIRE
                        break;
                }
                break;
            case 3: // Knocked back
                // In knock-back, death and dash any release clears both held flags, so a dash ends
                // in idle unless a direction is pressed again during it.
                clearKeys();
                break;
            case 4: // Dead
                clearKeys();
                break;
            // These attack states keep their flags; ground attacks clear them themselves when they
            // end.
            case 7: // Attack
            case 8:
            case 9:
            case 10:
            case 11:
                break;
            case 12: // Dash
                clearKeys();
                break;
            case 17: // Jump
            case 18: // Fall
            case 30: // Double jump
                switch(keyCode) {
                    case 52: // '4'
                    case 49: // '1'
                    case -3: // DPAD_LEFT
                        movingLeft = false;
                        break;
                    case 54: // '6'
                    case 51: // '3'
                    case -4: // DPAD_RIGHT
                        movingRight = false;
                        break;
                }
                break;
        }
    }

    // Reset all movement flags
    public final void clearKeys() {
        // Called wherever a state ends or input is cut off, so no held flag outlives the key that
        // set it.
        movingLeft = false;
        movingRight = false;
    }

    // Horizontal movement (left) with speed that ramps up
    private void dashLeft(int speed) {
        // The ramp changes dashSpeed for the next call; this call still moves by the speed passed
        // in.
        if (dashSpeed < 6) {
            dashSpeed = dashSpeed + 2;
        }

        // moveOffset adds the run boost of 5 on top of the ramp.
        width -= (speed + moveOffset);
        // Clamped to the left map edge, and on map 1 to x 300.
        if (width <= 0) {
            width = 0;
        }
        if (MapRenderer.mapId == 1 && width < 300) {
            width = 300;
        }
        // The camera step is the requested distance, not the clamped one.
        scrollCamera(-(speed + moveOffset), 0);
    }

    // Horizontal movement (right) with speed that ramps up
    private void dashRight(int speed) {
        if (dashSpeed < 6) {
            dashSpeed = dashSpeed + 2;
        }
        width += (speed + moveOffset);

        // Clamped so width never exceeds mapWidth minus radius.
        if (width >= MapRenderer.mapWidth - radius) {
            width = MapRenderer.mapWidth - radius;
        }
        scrollCamera(speed + moveOffset, 0);
    }

    // Generic position + camera scroll helper
    private void moveBy(int dx, int dy) {
        // Applies the same horizontal clamps as dashLeft and dashRight; height is not clamped, so
        // update's test against mapHeight can catch a fall out of the map.
        width += dx;
        height += dy;
        if (width <= 0) {
            width = 0;
        }
        if (MapRenderer.mapId == 1 && width < 300) {
            width = 300;
        }
        if (width >= MapRenderer.mapWidth - radius) {
            width = MapRenderer.mapWidth - radius;
        }
        scrollCamera(dx, dy);
    }

    // Scroll camera by horizontal/vertical offset
    private static void scrollCamera(int dx, int dy) {
        // Only records the step in GameState; a zero dy leaves moveStepY at its previous value,
        // while dx is written on every call.
        GameState.moveStepX = dx;
        if (dy != 0) {
            GameState.moveStepY = dy;
        }
    }

    // Transition to new state: set animation direction, init state-specific variables
    public final void setState(byte newState) {
        // Animations come in pairs: dirOffset is 0 when direction is 0 or more and 1 when
        // negative, so for example Attack 1 plays animation 10 facing right and 11 facing left.
        int dirOffset = 0;
        if (direction < 0) {
            dirOffset = 1;
        }
        // state is stored before the switch and idleTimer cleared after it, for every transition.
        state = newState;
        switch(state) {
            case 0: // Idle
                animation.setAnimation(dirOffset + 0);
                moveOffset = 0;
                runTicks = 0;
                comboIndex = 0;
                break;
            case 1: // Run
            case 100:
                animation.setAnimation(dirOffset + 2);

                // The run trail's animation is switched only while no trail is showing, so a trail
                // already playing keeps its direction.
                if (!trailVisible) {
                    runSprite.setAnimation(dirOffset + 0);
                }
                break;
            case 2: // Staggered
                // Stagger and knock-back restore the dash distance because a hit can interrupt a
                // dash partway through its slowdown.
                dashDistance = 12;
                animation.setAnimation(dirOffset + 4);
                break;
            case 3: // Knocked back
                dashDistance = 12;
                animation.setAnimation(dirOffset + 6);
                break;
            case 4: // Dead
                animation.setAnimation(dirOffset + 8);
                break;
            case 5: // Attack 1
                animation.setAnimation(dirOffset + 10);
                break;
            case 6: // Attack 2
                animation.setAnimation(dirOffset + 12);
                break;
            case 7: // Attack 3
                animation.setAnimation(dirOffset + 14);
                break;
            case 8: // Attack 4
                animation.setAnimation(dirOffset + 16);
                break;
            case 9: // Attack 5
                animation.setAnimation(dirOffset + 18);
                break;
            case 10: // Attack 6
                animation.setAnimation(dirOffset + 20);
                break;
            case 11: // Attack 7
                animation.setAnimation(dirOffset + 22);
                break;
            case 12: // Dash
                // The dash also restarts the charge sprite in the facing direction and shows it.
                animation.setAnimation(dirOffset + 48);
                chargeSprite.setAnimation(dirOffset + 0);
                chargeVisible = true;
                if (!trailVisible) {
                    runSprite.setAnimation(dirOffset + 0);
                }
                break;
            case 13: // Attack 8
                animation.setAnimation(dirOffset + 24);
                break;
            case 14: // Attack 9
                animation.setAnimation(dirOffset + 26);
                break;
            case 15: // Attack 10
                animation.setAnimation(dirOffset + 28);
                break;
            case 16: // Dash attack
                animation.setAnimation(dirOffset + 50);

                if (!trailVisible) {
                    runSprite.setAnimation(dirOffset + 0);
                }
                break;
            case 17: // Jump
                // Jump and double jump restart rising at 16 and clear the run counters, so a later
                // run builds up its boost from zero again.
                animation.setAnimation(dirOffset + 30);
                fallSpeed = 16;
                moveOffset = 0;
                runTicks = 0;
                break;
            case 18: // Fall
                animation.setAnimation(dirOffset + 32);
                break;
            case 19: // Jump attack
                animation.setAnimation(dirOffset + 34);
                break;
            case 20: // Jump attack 2
                animation.setAnimation(dirOffset + 36);
                break;
            case 21: // Jump attack 3
                animation.setAnimation(dirOffset + 38);
                break;
            case 22: // Diving attack
                animation.setAnimation(dirOffset + 52);
                break;
            case 23: // Diving attack landing
                animation.setAnimation(dirOffset + 40);
                break;
            case 24:
                animation.setAnimation(dirOffset + 56);
                break;
            case 25:
                // States 25 and 27 use single animations 42 and 43 regardless of facing.
                animation.setAnimation(42);
                break;
            case 26: // Skill
                animation.setAnimation(dirOffset + 44);
                break;
            case 27:
                animation.setAnimation(43);
                break;
            case 28: // Slash attack swing up
                animation.setAnimation(dirOffset + 58);
                break;
            case 29: // Slash attack crash down
                animation.setAnimation(dirOffset + 60);
                break;
            case 30: // Double jump
                // The double jump reuses animation pair 58, the same as state 28.
                animation.setAnimation(dirOffset + 58);
                fallSpeed = 16;
                moveOffset = 0;
                runTicks = 0;
                break;
            case 31: // Idle variant
                animation.setAnimation(dirOffset + 62);
                break;
            case 32:
                animation.setAnimation(dirOffset + 54);
                break;
            case 33:
                animation.setAnimation(dirOffset + 8);
                break;
            case 34:
                animation.setAnimation(dirOffset + 64);
                break;
            case 35:
            case 36:
                animation.setAnimation(dirOffset + 66);
                break;
            case 37:
                // State 37 forces facing right and plays animation 0, the right-facing idle pair.
                direction = 1;
                animation.setAnimation(0);
                break;
        }
        idleTimer = 0;
    }

    // Set animation frame while preserving current frame index
    private void setAnimFrame(int dirOffset) {
        // base must match the current air state: 17 uses pair 30, 18 pair 32 and 30 pair 58,
        // mirroring setState. The saved frame is put back after the switch so the animation
        // continues at the same frame in the new facing.
        int savedFrame = animation.getFrame();
        int base = 0;
        switch(state) {
            case 17:
                base = 30;
                break;
            case 18:
                base = 32;
                break;
            case 30:
                base = 58;
                break;
            default:
                break;
        }
        animation.setAnimation(base + dirOffset);
        animation.setFrame(savedFrame);
    }

    public final void setPosition(int newX, int newY) {
        width = newX;
        height = newY;
    }

    public final byte getState() {
        return state;
    }

    // Heal hero by given amount (cap at maxHp)
    public final void adjustHp(int amount) {
        // Only the upper bound is enforced; negative amounts from takeHit and knockBack can push
        // hp below 0, and death is tested as hp <= 0.
        hp += amount;
        if (hp > maxHp) {
            hp = maxHp;
        }
    }

    // Restore mana by given amount (cap at maxMp)
    public final void adjustMp(int amount) {
        mp += amount;
        if (mp > maxMp) {
            mp = maxMp;
        }
    }

    // Apply damage; grant i-frames after too many hits
    public final void takeHit(int damage) {
        boolean vulnerable;
        // Hits are ignored while busy, during states 15, 16, 22, 23, 24, 28 and 29, and while
        // hurtFlash is on.
        if (!Hero.busy) {
            vulnerable = true;

            switch(state) {
                case 15:
                case 16:
                case 22:
                case 23:
                case 24:
                case 28:
                case 29:
                    vulnerable = false;
                    break;
            }
            if (vulnerable && !hurtFlash) {
                // A hit drops any queued combo press and refills jumps and the air attack through
                // resetFlags.
                comboQueued = false;
                ScreenShake.startShakeX();
                ScreenShake.startShakeY();
                resetFlags();
                hitCount++;
                adjustHp(-damage);
                // At 0 hp or below the hero is knocked back without hurtFlash; death is decided
                // when that knock-back lands.
                if (hp <= 0) {
                    setState((byte) 3);
                    return;
                }
                // Airborne hits always knock back with hurtFlash; on the ground a hit staggers,
                // and the seventh since the last reset knocks back instead. Example: six ground
                // hits give six staggers with hitCount 1 to 6; the seventh makes it 7, above 6, so
                // it resets to 0 and knocks back.
                switch(state) {
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 23:
                    case 30:
                        hitCount = 0;
                        hurtFlash = true;
                        setState((byte) 3);
                        break;
                    default:
                        setState((byte) 2);
                        if (hitCount > 6) {
                            hitCount = 0;
                            hurtFlash = true;
                            setState((byte) 3);
                        }
                }
            }
        }
    }

    // Heavy hit: always knocks back and starts i-frames
    public final void knockBack(int damage) {
        // Unlike takeHit, this ignores the protected attack states and the hit counter and does
        // not check hp; the landing branch of state 3 sends the hero to the dead state if hp is 0
        // or less.
        if (!Hero.busy && !hurtFlash) {
            resetFlags();
            ScreenShake.startShakeX();
            ScreenShake.startShakeY();
            hurtFlash = true;
            adjustHp(-damage);
            setState((byte) 3);
        }
    }

    // Reset death/game-over visual state for respawn
    public final void resetView() {
        // Clears the death flags and moves the camera to -300, -50; the hero's position is left
        // unchanged.
        gameOver = false;
        dying = false;
        MapRenderer.cameraX = -300;
        MapRenderer.cameraY = -50;
    }

    // Reset all ability flags to default
    private void resetFlags() {
        airAttackUsed = false;
        chargeVisible = false;
        fallSpeed = 16;
        jumpsLeft = 2;
    }

    // Reset hero combat state entering a new stage
    public final void resetLevel() {
        // Clears busy, so a skill cut short by a stage change cannot leave input blocked, and
        // restores the knock-back motion values.
        Hero.busy = false;
        moveStep = 4;
        diveState = 0;
        diveSpeed = 8;
        resetFlags();
    }

    // Trigger a random attack slash effect (gongji_2/3) at current position
    public final void playRandomAttack() {
        int dirOffset = 0;
        if (direction < 0) {
            dirOffset = 1;
        }

        // Pick random attack effect, then activate its slot + sprite
        switch(FrameClock.randomRange(0, 2)) {
            case 0:
                if (!slashFx2Visible) {
                    slashFxVisible = true;
                    attackSprite2.setAnimation(dirOffset);
                    attackSprite2.setFrame(0);
                }
                break;
            case 1:
                if (!slashFxVisible) {
                    slashFx2Visible = true;
                    attackSprite3.setAnimation(dirOffset);
                    attackSprite3.setFrame(0);
                }
                break;
        }
        // The anchor is refreshed on every call, and any slash or fourth effect drawn from it
        // follows the new point.
        effectX = width;
        effectY = height - radius;
    }

    // Activate 4th attack effect at hero's current position
    public final void startCritEffect() {
        // attackSprite4's frame is not reset here; it continues from wherever updateEffects last
        // left it.
        finisherVisible = true;
        effectX = width;
        effectY = height - radius;
    }

    // Show finisher (critSprite2) at hero's current position
    public final void showFinisher() {
        // critSprite2 is drawn at the hero's live position each frame rather than at
        // effectX/effectY, so it follows the hero.
        finisher2Visible = true;
    }

    // Draw active combo effects
    public final void drawOverlayAt(Graphics g, int offX, int offY) {
        // The slash effects sit radius above the anchor, which is itself radius above height, so
        // two radii above the hero's height; the finisher uses the same height but the live
        // position.
        if (slashFxVisible) {
            attackSprite2.draw(g, effectX + offX, effectY + offY - radius);
        }
        if (slashFx2Visible) {
            attackSprite3.draw(g, effectX + offX, effectY + offY - radius);
        }
        if (finisherVisible) {
            attackSprite4.draw(g, effectX + offX, effectY + offY - radius);
        }
        if (finisher2Visible) {
            critSprite2.draw(g, width + offX, height + offY - radius - radius);
        }
    }

    // Advance combo effects and hide them once they complete
    public final void updateEffects() {
        // The three attack effects advance and then hide as soon as they reach their last frame,
        // while critSprite2 is tested before it advances, so it stays visible for the call in
        // which it sits on its last frame.
        if (slashFxVisible) {
            attackSprite2.nextFrame();
            if (attackSprite2.getFrame() == attackSprite2.getFrameCount() - 1) {
                slashFxVisible = false;
            }
        }
        if (slashFx2Visible) {
            attackSprite3.nextFrame();
            if (attackSprite3.getFrame() == attackSprite3.getFrameCount() - 1) {
                slashFx2Visible = false;
            }
        }
        if (finisherVisible) {
            attackSprite4.nextFrame();
            if (attackSprite4.getFrame() == attackSprite4.getFrameCount() - 1) {
                finisherVisible = false;
            }
        }
        if (finisher2Visible) {
            if (critSprite2.getFrame() == critSprite2.getFrameCount() - 1) {
                finisher2Visible = false;
            }
            critSprite2.nextFrame();
        }
    }

    // Update hero physics, states, movement, and animations per tick
    public final void update() {
        if (animation != null) {
            // The shown value closes large gaps fast: with hp 40 and displayHp 100 it drops by 10
            // to 80, then by 5 to 50, then by 1 to 40. Upward it moves by 10 while more than 10
            // below, then by 1.
            if (displayHp - hp > 40) {
                displayHp -= 10;
            } else if (displayHp - hp > 10) {
                displayHp -= 5;
            } else if (displayHp > hp) {
                displayHp -= 1;
            } else if (hp - displayHp > 10) {
                displayHp += 10;
            } else if (displayHp < hp) {
                displayHp += 1;
            }

            // Update run trail animation
            if (trailVisible && runSprite != null) {
                runSprite.nextFrame();
                if (runSprite.getFrame() >= runSprite.getFrameCount() - 1) {
                    runSprite.setFrame(0);
                    trailVisible = false;
                }
            }

            // Update dust/land animation
            if (dustVisible && jumpSprite != null) {
                jumpSprite.nextFrame();
                if (jumpSprite.getFrame() >= jumpSprite.getFrameCount() - 1) {
                    jumpSprite.setFrame(0);
                    dustVisible = false;
                }
            }

            // The followers shift from the back before the leader moves, so each takes the x its
            // predecessor had on the previous tick.
            if (skillEffect != null && skillEffect2 != null && skillEffect3 != null && skillEffect4 != null) {
                if (skillTrail) {
                    // Shift trail points back (4 trail sprites following)
                    skillTrailPoints[3][0] = skillTrailPoints[2][0];
                    skillTrailPoints[2][0] = skillTrailPoints[1][0];
                    skillTrailPoints[1][0] = skillTrailPoints[0][0];
                    skillTrailPoints[0][0] += skillStep * skillDir;
                    skillStep += 4;
                }
                skillEffect.setPosition(skillTrailPoints[0][0], skillTrailPoints[0][1]);
                skillEffect2.setPosition(skillTrailPoints[1][0], skillTrailPoints[1][1]);
                skillEffect3.setPosition(skillTrailPoints[2][0], skillTrailPoints[2][1]);
                skillEffect4.setPosition(skillTrailPoints[3][0], skillTrailPoints[3][1]);
                // The cast ends when the last follower's x plus cameraX falls outside 0 to
                // Screen.width; clearing skillActive here is what allows the next '*' cast.
                if (skillEffect4.getX() + MapRenderer.cameraX < 0 || skillEffect4.getX() + MapRenderer.cameraX > Screen.width) {
                    skillStep = 1;
                    skillActive = false;
                    // Deactivate trail so it doesn't keep moving/rendering outside screen
                    skillTrail = false;
                    // Null out sprites to free memory
                    skillEffect = null;
                    skillEffect2 = null;
                    skillEffect3 = null;
                    skillEffect4 = null;
                }
            }

            if (animation != null) {
                switch(state) {
                    case 0: // Idle
                        // idleTimer++ compares before adding, so the variant starts when the
                        // counter already stood at 121, on the 122nd idle tick.
                        if (idleTimer++ > 120 && !ScriptPlayer.enabled) {
                            setState((byte) 31);
                        }
                        break;
                    case 1: // Running
                        // The boost switches on only after the trail tick: ticks 1 to 10 count
                        // runTicks up and drop the trail at 10, tick 11 counts to 11, and tick 12
                        // sets moveOffset to 5.
                        if (runTicks > 10) {
                            moveOffset = 5;
                        } else if (moveOffset == 0) {
                            runTicks++;
                            if (runTicks == 10) {
                                trailVisible = true;
                                trailX = width;
                                trailY = height;
                            }
                        }
                        // When neither isWalkable nor isPlatform holds at the current point,
                        // running becomes a fall before any horizontal step.
                        if (!Sprite.isWalkable(width, height) && !Sprite.isPlatform(width, height)) {
                            // Start falling if no solid ground below
                            setState((byte) 18);
                            break;
                        }
                        if (direction < 0) {
                            dashLeft(dashSpeed);
                            if (Sprite.isWalkable(width - radius, height - radius)) {
                                width = Sprite.tileCenter(width - radius) + radius;
                            }
                        } else {
                            dashRight(dashSpeed);
                            // Wall snap: if isWalkable holds at width plus radius, radius above
                            // height, width is pulled back to a 16-pixel column boundary minus
                            // radius. Example with radius 8 and width 100: 108 / 16 = 6, shifted
                            // left 4 gives 96, minus 8 leaves width 88.
                            if (Sprite.isWalkable(width + radius, height - radius)) {
                                width = ((width + radius) / 16 << 4) - radius;
                            }
                        }
                        break;
                    case 2: // Staggered
                        // A stagger lasts exactly one play of its animation and then returns to
                        // idle.
                        if (animation.getFrame() >= animation.getFrameCount() - 1) {
                            setState((byte) 0);
                        }
                        break;
                    case 3: // Knocked back
                        // Rising phase: diveSpeed goes 7, 6, ... 0 and the hero rises that much
                        // each tick, 28 pixels in all; the tick after it reaches 0 switches to
                        // falling, where the drop grows by 1 per tick up to 12.
                        switch(diveState) {
                            case 0:
                                if (diveSpeed > 0) {
                                    diveSpeed--;
                                    moveBy(0, -diveSpeed);
                                    break;
                                }
                                diveState++;
                                break;
                            case 1:
                                if (diveSpeed < 12) {
                                    diveSpeed++;
                                }
                                moveBy(0, diveSpeed);
                                break;
                        }
                        // The push is opposite to the facing, by moveStep per tick, with the same
                        // wall snap as running and a bound at the map edges.
                        if (direction == -1) {
                            moveBy(moveStep, 0);
                            if (Sprite.isWalkable(width + radius, height - radius)) {
                                width = ((width + radius) / 16 << 4) - radius;
                            }
                            if (width > MapRenderer.mapWidth) {
                                width = MapRenderer.mapWidth - 1;
                            }
                        } else if (direction == 1) {
                            moveBy(-moveStep, 0);
                            if (Sprite.isWalkable(width - radius, height - radius)) {
                                width = Sprite.tileCenter(width - radius) + radius;
                            }
                            if (width < 0) {
                                width = 0;
                            }
                        }
                        // A walkable point twice radius above cuts the rise short and starts the
                        // falling phase.
                        if (Sprite.isWalkable(width, height - (radius << 1))) {
                            diveState = 1;
                        }
                        // Until ground is found the hero stays in this state; on landing height
                        // snaps down to a multiple of 16 (173 becomes 160), the dive values reset,
                        // and hp decides between the dead state and lying down in state 33.
                        if (!Sprite.isWalkable(width, height) && !Sprite.isPlatform(width, height)) {
                            break;
                        }
                        height = (height / 16 << 4);
                        diveState = 0;
                        diveSpeed = 8;
                        if (hp <= 0) {
                            setState((byte) 4);
                            break;
                        }
                        setState((byte) 33);
                        break;
                    case 4: // Dead
                        // The dead state only raises dying; leaving it is done by the restart and
                        // revive keys.
                        dying = true;
                        break;
                    case 5: // Attack
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 13:
                    case 14:
                        // A ground attack step ends at its last frame: a queued press moves
                        // comboIndex on and starts the next listed state, running off the end of
                        // the row returns to idle, and without a press the combo ends in idle.
                        if (animation.getFrame() >= animation.getFrameCount() - 1) {
                            if (comboQueued) {
                                comboQueued = false;
                                comboIndex++;
                                if (comboIndex < comboSequences[comboCount - 1].length) {
                                    setState(comboSequences[comboCount - 1][comboIndex]);
                                    break;
                                }
                                comboIndex = 0;
                                setState((byte) 0);
                                clearKeys();
                                break;
                            }
                            setState((byte) 0);

                            clearKeys();
                        }
                        break;
                    case 12: // Dash
                        // The dash moves dashDistance per tick in the facing direction and clamps
                        // at both map edges.
                        if (direction < 0) {
                            width -= dashDistance;
                            if (width <= 0) {
                                width = 0;
                            }
                            scrollCamera(-dashDistance, 0);
                        } else {
                            width += dashDistance;
                            if (width >= MapRenderer.mapWidth) {
                                width = MapRenderer.mapWidth - radius;
                            }
                            scrollCamera(dashDistance, 0);
                        }

                        // From frame 8 the dash slows by 4 after each step and the run trail is
                        // dropped at each new position, so the steps after 12 are 8, 4 and so on.
                        if (animation.getFrame() >= 8) {
                            dashDistance -= 4;
                            trailVisible = true;
                            trailX = width;
                            trailY = height;
                        }
                        // At the end held flags choose running in their direction or idle, and the
                        // double-tap state and dash distance are reset for the next dash.
                        if (animation.getFrame() >= animation.getFrameCount() - 1) {
                            if (movingRight || movingLeft) {
                                if (movingLeft) {
                                    direction = -1;
                                } else {
                                    direction = 1;
                                }

                                setState((byte) 1);
                            } else {
                                setState((byte) 0);
                            }

                            doubleTapPending = false;
                            doubleTapTimer = 0;
                            dashDistance = 12;
                        }
                        if (animation.getFrame() == 7) {
                            chargeVisible = false;
                        }
                        // Running off the ground during the dash switches to falling and hides the
                        // charge.
                        if (!Sprite.isWalkable(width, height) && !Sprite.isPlatform(width, height)) {
                            setState((byte) 18);
                            chargeVisible = false;
                            break;
                        }
                        if (direction < 0) {
                            if (Sprite.isWalkable(width - radius, height - radius)) {
                                width = Sprite.tileCenter(width - radius) + radius;
                            }
                            break;
                        }
                        if (Sprite.isWalkable(width + radius, height - radius)) {
                            width = ((width + radius) / 16 << 4) - radius;
                        }
                        break;
                    case 15: // Attack 10
                        // Attack 10 creeps one pixel per tick in the facing direction between
                        // frames 6 and 20, snapping against walls only while isWalkable holds at
                        // the current point.
                        if (animation.getFrame() > 5 && animation.getFrame() < 21) {
                            moveBy(direction, 0);
                        }
                        if (Sprite.isWalkable(width, height)) {
                            if (direction < 0) {
                                if (Sprite.isWalkable(width - radius, height - radius)) {
                                    width = Sprite.tileCenter(width - radius) + radius;
                                }
                            } else if (Sprite.isWalkable(width + radius, height - radius)) {
                                width = ((width + radius) / 16 << 4) - radius;
                            }
                        }
                        // Its end never advances the combo: it goes to state 24 on ground, which
                        // returns to idle when done, or to a fall.
                        if (animation.getFrame() >= animation.getFrameCount() - 1) {
                            if (!Sprite.isWalkable(width, height) && !Sprite.isPlatform(width, height)) {
                                setState((byte) 18);
                            } else {
                                comboQueued = false;
                                setState((byte) 24);
                            }
                            clearKeys();
                        }
                        break;
                    case 16: // Dash attack (fast slide + trail)
                        if (lungeActive) {
                            if (direction < 0) {
                                moveBy(-slideSpeed, 0);
                            } else {
                                moveBy(slideSpeed, 0);
                            }
                            // slideSpeed holds for frames up to 3 and then falls by 1 per tick, so
                            // from 6 the slide is 6 per tick at first and then 5, 4 and so on down
                            // to 0.
                            if (slideSpeed > 0 && animation.getFrame() > 3) {
                                slideSpeed--;
                            }
                            // Keep trail position synced with hero
                            trailX = width;
                            trailY = height;
                        }
                        // Activate trail on frame 3
                        if (animation.getFrame() == 3) {
                            trailVisible = true;
                        }
                        // Both the end and the loss-of-ground check restore dashDistance 12 and
                        // slideSpeed 6 and stop the lunge; if both happen on one tick the fall
                        // wins because it is set second.
                        if (animation.getFrame() >= animation.getFrameCount() - 1) {
                            dashDistance = 12;
                            slideSpeed = 6;
                            lungeActive = false;
                            setState((byte) 0);
                            clearKeys();
                        }
                        if (!Sprite.isWalkable(width, height) && !Sprite.isPlatform(width, height)) {
                            dashDistance = 12;
                            slideSpeed = 6;
                            lungeActive = false;
                            setState((byte) 18);
                            break;
                        }
                        if (direction < 0) {
                            if (Sprite.isWalkable(width - radius, height - radius)) {
                                width = Sprite.tileCenter(width - radius) + radius;
                            }
                            break;
                        }
                        if (Sprite.isWalkable(width + radius, height - radius)) {
                            width = ((width + radius) / 16 << 4) - radius;
                        }
                        break;
                    case 17: // Jump
                        // Rising starts at frame 2; from 16 the rise per tick is 16, 14, 12, 10,
                        // 8, 6, then 4 for the remaining frames.
                        if (animation.getFrame() > 1) {
                            moveBy(0, -fallSpeed);
                            if (fallSpeed > 4) {
                                fallSpeed = fallSpeed - 2;
                            }
                        }
                        // A walkable point twice radius above ends the rise: normally into a fall,
                        // but during the '#' skill (busy) into state 27, from which state 25
                        // brings the hero down.
                        if (Sprite.isWalkable(width, height - (radius << 1))) {
                            if (!Hero.busy) {
                                setState((byte) 18);
                                break;
                            }
                            setState((byte) 27);
                        }
                        if (Sprite.isPlatform(width, height - (radius << 1)) && Hero.busy) {
                            setState((byte) 27);
                        }
                        if (movingLeft) {
                            moveBy(-airSpeed, 0);
                        } else if (movingRight) {
                            moveBy(airSpeed, 0);
                        }
                        // Wall snapping and the 0 / mapWidth - 1 bounds apply only when isPlatform
                        // does not hold radius above height.
                        if (!Sprite.isPlatform(width, height - radius)) {
                            if (direction < 0) {
                                if (Sprite.isWalkable(width - radius, height - radius)) {
                                    width = Sprite.tileCenter(width - radius) + radius;
                                }
                                if (width < 0) {
                                    width = 0;
                                }
                            } else {
                                if (Sprite.isWalkable(width + radius, height - radius)) {
                                    width = ((width + radius) / 16 << 4) - radius;
                                }
                                if (width > MapRenderer.mapWidth) {
                                    width = MapRenderer.mapWidth - 1;
                                }
                            }
                        }
                        if (jumpsLeft != 1 && animation.getFrame() == 1) {
                            dustVisible = true;
                            dustX = width;
                            dustY = height - 10;
                        }
                        if (animation.getFrame() >= animation.getFrameCount() - 1) {
                            if (Hero.busy) {
                                setState((byte) 27);
                                break;
                            }
                            setState((byte) 18);
                        }
                        break;
                    case 18: // Fall
                        // The hero moves first and the new point is tested after, so a landing is
                        // found after the step; height then snaps to a multiple of 16 and held
                        // flags decide running or idle.
                        moveBy(0, fallSpeed);
                        if (Sprite.isWalkable(width, height) || Sprite.isPlatform(width, height)) {
                            height = (height / 16 << 4);
                            fallSpeed = 16;
                            jumpsLeft = 2;
                            if (!movingRight && !movingLeft) {
                                setState((byte) 0);
                            } else {
                                setState((byte) 1);
                            }
                            airAttackUsed = false;
                        } else {
                            if (movingLeft) {
                                moveBy(-airSpeed, 0);
                            } else if (movingRight) {
                                moveBy(airSpeed, 0);
                            }
                            // Falling speeds up by 2 per tick to 16: after an air attack, which
                            // leaves 4, the drops are 4, 6, 8, 10, 12, 14, 16.
                            if (fallSpeed < 16) {
                                fallSpeed = fallSpeed + 2;
                            }
                        }
                        if (!Sprite.isPlatform(width, height - radius)) {
                            if (direction < 0) {
                                if (Sprite.isWalkable(width - radius, height - radius)) {
                                    width = Sprite.tileCenter(width - radius) + radius;
                                }
                                if (width < 0) {
                                    width = 0;
                                }
                            } else {
                                if (Sprite.isWalkable(width + radius, height - radius)) {
                                    width = ((width + radius) / 16 << 4) - radius;
                                }
                                if (width > MapRenderer.mapWidth) {
                                    width = MapRenderer.mapWidth - 1;
                                }
                            }
                        }
                        break;
                    case 19: // Jump attack
                        // At frame 2 the first air attack steps 4 pixels away from the facing and
                        // 2 up, then snaps against a wall behind it.
                        if (animation.getFrame() == 2) {
                            if (direction < 0) {
                                moveBy(4, -2);
                                if (Sprite.isWalkable(width + radius, height - radius)) {
                                    width = ((width + radius) / 16 << 4) - radius;
                                }
                            } else {
                                moveBy(-4, -2);
                                if (Sprite.isWalkable(width - radius, height - radius)) {
                                    width = Sprite.tileCenter(width - radius) + radius;
                                }
                            }
                        }
                        if (animation.getFrame() >= animation.getFrameCount() - 1) {
                            // A queued press chains into the next air attack; otherwise the hero
                            // falls starting at speed 4 and held flags are cleared.
                            if (comboQueued) {
                                comboQueued = false;
                                setState((byte) 20);
                                break;
                            }
                            fallSpeed = 4;
                            setState((byte) 18);
                            clearKeys();
                        }
                        break;
                    case 20: // Jump attack 2
                        if (animation.getFrame() == 2) {
                            if (direction < 0) {
                                moveBy(4, 0);
                                if (Sprite.isWalkable(width + radius, height - radius)) {
                                    width = ((width + radius) / 16 << 4) - radius;
                                }
                            } else {
                                moveBy(-4, 0);
                                if (Sprite.isWalkable(width - radius, height - radius)) {
                                    width = Sprite.tileCenter(width - radius) + radius;
                                }
                            }
                        }
                        if (animation.getFrame() >= animation.getFrameCount() - 1) {
                            if (comboQueued) {
                                comboQueued = false;
                                setState((byte) 21);
                                break;
                            }
                            fallSpeed = 4;
                            setState((byte) 18);
                            clearKeys();
                        }
                        break;
                    case 21: // Jump attack 3
                        // The third air attack always leads into the dive.
                        if (animation.getFrame() >= animation.getFrameCount() - 1) {
                            setState((byte) 22);
                        }
                        break;
                    case 22: // Diving attack
                        // Fast dive back toward ground
                        moveBy(direction, fallSpeed);
                        if (fallSpeed < 16) {
                            fallSpeed += 2;
                        }
                        if (direction < 0) {
                            dashLeft(dashSpeed);
                            if (Sprite.isWalkable(width - radius, height - radius)) {
                                width = Sprite.tileCenter(width - radius) + radius;
                            }
                        } else {
                            dashRight(dashSpeed);
                            if (Sprite.isWalkable(width + radius, height - radius)) {
                                width = ((width + radius) / 16 << 4) - radius;
                            }
                        }
                        if (Sprite.isWalkable(width, height) || Sprite.isPlatform(width, height)) {
                            height = (height / 16 << 4);
                            setState((byte) 23);
                        }
                        break;
                    case 23: // Diving attack landing
                        // The dive landing is the one air ending that refills jumps and the air
                        // attack itself before returning to idle.
                        if (animation.getFrame() >= animation.getFrameCount() - 1) {
                            comboQueued = false;
                            airAttackUsed = false;
                            fallSpeed = 16;
                            jumpsLeft = 2;
                            setState((byte) 0);
                            clearKeys();
                        }
                        break;
                    case 24:
                        // State 24 follows attack 10 on ground and returns to idle when its
                        // animation ends.
                        if (animation.getFrame() >= animation.getFrameCount() - 1) {
                            setState((byte) 0);
                            clearKeys();
                        }
                        break;
                    case 25:
                        // Fall back to the ground after the '#' skill
                        moveBy(0, fallSpeed);
                        if (Sprite.isWalkable(width, height) || Sprite.isPlatform(width, height)) {
                            height = (height / 16 << 4);
                            fallSpeed = 16;
                            jumpsLeft = 2;
                            setState((byte) 0);
                            Hero.busy = false;

                        }
                        if (fallSpeed < 10) {
                            fallSpeed += 2;
                        }
                        break;
                    case 26: // Skill
                        // The trail starts moving on frame 10 of the cast animation.
                        if (animation.getFrame() == 10) {
                            skillTrail = true;
                            skillActive = true;
                        }
                        // busy is released when the cast animation ends, while the trail may keep
                        // moving afterwards.
                        if (animation.getFrame() >= animation.getFrameCount() - 1) {
                            setState((byte) 0);
                            Hero.busy = false;

                        }
                        break;
                    case 27:
                        // State 27 plays once and then hands over to the descent in state 25.
                        if (animation.getFrame() >= animation.getFrameCount() - 1) {
                            setState((byte) 25);
                        }
                        break;
                    case 28: // Slash attack swing up
                        // Rises 8 pixels per tick until blocked above or the animation ends,
                        // dropping any queued press, so the next one must come during state 29.
                        moveBy(0, -8);
                        if (Sprite.isWalkable(width, height - (radius << 1))) {
                            comboQueued = false;
                            setState((byte) 29);
                        }
                        if (animation.getFrame() >= animation.getFrameCount() - 1) {
                            comboQueued = false;
                            setState((byte) 29);
                        }
                        break;
                    case 29: // Slash attack crash down
                        // Drops 5 pixels per tick and, once ground is found, either continues the
                        // combo from a queued press or returns to idle; it keeps dropping even
                        // after its animation ends.
                        moveBy(0, 5);
                        if (Sprite.isWalkable(width, height) || Sprite.isPlatform(width, height)) {
                            height = (height / 16 << 4);
                            if (comboQueued) {
                                comboQueued = false;
                                comboIndex++;
                                if (comboIndex < comboSequences[comboCount - 1].length) {
                                    setState(comboSequences[comboCount - 1][comboIndex]);
                                    break;
                                }
                                comboIndex = 0;
                                setState((byte) 0);
                                clearKeys();
                                break;
                            }
                            setState((byte) 0);
                        }
                        break;
                    case 30: // Double jump
                        // The double jump rises like the jump but has no busy branch and no
                        // platform test overhead.
                        if (animation.getFrame() > 1) {
                            moveBy(0, -fallSpeed);
                            if (fallSpeed > 4) {
                                fallSpeed = fallSpeed - 2;
                            }
                        }
                        if (Sprite.isWalkable(width, height - (radius << 1))) {
                            setState((byte) 18);
                            break;
                        }

                        if (movingLeft) {
                            moveBy(-airSpeed, 0);
                        } else if (movingRight) {
                            moveBy(airSpeed, 0);
                        }
                        if (!Sprite.isPlatform(width, height - radius)) {
                            if (direction < 0) {
                                if (Sprite.isWalkable(width - radius, height - radius)) {
                                    width = Sprite.tileCenter(width - radius) + radius;
                                }
                                if (width < 0) {
                                    width = 0;
                                }
                            } else {
                                if (Sprite.isWalkable(width + radius, height - radius)) {
                                    width = ((width + radius) / 16 << 4) - radius;
                                }
                                if (width > MapRenderer.mapWidth) {
                                    width = MapRenderer.mapWidth - 1;
                                }
                            }
                        }
                        if (jumpsLeft != 1 && animation.getFrame() == 1) {
                            dustVisible = true;
                            dustX = width;
                            dustY = height - 10;
                        }
                        if (animation.getFrame() >= animation.getFrameCount() - 1) {
                            setState((byte) 18);
                        }
                        break;
                    case 100:
                        // State 100 shares the run animation and walks right 6 pixels per tick
                        // with no ground tests; nothing here ends it.
                        moveBy(6, 0);
                        break;
                    case 31: // Idle variant
                        // The idle variant plays once and returns to idle.
                        if (animation.getFrame() >= animation.getFrameCount() - 1) {
                            setState((byte) 0);
                        }
                        break;
                    case 32:
                        if (animation.getFrame() >= animation.getFrameCount() - 1) {
                            setState((byte) 0);
                        }
                        break;
                    case 33: // Lying down after being knocked back
                        // Lies for 21 ticks, then stands up through state 32, which returns to
                        // idle at its last frame.
                        blockTimer++;
                        if (blockTimer > 20) {
                            blockTimer = 0;
                            setState((byte) 32);
                        }
                        break;
                    case 35: // Rise up
                        // Moves up one pixel per tick until height is 170 or less; it never leaves
                        // the state by itself.
                        if (height > 170) {
                            moveBy(0, -1);
                        }
                        break;
                    case 37:
                        // Pins the hero to fixed points on maps 46 and 47 every tick, on 47 also
                        // resetting cameraX.
                        switch(MapRenderer.mapId) {
                            case 46:
                                setPosition(165, 272);
                                break;
                            case 47:
                                setPosition(40, 272);
                                MapRenderer.cameraX = 0;
                                break;
                        }
                        break;
                }
            }
            // The body sprite is positioned and advanced after the state logic, so the frame
            // numbers tested above are those reached on the previous tick.
            animation.setPosition(width, height);
            animation.nextFrame();
            // Double-tap window expires after a few ticks
            if (doubleTapPending) {
                doubleTapTimer++;
                if (doubleTapTimer > 5) {
                    doubleTapTimer = 0;
                    doubleTapPending = false;
                }
            }
            // Falling past mapHeight sets the dead state at once, skipping the knock-back, and
            // this is applied again every tick while the hero stays below.
            if (height > MapRenderer.mapHeight) {
                dying = true;
                setState((byte) 4);
            }
        }
    }
}
