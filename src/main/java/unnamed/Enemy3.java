/*
 * Implements a monster that waits at its home point, moves toward the hero once the hero comes
 * close, then paces within 120 units of home until it dies or the hero leaves that band. The width
 * and height fields serve as the enemy's x and y position throughout. Each tick, update advances
 * the animations and tests the hero's attacks and skill effect against this sprite. Those hits go
 * through takeDamage, and update also deals contact damage back and steps the state machine. Hits
 * also start overlay effects, which updateEffects advances and drawOverlayAt draws, and they queue
 * floating damage numbers that drawAt both moves and draws. setPlayer must run before any update
 * or drawing, since it supplies the hero and builds the effect sprites those methods use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import main.GameCanvas;

public final class Enemy3 extends Sprite {
    private Hero player;
    private boolean defeated;
    /**
     * Home point that the patrol is leashed to and that state 6 walks back to; it is read from the
     * position fields as the superclass constructor left them.
     */
    private int homeX;
    private int homeY;
    /**
     * Current behaviour state, set through setState so the animation follows it.
     */
    private byte state = 0;
    /**
     * Ticks spent in the turning pause of state 4; reset to 0 each time the enemy turns.
     */
    private int idleTicks = 0;
    /**
     * Flags for the four overlay effects; updateEffects clears each one when its animation reaches
     * its last frame.
     */
    private boolean strikeActive;
    private boolean sweepActive;
    private boolean stabActive;
    private boolean hitEffectActive;
    private AnimatedSprite attackAnim;
    private AnimatedSprite sweepAnim;
    private AnimatedSprite stabAnim;
    private AnimatedSprite hitAnim;
    private AnimatedSprite deadAnim;
    private boolean dying;
    /**
     * Random jitter rolled by showHitEffect for the strike effect; the critical-hit effect is
     * drawn with the same offset.
     */
    private int effectDx;
    private int effectDy;
    /**
     * Anchor for the sweep and stab effects, fixed at the enemy's position when the hit lands, so
     * the effect does not follow the enemy afterwards.
     */
    private int sweepX;
    private int sweepY;
    // per entry: [0] kind (0 free, 1 normal, 2 critical), [1] x, [2] y, [3] rise step, [4] damage value
    private int[][] numberEffects;
    /**
     * Horizontal step per tick while patrolling.
     */
    private int moveSpeed = 3;
    /**
     * bobOffset and bobPhase together drive the vertical bob of state 2; see the trace in update.
     */
    private int bobOffset = 3;
    private int bobPhase;

    /**
     * Starts with 10000 health, 3 contact damage, facing left and in the waiting state. Every
     * damage-number slot gets rise step 8, so a new number starts at full speed.
     */
    public Enemy3(int x, int y, int width, int height) {
        super(x, y, width, height);
        this.animation = new AnimatedSprite(Resources.getMonster3SpritePath(), Resources.getMonster3Image());
        this.animation.setPosition(width, height);
        this.health = 10000;
        this.damage = 3;
        this.direction = -1;
        // Home comes from the fields after super, not from the parameters that placed the
        // animation.
        this.homeX = this.width;
        this.homeY = this.height;
        this.setState((byte) 0);
        this.numberEffects = new int[10][5];

        for (int i = 0; i < this.numberEffects.length; i++) {
            this.numberEffects[i][3] = 8;
        }
    }

    /**
     * Must be called before update or any draw: the hit overlays copy the hero's three attack
     * sprites and its critical sprite, and the death sprite is loaded here too.
     */
    public final void setPlayer(Hero player) {
        this.player = player;
        this.attackAnim = new AnimatedSprite(this.player.attackSprite1);
        this.sweepAnim = new AnimatedSprite(this.player.attackSprite2);
        this.stabAnim = new AnimatedSprite(this.player.attackSprite3);
        this.hitAnim = new AnimatedSprite(this.player.critSprite);
        this.deadAnim = new AnimatedSprite("/spritex/npc_dead.sprite", Resources.getDeadNpcImage());
    }

    /**
     * Draws the body and the floating damage numbers while alive, or only the death sprite once
     * dying; ox and oy are the camera offset added to the stored position.
     */
    public final void drawAt(Graphics g, int ox, int oy) {
        if (!this.visible) {
            return;
        }

        if (this.animation != null && !this.dying) {
            this.animation.draw(g, this.width + ox, this.height + oy);
            if (this.numberEffects != null) {
                for (int i = 0; i < this.numberEffects.length; i++) {
                    if (this.numberEffects[i][0] != 0) {
                        // Each draw lifts the number by its step, then shrinks the step through 8,
                        // 7, ... 0. A number therefore rises 36 pixels over 9 draws before the
                        // step reaches -1, and the slot is freed with its step restored to 8.
                        // Numbers move only when drawn, not in update.
                        this.numberEffects[i][2] -= this.numberEffects[i][3]--;
                        // x is stored in screen space, so it is drawn without ox; the drawn y sits
                        // another two radii above the stored y, and the slot's kind is passed as
                        // the last argument.
                        GameScreen.drawNumber(g, this.numberEffects[i][1],
                                this.numberEffects[i][2] - (this.radius << 1), this.numberEffects[i][4],
                                this.numberEffects[i][0]);
                        if (this.numberEffects[i][3] < 0) {
                            this.numberEffects[i][0] = 0;
                            this.numberEffects[i][3] = 8;
                        }
                    }
                }
            }
        }

        if (this.dying) {
            this.deadAnim.draw(g, this.width + ox, this.height + oy);
        }
    }

    /**
     * Stores the state and picks the animation: base 0 for waiting, 2 for moving states, 4 and 6
     * for the two death sequences, plus 1 when facing left. For example, state 6 facing left
     * selects 1 + 2 = 3. With no animation nothing is stored. Direction changes only show once
     * this is called again.
     */
    public final void setState(byte newState) {
        if (this.animation == null) {
            return;
        }

        this.state = newState;
        int directionOffset = 0;
        if (this.direction < 0) {
            directionOffset = 1;
        }

        switch (this.state) {
            case 0:
                this.animation.setAnimation(directionOffset + 0);
                return;
            case 1:
            case 2:
                this.animation.setAnimation(directionOffset + 2);
                return;
            case 3:
                this.animation.setAnimation(directionOffset + 4);
                return;
            case 4:
            case 6:
                this.animation.setAnimation(directionOffset + 2);
                return;
            case 5:
                this.animation.setAnimation(directionOffset + 6);
                return;
            default:
        }
    }

    /**
     * Wraps collidesWith with fixed extra arguments, testing a against b.
     */
    private static boolean collides(AnimatedSprite a, AnimatedSprite b) {
        return a.collidesWith(b, 0, 1, 1);
    }

    private void move(int dx, int dy) {
        this.width += dx;
        this.height += dy;
    }

    /**
     * Damage is the base plus 10 times the boost entry for the hero's attack power, plus a roll of
     * about ±100. With base 500, an entry of 20 and a roll of -30, that gives 670. A critical roll
     * of 20 then adds 670*20/100 = 134, for 804.
     */
    private void takeDamage(int baseDamage, boolean isCritical) {
        ScreenShake.startShakeX();
        ScreenShake.startShakeY();
        int damage = baseDamage + 10 * GameData.attackBoosts[this.player.attackPower - 1]
                + FrameClock.randomRange(-100, 101);
        if (isCritical) {
            damage += damage * FrameClock.randomRange(10, 25) / 100;
        }

        this.health -= damage;
        // The death sequence depends on the state at the killing blow: waiting or pausing uses
        // state 3, any moving state uses state 5.
        if (this.health <= 0) {
            switch (this.state) {
                case 0:
                case 4:
                    this.setState((byte) 3);
                    break;
                default:
                    this.setState((byte) 5);
            }
        }

        // While a script plays, hits still cost health but add no combo and show no number.
        if (!ScriptPlayer.enabled) {
            GameScreen.addCombo();

            // Takes the first free slot; if all ten are busy, the number is not shown. Position is
            // stored in screen coordinates using the camera at hit time.
            for (int i = 0; i < this.numberEffects.length; i++) {
                if (this.numberEffects[i][0] == 0) {
                    this.numberEffects[i][0] = isCritical ? 2 : 1;
                    this.numberEffects[i][1] = this.width + MapRenderer.cameraX;
                    this.numberEffects[i][2] = Math.abs(this.height + MapRenderer.cameraY - (this.radius << 1));
                    this.numberEffects[i][4] = damage;
                    return;
                }
            }
        }
    }

    /**
     * Chooses the overlay by the hero's current state. One group restarts the strike effect with a
     * fresh random offset. Another randomly starts the sweep or the stab, never starting one while
     * the other plays. Any other hero state shows nothing.
     */
    private void showHitEffect(int variant) {
        switch (this.player.state) {
            case 5:
            case 8:
            case 9:
            case 25:
            case 27:
                this.strikeActive = true;
                this.attackAnim.setFrame(0);
                this.effectDx = FrameClock.randomRange(-4, 4);
                this.effectDy = FrameClock.randomRange(-12, 2);
                return;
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
                // A roll other than 0 or 1 starts no effect, but the anchor below is still moved,
                // which shifts any sweep or stab already playing.
                switch (FrameClock.randomRange(0, 2)) {
                    case 0:
                        if (!this.stabActive) {
                            this.sweepActive = true;
                            this.sweepAnim.setAnimation(0);
                            this.sweepAnim.setFrame(0);
                        }
                        break;
                    case 1:
                        if (!this.sweepActive) {
                            this.stabActive = true;
                            this.stabAnim.setAnimation(0);
                            this.stabAnim.setFrame(0);
                        }
                        break;
                    default:
                        break;
                }
                this.sweepX = this.width;
                // The anchor sits one radius above the enemy's position.
                this.sweepY = this.height - this.radius;
                break;
            default:
        }
    }

    /**
     * Draws the active hit effects on top of the enemy, with the same camera offset as drawAt; the
     * critical effect is raised by one radius.
     */
    public final void drawOverlayAt(Graphics g, int ox, int oy) {
        if (this.strikeActive) {
            this.attackAnim.draw(g, this.width + ox + this.effectDx, this.height + oy + this.effectDy);
        }

        if (this.sweepActive) {
            this.sweepAnim.draw(g, this.sweepX + ox, this.sweepY + oy);
        }

        if (this.stabActive) {
            this.stabAnim.draw(g, this.sweepX + ox, this.sweepY + oy);
        }

        if (this.hitEffectActive) {
            this.hitAnim.draw(g, this.width + ox + this.effectDx,
                    this.height + oy + this.effectDy - this.radius);
        }

    }

    /**
     * Advances each active effect one frame per call and clears its flag once it reaches its last
     * frame.
     */
    public final void updateEffects() {
        if (this.strikeActive) {
            this.attackAnim.nextFrame();
            if (this.attackAnim.getFrame() == this.attackAnim.getFrameCount() - 1) {
                this.strikeActive = false;
            }
        }

        if (this.sweepActive) {
            this.sweepAnim.nextFrame();
            if (this.sweepAnim.getFrame() == this.sweepAnim.getFrameCount() - 1) {
                this.sweepActive = false;
            }
        }

        if (this.stabActive) {
            this.stabAnim.nextFrame();
            if (this.stabAnim.getFrame() == this.stabAnim.getFrameCount() - 1) {
                this.stabActive = false;
            }
        }

        if (this.hitEffectActive) {
            // The critical effect checks before advancing, so it stays active for one more call
            // after reaching its last frame, unlike the other three.
            if (this.hitAnim.getFrame() == this.hitAnim.getFrameCount() - 1) {
                this.hitEffectActive = false;
            }

            this.hitAnim.nextFrame();
        }

    }

    /**
     * One game tick: death cleanup, hit detection while alive, contact damage, then the state
     * machine; hidden enemies are skipped entirely.
     */
    public final void update() {
        if (!this.visible) {
            return;
        }

        if (this.animation != null) {
            // Keeps the animation at the current position before the collision tests below use it.
            this.animation.setPosition(this.width, this.height);
            this.animation.nextFrame();
            // dying is set by states 3 and 5 once their animation ends; from then on the death
            // sprite plays here.
            if (this.dying) {
                this.deadAnim.nextFrame();
                this.deadAnim.setPosition(this.width, this.height - 3);
                // On each tick the death sprite shows frame 2, one or two projectiles of kind 30
                // are spawned facing opposite to the enemy's direction.
                if (this.deadAnim.getFrame() == 2) {
                    int particleCount = FrameClock.randomRange(1, 2);

                    for (int i = 0; i < particleCount; i++) {
                        GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte) 1,
                                -this.direction);
                    }
                }

                // At the end of the death sprite, the enemy hides itself and removes the entries
                // in the shared actor list that carry its id; any exception during removal is
                // caught and the tick continues.
                if (this.deadAnim.getFrame() >= this.deadAnim.getFrameCount() - 1) {
                    this.dying = false;
                    this.deadAnim.setFrame(0);
                    this.visible = false;
                    this.defeated = false;
                    int ownId = this.id;

                    try {
                        for (int i = 0; i < ActorList.entities.size(); i++) {
                            if (ownId == ((Sprite) ActorList.entities.elementAt(i)).id) {
                                ActorList.entities.removeElementAt(i);
                            }
                        }
                    } catch (Exception e) {
                        String errorMessage = "删除角色出错";
                    }
                }
            }

            boolean critical;
            // Hit detection runs only while health is positive. Each path may roll a critical and
            // then calls takeDamage, so several paths can land in the same tick.
            if (this.health > 0) {
                critical = false;
                // While the hero is busy, only states 25 and 27 hit. They need the enemy on screen
                // and the hero's animation on an even frame, so they land at most every other
                // frame. A roll above 60 makes the hit critical, and the enemy's animation
                // restarts.
                if (Hero.busy) {
                    switch (this.player.state) {
                        case 25:
                        case 27:
                            if (this.width + MapRenderer.cameraX > 0
                                    && this.width + MapRenderer.cameraX < Screen.width
                                    && this.height + MapRenderer.cameraY > 0
                                    && this.height + MapRenderer.cameraY < Screen.height + 20
                                    && this.player.animation.getFrame() % 2 == 0) {
                                if (FrameClock.random(100) > 60) {
                                    this.hitEffectActive = true;
                                    this.hitAnim.setFrame(0);
                                    ScreenShake.showSprite = true;
                                    critical = true;
                                }

                                this.showHitEffect(0);
                                this.animation.setFrame(0);
                                this.takeDamage(this.player.baseDamage, critical);
                            }
                            break;
                        default:
                    }
                } else if (collides(this.player.animation, this.animation)) {
                    if (FrameClock.random(100) > 85) {
                        this.hitEffectActive = true;
                        this.hitAnim.setFrame(0);
                        ScreenShake.showSprite = true;
                        critical = true;
                    }

                    this.showHitEffect(0);
                    this.takeDamage(this.player.baseDamage, critical);
                }

                // The skill effect hits when it is horizontally on screen, overlaps the enemy and
                // the skill is active; such a hit also sets hitStop to 2.
                if (this.player.skillEffect != null
                        && this.player.skillEffect.getX() + MapRenderer.cameraX > 0
                        && this.player.skillEffect.getX() + MapRenderer.cameraX < Screen.width
                        && collides(this.player.skillEffect, this.animation)
                        && this.player.skillActive) {
                    if (FrameClock.random(100) > 85) {
                        this.hitEffectActive = true;
                        this.hitAnim.setFrame(0);
                        ScreenShake.showSprite = true;
                        critical = true;
                    }

                    this.showHitEffect(0);
                    GameData.hitStop = 2;
                    this.takeDamage(this.player.baseDamage, critical);
                }
            }

            // Contact damage is independent of the checks above, so a hero touching the enemy
            // outside a busy state both deals and takes damage in the same tick.
            if (this.health > 0 && collides(this.animation, this.player.animation)) {
                this.player.takeHit(this.damage);
                this.player.startCritEffect();
            }

            // states: 0 waiting, 1 dropping toward the player, 2 patrolling, 3/5 dying,
            // 4 pausing before turning, 6 returning home
            if (this.animation != null) {
                switch (this.state) {
                    case -2:
                        break;
                    case 0:
                        // Wakes when the hero is within 25 units horizontally and the hero's
                        // height value exceeds the enemy's by less than 150.
                        if (this.player.width > this.width - 25 && this.player.width < this.width + 25
                                && this.player.height > this.height
                                && this.player.height < this.height + 150) {
                            this.setState((byte) 1);
                        }
                        break;
                    case 1:
                        // Moves 3 per tick until within 20 of the hero's height value, then starts
                        // patrolling; the return ends the tick early.
                        if (this.height < this.player.height - 20) {
                            this.move(0, 3);
                            return;
                        }

                        this.setState((byte) 2);
                        break;
                    case 2:
                        switch (this.direction) {
                            case -1:
                                this.move(-this.moveSpeed, 0);
                                break;
                            case 1:
                                this.move(this.moveSpeed, 0);
                        }

                        // Four phases of 7 ticks each. In steady motion they move -21, -14, +21
                        // and +14, so a 28-tick cycle returns to the same height. The very first
                        // phase starts from offset 3, lasts 4 ticks and nets +2.
                        switch (this.bobPhase) {
                            case 0:
                                this.bobOffset--;
                                if (this.bobOffset < 0) {
                                    this.bobPhase = 1;
                                }

                                this.move(0, this.bobOffset);
                                break;
                            case 1:
                                this.bobOffset++;
                                if (this.bobOffset > 5) {
                                    this.bobPhase = 2;
                                }

                                this.move(0, -this.bobOffset);
                                break;
                            case 2:
                                this.bobOffset--;
                                if (this.bobOffset < 0) {
                                    this.bobPhase = 3;
                                }

                                this.move(0, -this.bobOffset);
                                break;
                            case 3:
                                this.bobOffset++;
                                if (this.bobOffset > 5) {
                                    this.bobPhase = 0;
                                }

                                this.move(0, this.bobOffset);
                        }

                        // Past 120 units either side of home, the enemy pauses and turns.
                        if (this.width < this.homeX - 120) {
                            this.setState((byte) 4);
                        } else if (this.width > this.homeX + 120) {
                            this.setState((byte) 4);
                        }

                        // If the hero leaves that band, returning home overrides the pause because
                        // it is set last.
                        if (this.player.width < this.homeX - 120 || this.player.width > this.homeX + 120) {
                            this.setState((byte) 6);
                        }
                        break;
                    case 3:
                    case 5:
                        // When the death animation ends, dying switches drawing to the death
                        // sprite and starts the cleanup on later ticks.
                        if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                            this.dying = true;
                        }
                        break;
                    case 4:
                        // idleTicks is compared before incrementing, so the turn happens on the
                        // 42nd tick. Direction flips before setState so the new facing's animation
                        // is chosen.
                        if (this.idleTicks++ > 40) {
                            this.idleTicks = 0;
                            this.direction = -this.direction;
                            this.setState((byte) 2);
                        }
                        break;
                    case 6:
                        // Steps 3 per axis toward home. Within 3 it snaps the height, then the
                        // width if that is also close, and goes back to waiting. Facing is set
                        // here, but the animation is refreshed only by that final setState.
                        if (this.width < this.homeX) {
                            this.direction = 1;
                            this.move(3, 0);
                        } else if (this.width > this.homeX) {
                            this.direction = -1;
                            this.move(-3, 0);
                        }

                        if (this.height < this.homeY) {
                            this.move(0, 3);
                        } else if (this.height > this.homeY) {
                            this.move(0, -3);
                        }

                        if (Math.abs(this.height - this.homeY) <= 3) {
                            this.height = this.homeY;
                            if (Math.abs(this.width - this.homeX) <= 3) {
                                this.width = this.homeX;
                                this.setState((byte) 0);
                            }
                        }
                }
            }
        }
    }
}
