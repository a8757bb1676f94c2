/*
 * Runs a boss enemy for a MIDP lcdui game as a per-frame state machine. update moves the boss,
 * applies hits from the attached hero and steps the behaviour held in state and stateTimer.
 * setState picks the facing-aware animation and sets up what some states need, such as the aura,
 * the dive glow or the homing chains. The inherited width and height fields serve as the boss's x
 * and y position throughout. drawAt paints the body, damage numbers and chains, drawOverlayAt
 * paints sparks, the bomb and the aura on top, draw paints the screen-fixed health bar, and
 * updateEffects advances those overlays. attachPlayer must run before update, updateEffects or any
 * chain drawing, since they read the hero and the sprites it creates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameCanvas;

public final class BossEnemy extends Sprite {
    private Hero player; 
    /**
     * Horizontal pixels moved per update while walking in state 1.
     */
    private int walkSpeed = 5; 
    private AnimatedSprite bombSprite;
    private Image hpIcon;
    /**
     * Chain images drawn for each chain, last index first; drawAt uses each image index as a chain
     * position index, so the array may hold at most three images, one per stored position.
     */
    private Image[] chainImages;
    private boolean hpBarVisible; 
    /**
     * Health value the bar shows while its fill animation runs; it starts at 0, so the bar grows
     * from empty.
     */
    private int hpDisplay = 0;
    /**
     * Amount added to hpDisplay on each frame of the fill animation; it grows by 200 per frame, so
     * the fill speeds up.
     */
    private int hpDrain; 
    private boolean hpAnimating; 
    /**
     * Current behaviour state; update switches on it every frame, and setState is the only place
     * it is assigned.
     */
    private byte state = 0;
    /**
     * Frame counter shared by the timed states 0, 1, 16 and 17; it is zeroed when they expire but
     * not by setState, so a state can inherit a count left by the previous one.
     */
    private int stateTimer = 0;
    /**
     * Vertical step for jumps and falls; set to 16 when states 9 and 10 start and after a landing
     * in state 18, then shrunk or grown by 2 per frame.
     */
    private int jumpSpeed = 16;
    /**
     * Horizontal drift per frame during jumps and falls when moveDir is -1 or 1.
     */
    private byte dashSpeed = 5;
    private AnimatedSprite auraSprite;
    private boolean auraActive;
    /**
     * Fixed point where the aura plays, set once when state 10 starts.
     */
    private int auraX, auraY;
    /**
     * Drift for jump and fall states: -1 moves left, 1 moves right, any other value gives no
     * drift; rolled when state 9 starts.
     */
    private int moveDir;
    private boolean chargeActive;
    private AnimatedSprite chargeSprite;
    /**
     * One-shot hit sparks over the boss; each flag clears itself in updateEffects once its sprite
     * reaches the last frame.
     */
    private boolean skill1Active, skill2Active, skill3Active, skill4Active;
    private AnimatedSprite skill1Sprite, skill2Sprite, skill3Sprite, skill4Sprite;
    /**
     * Random jitter for the first spark, also reused by the crit spark.
     */
    private int skill1X, skill1Y;
    private int skill2X, skill2Y;
    private boolean bombActive;
    /**
     * Bomb position and flight direction; bombDir is copied from the boss's facing at launch.
     */
    private int bombX, bombY;
    private int bombDir;
    
    /**
     * Half-extents of the proximity box: the hero counts as near when its position lies in the 100
     * by 60 rectangle centred on the boss position.
     */
    private final short[] hitbox = new short[]{50, 30};
    /**
     * Ten floating damage-number slots: [0] is 0 when free, else 1 for a normal hit or 2 for a
     * crit; [1] and [2] are screen x and y; [3] is the rise speed; [4] is the damage shown.
     */
    private int[][] hitEffects;
    /**
     * Point that state 19 pins the boss to on every update.
     */
    private int spawnX, spawnY;
    private boolean chainActive;
    /**
     * Fifteen homing chains with three positions each: [i][0] is the head, holding x, y, speed in
     * [2] and an active flag in [3]; [i][1] mirrors the head after each move and [i][2] keeps the
     * head from the previous frame as a trailing link.
     */
    private int[][][] chains = new int[15][3][5];
    
    /**
     * spawnY is read back from height after the superclass call, so state 19 returns the boss to
     * whatever y the superclass stored there.
     */
    public BossEnemy(int x, int y, int posX, int posY) {
        super(x, -16, posX, posY);
        this.animation = new AnimatedSprite("/spritex/p2.sprite", "/spritex/p2.png");
        this.animation.setPosition(posX, posY);
        bombSprite = new AnimatedSprite("/spritex/bo.sprite", "/spritex/bo.png");
        this.hpIcon = Resources.getBloodIconImage();
        // 120000 is also the full-scale value in draw's bar formula, so a different starting
        // health needs the same change there.
        this.health = 10000 * 12;
        this.damage = 15;
        this.direction = -1;
        spawnX = 176;
        spawnY = this.height;
        // With direction -1 this selects animation 1, the left-facing idle pose.
        setState((byte) 0);
        this.hitEffects = new int[10][5];
        // Each slot starts with rise speed 8, the value drawAt restores when a number finishes.
        for(int i = 0; i < hitEffects.length; i++) {
        	hitEffects[i][3] = 8;
        }
    }
    
    /**
     * Links the hero, builds the effect sprites from the hero's own jump, attack and crit sprites
     * plus the charge sprite, loads the chain images and turns the boss toward the hero; with
     * equal x positions the previous direction is kept.
     */
    public void attachPlayer(Hero player) {
        this.player = player;
        this.auraSprite = new AnimatedSprite(player.jumpSprite);
        this.chargeSprite = new AnimatedSprite("/spritex/boss_0_skill.sprite", "/spritex/boss_0_skill.png");
        this.skill1Sprite = new AnimatedSprite(player.attackSprite1);
        this.skill2Sprite = new AnimatedSprite(player.attackSprite2);
        this.skill3Sprite = new AnimatedSprite(player.attackSprite3);
        this.skill4Sprite = new AnimatedSprite(player.critSprite);
        chainImages = Resources.getSoulImages();
        if (this.width < this.player.width) {
            this.direction = 1;
        }
        if (this.width > this.player.width) {
            this.direction = -1;
        }
        // Reapplies state 0 so the idle animation matches the facing just chosen.
        setState((byte) 0);
    }
    
    /**
     * Paints the charge glow behind the body, then the body, the damage numbers and the chains,
     * shifting world positions by dx and dy; damage numbers are already in screen space and ignore
     * the shift.
     */
    public void drawAt(Graphics g, int dx, int dy) {
        if (!this.visible) {
            return;
        } else {
            if (this.animation != null) {
                if(this.chargeActive) {
                    chargeSprite.draw(g, this.width + dx, this.height + dy);
                }
                this.animation.draw(g, this.width + dx, this.height + dy);
                if (this.hitEffects != null) {
                    for (int i = 0; i < this.hitEffects.length; i++) {
                        if (this.hitEffects[i][0] != 0) {
                            // damage number rises while its rise speed decays
                            this.hitEffects[i][2] -= this.hitEffects[i][3]--;
                            // The number is drawn a further two radii above its stored y, which
                            // already sits two radii above the boss from takeDamage.
                            GameScreen.drawNumber(g, this.hitEffects[i][1], this.hitEffects[i][2] - (this.radius << 1), this.hitEffects[i][4], this.hitEffects[i][0]);
                            // A speed below zero ends the number: starting from 8 it has risen 8 +
                            // 7 + ... + 1 = 36 pixels over nine draws, then the slot is freed and
                            // re-armed with 8.
                            if (this.hitEffects[i][3] < 0) {
                                this.hitEffects[i][0] = 0;
                                this.hitEffects[i][3] = 8;
                            }
                        }
                    }
                }
                
                if(this.chainActive) {
                    for (int i = 0; i < chains.length; i++) {
                        // Draws from the oldest position to the head so the head image lands on
                        // top; chainActive stays true once set, so spent chains are skipped only
                        // by their own flag.
                        for (int c = chainImages.length - 1; c >= 0; c--) {
                            if(chains[i][0][3] == 1) {
                                // Anchor 3 combines HCENTER and VCENTER, centring each image on
                                // its point, raised 15 pixels.
                                g.drawImage(chainImages[c], chains[i][c][0] + dx, chains[i][c][1] + dy - 15, 3);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Paints the health bar at fixed screen coordinates, only after state 13 has shown it and
     * until state 12 hides it.
     */
    public void draw(Graphics g) {
        
        if (!this.hpBarVisible) {
            return;
        }
        
        g.drawImage(this.hpIcon, 11, 260, 20);     
        g.setColor(250, 0, 0);        
        // Bar length scales health so 120000 fills 176 pixels; 60000 health gives 176 * 60000 /
        // 120000 = 88.
        int hpWidth = 176 * this.health / 120000;
        // During the fill, hpDisplay after n frames is 100 * n * (n + 1), so from 0 it passes
        // 120000 on the 35th frame (126000) and is clamped to current health, which ends the
        // animation.
        if (this.hpAnimating) {
            this.hpDrain += 200;
            this.hpDisplay += this.hpDrain;
            if (this.hpDisplay > this.health) {
                this.hpDisplay = this.health;
                this.hpAnimating = false;
            }
            hpWidth = 176 * this.hpDisplay / 120000;
        }
        
        g.fillRect(23, 270, hpWidth, 7);
    }
    
    /**
     * Stores the new state and selects its animation; animations come in pairs with the
     * right-facing one at the even index, so facingOffset adds 1 when direction is negative. Some
     * states also start effects here, and a state with no case only has its number stored.
     */
    public void setState(byte newState) {
        // Without an animation the state is not stored either.
        if (this.animation == null) {
            return;
        } else {
            this.state = newState;
            int facingOffset = 0;
            if (this.direction < 0) {
                facingOffset = 1;
            }
            
            switch(this.state) {
                case -2:
                case 0:
                case 13:
                case 16:
                case 17:
                    this.animation.setAnimation(facingOffset + 0);
                    return;
                case 1:
                case 3:
                case 15:
                    this.animation.setAnimation(facingOffset + 2);
                    return;
                case 2:
                    this.animation.setAnimation(facingOffset + 26);
                    return;
                case 4:
                    this.animation.setAnimation(facingOffset + 4);
                    return;
                case 5:
                    this.animation.setAnimation(facingOffset + 6);
                    return;
                case 6:
                    this.animation.setAnimation(facingOffset + 8);
                    return;
                case 7:
                    this.animation.setAnimation(facingOffset + 10);
                    return;
                case 8:
                    this.animation.setAnimation(facingOffset + 18);
                    return;
                // Jump start: moveDir is rolled over a different FrameClock.randomRange span for
                // each facing, and jumpSpeed restarts at 16.
                case 9:
                    if (facingOffset == 1) {
                        this.moveDir = FrameClock.randomRange(-1, 1);
                    } else {
                        this.moveDir = FrameClock.randomRange(0, 2);
                    }
                    this.jumpSpeed = 16;
                    this.animation.setAnimation(facingOffset + 12);
                    return;
                // Second jump: the aura starts 15 pixels below the boss position and stays at that
                // spot while it plays.
                case 10:
                    this.auraActive = true;
                    this.auraX = this.width;
                    this.auraY = this.height + 15;
                    this.jumpSpeed = 16;
                    this.animation.setAnimation(facingOffset + 14);
                    return;
                // Dive: the charge glow takes the same facing as the body and is drawn until state
                // 11 lands.
                case 11:
                    this.chargeActive = true;
                    this.chargeSprite.setAnimation(facingOffset);
                    this.animation.setAnimation(facingOffset + 16);
                    return;
                // Death: hides the health bar and calls selectStep on this package's GameCanvas,
                // not on the imported main.GameCanvas.
                case 12:
                    this.hpBarVisible = false;
                    unnamed.GameCanvas.game.selectStep(1);
                    this.animation.setAnimation(facingOffset + 0);
                    return;
                // Chain attack: each head is placed by FrameClock.randomRange offsets of -150..150
                // in x and -200..20 in y from the boss, both trail positions start on the head,
                // and each chain's speed keeps its previous value.
                case 14:
                    this.chainActive = true;
                    for(int i = 0; i < this.chains.length; i++) {
                        this.chains[i][0][3] = 1;
                        this.chains[i][0][0] = this.width + FrameClock.randomRange(-150, 150);
                        this.chains[i][0][1] = this.height + FrameClock.randomRange(-200, 20);
                        this.chains[i][1][0] = this.chains[i][0][0];
                        this.chains[i][1][1] = this.chains[i][0][1];
                        this.chains[i][2][0] = this.chains[i][1][0];
                        this.chains[i][2][1] = this.chains[i][1][1];
                    }
                    this.animation.setAnimation(facingOffset + 22);
                    return;
                case 18:
                    this.animation.setAnimation(facingOffset + 14);
                    return;
                // Pinned pose: faces left with animation 1 set directly; update keeps the boss at
                // the spawn point in this state.
                case 19:
                    this.direction = -1;
                    this.animation.setAnimation(1);
                    return;
                case 20:
                    this.direction = -1;
                    this.animation.setAnimation(25);
                    return;
                // Burst: spawns a FrameClock.randomRange count of 6 to 12 projectiles of kind 30
                // at the boss, aimed opposite its facing; the animation is left unchanged.
                case 21:
                    int particles = FrameClock.randomRange(6, 12);

                    for (int i = 0; i < particles; i++) {
                        GameCanvas.gameWorld.activeScreen.spawnProjectile(
                            (byte) 30,
                            this.width, this.height, (byte) 1, -direction
                        );
                    }
                    return;
            }
        }
    }
    
    /**
     * Overlap test used by every hit check here, delegated to AnimatedSprite.collidesWith with
     * fixed extra arguments.
     */
    private static boolean spritesOverlap(AnimatedSprite sa1, AnimatedSprite sa2) {
        return sa1.collidesWith(sa2, 0, 1, 1);
    }
    
    private void moveBy(int dx, int dy) {
        this.width += dx;
        this.height += dy;
    }
    
    /**
     * Applies one hero hit: turns toward the hero, staggers the boss only from idle, walk or
     * recovery, shakes the screen, subtracts randomized damage and, outside scripted play, adds a
     * combo and a floating number.
     */
    private void takeDamage(int damage, boolean crit) {
        if (this.width < this.player.width) {
            this.direction = 1;
        }
        if (this.width > this.player.width) {
            this.direction = -1;
        }
        switch (this.state) {
            case 0:
            case 1:
            case 17:
                // No break: after entering hurt state 4 these cases fall through to the damage
                // code, while attacks, jumps and dives take damage without being interrupted.
                this.setState((byte) 4);
            case 2:
            case 3:
            default:
                ScreenShake.startShakeX();
                ScreenShake.startShakeY();

                // Damage is the base plus ten times the hero's boost entry plus a random spread;
                // attackPower must be at least 1 to index attackBoosts. Base 500 with a boost of
                // 20 gives 700 before the spread.
                int actualDamage = 
                    damage
                    + 10 * GameData.attackBoosts[player.attackPower - 1]
                    + FrameClock.randomRange(-100, 101);

                // A crit adds 10 to 25 percent; 700 with 20 percent becomes 700 + 140 = 840.
                if (crit) {
                    actualDamage += actualDamage * FrameClock.randomRange(10, 25) / 100;
                }

                this.health -= actualDamage;

                // update takes no further hits once health is not positive, so death state 12 is
                // entered by a single hit.
                if (this.health <= 0) {
                    this.setState((byte) 12);
                }

                // In scripted play the damage still lands, but no combo or number is added.
                if (ScriptPlayer.enabled) {
                    return;
                }

                GameScreen.addCombo();

                // The first free slot takes the number; with all ten slots busy the hit shows
                // none.
                for (int i = 0; i < this.hitEffects.length; i++) {
                    if (this.hitEffects[i][0] == 0) {
                        this.hitEffects[i][0] = crit ? 2 : 1;
                        // The camera offset is added here, so the number stays where the hit
                        // happened on screen even if the camera then moves.
                        this.hitEffects[i][1] = this.width + MapRenderer.cameraX;
                        this.hitEffects[i][2] = Math.abs(
                            this.height + MapRenderer.cameraY - (this.radius << 1)
                        );
                        this.hitEffects[i][4] = actualDamage;
                        break;
                    }
                }
        }
    }
    
    /**
     * Starts a spark chosen by the hero's state: states 5, 8, 9, 25 and 27 play the first spark
     * with a small random jitter, the second list plays the second or third spark at random, and
     * any other state plays none.
     */
    private void showHitEffect(int hitKind) {
        switch (this.player.state) {
            default:
                break;
            case 5:	
            case 8:	
            case 9:	
            case 25:
            case 27:
                this.skill1Active = true;
                this.skill1Sprite.setFrame(0);
                this.skill1X = FrameClock.randomRange(-4, 4);
                this.skill1Y = FrameClock.randomRange(-12, 2);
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
            	// Each of the two sparks starts only if the other is not playing, so they never
            	// run together; any other roll starts neither.
            	switch (FrameClock.randomRange(0, 2)) {
                default:
                    break;
                case 0:
                    if (!this.skill3Active) {
                        this.skill2Active = true;
                        this.skill2Sprite.setAnimation(0);
                        this.skill2Sprite.setFrame(0);
                    }
                    break;
                case 1:
                    if (!this.skill2Active) {
                        this.skill3Active = true;
                        this.skill3Sprite.setAnimation(0);
                        this.skill3Sprite.setFrame(0);
                    }
            }
                // Both sparks share this position, one radius above the boss; it is updated even
                // when neither spark starts.
                this.skill2X = this.width;
                this.skill2Y = this.height - this.radius;
        } 
    }
    
    /**
     * Draws the sparks, the bomb and the aura over the scene; the crit spark reuses the first
     * spark's jitter and sits one more radius higher.
     */
    public void drawOverlayAt(Graphics g, int dx, int dy) {
        if (this.skill1Active) {
            this.skill1Sprite.draw(g, this.width + dx + this.skill1X, this.height + dy - this.radius + this.skill1Y);
        }
        if (this.skill2Active) {
            this.skill2Sprite.draw(g, this.skill2X + dx, this.skill2Y + dy - 14);
        }
        if (this.skill3Active) {
            this.skill3Sprite.draw(g, this.skill2X + dx, this.skill2Y + dy - 14);
        }
        if (this.skill4Active) {
            this.skill4Sprite.draw(g, this.width + dx + this.skill1X, this.height + dy - this.radius + this.skill1Y - this.radius);
        }
        if (this.bombActive) {			
            this.bombSprite.draw(g, this.bombX + dx, this.bombY + dy);
        }
        if (this.auraActive) {
            this.auraSprite.draw(g, this.auraX + dx, this.auraY + dy);
        }
    }

    /**
     * Advances the overlays once per frame: each spark stops at its final frame, the aura rewinds
     * and stops after its last frame, and the bomb flies 8 pixels per frame, knocking the hero
     * back on contact, until it is 30 pixels past either map edge.
     */
    public void updateEffects() {
        if (this.skill1Active) {
            this.skill1Sprite.nextFrame();
            if (this.skill1Sprite.getFrame() == this.skill1Sprite.getFrameCount() - 1) {
                this.skill1Active = false;
            }
        }
        if (this.skill2Active) {
            this.skill2Sprite.nextFrame();
            if (this.skill2Sprite.getFrame() == this.skill2Sprite.getFrameCount() - 1) {
                this.skill2Active = false;
            }
        }
        if (this.skill3Active) {
            this.skill3Sprite.nextFrame();
            if (this.skill3Sprite.getFrame() == this.skill3Sprite.getFrameCount() - 1) {
                this.skill3Active = false;
            }
        }
        if (this.skill4Active) {
            this.skill4Sprite.nextFrame();
            if (this.skill4Sprite.getFrame() == this.skill4Sprite.getFrameCount() - 1) {
                this.skill4Active = false;
            }
        }
        // The last-frame check runs before advancing, so the aura holds its final frame for one
        // update before it is rewound and cleared.
        if (this.auraActive) {
            if (this.auraSprite.getFrame() >= this.auraSprite.getFrameCount() - 1) {
                this.auraSprite.setFrame(0);
                this.auraActive = false;
            }
            this.auraSprite.nextFrame();
            this.auraSprite.setPosition(this.auraX, this.auraY);
        }
        if (this.bombActive) {
            if (this.bombDir == -1) {
                this.bombX -= 8;
            } else if (this.bombDir == 1) {
                this.bombX += 8;
            }
            strikeWithSprite(bombSprite);
            bombSprite.nextFrame();
            bombSprite.setPosition(this.bombX, this.bombY);
            // The bomb sprite's own position decides when it leaves the map, so setPosition must
            // come before this check.
            if (bombSprite.getX() < -30 || bombSprite.getX() > MapRenderer.mapWidth + 30) {
                this.bombActive = false;
            }
        }
    }
    
    /**
     * Per-frame logic: syncs and advances the body animation, moves the chains, applies hero hits
     * while health is positive, runs the current state's behaviour and finally clamps x to the
     * map.
     */
    public void update() {
        if (!this.visible) {
            return;
        } else {
            if (this.animation != null) {
                this.animation.setPosition(this.width, this.height);
                this.animation.nextFrame();
                // chains accelerate towards the boss and vanish once they reach it
                for(int i = 0; i < this.chains.length; i++) {
                    // Speed grows by 1 per frame up to 15; each active chain also sets direction
                    // to -1 when its head is right of the boss and 1 when left, so with several
                    // chains the last one in the array decides.
                    if(this.chains[i][0][3] == 1) {
                        if(this.chains[i][0][0] > this.width) {
                            this.direction = -1;
                            if(this.chains[i][0][0] < this.width) {
                                this.chains[i][0][2] = 1;
                            } else if(chains[i][0][2] < 15) {
                                this.chains[i][0][2]++;
                            }
                        } else 
                        if(this.chains[i][0][0] < this.width) {
                            this.direction = 1;
                            if(this.chains[i][0][0] > this.width) {
                                this.chains[i][0][2] = 1;
                            } else if(chains[i][0][2] < 15) {
                                this.chains[i][0][2]++;
                            }
                        }
                        // The step moves the head toward the boss by speed pixels along the
                        // straight line in integer steps; a head 30 right and 40 above (len 50) at
                        // speed 5 moves 3 left and 4 down.
                        long len = FrameClock.sqrt(
                            (this.chains[i][0][0] - this.width) * (this.chains[i][0][0] - this.width) + 
                            (this.chains[i][0][1] - this.height) * (this.chains[i][0][1] - this.height)
                        );
                        final long dx = chains[i][0][2] * -(this.chains[i][0][0] - this.width) / len;
                        final long dy = chains[i][0][2] * -(this.chains[i][0][1] - this.height) / len;
                        this.chains[i][0][0] += dx;
                        this.chains[i][0][1] += dy;
                        // Shifts the trail: the previous head goes to the last slot before the
                        // moved head is copied into the middle one.
                        this.chains[i][2][0] = this.chains[i][1][0];
                        this.chains[i][2][1] = this.chains[i][1][1];
                        this.chains[i][1][0] = this.chains[i][0][0];
                        this.chains[i][1][1] = this.chains[i][0][1];
                        // A chain is spent once FrameClock.inRect places the boss position inside
                        // the 30 by 30 box around its head.
                        if(FrameClock.inRect(this.width, this.height, this.chains[i][0][0] - 15, this.chains[i][0][1] - 15, 30, 30)) {
                            this.chains[i][0][3] = 0;
                        }
                    }
                    
                }
                // crit is not reset between the checks below, so two hits can land in one frame
                // and a crit on the first also makes the skill hit a crit.
                if (this.health > 0) {
                    boolean crit = false;
                    // While the hero is busy, only its states 25 and 27 hurt the boss, and only
                    // with the boss on screen and on even frames of the hero's animation, so such
                    // an attack hits every other frame.
                    if (Hero.busy) {
                        switch (this.player.state) {
                            case 25:	
                            case 27:
                                if (this.width + MapRenderer.cameraX <= 0) {
                                    break;
                                }
                                if (this.width + MapRenderer.cameraX >= Screen.width) {
                                    break;
                                }
                                if (this.height + MapRenderer.cameraY <= 0) {
                                    break;
                                }
                                if (this.height + MapRenderer.cameraY >= Screen.height + 20) {
                                    break;
                                }
                                if (this.player.animation.getFrame() % 2 != 0) {
                                    break;
                                }
                                // These hits crit when FrameClock.random(100) is above 60, a lower
                                // bar than contact and skill hits, which need above 85.
                                if (FrameClock.random(100) > 60) {
                                    crit = true;
                                    this.skill4Active = true;
                                    this.skill4Sprite.setFrame(0);
                                    ScreenShake.showSprite = true;
                                }
                                this.showHitEffect(0);
                                // Restarting the boss animation gives a visible flinch on each
                                // such hit.
                                this.animation.setFrame(0);
                                this.takeDamage(this.player.baseDamage, crit);
                        }
                    } else if (spritesOverlap(this.player.animation, this.animation)) {
                        if (FrameClock.random(100) > 85) {
                            crit = true;
                            this.skill4Active = true;
                            this.skill4Sprite.setFrame(0);
                            ScreenShake.showSprite = true;
                        }
                        this.showHitEffect(0);
                        this.takeDamage(this.player.baseDamage, crit);
                    }
                    // The hero's skill effect hits on its own terms: it must be active, overlap
                    // the boss and have its x on screen; it also sets GameData.hitStop to 2.
                    if (this.player.skillEffect != null && this.player.skillEffect.getX() + MapRenderer.cameraX > 0 && this.player.skillEffect.getX() + MapRenderer.cameraX < Screen.width && spritesOverlap(this.player.skillEffect, this.animation) && this.player.skillActive) {
                        if (FrameClock.random(100) > 85) {
                            crit = true;
                            this.skill4Active = true;
                            this.skill4Sprite.setFrame(0);
                            ScreenShake.showSprite = true;
                        }
                        this.showHitEffect(0);
                        GameData.hitStop = 2;
                        this.takeDamage(this.player.baseDamage, crit);
                    }
                }
                if (this.animation != null) {
                    switch (this.state) {
                        // Idle: with the hero in the proximity box and not dying, the boss faces
                        // it and goes to state 16 before its combo; otherwise after 17 updates it
                        // turns to the hero and picks walk for a roll below 65, else jump 9 for a
                        // second roll below 50 and bomb 8 otherwise.
                        case 0:
                            if (FrameClock.rectsIntersect(this.width - this.hitbox[0], this.height - this.hitbox[1], this.hitbox[0] << 1, this.hitbox[1] << 1, this.player.width, this.player.height, 1, 1) && !this.player.dying) {
                                if (this.width < this.player.width) {
                                    this.direction = 1;
                                }
                                if (this.width > this.player.width) {
                                    this.direction = -1;
                                }
                                this.setState((byte) 16);
                                break;
                            }
                            if (this.stateTimer++ > 15) {
                                this.stateTimer = 0;
                                if (this.width < this.player.width) {
                                    this.direction = 1;
                                }
                                if (this.width > this.player.width) {
                                    this.direction = -1;
                                }
                                this.setState(FrameClock.random(100) < 65 ? (byte) 1 : (FrameClock.random(100) < 50 ? (byte) 9 : (byte) 8));
                            }
                            break;
                        // Walk: re-rolls walk or jump after 22 updates, moves walkSpeed pixels per
                        // update, turns at either map edge and starts combo state 5 once the hero
                        // enters the proximity box.
                        case 1:
                            if (this.stateTimer++ > 20) {
                                this.stateTimer = 0;
                                this.setState(FrameClock.random(100) < 65 ? (byte) 1 : (byte) 9);
                                break;
                            } else if (this.direction == -1) {
                                this.moveBy(-this.walkSpeed, 0);
                                if (this.width < 0) {
                                    this.width = 0;
                                    this.direction = 1;
                                    // setState(1) refreshes the animation for the new facing;
                                    // stateTimer keeps counting.
                                    this.setState((byte) 1);
                                }
                            } else if (this.direction == 1) {
                                this.moveBy(this.walkSpeed, 0);
                                if (this.width > MapRenderer.mapWidth) {
                                    this.width = MapRenderer.mapWidth;
                                    this.direction = -1;
                                    this.setState((byte) 1);
                                }
                            }
                            if (FrameClock.rectsIntersect(this.width - this.hitbox[0], this.height - this.hitbox[1], this.hitbox[0] << 1, this.hitbox[1] << 1, this.player.width, this.player.height, 1, 1)) {
                                if (this.width < this.player.width) {
                                    this.direction = 1;
                                }
                                if (this.width > this.player.width) {
                                    this.direction = -1;
                                }
                                this.setState((byte) 5);
                                break;
                            }
                            break;
                        // Hurt: once the flinch animation ends, picks walk, jump or bomb with two
                        // rolls against 60.
                        case 4:
                            if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                                this.setState(FrameClock.random(100) < 60 ? (byte) 1 : (FrameClock.random(100) < 60 ? (byte) 9 : (byte) 8));
                            }
                            break;
                        // Combo: states 5 and 6 call takeHit on every update the sprites overlap,
                        // state 7 knocks the hero back, and recovery state 17 follows the last
                        // swing.
                        case 5:
                            this.strikePlayer();
                            if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                                this.setState((byte) 6);
                            }
                            break;
                        case 6:
                            this.strikePlayer();
                            if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                                this.setState((byte) 7);
                            }
                            break;
                        case 7:
                            this.strikeWithSprite(this.animation);
                            if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                                this.setState((byte) 17);
                            }
                            break;
                        // Bomb: launched on animation frame 12, 35 pixels ahead in the facing
                        // direction at the boss's height; only one bomb exists, so a new throw
                        // replaces one still in flight.
                        case 8:
                            if (this.animation.getFrame() == 12) {
                                this.bombActive = true;
                                if (this.direction == -1) {
                                    this.bombX = this.width - 35;
                                    this.bombSprite.setAnimation(1);
                                } else {
                                    this.bombX = this.width + 35;
                                    this.bombSprite.setAnimation(0);
                                }
                                this.bombDir = this.direction;
                                this.bombY = this.height;
                                this.bombSprite.setPosition(this.bombX, this.bombY);
                            }
                            if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                                this.setState((byte) 17);
                            }
                            break;
                        // Jump: from animation frame 2 on, rises by jumpSpeed, which steps 16, 14,
                        // 12, 10, 8 and then holds at 8 until the animation ends; then dives
                        // (state 11, roll below 60) or jumps again (state 10).
                        case 9:
                            if (this.animation.getFrame() > 1) {
                                this.moveBy(0, -this.jumpSpeed);
                                if (this.jumpSpeed > 8) {
                                    this.jumpSpeed -= 2;
                                }
                            }
                            if (this.moveDir == -1) {
                                this.moveBy(-this.dashSpeed, 0);
                            } else if (this.moveDir == 1) {
                                this.moveBy(this.dashSpeed, 0);
                            }
                            if (this.width < 0) {
                                this.width = 0;
                            }
                            if (this.width > MapRenderer.mapWidth) {
                                this.width = MapRenderer.mapWidth - 1;
                            }
                            if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                                this.setState(FrameClock.random(100) < 60 ? (byte) 11 : (byte) 10);
                            }
                            break;
                        // Second jump: rises 16 + 14 + 12 + 10 + 8 = 60 pixels and switches to the
                        // dive on the update whose step was 8.
                        case 10:
                            if (this.animation.getFrame() > 1) {
                                this.moveBy(0, -this.jumpSpeed);
                                if (this.jumpSpeed > 8) {
                                    this.jumpSpeed -= 2;
                                } else {
                                    this.setState((byte) 11);
                                }
                            }
                            if (this.moveDir == -1) {
                                this.moveBy(-this.dashSpeed, 0);
                            } else if (this.moveDir == 1) {
                                this.moveBy(this.dashSpeed, 0);
                            }
                            if (this.width < 0) {
                                this.width = 0;
                            }
                            if (this.width > MapRenderer.mapWidth) {
                                this.width = MapRenderer.mapWidth - 1;
                            }
                            break;
                        // Dive: moves 9 pixels in the facing direction and 15 down per update,
                        // knocking the hero back on contact, until the tile tests find ground or a
                        // platform at the boss position.
                        case 11:
                            this.moveBy(this.direction * 9, 15);
                            if (this.width < 0) {
                                this.width = 0;
                            }
                            if (this.width > MapRenderer.mapWidth) {
                                this.width = MapRenderer.mapWidth - 1;
                            }
                            this.strikeWithSprite(this.animation);
                            if (isWalkable(this.width, this.height) || isPlatform(this.width, this.height)) {
                                this.chargeActive = false;
                                // Snaps y down to a multiple of 16; for example 197 becomes 192.
                                this.height = this.height / 16 * 16;
                                this.setState((byte) 17);
                            }
                            break;
                        // Intro: shows the health bar and starts its fill, then parks the boss in
                        // state -2, which has no case here and holds the idle pose until setState
                        // is called again.
                        case 13:
                            this.hpAnimating = true;
                            this.hpBarVisible = true;
                            this.setState((byte) -2);
                            break;
                        // Moves 4 pixels left per update with no exit of its own; the final clamp
                        // stops it at x 0.
                        case 15:
                            this.moveBy(-4, 0);
                            break;
                        // Short pause before the combo: it moves on when stateTimer is already
                        // above 0, which is the second update from 0, or the first if idle left a
                        // count behind.
                        case 16:
                            if (this.stateTimer++ > 0) {
                                this.stateTimer = 0;
                                this.setState((byte) 5);
                            }
                            break;
                        // Recovery: returns to idle after 17 updates.
                        case 17:
                            if (this.stateTimer++ > 15) {
                                this.stateTimer = 0;					
                                this.setState((byte) 0);
                            }
                            break;
                        // Fall: descends by jumpSpeed, which grows by 2 up to 16, drifting by
                        // moveDir until ground or a platform is found; it then snaps y to a
                        // multiple of 16, restores jumpSpeed and picks recovery or walk.
                        case 18:
                            this.moveBy(0, this.jumpSpeed);
                            if (isWalkable(this.width, this.height) || isPlatform(this.width, this.height)) {
                                this.height = this.height / 16 * 16;
                                this.jumpSpeed = 16;
                                this.setState(FrameClock.random(100) < 65 ? (byte) 17 : (byte) 1);
                            } else {
                                if (this.moveDir == -1) {
                                    this.moveBy(-this.dashSpeed, 0);
                                } else if (this.moveDir == 1) {
                                    this.moveBy(this.dashSpeed, 0);
                                }                            
                                if (this.jumpSpeed < 16) {
                                    this.jumpSpeed += 2;
                                }
                            }
                            if (this.width < 0) {
                                this.width = 0;
                            }
                            if (this.width > MapRenderer.mapWidth) {
                                this.width = MapRenderer.mapWidth - 1;
                            }
                            break;
                        case 19:
                            this.width = this.spawnX;
                            this.height = this.spawnY;
                            break;
                    }
                }
                // Keeps every state's sideways movement on the map, whatever clamps the states
                // applied themselves.
                if (this.width < 0) {
                    this.width = 0;
                }
                if (this.width > MapRenderer.mapWidth) {
                    this.width = MapRenderer.mapWidth;
                }
            }
        }
    }    
    
    /**
     * Melee contact damage: calls the hero's takeHit with this boss's damage of 15 and plays its
     * hit effects, only while the boss and hero animations overlap.
     */
    private void strikePlayer() {
        if (!spritesOverlap(this.animation, this.player.animation)) {
            return;
        }
        this.player.takeHit(this.damage);
        this.player.startCritEffect();
        this.player.showFinisher();
    }
    
    /**
     * Like strikePlayer but tests the given sprite, such as the bomb or the diving body, and uses
     * the hero's knockBack instead of takeHit.
     */
    private void strikeWithSprite(AnimatedSprite sprite) {
        if (!spritesOverlap(sprite, this.player.animation)) {
            return;
        }
        this.player.knockBack(this.damage);
        this.player.startCritEffect();
        this.player.showFinisher();
    }
}
