/*
 * A patrolling enemy with a state machine, driven once per tick by update(); drawAt(),
 * drawOverlayAt() and updateEffects() then render what that tick left behind. It starts asleep,
 * wakes on its first visible update, and patrols a 50-pixel span around its spawn point. It winds
 * up and attacks the hero when the hero comes near, and fires a projectile when the hero waits on
 * the same row just outside the span. The hero's attacks, crits and skill effect lower its health
 * and start overlay hit effects. When health runs out it plays a death animation, spawns drops,
 * hides, and respawns after a fixed number of hidden updates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Enemy4 extends Sprite {
   /**
    * Hero whose position, state and attacks drive every decision; setTarget must run before
    * update, the draw methods or updateEffects, because they dereference it and the effect sprites
    * it creates.
    */
   private Hero target;

   private boolean busy;
   /**
    * Position captured in the constructor after super has placed the sprite; respawn moves the
    * enemy back here. This class keeps its x coordinate in width and its y coordinate in height,
    * as the setPosition calls show.
    */
   private int spawnX;
   private int spawnY;
   /**
    * Counts updates spent invisible; the respawn in update fires when it passes 450, and the end
    * of the death sequence resets it to 0.
    */
   private int idleTicks = 0;

   /**
    * False until the first visible update after spawn or respawn; until then nothing is drawn and
    * no damage is taken.
    */
   private boolean awake = false;

   /**
    * Behaviour code read by both switches in update; setState maps each code to an animation pair.
    */
   private byte state = 0;
   /**
    * stateTicks is shared by the idle timer of state 0 and the wait of state 9, and phase by the
    * wind-ups of states 4 and 6; each state resets its counter to 0 when it leaves, so the next
    * user starts from zero.
    */
   private int stateTicks = 0;
   private int phase = 0;

   /**
    * Overlay hit effects, each drawn while its flag is set; updateEffects clears a flag once its
    * sprite reaches the last frame.
    */
   private boolean slashActive;
   private boolean fxLeftActive;
   private boolean fxRightActive;
   private boolean fxFireActive;
   private AnimatedSprite slashSprite;
   private AnimatedSprite leftSprite;
   private AnimatedSprite rightSprite;
   private AnimatedSprite fireSprite;
   private AnimatedSprite deathSprite;
   private boolean dying;
   /**
    * Random jitter for the slash and fire effects, chosen per hit; fxX and fxY instead snapshot
    * the enemy position at the hit, so the left and right effects stay where the hit landed.
    */
   private int fxOffsetX;
   private int fxOffsetY;
   private int fxX;
   private int fxY;
   // patrol range: left x, y, width
   private final int[] range = new int[3];
   /**
    * Half extents of boxes centred on the enemy: attackBox covers 120 by 50 pixels and decides
    * when to approach the hero; sightBox covers 60 by 40 and decides when to wind up an attack.
    */
   private final short[] attackBox = new short[] { 60, 25 };
   private final short[] sightBox = new short[] { 30, 20 };
   // floating damage numbers: kind (1 normal, 2 critical, 0 free), x, y, rise speed, amount
   private int[][] damageNumbers;

   /**
    * Builds the enemy with 10000 health, 3 contact damage, facing left, and a patrol span from
    * spawn x minus 25 to spawn x plus 25 on the spawn row.
    */
   public Enemy4(int kind, int variant, int startX, int startY) {
      super(kind, variant, startX, startY);
      this.animation = new AnimatedSprite(Resources.getMonster2SpritePath(), Resources.getMonster2Image());
      this.animation.setPosition(startX, startY);
      Enemy4 self;
      (self = this).health = 10000;
      self.damage = 3;
      self.direction = -1;
      self.spawnX = self.width;
      self.spawnY = self.height;
      self.setState((byte)0);
      int homeX = self.width;
      int homeY = self.height;
      // With spawn x 200, range becomes {175, y, 50}, so patrol runs from 175 to 225 and its
      // centre is back at 200.
      self.range[0] = homeX - 25;
      self.range[1] = homeY;
      self.range[2] = 50;
      self = this;
      // Ten floating-number slots; a slot whose kind is 0 is free, and every slot starts with rise
      // speed 8.
      self.damageNumbers = new int[10][5];

      for(int i = 0; i < self.damageNumbers.length; ++i) {
         self.damageNumbers[i][3] = 8;
      }

   }

   /**
    * Copies the hero's three attack sprites and its crit sprite, so this enemy's effects animate
    * independently, and loads the death sprite.
    */
   public final void setTarget(Hero hero) {
      this.target = hero;
      Enemy4 self = this;
      self.slashSprite = new AnimatedSprite(self.target.attackSprite1);
      self.leftSprite = new AnimatedSprite(self.target.attackSprite2);
      self.rightSprite = new AnimatedSprite(self.target.attackSprite3);
      self.fireSprite = new AnimatedSprite(self.target.critSprite);
      self.deathSprite = new AnimatedSprite("/spritex/npc_dead.sprite", Resources.getDeadNpcImage());
   }

   /**
    * Draws nothing while hidden or asleep; while dying, the death sprite replaces both the body
    * and the damage numbers.
    */
   public final void drawAt(Graphics graphics, int offsetX, int offsetY) {
      if (!this.visible) {
         return;
      } else if (!this.awake) {
         return;
      } else {
         if (this.animation != null && !this.dying) {
            this.animation.draw(graphics, this.width + offsetX, this.height + offsetY);
            if (this.damageNumbers != null) {
               for(int projIdx = 0; projIdx < this.damageNumbers.length; ++projIdx) {
                  if (this.damageNumbers[projIdx][0] != 0) {
                     // Each draw lifts a number by its current speed and then slows it by one;
                     // from 8 it rises 8+7+...+0 = 36 pixels over nine draws, and the slot is
                     // freed when the speed drops below zero. The animation therefore runs per
                     // draw call, not per update.
                     this.damageNumbers[projIdx][2] -= this.damageNumbers[projIdx][3]--;
                     // The stored y already sits two radii above the enemy, and the number is
                     // drawn a further two radii higher.
                     GameScreen.drawNumber(graphics, this.damageNumbers[projIdx][1], this.damageNumbers[projIdx][2] - (this.radius << 1), this.damageNumbers[projIdx][4], this.damageNumbers[projIdx][0]);
                     if (this.damageNumbers[projIdx][3] < 0) {
                        this.damageNumbers[projIdx][0] = 0;
                        this.damageNumbers[projIdx][3] = 8;
                     }
                  }
               }
            }
         }

         if (this.dying) {
            this.deathSprite.draw(graphics, this.width + offsetX, this.height + offsetY);
         }

      }
   }

   /**
    * Even animation indices face right and odd ones face left, so the same state picks index + 1
    * when direction is negative; for example state 3 facing left plays animation 5. Codes outside
    * the switch only record the state.
    */
   public final void setState(byte newState) {
      if (this.animation == null) {
         return;
      }
      this.state = newState;
      int dirOffset = 0;
      if (this.direction < 0) {
         dirOffset = 1;
      }

      switch (this.state) {
         case 0:
         case 4:
         case 6:
         case 9:
            this.animation.setAnimation(dirOffset + 0);
            return;
         case 1:
         case 2:
         case 10:
            this.animation.setAnimation(dirOffset + 2);
            return;
         case 3:
            this.animation.setAnimation(dirOffset + 4);
            return;
         case 5:
            this.animation.setAnimation(dirOffset + 6);
            return;
         case 7:
            this.animation.setAnimation(dirOffset + 8);
            return;
         case 8:
            this.animation.setAnimation(dirOffset + 10);
            return;
         default:
            return;
      }
   }

   private static boolean collides(AnimatedSprite a, AnimatedSprite b) {
      return a.collidesWith(b, 0, 1, 1);
   }

   // moves only on every other tick of the counter
   private void stepX(int dx, int dy) {
      // Moves horizontally only on even values of FrameClock.ticks, so every walk moves at half a
      // pixel per tick.
      if (FrameClock.ticks % 2 == 0) {
         this.width += dx;
      }

   }

   /**
    * Shakes the screen, rolls the final damage, and records a floating number unless a script is
    * running; the combo counter and the numbers are skipped during scripts, but health still
    * drops.
    */
   private void takeDamage(int damage, boolean critical) {
      ScreenShake.startShakeX();
      ScreenShake.startShakeY();
      // The hero's base damage gets ten times the boost for its attack level plus a random spread;
      // for example base 200 with a boost of 5 gives 250 plus a value from randomRange(-100, 101).
      damage += 10 * GameData.attackBoosts[this.target.attackPower - 1] + FrameClock.randomRange(-100, 101);
      if (critical) {
         // Crits add randomRange(10, 25) percent of the already rolled damage, using integer
         // division; 300 with a roll of 20 gives 360.
         damage += damage * FrameClock.randomRange(10, 25) / 100;
      }

      this.health -= damage;
      if (this.health <= 0) {
         // Entering state 7 starts the death animation; the dying flag is set only when that
         // animation ends.
         this.setState((byte)7);
      }

      if (ScriptPlayer.enabled) {
         return;
      }

      GameScreen.addCombo();
      // Uses the first free slot; when all ten numbers are still rising, this hit shows no number.
      for(int slotIdx = 0; slotIdx < this.damageNumbers.length; ++slotIdx) {
         if (this.damageNumbers[slotIdx][0] == 0) {
            this.damageNumbers[slotIdx][0] = critical ? 2 : 1;
            // Stored in screen coordinates, so the number stays at its screen spot even if the
            // camera moves.
            this.damageNumbers[slotIdx][1] = this.width + MapRenderer.cameraX;
            this.damageNumbers[slotIdx][2] = Math.abs(this.height + MapRenderer.cameraY - (this.radius << 1));
            this.damageNumbers[slotIdx][4] = damage;
            return;
         }
      }

   }

   /**
    * Picks the overlay effect from the hero's current state: one group of states starts the slash
    * at a jittered offset, a second group starts the left or right effect, and any other state
    * shows nothing; facing selects the effect's animation.
    */
   private void showHitEffect(int facing) {
      switch(this.target.state) {
      case 5:
      case 8:
      case 9:
      case 25:
      case 27:
         this.slashActive = true;
         this.slashSprite.setFrame(0);
         this.fxOffsetX = FrameClock.randomRange(-4, 4);
         this.fxOffsetY = FrameClock.randomRange(-12, 2);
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
         // Only one of the left and right effects runs at a time; a roll of 0 or 1 starts one only
         // if the other is idle, and any other result starts neither.
         switch(FrameClock.randomRange(0, 2)) {
         case 0:
            if (!this.fxRightActive) {
               this.fxLeftActive = true;
               this.leftSprite.setAnimation(facing);
               this.leftSprite.setFrame(0);
            }
            break;
         case 1:
            if (!this.fxLeftActive) {
               this.fxRightActive = true;
               this.rightSprite.setAnimation(facing);
               this.rightSprite.setFrame(0);
            }
         }

         // Both are set whenever the second group matches, even when no effect was started this
         // time.
         this.fxX = this.width;
         this.fxY = this.height - this.radius;
      }

   }

   /**
    * Draws the active hit effects over the enemy; the caller supplies the same offsets as for
    * drawAt.
    */
   public final void drawOverlayAt(Graphics graphics, int offsetX, int offsetY) {
      if (this.slashActive) {
         this.slashSprite.draw(graphics, this.width + offsetX + this.fxOffsetX, this.height + offsetY - this.radius + this.fxOffsetY);
      }

      if (this.fxLeftActive) {
         // Left and right effects are drawn 14 pixels above the position snapshot taken at the
         // hit.
         this.leftSprite.draw(graphics, this.fxX + offsetX, this.fxY + offsetY - 14);
      }

      if (this.fxRightActive) {
         this.rightSprite.draw(graphics, this.fxX + offsetX, this.fxY + offsetY - 14);
      }

      if (this.fxFireActive) {
         // The fire effect sits one radius higher than the slash.
         this.fireSprite.draw(graphics, this.width + offsetX + this.fxOffsetX, this.height + offsetY - this.radius + this.fxOffsetY - this.radius);
      }

   }

   /**
    * Advances each active effect by one frame. Slash, left and right are cleared on the update
    * that lands on their last frame; fire checks before advancing, so it stays active one update
    * longer.
    */
   public final void updateEffects() {
      if (this.slashActive) {
         this.slashSprite.nextFrame();
         if (this.slashSprite.getFrame() == this.slashSprite.getFrameCount() - 1) {
            this.slashActive = false;
         }
      }

      if (this.fxLeftActive) {
         this.leftSprite.nextFrame();
         if (this.leftSprite.getFrame() == this.leftSprite.getFrameCount() - 1) {
            this.fxLeftActive = false;
         }
      }

      if (this.fxRightActive) {
         this.rightSprite.nextFrame();
         if (this.rightSprite.getFrame() == this.rightSprite.getFrameCount() - 1) {
            this.fxRightActive = false;
         }
      }

      if (this.fxFireActive) {
         if (this.fireSprite.getFrame() == this.fireSprite.getFrameCount() - 1) {
            this.fxFireActive = false;
         }

         this.fireSprite.nextFrame();
      }

   }

   /**
    * One tick of behaviour. Invisible enemies only count toward respawn; the first visible tick
    * just wakes the enemy. Later ticks run the proximity checks, then the death sequence, then hit
    * detection against the hero, and last the state machine. Earlier steps can change state before
    * later ones read it.
    */
   public final void update() {
      if (!this.visible) {
         Enemy4 idle;
         // After more than 450 hidden updates, the enemy is restored to full health at its spawn
         // point, asleep, and visible again.
         if (++(idle = this).idleTicks > 450) {
            idle.health = 10000;
            idle.idleTicks = 0;
            idle.width = idle.spawnX;
            idle.height = idle.spawnY;
            idle.awake = false;
            idle.visible = true;
         }

      } else {
         // Waking puts the enemy in state 8, which plays through once and then falls to state 0;
         // nothing else runs on the waking tick.
         if (!this.awake && this.state != -2) {
            this.awake = true;
            this.setState((byte)8);
         } else if (this.animation != null) {
            this.animation.setPosition(this.width, this.height);
            this.animation.nextFrame();
            Enemy4 self;
            switch((self = this).state) {
            case 0:
            case 9:
               // The hero must be on exactly the same row and 50 to 120 pixels beyond either end
               // of the span. With the span 175 to 225, that means hero x in 56..124 or 276..344.
               // The enemy then turns toward the hero and starts the 30-tick ranged wind-up of
               // state 6.
               if (self.target.height == self.height && (self.target.width > self.range[0] - 120 && self.target.width < self.range[0] - 50 || self.target.width < self.range[0] + self.range[2] + 120 && self.target.width > self.range[0] + self.range[2] + 50)) {
                  if (self.width < self.target.width) {
                     self.direction = 1;
                  }

                  if (self.width > self.target.width) {
                     self.direction = -1;
                  }

                  self.setState((byte)6);
               }
               break;
            case 1:
            case 2:
            case 10:
               // While walking, if the point one radius ahead is not walkable, the enemy switches
               // to state 10, which walks back toward the middle of the span.
               if (isWalkable(self.width, self.height)) {
                  if (self.direction == -1) {
                     if (!isWalkable(self.width - self.radius, self.height)) {
                        self.setState((byte)10);
                     }
                  } else if (!isWalkable(self.width + self.radius, self.height)) {
                     self.setState((byte)10);
                  }
               }
            }

            self = this;
            Sprite source;
            int roll;
            int count;
            if (this.dying) {
               self.deathSprite.nextFrame();
               self.deathSprite.setPosition(self.width, self.height - 3);
               // Drops and quest progress happen while the death sprite is on frame 2.
               if (self.deathSprite.getFrame() == 2) {
                  // Looks only at the last active task. If its type field is 2 and its counter is
                  // below its target, the counter goes up, and its flag is set to 1 when the
                  // counter reaches the target.
                  if (GameData.activeTasks[GameData.activeTasks.length - 1][0] == 2 && GameData.activeTasks[GameData.activeTasks.length - 1][3] < GameData.activeTasks[GameData.activeTasks.length - 1][2]) {
                     ++GameData.activeTasks[GameData.activeTasks.length - 1][3];
                     if (GameData.activeTasks[GameData.activeTasks.length - 1][3] == GameData.activeTasks[GameData.activeTasks.length - 1][2]) {
                        GameData.activeTasks[GameData.activeTasks.length - 1][1] = 1;
                     }
                  }

                  source = self;
                  // Roll 0 to 79 spawns two to four drops of kind 0, 80 to 94 spawns one drop of
                  // kind 3 or 4, and anything higher spawns one of kinds 5 to 9. All are thrown
                  // opposite to the facing direction.
                  if ((roll = FrameClock.randomRange(0, 100)) < 80) {
                     count = FrameClock.randomRange(2, 4);

                     for(int i = 0; i < count; ++i) {
                        main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte)30, source.width, source.height, (byte)0, -source.direction);
                     }
                  } else if (roll < 95) {
                     main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte)30, source.width, source.height, FrameClock.randomRange(0, 100) < 50 ? (byte)3 : (byte)4, -source.direction);
                  } else {
                     switch(roll = FrameClock.random(5)) {
                     case 0:
                        main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte)30, source.width, source.height, (byte)5, -source.direction);
                        break;
                     case 1:
                        main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte)30, source.width, source.height, (byte)6, -source.direction);
                        break;
                     case 2:
                        main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte)30, source.width, source.height, (byte)7, -source.direction);
                        break;
                     case 3:
                        main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte)30, source.width, source.height, (byte)8, -source.direction);
                        break;
                     case 4:
                        main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte)30, source.width, source.height, (byte)9, -source.direction);
                     }
                  }

                  // One to three drops of kind 1 are spawned in addition to the drop chosen above.
                  count = FrameClock.randomRange(1, 3);

                  for(int i = 0; i < count; ++i) {
                     main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte)30, self.width, self.height, (byte)1, -self.direction);
                  }
               }

               // At the end of the death sprite the enemy hides and zeroes idleTicks, handing over
               // to the respawn countdown; health stays at or below zero until then.
               if (self.deathSprite.getFrame() >= self.deathSprite.getFrameCount() - 1) {
                  self.dying = false;
                  self.deathSprite.setFrame(0);
                  self.idleTicks = 0;
                  self.visible = false;
                  self.busy = false;
               }
            }

            self = this;
            // Hit detection runs only for a living, awake enemy. The critical flag and facing
            // carry across the three checks in one update, so a crit rolled by the first check
            // also makes a skill hit in the same update critical.
            if (this.health > 0 && self.awake) {
               boolean critical = false;
               int facing = 0;
               // While Hero.busy is set, contact is not checked. Only hero states 25 and 27 hit,
               // and only if this enemy is on screen and the hero's animation is on an even frame,
               // so such an attack hits on alternating frames.
               if (Hero.busy) {
                  if (self.width > self.target.width) {
                     self.direction = -1;
                  } else {
                     facing = 1;
                     self.direction = 1;
                  }

                  switch (self.target.state) {
                  case 25:
                  case 27:
                     if (self.width + MapRenderer.cameraX > 0 && self.width + MapRenderer.cameraX < Screen.width && self.height + MapRenderer.cameraY > 0 && self.height + MapRenderer.cameraY < Screen.height + 20 && self.target.animation.getFrame() % 2 == 0) {
                        // A roll above 60 out of 100 makes this hit critical and starts the fire
                        // effect and the screen sprite.
                        if (FrameClock.random(100) > 60) {
                           self.fxFireActive = true;
                           self.fireSprite.setFrame(0);
                           ScreenShake.showSprite = true;
                           critical = true;
                        }

                        self.showHitEffect(facing);
                        // Restarting the enemy's own animation interrupts whatever it was playing
                        // on each such hit.
                        self.animation.setFrame(0);
                        self.takeDamage(self.target.baseDamage, critical);
                     }
                  }
               } else if (collides(self.target.animation, self.animation)) {
                  if (self.width > self.target.width) {
                     self.direction = -1;
                  } else {
                     facing = 1;
                     self.direction = 1;
                  }

                  if (FrameClock.random(100) > 85) {
                     self.fxFireActive = true;
                     self.fireSprite.setFrame(0);
                     ScreenShake.showSprite = true;
                     critical = true;
                  }

                  self.showHitEffect(facing);
                  switch(self.target.state) {
                  case 16:
                  case 23:
                  case 24:
                     GameData.hitStop = 2;
                     break;
                  default:
                     GameData.hitStop = 1;
                  }

                  self.takeDamage(self.target.baseDamage, critical);
               }

               // The hero's skill effect hits only while it is horizontally on screen, overlaps
               // the enemy, and skillActive is set; it always causes hit stop 2.
               if (self.target.skillEffect != null && self.target.skillEffect.getX() + MapRenderer.cameraX > 0 && self.target.skillEffect.getX() + MapRenderer.cameraX < Screen.width && collides(self.target.skillEffect, self.animation) && self.target.skillActive) {
                  if (FrameClock.random(100) > 85) {
                     self.fxFireActive = true;
                     self.fireSprite.setFrame(0);
                     ScreenShake.showSprite = true;
                     critical = true;
                  }

                  self.showHitEffect(facing);
                  GameData.hitStop = 2;
                  self.takeDamage(self.target.baseDamage, critical);
               }
            }

            self = this;
            if (this.animation != null) {
               // The state machine. 0 is idle, 1 patrol, 2 approach, 3 melee, 4 melee wind-up, 5
               // ranged shot, 6 ranged wind-up, 7 dying, 8 waking, 9 wait, and 10 returning to the
               // middle of the span.
               switch (self.state) {
               case 0:
                  // A hero inside the small box, and not dying, triggers the melee wind-up. A hero
                  // inside only the larger box triggers an approach. Otherwise the idle counter
                  // runs.
                  if (FrameClock.rectsIntersect(self.width - self.sightBox[0], self.height - self.sightBox[1], self.sightBox[0] << 1, self.sightBox[1] << 1, self.target.width, self.target.height, 1, 1) && !self.target.dying) {
                     if (self.width < self.target.width) {
                        self.direction = 1;
                     }

                     if (self.width > self.target.width) {
                        self.direction = -1;
                     }

                     self.setState((byte)4);
                  } else if (FrameClock.inRect(self.target.width, self.target.height, self.width - self.attackBox[0], self.height - self.attackBox[1], self.attackBox[0] << 1, self.attackBox[1] << 1)) {
                     if (self.width < self.target.width) {
                        self.direction = 1;
                     }

                     if (self.width > self.target.width) {
                        self.direction = -1;
                     }

                     self.setState((byte)2);
                  } else if (self.stateTicks++ > 100) {
                     self.stateTicks = 0;
                     self.direction = FrameClock.random(100) < 50 ? -1 : 1;
                     if (self.width < self.range[0]) {
                        self.direction = 1;
                        self.setState((byte)10);
                     } else if (self.width > self.range[0] + self.range[2]) {
                        self.direction = -1;
                        self.setState((byte)10);
                     } else {
                        self.setState((byte)1);
                     }
                  }
                  break;
               case 1:
                  // Patrol walking stops at the end of the span it walks toward, or switches to an
                  // approach when the hero enters the large box.
                  if (self.direction == -1) {
                     self.stepX(-1, 0);
                     if (FrameClock.inRect(self.target.width, self.target.height, self.width - self.attackBox[0], self.height - self.attackBox[1], self.attackBox[0] << 1, self.attackBox[1] << 1)) {
                        if (self.width < self.target.width) {
                           self.direction = 1;
                        }

                        if (self.width > self.target.width) {
                           self.direction = -1;
                        }

                        self.setState((byte)2);
                     } else if (self.width < self.range[0]) {
                        self.setState((byte)0);
                     }

                     // Patrol is clamped to the map: 0 on the left, MapRenderer.mapWidth on the
                     // right.
                     if (self.width < 0) {
                        self.width = 0;
                     }
                  } else if (self.direction == 1) {
                     self.stepX(1, 0);
                     if (FrameClock.inRect(self.target.width, self.target.height, self.width - self.attackBox[0], self.height - self.attackBox[1], self.attackBox[0] << 1, self.attackBox[1] << 1)) {
                        if (self.width < self.target.width) {
                           self.direction = 1;
                        }

                        if (self.width > self.target.width) {
                           self.direction = -1;
                        }

                        self.setState((byte)2);
                     } else if (self.width > self.range[0] + self.range[2]) {
                        self.setState((byte)0);
                     }

                     if (self.width > MapRenderer.mapWidth) {
                        self.width = MapRenderer.mapWidth;
                     }
                  }
                  break;
               case 2:
                  if (self.direction == -1) {
                     // Advances toward the hero until the hero is inside the small box.
                     if (!FrameClock.rectsIntersect(self.width - self.sightBox[0], self.height - self.sightBox[1], self.sightBox[0] << 1, self.sightBox[1] << 1, self.target.width, self.target.height, 1, 1)) {
                        self.stepX(-1, 0);
                     }

                     // Leash: with range[0] at 175, the approach continues while x is above 125.
                     // Beyond that the enemy turns back and enters state 10.
                     if (self.range[0] - self.width < 50) {
                        if (!FrameClock.rectsIntersect(self.width - self.attackBox[0], self.height - self.attackBox[1], self.attackBox[0] << 1, self.attackBox[1] << 1, self.target.width, self.target.height, 1, 1)) {
                           self.setState((byte)0);
                        } else if (FrameClock.rectsIntersect(self.width - self.sightBox[0], self.height - self.sightBox[1], self.sightBox[0] << 1, self.sightBox[1] << 1, self.target.width, self.target.height, 1, 1) && !self.target.dying) {
                           self.setState((byte)4);
                        }
                     } else {
                        self.direction = 1;
                        self.setState((byte)10);
                     }

                     if (isWalkable(self.width - self.radius, self.height - self.radius)) {
                        self.stepX(1, 0);
                     }
                  } else {
                     if (!FrameClock.rectsIntersect(self.width - self.sightBox[0], self.height - self.sightBox[1], self.sightBox[0] << 1, self.sightBox[1] << 1, self.target.width, self.target.height, 1, 1)) {
                        self.stepX(1, 0);
                     }

                     // Same leash on the right: with the span ending at 225, the approach
                     // continues while x is below 275.
                     if (self.width - (self.range[0] + self.range[2]) < 50) {
                        if (!FrameClock.rectsIntersect(self.width - self.attackBox[0], self.height - self.attackBox[1], self.attackBox[0] << 1, self.attackBox[1] << 1, self.target.width, self.target.height, 1, 1)) {
                           self.setState((byte)0);
                        } else if (FrameClock.rectsIntersect(self.width - self.sightBox[0], self.height - self.sightBox[1], self.sightBox[0] << 1, self.sightBox[1] << 1, self.target.width, self.target.height, 1, 1) && !self.target.dying) {
                           self.setState((byte)4);
                        }
                     } else {
                        self.direction = -1;
                        self.setState((byte)10);
                     }

                     if (isWalkable(self.width + self.radius, self.height - self.radius)) {
                        self.stepX(-1, 0);
                     }
                  }
                  break;
               case 3:
                  // The hero takes the contact damage on every update the two animations overlap
                  // during the attack animation, not once per swing.
                  if (collides(self.animation, self.target.animation)) {
                     self.target.takeHit(self.damage);
                     self.target.playRandomAttack();
                  }

                  if (self.animation.getFrame() >= self.animation.getFrameCount() - 1) {
                     self.setState((byte)0);
                  }
                  break;
               case 4:
                  // The counter runs from 1 to 16, so the melee starts on the 16th update in state
                  // 4.
                  ++self.phase;
                  if (self.phase > 15) {
                     self.phase = 0;
                     self.setState((byte)3);
                  }
                  break;
               case 5:
                  // The projectile is fired in the facing direction while the animation is on
                  // frame 8.
                  if (self.animation.getFrame() == 8) {
                     main.GameCanvas.gameWorld.activeScreen.spawnProjectile((byte)30, self.width, self.height, (byte)2, self.direction);
                  }

                  if (self.animation.getFrame() >= self.animation.getFrameCount() - 1) {
                     self.setState((byte)0);
                  }
                  break;
               case 6:
                  ++self.phase;
                  // After 31 updates of wind-up, the ranged shot of state 5 starts.
                  if (self.phase > 30) {
                     self.phase = 0;
                     self.setState((byte)5);
                  }
                  break;
               case 7:
                  // Setting dying switches drawAt to the death sprite and starts the drop and
                  // respawn sequence on later updates.
                  if (self.animation.getFrame() >= self.animation.getFrameCount() - 1) {
                     self.dying = true;
                  }
                  break;
               case 8:
                  if (self.animation.getFrame() >= self.animation.getFrameCount() - 1) {
                     self.setState((byte)0);
                  }
                  break;
               case 9:
                  // Uses the same test-then-increment counter as idle, so the wait ends when the
                  // counter reaches 61.
                  if (self.stateTicks++ > 60) {
                     self.stateTicks = 0;
                     self.setState((byte)0);
                  }
                  break;
               case 10:
                  // Spotting the hero interrupts the return, and the return target is ignored for
                  // that update.
                  if (FrameClock.rectsIntersect(self.width - self.sightBox[0], self.height - self.sightBox[1], self.sightBox[0] << 1, self.sightBox[1] << 1, self.target.width, self.target.height, 1, 1) && !self.target.dying) {
                     if (self.width < self.target.width) {
                        self.direction = 1;
                     }

                     if (self.width > self.target.width) {
                        self.direction = -1;
                     }

                     self.setState((byte)4);
                     break;
                  }

                  // Walks until x reaches range[0] + 25, the spawn x, then goes idle; with spawn
                  // 200 it stops at 200 from either side.
                  if (self.direction == -1) {
                     if (self.width > self.range[0] + 25) {
                        self.stepX(-1, 0);
                     } else {
                        self.setState((byte)0);
                     }
                  } else if (self.width < self.range[0] + 25) {
                     self.stepX(1, 0);
                  } else {
                     self.setState((byte)0);
                  }
               }
            }
         }

      }
   }
}
