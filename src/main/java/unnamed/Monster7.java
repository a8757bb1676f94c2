/*
 * Runs one patrolling enemy: it walks a 70-pixel stretch around its spawn point, moves toward the
 * hero, melees or casts a travelling fireball, takes hits with floating damage numbers, spawns a
 * batch of type-30 projectiles on death and respawns after a delay. update drives a state machine
 * held in state, and setState picks the facing animation pair for each code. updateEffects
 * advances the hit sparks and the fireball, while drawAt and drawOverlayAt render the body, the
 * numbers and the effects. Throughout, width and height are used as the x and y position.
 * setPlayer must run before update or updateEffects, since both read the hero and the effect
 * sprites it builds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameCanvas;

/**
 * Extends Sprite, whose width, height, radius, direction, health and damage fields carry this
 * enemy's position and stats.
 */
public final class Monster7 extends Sprite {
   /**
    * Hero this enemy fights; set by setPlayer and read every update for position, state and
    * attacks.
    */
   private Hero player;
   private boolean active;
   /**
    * Respawn point, copied from width and height in the constructor and restored when the idle
    * countdown ends.
    */
   private int spawnX;
   private int spawnY;
   /**
    * Counts updates while invisible; passing 500 respawns the enemy. It is reset to 0 when the
    * death effect ends.
    */
   private int idleTimer = 0;
   /**
    * False until the first visible update, which only starts the entrance state 8; hits and
    * drawing wait for it.
    */
   private boolean spawned = false;
   /**
    * Behaviour code read by both switches in update: 0 idle, 1 patrol walk, 2 approach, 3 melee, 4
    * melee wind-up, 5 cast, 6 cast wind-up, 7 death animation, 8 entrance, 9 pause, 10 walk back
    * to the patrol centre.
    */
   private byte state = 0;
   /**
    * Shared by states 0 and 9. Post-increment means the limit is hit on the update after the count
    * passes it.
    */
   private int stuckTimer = 0;
   /**
    * Wait counter shared by wind-ups 4 and 6. It is reset only when a wait completes, so a wait
    * cut short by death leaves its count for the next one.
    */
   private int stateTimer = 0;
   /**
    * One flag per one-shot effect; updateEffects clears each when its sprite reaches the last
    * frame, and drawOverlayAt draws only those set.
    */
   private boolean hitEffectOn;
   private boolean slashOn;
   private boolean pierceOn;
   private boolean shootOn;
   private AnimatedSprite hitEffect;
   private AnimatedSprite slashEffect;
   private AnimatedSprite pierceEffect;
   private AnimatedSprite shootEffect;
   private AnimatedSprite deathEffect;
   private boolean dying;
   /**
    * Random jitter for the impact and critical sparks, rolled in showHitEffect so repeated hits
    * don't land on the same spot.
    */
   private int hitOffsetX;
   private int hitOffsetY;
   /**
    * Anchor for the slash and pierce effects, captured at hit time so the effect stays put if the
    * enemy moves on.
    */
   private int slashX;
   private int slashY;
   private AnimatedSprite fireball;
   /**
    * Only one fireball exists; a new cast overwrites its position and direction even if the old
    * one is still flying.
    */
   private boolean fireballOn;
   private int fireballX;
   private int fireballY;
   /**
    * Travel direction fixed at launch: -1 moves left, 1 moves right, 8 pixels per updateEffects
    * call.
    */
   private int fireballDir;
   // [0] left edge, [1] y, [2] width
   private final int[] patrolRange = new int[3];
   /**
    * Half sizes of the outer box centred on the enemy (180 by 50); the hero inside it makes the
    * enemy walk toward them.
    */
   private final short[] attackBox = new short[]{90, 25};
   /**
    * Half sizes of the inner box (130 by 40); a live hero inside it starts the melee wind-up,
    * state 4.
    */
   private final short[] detectBox = new short[]{65, 20};
   // each slot: [0] kind (0 free, 1 normal, 2 critical), [1] x, [2] y, [3] rise step, [4] amount
   private int[][] damageNumbers;

   /**
    * Starts facing left in idle, so setState picks animation 1. It records the current position as
    * the respawn point and centres the 70-pixel patrol stretch on it: spawn x 200 gives
    * patrolRange[0] 165 and a right edge of 235.
    */
   public Monster7(int id, int type, int x, int y) {
      super(id, type, x, y);
      this.animation = new AnimatedSprite(Resources.getMonster5SpritePath(), Resources.getMonster5Image());
      this.animation.setPosition(x, y);
      this.health = 22000;
      this.damage = 3;
      this.direction = -1;
      this.spawnX = this.width;
      this.spawnY = this.height;
      this.setState((byte)0);
      this.patrolRange[0] = this.width - 35;
      this.patrolRange[1] = this.height;
      this.patrolRange[2] = 70;
      this.damageNumbers = new int[10][5];

      // Kind stays 0 (free); only the rise step needs a start value, and drawAt restores it to 8
      // each time a slot is freed.
      for(int i = 0; i < this.damageNumbers.length; ++i) {
         this.damageNumbers[i][3] = 8;
      }

   }

   /**
    * Must be called before update, updateEffects or any hit, since those dereference player and
    * these sprites. The first four effect sprites are built from the hero's attack sprites; the
    * death and fireball sprites load their own files.
    */
   public final void setPlayer(Hero player) {
      this.player = player;
      this.hitEffect = new AnimatedSprite(this.player.attackSprite1);
      this.slashEffect = new AnimatedSprite(this.player.attackSprite2);
      this.pierceEffect = new AnimatedSprite(this.player.attackSprite3);
      this.shootEffect = new AnimatedSprite(this.player.critSprite);
      this.deathEffect = new AnimatedSprite("/spritex/npc_dead.sprite", Resources.getDeadNpcImage());
      this.fireball = new AnimatedSprite("/spritex/fire.sprite", Resources.getFireImage());
   }

   /**
    * Draws nothing until visible and spawned. While alive it draws the body and advances each live
    * damage number, so numbers move once per draw call, not per update. While dying, only the
    * death effect is drawn and pending numbers freeze.
    */
   public final void drawAt(Graphics g, int offsetX, int offsetY) {
      if (this.visible) {
         if (this.spawned) {
            if (this.animation != null && !this.dying) {
               this.animation.draw(g, offsetX + this.width, offsetY + this.height);
               if (this.damageNumbers != null) {
                  for(int i = 0; i < this.damageNumbers.length; ++i) {
                     if (this.damageNumbers[i][0] != 0) {
                        // Rises by the current step, then shrinks it: steps 8, 7, ... 0 lift the
                        // number 36 pixels over nine draws, after which the step is -1 and the
                        // slot is freed below.
                        this.damageNumbers[i][2] -= this.damageNumbers[i][3]--;
                        // x and y were stored in screen terms by takeDamage, so no offset is added
                        // here; the number is drawn two radii above its stored y.
                        GameScreen.drawNumber(g, this.damageNumbers[i][1], this.damageNumbers[i][2] - (this.radius << 1), this.damageNumbers[i][4], this.damageNumbers[i][0]);
                        if (this.damageNumbers[i][3] < 0) {
                           // Freeing the slot and restoring the step makes the next hit rise the
                           // same distance.
                           this.damageNumbers[i][0] = 0;
                           this.damageNumbers[i][3] = 8;
                        }
                     }
                  }
               }
            }

            if (this.dying) {
               this.deathEffect.draw(g, offsetX + this.width, offsetY + this.height);
            }

         }
      }
   }

   /**
    * Stores the code and picks the animation pair for it, adding 1 for the left-facing variant
    * when direction is negative, so callers must set direction first. Codes 0, 4, 6 and 9 share
    * pair 0, and 1, 2 and 10 share pair 2; state 3 facing left selects animation 7. If animation
    * is null nothing changes, not even state, and a code outside 0 to 10 is stored but keeps the
    * current animation.
    */
   public final void setState(byte newState) {
      if (this.animation != null) {
         this.state = newState;
         int facing = 0;
         if (this.direction < 0) {
            facing = 1;
         }

         switch(this.state) {
         case 0:
         case 4:
         case 6:
         case 9:
            this.animation.setAnimation(facing + 0);
            break;
         case 1:
         case 2:
         case 10:
            this.animation.setAnimation(facing + 2);
            break;
         case 3:
            this.animation.setAnimation(facing + 6);
            break;
         case 5:
            this.animation.setAnimation(facing + 8);
            break;
         case 7:
            this.animation.setAnimation(facing + 4);
            break;
         case 8:
            this.animation.setAnimation(facing + 10);
         }

      }
   }

   /**
    * Single contact test used for body, skill and fireball hits, so changing it changes all of
    * them.
    */
   private static boolean overlaps(AnimatedSprite first, AnimatedSprite second) {
      return first.collidesWith(second, 0, 1, 1);
   }

   /**
    * Moves only on even ticks, so a step of 1 gives on average half a pixel per update.
    */
   private void wander(int dx, int dy) {
      if (FrameClock.ticks % 2 == 0) {
         this.width += dx;
         this.height += dy;
      }

   }

   /**
    * Shakes the screen, rolls the damage, subtracts it and queues a floating number. Damage is the
    * base, plus ten times the boost for the hero's attackPower, plus a jitter from
    * randomRange(-100, 101); attackPower must be at least 1 to index the table. Example: base 500,
    * boost 3 and jitter 0 give 530, and a critical roll of 20 adds 530*20/100 = 106 for 636.
    */
   private void takeDamage(int baseDamage, boolean critical) {
      ScreenShake.startShakeX();
      ScreenShake.startShakeY();
      int totalDamage = baseDamage + 10 * GameData.attackBoosts[this.player.attackPower - 1] + FrameClock.randomRange(-100, 101);
      if (critical) {
         totalDamage += totalDamage * FrameClock.randomRange(10, 25) / 100;
      }

      this.health -= totalDamage;
      if (this.health <= 0) {
         // Dropping to zero or below switches to the death animation; update's hit checks then
         // stop because they need health above 0.
         this.setState((byte)7);
      }

      // Health is lost during scripted scenes too, but the combo and the number are skipped there.
      if (!ScriptPlayer.enabled) {
         GameScreen.addCombo();

         // First free slot wins; with all ten slots busy, the number is not shown.
         for(int i = 0; i < this.damageNumbers.length; ++i) {
            if (this.damageNumbers[i][0] == 0) {
               this.damageNumbers[i][0] = critical ? 2 : 1;
               // Stored in screen coordinates so later camera motion doesn't drag the number with
               // the world.
               this.damageNumbers[i][1] = this.width + MapRenderer.cameraX;
               // Math.abs keeps the start y non-negative even when the result before it is
               // negative.
               this.damageNumbers[i][2] = Math.abs(this.height + MapRenderer.cameraY - (this.radius << 1));
               this.damageNumbers[i][4] = totalDamage;
               break;
            }
         }

      }
   }

   /**
    * Chooses the spark that matches the hero's current attack state. States 5, 8, 9, 25 and 27
    * restart the impact spark at a random offset, the longer list picks slash or pierce, and any
    * other state shows nothing. facing selects the left or right animation of the slash or pierce
    * sprite.
    */
   private void showHitEffect(int facing) {
      switch(this.player.state) {
      case 5:
      case 8:
      case 9:
      case 25:
      case 27:
         this.hitEffectOn = true;
         this.hitEffect.setFrame(0);
         this.hitOffsetX = FrameClock.randomRange(-4, 4);
         this.hitOffsetY = FrameClock.randomRange(-12, 2);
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
         // Slash and pierce never run together: each starts only when the other is off, so a roll
         // can be lost while the other plays.
         switch(FrameClock.randomRange(0, 2)) {
         case 0:
            if (!this.pierceOn) {
               this.slashOn = true;
               this.slashEffect.setAnimation(facing);
               this.slashEffect.setFrame(0);
            }
            break;
         case 1:
            if (!this.slashOn) {
               this.pierceOn = true;
               this.pierceEffect.setAnimation(facing);
               this.pierceEffect.setFrame(0);
            }
         }

         // The anchor is set even when no new slash or pierce started, which moves one that is
         // already playing.
         this.slashX = this.width;
         this.slashY = this.height - this.radius;
         break;
      default:
      }
   }

   /**
    * Positions are world coordinates plus the caller's offset, as in drawAt. The critical spark
    * sits one radius above the impact spark's spot, and slash and pierce sit 14 pixels above their
    * anchor.
    */
   public final void drawOverlayAt(Graphics g, int offsetX, int offsetY) {
      if (this.hitEffectOn) {
         this.hitEffect.draw(g, offsetX + this.width + this.hitOffsetX, offsetY + this.height + this.hitOffsetY - this.radius);
      }

      if (this.slashOn) {
         this.slashEffect.draw(g, offsetX + this.slashX, offsetY + this.slashY - 14);
      }

      if (this.pierceOn) {
         this.pierceEffect.draw(g, offsetX + this.slashX, offsetY + this.slashY - 14);
      }

      if (this.shootOn) {
         this.shootEffect.draw(g, offsetX + this.width + this.hitOffsetX, offsetY + this.height + this.hitOffsetY - this.radius - this.radius);
      }

      if (this.fireballOn) {
         this.fireball.draw(g, offsetX + this.fireballX, offsetY + this.fireballY);
      }

   }

   /**
    * Impact, slash and pierce advance first and stop as soon as they reach the last frame. The
    * critical spark checks before advancing, so it stays on for one more call.
    */
   public final void updateEffects() {
      if (this.hitEffectOn) {
         this.hitEffect.nextFrame();
         if (this.hitEffect.getFrame() == this.hitEffect.getFrameCount() - 1) {
            this.hitEffectOn = false;
         }
      }

      if (this.slashOn) {
         this.slashEffect.nextFrame();
         if (this.slashEffect.getFrame() == this.slashEffect.getFrameCount() - 1) {
            this.slashOn = false;
         }
      }

      if (this.pierceOn) {
         this.pierceEffect.nextFrame();
         if (this.pierceEffect.getFrame() == this.pierceEffect.getFrameCount() - 1) {
            this.pierceOn = false;
         }
      }

      if (this.shootOn) {
         if (this.shootEffect.getFrame() == this.shootEffect.getFrameCount() - 1) {
            this.shootOn = false;
         }

         this.shootEffect.nextFrame();
      }

      if (this.fireballOn) {
         // Any other direction value leaves the fireball in place.
         if (this.fireballDir == -1) {
            this.fireballX -= 8;
         } else if (this.fireballDir == 1) {
            this.fireballX += 8;
         }

         this.fireball.nextFrame();
         this.fireball.setPosition(this.fireballX, this.fireballY);
         // Contact is tested every call and the fireball keeps flying, so each overlapping update
         // costs the hero damage << 1, that is 6, again.
         if (overlaps(this.fireball, this.player.animation)) {
            this.player.knockBack(this.damage << 1);
            this.player.startCritEffect();
         }

         // Only leaving the map by more than 30 pixels on either side ends the fireball.
         if (this.fireball.getX() < -30 || this.fireball.getX() > MapRenderer.mapWidth + 30) {
            this.fireballOn = false;
         }
      }

   }

   /**
    * Runs once per game update. Invisible, it counts toward respawn; visible but not spawned, it
    * only starts the entrance. Otherwise it runs early transitions, death handling, hits taken and
    * then the main state switch, and a state set by the first switch is acted on by the second in
    * the same call.
    */
   public final void update() {
      if (!this.visible) {
         // On the 501st hidden update the enemy returns to its spawn point with full health;
         // spawned is cleared so the next call replays the entrance.
         if (++this.idleTimer > 500) {
            this.health = 22000;
            this.idleTimer = 0;
            this.width = this.spawnX;
            this.height = this.spawnY;
            this.spawned = false;
            this.visible = true;
         }

      } else {
         // Starting the entrance consumes the call: position sync, hits and the state switch wait
         // until the next one.
         if (!this.spawned && this.state != -2) {
            this.spawned = true;
            this.setState((byte)8);
         } else if (this.animation != null) {
            // Syncs the sprite to the position fields before any contact test below.
            this.animation.setPosition(this.width, this.height);
            this.animation.nextFrame();
            switch(this.state) {
            case 0:
            case 9:
               // Sees the hero only on the same row and between 70 and 115 pixels beyond either
               // patrol end: with patrolRange[0] 165 and width 70 that is x 51 to 94 or 306 to
               // 349, which starts the fireball wind-up, state 6.
               if (this.player.height == this.height && (this.player.width > this.patrolRange[0] - 115 && this.player.width < this.patrolRange[0] - 70 || this.player.width < this.patrolRange[0] + this.patrolRange[2] + 115 && this.player.width > this.patrolRange[0] + this.patrolRange[2] + 70)) {
                  if (this.width < this.player.width) {
                     this.direction = 1;
                  }

                  if (this.width > this.player.width) {
                     this.direction = -1;
                  }

                  this.setState((byte)6);
               }
               break;
            case 1:
            case 2:
            case 10:
               // While walking, an edge one radius ahead that is neither walkable nor platform
               // sends the enemy back toward the patrol centre in state 10.
               if (isWalkable(this.width, this.height)) {
                  if (this.direction == -1) {
                     if (!isWalkable(this.width - this.radius, this.height) && !isPlatform(this.width - this.radius, this.height)) {
                        this.setState((byte)10);
                     }
                  } else if (!isWalkable(this.width + this.radius, this.height) && !isPlatform(this.width + this.radius, this.height)) {
                     this.setState((byte)10);
                  }
               }
            }

            if (this.dying) {
               this.deathEffect.nextFrame();
               this.deathEffect.setPosition(this.width, this.height - 3);
               // Rewards run while the death effect shows frame 2: task progress first, then the
               // spawned projectiles.
               if (this.deathEffect.getFrame() == 2) {
                  // Only the last task slot is checked: with [0] equal to 8 and count [3] below
                  // target [2], the count goes up by one, and reaching the target sets [1] to 1.
                  if (GameData.activeTasks[GameData.activeTasks.length - 1][0] == 8 && GameData.activeTasks[GameData.activeTasks.length - 1][3] < GameData.activeTasks[GameData.activeTasks.length - 1][2]) {
                     GameData.activeTasks[GameData.activeTasks.length - 1][3]++;
                     if (GameData.activeTasks[GameData.activeTasks.length - 1][3] == GameData.activeTasks[GameData.activeTasks.length - 1][2]) {
                        GameData.activeTasks[GameData.activeTasks.length - 1][1] = 1;
                     }
                  }

                  // Rolls under 80 spawn randomRange(2, 4) of variant 0, rolls under 95 spawn one
                  // of variant 3 or 4, and the rest spawn one of variants 5 to 9. randomRange(1,
                  // 3) of variant 1 always follow, and all are launched with the negated facing.
                  int roll = FrameClock.randomRange(0, 100);
                  if (roll < 80) {
                     int dropCount = FrameClock.randomRange(2, 4);

                     for(int i = 0; i < dropCount; ++i) {
                        GameCanvas.gameWorld.activeScreen.spawnProjectile((byte)30, this.width, this.height, (byte)0, -this.direction);
                     }
                  } else if (roll < 95) {
                     GameCanvas.gameWorld.activeScreen.spawnProjectile((byte)30, this.width, this.height, FrameClock.randomRange(0, 100) < 50 ? (byte)3 : (byte)4, -this.direction);
                  } else {
                     switch(FrameClock.random(5)) {
                     case 0:
                        GameCanvas.gameWorld.activeScreen.spawnProjectile((byte)30, this.width, this.height, (byte)5, -this.direction);
                        break;
                     case 1:
                        GameCanvas.gameWorld.activeScreen.spawnProjectile((byte)30, this.width, this.height, (byte)6, -this.direction);
                        break;
                     case 2:
                        GameCanvas.gameWorld.activeScreen.spawnProjectile((byte)30, this.width, this.height, (byte)7, -this.direction);
                        break;
                     case 3:
                        GameCanvas.gameWorld.activeScreen.spawnProjectile((byte)30, this.width, this.height, (byte)8, -this.direction);
                        break;
                     case 4:
                        GameCanvas.gameWorld.activeScreen.spawnProjectile((byte)30, this.width, this.height, (byte)9, -this.direction);
                     }
                  }

                  int extraCount = FrameClock.randomRange(1, 3);

                  for(int i = 0; i < extraCount; ++i) {
                     GameCanvas.gameWorld.activeScreen.spawnProjectile((byte)30, this.width, this.height, (byte)1, -this.direction);
                  }
               }

               // The end of the death effect hides and deactivates the enemy and restarts the idle
               // countdown, so the respawn branch at the top takes over.
               if (this.deathEffect.getFrame() >= this.deathEffect.getFrameCount() - 1) {
                  this.dying = false;
                  this.deathEffect.setFrame(0);
                  this.idleTimer = 0;
                  this.visible = false;
                  this.active = false;
                  // On map 46 the enemy also removes entries with its id from ActorList; any
                  // exception from that loop is caught and ignored.
                  if (MapRenderer.mapId == 46) {
                     int ownId = this.id;

                     try {
                        for(int i = 0; i < ActorList.entities.size(); ++i) {
                           if (ownId == ((Sprite)ActorList.entities.elementAt(i)).id) {
                              ActorList.entities.removeElementAt(i);
                           }
                        }
                     } catch (Exception e) {
                        String message = "删除角色出错";
                     }
                  }
               }
            }

            // Hits are only taken while alive and after the entrance started. facing stays 0
            // unless one of the first two branches sets it, and the skill check reuses it.
            if (this.health > 0 && this.spawned) {
               boolean critical = false;
               int facing = 0;
               // While Hero.busy, only hero states 25 and 27 deal damage, without a contact test,
               // when the enemy is inside the view (20 extra pixels at the bottom) and the hero's
               // animation is on an even frame; a roll above 60 makes the hit critical.
               if (Hero.busy) {
                  if (this.width > this.player.width) {
                     this.direction = -1;
                  } else {
                     facing = 1;
                     this.direction = 1;
                  }

                  switch(this.player.state) {
                  case 25:
                  case 27:
                     if (this.width + MapRenderer.cameraX > 0 && this.width + MapRenderer.cameraX < Screen.width && this.height + MapRenderer.cameraY > 0 && this.height + MapRenderer.cameraY < Screen.height + 20 && this.player.animation.getFrame() % 2 == 0) {
                        if (FrameClock.random(100) > 60) {
                           this.shootOn = true;
                           this.shootEffect.setFrame(0);
                           ScreenShake.showSprite = true;
                           critical = true;
                        }

                        this.showHitEffect(facing);
                        // Restarting the current animation also restarts a melee or cast in
                        // progress, since those end on the last frame.
                        this.animation.setFrame(0);
                        this.takeDamage(this.player.baseDamage, critical);
                     }
                  }
               } else if (overlaps(this.player.animation, this.animation)) {
                  if (this.width > this.player.width) {
                     this.direction = -1;
                  } else {
                     facing = 1;
                     this.direction = 1;
                  }

                  if (FrameClock.random(100) > 85) {
                     this.shootOn = true;
                     this.shootEffect.setFrame(0);
                     ScreenShake.showSprite = true;
                     critical = true;
                  }

                  this.showHitEffect(facing);
                  this.takeDamage(this.player.baseDamage, critical);
               }

               // An active skill sprite that is on screen horizontally and overlaps also hits,
               // setting hitStop to 2; this can land in the same update as a body hit, so damage
               // is taken twice.
               if (this.player.skillEffect != null && this.player.skillEffect.getX() + MapRenderer.cameraX > 0 && this.player.skillEffect.getX() + MapRenderer.cameraX < Screen.width && overlaps(this.player.skillEffect, this.animation) && this.player.skillActive) {
                  if (FrameClock.random(100) > 85) {
                     this.shootOn = true;
                     this.shootEffect.setFrame(0);
                     ScreenShake.showSprite = true;
                     critical = true;
                  }

                  this.showHitEffect(facing);
                  GameData.hitStop = 2;
                  this.takeDamage(this.player.baseDamage, critical);
               }
            }

            if (this.animation != null) {
               switch(this.state) {
               // State 0: a live hero in the inner box starts the melee wind-up, and a hero in the
               // outer box starts the approach. Otherwise a walk begins after a wait, a walk back
               // if the enemy is outside its patrol stretch. Both boxes are centred on the enemy,
               // and the hero is tested as a point.
               case 0:
                  if (FrameClock.rectsIntersect(this.width - this.detectBox[0], this.height - this.detectBox[1], this.detectBox[0] << 1, this.detectBox[1] << 1, this.player.width, this.player.height, 1, 1) && !this.player.dying) {
                     if (this.width < this.player.width) {
                        this.direction = 1;
                     }

                     if (this.width > this.player.width) {
                        this.direction = -1;
                     }

                     this.setState((byte)4);
                  } else if (FrameClock.inRect(this.player.width, this.player.height, this.width - this.attackBox[0], this.height - this.attackBox[1], this.attackBox[0] << 1, this.attackBox[1] << 1)) {
                     if (this.width < this.player.width) {
                        this.direction = 1;
                     }

                     if (this.width > this.player.width) {
                        this.direction = -1;
                     }

                     this.setState((byte)2);
                  } else if (this.stuckTimer++ > 100) {
                     this.stuckTimer = 0;
                     this.direction = FrameClock.random(100) < 50 ? -1 : 1;
                     if (this.width < this.patrolRange[0]) {
                        this.direction = 1;
                        this.setState((byte)10);
                     } else if (this.width > this.patrolRange[0] + this.patrolRange[2]) {
                        this.direction = -1;
                        this.setState((byte)10);
                     } else {
                        this.setState((byte)1);
                     }
                  }
                  break;
               // State 1: walks at half speed. The hero in the outer box turns this into an
               // approach, passing the patrol end returns to idle, and the position is clamped to
               // the map.
               case 1:
                  if (this.direction == -1) {
                     this.wander(-1, 0);
                     if (FrameClock.inRect(this.player.width, this.player.height, this.width - this.attackBox[0], this.height - this.attackBox[1], this.attackBox[0] << 1, this.attackBox[1] << 1)) {
                        if (this.width < this.player.width) {
                           this.direction = 1;
                        }

                        if (this.width > this.player.width) {
                           this.direction = -1;
                        }

                        this.setState((byte)2);
                     } else if (this.width < this.patrolRange[0]) {
                        this.setState((byte)0);
                     }

                     if (this.width < 0) {
                        this.width = 0;
                     }
                  } else if (this.direction == 1) {
                     this.wander(1, 0);
                     if (FrameClock.inRect(this.player.width, this.player.height, this.width - this.attackBox[0], this.height - this.attackBox[1], this.attackBox[0] << 1, this.attackBox[1] << 1)) {
                        if (this.width < this.player.width) {
                           this.direction = 1;
                        }

                        if (this.width > this.player.width) {
                           this.direction = -1;
                        }

                        this.setState((byte)2);
                     } else if (this.width > this.patrolRange[0] + this.patrolRange[2]) {
                        this.setState((byte)0);
                     }

                     if (this.width > MapRenderer.mapWidth) {
                        this.width = MapRenderer.mapWidth;
                     }
                  }
                  break;
               // State 2: walks toward the hero unless the hero is already within the inner box.
               // Less than 50 pixels past the patrol end, it drops to idle when the hero leaves
               // the outer box or winds up a melee when a live hero is in the inner box; further
               // out it turns and walks back.
               case 2:
                  if (this.direction == -1) {
                     if (!FrameClock.rectsIntersect(this.width - this.detectBox[0], this.height - this.detectBox[1], this.detectBox[0] << 1, this.detectBox[1] << 1, this.player.width, this.player.height, 1, 1)) {
                        this.wander(-1, 0);
                     }

                     if (this.patrolRange[0] - this.width < 50) {
                        if (!FrameClock.rectsIntersect(this.width - this.attackBox[0], this.height - this.attackBox[1], this.attackBox[0] << 1, this.attackBox[1] << 1, this.player.width, this.player.height, 1, 1)) {
                           this.setState((byte)0);
                        } else if (FrameClock.rectsIntersect(this.width - this.detectBox[0], this.height - this.detectBox[1], this.detectBox[0] << 1, this.detectBox[1] << 1, this.player.width, this.player.height, 1, 1) && !this.player.dying) {
                           this.setState((byte)4);
                        }
                     } else {
                        this.direction = 1;
                        this.setState((byte)10);
                     }

                     if (isWalkable(this.width - this.radius, this.height - this.radius)) {
                        this.wander(1, 0);
                     }
                  } else {
                     if (!FrameClock.rectsIntersect(this.width - this.detectBox[0], this.height - this.detectBox[1], this.detectBox[0] << 1, this.detectBox[1] << 1, this.player.width, this.player.height, 1, 1)) {
                        this.wander(1, 0);
                     }

                     if (this.width - (this.patrolRange[0] + this.patrolRange[2]) < 50) {
                        if (!FrameClock.rectsIntersect(this.width - this.attackBox[0], this.height - this.attackBox[1], this.attackBox[0] << 1, this.attackBox[1] << 1, this.player.width, this.player.height, 1, 1)) {
                           this.setState((byte)0);
                        } else if (FrameClock.rectsIntersect(this.width - this.detectBox[0], this.height - this.detectBox[1], this.detectBox[0] << 1, this.detectBox[1] << 1, this.player.width, this.player.height, 1, 1) && !this.player.dying) {
                           this.setState((byte)4);
                        }
                     } else {
                        this.direction = -1;
                        this.setState((byte)10);
                     }

                     if (isWalkable(this.width + this.radius, this.height - this.radius)) {
                        this.wander(-1, 0);
                     }
                  }
                  break;
               // State 3: every update the bodies overlap costs the hero damage 3, so long contact
               // hits repeatedly; the last frame returns to idle.
               case 3:
                  if (overlaps(this.animation, this.player.animation)) {
                     this.player.takeHit(this.damage);
                     this.player.playRandomAttack();
                  }

                  if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                     this.setState((byte)0);
                  }
                  break;
               // State 4: waits 16 updates (stateTimer reaching 16), then starts the melee.
               case 4:
                  ++this.stateTimer;
                  if (this.stateTimer > 15) {
                     this.stateTimer = 0;
                     this.setState((byte)3);
                  }
                  break;
               case 5:
                  // launch the fireball on frame 15 of the cast animation
                  if (this.animation.getFrame() == 15) {
                     this.fireballOn = true;
                     this.fireballDir = this.direction;
                     // The fireball starts 43 pixels ahead on the facing side and 15 above, and
                     // uses animation 1 when flying left.
                     int fireballFacing = 0;
                     this.fireballX = this.width + 43;
                     if (this.direction < 0) {
                        fireballFacing = 1;
                        this.fireballX = this.width - 43;
                     }

                     this.fireballY = this.height - 15;
                     this.fireball.setAnimation(fireballFacing);
                  }

                  // Returning to idle after the cast leaves the fireball flying under
                  // updateEffects.
                  if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                     this.setState((byte)0);
                  }
                  break;
               // State 6: waits 21 updates, then starts the cast.
               case 6:
                  ++this.stateTimer;
                  if (this.stateTimer > 20) {
                     this.stateTimer = 0;
                     this.setState((byte)5);
                  }
                  break;
               // State 7: dying is set once the death animation ends; drawAt then shows the death
               // effect and update runs the rewards.
               case 7:
                  if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                     this.dying = true;
                  }
                  break;
               // State 8: the entrance plays once, then the enemy idles.
               case 8:
                  if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                     this.setState((byte)0);
                  }
                  break;
               // State 9 shares stuckTimer with state 0, so the pause ends on the 62nd update and
               // idle starts its count from 0.
               case 9:
                  if (this.stuckTimer++ > 60) {
                     this.stuckTimer = 0;
                     this.setState((byte)0);
                  }
                  break;
               // State 10: a live hero in the inner box interrupts with a melee wind-up. Otherwise
               // the enemy walks to patrolRange[0] + 35, which equals the spawn x, and idles
               // there.
               case 10:
                  if (FrameClock.rectsIntersect(this.width - this.detectBox[0], this.height - this.detectBox[1], this.detectBox[0] << 1, this.detectBox[1] << 1, this.player.width, this.player.height, 1, 1) && !this.player.dying) {
                     if (this.width < this.player.width) {
                        this.direction = 1;
                     }

                     if (this.width > this.player.width) {
                        this.direction = -1;
                     }

                     this.setState((byte)4);
                     // break skips the walk below, which would otherwise still move the enemy
                     // under the new state.
                     break;
                  }

                  if (this.direction == -1) {
                     if (this.width > this.patrolRange[0] + 35) {
                        this.wander(-1, 0);
                     } else {
                        this.setState((byte)0);
                     }
                  } else if (this.width < this.patrolRange[0] + 35) {
                     this.wander(1, 0);
                  } else {
                     this.setState((byte)0);
                  }
               }
            }

         }
      }
   }
}
