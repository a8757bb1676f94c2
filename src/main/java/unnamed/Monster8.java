/*
 * A boss enemy with 50000 health, run as a per-frame state machine in update() that idles,
 * wanders, approaches, attacks with three moves, recovers, dies and walks in for its entrance. Its
 * width and height fields are used as its x and y position. setTarget must be called before
 * update, showHitEffect or drawOverlayAt, because those read the hero and the hit-effect sprites
 * it creates. Each frame, update checks the hero's attack animation and skill effect against this
 * sprite. takeDamage then lowers health, shakes the screen and fills a slot in damageSlots, which
 * drawAt draws as a rising number. updateEffects and drawOverlayAt advance and draw the hit
 * overlays, and draw shows the health gauge once state 10 turns it on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameCanvas;

public final class Monster8 extends Sprite {

    private Hero target;
    private boolean dying;
    private Image gaugeImage; // Blood gauge
    private boolean showGauge;
    /**
     * Fill amount used only while the gauge animates in. It is scaled the same way as health, 0 to
     * 50000.
     */
    private int gaugeValue = 0; // Blood length
    /**
     * Grows by 100 each frame of the fill animation, so the gauge speeds up as it fills.
     */
    private int gaugeSpeed;
    private boolean gaugeAnimating;

    /**
     * Draws the boss health bar at a fixed screen spot, not relative to the camera. Anchor 20 is
     * TOP|LEFT in MIDP Graphics.
     */
    public final void draw(Graphics g) {
        if (showGauge) {
            g.drawImage(this.gaugeImage, 11, 220, 20);
            // Maps health onto a 176-pixel bar, for example 50000 gives 176 and 25000 gives 88.
            int w = (this.health * 176) / 50000;
            g.setColor(250, 0, 0);
            // The fill adds 100, 200, 300 and so on, a running total of n(n+1)/2·100. It passes
            // 50000 on frame 32 (32·33/2·100 = 52800), then clamps and hands the bar back to real
            // health.
            if (this.gaugeAnimating) {
                this.gaugeSpeed += 100;
                this.gaugeValue = this.gaugeValue + this.gaugeSpeed;
                if (this.gaugeValue > 50000) {
                    this.gaugeValue = 50000;
                    this.gaugeAnimating = false;
                }
                w = (this.gaugeValue * 176) / 50000;
            }

            g.fillRect(23, 230, w, 7);
        }
    }
    /**
     * The state codes below are the values stored in state. Codes 6, 8 and 10 are also used as
     * literals in setState and update.
     */
    private final byte STATE_IDLE = 0;
    private final byte STATE_HOVER1 = 1;
    private final byte STATE_HOVER2 = 2;
    private final byte STATE_ATTACK1 = 3;
    private final byte STATE_ATTACK2 = 4;
    private final byte STATE_ATTACK3 = 5; // Dash attack
    private final byte STATE_DAMAGED = 7;
    private final byte STATE_NEW = 9;
    private byte state = 0;
    /**
     * Frame counter shared by the idle wander timeout and the STATE_DAMAGED wait. Each resets it
     * to 0 when it fires.
     */
    private int stateTimer = 0;
    /**
     * The four has* flags say which hit-effect overlay is playing. updateEffects clears each one
     * when its animation reaches its last frame.
     */
    private boolean hasAnimPrimary;
    private boolean hasAnimY;
    private boolean hasAnimZ;
    private boolean hasAnimA;
    private AnimatedSprite animPrimary;
    private AnimatedSprite animY;
    private AnimatedSprite animZ;
    private AnimatedSprite animA;
    private AnimatedSprite deathSprite;
    /**
     * Set when the death animation (state 6) finishes. drawAt then draws deathSprite instead of
     * the body, and update runs the death and removal sequence.
     */
    private boolean dead;
    /**
     * Random jitter added to the primary and critical overlays, set again on each hit.
     */
    private int effectOffsetX;
    private int effectOffsetY;
    /**
     * Position fixed at the moment of a hit for the Y/Z overlays, so they stay put while the boss
     * moves.
     */
    private int effectX;
    private int effectY;
    /**
     * Half-extents of the sensing box around the boss. The box is 140 by 50 and centred on its
     * position, and the hero being inside starts an approach.
     */
    private final short hitBox[] = {70, 25};
    /**
     * Half-extents of the melee range, 120 by 40 and centred. The hero's point being inside it
     * starts attack 3 or 4.
     */
    private final short attackBox[] = {60, 20};
    // Floating damage numbers: [kind, x, y, rise step, value]
    private int damageSlots[][];

    /**
     * The body animation is positioned from w and h, which this class then treats as its x and y.
     * Each damage-number slot's rise step starts at 8, the value drawAt counts down from.
     */
    public Monster8(int x, int y, int w, int h) {
        super(x, -10, w, h);
        this.animation = new AnimatedSprite(Resources.getBoss1SpritePath(), Resources.getBoss1Image());
        this.animation.setPosition(w, h);
        this.gaugeImage = Resources.getBloodIconImage();
        this.health = 50000; // Health
        this.damage = 3;
        this.direction = -1;
        this.setState(STATE_IDLE);
        this.damageSlots = new int[10][5];
        for (int i = 0; i < damageSlots.length; i++) {
            damageSlots[i][3] = 8;
        }
    }

    /**
     * Builds the four hit-effect overlays from the hero's attack and critical sprites, plus the
     * death sprite. It must run before any combat update, because update and showHitEffect use
     * them without null checks.
     */
    public final void setTarget(Hero player) {
        this.target = player;
        this.animPrimary = new AnimatedSprite(this.target.attackSprite1);
        this.animY = new AnimatedSprite(this.target.attackSprite2);
        this.animZ = new AnimatedSprite(this.target.attackSprite3);
        this.animA = new AnimatedSprite(this.target.critSprite);
        this.deathSprite = new AnimatedSprite("/spritex/npc_dead.sprite", Resources.getDeadNpcImage());
    }

    /**
     * x and y are the camera offset added to world position. Damage numbers are drawn only while
     * alive and keep their own screen coordinates, taken when the hit landed.
     */
    public final void drawAt(Graphics g, int x, int y) {
        if (!this.visible) {
            return;
        }
        if (this.animation != null && !this.dead) {
            this.animation.draw(g, this.width + x, this.height + y);
            if (this.damageSlots != null) {
                for (int i = 0; i < this.damageSlots.length; i++) {
                    if (this.damageSlots[i][0] != 0) {
                        // The number rises by the current step, then the step drops by one. From 8
                        // it rises 8+7+…+0 = 36 pixels over 9 frames, and the slot is freed and
                        // re-armed to 8 once the step goes negative.
                        this.damageSlots[i][2] -= this.damageSlots[i][3]--;
                        GameScreen.drawNumber(g, this.damageSlots[i][1], this.damageSlots[i][2] - (this.radius << 1), this.damageSlots[i][4], this.damageSlots[i][0]);
                        if (this.damageSlots[i][3] < 0) {
                            this.damageSlots[i][0] = 0;
                            this.damageSlots[i][3] = 8;
                        }
                    }
                }
            }
        }

        if (this.dead) {
            this.deathSprite.draw(g, this.width + x, this.height + y);
        }
    }

    /**
     * Does nothing, and leaves state unchanged, if there is no body animation. Otherwise each
     * state maps to a pair of animations, left-facing one above right-facing.
     */
    public final void setState(byte state) {
        if (this.animation == null) {
            return;
        }
        this.state = state;
        // facing is 1 when moving left. For example, STATE_ATTACK1 facing left plays animation 7,
        // and facing right plays 6.
        int facing = 0;
        if (this.direction < 0) {
            facing = 1;
        }
        switch (this.state) {
            case STATE_IDLE:
                this.animation.setAnimation(facing + 0);
                break;
            case STATE_HOVER1:
            case STATE_HOVER2:
            case 8:
            case STATE_NEW:
                this.animation.setAnimation(facing + 2);
                break;
            case STATE_ATTACK1:
                this.animation.setAnimation(facing + 6);
                break;
            case STATE_ATTACK2:
                this.animation.setAnimation(facing + 8);
                break;
            case STATE_ATTACK3:
                this.animation.setAnimation(facing + 10);
                break;
            case 6:
                this.animation.setAnimation(facing + 4);
                break;
            case STATE_DAMAGED:
                this.animation.setAnimation(facing + 0);
                break;
            // State 10 is reached at the end of the entrance walk (state 9) and starts the gauge
            // fill drawn by draw().
            case 10:
                this.gaugeAnimating = true;
                this.showGauge = true;
                this.animation.setAnimation(facing + 0);
                break;
        }
    }

    private static boolean collides(AnimatedSprite a, AnimatedSprite b) {
        return a.collidesWith(b, 0, 1, 1);
    }

    /**
     * Moves one pixel only on even ticks of FrameClock, so walking runs at half the speed of
     * advance().
     */
    private void stepX(int direction, int offset) {
        if ((FrameClock.ticks % 2) == 0) {
            this.width += direction;
        }
    }

    /**
     * Moves every call, used for the dash and the entrance walk, which run at 8 and 2 pixels per
     * frame.
     */
    private void advance(int direction, int offset) {
        this.width += direction;
    }

    /**
     * Damage is the hero's base damage plus ten times the boost for their attack level, plus a
     * random jitter. A critical hit then adds 10–25 percent on top of that.
     */
    private void takeDamage(int baseDamage, boolean isCritical) {
        ScreenShake.startShakeX();
        ScreenShake.startShakeY();
        // attackPower must be at least 1, since it indexes attackBoosts with attackPower-1. For
        // example, base 500 with a boost of 20 gives 700 before jitter.
        int damage = baseDamage + (GameData.attackBoosts[this.target.attackPower - 1] * 10) + FrameClock.randomRange(-100, 101);
        if (isCritical) {
            damage += (damage * FrameClock.randomRange(10, 25)) / 100;
        }
        this.health = this.health - damage;
        // Dropping to zero or below starts the death animation (state 6), but the state machine
        // keeps running until that animation ends.
        if (this.health <= 0) {
            setState((byte) 6);
        }

        // While a script is playing, no combo is counted and no number is shown.
        if (!ScriptPlayer.enabled) {
            GameScreen.addCombo();
            // Takes the first free slot, kind 2 for critical and 1 for normal. If all 10 slots are
            // busy, the hit still counts but shows no number.
            for (int i = 0; i < this.damageSlots.length; i++) {
                if (this.damageSlots[i][0] == 0) {
                    this.damageSlots[i][0] = isCritical ? 2 : 1;
                    this.damageSlots[i][1] = this.width + MapRenderer.cameraX;
                    this.damageSlots[i][2] = Math.abs((this.height + MapRenderer.cameraY) - (this.radius << 1));
                    this.damageSlots[i][4] = damage;
                    return;
                }
            }
        }
    }

    /**
     * Which overlay plays depends on the hero's current state. Hero states not listed start no
     * overlay.
     */
    private void showHitEffect(int check) {
        switch (this.target.state) {

            case 5:
            case 8:
            case 9:
            case 25:
            case 27:
                this.hasAnimPrimary = true;
                this.animPrimary.setFrame(0);
                this.effectOffsetX = FrameClock.randomRange(-4, 4);
                this.effectOffsetY = FrameClock.randomRange(-12, 2);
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
                // Starts Y or Z, but each only while the other isn't playing, so at most one of
                // the pair is on screen.
                switch (FrameClock.randomRange(0, 2)) {
                    case 0:
                        if (!this.hasAnimZ) {
                            this.hasAnimY = true;
                            this.animY.setAnimation(0);
                            this.animY.setFrame(0);
                        }
                        break;

                    case 1:
                        if (!this.hasAnimY) {
                            this.hasAnimZ = true;
                            this.animZ.setAnimation(0);
                            this.animZ.setFrame(0);
                        }
                        break;
                }
                this.effectX = this.width;
                this.effectY = this.height - this.radius;
                break;
        }
    }

    /**
     * Draws the active overlays with the camera offset. The critical overlay sits one radius
     * higher than the primary one.
     */
    public final void drawOverlayAt(Graphics g, int x, int y) {
        if (this.hasAnimPrimary) {
            this.animPrimary.draw(g, this.width + x + this.effectOffsetX, (this.height + y - this.radius) + this.effectOffsetY);
        }

        if (this.hasAnimY) {
            this.animY.draw(g, this.effectX + x, (this.effectY + y) - 14);
        }

        if (this.hasAnimZ) {
            this.animZ.draw(g, this.effectX + x, (this.effectY + y) - 14);
        }

        if (this.hasAnimA) {
            this.animA.draw(g, (this.width + x) + this.effectOffsetX, ((this.height + y) - this.radius) + this.effectOffsetY - this.radius);
        }
    }

    public final void updateEffects() {
        if (this.hasAnimPrimary) {
            this.animPrimary.nextFrame();
            if (this.animPrimary.getFrame() == this.animPrimary.getFrameCount() - 1) {
                this.hasAnimPrimary = false;
            }
        }

        if (this.hasAnimY) {
            this.animY.nextFrame();
            if (this.animY.getFrame() == this.animY.getFrameCount() - 1) {
                this.hasAnimY = false;
            }
        }

        if (this.hasAnimZ) {
            this.animZ.nextFrame();
            if (this.animZ.getFrame() == this.animZ.getFrameCount() - 1) {
                this.hasAnimZ = false;
            }
        }

        if (this.hasAnimA) {
            // The critical overlay checks for its last frame before advancing, so it lasts one
            // frame longer than the others.
            if (this.animA.getFrame() == this.animA.getFrameCount() - 1) {
                this.hasAnimA = false;
            }
            this.animA.nextFrame();
        }
    }

    /**
     * Each frame, in order: advance the body animation, apply the hover walkability check, run the
     * death sequence if dead, test incoming hits while health is positive, then step the state
     * machine.
     */
    public final void update() {
        if (!this.visible) {
            return;
        }
        int deathOffset;
        int attack;
        int count;
        if (this.animation != null) {
            this.animation.setPosition(this.width, this.height);
            this.animation.nextFrame();

            switch (state) {
                case STATE_HOVER1:
                case STATE_HOVER2:
                case 8:
                    // While walking, if the next radius-width step in the facing direction is not
                    // walkable, the boss falls back to STATE_HOVER1.
                    if (Sprite.isWalkable(this.width, this.height)) {
                        if (this.direction == -1) {
                            if (!Sprite.isWalkable((this.width - this.radius), this.height)) {
                                setState(STATE_HOVER1);
                            }
                        } else if (!Sprite.isWalkable(this.width + this.radius, this.height)) {
                            setState(STATE_HOVER1);
                        }
                    }
                    break;
            }
            if (this.dead) {
                this.deathSprite.nextFrame();
                this.deathSprite.setPosition(this.width, this.height - 3);

                // Loot bursts on death-sprite frame 2. A roll under 80 drops 2–4 of item 0, under
                // 95 drops item 3 or 4, and otherwise drops one of items 5–9. Every burst also
                // drops 3–6 of item 1, all thrown opposite to the facing.
                if (this.deathSprite.getFrame() == 2) {

                    if ((deathOffset = FrameClock.randomRange(0, 100)) < 80) {
                        for (attack = 0, count = FrameClock.randomRange(2, 4); attack < count; ++attack) {
                            GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte) 0, -this.direction);
                        }
                    } else if (deathOffset < 95) {
                        GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, FrameClock.randomRange(0, 100) < 50 ? (byte) 3 : (byte) 4, -this.direction);
                    } else {
                        switch (FrameClock.random(5)) {
                            case 0:
                                GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte) 5, -this.direction);
                                break;

                            case 1:
                                GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte) 6, -this.direction);
                                break;

                            case 2:
                                GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte) 7, -this.direction);
                                break;

                            case 3:
                                GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte) 8, -this.direction);
                                break;

                            case 4:
                                GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte) 9, -this.direction);
                                break;
                        }
                    }

                    for (count = FrameClock.randomRange(3, 6), attack = 0; attack < count; ++attack) {
                        GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte) 1, -this.direction);
                    }

                }
                // When the death sprite ends, the boss clears its flags, hides, lifts
                // GameState.blocked and removes every entry in ActorList.entities with its id. Any
                // exception during removal is caught and ignored.
                if (this.deathSprite.getFrame() >= this.deathSprite.getFrameCount() - 1) {
                    GameState.blocked = false;
                    this.dead = false;
                    this.deathSprite.setFrame(0);
                    this.visible = false;
                    this.dying = false;
                    int check = this.id;
                    try {
                        for (int i = 0; i < ActorList.entities.size(); i++) {
                            if (check == ((Sprite) ActorList.entities.elementAt(i)).id) {
                                ActorList.entities.removeElementAt(i);
                            }
                        }
                    } catch (Exception e) {
                        String err = "删除角色出错";
                    }
                }

            }

            // Incoming hits are tested only while alive. attack becomes 1 when the hit rolls
            // critical, which also starts the critical overlay and ScreenShake's critical sprite.
            if (this.health > 0) {
                attack = 0;

                if (Hero.busy) {
                    switch (this.target.state) {
                        case 25:
                        case 27:
                            // During hero states 25 and 27 the hit doesn't need contact. It lands
                            // on every even frame of the hero animation while the boss is on
                            // screen (vertical slack of 20 pixels), and it restarts the boss
                            // animation as a flinch.
                            if (this.width + MapRenderer.cameraX > 0 && this.width + MapRenderer.cameraX < Screen.width && this.height + MapRenderer.cameraY > 0 && this.height + MapRenderer.cameraY < Screen.height + 20) {
                                if ((this.target.animation.getFrame() % 2) == 0) {
                                    if (FrameClock.random(100) > 60) {
                                        this.hasAnimA = true;
                                        this.animA.setFrame(0);
                                        ScreenShake.showSprite = true;
                                        attack = 1;
                                    }
                                    this.showHitEffect(0);
                                    this.animation.setFrame(0);
                                    this.takeDamage(this.target.baseDamage, attack != 0);
                                }
                            }
                            break;
                    }
                } else if (collides(this.target.animation, this.animation)) {
                    if (FrameClock.random(100) > 85) {
                        this.hasAnimA = true;
                        this.animA.setFrame(0);
                        ScreenShake.showSprite = true;
                        attack = 1;
                    }
                    this.showHitEffect(0);
                    this.takeDamage(this.target.baseDamage, attack != 0);
                }

                // The skill effect is tested only while its x is on screen and the hero's skill is
                // active. It also sets a 2-frame hitStop.
                if (this.target.skillEffect != null) {
                    if (this.target.skillEffect.getX() + MapRenderer.cameraX > 0 && this.target.skillEffect.getX() + MapRenderer.cameraX < Screen.width) {
                        if (collides(this.target.skillEffect, this.animation) && this.target.skillActive) {
                            if (FrameClock.random(100) > 85) {
                                this.hasAnimA = true;
                                this.animA.setFrame(0);
                                ScreenShake.showSprite = true;
                                attack = 1;
                            }
                            this.showHitEffect(0);
                            GameData.hitStop = 2;
                            this.takeDamage(this.target.baseDamage, attack != 0);
                        }
                    }
                }
            }

            if (this.animation != null) {
                switch (this.state) {
                    case -2:
                        return;

                    case 0:
                        // In melee range, and with the hero not dying, the boss turns to face them
                        // and attacks. A roll under 75 picks attack 3, otherwise 4.
                        if (FrameClock.rectsIntersect(this.width - this.attackBox[0], this.height - this.attackBox[1], this.attackBox[0] << 1, this.attackBox[1] << 1, this.target.width, this.target.height, 1, 1) && !this.target.dying) {
                            if (this.width < this.target.width) {
                                this.direction = 1;
                            }

                            if (this.width > this.target.width) {
                                this.direction = -1;
                            }

                            setState(FrameClock.random(100) < 75 ? (byte) 3 : (byte) 4);
                        } else {
                            if (FrameClock.inRect(this.target.width, this.target.height, this.width - this.hitBox[0], this.height - this.hitBox[1], this.hitBox[0] << 1, this.hitBox[1] << 1)) {
                                if (this.width < this.target.width) {
                                    this.direction = 1;
                                }

                                if (this.width > this.target.width) {
                                    this.direction = -1;
                                }

                                setState((byte) 2);
                                // Returning here skips the wander timer, so approaching resets
                                // nothing.
                                return;
                            } else {
                                final Monster8 character = this;
                                // On the same row with the hero 50–160 pixels away on either side,
                                // the boss faces them. It dashes (state 5) when the roll is above
                                // 60 and otherwise approaches.
                                if (character.target.height == character.height && ((character.target.width > character.width - 160 && character.target.width < character.width - 50) || (character.target.width < character.width + 160 && character.target.width > character.width + 50))) {
                                    if (character.width < character.target.width) {
                                        character.direction = 1;
                                    }

                                    if (character.width > character.target.width) {
                                        character.direction = -1;
                                    }

                                    if (FrameClock.random(100) > 60) {
                                        character.setState((byte) 5);
                                    } else {
                                        character.setState((byte) 2);
                                    }
                                }
                            }

                            // After about 100 idle frames it picks a random direction and starts
                            // wandering.
                            if (this.stateTimer++ > 100) {
                                this.stateTimer = 0;
                                this.direction = FrameClock.random(100) < 50 ? -1 : 1;
                                setState((byte) 1);
                            }
                        }
                        break;

                    case 1:
                        // Each frame re-rolls between continuing to wander (about 75 percent) and
                        // going idle, so walks are short and irregular.
                        setState(FrameClock.random(100) < 75 ? (byte) 1 : (byte) 0);

                        if (this.direction == -1) {
                            this.stepX(-1, 0);
                            if (FrameClock.inRect(this.target.width, this.target.height, this.width - this.hitBox[0], this.height - this.hitBox[1], this.hitBox[0] << 1, this.hitBox[1] << 1)) {
                                if (this.width < this.target.width) {
                                    this.direction = 1;
                                }

                                if (this.width > this.target.width) {
                                    this.direction = -1;
                                }

                                setState(STATE_HOVER2);
                            }

                            // Wandering is clamped to the map, from 0 to MapRenderer.mapWidth.
                            if (this.width < 0) {
                                this.width = 0;
                            }
                        } else if (this.direction == 1) {
                            this.stepX(1, 0);
                            if (FrameClock.inRect(this.target.width, this.target.height, this.width - this.hitBox[0], this.height - this.hitBox[1], this.hitBox[0] << 1, this.hitBox[1] << 1)) {
                                if (this.width < this.target.width) {
                                    this.direction = 1;
                                }

                                if (this.width > this.target.width) {
                                    this.direction = -1;
                                }

                                setState(STATE_HOVER2);
                            }

                            if (this.width > MapRenderer.mapWidth) {
                                this.width = MapRenderer.mapWidth;
                            }
                        }

                        break;

                    case 2:
                        if (this.direction == -1) {
                            // The boss approaches at half speed and stops moving once the hero is
                            // in melee range.
                            if (!FrameClock.rectsIntersect(this.width - this.attackBox[0], this.height - this.attackBox[1], this.attackBox[0] << 1, this.attackBox[1] << 1, this.target.width, this.target.height, 1, 1)) {
                                this.stepX(-1, 0);
                            }

                            // If the hero gets behind it or more than 160 pixels ahead, it gives
                            // up and goes to recovery (state 7). Otherwise it attacks once in
                            // range.
                            if (this.target.width < this.width - 160 || this.target.width > this.width) {
                                setState((byte) 7);
                            } else if (FrameClock.rectsIntersect(this.width - this.attackBox[0], this.height - this.attackBox[1], this.attackBox[0] << 1, this.attackBox[1] << 1, this.target.width, this.target.height, 1, 1)) {
                                setState(FrameClock.random(100) < 75 ? (byte) 3 : (byte) 4);
                            }
                        } else if (this.direction == 1) {
                            if (!FrameClock.rectsIntersect(this.width - this.attackBox[0], this.height - this.attackBox[1], this.attackBox[0] << 1, this.attackBox[1] << 1, this.target.width, this.target.height, 1, 1)) {
                                this.stepX(1, 0);
                            }

                            if (this.target.width > this.width + 160 || this.target.width < this.width) {
                                setState((byte) 7);
                            } else if (FrameClock.rectsIntersect(this.width - this.attackBox[0], this.height - this.attackBox[1], this.attackBox[0] << 1, this.attackBox[1] << 1, this.target.width, this.target.height, 1, 1)) {
                                setState(FrameClock.random(100) < 75 ? (byte) 3 : (byte) 4);
                            }
                        }

                        break;

                    case 3:
                        // When attack 3 ends, a roll above 80 chains into attack 4, and otherwise
                        // the boss recovers.
                        if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                            if (FrameClock.random(100) > 80) {
                                setState((byte) 4);
                            } else {
                                setState((byte) 7);
                            }
                        }

                        // Damage is applied on every frame the attack animation overlaps the hero,
                        // not once per swing.
                        if (collides(this.animation, this.target.animation)) {
                            this.target.takeHit(this.damage);
                            this.target.playRandomAttack();
                        }

                        break;

                    case 4:
                        if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                            setState((byte) 7);
                        }

                        // Same per-frame contact damage as attack 3, but it also triggers the
                        // hero's critical effect.
                        if (collides(this.animation, this.target.animation)) {
                            this.target.takeHit(this.damage);
                            this.target.startCritEffect();
                        }

                        break;
                    case STATE_ATTACK3:

                        // The dash only moves from animation frame 5 on, at 8 pixels per frame in
                        // the facing direction.
                        if (this.animation.getFrame() >= 5) {
                            if (this.direction == -1) {
                                this.advance(-8, 0);
                            } else if (this.direction == 1) {
                                this.advance(8, 0);
                            }
                        }

                        if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                            setState((byte) 7);
                        }

                        // Contact during the dash knocks the hero back instead of a plain hit.
                        if (collides(this.animation, this.target.animation)) {
                            this.target.knockBack(this.damage);
                            this.target.startCritEffect();
                        }

                        break;

                    // On the last frame of the death animation, dead is set, which switches
                    // drawing to deathSprite and starts the loot and removal sequence above.
                    case 6:
                        if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                            this.dead = true;
                        }
                        break;
                    case STATE_DAMAGED:
                        // Recovery waits about 40 frames before going back to idle.
                        if (this.stateTimer++ > 40) {
                            this.stateTimer = 0;
                            setState((byte) 0);
                        }
                        break;
                    // Entrance walk: 2 pixels left per frame until x drops below 350, then state
                    // 10 shows the health gauge.
                    case 9:
                        this.advance(-2, 0);
                        if (this.width < 350) {
                            setState((byte) 10);
                        }
                        break;
                }
            }

        }
    }
}
