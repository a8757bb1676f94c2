/*
 * A boss enemy that fights the hero through a per-frame state machine. After bindPlayer links the
 * hero and builds the hit-effect sprites, update first checks whether the hero's special states,
 * melee animation or skill effect hit this enemy; takeDamage applies the damage, queues a floating
 * number and switches to the death state at zero health. update then runs the current state:
 * idling, walking, chasing, melee, summoning type-4 monsters, ground strikes, entrance and death.
 * updateEffects advances the overlay animations and tests the ground strike against the hero,
 * while drawing is split between drawAt for the body and numbers, drawOverlayAt for effects, and
 * draw for the fixed health bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameCanvas;

/**
 * The width and height fields inherited from Sprite act as this enemy's x and y world position
 * throughout: translate adds to them, drawing offsets them by the camera, and comparing them with
 * the hero's width and height decides facing and movement.
 */
public final class Enemy extends Sprite {
    /**
     * Set only by bindPlayer; update, updateEffects, drawOverlayAt and takeDamage all dereference
     * it, so bindPlayer must run before the enemy is first made visible and updated.
     */
    private Hero target;
    /**
     * Pixels moved per update on each axis; in state 3 x and y are stepped separately, so a
     * diagonal chase step moves 2 on x and 2 on y.
     */
    private int speed2 = 2;
    private Image shadow;
    /**
     * showBar is switched on by state 12 and off by state 11; while barFilling is set, barValue
     * climbs with an accelerating barSpeed so the bar animates up to the current health.
     */
    private boolean showBar;
    private int barValue = 0;
    private int barSpeed;
    private boolean barFilling;
    /**
     * State codes used by setState and update: 0 idle, 1 walk on x, 2 walk on y, 3 chase, 4 melee,
     * 5 summon, 6 ground strike, 7 explode, 8 cooldown, 9 entrance, 10 hold, 11 dead, 12 intro
     * with bar.
     */
    private byte state = 0;
    /**
     * One counter shared by states 0, 1, 2, 3 and 8; it is zeroed only when one of their
     * thresholds fires, so a state can be entered with a count already partly run.
     */
    private int timer = 0;
    /**
     * Each of these flags plays one hit overlay: updateEffects advances the matching animation and
     * clears the flag on its last frame, and drawOverlayAt draws it only while set.
     */
    private boolean attacking;
    private boolean slashing;
    private boolean stabbing;
    private boolean showCrit;
    private AnimatedSprite idleAnim;
    private AnimatedSprite slashAnim;
    private AnimatedSprite stabAnim;
    private AnimatedSprite critSprite;
    private AnimatedSprite explodeAnim;
    private boolean exploding;
    /**
     * Random jitter applied to the impact and critical overlays, chosen in showHitEffect.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Position captured when a slash or stab starts, so those overlays stay where the hit landed
     * even if the enemy moves.
     */
    private int effectX;
    private int effectY;
    /**
     * Ground-strike sprite; one instance is drawn and collision-tested at three x positions, 16
     * pixels apart.
     */
    private AnimatedSprite spawnSprite;
    private boolean spawning;
    private int spawnX;
    private int spawnY;
    /**
     * Half-extents of the detection box centred on this enemy: the hero's point is in range within
     * ±150 on x and ±120 on y, a 300 by 240 box.
     */
    private final short[] attackRange = {150, 120};
    /**
     * Half-extents of the melee box: ±50 on x and ±30 on y, a 100 by 60 box tested against the
     * hero's 1 by 1 point.
     */
    private final short[] hitBox = {50, 30};
    /**
     * Ten floating damage-number slots: [0] kind (0 free, 1 normal, 2 critical), [1] screen x, [2]
     * screen y, [3] rise step, [4] value shown.
     */
    private int[][] damageNumbers;

    /**
     * Starts hidden, facing left, at full health; setState(0) picks the idle animation pair, and
     * every number slot's rise step is primed to 8.
     */
    public Enemy(final int width, final int height, final int frameWidth, final int frameHeight) {
        super(width, -11, frameWidth, frameHeight);
        this.animation = new AnimatedSprite(Resources.getBoss2SpritePath(), Resources.getBoss2Image());
        this.animation.setPosition(frameWidth, frameHeight);
        this.spawnSprite = new AnimatedSprite("/spritex/dici.sprite",
                Resources.getDiciImage());
        this.shadow = Resources.getBloodIconImage();
        this.visible = false;
        // 60000 is also the divisor in the health-bar width and the base for the 40000 summon
        // threshold in update, so these values change together.
        this.health = 60000;
        this.damage = 5;
        this.direction = -1;
        this.setState((byte) 0);
        this.damageNumbers = new int[10][5];
        for (int i = 0; i < this.damageNumbers.length; ++i) {
            this.damageNumbers[i][3] = 8;
        }
    }

    /**
     * Links the hero and builds the hit-effect sprites from the hero's attack and critical
     * sprites, plus the death explosion animation.
     */
    public final void bindPlayer(final Hero target) {
        this.target = target;
        this.idleAnim = new AnimatedSprite(target.attackSprite1);
        this.slashAnim = new AnimatedSprite(target.attackSprite2);
        this.stabAnim = new AnimatedSprite(target.attackSprite3);
        this.critSprite = new AnimatedSprite(target.critSprite);
        this.explodeAnim = new AnimatedSprite("/spritex/npc_dead.sprite", Resources.getDeadNpcImage());
    }

    @Override
    public final void drawAt(final Graphics graphics, int n, int n2) {
        if (!super.visible) {
            return;
        }
        if (this.animation != null && !this.exploding) {
            this.animation.draw(graphics, super.width + n, super.height + n2);
            if (this.damageNumbers != null) {
                for (int i = 0; i < this.damageNumbers.length; ++i) {
                    if (this.damageNumbers[i][0] != 0) {
                        // Each draw lifts the number by its step and then decrements the step, so
                        // from 8 it rises 8+7+...+0 = 36 pixels over nine draws before the slot is
                        // freed and its step reset to 8.
                        this.damageNumbers[i][2] -= this.damageNumbers[i][3]--;
                        // Drawn raised by twice the radius above the stored y.
                        GameScreen.drawNumber(graphics, this.damageNumbers[i][1], this.damageNumbers[i][2] - (super.radius << 1), this.damageNumbers[i][4], this.damageNumbers[i][0]);
                        if (this.damageNumbers[i][3] < 0) {
                            this.damageNumbers[i][0] = 0;
                            this.damageNumbers[i][3] = 8;
                        }
                    }
                }
            }
        }
        if (this.exploding) {
            this.explodeAnim.draw(graphics, super.width + n, super.height + n2);
        }
    }

    /**
     * Health bar in fixed screen coordinates, independent of the camera; anchor 20 is Graphics.TOP
     * | LEFT.
     */
    public final void draw(final Graphics graphics) {
        if (this.showBar) {
            graphics.drawImage(this.shadow, 11, 220, 20);
            graphics.setColor(250, 0, 0);
            // Scales health onto 176 pixels: 60000 gives 176, and 30000 gives 88.
            int n = this.health * 176 / 60000;
            if (this.barFilling) {
                // barSpeed grows by 150 per frame, so from zero barValue runs 150, 450, 900, ...
                // (75·k·(k+1) after k frames) and reaches full health of 60000 on the 28th frame,
                // then clamps and stops filling.
                this.barSpeed += 150;
                this.barValue += this.barSpeed;
                if (this.barValue > this.health) {
                    this.barValue = this.health;
                    this.barFilling = false;
                }
                n = this.barValue * 176 / 60000;
            }
            graphics.fillRect(23, 230, n, 7);
        }
    }

    /**
     * Stores the state and selects its animation; does nothing, not even storing the state, while
     * animation is null.
     */
    public final void setState(final byte state) {
        if (this.animation == null) {
            return;
        }
        this.state = state;
        int n = 0;
        // Each state owns a pair of animation indices, even for facing right and odd for facing
        // left, so direction must be set before calling this.
        if (super.direction < 0) {
            n = 1;
        }
        switch (this.state) {
            case 0:
            case 8: {
                this.animation.setAnimation(n + 0);
                return;
            }
            case 1:
            case 2:
            case 3: {
                this.animation.setAnimation(n + 2);
                return;
            }
            case 4: {
                this.animation.setAnimation(n + 6);
                return;
            }
            case 5: {
                this.animation.setAnimation(n + 8);
                return;
            }
            case 6: {
                this.animation.setAnimation(n + 10);
                return;
            }
            case 7: {
                this.animation.setAnimation(n + 4);
                return;
            }
            // The entrance state reveals the enemy; update and drawAt do nothing while it is
            // hidden.
            case 9: {
                super.visible = true;
                this.animation.setAnimation(n + 12);
                return;
            }
            case 10: {
                this.animation.setAnimation(n + 14);
                return;
            }
            // Death state: hides the health bar and tells the game to select step 1 before playing
            // the death animation.
            case 11: {
                this.showBar = false;
                unnamed.GameCanvas.game.selectStep(1);
                this.animation.setAnimation(n + 16);
                break;
            }
            // Intro state: shows the bar and starts the fill animation.
            case 12: {
                this.barFilling = true;
                this.showBar = true;
                this.animation.setAnimation(n + 18);
                return;
            }
            default:
                break;
        }
    }

    private static boolean collides(final AnimatedSprite s0, final AnimatedSprite s1) {
        return s0.collidesWith(s1, 0, 1, 1);
    }

    /**
     * Moves the world position; callers clamp x afterwards where needed.
     */
    private void translate(final int n, final int n2) {
        super.width += n;
        super.height += n2;
    }

    /**
     * Only reached from update while health is above zero, so the switch to state 11 happens on
     * the hit that crosses zero.
     */
    private void takeDamage(final int baseDamage, final boolean critical) {
        ScreenShake.startShakeX();
        ScreenShake.startShakeY();
        // Damage is the base, plus ten times the hero's attack-boost entry, plus a random spread
        // from FrameClock.randomRange(-100, 101); attackPower indexes from 1, so it must be at
        // least 1. Example: base 200 with boost 3 gives 230 before the spread.
        int damage = baseDamage + 10 * GameData.attackBoosts[this.target.attackPower - 1] + FrameClock.randomRange(-100, 101);
        if (critical) {
            // Critical hits add a percentage drawn from randomRange(10, 25): 400 with a roll of 20
            // becomes 480.
            damage += damage * FrameClock.randomRange(10, 25) / 100;
        }
        this.health -= damage;
        // Turns to face the hero before the death state, so the death animation picks the matching
        // left or right index.
        if (this.health <= 0) {
            if (super.width < this.target.width) {
                super.direction = 1;
            }
            if (super.width > this.target.width) {
                super.direction = -1;
            }
            this.setState((byte) 11);
        }
        // During scripted play, damage still applies but no combo or number is added.
        if (ScriptPlayer.enabled) {
            return;
        }
        GameScreen.addCombo();
        // Uses the first free slot; when all ten are in use, no number appears for this hit.
        for (int i = 0; i < this.damageNumbers.length; ++i) {
            if (this.damageNumbers[i][0] == 0) {
                this.damageNumbers[i][0] = (critical ? 2 : 1);
                this.damageNumbers[i][1] = super.width + MapRenderer.cameraX;
                // Stores screen coordinates by adding the camera offsets; the y is raised by twice
                // the radius and kept non-negative.
                this.damageNumbers[i][2] = Math.abs(super.height + MapRenderer.cameraY - (super.radius << 1));
                this.damageNumbers[i][4] = damage;
                return;
            }
        }
    }

    /**
     * The overlay depends on the hero's state: hero states 5, 8, 9, 25 and 27 play the impact
     * sprite with jitter, and the listed combo states play a slash or a stab.
     */
    private void showHitEffect(final int n) {
        switch (this.target.state) {
            case 5:
            case 8:
            case 9:
            case 25:
            case 27:
                this.attacking = true;
                this.idleAnim.setFrame(0);
                this.offsetX = FrameClock.randomRange(-4, 4);
                this.offsetY = FrameClock.randomRange(-12, 2);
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
                // A result of 0 starts a slash unless a stab is playing, 1 starts a stab unless a
                // slash is playing, and any other value starts neither; the position is captured
                // either way.
                switch (FrameClock.randomRange(0, 2)) {
                    case 0: {
                        if (!this.stabbing) {
                            this.slashing = true;
                            this.slashAnim.setAnimation(0);
                            this.slashAnim.setFrame(0);
                        }
                        break;
                    }
                    case 1: {
                        if (!this.slashing) {
                            this.stabbing = true;
                            this.stabAnim.setAnimation(0);
                            this.stabAnim.setFrame(0);
                        }
                        break;
                    }
                    default:
                        break;
                }
                this.effectX = super.width;
                // Lifted by the radius so the effect sits on the body rather than at the feet.
                this.effectY = super.height - super.radius;
                break;
            default:
                break;
        }
    }

    /**
     * Draws the active overlays in world space shifted by the camera offsets n and n2; the slash
     * and stab are raised a further 14 pixels.
     */
    public final void drawOverlayAt(final Graphics graphics, final int n, final int n2) {
        if (this.attacking) {
            this.idleAnim.draw(graphics, super.width + n + this.offsetX, super.height + n2 - super.radius + this.offsetY);
        }
        if (this.slashing) {
            this.slashAnim.draw(graphics, this.effectX + n, this.effectY + n2 - 14);
        }
        if (this.stabbing) {
            this.stabAnim.draw(graphics, this.effectX + n, this.effectY + n2 - 14);
        }
        if (this.showCrit) {
            this.critSprite.draw(graphics, super.width + n + this.offsetX, super.height + n2 - super.radius + this.offsetY - super.radius);
        }
        // The ground strike is shown as three copies centred on the hero's captured position and
        // 16 pixels to each side.
        if (this.spawning) {
            this.spawnSprite.draw(graphics, this.spawnX + n, this.spawnY + n2);
            this.spawnSprite.draw(graphics, this.spawnX + n - 16, this.spawnY + n2);
            this.spawnSprite.draw(graphics, this.spawnX + n + 16, this.spawnY + n2);
        }
    }

    /**
     * Must run once per frame alongside update so the overlay flags clear when their animations
     * finish.
     */
    public final void updateEffects() {
        if (this.attacking) {
            this.idleAnim.nextFrame();
            if (this.idleAnim.getFrame() == this.idleAnim.getFrameCount() - 1) {
                this.attacking = false;
            }
        }
        if (this.slashing) {
            this.slashAnim.nextFrame();
            if (this.slashAnim.getFrame() == this.slashAnim.getFrameCount() - 1) {
                this.slashing = false;
            }
        }
        if (this.stabbing) {
            this.stabAnim.nextFrame();
            if (this.stabAnim.getFrame() == this.stabAnim.getFrameCount() - 1) {
                this.stabbing = false;
            }
        }
        if (this.showCrit) {
            this.critSprite.nextFrame();
            if (this.critSprite.getFrame() == this.critSprite.getFrameCount() - 1) {
                this.showCrit = false;
            }
        }
        // Moves the single strike sprite to each copy's position and tests it, so a hero
        // overlapping more than one copy is struck once per overlapped copy each frame.
        if (this.spawning) {
            this.spawnSprite.nextFrame();
            this.spawnSprite.setPosition(this.spawnX, this.spawnY);
            this.strikePlayer();
            this.spawnSprite.setPosition(this.spawnX - 16, this.spawnY);
            this.strikePlayer();
            this.spawnSprite.setPosition(this.spawnX + 16, this.spawnY);
            this.strikePlayer();
            if (this.spawnSprite.getFrame() == this.spawnSprite.getFrameCount() - 1) {
                this.spawning = false;
            }
        }
    }

    /**
     * Per-frame logic: syncs the animation to the position, handles the death explosion, applies
     * hits from the hero, then runs the state machine.
     */
    @Override
    public final void update() {
        if (!super.visible) {
            return;
        }
        if (this.animation != null) {
            // The sprite position is synced before any collision test this frame, so the tests use
            // the current world position.
            this.animation.setPosition(super.width, super.height);
            this.animation.nextFrame();
            final Enemy enemy = this;
            if (enemy.exploding) {
                enemy.explodeAnim.nextFrame();
                enemy.explodeAnim.setPosition(enemy.width, enemy.height - 3);
                // On explosion frame 2, 2 to 4 debris projectiles of variant 0 and 3 to 6 of
                // variant 1 are thrown opposite to the facing.
                if (enemy.explodeAnim.getFrame() == 2) {
                    for (int n = FrameClock.randomRange(2, 4), i = 0; i < n; ++i) {
                        GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, enemy.width, enemy.height, (byte) 0, -enemy.direction);
                    }
                    for (int n2 = FrameClock.randomRange(3, 6), j = 0; j < n2; ++j) {
                        GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, enemy.width, enemy.height, (byte) 1, -enemy.direction);
                    }
                }
                // At the last explosion frame, clears GameState.blocked, hides the enemy and
                // removes list entries whose id matches this one.
                if (enemy.explodeAnim.getFrame() >= enemy.explodeAnim.getFrameCount() - 1) {
                    GameState.blocked = false;
                    enemy.exploding = false;
                    enemy.explodeAnim.setFrame(0);
                    enemy.visible = false;
                    final int health = enemy.id;
                    try {
                        for (int k = 0; k < ActorList.entities.size(); ++k) {
                            if (health == ((Sprite) ActorList.entities.elementAt(k)).id) {
                                ActorList.entities.removeElementAt(k);
                            }
                        }
                    } catch (Exception ex) {
                        final String s = "删除角色出错";
                    }
                }
            }
            // critical is set by the melee check and not reset before the skill check, so a
            // critical melee hit in the same frame also marks a skill hit critical.
            if (enemy.health > 0) {
                boolean critical = false;
                // While Hero.busy is set, only hero states 25 and 27 deal damage, and the normal
                // melee collision test is skipped.
                if (Hero.busy) {
                    switch (enemy.target.state) {
                        case 25:
                        case 27: {
                            // Requires the enemy to be on screen, with 20 extra pixels allowed
                            // below, and the hero's animation to be on an even frame, so a hit
                            // lands at most every other frame; a roll above 60 makes it critical.
                            if (enemy.width + MapRenderer.cameraX > 0 && enemy.width + MapRenderer.cameraX < Screen.width && enemy.height + MapRenderer.cameraY > 0 && enemy.height + MapRenderer.cameraY < Screen.height + 20 && enemy.target.animation.getFrame() % 2 == 0) {
                                if (FrameClock.random(100) > 60) {
                                    enemy.showCrit = true;
                                    enemy.critSprite.setFrame(0);
                                    ScreenShake.showSprite = true;
                                    critical = true;
                                }
                                enemy.showHitEffect(0);
                                // Restarts this enemy's animation on each such hit.
                                enemy.animation.setFrame(0);
                                enemy.takeDamage(enemy.target.baseDamage, critical);
                                break;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } else if (collides(enemy.target.animation, enemy.animation)) {
                    // Melee and skill hits are critical on a roll above 85.
                    if (FrameClock.random(100) > 85) {
                        enemy.showCrit = true;
                        enemy.critSprite.setFrame(0);
                        ScreenShake.showSprite = true;
                        critical = true;
                    }
                    enemy.showHitEffect(0);
                    enemy.takeDamage(enemy.target.baseDamage, critical);
                }
                // The skill effect must be on screen horizontally, overlap this enemy and have
                // skillActive set.
                if (enemy.target.skillEffect != null && enemy.target.skillEffect.getX() + MapRenderer.cameraX > 0 && enemy.target.skillEffect.getX() + MapRenderer.cameraX < Screen.width && collides(enemy.target.skillEffect, enemy.animation) && enemy.target.skillActive) {
                    if (FrameClock.random(100) > 85) {
                        enemy.showCrit = true;
                        enemy.critSprite.setFrame(0);
                        ScreenShake.showSprite = true;
                        critical = true;
                    }
                    enemy.showHitEffect(0);
                    // Sets a two-frame hit stop for skill hits only.
                    GameData.hitStop = 2;
                    enemy.takeDamage(enemy.target.baseDamage, critical);
                }
            }
            if (enemy.animation != null) {
                switch (enemy.state) {
                    case -2: {
                        return;
                    }
                    case 0: {
                        // Hero inside the melee box and not dying: face the hero and start the
                        // melee attack.
                        if (FrameClock.rectsIntersect(enemy.width - enemy.hitBox[0], enemy.height - enemy.hitBox[1], enemy.hitBox[0] << 1, enemy.hitBox[1] << 1, enemy.target.width, enemy.target.height, 1, 1) && !enemy.target.dying) {
                            if (enemy.width < enemy.target.width) {
                                enemy.direction = 1;
                            }
                            if (enemy.width > enemy.target.width) {
                                enemy.direction = -1;
                            }
                            enemy.setState((byte) 4);
                            return;
                        }
                        // Hero inside the wider detection box: face the hero and start chasing.
                        if (FrameClock.inRect(enemy.target.width, enemy.target.height, enemy.width - enemy.attackRange[0], enemy.height - enemy.attackRange[1], enemy.attackRange[0] << 1, enemy.attackRange[1] << 1)) {
                            if (enemy.width < enemy.target.width) {
                                enemy.direction = 1;
                            }
                            if (enemy.width > enemy.target.width) {
                                enemy.direction = -1;
                            }
                            enemy.setState((byte) 3);
                            return;
                        }
                        // timer++ > 30 fires on the 32nd pass, then restarts the count.
                        if (enemy.timer++ > 30) {
                            enemy.timer = 0;
                            if (enemy.width < enemy.target.width) {
                                enemy.direction = 1;
                            }
                            if (enemy.width > enemy.target.width) {
                                enemy.direction = -1;
                            }
                            int n3 = 0;
                            // Looks for a type-4 entity not yet engaged; the cast assumes every
                            // type-4 entity is a Monster5.
                            for (int l = 0; l < ActorList.entities.size(); ++l) {
                                final Sprite sprite2;
                                if ((sprite2 = (Sprite) ActorList.entities.elementAt(l)).type == 4 && !((Monster5) sprite2).engaged) {
                                    n3 = 1;
                                    break;
                                }
                            }
                            // The summon needs health below 40000, an 85 roll and at least one
                            // unengaged monster.
                            if (enemy.health < 40000 && FrameClock.random(100) < 85 && n3 != 0) {
                                enemy.setState((byte) 5);
                                return;
                            }
                            // The ground strike is only chosen when the hero's y is exactly 144 or
                            // 256 and a 65 roll passes; it is aimed at the hero's current
                            // position.
                            if (FrameClock.random(100) < 65 && (enemy.target.height == 144 || enemy.target.height == 256)) {
                                enemy.spawnX = enemy.target.width;
                                enemy.spawnY = enemy.target.height;
                                enemy.spawnSprite.setPosition(enemy.spawnX, enemy.spawnY);
                                enemy.setState((byte) 6);
                                return;
                            }
                            // Otherwise walk along x with chance 65, else along y.
                            enemy.setState((FrameClock.random(100) < 65) ? ((byte) 1) : ((byte) 2));
                            return;
                        }
                        break;
                    }
                    case 1: {
                        // Every 22 passes, keeps walking with chance 65 or returns to idle.
                        if (enemy.timer++ > 20) {
                            enemy.timer = 0;
                            enemy.setState((FrameClock.random(100) < 65) ? ((byte) 1) : ((byte) 0));
                        }
                        if (enemy.direction == -1) {
                            // After stepping, a hero in range switches to chasing; x is then
                            // clamped to 0 on the left or to the map width on the right.
                            enemy.translate(-enemy.speed2, 0);
                            if (FrameClock.inRect(enemy.target.width, enemy.target.height, enemy.width - enemy.attackRange[0], enemy.height - enemy.attackRange[1], enemy.attackRange[0] << 1, enemy.attackRange[1] << 1)) {
                                if (enemy.width < enemy.target.width) {
                                    enemy.direction = 1;
                                }
                                if (enemy.width > enemy.target.width) {
                                    enemy.direction = -1;
                                }
                                enemy.setState((byte) 3);
                            }
                            if (enemy.width < 0) {
                                enemy.width = 0;
                                return;
                            }
                        } else if (enemy.direction == 1) {
                            enemy.translate(enemy.speed2, 0);
                            if (FrameClock.inRect(enemy.target.width, enemy.target.height, enemy.width - enemy.attackRange[0], enemy.height - enemy.attackRange[1], enemy.attackRange[0] << 1, enemy.attackRange[1] << 1)) {
                                if (enemy.width < enemy.target.width) {
                                    enemy.direction = 1;
                                }
                                if (enemy.width > enemy.target.width) {
                                    enemy.direction = -1;
                                }
                                enemy.setState((byte) 3);
                            }
                            if (enemy.width > MapRenderer.mapWidth) {
                                enemy.width = MapRenderer.mapWidth;
                                return;
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (enemy.timer++ > 30) {
                            enemy.timer = 0;
                            enemy.setState((FrameClock.random(100) < 65) ? ((byte) 2) : ((byte) 0));
                        }
                        // Walks on y toward the hero's y and returns to idle once they are equal.
                        if (enemy.height < enemy.target.height) {
                            enemy.translate(0, enemy.speed2);
                        } else if (enemy.height > enemy.target.height) {
                            enemy.translate(0, -enemy.speed2);
                        } else {
                            enemy.setState((byte) 0);
                        }
                        if (FrameClock.inRect(enemy.target.width, enemy.target.height, enemy.width - enemy.attackRange[0], enemy.height - enemy.attackRange[1], enemy.attackRange[0] << 1, enemy.attackRange[1] << 1)) {
                            if (enemy.width < enemy.target.width) {
                                enemy.direction = 1;
                            }
                            if (enemy.width > enemy.target.width) {
                                enemy.direction = -1;
                            }
                            enemy.setState((byte) 3);
                            return;
                        }
                        break;
                    }
                    case 3: {
                        // Chasing lasts 32 passes before the cooldown, or ends early when the hero
                        // leaves the detection box.
                        if (enemy.timer++ > 30) {
                            enemy.timer = 0;
                            enemy.setState((byte) 8);
                            return;
                        }
                        if (!FrameClock.inRect(enemy.target.width, enemy.target.height, enemy.width - enemy.attackRange[0], enemy.height - enemy.attackRange[1], enemy.attackRange[0] << 1, enemy.attackRange[1] << 1)) {
                            enemy.setState((byte) 0);
                            return;
                        }
                        if (enemy.width < enemy.target.width) {
                            enemy.direction = 1;
                        }
                        if (enemy.width > enemy.target.width) {
                            enemy.direction = -1;
                        }
                        // Re-set each pass so the animation follows any change of facing made just
                        // above.
                        enemy.setState((byte) 3);
                        if (enemy.width < enemy.target.width) {
                            enemy.translate(enemy.speed2, 0);
                        } else if (enemy.width > enemy.target.width) {
                            enemy.translate(-enemy.speed2, 0);
                        }
                        // Aims for a y 20 pixels above the hero's y rather than the same y.
                        if (enemy.height + 20 < enemy.target.height) {
                            enemy.translate(0, enemy.speed2);
                        } else if (enemy.height + 20 > enemy.target.height) {
                            enemy.translate(0, -enemy.speed2);
                        }
                        if (FrameClock.rectsIntersect(enemy.width - enemy.hitBox[0], enemy.height - enemy.hitBox[1], enemy.hitBox[0] << 1, enemy.hitBox[1] << 1, enemy.target.width, enemy.target.height, 1, 1) && !enemy.target.dying) {
                            if (enemy.width < enemy.target.width) {
                                enemy.direction = 1;
                            }
                            if (enemy.width > enemy.target.width) {
                                enemy.direction = -1;
                            }
                            enemy.setState((byte) 4);
                            return;
                        }
                        break;
                    }
                    case 4: {
                        // The melee ends at its last frame; while the animation overlaps the hero,
                        // damage applies on every frame of overlap, including the last.
                        if (enemy.animation.getFrame() >= enemy.animation.getFrameCount() - 1) {
                            enemy.setState((byte) 8);
                        }
                        if (collides(enemy.animation, enemy.target.animation)) {
                            enemy.target.takeHit(enemy.damage);
                            enemy.target.playRandomAttack();
                            return;
                        }
                        return;
                    }
                    case 5: {
                        // When the summon animation ends, every unengaged type-4 monster is
                        // engaged and set to state 7.
                        if (enemy.animation.getFrame() >= enemy.animation.getFrameCount() - 1) {
                            enemy.setState((byte) 8);
                            for (int n4 = 0; n4 < ActorList.entities.size(); ++n4) {
                                final Sprite sprite3;
                                if ((sprite3 = (Sprite) ActorList.entities.elementAt(n4)).type == 4) {
                                    final Monster5 monster5 = (Monster5) sprite3;
                                    if (!monster5.engaged) {
                                        monster5.engaged = true;
                                        monster5.setState((byte) 7);
                                    }
                                }
                            }
                            return;
                        }
                        break;
                    }
                    case 6: {
                        // When the strike wind-up ends, spawning starts the three-copy ground
                        // strike run by updateEffects and drawOverlayAt.
                        if (enemy.animation.getFrame() >= enemy.animation.getFrameCount() - 1) {
                            enemy.spawning = true;
                            enemy.setState((byte) 8);
                            return;
                        }
                        break;
                    }
                    case 7: {
                        // When this animation ends, exploding starts the death explosion handled
                        // at the top of update.
                        if (enemy.animation.getFrame() >= enemy.animation.getFrameCount() - 1) {
                            enemy.exploding = true;
                            return;
                        }
                        break;
                    }
                    case 8: {
                        // Cooldown decision every 22 passes: the same as idle, but with a 35
                        // strike chance and, failing that, chase with chance 75 or idle.
                        if (enemy.timer++ > 20) {
                            enemy.timer = 0;
                            if (enemy.width < enemy.target.width) {
                                enemy.direction = 1;
                            }
                            if (enemy.width > enemy.target.width) {
                                enemy.direction = -1;
                            }
                            int n5 = 0;
                            for (int n6 = 0; n6 < ActorList.entities.size(); ++n6) {
                                final Sprite sprite4;
                                if ((sprite4 = (Sprite) ActorList.entities.elementAt(n6)).type == 4 && !((Monster5) sprite4).engaged) {
                                    n5 = 1;
                                    break;
                                }
                            }
                            if (enemy.health < 40000 && FrameClock.random(100) < 85 && n5 != 0) {
                                enemy.setState((byte) 5);
                                return;
                            }
                            if (FrameClock.random(100) < 35 && (enemy.target.height == 144 || enemy.target.height == 256)) {
                                enemy.spawnX = enemy.target.width;
                                enemy.spawnY = enemy.target.height;
                                enemy.setState((byte) 6);
                                return;
                            }
                            enemy.setState((FrameClock.random(100) < 75) ? ((byte) 3) : ((byte) 0));
                            return;
                        }
                        break;
                    }
                    case 9: {
                        // Entrance plays once, then holds in state 10, which does nothing.
                        if (enemy.animation.getFrame() >= enemy.animation.getFrameCount() - 1) {
                            enemy.setState((byte) 10);
                            return;
                        }
                        break;
                    }
                    case 10: {
                        return;
                    }
                    case 11: {
                        // While dead, every type-4 entity is set to state 10 on each pass.
                        for (int n7 = 0; n7 < ActorList.entities.size(); ++n7) {
                            final Sprite sprite5;
                            if ((sprite5 = (Sprite) ActorList.entities.elementAt(n7)).type == 4) {
                                sprite5.setState((byte) 10);
                            }
                        }
                        break;
                    }
                    case 12: {
                        // After the intro animation, the fight starts in idle.
                        if (enemy.animation.getFrame() >= enemy.animation.getFrameCount() - 1) {
                            enemy.setState((byte) 0);
                            return;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Called by updateEffects once per strike copy, after the sprite has been moved to that copy's
     * position.
     */
    private void strikePlayer() {
        if (collides(this.spawnSprite, this.target.animation)) {
            this.target.knockBack(this.damage);
            this.target.startCritEffect();
        }
    }
}
