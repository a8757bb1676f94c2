/*
 * Runs a boss enemy that fights a Hero: it takes hits from the hero's attacks and skill effect,
 * tracks health, floating damage numbers and hit sparks, and moves or attacks according to a
 * numeric state. setState picks the animation and starts one-shot events; update advances
 * position, detects hits and runs the per-state behaviour and the orb chase, while updateEffects
 * advances the spark and falling-sprite animations. drawAt draws the body, numbers, falling sprite
 * and orbs, and drawOverlayAt draws the sparks on top. setStage must run before the first update,
 * since the spark sprites and every hit test read the stage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameCanvas;

public final class Ghost extends Sprite {
   private Hero stage;
   /**
    * Current behaviour code; setState maps it to an animation and update maps it to movement or
    * attacks.
    */
   private byte state = 0;
   private AnimatedSprite ghostSprite;
   /**
    * Position of the sprite launched by state 12; updateEffects moves it 5 px on each axis per
    * frame.
    */
   private int effectX;
   private int effectY;
   private int effectDir;
   private boolean effectActive;
   private boolean slashActive;
   private boolean burstActive;
   private boolean flashActive;
   private boolean shotActive;
   private AnimatedSprite slashSprite;
   private AnimatedSprite burstSprite;
   private AnimatedSprite flashSprite;
   private AnimatedSprite shotSprite;
   private boolean finished;
   private int slashOffsetX;
   private int slashOffsetY;
   private int savedX;
   private int savedY;
   /**
    * Two-entry size pairs; nothing in this class reads them.
    */
   private final short[] damagePopupWidth = new short[]{70, 25};
   private final short[] damagePopupHeight = new short[]{40, 20};
   /**
    * Damage-number slots, each {kind (0 free, 1 normal, 2 critical), x, y, rise speed, damage
    * amount}.
    */
   private int[][] hitEffects;
   private Image[] effectImages;
   /**
    * Five orbs, each with three trail points of which point 0 is the head; on the head, field 2 is
    * speed and field 3 is the alive flag, while fields 0 and 1 hold x and y on every point.
    */
   private int[][][] orbs = new int[5][3][5];
   private boolean orbsActive;

   /**
    * Starts with 100000 health facing left; each popup slot is primed with a rise speed of 8, the
    * value drawAt also restores when it frees a slot.
    */
   public Ghost(int x, int y, int spawnY, int angle) {
      super(x, -19, spawnY, angle);
      this.animation = new AnimatedSprite(Resources.getBoss10SpritePath(), Resources.getBoss10Image());
      this.ghostSprite = new AnimatedSprite("/cgImage/ghost_1.sprite", "/cgImage/ghost_1.png");
      this.animation.setPosition(spawnY, angle);
      super.health = 100000;
      this.damage = 30;
      this.direction = -1;
      this.setState((byte) 0);
      this.hitEffects = new int[10][5];

      for(x = 0; x < this.hitEffects.length; ++x) {
         this.hitEffects[x][3] = 8;
      }

   }

   /**
    * Copies the hero's four attack sprites so the ghost can play its own spark animations without
    * sharing frame state with the hero.
    */
   public final void setStage(Hero stage) {
      this.stage = stage;
      this.slashSprite = new AnimatedSprite(this.stage.attackSprite1);
      this.burstSprite = new AnimatedSprite(this.stage.attackSprite2);
      this.flashSprite = new AnimatedSprite(this.stage.attackSprite3);
      this.shotSprite = new AnimatedSprite(this.stage.critSprite);
   }

   /**
    * The position lives in width and height, so the body is drawn at that point shifted by the
    * camera offset x, y.
    */
   public final void drawAt(Graphics g, int x, int y) {
      if (super.visible) {
         if (this.animation != null && !this.finished) {
            this.animation.draw(g, super.width + x, super.height + y);
            if (this.hitEffects != null) {
               for(int index = 0; index < this.hitEffects.length; ++index) {
                  if (this.hitEffects[index][0] != 0) {
                     // Moves the number up by its speed and then slows it; from speed 8 it rises
                     // 8+7+…+0 = 36 px over 9 draws before the slot is freed, so the rise is paced
                     // by drawing, not by update.
                     this.hitEffects[index][2] -= this.hitEffects[index][3]--;
                     GameScreen.drawNumber(g, this.hitEffects[index][1], this.hitEffects[index][2] - (this.radius << 1), this.hitEffects[index][4], this.hitEffects[index][0]);
                     if (this.hitEffects[index][3] < 0) {
                        this.hitEffects[index][0] = 0;
                        this.hitEffects[index][3] = 8;
                     }
                  }
               }
            }

            if (this.effectActive) {
               this.ghostSprite.draw(g, this.effectX + x, this.effectY + y);
            }

            if (this.orbsActive) {
               for(int orb = 0; orb < this.orbs.length; ++orb) {
                  for(int trail = this.effectImages.length - 1; trail >= 0; --trail) {
                     // Only live orbs are drawn; trail images are indexed by trail slot and drawn
                     // back to front so the head lands on top, centred by anchor 3 (HCENTER |
                     // VCENTER).
                     if (this.orbs[orb][0][3] == 1) {
                        g.drawImage(this.effectImages[trail], this.orbs[orb][trail][0] + x, this.orbs[orb][trail][1] + y - 15, 3);
                     }
                  }
               }
            }
         }

      }
   }

   /**
    * Animation indices come in pairs, with the odd one for facing left, so a direction below zero
    * adds 1; for example state 3 facing left plays animation 7. States 10, 11 and 18 ignore
    * direction.
    */
   public final void setState(byte newState) {
      if (this.animation != null) {
         this.state = newState;
         byte offset = 0;
         if (super.direction < 0) {
            offset = 1;
         }

         switch (this.state) {
            case -2:
            case 0:
            case 6:
               this.animation.setAnimation(0 + offset);
               break;
            case 1:
            case 2:
            case 7:
            case 8:
            case 9:
            case 14:
               this.animation.setAnimation(2 + offset);
               break;
            case 3:
            case 15:
               this.animation.setAnimation(6 + offset);
               break;
            case 4:
            case 13:
               this.animation.setAnimation(4 + offset);
               break;
            case 5:
               this.animation.setAnimation(8 + offset);
               break;
            case 10:
               this.animation.setAnimation(3);
               break;
            case 11:
            case 18:
               this.animation.setAnimation(2);
               break;
            case 12:
               // Launches the falling sprite from the ghost's current spot in the direction it
               // faces; updateEffects retires it once its y passes 240.
               this.effectActive = true;
               this.effectDir = super.direction;
               this.effectX = super.width;
               this.effectY = super.height;
               break;
            case 16:
               GameCanvas.showingMessage = true;
               GameCanvas.message = "能力值将为初始值";
               // Resets the hero's combo count and attack power to 1 while the message is shown,
               // then releases the orbs around the hero.
               this.stage.comboCount = 1;
               this.stage.attackPower = 1;
               this.orbsActive = true;
               int x = this.stage.width;
               int y = this.stage.height;
               this.effectImages = Resources.getSoulImages();

               for(int j = 0; j < this.orbs.length; ++j) {
                  // Each orb starts alive at a random offset from the hero with all three trail
                  // points stacked, so the trail unfolds only as it moves.
                  this.orbs[j][0][3] = 1;
                  this.orbs[j][0][0] = x + FrameClock.randomRange(-15, 20);
                  this.orbs[j][0][1] = y + FrameClock.randomRange(-15, 20);
                  this.orbs[j][1][0] = this.orbs[j][0][0];
                  this.orbs[j][1][1] = this.orbs[j][0][1];
                  this.orbs[j][2][0] = this.orbs[j][1][0];
                  this.orbs[j][2][1] = this.orbs[j][1][1];
               }

               this.animation.setAnimation(4 + offset);
               break;
            case 17:
               // Spawns monster type -10 300 px to the right of the hero in the active screen.
               GameCanvas.gameWorld.activeScreen.spawnMonster((byte) -10, this.stage.width + 300, this.stage.height);
         }
      }

   }

   private static boolean hitTest(AnimatedSprite src, AnimatedSprite target) {
      return src.collidesWith(target, 0, 1, 1);
   }

   /**
    * Records the horizontal step in GameState.moveStepX as well as shifting the position.
    */
   private void move(int deltaX, int deltaY) {
      GameState.moveStepX = deltaX;
      super.width += deltaX;
      super.height += deltaY;
   }

   /**
    * Each hit shakes the screen; a lethal hit switches to the death state 5 with no number,
    * otherwise the combo counter rises and the first free popup slot is claimed. If all ten slots
    * are busy the number is dropped.
    */
   private void takeDamage(int damage, boolean isCrit) {
      ScreenShake.startShakeX();
      ScreenShake.startShakeY();
      super.health -= damage;
      if (super.health <= 0) {
         this.setState((byte) 5);
      } else {
         GameScreen.addCombo();

         for(int index = 0; index < this.hitEffects.length; ++index) {
            if (this.hitEffects[index][0] == 0) {
               this.hitEffects[index][0] = isCrit ? 2 : 1;
               // Popup coordinates are stored in screen space by adding the camera offset, because
               // drawAt later draws them without the offset.
               this.hitEffects[index][1] = super.width + MapRenderer.cameraX;
               this.hitEffects[index][2] = Math.abs(super.height + MapRenderer.cameraY - (super.radius << 1));
               this.hitEffects[index][4] = damage;
               break;
            }
         }
      }

   }

   /**
    * Chooses a spark by the hero's current state: slash-type states get the slash with a random
    * jitter, the others a burst or a flash. attackType is not read.
    */
   private void showHitEffect(int attackType) {
      Ghost g = this;
      switch (g.stage.state) {
         case 5:
         case 8:
         case 9:
         case 25:
         case 27:
            g.slashActive = true;
            g.slashSprite.setFrame(0);
            g.slashOffsetX = FrameClock.randomRange(-4, 4);
            g.slashOffsetY = FrameClock.randomRange(-12, 2);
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
            switch (FrameClock.randomRange(0, 2)) {
               case 0:
                  // Burst and flash never start while the other is playing; a roll that matches
                  // neither case leaves both untouched.
                  if (!g.flashActive) {
                     g.burstActive = true;
                     g.burstSprite.setAnimation(0);
                     g.burstSprite.setFrame(0);
                  }
                  break;
               case 1:
                  if (!g.burstActive) {
                     g.flashActive = true;
                     g.flashSprite.setAnimation(0);
                     g.flashSprite.setFrame(0);
                  }
            }

            // The spark's anchor is fixed where the hit landed, half a radius up, so it stays in
            // place while the ghost moves on.
            g.savedX = g.width;
            g.savedY = g.height - g.radius;
            break;
         default:
            return;
      }

   }

   /**
    * Drawn in a separate pass after the body so the sparks sit over it; the critical sprite reuses
    * the slash jitter and sits one more radius higher.
    */
   public final void drawOverlayAt(Graphics g, int x, int y) {
      if (this.slashActive) {
         this.slashSprite.draw(g, super.width + x + this.slashOffsetX, super.height + y - super.radius + this.slashOffsetY);
      }

      if (this.burstActive) {
         this.burstSprite.draw(g, this.savedX + x, this.savedY + y - 14);
      }

      if (this.flashActive) {
         this.flashSprite.draw(g, this.savedX + x, this.savedY + y - 14);
      }

      if (this.shotActive) {
         this.shotSprite.draw(g, super.width + x + this.slashOffsetX, super.height + y - super.radius + this.slashOffsetY - super.radius);
      }

   }

   /**
    * Each spark plays once and switches off on reaching its last frame. The critical sprite tests
    * before advancing, so its last frame is still drawn once.
    */
   public final void updateEffects() {
      if (this.slashActive) {
         this.slashSprite.nextFrame();
         if (this.slashSprite.getFrame() == this.slashSprite.getFrameCount() - 1) {
            this.slashActive = false;
         }
      }

      if (this.burstActive) {
         this.burstSprite.nextFrame();
         if (this.burstSprite.getFrame() == this.burstSprite.getFrameCount() - 1) {
            this.burstActive = false;
         }
      }

      if (this.flashActive) {
         this.flashSprite.nextFrame();
         if (this.flashSprite.getFrame() == this.flashSprite.getFrameCount() - 1) {
            this.flashActive = false;
         }
      }

      if (this.shotActive) {
         if (this.shotSprite.getFrame() == this.shotSprite.getFrameCount() - 1) {
            this.shotActive = false;
         }

         this.shotSprite.nextFrame();
      }

      if (this.effectActive) {
         if (this.ghostSprite != null) {
            this.ghostSprite.nextFrame();
         }

         this.effectX += this.effectDir * 5;
         this.effectY += 5;
         if (this.effectY > 240) {
            this.effectActive = false;
         }
      }

   }

   /**
    * Order each frame: sync the animation to the position, resolve incoming hits while alive, run
    * the state behaviour, then steer the orbs.
    */
   public final void update() {
      if (super.visible) {
         if (this.animation != null) {
            this.animation.setPosition(super.width, super.height);
            this.animation.nextFrame();
            Ghost g = this;
            if (super.health > 0) {
               boolean critical = false;
               // While the hero is in a busy move, only states 25 and 27 can hit, and only when
               // the ghost is on screen (20 px extra at the bottom) and on even hero frames. Such
               // hits roll critical above 60 and restart the ghost's animation as a flinch.
               if (Hero.busy) {
                  switch(g.stage.state) {
                     case 25:
                     case 27:
                        if (g.width + MapRenderer.cameraX > 0
                           && g.width + MapRenderer.cameraX < Screen.width
                           && g.height + MapRenderer.cameraY > 0
                           && g.height + MapRenderer.cameraY < Screen.height + 20
                           && g.stage.animation.getFrame() % 2 == 0) {
                           if (FrameClock.random(100) > 60) {
                              g.shotActive = true;
                              g.shotSprite.setFrame(0);
                              ScreenShake.showSprite = true;
                              critical = true;
                           }

                           g.showHitEffect(0);
                           g.animation.setFrame(0);
                           g.takeDamage(g.stage.baseDamage, critical);
                        } 
                        break;
                  }
               } else if (hitTest(g.stage.animation, g.animation)) {
                  if (FrameClock.random(100) > 85) {
                     g.shotActive = true;
                     g.shotSprite.setFrame(0);
                     ScreenShake.showSprite = true;
                     critical = true;
                  }

                  g.showHitEffect(0);
                  g.takeDamage(g.stage.baseDamage, critical);
               }

               // The skill effect is tested independently, so one frame can deal contact and skill
               // damage together, and a skill hit also sets GameData.hitStop to 2.
               if (g.stage.skillEffect != null
                  && g.stage.skillEffect.getX() + MapRenderer.cameraX > 0
                  && g.stage.skillEffect.getX() + MapRenderer.cameraX < Screen.width
                  && hitTest(g.stage.skillEffect, g.animation)
                  && g.stage.skillActive) {
                  if (FrameClock.random(100) > 85) {
                     g.shotActive = true;
                     g.shotSprite.setFrame(0);
                     ScreenShake.showSprite = true;
                     critical = true;
                  }

                  g.showHitEffect(0);
                  GameData.hitStop = 2;
                  g.takeDamage(g.stage.baseDamage, critical);
               }
            }

            g = this;
            if (this.animation != null) {
               switch(g.state) {
                  case 3:
                     // Attack states hit the hero on every frame of overlap and return to idle
                     // state 0 when the animation reaches its last frame.
                     g.tryAttack();
                     if (g.animation.getFrame() >= g.animation.getFrameCount() - 1) {
                        g.setState((byte)0);
                     }
                     break;
                  case 5:
                     if (g.animation.getFrame() >= g.animation.getFrameCount() - 1) {
                        // Once the death animation ends, finished stops drawAt from drawing
                        // anything more.
                        g.finished = true;
                     }
                     break;
                  case 8:
                     g.move(0, -3);
                     break;
                  case 9:
                     g.move(0, 3);
                     break;
                  case 10:
                     g.move(-3, 0);
                     break;
                  case 11:
                     g.move(3, 0);
                     break;
                  case 14:
                     g.move(8, 0);
                     break;
                  case 15:
                     g.tryAttack();
                     if (g.animation.getFrame() >= g.animation.getFrameCount() - 1) {
                        g.setState((byte)0);
                     }
                     break;
                  case 18:
                     g.move(6, 0);
                     // The exit run removes the actor from the game state once x passes 650.
                     if (g.width > 650) {
                        GameState.removeActorsById(g.id);
                     }
               }
            }

            if (this.orbsActive) {
               for(int i = 0; i < this.orbs.length; ++i) {
                  if (this.orbs[i][0][3] == 1) {
                     // The ghost turns to -1 when an orb is to its right and to 1 when it is to
                     // its left, and the orb speeds up by 1 per frame to a cap of 15.
                     if (this.orbs[i][0][0] > super.width) {
                        super.direction = -1;
                        if (this.orbs[i][0][0] < super.width) {
                           this.orbs[i][0][2] = 1;
                        } else if (this.orbs[i][0][2] < 15) {
                           ++this.orbs[i][0][2];
                        }
                     } else if (this.orbs[i][0][0] < super.width) {
                        super.direction = 1;
                        if (this.orbs[i][0][0] > super.width) {
                           this.orbs[i][0][2] = 1;
                        } else if (this.orbs[i][0][2] < 15) {
                           ++this.orbs[i][0][2];
                        }
                     }

                     // pull the orb toward the ghost at its current speed
                     long len = FrameClock.sqrt((this.orbs[i][0][0] - super.width) * (this.orbs[i][0][0] - super.width)
                        + (this.orbs[i][0][1] - super.height) * (this.orbs[i][0][1] - super.height));
                     // Moves the head by speed along the unit vector toward the ghost; for example
                     // an offset of (30, 40) gives length 50, and at speed 5 the step is (-3, -4).
                     long xx = this.orbs[i][0][2] * -(this.orbs[i][0][0] - super.width) / len;
                     long yy = this.orbs[i][0][2] * -(this.orbs[i][0][1] - super.height) / len;
                     this.orbs[i][0][0] = (int)(this.orbs[i][0][0] + xx);
                     this.orbs[i][0][1] = (int)(this.orbs[i][0][1] + yy);
                     // Shifts the trail by one slot so each trail point lags one frame behind the
                     // one before it.
                     this.orbs[i][2][0] = this.orbs[i][1][0];
                     this.orbs[i][2][1] = this.orbs[i][1][1];
                     this.orbs[i][1][0] = this.orbs[i][0][0];
                     this.orbs[i][1][1] = this.orbs[i][0][1];
                     // The orb dies when inRect succeeds for the ghost position against a 30-by-30
                     // box starting 15 px up and left of the head.
                     if (FrameClock.inRect(super.width,
                        super.height,
                        this.orbs[i][0][0] - 15,
                        this.orbs[i][0][1] - 15,
                        30,
                        30)) {
                        this.orbs[i][0][3] = 0;
                     }
                  }
               }
            }

         }
      }
   }

   /**
    * Uses the same collision test as incoming hits, with the ghost as the source; on overlap the
    * hero is knocked back and plays a random attack reaction.
    */
   private void tryAttack() {
      if (hitTest(this.animation, this.stage.animation)) {
         this.stage.knockBack(0);
         this.stage.playRandomAttack();
      }

   }
}
