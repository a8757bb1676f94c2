/*
 * A patrolling ground enemy with health, damage and a state-driven AI, plus the floating damage
 * numbers and hit overlays drawn when the hero strikes it. The owner must call setPlayer before
 * update, drawAt or drawOverlayAt, because those paths read the hero and the overlay animations it
 * creates. Each frame, update first checks for hits from the hero's body or skill effect, then
 * steps the byte state machine (idle, wander, chase, wind-up, attack, return, fall, appear, die).
 * setState keeps the animation in step with the state. updateEffects advances the overlays that
 * drawOverlayAt paints. After the death animation the monster hides, counts down and respawns at
 * the position it held when reset3 last ran.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import main.GameCanvas;

public final class Monster5 extends Sprite {
    /**
     * Patrol span as {left edge x, y, span width}, filled by setPatrolRange; idle, wander, chase
     * and return compare the x position against index 0 and index 0 plus index 2.
     */
    private final int[] patrolRange;
    /**
     * Half-width and half-height of the box around the monster that starts a wind-up when the
     * hero's point is inside it (60 by 40 pixels in total).
     */
    private final short[] attackSize;
    private Hero player;
    private int spawnX;
    private int spawnY;
    /**
     * True while the death animation plays; drawAt then draws deadAnim instead of the normal
     * animation and the hit numbers.
     */
    private boolean dying;
    private AnimatedSprite deadAnim;

    /**
     * Half-extents of the chase box (130 by 50 when doubled); the first engagement check uses
     * three times these values.
     */
    private final short[] detectSize;
    /**
     * Frame counter shared by idle (wander every 101 frames) and state 9 (back to idle after 61
     * frames); each resets it to 0 when it fires.
     */
    private int actionTimer;
    /**
     * Counts updates while hidden; respawn happens once it passes 500, and death resets it to 0.
     */
    private int idleTimer;
    /**
     * Wind-up counter for state 8; the attack starts on the twelfth update in that state.
     */
    private int waitTimer;
    /**
     * Current AI state read by update's switch; -2 freezes the machine, and 10 is the
     * death-animation state.
     */
    private byte state;
    /**
     * Stays false until the hero first comes near; while false, drawAt draws nothing and update
     * only runs the detection check.
     */
    public boolean engaged;
    private boolean attacking;
    private AnimatedSprite slashAnim;
    private int slashOffsetX;
    private int slashOffsetY;

    private boolean effectOneActive;
    private AnimatedSprite effectOneAnim;
    private boolean effectTwoActive;
    private AnimatedSprite effectTwoAnim;
    /**
     * Ten floating damage-number slots of five ints: [0] 0 when free, 1 for a normal hit, 2 for a
     * critical; [1] x and [2] y including the camera offset at hit time; [3] current rise speed;
     * [4] damage shown.
     */
    private int[][] hitEffects;

    /**
     * Anchor for the two alternative hit animations, captured when showHitEffect picks one so they
     * stay put if the monster moves.
     */
    private int effectX;
    private int effectY;
    /**
     * True while the critical-hit animation plays; set by the hit checks in update and cleared by
     * updateEffects.
     */
    private boolean critical;
    private AnimatedSprite critAnim;
    private boolean indicatorActive;
    private AnimatedSprite indicatorAnim;

    /**
     * Sizes the AI boxes, loads the body animation at the start position, then runs reset3, which
     * also takes that position as the respawn point.
     */
    public Monster5(byte kind, int id, int startX, int startY) {
        super(kind, id, startX, startY);
        this.patrolRange = new int[3];
        this.detectSize = new short[]{65, 25};
        this.attackSize = new short[]{30, 20};
        this.idleTimer = 0;
        this.engaged = false;
        this.state = 0;
        this.actionTimer = 0;
        this.waitTimer = 0;
        this.dying = false;
        this.animation = new AnimatedSprite(Resources.getMonster4SpritePath(), Resources.getMonster4Image());
        this.animation.setPosition(startX, startY);
        this.reset3();
    }

    /**
     * Restores full health and damage, faces left, records the current position as the respawn
     * point and re-centres the patrol there; also used after death when a script is running.
     */
    private void reset3() {
        this.health = 18000;
        this.damage = 3;
        this.direction = -1;
        // The x and y positions live in width and height; respawn in update copies these back into
        // them.
        this.spawnX = this.width;
        this.spawnY = this.height;
        this.setState((byte) 0);
        this.setPatrolRange(this.width, this.height);
        this.initHitEffects();
    }

    /**
     * Replaces all ten damage-number slots: every slot gets kind 0 (free) and rise speed 8, so
     * numbers still on screen vanish.
     */
    private void initHitEffects() {
        this.hitEffects = new int[10][5];

        for (int i = 0; i < this.hitEffects.length; ++i) {
            // Starting rise speed; drawAt subtracts it from y and lowers it each frame until it
            // goes negative.
            this.hitEffects[i][3] = 8;
        }
    }

    /**
     * Stores the hero and builds the slash, alternative hit, critical, blood indicator and death
     * animations; until this runs those fields are null, and update, takeDamage and both draw
     * methods dereference them.
     */
    public final void setPlayer(Hero hero) {
        this.player = hero;
        this.slashAnim = new AnimatedSprite(this.player.attackSprite1);
        this.effectOneAnim = new AnimatedSprite(this.player.attackSprite2);
        this.effectTwoAnim = new AnimatedSprite(this.player.attackSprite3);
        this.critAnim = new AnimatedSprite(this.player.critSprite);
        this.indicatorAnim = new AnimatedSprite(Resources.getBloodSpritePath(), Resources.getBloodImage());
        this.deadAnim = new AnimatedSprite("/spritex/npc_dead.sprite", Resources.getDeadNpcImage());
    }

    /**
     * Draws the body at its map position plus the camera offset, then each active damage number.
     * The numbers advance inside this method, so they move once per draw call.
     */
    public final void drawAt(Graphics g, int offsetX, int offsetY) {
        if (!this.visible) {
            return;
        }

        // Before the hero first comes close the monster is invisible even though visible is true.
        if (!this.engaged) {
            return;
        }

        if (this.animation != null && !this.dying) {
            this.animation.draw(g, this.width + offsetX, this.height + offsetY);
            //DrawHitEffect
            if (this.hitEffects != null) {
                for (int i = 0; i < this.hitEffects.length; ++i) {
                    // Worked trace: speeds 8, 7, ... 0 raise the number by 8+7+...+0 = 36 pixels
                    // over nine draws; after the ninth the speed is -1 and the slot is released.
                    if (this.hitEffects[i][0] != 0) {
                        // Rise by the current speed, then slow down
                        this.hitEffects[i][2] -= this.hitEffects[i][3]--;
                        GameScreen.drawNumber(g,
                                this.hitEffects[i][1],
                                this.hitEffects[i][2] - (this.radius << 1),
                                this.hitEffects[i][4],
                                this.hitEffects[i][0]);
                        // Frees the slot for takeDamage and restores speed 8 so the next hit
                        // starts with the full rise.
                        if (this.hitEffects[i][3] < 0) {
                            this.hitEffects[i][0] = 0;
                            this.hitEffects[i][3] = 8;
                        }
                    }
                }
            }
        }

        // While dying, only the death animation is drawn, at the same place as the body.
        if (this.dying) {
            this.deadAnim.draw(g, this.width + offsetX, this.height + offsetY);
        }
    }

    /**
     * Records the new state and picks the matching animation; animations come in pairs, with the
     * even index for direction 0 or 1 and the odd one for direction -1. Without a body animation
     * the call changes nothing, not even the state.
     */
    public final void setState(byte newState) {
        if (this.animation == null) {
            return;
        }
        this.state = newState;
        int facingOffset = 0;
        // Direction must be set before calling this, which is why every caller in update turns the
        // monster first.
        if (this.direction < 0) {
            facingOffset = 1;
        }

        // States 0, 5, 8 and 9 share pair 0; walking states 1, 2 and 4 share pair 2; attack 3 uses
        // pair 6; dying 6 uses pair 4; appearance 7 uses pair 8.
        switch (this.state) {
            case 0:
            case 5:
            case 8:
            case 9:
               this.animation.setAnimation(facingOffset + 0);
                break;
            case 1:
            case 2:
            case 4:
                 this.animation.setAnimation(facingOffset + 2);
                break;
            case 3:
                  this.animation.setAnimation(facingOffset + 6);
                break;
            case 6:
                this.animation.setAnimation(facingOffset + 4);
                break;
            case 7:
                this.animation.setAnimation(facingOffset + 8);
                break;
            // States 10 and -2 keep whatever animation is already playing.
            default:
                break;
        }
    }

    private static boolean collides(AnimatedSprite first, AnimatedSprite second) {
        return first.collidesWith(second, 0, 1, 1);
    }

    /**
     * Centres a 50-pixel patrol span on x: for x = 200 the span is 175 to 225, and the return
     * state walks back to 175 + 25 = 200.
     */
    private void setPatrolRange(int x, int y) {
        this.patrolRange[0] = x - 30 + 5;
        this.patrolRange[1] = y;
        this.patrolRange[2] = 50;
    }

    /**
     * Moves horizontally by dx only on ticks divisible by 3, so walking covers one pixel every
     * three frames; the y argument is not read.
     */
    private void stepX(int dx, int y) {
        if (FrameClock.ticks % 3 == 0) {
            this.width += dx;
        }
    }

    /**
     * Applies one hero hit: starts the screen shake, rolls damage, drops into dying when health
     * reaches zero, and outside scripts bumps the combo counter and claims the first free
     * damage-number slot.
     */
    private void takeDamage(int baseDamage, boolean critical) {
        ScreenShake.startShakeX();
        ScreenShake.startShakeY();
        // Damage is the hero's base plus 10 times the boost value for its attack level
        // (attackPower must be at least 1) plus a random spread from randomRange(-100, 101); e.g.
        // base 500 and boost 3 give 530 before the spread.
        int damage = baseDamage + 10 * GameData.attackBoosts[this.player.attackPower - 1] + FrameClock.randomRange(-100, 101);
        if (critical) {
            // Critical bonus is a random 10 to 25 percent of the rolled damage in integer maths:
            // 530 with a 20 roll becomes 530 + 106 = 636.
            damage += damage * FrameClock.randomRange(10, 25) / 100;
        }

        this.health -= damage;
        // State 6 plays the death animation; update moves to state 10 when it ends, and the hit
        // checks stop because they require health above 0.
        if (this.health <= 0) {
            this.setState((byte) 6);
        }

        if (!ScriptPlayer.enabled) {
            GameScreen.addCombo();

            // If all ten slots are busy, the hit still counts but no number appears.
            for (int i = 0; i < this.hitEffects.length; ++i) {
                if (this.hitEffects[i][0] == 0) {
                    this.hitEffects[i][0] = critical ? 2 : 1;
                    this.hitEffects[i][1] = this.width + MapRenderer.cameraX;
                    this.hitEffects[i][2] = Math.abs(this.height + MapRenderer.cameraY - (this.radius << 1));
                    this.hitEffects[i][4] = damage;
                    break;
                }
            }

        }
    }

    /**
     * Chooses which hit overlay to start from the hero's current state, and always restarts the
     * blood indicator; mode picks the facing animation of the alternative hit effects (0 or 1,
     * from update's facing).
     */
    private void showHitEffect(int mode) {
        switch (this.player.state) {
            case 5:
            case 8:
            case 9:
            case 25:
            case 27:
                this.attacking = true;
                this.slashAnim.setFrame(0);
                this.slashOffsetX = FrameClock.randomRange(-4, 4);
                this.slashOffsetY = FrameClock.randomRange(-12, 2);
                break;
            case 6:
            case 7:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 19:
            case 20:
            case 22:
            case 23:
            case 24:
            case 26:
                // The two alternative effects never run together: each is started only while the
                // other is idle, otherwise this hit adds neither.
                switch (FrameClock.randomRange(0, 2)) {
                    case 0:
                        if (!this.effectTwoActive) {
                            this.effectOneActive = true;
                            this.effectOneAnim.setAnimation(mode);
                            this.effectOneAnim.setFrame(0);
                        }
                        break;
                    case 1:
                        if (!this.effectOneActive) {
                            this.effectTwoActive = true;
                            this.effectTwoAnim.setAnimation(mode);
                            this.effectTwoAnim.setFrame(0);
                        }
                }

                this.effectX = this.width;
                this.effectY = this.height - (this.radius);
        }

        // Indicator animation 0 when facing right (direction 1), otherwise 1; any hero state not
        // listed above gets only this indicator.
        this.indicatorActive = true;
        this.indicatorAnim.setAnimation(this.direction == 1 ? 0 : 1);
    }

    /**
     * Paints the hit overlays above the body in map coordinates plus the camera offset; call after
     * drawAt and pair with updateEffects, which advances and ends them.
     */
    public final void drawOverlayAt(Graphics g, int offsetX, int offsetY) {
        if (this.attacking) {
            this.slashAnim.draw(g, this.width + offsetX + this.slashOffsetX, this.height + offsetY - (this.radius) + this.slashOffsetY);
        }

        if (this.effectOneActive) {
            this.effectOneAnim.draw(g, this.effectX + offsetX, this.effectY + offsetY - 14);
        }

        if (this.effectTwoActive) {
            this.effectTwoAnim.draw(g, this.effectX + offsetX, this.effectY + offsetY - 14);
        }

        if (this.critical) {
            this.critAnim.draw(g, this.width + offsetX + this.slashOffsetX, this.height + offsetY - (this.radius) + this.slashOffsetY - (this.radius));
        }

        if (this.indicatorActive) {
            // Placed 15 pixels to the side opposite the facing direction (left when direction is
            // 1) and 20 pixels above the anchor point.
            this.indicatorAnim.draw(g, this.width + offsetX - this.direction * 15, this.height + offsetY - 20);
        }

    }

    /**
     * Advances each active overlay one frame. Slash and the alternative effects advance first and
     * stop on reaching their last frame, so that frame is never drawn; critical and indicator test
     * before advancing, so their last frame is drawn once.
     */
    public final void updateEffects() {
        if (this.attacking) {
            this.slashAnim.nextFrame();
            if (this.slashAnim.getFrame() == this.slashAnim.getFrameCount() - 1) {
                this.attacking = false;
            }
        }

        if (this.effectOneActive) {
            this.effectOneAnim.nextFrame();
            if (this.effectOneAnim.getFrame() == this.effectOneAnim.getFrameCount() - 1) {
                this.effectOneActive = false;
            }
        }

        if (this.effectTwoActive) {
            this.effectTwoAnim.nextFrame();
            if (this.effectTwoAnim.getFrame() == this.effectTwoAnim.getFrameCount() - 1) {
                this.effectTwoActive = false;
            }
        }

        // The order differs from the blocks above: the flag clears on the update after the last
        // frame was reached.
        if (this.critical) {
            if (this.critAnim.getFrame() == this.critAnim.getFrameCount() - 1) {
                this.critical = false;
            }

            this.critAnim.nextFrame();
        }

        if (this.indicatorActive) {
            if (this.indicatorAnim.getFrame() == this.indicatorAnim.getFrameCount() - 1) {
                this.indicatorActive = false;
            }

            this.indicatorAnim.nextFrame();
        }

    }

    /**
     * Per-frame logic: respawn countdown while hidden, first-engagement detection, fall and
     * out-of-map checks, hits taken from the hero, then one step of the AI state machine.
     */
    public final void update() {
        if (!this.visible) {
            Monster5 monster = this;
            // Respawn after a while
            if (++monster.idleTimer > 500) {
                // Respawns 501 updates after death; state is left as it was because the engagement
                // check below sets state 7 again.
                monster.health = 18000;

                monster.idleTimer = 0;
                monster.width = monster.spawnX;
                monster.height = monster.spawnY;
                monster.engaged = false;
                monster.visible = true;
            }
            return;
        }

        if (!this.engaged && this.state != -2) {
            // First sighting uses a box reaching 65 left and 130 right of x, and 25 up and 50 down
            // from y (three times detectSize from the top-left corner), and is skipped while
            // GameState.blocked is true.
            if (FrameClock.inRect(this.player.width, this.player.height, this.width - this.detectSize[0],
                    this.height - this.detectSize[1], this.detectSize[0] * 3, this.detectSize[1] * 3)
                    && !GameState.blocked) {
                this.engaged = true;
                this.setState((byte) 7);
            }
            return;
        }

        // Everything below needs the body animation; without it the engaged monster neither takes
        // hits nor acts.
        if (this.animation != null) {
            this.animation.setPosition(this.width, this.height);
            this.animation.nextFrame();
            switch (this.state) {
                case 1:
                case 2:
                case 4:
                    // Walking states: on ground (isWalkable at the monster's position) the state
                    // is forced to chase when the point one radius ahead and one radius up also
                    // passes isWalkable; off ground and inside the map width it starts falling.
                    if (Sprite.isWalkable(this.width, this.height)) {
                        if (this.direction == -1) {
                            if (Sprite.isWalkable(this.width - (this.radius), this.height - (this.radius))) {
                                this.setState((byte) 2);
                            }
                        } else if (Sprite.isWalkable(this.width + (this.radius), this.height - (this.radius))) {
                            this.setState((byte) 2);
                        }
                    } else if (this.width > 0 && this.width < MapRenderer.mapWidth) {
                        this.setState((byte) 5);
                    }
            }

            // Falling below the map bottom kills the monster, except while it is already in death
            // state 10.
            if (this.height > MapRenderer.mapHeight && this.state != 10) {
                this.setState((byte) 6);
            }

            // Hit checks: during Hero.busy only the hero's states 25 and 27 deal damage; otherwise
            // body contact does; the skill effect can hit in the same frame as either, so one
            // update may apply two hits.
            if (this.health > 0 && this.engaged) {
                boolean isCritical = false;
                int facing = 0;
                // The monster turns toward the hero; facing becomes 1 when the hero is to the
                // right and selects the hit-effect animation.
                if (Hero.busy) {
                    if (this.width > this.player.width) {
                        this.direction = -1;
                    } else {
                        facing = 1;
                        this.direction = 1;
                    }

                    switch (this.player.state) {
                        case 25:
                        case 27:
                            // Busy hits only land while the monster is on screen (20 extra pixels
                            // allowed below) and on even frames of the hero's animation, so one
                            // busy move can hit several times.
                            if (this.width + MapRenderer.cameraX > 0 && this.width + MapRenderer.cameraX < Screen.width && this.height + MapRenderer.cameraY > 0 && this.height + MapRenderer.cameraY < Screen.height + 20 && this.player.animation.getFrame() % 2 == 0) {
                                // Busy hits use a lower critical threshold (a roll above 60) than
                                // contact and skill hits (above 85).
                                if (FrameClock.random(100) > 60) {
                                    this.critical = true;
                                    this.critAnim.setFrame(0);
                                    ScreenShake.showSprite = true;
                                    isCritical = true;
                                }

                                this.showHitEffect(facing);
                                this.animation.setFrame(0);
                                this.takeDamage(this.player.baseDamage, isCritical);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (collides(this.player.animation, this.animation)) {
                    if (this.width > this.player.width) {
                        this.direction = -1;
                    } else {
                        facing = 1;
                        this.direction = 1;
                    }

                    if (FrameClock.random(100) > 85) {
                        this.critical = true;
                        this.critAnim.setFrame(0);
                        ScreenShake.showSprite = true;
                        isCritical = true;
                    }

                    this.showHitEffect(facing);
                    // Hero states 16, 23 and 24 give a two-frame hit stop and leave the monster's
                    // animation frame alone; other states give one frame and restart the monster's
                    // animation.
                    switch (this.player.state) {
                        case 16:
                        case 23:
                        case 24:
                            GameData.hitStop = 2;
                            break;
                        default:
                            GameData.hitStop = 1;
                            this.animation.setFrame(0);
                    }

                    this.takeDamage(this.player.baseDamage, isCritical);
                }

                // The skill effect must be inside the screen horizontally, overlap the body and
                // the hero's skill must be active; facing stays 0 here unless a contact or busy
                // hit earlier in this update set it.
                if (this.player.skillEffect != null && this.player.skillEffect.getX() + MapRenderer.cameraX > 0 && this.player.skillEffect.getX() + MapRenderer.cameraX < Screen.width && collides(this.player.skillEffect, this.animation) && this.player.skillActive) {
                    if (FrameClock.random(100) > 85) {
                        this.critical = true;
                        this.critAnim.setFrame(0);
                        ScreenShake.showSprite = true;
                        isCritical = true;
                    }

                    this.showHitEffect(facing);
                    GameData.hitStop = 2;
                    this.takeDamage(this.player.baseDamage, isCritical);
                }
            }

            Monster5 monster = this;
            if (monster.animation != null) {
                switch (monster.state) {
                    // State -2 stops the machine; this is the only state that skips it entirely.
                    case -2:
                        return;
                    case 0:
                        if (!ScriptPlayer.enabled) {
                            // Idle, outside scripts: the hero's point inside the attack box starts
                            // a wind-up (state 8), inside the chase box starts a chase, otherwise
                            // every 101 frames the monster picks a random direction and wanders.
                            if (FrameClock.rectsIntersect(monster.width - monster.attackSize[0], monster.height - monster.attackSize[1], monster.attackSize[0] << 1, monster.attackSize[1] << 1, monster.player.width, monster.player.height, 1, 1) && !monster.player.dying) {
                                // Equal x positions keep the previous direction; the same pair of
                                // tests appears in each turn-toward-hero step below.
                                if (monster.width < monster.player.width) {
                                    monster.direction = 1;
                                }

                                if (monster.width > monster.player.width) {
                                    monster.direction = -1;
                                }

                                monster.setState((byte) 8);
                                break;
                            }

                            if (FrameClock.inRect(monster.player.width, monster.player.height, monster.width - monster.detectSize[0], monster.height - monster.detectSize[1], monster.detectSize[0] << 1, monster.detectSize[1] << 1)) {
                                if (monster.width < monster.player.width) {
                                    monster.direction = 1;
                                }

                                if (monster.width > monster.player.width) {
                                    monster.direction = -1;
                                }

                                monster.setState((byte) 2);
                                break;
                            }

                            // A monster left of the patrol span walks right to its centre, one
                            // right of it walks left, and one inside wanders in the random
                            // direction.
                            if (monster.actionTimer++ > 100) {
                                monster.actionTimer = 0;
                                monster.direction = FrameClock.random(100) < 50 ? -1 : 1;
                                if (monster.width < monster.patrolRange[0]) {
                                    monster.direction = 1;
                                    monster.setState((byte) 4);
                                } else if (monster.width > monster.patrolRange[0] + monster.patrolRange[2]) {
                                    monster.direction = -1;
                                    monster.setState((byte) 4);
                                } else {
                                    monster.setState((byte) 1);
                                }
                            }
                        }
                        break;
                    // Wander: steps in its direction, switches to chase if the hero enters the
                    // chase box, and goes idle on passing the patrol edge on its side; x is
                    // clamped to 0 and mapWidth.
                    case 1:
                        if (monster.direction == -1) {
                            monster.stepX(-1, 0);
                            if (FrameClock.inRect(monster.player.width, monster.player.height, monster.width - monster.detectSize[0], monster.height - monster.detectSize[1], monster.detectSize[0] << 1, monster.detectSize[1] << 1)) {
                                if (monster.width < monster.player.width) {
                                    monster.direction = 1;
                                }

                                if (monster.width > monster.player.width) {
                                    monster.direction = -1;
                                }

                                monster.setState((byte) 2);
                            } else if (monster.width < monster.patrolRange[0]) {
                                monster.setState((byte) 0);
                            }

                            if (monster.width < 0) {
                                monster.width = 0;
                                break;
                            }
                        } else if (monster.direction == 1) {
                            monster.stepX(1, 0);
                            if (FrameClock.inRect(monster.player.width, monster.player.height, monster.width - monster.detectSize[0], monster.height - monster.detectSize[1], monster.detectSize[0] << 1, monster.detectSize[1] << 1)) {
                                if (monster.width < monster.player.width) {
                                    monster.direction = 1;
                                }

                                if (monster.width > monster.player.width) {
                                    monster.direction = -1;
                                }

                                monster.setState((byte) 2);
                            } else if (monster.width > monster.patrolRange[0] + monster.patrolRange[2]) {
                                monster.setState((byte) 0);
                            }

                            if (monster.width > MapRenderer.mapWidth) {
                                monster.width = MapRenderer.mapWidth;
                                break;
                            }
                        }
                        break;
                    // Chase, left side: stops stepping once the hero is in the attack box, and
                    // either idles, winds up or turns back depending on how far it has left the
                    // patrol span.
                    case 2:
                        if (monster.direction == -1) {
                            if (!FrameClock.rectsIntersect(monster.width - monster.attackSize[0], monster.height - monster.attackSize[1], monster.attackSize[0] << 1, monster.attackSize[1] << 1, monster.player.width, monster.player.height, 1, 1)) {
                                monster.stepX(-1, 0);
                            }

                            // Turns back only after straying 50 pixels or more past the span edge:
                            // with the edge at 175, x = 120 gives 55 and the monster returns
                            // (state 4), while x = 130 gives 45 and it keeps chasing.
                            if (monster.patrolRange[0] - monster.width < 50) {
                                if (!FrameClock.rectsIntersect(monster.width - monster.detectSize[0], monster.height - monster.detectSize[1], monster.detectSize[0] << 1, monster.detectSize[1] << 1, monster.player.width, monster.player.height, 1, 1)) {
                                    monster.setState((byte) 0);
                                } else if (FrameClock.rectsIntersect(monster.width - monster.attackSize[0], monster.height - monster.attackSize[1], monster.attackSize[0] << 1, monster.attackSize[1] << 1, monster.player.width, monster.player.height, 1, 1) && !monster.player.dying) {
                                    monster.setState((byte) 8);
                                }
                            } else {
                                monster.direction = 1;
                                monster.setState((byte) 4);
                            }

                            // When the point one radius ahead and one radius up passes isWalkable,
                            // one pixel is stepped back on the same ticks stepX uses, cancelling
                            // that frame's move.
                            if (Sprite.isWalkable(monster.width - (monster.radius), monster.height - (monster.radius))) {
                                monster.stepX(1, 0);
                            }
                            break;
                        } else {
                            if (!FrameClock.rectsIntersect(monster.width - monster.attackSize[0], monster.height - monster.attackSize[1], monster.attackSize[0] << 1, monster.attackSize[1] << 1, monster.player.width, monster.player.height, 1, 1)) {
                                monster.stepX(1, 0);
                            }

                            // Mirror of the left branch: measures how far x is past the right end
                            // of the span.
                            if (monster.width - (monster.patrolRange[0] + monster.patrolRange[2]) < 50) {
                                if (!FrameClock.rectsIntersect(monster.width - monster.detectSize[0], monster.height - monster.detectSize[1], monster.detectSize[0] << 1, monster.detectSize[1] << 1, monster.player.width, monster.player.height, 1, 1)) {
                                    monster.setState((byte) 0);
                                } else if (FrameClock.rectsIntersect(monster.width - monster.attackSize[0], monster.height - monster.attackSize[1], monster.attackSize[0] << 1, monster.attackSize[1] << 1, monster.player.width, monster.player.height, 1, 1) && !monster.player.dying) {
                                    monster.setState((byte) 8);
                                }
                            } else {
                                monster.direction = -1;
                                monster.setState((byte) 4);
                            }

                            if (Sprite.isWalkable(monster.width + (monster.radius), monster.height - (monster.radius))) {
                                monster.stepX(-1, 0);
                            }
                            break;
                        }
                    // Attack: every update the body overlaps the hero deals damage and starts the
                    // hero's critical effect, so one swing can hit more than once; the state ends
                    // after the last frame.
                    case 3:
                        if (collides(monster.animation, monster.player.animation)) {
                            monster.player.takeHit(monster.damage);
                            monster.player.startCritEffect();
                        }

                        if (monster.animation.getFrame() >= monster.animation.getFrameCount() - 1) {
                            monster.setState((byte) 0);
                            return;
                        }
                        break;
                    // Return: a hero in the attack box starts a wind-up, but the walking code
                    // below still runs in the same update and may set idle instead; the walk aims
                    // at the span centre, patrolRange[0] + 25.
                    case 4:
                        if (FrameClock.rectsIntersect(monster.width - monster.attackSize[0], monster.height - monster.attackSize[1], monster.attackSize[0] << 1, monster.attackSize[1] << 1, monster.player.width, monster.player.height, 1, 1) && !monster.player.dying) {
                            if (monster.width < monster.player.width) {
                                monster.direction = 1;
                            }

                            if (monster.width > monster.player.width) {
                                monster.direction = -1;
                            }

                            monster.setState((byte) 8);
                        }

                        if (monster.direction == -1) {
                            if (monster.width > monster.patrolRange[0] + 25) {
                                monster.stepX(-1, 0);
                                break;
                            } else {
                                monster.setState((byte) 0);
                                break;
                            }
                        } else if (monster.width < monster.patrolRange[0] + 25) {
                            monster.stepX(1, 0);
                            break;
                        } else {
                            monster.setState((byte) 0);
                            break;
                        }
                    case 5:
                        // Fall until landing on walkable ground, then snap to the tile
                        monster.width = monster.width;
                        monster.height += 10;
                        if (Sprite.isWalkable(monster.width, monster.height)) {
                            // Snap to the 16-pixel grid: height 170 becomes 170 / 16 = 10, shifted
                            // left by 4 to 160.
                            monster.height = (monster.height) / 16 << 4;
                            monster.setState((byte) 0);
                            // A landing height of 0 keeps the old patrol span; any other height
                            // re-centres it on the landing x.
                            if (monster.height != 0) {
                                monster.setPatrolRange(monster.width, monster.height);
                                break;
                            }
                        }
                        break;
                    // Dying animation finished: state 10 hands over to the death animation and the
                    // drops.
                    case 6:
                        if (monster.animation.getFrame() >= monster.animation.getFrameCount() - 1) {
                            monster.setState((byte) 10);
                        }
                        break;
                    // Appearance animation from first engagement; the AI starts from idle once it
                    // ends.
                    case 7:
                        if (monster.animation.getFrame() >= monster.animation.getFrameCount() - 1) {
                            monster.setState((byte) 0);
                        }
                        break;
                    // waitTimer is only reset when the attack starts, so leaving state 8 early
                    // keeps its count for the next wind-up.
                    case 8:
                        if (monster.waitTimer++ > 10) {
                            monster.waitTimer = 0;
                            monster.setState((byte) 3);
                        }
                        break;
                    case 9:
                        if (monster.actionTimer++ > 60) {
                            monster.actionTimer = 0;
                            monster.setState((byte) 0);
                        }
                        break;
                    // Death: dying switches drawAt to deadAnim, placed 3 pixels above the monster;
                    // once it reaches its last frame the monster hides and the respawn countdown
                    // starts.
                    case 10:
                        if (!monster.dying) {
                            monster.dying = true;
                        }

                        monster.deadAnim.nextFrame();
                        monster.deadAnim.setPosition(monster.width, monster.height - 3);
                        if (monster.deadAnim.getFrame() >= monster.deadAnim.getFrameCount() - 1) {
                            monster.deadAnim.setFrame(0);
                            monster.dying = false;
                            monster.idleTimer = 0;
                            monster.visible = false;
                            monster.initHitEffects();
                            // Under a running script the monster also gets full health and a new
                            // respawn point right away.
                            if (ScriptPlayer.enabled) {
                                monster.reset3();
                            }
                        }

                        // Runs after the end-of-animation reset, so it fires only while the death
                        // animation is on frame 2, and not under a script.
                        if (monster.deadAnim.getFrame() == 2 && !ScriptPlayer.enabled) {
                            if (GameData.activeTasks[GameData.activeTasks.length
                                    - 1][0] == 7
                                    && GameData.activeTasks[GameData.activeTasks.length
                                    - 1][3] < GameData.activeTasks[GameData.activeTasks.length
                                    - 1][2]) {
                                // Updates the last active task only when its field 0 is 7 and
                                // field 3 is below field 2: field 3 goes up by one, and reaching
                                // field 2 sets field 1 to 1.
                                int[] task = GameData.activeTasks[GameData.activeTasks.length
                                        - 1];
                                ++task[3];
                                if (GameData.activeTasks[GameData.activeTasks.length
                                        - 1][3] == GameData.activeTasks[GameData.activeTasks.length
                                        - 1][2]) {
                                    GameData.activeTasks[GameData.activeTasks.length
                                            - 1][1] = 1;

                                }
                            }

                            monster = this;
                            // Main drop roll: below 80 spawns 2 to 4 projectiles of subtype 0,
                            // below 95 one of subtype 3 or 4, otherwise one of subtypes 5 to 9;
                            // all are kind 30 and move opposite the monster's facing.
                            int roll = FrameClock.randomRange(0, 100);
                            int count;
                            if (roll < 80) {
                                count = FrameClock.randomRange(2, 4);

                                for (int index = 0; index < count; ++index) {
                                    GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, monster.width, monster.height, (byte) 0, -monster.direction);
                                }
                            } else if (roll < 95) {
                                GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, monster.width, monster.height, FrameClock.randomRange(0, 100) < 50 ? (byte) 3 : (byte) 4, -monster.direction);
                            } else {
                                switch (FrameClock.random(5)) {
                                    case 0:
                                        GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, monster.width, monster.height, (byte) 5, -monster.direction);
                                        break;
                                    case 1:
                                        GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, monster.width, monster.height, (byte) 6, -monster.direction);
                                        break;
                                    case 2:
                                        GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, monster.width, monster.height, (byte) 7, -monster.direction);
                                        break;
                                    case 3:
                                        GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, monster.width, monster.height, (byte) 8, -monster.direction);
                                        break;
                                    case 4:
                                        GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, monster.width, monster.height, (byte) 9, -monster.direction);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            // In addition to the main drop, 1 to 3 projectiles of subtype 1 are
                            // spawned.
                            count = FrameClock.randomRange(1, 3);

                            for (int index = 0; index < count; ++index) {
                                GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte) 1, -this.direction);
                            }
                            return;
                        }
                        break;
                    default:
                        break;
                }

            }
        }

    }
}
