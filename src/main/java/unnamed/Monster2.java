/*
 * Runs a boss enemy as a per-frame state machine: update() checks the hero's attacks against the
 * body, applies damage through takeDamage, then advances the current state, which switches
 * animations through setState. Drawing is split three ways: drawAt draws the body and floating
 * damage numbers, drawOverlayAt draws hit and attack effects, and draw draws the screen-fixed
 * health bar. updateEffects advances the effect sprites on its own and tests the charge and
 * projectile sprites against the hero. bindPlayer must run before update, updateEffects or
 * drawOverlayAt, because it stores the Hero and builds the effect sprites those methods use. The
 * inherited width and height fields serve as the map x and y position throughout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Boss with a fixed 90000 health pool, a body and detection box around its position, and its own
 * melee, ground-strike and projectile attacks.
 */
public final class Monster2 extends Sprite {
    /**
     * Set only by bindPlayer; every hit test, facing decision and damage formula reads it.
     */
    private Hero player;
    /**
     * Pixels per stepX call; stepX moves only on even ticks, so walking at 1 advances one pixel
     * every two frames, and chasing doubles it.
     */
    private int moveSpeed = 1;
    private Image barImage;
    /**
     * Turned on by state 13 and off by state 14; draw paints nothing while it is false.
     */
    private boolean showBar;
    /* 血条出现时的伸长动画 */
    private int fillValue = 0, fillSpeed;
    /**
     * While true, draw shows the growing fillValue instead of the real health; it turns off once
     * fillValue reaches health.
     */
    private boolean filling;
    /**
     * setState and update switch on this. A value that matches no case, such as the -2 set at the
     * end of states 8 and 13, keeps the last animation and makes the state machine do nothing.
     */
    private byte state = 0;
    /* 状态计时与弹跳阶段 */
    private int stateTimer = 0;
    /**
     * Jump phases for states 6 and 12: phase 0 rises while bounceSpeed shrinks, phase 1 falls
     * while it grows, and landing resets bounceSpeed to 10.
     */
    private int phase = 0, bounceSpeed = 10;
    /**
     * Each flag is raised when its effect starts and cleared by updateEffects once the sprite
     * reaches its last frame; drawOverlayAt draws only flagged effects.
     */
    private boolean hitEffectActive, slashActive, thrustActive, stunActive;
    /**
     * Copies of the hero's attack and crit sprites made in bindPlayer; they are null until then.
     */
    private AnimatedSprite hitEffect, slashEffect, thrustEffect, stunEffect;
    private AnimatedSprite deathEffect;
    /**
     * Set when state 2's animation ends. While true, drawAt draws deathEffect in place of the
     * body, and update plays it to the end before removing the boss.
     */
    private boolean dying;
    /**
     * Random jitter picked in showHitEffect's first branch and shared by the hit and stun effects.
     */
    private int effectOffsetX, effectOffsetY;
    /* 劈砍特效绘制位置 */
    private int effectX, effectY;
    /**
     * Ground strike placed at a fixed map point (chargeX, chargeY) that does not follow the boss.
     * roarSprite and projectileSprite are copies of this same sheet.
     */
    private AnimatedSprite chargeSprite;
    private boolean charging;
    private int chargeX, chargeY;
    private AnimatedSprite roarSprite;
    private boolean roaring;
    /**
     * Only one projectile exists; firing again in state 7 moves and re-aims this same sprite.
     */
    private AnimatedSprite projectileSprite;
    private boolean projectileActive;
    /**
     * projectileDir holds the facing at launch, so the shot keeps its course even if the boss
     * turns.
     */
    private int projectileX, projectileY, projectileDir;
    /* 检测范围和身体范围(w/2, h/2) */
    private final short[] rangeOffset = { 130, 60 };
    /**
     * Half sizes of the body box, so the box is 100 by 60 pixels around the position. The
     * detection box from rangeOffset is 260 by 120.
     */
    private final short[] bodySize = { 50, 30 };
    /** 伤害数字数组: [type, x, y, increment, damage] type: 0=空闲 1=普通 2=暴击 */
    private int[][] damageNumbers;

    /**
     * Health is set to 90000, which draw also uses as the full-bar value. The boss starts
     * invisible, facing left, in state 0.
     */
    public Monster2(final int spriteId, final int hp, final int x, final int mapY) {
        super(spriteId, -14, x, mapY);
        this.animation = new AnimatedSprite(
                Resources.getBoss5SpritePath(),
                Resources.getBoss5Image());
        this.animation.setPosition(x, mapY);
        this.chargeSprite = new AnimatedSprite("/spritex/lei.sprite", "/spritex/lei.png");
        this.chargeSprite.setPosition(x, mapY);
        // The roar uses animation 3 of the charge sheet and is drawn at the boss position.
        this.roarSprite = new AnimatedSprite(this.chargeSprite);
        this.roarSprite.setAnimation(3);
        this.roarSprite.setPosition(x, mapY);
        this.projectileSprite = new AnimatedSprite(this.chargeSprite);
        this.barImage = Resources.getBloodIconImage();
        // Stays hidden, which makes update a no-op, until state 8 sets it visible.
        this.visible = false;
        this.health = 90000;
        this.damage = 9;
        this.direction = -1;
        this.setState((byte) 0);
        
        this.damageNumbers = new int[10][5];
        // Each slot's rise speed starts at 8, so a new damage number climbs 8, 7, ..., 0 pixels
        // over nine frames.
        for (int idx = 0; idx < this.damageNumbers.length; ++idx)
            this.damageNumbers[idx][3] = 8;
    }

    /**
     * Must be called before any update or effect method. It creates fresh copies of the hero's
     * attack sprites so the boss can play them without disturbing the hero's own frames.
     */
    public final void bindPlayer(final Hero player) {
        this.player = player;
        this.hitEffect = new AnimatedSprite(this.player.attackSprite1);
        this.slashEffect = new AnimatedSprite(this.player.attackSprite2);
        this.thrustEffect = new AnimatedSprite(this.player.attackSprite3);
        this.stunEffect = new AnimatedSprite(this.player.critSprite);
        this.deathEffect = new AnimatedSprite("/spritex/npc_dead.sprite", Resources.getDeadNpcImage());
    }

    /**
     * Draws at map position plus the screen offset. It also moves the damage numbers, so their
     * rise speed follows how often this is called.
     */
    public final void drawAt(final Graphics graphics, final int screenX, final int screenY) {
        if (!this.visible) {
            return;
        }
        if (this.animation != null) {
            if (!this.dying) {
                this.animation.draw(graphics, this.width + screenX, this.height + screenY);
                if (this.damageNumbers != null) {
                    for (int idx = 0; idx < this.damageNumbers.length; ++idx) {
                        if (this.damageNumbers[idx][0] != 0) {
                            // Subtracts the current speed, then lowers it. Starting from 8, the
                            // number rises 8+7+...+1+0 = 36 pixels, and the slot frees itself when
                            // the speed reaches -1.
                            this.damageNumbers[idx][2] -= this.damageNumbers[idx][3]--;
                            // The slot x and y were stored with the camera added in takeDamage, so
                            // they are drawn without screenX or screenY.
                            GameScreen.drawNumber(graphics,
                                    this.damageNumbers[idx][1],
                                    this.damageNumbers[idx][2] - (this.radius << 1),
                                    this.damageNumbers[idx][4],
                                    this.damageNumbers[idx][0]);
                            if (this.damageNumbers[idx][3] < 0) {
                                this.damageNumbers[idx][0] = 0;
                                this.damageNumbers[idx][3] = 8;
                            }
                        }
                    }
                }
            }
        }
        // Drawn even while the body is hidden, so the death effect replaces the boss sprite.
        if (this.dying) {
            this.deathEffect.draw(graphics, this.width + screenX, this.height + screenY);
        }
    }

    /**
     * Health bar in fixed screen coordinates, drawn independent of the camera.
     */
    public final void draw(final Graphics graphics) {
        if (this.showBar) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            graphics.drawImage(this.barImage, 11, 260, 20);
            graphics.setColor(250, 0, 0);
            // Scales health to a 176-pixel bar; for example 45000 health gives 45000 * 176 / 90000
            // = 88 pixels.
            int barWidth = this.health * 176 / 90000;
            if (this.filling) {
                // The fill speeds up each frame: fillValue goes 200, 600, 1200, 2000, ..., so the
                // bar sweeps in faster and faster.
                this.fillSpeed += 200;
                this.fillValue += this.fillSpeed;
                // Clamped to current health so the animation ends exactly at the real bar width.
                if (this.fillValue > this.health) {
                    this.fillValue = this.health;
                    this.filling = false;
                }
                barWidth = this.fillValue * 176 / 90000;
            }
            graphics.fillRect(23, 270, barWidth, 7);
        }
    }

    /**
     * 根据状态设置动画(d: 朝左时为1, 否则为0):
     * 状态0/9/10/13=0+d, 状态1/3=2+d, 状态2=4+d,
     * 状态4=6+d, 状态5=12+d, 状态6/12=8+d, 状态7=10+d,
     * 状态8=14+d(并设为可见), 状态11=开始吼叫特效,
     * 状态14=隐藏血条、播放音乐并设为0+d
     */
    public final void setState(final byte stateId) {
        // With no animation the state is left unchanged as well.
        if (this.animation == null)
            return;
        this.state = stateId;
        int dirOffset = 0;
        // Left-facing animations are the odd indices, each right after its right-facing pair.
        if (this.direction < 0) dirOffset = 1;
        switch (this.state) {
            case 0:
            case 9:
            case 10:
            case 13:
                this.animation.setAnimation(0 + dirOffset);
                break;
            case 1:
            case 3:
                this.animation.setAnimation(2 + dirOffset);
                break;
            case 2:
                this.animation.setAnimation(4 + dirOffset);
                break;
            case 4:
                this.animation.setAnimation(6 + dirOffset);
                break;
            case 12:
                /* 手动弹跳状态复用动画8(和6相同), 通过phase和bounceSpeed自行控制 */
            case 6:
                this.animation.setAnimation(8 + dirOffset);
                break;
            case 5:
                this.animation.setAnimation(12 + dirOffset);
                break;
            case 7:
                this.animation.setAnimation(10 + dirOffset);
                break;
            case 8:
                // The entrance state is the point where the boss becomes visible, so update starts
                // running from here.
                this.visible = true;
                this.animation.setAnimation(14 + dirOffset);
                break;
            case 11:
                // Only starts the roar overlay and keeps the current animation; updateEffects
                // moves on to state 8 when the roar reaches frame 10.
                this.roaring = true;
                break;
            case 14:
                // Entered from takeDamage when health drops to zero or below. It hides the bar,
                // tells the game to run step 1 and shows the idle pose; no update case handles 14.
                this.showBar = false;
                GameCanvas.game.selectStep(1);
                this.animation.setAnimation(0 + dirOffset);
                break;
        }
    }

    /**
     * Single place that fixes the extra arguments passed to collidesWith for every hit test in
     * this class.
     */
    private static boolean collides(final AnimatedSprite a, final AnimatedSprite b) {
        return a.collidesWith(b, 0, 1, 1);
    }

    /* 隔帧水平移动 */
    private void stepX(final int dx, final int dy) {
        // Moves horizontally only on even ticks, which halves the walking speed; the dy argument
        // plays no part.
        if (FrameClock.ticks % 2 == 0) {
            this.width += dx;
        }
    }

    /* 按偏移移动 */
    private void moveBy(final int dx, final int dy) {
        // Applies both offsets every call; the jump states use it for their per-frame arcs.
        this.width += dx;
        this.height += dy;
    }

    /* 受到伤害: 震屏, 扣血并显示伤害数字 */
    private void takeDamage(final int damage, final boolean crit) {
        // The screen shakes on every hit, including hits taken while a script is playing.
        ScreenShake.startShakeX();
        ScreenShake.startShakeY();
        // Adds 10 times the hero's boost for the current attack power, plus random spread;
        // attackPower must be at least 1 to index the table. Example: base 500 and boost 20 give
        // 700 plus the spread.
        int total = damage + 10 * GameData.attackBoosts[this.player.attackPower - 1] + FrameClock.randomRange(-100, 101);
        // Crits add a random percentage with integer division; for example 800 with a roll of 20
        // becomes 800 + 160 = 960.
        if (crit) total += total * FrameClock.randomRange(10, 25) / 100;
        this.health -= total;
        // Health is checked before the script test below, so a killing blow during a script still
        // turns the boss to face the hero and enters state 14.
        if (this.health <= 0) {
            if (this.width < this.player.width) this.direction = 1;
            if (this.width > this.player.width) this.direction = -1;
            this.setState((byte) 14);
        }
        // During scripts no combo is counted and no number is shown.
        if (ScriptPlayer.enabled) return;
        GameScreen.addCombo();
        // Takes the first free slot; if all ten are busy, the number is not shown.
        for (int idx = 0; idx < this.damageNumbers.length; ++idx) {
            if (this.damageNumbers[idx][0] == 0) {
                this.damageNumbers[idx][0] = crit ? 2 : 1;
                // Stored in screen coordinates so drawAt can draw it without the camera offset.
                this.damageNumbers[idx][1] = this.width + MapRenderer.cameraX;
                this.damageNumbers[idx][2] = Math.abs(this.height + MapRenderer.cameraY - (this.radius << 1));
                this.damageNumbers[idx][4] = total;
                return;
            }
        }
    }

    /**
     * The effect depends on the hero's current attack state; hero states not listed here start no
     * effect. targetY is not read.
     */
    private void showHitEffect(int targetY) {
        switch (this.player.state) {
            case 5:
            case 8:
            case 9:
            case 25:
            case 27:
                this.hitEffectActive = true;
                this.hitEffect.setFrame(0);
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
                // Roll values 0 and 1 start a slash or a thrust, but only if the other one is not
                // playing; any other roll starts neither.
                switch (FrameClock.randomRange(0, 2)) {
                    case 0:
                        if (!this.thrustActive) {
                            this.slashActive = true;
                            this.slashEffect.setAnimation(0);
                            this.slashEffect.setFrame(0);
                        }
                        break;
                    case 1:
                        if (!this.slashActive) {
                            this.thrustActive = true;
                            this.thrustEffect.setAnimation(0);
                            this.thrustEffect.setFrame(0);
                        }
                        break;
                }
                // The hit point is captured here so the slash or thrust stays where the hit landed
                // even if the boss moves.
                this.effectX = this.width;
                this.effectY = this.height - this.radius;
                break;
        }
    }

    /**
     * Draws every active effect at map position plus the screen offset. Hit and stun effects
     * follow the body, lifted by radius (stun by twice radius); slash and thrust use the captured
     * point 14 pixels higher.
     */
    public final void drawOverlayAt(final Graphics graphics, final int screenX, final int screenY) {
        if (this.hitEffectActive) {
            this.hitEffect.draw(graphics, this.width + screenX + this.effectOffsetX,
                    this.height + screenY - this.radius + this.effectOffsetY);
        }
        if (this.slashActive) {
            this.slashEffect.draw(graphics, this.effectX + screenX, this.effectY + screenY - 14);
        }
        if (this.thrustActive) {
            this.thrustEffect.draw(graphics, this.effectX + screenX, this.effectY + screenY - 14);
        }
        if (this.stunActive) {
            this.stunEffect.draw(graphics, this.width + screenX + this.effectOffsetX,
                    this.height + screenY - this.radius + this.effectOffsetY - this.radius);
        }
        if (this.charging) {
            this.chargeSprite.draw(graphics, this.chargeX + screenX, this.chargeY + screenY);
        }
        if (this.roaring) {
            this.roarSprite.draw(graphics, this.width + screenX, this.height + screenY);
        }
        if (this.projectileActive) {
            this.projectileSprite.draw(graphics, this.projectileX + screenX, this.projectileY + screenY);
        }
    }

    /**
     * Advances each active effect one frame and drops it when it reaches its last frame. The
     * charge and projectile are also tested against the hero here, once per call.
     */
    public final void updateEffects() {
        if (this.hitEffectActive) {
            this.hitEffect.nextFrame();
            if (this.hitEffect.getFrame() == this.hitEffect.getFrameCount() - 1) {
                this.hitEffectActive = false;
            }
        }
        if (this.slashActive) {
            this.slashEffect.nextFrame();
            if (this.slashEffect.getFrame() == this.slashEffect.getFrameCount() - 1) {
                this.slashActive = false;
            }
        }
        if (this.thrustActive) {
            this.thrustEffect.nextFrame();
            if (this.thrustEffect.getFrame() == this.thrustEffect.getFrameCount() - 1) {
                this.thrustActive = false;
            }
        }
        if (this.stunActive) {
            this.stunEffect.nextFrame();
            if (this.stunEffect.getFrame() == this.stunEffect.getFrameCount() - 1) {
                this.stunActive = false;
            }
        }
        if (this.charging) {
            // Tested before advancing, so the hero takes a hit on every frame the strike overlaps
            // them.
            this.hitPlayer(this.chargeSprite);
            this.chargeSprite.nextFrame();
            this.chargeSprite.setPosition(this.chargeX, this.chargeY);
            if (this.chargeSprite.getFrame() == this.chargeSprite.getFrameCount() - 1) {
                this.charging = false;
            }
        }
        if (this.roaring) {
            // Checked before nextFrame: the roar switches the boss into its entrance state 8 while
            // the roar keeps playing to its end.
            if (this.roarSprite.getFrame() == 10) this.setState((byte) 8);
            this.roarSprite.nextFrame();
            if (this.roarSprite.getFrame() == this.roarSprite.getFrameCount() - 1) {
                this.roaring = false;
            }
        }
        if (this.projectileActive) {
            // Moves 7 pixels per call in the launch direction.
            if (this.projectileDir == -1) {
                this.projectileX -= 7;
            } else if (this.projectileDir == 1) {
                this.projectileX += 7;
            }
            this.hitPlayer(this.projectileSprite);
            this.projectileSprite.nextFrame();
            this.projectileSprite.setPosition(this.projectileX, this.projectileY);
            // The shot is dropped once it is more than 30 pixels past either map edge.
            if (this.projectileSprite.getX() < -30 || this.projectileSprite.getX() > MapRenderer.mapWidth + 30) {
                this.projectileActive = false;
            }
        }
    }

    /**
     * Does nothing while hidden, so the boss first acts only after state 8 makes it visible.
     */
    public final void update() {
        if (!this.visible)
            return;
        if (this.animation != null) {
            // Syncs the animation to the position before advancing, so collision tests this frame
            // use the current spot.
            this.animation.setPosition(this.width, this.height);
            this.animation.nextFrame();
            if (this.dying) {
                this.deathEffect.nextFrame();
                this.deathEffect.setPosition(this.width, this.height - 3);
                // On the effect's frame 2, two random-size batches of projectiles are spawned at
                // the body, thrown opposite to the facing, and differing only in their fourth
                // argument.
                if (this.deathEffect.getFrame() == 2) {
                    int particleCount = FrameClock.randomRange(2, 4);
                    for (int particleLoop = 0; particleLoop < particleCount; particleLoop++) {
                        main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte) 0, -this.direction);
                    }
                    int particleCount2 = FrameClock.randomRange(3, 6);
                    for (int particleLoop2 = 0; particleLoop2 < particleCount2; particleLoop2++) {
                        main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte) 1, -this.direction);
                    }
                }
                // At the last death frame: unblocks the game, hides the boss, rewinds the effect
                // and removes entries with this id from the entity list.
                if (this.deathEffect.getFrame() >= this.deathEffect.getFrameCount() - 1) {
                    GameState.blocked = false;
                    this.dying = false;
                    this.deathEffect.setFrame(0);
                    this.visible = false;
                    final int uid = this.id;
                    try {
                        for (int idx = 0; idx < ActorList.entities.size(); ++idx) {
                            if (uid == ((Sprite) ActorList.entities.elementAt(idx)).id) {
                                ActorList.entities.removeElementAt(idx);
                            }
                        }
                    } catch (Exception e) {
                        final String s5 = "删除角色出错";
                    }
                }
            }
            // Damage is checked only while health is positive, so no further hits land after the
            // killing blow.
            if (this.health > 0) {
                boolean crit = false;
                // While the hero is busy, only attack states 25 and 27 deal damage. They do so
                // only with the boss on screen (20 extra pixels allowed at the bottom) and on even
                // hero frames, giving a hit every other frame.
                if (Hero.busy) {
                    switch (this.player.state) {
                        case 25:
                        case 27:
                            if (this.width + MapRenderer.cameraX > 0 && this.width + MapRenderer.cameraX < Screen.width
                                    && this.height + MapRenderer.cameraY > 0 && this.height + MapRenderer.cameraY < Screen.height + 20
                                    && this.player.animation.getFrame() % 2 == 0) {
                                // A roll above 60 makes this hit a crit and starts the stun
                                // effect.
                                if (FrameClock.random(100) > 60) {
                                    this.stunActive = true;
                                    this.stunEffect.setFrame(0);
                                    ScreenShake.showSprite = true;
                                    crit = true;
                                }
                                this.showHitEffect(0);
                                // Restarting the boss animation gives a flinch on each of these
                                // hits.
                                this.animation.setFrame(0);
                                this.takeDamage(this.player.baseDamage, crit);
                            }
                            break;
                    }
                } else if (collides(this.player.animation, this.animation)) {
                    if (FrameClock.random(100) > 85) {
                        this.stunActive = true;
                        this.stunEffect.setFrame(0);
                        ScreenShake.showSprite = true;
                        crit = true;
                    }
                    this.showHitEffect(0);
                    this.takeDamage(this.player.baseDamage, crit);
                }
                // The skill sprite counts only while it is horizontally on screen and skillActive
                // is set. crit carries over, so if the contact hit this frame was a crit the skill
                // hit is too, and both can land in the same frame.
                if (this.player.skillEffect != null && this.player.skillEffect.getX() + MapRenderer.cameraX > 0
                        && this.player.skillEffect.getX() + MapRenderer.cameraX < Screen.width) {
                    if (collides(this.player.skillEffect, this.animation) && this.player.skillActive) {
                        if (FrameClock.random(100) > 85) {
                            this.stunActive = true;
                            this.stunEffect.setFrame(0);
                            ScreenShake.showSprite = true;
                            crit = true;
                        }
                        this.showHitEffect(0);
                        // Sets hitStop to 2 for skill hits only.
                        GameData.hitStop = 2;
                        this.takeDamage(this.player.baseDamage, crit);
                    }
                }
            }
            if (this.animation != null) {
                switch (this.state) {
                    case 0:
                        // Idle: checks for hero contact with the body box first (skipped if the
                        // hero is dying), which leads to the windup state 10.
                        if (FrameClock.rectsIntersect(this.width - this.bodySize[0], this.height - this.bodySize[1], this.bodySize[0] << 1, this.bodySize[1] << 1,
                                this.player.width, this.player.height, 1, 1) && !this.player.dying) {
                            if (this.width < this.player.width) this.direction = 1;
                            if (this.width > this.player.width) this.direction = -1;
                            this.setState((byte) 10);
                        } else {
                            // Next, a hero inside the detection box starts the chase, state 3.
                            if (FrameClock.inRect(this.player.width, this.player.height,
                                    this.width - this.rangeOffset[0], this.height - this.rangeOffset[1],
                                    this.rangeOffset[0] << 1, this.rangeOffset[1] << 1)) {
                                if (this.width < this.player.width) this.direction = 1;
                                if (this.width > this.player.width) this.direction = -1;
                                this.setState((byte) 3);
                                break;
                            } else {
                                // Post-increment: the test passes on the 32nd idle frame, then the
                                // boss faces the hero and walks (state 1) on rolls below 55, else
                                // casts the ground strike (state 5).
                                if (this.stateTimer++ > 30) {
                                    this.stateTimer = 0;
                                    if (this.width < this.player.width) this.direction = 1;
                                    if (this.width > this.player.width) this.direction = -1;
                                    this.setState(FrameClock.random(100) < 55 ? (byte) 1 : (byte) 5);
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    case 1:
                        // Every 32 frames the walk re-rolls between walking on and a forward hop
                        // (state 12); the step below still runs in the same frame.
                        if (this.stateTimer++ > 30) {
                            this.stateTimer = 0;
                            this.setState(FrameClock.random(100) < 55 ? (byte) 1 : (byte) 12);
                        }
                        if (this.direction == -1) {
                            this.stepX(-this.moveSpeed, 0);
                            if (FrameClock.inRect(this.player.width, this.player.height, this.width - this.rangeOffset[0], this.height - this.rangeOffset[1],
                                    this.rangeOffset[0] << 1, this.rangeOffset[1] << 1)) {
                                if (this.width < this.player.width) this.direction = 1;
                                if (this.width > this.player.width) this.direction = -1;
                                this.setState((byte) 3);
                            }
                            // The walk clamps the position to 0 and to mapWidth after each step.
                            if (this.width < 0) this.width = 0;
                            break;
                        }
                        if (this.direction == 1) {
                            this.stepX(this.moveSpeed, 0);
                            if (FrameClock.inRect(this.player.width, this.player.height, this.width - this.rangeOffset[0], this.height - this.rangeOffset[1],
                                    this.rangeOffset[0] << 1, this.rangeOffset[1] << 1)) {
                                if (this.width < this.player.width) this.direction = 1;
                                if (this.width > this.player.width) this.direction = -1;
                                this.setState((byte) 3);
                            }
                            if (this.width > MapRenderer.mapWidth) this.width = MapRenderer.mapWidth;
                            break;
                        }
                        break;
                    case 2:
                        // When this animation ends, dying takes over the rest of the death
                        // sequence.
                        if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                            this.dying = true;
                        }
                        break;
                    case 3:
                        // Chase lasts 21 frames and then picks: walk on rolls below 55, otherwise
                        // a second roll picks the hop below 35 and the ground strike otherwise. If
                        // random(100) is uniform over 0 to 99, that is about 55, 16 and 29
                        // percent.
                        if (this.stateTimer++ > 20) {
                            this.stateTimer = 0;
                            this.setState(FrameClock.random(100) < 55 ? (byte) 1 : (FrameClock.random(100) < 35 ? (byte) 12 : (byte) 5));
                        } else {
                            if (this.width < this.player.width) this.direction = 1;
                            if (this.width > this.player.width) this.direction = -1;
                            if (!FrameClock.inRect(this.player.width, this.player.height, this.width - this.rangeOffset[0], this.height - this.rangeOffset[1],
                                    this.rangeOffset[0] << 1, this.rangeOffset[1] << 1)) {
                                // Hero left the detection box, so the boss pauses in state 9.
                                this.setState((byte) 9);
                                break;
                            } else {
                                // Re-entering state 3 re-applies the animation so it matches the
                                // facing just updated.
                                this.setState((byte) 3);
                                if (this.width < this.player.width) this.stepX(this.moveSpeed << 1, 0);
                                else if (this.width > this.player.width) this.stepX(-this.moveSpeed << 1, 0);
                                if (FrameClock.rectsIntersect(this.width - this.bodySize[0], this.height - this.bodySize[1], this.bodySize[0] << 1, this.bodySize[1] << 1,
                                        this.player.width, this.player.height, 1, 1) && !this.player.dying) {
                                    if (this.width < this.player.width) this.direction = 1;
                                    if (this.width > this.player.width) this.direction = -1;
                                    this.setState((byte) 10);
                                }
                            }
                        }
                        break;
                    case 4:
                        if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                            // After the melee animation the boss pauses (rolls below 55) or jumps
                            // (state 6). knockBackPlayer runs on every frame of the state.
                            this.setState(FrameClock.random(100) < 55 ? (byte) 9 : (byte) 6);
                        }
                        this.knockBackPlayer();
                        break;
                    case 5:
                        // Frame 5 locks the strike onto the hero's current x at the boss's height,
                        // so the hero can dodge after this frame.
                        if (this.animation.getFrame() == 5) {
                            this.chargeX = this.player.width;
                            this.chargeY = this.height;
                        }
                        if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                            // The strike starts when the cast ends; a roll below 50 pauses,
                            // otherwise the cast repeats.
                            this.charging = true;
                            this.chargeSprite.setAnimation(2);
                            this.setState(FrameClock.random(100) < 50 ? (byte) 9 : (byte) 5);
                        }
                        this.knockBackPlayer();
                        break;
                    case 6:
                        switch (this.phase) {
                            case 0:
                                // Starting from 10, the rise steps are 9, 8, ..., 2 pixels (44 in
                                // all over 8 frames); phase 1 starts once bounceSpeed drops below
                                // 3.
                                this.bounceSpeed--;
                                this.moveBy(0, -this.bounceSpeed);
                                if (this.bounceSpeed < 3) {
                                    this.phase = 1;
                                }
                                break;
                            case 1:
                                // The fall speeds up by one pixel per frame until the position is
                                // walkable.
                                this.moveBy(0, (this.bounceSpeed += 1));
                                if (Sprite.isWalkable(this.width, this.height)) {
                                    ScreenShake.startShakeX();
                                    ScreenShake.startShakeY();
                                    /* 落地后对齐到16像素格 */
                                    final int row = this.height / 16;
                                    this.height = row << 4;
                                    this.bounceSpeed = 10;
                                    this.phase = 0;
                                    this.setState((byte) 7);
                                    break;
                                }
                                break;
                        }
                        break;
                    case 12:
                        switch (this.phase) {
                            case 0:
                                this.bounceSpeed--;
                                // The hop works like state 6 but also drifts 2 pixels per frame in
                                // the facing direction, and lands back into walking.
                                this.moveBy(this.direction << 1, -this.bounceSpeed);
                                if (this.bounceSpeed < 3) {
                                    this.phase = 1;
                                }
                                break;
                        case 1:
                            this.moveBy(this.direction << 1, this.bounceSpeed += 1);
                            if (Sprite.isWalkable(this.width, this.height)) {
                                ScreenShake.startShakeX();
                                ScreenShake.startShakeY();
                                final int row = this.height / 16;
                                this.height = row << 4;
                                this.bounceSpeed = 10;
                                this.phase = 0;
                                this.setState((byte) 1);
                            }
                            break;
                        }
                        break;
                    case 7:
                        if (this.animation.getFrame() == 2) {
                            // On frame 2 the shot is placed 20 pixels ahead and 10 pixels up. It
                            // uses projectile animation 0 when facing right and 1 when facing
                            // left.
                            this.projectileActive = true;
                            this.projectileX = this.width + 20;
                            this.projectileY = this.height - 10;
                            int projDir = 0;
                            if (this.direction < 0) {
                                projDir = 1;
                                this.projectileX = this.width - 20;
                            }
                            this.projectileDir = this.direction;
                            this.projectileSprite.setAnimation(projDir);
                        }
                        if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                            // After shooting, the boss pauses in state 9.
                            this.setState((byte) 9);
                        }
                        break;
                    case 8:
                        // After the entrance animation the state machine goes passive.
                        if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                            this.setState((byte) -2);
                        }
                        break;
                    case 9:
                        // The pause lasts 12 frames, then the boss faces the hero and walks on
                        // rolls below 65, else returns to idle.
                        if (this.stateTimer++ > 10) {
                            this.stateTimer = 0;
                            if (this.width < this.player.width) this.direction = 1;
                            if (this.width > this.player.width) this.direction = -1;
                            this.setState(FrameClock.random(100) < 65 ? (byte) 1 : (byte) 0);
                        }
                        break;
                    case 10:
                        // Windup lasts 4 frames, then the boss picks melee (state 4), cast (state
                        // 5) or jump (state 6) with two chained rolls below 55.
                        if (this.stateTimer++ > 2) {
                            this.stateTimer = 0;
                            this.setState(FrameClock.random(100) < 55 ? (byte) 4 : (FrameClock.random(100) < 55 ? (byte) 5 : (byte) 6));
                        }
                        break;
                    case 11:
                        // Roar state: updateEffects drives the move to state 8.
                        break;
                    case 13:
                        // Starts the bar's fill animation from the current fillValue and then goes
                        // passive.
                        this.filling = true;
                        this.showBar = true;
                        this.setState((byte) -2);
                        break;
                }
            }
        }
    }

    /**
     * Body contact damage used by the melee and cast states: the hero takes this boss's damage on
     * every overlapping frame.
     */
    private void knockBackPlayer() {
        if (Monster2.collides(this.animation, this.player.animation)) {
            this.player.takeHit(this.damage);
            this.player.playRandomAttack();
        }
    }

    /**
     * Tests a given attack sprite, the ground strike or the projectile, against the hero; on
     * overlap it knocks the hero back with this boss's damage and starts the hero's crit effect.
     */
    private void hitPlayer(final AnimatedSprite animation) {
        if (Monster2.collides(animation, this.player.animation)) {
            this.player.knockBack(this.damage);
            this.player.startCritEffect();
        }
    }
}
