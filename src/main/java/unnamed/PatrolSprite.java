/*
 * A sprite that wanders left and right near its spawn x and gives out and pays quests for the
 * current map group (mapId / 10). update runs a four-state loop: wait, walk, wait at the edge and
 * reverse, then walk back to the spawn x. Each visible update also recomputes a mode from
 * GameData.activeTasks, and drawAt turns that mode into a marker or the effect sprite above the
 * sprite. When the hero overlaps it with an action queued, update changes the quest fields in
 * GameData, may call collectReward and calls GameCanvas.scene.onKey. The player field must be set
 * before the first visible update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PatrolSprite extends Sprite {
    private AnimatedSprite effectSprite;
    private boolean rising;
    private int bobOffset;
    /**
     * Spawn x. Walking stays within 10 pixels of it, and state 3 ends only when x equals it
     * exactly.
     */
    private int originX;
    Hero player;
    private byte state = 0;
    /**
     * Counts update calls in states 0 and 2, and goes back to 0 once it passes waitLimit.
     */
    private int waitTimer = 0;
    /**
     * setState rolls it again with FrameClock.randomRange(80, 180) each time it enters state 0 or
     * 2.
     */
    private int waitLimit = 0;
    /**
     * Chooses what drawAt shows above the sprite. update sets it from the last row of
     * GameData.activeTasks.
     */
    private int mode = 0;

    public PatrolSprite(int i, int i2, int i3, int i4) {
        super(i, i2, i3, i4);
        this.originX = i3;
        this.animation = new AnimatedSprite(Resources.getNpc2SpritePath(), Resources.getNpc2Image());
        this.animation.setPosition(i3, i4);
        this.effectSprite = new AnimatedSprite(GameState.fuhaoSprite);
        this.effectSprite.setAnimation(3);
        // Starting at -1 makes the first walk go left and selects the odd sequence numbers in
        // setState.
        this.direction = -1;
        setState((byte) 0);
    }

    public final void drawAt(Graphics graphics, int i, int i2) {
        if (this.visible && this.animation != null) {
            this.animation.draw(graphics, this.width + i, this.height + i2);
            // Modes 0 and 1 pass index 2 or 1 to GameState.renderSprite at the bobbing height.
            // Mode 2 draws the effect sprite only while the hero overlaps.
            switch (this.mode) {
                case 0:
                    GameState.renderSprite(graphics, this.width + i, (this.height + i2) + -40 + this.bobOffset, 2);
                    return;
                case 1:
                    GameState.renderSprite(graphics, this.width + i, (this.height + i2) + -40 + this.bobOffset, 1);
                    return;
                case 2:
                    if (collides(this.player.animation, this.animation)) {
                        this.effectSprite.draw(graphics, this.width + i, (this.height + i2) + -40 + this.bobOffset);
                        this.effectSprite.nextFrame();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    private void moveHorizontal(int i, int i2) {
        // Moves only on even FrameClock.ticks, so a step of 1 travels half a pixel per tick.
        // Whole-pixel steps are what let state 3 land exactly on originX.
        if (FrameClock.ticks % 2 == 0) {
            this.width += i;
            this.height += i2;
        }
    }

    public final void setState(byte b) {
        if (this.animation == null) {
            return;
        }
        this.state = b;
        // facing left selects the following sequence
        int i = 0;
        if (this.direction < 0) {
            i = 1;
        }
        switch (this.state) {
            case 0:
            // States 0 and 2 are both waits: they share sequence 0 or 1 and each gets a new random
            // waitLimit. States 1 and 3 share sequence 2 or 3.
            case 2:
                this.waitLimit = FrameClock.randomRange(80, 180);
                this.animation.setAnimation(i + 0);
                return;
            case 1:
            case 3:
                this.animation.setAnimation(i + 2);
                return;
            default:
                return;
        }
    }

    private static boolean collides(AnimatedSprite animatedSprite, AnimatedSprite animatedSprite2) {
        return animatedSprite.collidesWith(animatedSprite2, 0, 0, 1);
    }

    public final void update() {
        if (!this.visible) {
            return;
        }
        if (this.rising) {
            this.bobOffset--;
            if (this.bobOffset < -2) {
                this.rising = false;
            }
        } else {
            this.bobOffset++;
            if (this.bobOffset > 2) {
                this.rising = true;
            }
        }
        if (this.animation != null) {
            this.animation.setPosition(this.width, this.height);
            this.animation.nextFrame();
            if (this.animation != null) {
                switch (this.state) {
                    // Wait. When waitTimer passes waitLimit, a 50% roll either re-enters state 0
                    // with a new limit or starts walking in the current direction without turning.
                    case 0:
                        this.waitTimer++;
                        if (this.waitTimer > this.waitLimit) {
                            this.waitTimer = 0;
                            if (FrameClock.random(100) < 50) {
                                setState((byte) 0);
                                break;
                            } else {
                                setState((byte) 1);
                                break;
                            }
                        }
                        break;
                    case 1:
                        // Walk. On every 30th tick there is a 40% chance to go back to waiting.
                        // The window check runs after that and wins, so leaving ±10 of originX
                        // always enters state 2. With originX 100 and direction -1, the sprite
                        // stops at x 89.
                        moveHorizontal(this.direction * 1, 0);
                        if (FrameClock.ticks % 30 == 0 && FrameClock.random(100) < 40) {
                            setState((byte) 0);
                        }
                        if (this.width >= this.originX - 10 && this.width <= this.originX + 10) {
                            break;
                        } else {
                            setState((byte) 2);
                            break;
                        }
                    case 2:
                        this.waitTimer++;
                        if (this.waitTimer > this.waitLimit) {
                            this.waitTimer = 0;
                            // The direction flips only here, so the next walk heads back toward
                            // originX.
                            this.direction = -this.direction;
                            setState((byte) 3);
                            break;
                        }
                        break;
                    case 3:
                        moveHorizontal(this.direction * 1, 0);
                        // Return walk. From x 89 with direction +1 it steps 90, 91 … and starts
                        // waiting again at exactly 100.
                        if (this.width == this.originX) {
                            setState((byte) 0);
                            break;
                        }
                        break;
                }
            }
            // pick the marker shown above the sprite from the current task state
            if (GameData.activeTasks.length == GameData.questSlots[MapRenderer.mapId / 10] && GameData.activeTasks[GameData.activeTasks.length - 1][1] == 1) {
                // The slot count is indexed by map group, for example map 31 reads questSlots[3].
                // Indexing length - 1 requires activeTasks to have at least one row. If no branch
                // matches, mode keeps its previous value.
                this.mode = 2;
            } else if (GameData.activeTasks[GameData.activeTasks.length - 1][0] == 0) {
                this.mode = 0;
            } else if (GameData.activeTasks[GameData.activeTasks.length - 1][1] == 0) {
                this.mode = 1;
            } else if (GameData.activeTasks[GameData.activeTasks.length - 1][1] == 1) {
                this.mode = 0;
            }
            if (collides(this.player.animation, this.animation) && this.player.actionQueued) {
                switch (MapRenderer.mapId / 10) {
                    case 0:
                        // First contact in group 0: if the first task's column 0 is 0 and
                        // questFlag is clear, it accepts task 1 and sets questIndex to 1.
                        if (GameData.activeTasks[0][0] == 0 && !GameData.questFlag) {
                            GameData.questFlag = true;
                            GameData.acceptTask(1);
                            GameData.questIndex = 1;
                            GameCanvas.scene.onKey(0);
                            break;
                        } else if (GameData.activeTasks[GameData.activeTasks.length - 1][1] == 1 && !GameData.questFlag) {
                            // Unless there are three tasks and the one at the last quest slot
                            // already has column 1 set, it accepts the task after the last one's
                            // column 0, then calls onKey with questIndex - 1. If the task count is
                            // 3 after acceptTask, it sets columns 1 to 3 of the last task and
                            // clears questFlag; otherwise questFlag stays set.
                            if (GameData.activeTasks.length != 3 || GameData.activeTasks[GameData.questSlots[MapRenderer.mapId / 10] - 1][1] != 1) {
                                GameData.questFlag = true;
                                GameData.acceptTask(GameData.activeTasks[GameData.activeTasks.length - 1][0] + 1);
                                GameCanvas.scene.onKey(GameData.questIndex - 1);
                                if (GameData.activeTasks.length - 1 == 2) {
                                    GameData.activeTasks[GameData.activeTasks.length - 1][1] = 1;
                                    GameData.activeTasks[GameData.activeTasks.length - 1][2] = 1;
                                    GameData.activeTasks[GameData.activeTasks.length - 1][3] = 1;
                                    GameData.questFlag = false;
                                    break;
                                }
                            } else {
                                // Reached when the quest slots for this group are used up.
                                GameCanvas.scene.onKey(7);
                                break;
                            }
                        } else if (GameData.questFlag) {
                            // A quest is in progress: equal columns 3 and 2 of the last task pay
                            // the reward, and otherwise onKey(3) runs.
                            if (GameData.activeTasks[GameData.activeTasks.length - 1][3] == GameData.activeTasks[GameData.activeTasks.length - 1][2]) {
                                collectReward();
                                GameCanvas.scene.onKey(7);
                                break;
                            } else {
                                GameCanvas.scene.onKey(3);
                                break;
                            }
                        }
                        break;
                    case 3:
                        // Group 3 branches on questIndex. Because collectReward increments
                        // questIndex, each finished step moves the next contact to the following
                        // case.
                        switch (GameData.questIndex) {
                            case 3:
                                // Cases 3 and 4 accept the task and pay for it in a single
                                // contact, then set columns 1 to 3 of the last row. collectReward
                                // runs after acceptTask, so it reads rewardStats with the task
                                // count at that point.
                                GameCanvas.scene.onKey(0);
                                GameData.acceptTask(4);
                                collectReward();
                                GameData.activeTasks[GameData.activeTasks.length - 1][1] = 1;
                                GameData.activeTasks[GameData.activeTasks.length - 1][2] = 1;
                                GameData.activeTasks[GameData.activeTasks.length - 1][3] = 1;
                                break;
                            case 4:
                                GameCanvas.scene.onKey(1);
                                GameData.acceptTask(5);
                                collectReward();
                                GameData.activeTasks[GameData.activeTasks.length - 1][1] = 1;
                                GameData.activeTasks[GameData.activeTasks.length - 1][2] = 1;
                                GameData.activeTasks[GameData.activeTasks.length - 1][3] = 1;
                                break;
                            case 5:
                                // Cases 5 to 7: the first contact accepts task questIndex + 1 and
                                // sets questFlag. A later contact pays once the last task's column
                                // 1 is 1, for example questIndex 5 accepts task 6, and after
                                // payment questIndex 6 accepts task 7.
                                if (!GameData.questFlag) {
                                    GameData.questFlag = true;
                                    GameCanvas.scene.onKey(2);
                                    GameData.acceptTask(6);
                                    break;
                                } else if (GameData.questFlag) {
                                    if (GameData.activeTasks[GameData.activeTasks.length - 1][1] == 1) {
                                        collectReward();
                                        GameCanvas.scene.onKey(6);
                                        break;
                                    } else {
                                        GameCanvas.scene.onKey(5);
                                        break;
                                    }
                                }
                                break;
                            case 6:
                                if (!GameData.questFlag) {
                                    GameData.questFlag = true;
                                    GameCanvas.scene.onKey(3);
                                    GameData.acceptTask(7);
                                    break;
                                } else if (GameData.questFlag) {
                                    if (GameData.activeTasks[GameData.activeTasks.length - 1][1] == 1) {
                                        collectReward();
                                        GameCanvas.scene.onKey(6);
                                        break;
                                    } else {
                                        GameCanvas.scene.onKey(5);
                                        break;
                                    }
                                }
                                break;
                            case 7:
                                if (!GameData.questFlag) {
                                    GameData.questFlag = true;
                                    GameCanvas.scene.onKey(4);
                                    GameData.acceptTask(8);
                                    break;
                                } else if (GameData.questFlag) {
                                    if (GameData.activeTasks[GameData.activeTasks.length - 1][1] == 1) {
                                        collectReward();
                                        GameCanvas.scene.onKey(6);
                                        break;
                                    } else {
                                        GameCanvas.scene.onKey(5);
                                        break;
                                    }
                                }
                                break;
                        }
                }
                // Cleared for every map group, including groups with no case, so one press is
                // handled only once.
                this.player.actionQueued = false;
            }
        }
    }

    // grants the rewards of the current task
    private static void collectReward() {
        // questIndex goes up before payment. The payment reads row activeTasks.length - 1 of
        // rewardStats: column 0 goes to pendingCoins, column 1 to spirit, and columns 2 to 6 to
        // entry 0 of itemCounts rows 7 to 11. With three tasks, row 2 is used.
        GameData.questIndex++;
        GameScreen.pendingCoins += GameData.rewardStats[GameData.activeTasks.length - 1][0];
        GameScreen.spirit += GameData.rewardStats[GameData.activeTasks.length - 1][1];
        GameData.itemCounts[7][0] = GameData.itemCounts[7][0] + GameData.rewardStats[GameData.activeTasks.length - 1][2];
        GameData.itemCounts[8][0] = GameData.itemCounts[8][0] + GameData.rewardStats[GameData.activeTasks.length - 1][3];
        GameData.itemCounts[9][0] = GameData.itemCounts[9][0] + GameData.rewardStats[GameData.activeTasks.length - 1][4];
        GameData.itemCounts[10][0] = GameData.itemCounts[10][0] + GameData.rewardStats[GameData.activeTasks.length - 1][5];
        GameData.itemCounts[11][0] = GameData.itemCounts[11][0] + GameData.rewardStats[GameData.activeTasks.length - 1][6];
        // Clearing the flag lets the next contact start another task.
        GameData.questFlag = false;
    }
}
