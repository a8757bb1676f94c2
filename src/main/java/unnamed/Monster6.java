/*
 * Monster6 is an enemy that patrols a 50-pixel strip, chases and attacks the hero when it comes
 * near, takes damage from the hero's melee and skill effect, and on death drops items and removes
 * itself from ActorList.entities. update runs one tick of a state machine keyed by the byte state,
 * and setState maps each state to an animation row. drawAt draws the body, death animation and
 * floating damage numbers, while drawOverlayAt and updateEffects draw and advance the hit effects.
 * setPlayer must be called before update or the overlay methods, because they use the hero
 * reference and the effect sprites it creates. The inherited width and height fields are used as
 * the x and y position throughout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;


public final class Monster6 extends Sprite {
   /**
    * Target for detection, hits and facing; it stays null until setPlayer, and update reads it
    * without a null check.
    */
   private Hero player;
   private byte state;
   /**
    * Tick counter shared by states 0 and 5; each of them resets it to 0 once it passes its
    * threshold.
    */
   private int idleTicks;
   /**
    * Wind-up counter for state 7; once it passes 30 the attack state 3 starts and the counter is
    * reset.
    */
   private int waitTicks;
   /**
    * Set when showHitEffect starts the slash effect and cleared by updateEffects when the effect
    * lands on its last frame.
    */
   private boolean slashPlaying;
   /**
    * The two side effects never run at once, because showHitEffect starts either one only while
    * the other is idle.
    */
   private boolean leftFxPlaying;
   private boolean rightFxPlaying;
   private boolean alertPlaying;
   /**
    * Per-monster copies of the hero's effect sprites, made in setPlayer so that each monster keeps
    * its own frame counter.
    */
   private AnimatedSprite slashAnim;
   private AnimatedSprite leftFx;
   private AnimatedSprite rightFx;
   private AnimatedSprite alertIcon;
   private AnimatedSprite deadAnim;
   /**
    * Set when the dying animation of state 4 ends; from then on drawAt shows deadAnim and update
    * runs the drop and removal logic.
    */
   private boolean dead;
   /**
    * Random jitter for the slash effect, which the alert icon also uses so the two line up.
    */
   private int slashOffsetX;
   private int slashOffsetY;
   /**
    * Position saved when a side effect starts, so the effect stays in place while the monster
    * keeps moving.
    */
   private int fxX;
   private int fxY;
   /**
    * Patrol strip: [0] left edge, [1] y, [2] width 50. A spawn at x=300 gives a strip from 275 to
    * 325 with its centre at 300.
    */
   private final int[] patrolBounds = new int[3];
   /**
    * Half-extents of the detection box, which spans 160 by 50 pixels around the monster; the
    * hero's point inside it starts a chase.
    */
   private final short[] bodySize = new short[] {80, 25};
   /**
    * Half-extents of the attack box, which spans 90 by 40 pixels; the hero inside it starts the
    * wind-up state 7.
    */
   private final short[] attackSize = new short[] {45, 20};
   // Floating damage numbers: [0] kind (0 free, 1 normal, 2 crit), [1] x, [2] y, [3] rise speed, [4] value
   private int[][] damageNumbers;

   /**
    * Builds the monster with its own animation and fixed stats, then starts it idle with its
    * patrol strip centred on the current position.
    */
   public Monster6(int id, int type, int x, int y) {
      super(id, type, x, y);
      this.state = 0;
      this.idleTicks = 0;
      this.waitTicks = 0;
      this.animation = new AnimatedSprite(Resources.getMonster6SpritePath(), Resources.getMonster6Image());
      this.animation.setPosition(x, y);
      this.health = 18000;
      this.damage = 3;
      this.direction = -1;
      // setState does nothing while animation is null, so this call has to follow the creation of
      // the animation.
      this.setState((byte)0);
      this.setPatrolArea(this.width, this.height);
      this.damageNumbers = new int[10][5];

      // Each slot's rise speed starts at 8, because drawAt only puts 8 back after a number has
      // finished rising.
      for(int i = 0; i < this.damageNumbers.length; ++i) {
         this.damageNumbers[i][3] = 8;
      }

   }

   public final void setPlayer(Hero hero) {
      this.player = hero;
      this.slashAnim = new AnimatedSprite(this.player.attackSprite1);
      this.leftFx = new AnimatedSprite(this.player.attackSprite2);
      this.rightFx = new AnimatedSprite(this.player.attackSprite3);
      this.alertIcon = new AnimatedSprite(this.player.critSprite);
      this.deadAnim = new AnimatedSprite("/spritex/npc_dead.sprite", Resources.getDeadNpcImage());
   }

   /**
    * Draws at the stored position shifted by the camera offset; the body and the damage numbers
    * are skipped once dead is set.
    */
   public final void drawAt(Graphics g, int offsetX, int offsetY) {
      if (this.visible) {
         if (this.animation != null && !this.dead) {
            this.animation.draw(g, this.width + offsetX, this.height + offsetY);
            if(this.damageNumbers != null) {
               for(int i = 0; i < this.damageNumbers.length; ++i) {
                  if (this.damageNumbers[i][0] != 0) {
                     // Moves the number up by its current speed and then lowers the speed. With
                     // speeds 8 down to 0 the number is drawn 9 times and rises 36 pixels in
                     // total, so the number moves in step with draw calls and not with update.
                     this.damageNumbers[i][2] -= this.damageNumbers[i][3]--;
                     // Slot coordinates already include the camera (see takeDamage), so no draw
                     // offset is added; the radius term raises the number above the body.
                     GameScreen.drawNumber(g, this.damageNumbers[i][1], this.damageNumbers[i][2] - (this.radius << 1), this.damageNumbers[i][4], this.damageNumbers[i][0]);
                     // The slot frees itself after the draw in which the speed was 0, and its
                     // speed goes back to 8 for the next hit.
                     if (this.damageNumbers[i][3] < 0) {
                        this.damageNumbers[i][0] = 0;
                        this.damageNumbers[i][3] = 8;
                     }
                  }

               }
            }
         }

         if (this.dead) {
            this.deadAnim.draw(g, this.width + offsetX, this.height + offsetY);
         }

      }
   }

   /**
    * The state is stored only if an animation exists. The row is a base row plus 1 when facing
    * left, so a chase facing left plays row 2+1=3, and a later change of direction has no effect
    * on the row until setState is called again.
    */
   public final void setState(byte newState) {
      if (this.animation != null) {
         this.state = newState;
         int facing = 0;
         if (this.direction < 0) {
            facing = 1;
         }

         switch (this.state) {
            case -2:
            case 0:
            case 5:
            case 7:
            case 8:
               this.animation.setAnimation(facing + 0);
               break;
            case 1:
            case 2:
            case 6:
               this.animation.setAnimation(facing + 2);
               break;
            case 3:
               this.animation.setAnimation(facing + 6);
               break;
            case 4:
               this.animation.setAnimation(facing + 4);
         }

      }
   }

   /**
    * Thin wrapper that fixes the extra arguments of collidesWith for every body, attack and skill
    * overlap test in this class.
    */
   private static boolean overlaps(AnimatedSprite first, AnimatedSprite second) {
      return first.collidesWith(second, 0, 1, 1);
   }

   /**
    * Centres a 50-pixel strip on x, from x-25 to x+25, and records y.
    */
   private void setPatrolArea(int x, int y) {
      this.patrolBounds[0] = x - 25;
      this.patrolBounds[1] = y;
      this.patrolBounds[2] = 50;
   }

   /**
    * Moves the position; both fields are positions here, not sizes.
    */
   private void translate(int dx, int dy) {
      this.width += dx;
      this.height += dy;
   }

   /**
    * Computes the final damage, applies it and queues a floating number. Shakes start on every
    * hit, including hits shown during scripted scenes.
    */
   private void takeDamage(int damage, boolean crit) {
      ScreenShake.startShakeX();
      ScreenShake.startShakeY();
      // The hero's attackPower has to be 1 or more, or the index is -1. For example, a base of 200
      // and a boost of 5 give 250 plus a random jitter.
      int total = damage + 10 * GameData.attackBoosts[this.player.attackPower - 1] + FrameClock.randomRange(-100, 101);
      if (crit) {
         // A crit adds a random 10–25 percent with integer division, so a total of 250 with a 20
         // percent roll becomes 250 + 50 = 300.
         total += total * FrameClock.randomRange(10, 25) / 100;
      }

      this.health -= total;
      // Dropping to zero or below only switches to the dying state; the animation of state 4 and
      // the dead flag finish the death.
      if (this.health <= 0) {
         this.setState((byte)4);
      }

      // During scripted scenes no combo is counted and no number appears, but the health loss
      // still applies.
      if (!ScriptPlayer.enabled) {
         GameScreen.addCombo();

         // Takes the first free slot. When all ten are busy the number is not shown, but the
         // damage already applied stays.
         for(int i = 0; i < this.damageNumbers.length; ++i) {
            if (this.damageNumbers[i][0] == 0) {
               this.damageNumbers[i][0] = crit ? 2 : 1;
               // Screen coordinates are stored, so the number stays where it appeared on screen
               // even if the camera later moves.
               this.damageNumbers[i][1] = this.width + MapRenderer.cameraX;
               this.damageNumbers[i][2] = Math.abs(this.height + MapRenderer.cameraY - (this.radius << 1));
               this.damageNumbers[i][4] = total;
               break;
            }
         }
      }

   }

   /**
    * Chooses the effect from the hero's current state: slash for one group of states, a side
    * effect for another, and nothing for all other states. dir selects the side effect's animation
    * row.
    */
   private void showHitEffect(int dir) {
      switch(this.player.state) {
         case 5:
         case 8:
         case 9:
         case 25:
         case 27:
            this.slashPlaying = true;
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
            // Each side effect starts only if the other one is idle, so the two never overlap.
            switch(FrameClock.randomRange(0, 2)) {
               case 0:
                  if (!this.rightFxPlaying) {
                     this.leftFxPlaying = true;
                     this.leftFx.setAnimation(dir);
                     this.leftFx.setFrame(0);
                  }
                  break;
               case 1:
                  if (!this.leftFxPlaying) {
                     this.rightFxPlaying = true;
                     this.rightFx.setAnimation(dir);
                     this.rightFx.setFrame(0);
                  }
            }

            // The anchor is updated in every case of this group, even when neither side effect was
            // started.
            this.fxX = this.width;
            this.fxY = this.height - this.radius;
      }
   }

   /**
    * Draws the hit effects above the body; callers should call it after drawAt so the effects
    * appear on top.
    */
   public final void drawOverlayAt(Graphics g, int offsetX, int offsetY) {
      if (this.slashPlaying) {
         // Uses the monster's current position plus the jitter chosen in showHitEffect, so the
         // slash follows the monster.
         this.slashAnim.draw(g, this.width + offsetX + this.slashOffsetX, this.height + offsetY - this.radius + this.slashOffsetY);
      }

      if (this.leftFxPlaying) {
         this.leftFx.draw(g, this.fxX + offsetX, this.fxY + offsetY - 14);
      }

      if (this.rightFxPlaying) {
         this.rightFx.draw(g, this.fxX + offsetX, this.fxY + offsetY - 14);
      }

      if (this.alertPlaying) {
         this.alertIcon.draw(g, this.width + offsetX + this.slashOffsetX, this.height + offsetY - this.radius + this.slashOffsetY - this.radius);
      }

   }

   public final void updateEffects() {
      // Advances first and then stops on the last frame, so the slash and side effects stop as
      // soon as they reach that frame.
      if (this.slashPlaying) {
         this.slashAnim.nextFrame();
         if (this.slashAnim.getFrame() == this.slashAnim.getFrameCount() - 1) {
            this.slashPlaying = false;
         }
      }

      if (this.leftFxPlaying) {
         this.leftFx.nextFrame();
         if (this.leftFx.getFrame() == this.leftFx.getFrameCount() - 1) {
            this.leftFxPlaying = false;
         }
      }

      if (this.rightFxPlaying) {
         this.rightFx.nextFrame();
         if (this.rightFx.getFrame() == this.rightFx.getFrameCount() - 1) {
            this.rightFxPlaying = false;
         }
      }

      // The alert icon checks before it advances, so it stays on for the tick in which it reaches
      // its last frame.
      if (this.alertPlaying) {
         if (this.alertIcon.getFrame() == this.alertIcon.getFrameCount() - 1) {
            this.alertPlaying = false;
         }

         this.alertIcon.nextFrame();
      }

   }

   /**
    * One tick: sync and advance the animation, check the ground, handle falling and death, apply
    * hits, then run the state machine. A return in the state machine only ends this tick.
    */
   public final void update() {
      if (this.visible) {
         if (this.animation != null) {
            // Copies the current position into the animation first, so the collision tests below
            // use this tick's position.
            this.animation.setPosition(this.width, this.height);
            this.animation.nextFrame();
            switch(this.state) {
               case 1:
               case 2:
               case 6:
                  // States 1, 2 and 6 look for ground. With no floor tile under the monster and x
                  // inside the map it starts to fall; otherwise, when the probe point one radius
                  // ahead and one radius up is walkable or a platform, it switches to state 2.
                  if (!Sprite.isWalkable(this.width, this.height) && !Sprite.isPlatform(this.width, this.height)) {
                     if (this.width > 0 && this.width < MapRenderer.mapWidth) {
                        this.setState((byte)8);
                     }
                  } else if (this.direction == -1) {
                     if (Sprite.isWalkable(this.width - this.radius, this.height - this.radius) || Sprite.isPlatform(this.width - this.radius, this.height - this.radius)) {
                        this.setState((byte)2);
                     }
                  } else if (Sprite.isWalkable(this.width + this.radius, this.height - this.radius) || Sprite.isPlatform(this.width + this.radius, this.height - this.radius)) {
                     this.setState((byte)2);
                  }
            }

            // Falling below the map bottom kills the monster through the normal dying path.
            if (this.height > MapRenderer.mapHeight) {
               this.setState((byte)4);
            }

            if (this.dead) {
               this.deadAnim.nextFrame();
               this.deadAnim.setPosition(this.width, this.height - 3);
               // Drops are decided while the death animation is on frame 2.
               if (this.deadAnim.getFrame() == 2) {
                  // About 80 percent of rolls spawn several kind-0 projectiles, the next band
                  // spawns one of kind 3 or 4, and the rest spawn one rare kind from 5 to 9.
                  int roll = FrameClock.randomRange(0, 100);
                  if (roll < 80) {
                     int count = FrameClock.randomRange(2, 4);

                     for(int i = 0; i < count; ++i) {
                        main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte)0, -this.direction);
                     }
                  } else if (roll < 95) {
                     boolean lowKind = FrameClock.randomRange(0, 100) < 50;
                     main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte)(lowKind ? 3 : 4), -this.direction);
                  } else {
                     int range = 5;
                     // The rare kind 10 is possible only in quest 5 while the last active task's
                     // [1] is not 1, which widens the roll range from 5 to 6.
                     if (GameData.questIndex == 5 && GameData.activeTasks[GameData.activeTasks.length - 1][1] != 1) {
                        range = 6;
                     }

                     roll = FrameClock.random(range);
                     switch(roll) {
                        case 0:
                           main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte)5, -this.direction);
                           break;
                        case 1:
                           main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte)6, -this.direction);
                           break;
                        case 2:
                           main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte)7, -this.direction);
                           break;
                        case 3:
                           main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte)8, -this.direction);
                           break;
                        case 4:
                           main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte)9, -this.direction);
                           break;
                        case 5:
                           main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte)10, -this.direction);
                     }
                  }

                  // Kind-1 projectiles are spawned after every roll; all drops move in the
                  // direction opposite to direction.
                  int count = FrameClock.randomRange(1, 3);

                  for(int i = 0; i < count; ++i) {
                     main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte) 30, this.width, this.height, (byte)1, -this.direction);
                  }
               }

               // Death animation finished: hide and drop this entity from the global list
               if (this.deadAnim.getFrame() >= this.deadAnim.getFrameCount() - 1) {
                  this.dead = false;
                  this.deadAnim.setFrame(0);
                  this.visible = false;
                  int removeKey = this.id;

                  try {
                     // Compares ids, so every entity in the list whose id matches this monster's
                     // is removed.
                     for(int i = 0; i < ActorList.entities.size(); ++i) {
                        if (removeKey == ((Sprite)ActorList.entities.elementAt(i)).id) {
                           ActorList.entities.removeElementAt(i);
                        }
                     }
                  } catch (Exception e) {
                     String message = "\u5220\u9664\u89d2\u8272\u51fa\u9519";
                  }
               }
            }

            // Hits are taken only while health is positive, and a melee hit and a skill hit can
            // both land in the same tick.
            if (this.health > 0) {
               boolean crit = false;
               int fxDir = 0;
               // While Hero.busy, damage depends on the hero's state and not on overlap. The
               // monster turns toward the hero, and fxDir becomes 1 when it faces right.
               if (Hero.busy) {
                  if (this.width > this.player.width) {
                     this.direction = -1;
                  } else {
                     fxDir = 1;
                     this.direction = 1;
                  }

                  switch(this.player.state) {
                     case 25:
                     case 27:
                        // In hero states 25 and 27, a hit lands only when the monster's screen
                        // position is inside the screen (with a 20-pixel allowance below) and the
                        // hero's animation frame is even, so at most one hit lands every other
                        // hero frame.
                        if (this.width + MapRenderer.cameraX > 0 && this.width + MapRenderer.cameraX < Screen.width && this.height + MapRenderer.cameraY > 0 && this.height + MapRenderer.cameraY < Screen.height + 20 && this.player.animation.getFrame() % 2 == 0) {
                           if (FrameClock.random(100) > 60) {
                              this.alertPlaying = true;
                              this.alertIcon.setFrame(0);
                              ScreenShake.showSprite = true;
                              crit = true;
                           }

                           this.showHitEffect(fxDir);
                           this.animation.setFrame(0);
                           this.takeDamage(this.player.baseDamage, crit);
                        }
                  }
               } else if (overlaps(this.player.animation, this.animation)) {
                  if (this.width > this.player.width) {
                     this.direction = -1;
                  } else {
                     fxDir = 1;
                     this.direction = 1;
                  }

                  if (FrameClock.random(100) > 85) {
                     this.alertPlaying = true;
                     this.alertIcon.setFrame(0);
                     ScreenShake.showSprite = true;
                     crit = true;
                  }

                  this.showHitEffect(fxDir);
                  // Hero states 16, 23 and 24 set hitStop to 2; any other state sets it to 1 and
                  // restarts the monster's animation.
                  switch(this.player.state) {
                     case 16:
                     case 23:
                     case 24:
                        GameData.hitStop = 2;
                        break;
                     default:
                        GameData.hitStop = 1;
                        this.animation.setFrame(0);
                  }

                  this.takeDamage(this.player.baseDamage, crit);
               }

               // The skill effect hits only while it is on screen horizontally, overlaps the body
               // and skillActive is set. fxDir keeps 0 unless a melee branch above set it this
               // tick.
               if (this.player.skillEffect != null && this.player.skillEffect.getX() + MapRenderer.cameraX > 0 && this.player.skillEffect.getX() + MapRenderer.cameraX < Screen.width && overlaps(this.player.skillEffect, this.animation) && this.player.skillActive) {
                  if (FrameClock.random(100) > 85) {
                     this.alertPlaying = true;
                     this.alertIcon.setFrame(0);
                     ScreenShake.showSprite = true;
                     crit = true;
                  }

                  this.showHitEffect(fxDir);
                  GameData.hitStop = 2;
                  this.takeDamage(this.player.baseDamage, crit);
               }
            }

            // 0 idle, 1 patrol walk, 2 chase, 3 attack, 4 dying, 5 pause, 6 return to patrol
            // centre, 7 wind-up, 8 fall.
            switch(this.state) {
               default:
                  break;
               case 0:
                  // During scripted scenes the idle monster makes no decisions at all.
                  if (ScriptPlayer.enabled) {
                     return;
                  }

                  // The attack box is tested before the detection box, so a hero close enough to
                  // strike goes straight to the wind-up. At equal x the direction stays as it was.
                  if (FrameClock.rectsIntersect(this.width - this.attackSize[0], this.height - this.attackSize[1], this.attackSize[0] << 1, this.attackSize[1] << 1, this.player.width, this.player.height, 1, 1) && !this.player.dying) {
                     if (this.width < this.player.width) {
                        this.direction = 1;
                     }

                     if (this.width > this.player.width) {
                        this.direction = -1;
                     }

                     this.setState((byte)7);
                     return;
                  }

                  // Only the hero's single point is tested against the 160-by-50 detection box.
                  if (FrameClock.inRect(this.player.width, this.player.height, this.width - this.bodySize[0], this.height - this.bodySize[1], this.bodySize[0] << 1, this.bodySize[1] << 1)) {
                     if (this.width < this.player.width) {
                        this.direction = 1;
                     }

                     if (this.width > this.player.width) {
                        this.direction = -1;
                     }

                     this.setState((byte)2);
                     return;
                  }

                  // Fires on the 42nd idle tick, because the counter goes from 0 and is compared
                  // before it is incremented.
                  if (this.idleTicks++ > 40) {
                     this.idleTicks = 0;
                     this.direction = FrameClock.random(100) < 50 ? -1 : 1;
                     // Outside the strip the random direction is replaced by a heading back toward
                     // it; inside the strip the random direction is kept for the walk.
                     if (this.width < this.patrolBounds[0]) {
                        this.direction = 1;
                        this.setState((byte)6);
                     } else if (this.width > this.patrolBounds[0] + this.patrolBounds[2]) {
                        this.direction = -1;
                        this.setState((byte)6);
                     } else {
                        this.setState((byte)1);
                     }
                     return;
                  }
                  break;
               case 1:
                  // Patrol walk moves 1 pixel per tick and stops at the strip edge it heads for,
                  // or switches to a chase when the hero is detected.
                  if (this.direction == -1) {
                     this.translate(-1, 0);
                     if (FrameClock.inRect(this.player.width, this.player.height, this.width - this.bodySize[0], this.height - this.bodySize[1], this.bodySize[0] << 1, this.bodySize[1] << 1)) {
                        if (this.width < this.player.width) {
                           this.direction = 1;
                        }

                        if (this.width > this.player.width) {
                           this.direction = -1;
                        }

                        this.setState((byte)2);
                     } else if (this.width < this.patrolBounds[0]) {
                        this.setState((byte)0);
                     }

                     // Keeps x within 0 and mapWidth.
                     if (this.width < 0) {
                        this.width = 0;
                        return;
                     }
                  } else if (this.direction == 1) {
                     this.translate(1, 0);
                     if (FrameClock.inRect(this.player.width, this.player.height, this.width - this.bodySize[0], this.height - this.bodySize[1], this.bodySize[0] << 1, this.bodySize[1] << 1)) {
                        if (this.width < this.player.width) {
                           this.direction = 1;
                        }

                        if (this.width > this.player.width) {
                           this.direction = -1;
                        }

                        this.setState((byte)2);
                     } else if (this.width > this.patrolBounds[0] + this.patrolBounds[2]) {
                        this.setState((byte)0);
                     }

                     if (this.width > MapRenderer.mapWidth) {
                        this.width = MapRenderer.mapWidth;
                        return;
                     }
                  }
                  break;
               case 2:
                  if (this.direction == -1) {
                     // The monster closes in only while the hero is outside the attack box, so it
                     // stops when it is within reach.
                     if (!FrameClock.rectsIntersect(this.width - this.attackSize[0], this.height - this.attackSize[1], this.attackSize[0] << 1, this.attackSize[1] << 1, this.player.width, this.player.height, 1, 1)) {
                        this.translate(-1, 0);
                     }

                     // Leash to the left: the chase continues while x is more than 50 past the
                     // strip's left edge, so with the edge at 275 the monster turns back at x=225.
                     if (this.patrolBounds[0] - this.width < 50) {
                        if (!FrameClock.rectsIntersect(this.width - this.bodySize[0], this.height - this.bodySize[1], this.bodySize[0] << 1, this.bodySize[1] << 1, this.player.width, this.player.height, 1, 1)) {
                           this.setState((byte)0);
                        } else if (FrameClock.rectsIntersect(this.width - this.attackSize[0], this.height - this.attackSize[1], this.attackSize[0] << 1, this.attackSize[1] << 1, this.player.width, this.player.height, 1, 1) && !this.player.dying) {
                           this.setState((byte)7);
                        }
                     } else {
                        this.direction = 1;
                        this.setState((byte)6);
                     }

                     // When the probe point ahead is walkable, the step is undone.
                     if (Sprite.isWalkable(this.width - this.radius, this.height - this.radius)) {
                        this.translate(1, 0);
                        return;
                     }
                  } else {
                     if (!FrameClock.rectsIntersect(this.width - this.attackSize[0], this.height - this.attackSize[1], this.attackSize[0] << 1, this.attackSize[1] << 1, this.player.width, this.player.height, 1, 1)) {
                        this.translate(1, 0);
                     }

                     // Leash to the right: with the right edge at 325, the chase ends at x=375.
                     if (this.width - (this.patrolBounds[0] + this.patrolBounds[2]) < 50) {
                        if (!FrameClock.rectsIntersect(this.width - this.bodySize[0], this.height - this.bodySize[1], this.bodySize[0] << 1, this.bodySize[1] << 1, this.player.width, this.player.height, 1, 1)) {
                           this.setState((byte)0);
                        } else if (FrameClock.rectsIntersect(this.width - this.attackSize[0], this.height - this.attackSize[1], this.attackSize[0] << 1, this.attackSize[1] << 1, this.player.width, this.player.height, 1, 1) && !this.player.dying) {
                           this.setState((byte)7);
                        }
                     } else {
                        this.direction = -1;
                        this.setState((byte)6);
                     }

                     if (Sprite.isWalkable(this.width + this.radius, this.height - this.radius)) {
                        this.translate(-1, 0);
                        return;
                     }
                  }
                  break;
               case 3:
                  // The hero's takeHit and startCritEffect are called on every tick the bodies
                  // overlap during the attack animation.
                  if (overlaps(this.animation, this.player.animation)) {
                     this.player.takeHit(this.damage);
                     this.player.startCritEffect();
                  }

                  // The attack ends on its last frame and the monster goes back to idle, where it
                  // can wind up again.
                  if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                     this.setState((byte)0);
                     return;
                  }
                  break;
               case 4:
                  // dead is set only here, on the last frame of the dying animation, which hands
                  // control to the dead branch above.
                  if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                     this.dead = true;
                     return;
                  }
                  break;
               case 5:
                  // Pause state that counts on the shared idle counter and then goes back to idle.
                  if (this.idleTicks++ > 30) {
                     this.idleTicks = 0;
                     this.setState((byte)0);
                  }
                  break;
               case 6:
                  // The monster heads back to the strip centre at patrolBounds[0] + 25 (the spawn
                  // x), but a hero in the attack box still starts the wind-up.
                  if (FrameClock.rectsIntersect(this.width - this.attackSize[0], this.height - this.attackSize[1], this.attackSize[0] << 1, this.attackSize[1] << 1, this.player.width, this.player.height, 1, 1) && !this.player.dying) {
                     if (this.width < this.player.width) {
                        this.direction = 1;
                     }

                     if (this.width > this.player.width) {
                        this.direction = -1;
                     }

                     this.setState((byte)7);
                     return;
                  }

                  // 1 pixel per tick; once it reaches or passes the centre it goes idle.
                  if (this.direction == -1) {
                     if (this.width > this.patrolBounds[0] + 25) {
                        this.translate(-1, 0);
                        return;
                     } else {
                        this.setState((byte)0);
                        return;
                     }
                  } else if (this.width < this.patrolBounds[0] + 25) {
                     this.translate(1, 0);
                     return;
                  } else {
                     this.setState((byte)0);
                     return;
                  }
               case 7:
                  // The monster stands still during the wind-up; the attack starts after more than
                  // 30 ticks.
                  if (this.waitTicks++ > 30) {
                     this.waitTicks = 0;
                     this.setState((byte)3);
                     return;
                  }
                  break;
               case 8:
                  // Falls 10 pixels per tick until it finds a floor tile or a platform.
                  this.translate(0, 10);
                  // On landing, y is rounded down to a multiple of 16 (173 becomes 160), the
                  // monster goes idle and the patrol strip moves to the landing point unless y is
                  // 0.
                  if (Sprite.isWalkable(this.width, this.height) || Sprite.isPlatform(this.width, this.height)) {
                     // Snap down onto the 16-pixel tile grid
                     this.height = this.height / 16 << 4;
                     this.setState((byte)0);
                     if (this.height != 0) {
                        this.setPatrolArea(this.width, this.height);
                     }
                  }
                  break;
            }
         }

      }
   }
}
