/*
 * Runs a boss enemy as a per-frame state machine that fights a single hero. update() first checks
 * whether the hero's body, its busy states 25/27 or its skill effect hits the boss, and routes
 * each hit through takeDamage. It then runs the current state's movement or attack and clamps x to
 * the map. setState maps each state number to an animation pair and fires side effects such as
 * death (11) and revealing the health bar (12). updateEffects advances the hit effects and the
 * three projectiles, and drawAt, drawOverlayAt and draw render the body with damage numbers, the
 * effects and the bar. setPlayer must be called before update(), and before any setState(10),
 * because both use player and the sprites built from it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameCanvas;

public final class EnemyNpc extends Sprite {
   private Hero  player;

   /**
    * Walking speed in pixels per frame; the charge in state 4 moves four times this, 8 px at the
    * value 2.
    */
   private int   speed4         = 2;
   private Image hpBarImage;
   private boolean showHpBar;
   /**
    * Health shown while the bar fills after state 12; it grows from 0 until it passes health.
    */
   private int   displayHp      = 0;
   /**
    * Grows by 200 every filling frame, so displayHp rises 200, 600, 1200, ... and the fill speeds
    * up.
    */
   private int   hpBarStep;
   private boolean hpBarAnimating;
   /**
    * Current state number; setState picks the animation for it and update() picks the behaviour.
    */
   private byte  state          = 0;
   /**
    * Frame counter shared by states 0, 1 and 13. It is not reset on entering 13, so the wind-up
    * there can be shorter than six frames.
    */
   private int   attackTimer    = 0;
   /**
    * Counts frames in states 0 and 1; past 600 the boss enters state 9.
    */
   private int   idleTimer      = 0;
   private boolean introPlaying;
   private boolean leftSlashActive;
   private boolean rightSlashActive;
   private boolean bodyHitActive;
   private AnimatedSprite introSprite;
   private AnimatedSprite leftSlashSprite;
   private AnimatedSprite rightSlashSprite;
   private AnimatedSprite bodyHitSprite;
   private AnimatedSprite deadSprite;
   /**
    * Random jitter for introSprite and bodyHitSprite, chosen when a hit effect starts.
    */
   private int   effectOffsetX;
   private int   effectOffsetY;
   /**
    * Anchor of the slash effects, copied from the boss position at hit time so the slash stays put
    * if the boss moves.
    */
   private int   slashX;
   private int   slashY;
   private AnimatedSprite boltSprite;
   private boolean boltActive;
   private int   boltX;
   private int   boltY;
   /**
    * Copied from direction when the bolt spawns; -1 or 1 moves the bolt 10 px per frame.
    */
   private int   boltDirection;
   private AnimatedSprite splashSprite;
   private boolean splashActive;
   private int   splashX;
   private int   splashY;
   private AnimatedSprite bingSprite;
   private boolean bingActive;
   private int   bingX;
   private int   bingY;

   /**
    * Position recorded right after the superclass constructor; state 17 snaps the boss back to it.
    */
   private int   startX;
   private int   startY;

   /**
    * Hero x captured when state 10 starts; state 14 homes in on it.
    */
   private int   targetX;
   /**
    * Half-extents of the detection box. The box is 140 by 80 and centred on the boss, and in
    * states 0 and 1 the hero's 1x1 point inside it starts the charge wind-up.
    */
   private final short[] hitOffsets  = {
      70, 40
   };
   // each row: kind (0 = free, 1 = normal, 2 = critical), x, y, fall speed, amount
   private int[][] damageNumbers;

   /**
    * Loads the boss and projectile sprites and starts at full health 100000, facing left in state
    * 0. setState(0) is safe here because that case never reads player.
    */
   public EnemyNpc(int kind, int ignored, int x, int y) {
      super(kind, -15, x, y);
      this.animation = new AnimatedSprite(Resources.getBoss10SpritePath(), Resources.getBoss10Image());
      this.animation.setPosition(x, y);
      this.bingSprite = new AnimatedSprite("/spritex/bing.sprite", "/spritex/bing.png");
      this.boltSprite = new AnimatedSprite("/spritex/bo.sprite", "/spritex/bo.png");
      this.splashSprite = new AnimatedSprite("/spritex/lei.sprite", "/spritex/lei.png");
      this.splashSprite.setAnimation(2);
      this.hpBarImage = Resources.getBloodIconImage();
      this.health = 100000;
      this.damage = 12;
      this.direction = -1;
      this.startX = this.width;
      this.startY = this.height;
      // Each row's fall speed starts at 8, the value drawAt restores whenever it frees a row.
      this.setState((byte)0);
      this.damageNumbers = new int[10][5];

      for(int i = 0; i < this.damageNumbers.length; ++i) {
         this.damageNumbers[i][3] = 8;
      }
   }

   /**
    * Builds separate sprite instances from the hero's attack and crit sprites, so the boss can
    * play hit effects without changing the hero's own animation.
    */
   public final void setPlayer(Hero player) {
      this.player = player;
      this.introSprite = new AnimatedSprite(this.player.attackSprite1);
      this.leftSlashSprite = new AnimatedSprite(this.player.attackSprite2);
      this.rightSlashSprite = new AnimatedSprite(this.player.attackSprite3);
      this.bodyHitSprite = new AnimatedSprite(this.player.critSprite);
      this.deadSprite = new AnimatedSprite("/spritex/npc_dead.sprite", Resources.getDeadNpcImage());
   }

   /**
    * Draws the body offset from its position, then floats every used damage-number row. The rows
    * already hold screen coordinates from takeDamage, so offsetX and offsetY are not applied to
    * them.
    */
   public final void drawAt(Graphics graphics, int offsetX, int offsetY) {
      if (this.visible) {
         if (this.animation != null) {
            this.animation.draw(graphics, this.width + offsetX, this.height + offsetY);
            if (this.damageNumbers != null) {
               for(int i = 0; i < this.damageNumbers.length; ++i) {
                  if (this.damageNumbers[i][0] != 0) {
                     // Moves up by the current speed and then lowers it. Starting at 8 the rise is
                     // 8+7+...+0 = 36 px over nine frames, after which the speed reaches -1 and
                     // the row is freed.
                     this.damageNumbers[i][2] -= this.damageNumbers[i][3]--;
                     GameScreen.drawNumber(graphics, this.damageNumbers[i][1], this.damageNumbers[i][2] - (this.radius << 1), this.damageNumbers[i][4], this.damageNumbers[i][0]);
                     if (this.damageNumbers[i][3] < 0) {
                        this.damageNumbers[i][0] = 0;
                        this.damageNumbers[i][3] = 8;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Draws the health bar at a fixed place on screen, scaling health 0..100000 to 0..176 px; for
    * example health 50000 gives 88 px. Anchor 20 is TOP|LEFT in MIDP.
    */
   public final void draw(Graphics graphics) {
      if (this.showHpBar) {
         graphics.drawImage(this.hpBarImage, 11, 260, 20);
         graphics.setColor(250, 0, 0);
         int barWidth = this.health * 176 / 100000;
         // While filling, the bar tracks displayHp instead of health until displayHp passes health
         // and is clamped to it.
         if (this.hpBarAnimating) {
            this.hpBarStep += 200;
            this.displayHp += this.hpBarStep;
            if (this.displayHp > this.health) {
               this.displayHp = this.health;
               this.hpBarAnimating = false;
            }

            barWidth = this.displayHp * 176 / 100000;
         }

         graphics.fillRect(23, 270, barWidth, 7);
      }
   }

   /**
    * Animations come in pairs: facing is 1 when direction is negative, so an even index plus
    * facing picks the left- or right-facing version. Nothing changes while animation is null.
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
         case 13:
            this.animation.setAnimation(0 + facing);
            return;
         case 1:
         case 2:
            this.animation.setAnimation(2 + facing);
            return;
         case 3:
         case 8:
         case 9:
            this.animation.setAnimation(4 + facing);
            return;
         case 4:
         case 6:
         case 7:
            this.animation.setAnimation(6 + facing);
            return;
         case 5:
            this.animation.setAnimation(8 + facing);
            return;
         // Jump attack: stores the hero x as the target and picks states 14..17 with randomRange.
         // The recursive call stores that state, then this case overrides the animation with 2 +
         // facing, which was computed before the call.
         case 10:
            this.targetX = this.player.width;
            newState = (byte)FrameClock.randomRange(14, 17);
            this.setState(newState);
            this.animation.setAnimation(2 + facing);
            return;
         // Death: puts every listed entity of type 6 into state 7, hides the bar and calls
         // selectStep(1) on the game.
         case 11:
            for(int i = 0; i < ActorList.entities.size(); ++i) {
               Sprite entity;
               if ((entity = (Sprite)ActorList.entities.elementAt(i)).type == 6) {
                  entity.setState((byte)7);
               }
            }

            this.showHpBar = false;
            unnamed.GameCanvas.game.selectStep(1);
            this.animation.setAnimation(0);
            return;
         // Starts filling the health bar from displayHp.
         case 12:
            this.hpBarAnimating = true;
            this.showHpBar = true;
            return;
         case 17:
            this.direction = -1;
            this.animation.setAnimation(1);
            return;
         case 18:
            GameCanvas.gameWorld.activeScreen.spawnEffect((byte)-20, 430, 272);
            return;
         case 14:
         case 15:
         case 16:
         default:
            return;
         }
      }
   }

   /**
    * Pixel-level overlap test through collidesWith; both the hit checks and the projectile checks
    * use it.
    */
   private static boolean overlaps(AnimatedSprite first, AnimatedSprite second) {
      return first.collidesWith(second, 0, 1, 1);
   }

   /**
    * Shifts the position. In this class width and height hold x and y, as every use of move shows.
    */
   private void move(int dx, int dy) {
      this.width += dx;
      this.height += dy;
   }

   /**
    * Adds 10 times the hero's attack boost and a random spread from randomRange(-100, 101) to the
    * base damage. A critical hit then adds 10..25 percent more. For example, base 500, boost 3 and
    * spread 0 give 530, and a critical roll of 20 makes it 636. attackPower must be at least 1 to
    * index attackBoosts.
    */
   private void takeDamage(int damage, boolean critical) {
      ScreenShake.startShakeX();
      ScreenShake.startShakeY();
      damage += 10 * GameData.attackBoosts[this.player.attackPower - 1] + FrameClock.randomRange(-100, 101);
      if (critical) {
         damage += damage * FrameClock.randomRange(10, 25) / 100;
      }

      this.health -= damage;
      // At zero or below, the boss turns toward the hero and enters the death state; the hit still
      // goes on to record its number.
      if (this.health <= 0) {
         if (this.width < this.player.width) {
            this.direction = 1;
         }

         if (this.width > this.player.width) {
            this.direction = -1;
         }

         this.setState((byte)11);
      }

      // Damage numbers and combos are skipped while a script is playing. Otherwise the hit takes
      // the first free row of damageNumbers; with all 10 rows in use the number is not shown.
      if (!ScriptPlayer.enabled) {
         GameScreen.addCombo();

         for(int i = 0; i < this.damageNumbers.length; ++i) {
            if (this.damageNumbers[i][0] == 0) {
               this.damageNumbers[i][0] = critical ? 2 : 1;
               this.damageNumbers[i][1] = this.width + MapRenderer.cameraX;
               this.damageNumbers[i][2] = Math.abs(this.height + MapRenderer.cameraY - (this.radius << 1));
               this.damageNumbers[i][4] = damage;
               return;
            }
         }
      }

   }

   /**
    * Chooses the effect by the hero's state: states 5, 8, 9, 25 and 27 restart the intro sprite
    * with jitter, and the listed slash states start one slash. Any other state shows nothing.
    */
   private void showHitEffect(int ignored) {
      switch(this.player.state) {
      case 5:
      case 8:
      case 9:
      case 25:
      case 27:
         this.introPlaying = true;
         this.introSprite.setFrame(0);
         this.effectOffsetX = FrameClock.randomRange(-4, 4);
         this.effectOffsetY = FrameClock.randomRange(-12, 2);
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
         // At most one slash plays at a time: a roll for one side is ignored while the other
         // side's slash is active.
         switch(FrameClock.randomRange(0, 2)) {
         case 0:
            if (!this.rightSlashActive) {
               this.leftSlashActive = true;
               this.leftSlashSprite.setAnimation(0);
               this.leftSlashSprite.setFrame(0);
            }
            break;
         case 1:
            if (!this.leftSlashActive) {
               this.rightSlashActive = true;
               this.rightSlashSprite.setAnimation(0);
               this.rightSlashSprite.setFrame(0);
            }
         }

         // The anchor is updated even when no new slash starts, so an active slash jumps to the
         // current position.
         this.slashX = this.width;
         this.slashY = this.height - this.radius;
      default:
      }
   }

   /**
    * Draws active effects relative to the boss or their own anchors. The body-hit effect sits a
    * further radius higher than the intro effect.
    */
   public final void drawOverlayAt(Graphics graphics, int offsetX, int offsetY) {
      if (this.introPlaying) {
         this.introSprite.draw(graphics, this.width + offsetX + this.effectOffsetX, this.height + offsetY - this.radius + this.effectOffsetY);
      }

      if (this.leftSlashActive) {
         this.leftSlashSprite.draw(graphics, this.slashX + offsetX, this.slashY + offsetY - 14);
      }

      if (this.rightSlashActive) {
         this.rightSlashSprite.draw(graphics, this.slashX + offsetX, this.slashY + offsetY - 14);
      }

      if (this.bodyHitActive) {
         this.bodyHitSprite.draw(graphics, this.width + offsetX + this.effectOffsetX, this.height + offsetY - this.radius + this.effectOffsetY - this.radius);
      }

      if (this.boltActive) {
         this.boltSprite.draw(graphics, this.boltX + offsetX, this.boltY + offsetY);
      }

      if (this.splashActive) {
         this.splashSprite.draw(graphics, this.splashX + offsetX, this.splashY + offsetY);
      }

      if (this.bingActive) {
         this.bingSprite.draw(graphics, this.bingX + offsetX, this.bingY + offsetY);
      }

   }

   /**
    * Advances each active effect by one frame and turns off the one-shot effects on their last
    * frame. Projectiles test the hero before moving, so the hero is hit on every frame of overlap.
    */
   public final void updateEffects() {
      if (this.introPlaying) {
         this.introSprite.nextFrame();
         if (this.introSprite.getFrame() == this.introSprite.getFrameCount() - 1) {
            this.introPlaying = false;
         }
      }

      if (this.leftSlashActive) {
         this.leftSlashSprite.nextFrame();
         if (this.leftSlashSprite.getFrame() == this.leftSlashSprite.getFrameCount() - 1) {
            this.leftSlashActive = false;
         }
      }

      if (this.rightSlashActive) {
         this.rightSlashSprite.nextFrame();
         if (this.rightSlashSprite.getFrame() == this.rightSlashSprite.getFrameCount() - 1) {
            this.rightSlashActive = false;
         }
      }

      if (this.bodyHitActive) {
         this.bodyHitSprite.nextFrame();
         if (this.bodyHitSprite.getFrame() == this.bodyHitSprite.getFrameCount() - 1) {
            this.bodyHitActive = false;
         }
      }

      if (this.boltActive) {
         this.attackPlayerIfOverlap(this.boltSprite);
         if (this.boltDirection == -1) {
            this.boltX -= 10;
         } else if (this.boltDirection == 1) {
            this.boltX += 10;
         }

         this.boltSprite.nextFrame();
         this.boltSprite.setPosition(this.boltX, this.boltY);
         // The bolt lives until it is more than 30 px past either map edge; it has no frame limit.
         if (this.boltSprite.getX() < -30 || this.boltSprite.getX() > MapRenderer.mapWidth + 30) {
            this.boltActive = false;
         }
      }

      if (this.splashActive) {
         this.attackPlayerIfOverlap(this.splashSprite);
         this.splashSprite.nextFrame();
         this.splashSprite.setPosition(this.splashX, this.splashY);
         if (this.splashSprite.getFrame() == this.splashSprite.getFrameCount() - 1) {
            this.splashActive = false;
         }
      }

      if (this.bingActive) {
         this.attackPlayerIfOverlap(this.bingSprite);
         this.bingSprite.nextFrame();
         this.bingSprite.setPosition(this.bingX, this.bingY);
         if (this.bingSprite.getFrame() == this.bingSprite.getFrameCount() - 1) {
            this.bingActive = false;
         }
      }

   }

   /**
    * Positions and advances the body animation. Incoming hits are checked only while health is
    * positive, so a dead boss ignores further attacks.
    */
   public final void update() {
      if (this.visible) {
         if (this.animation != null) {
            this.animation.setPosition(this.width, this.height);
            this.animation.nextFrame();
            if (this.health > 0) {
               boolean critical = false;
               if (Hero.busy) {
                  switch(this.player.state) {
                  case 25:
                  case 27:
                     // Busy hero states 25 and 27 hit only while the boss is on screen, with 20 px
                     // of slack below. They hit only on even hero frames, so at most every other
                     // frame, with a critical hit when random(100) > 60.
                     if (this.width + MapRenderer.cameraX > 0 && this.width + MapRenderer.cameraX < Screen.width && this.height + MapRenderer.cameraY > 0 && this.height + MapRenderer.cameraY < Screen.height + 20 && this.player.animation.getFrame() % 2 == 0) {
                        if (FrameClock.random(100) > 60) {
                           this.bodyHitActive = true;
                           this.bodyHitSprite.setFrame(0);
                           ScreenShake.showSprite = true;
                           critical = true;
                        }

                        this.showHitEffect(0);
                        // Restarts the boss animation to show the impact.
                        this.animation.setFrame(0);
                        this.takeDamage(this.player.baseDamage, critical);
                     }
                  default:
                     break;
                  }
               } else if (overlaps(this.player.animation, this.animation)) {
                  if (FrameClock.random(100) > 85) {
                     this.bodyHitActive = true;
                     this.bodyHitSprite.setFrame(0);
                     ScreenShake.showSprite = true;
                     critical = true;
                  }

                  this.showHitEffect(0);
                  this.takeDamage(this.player.baseDamage, critical);
               }

               // The skill effect is checked on its own, so it can add a second hit in the same
               // frame as contact. It must be on screen horizontally and skillActive must be set.
               if (this.player.skillEffect != null && this.player.skillEffect.getX() + MapRenderer.cameraX > 0 && this.player.skillEffect.getX() + MapRenderer.cameraX < Screen.width && overlaps(this.player.skillEffect, this.animation) && this.player.skillActive) {
                  if (FrameClock.random(100) > 85) {
                     this.bodyHitActive = true;
                     this.bodyHitSprite.setFrame(0);
                     ScreenShake.showSprite = true;
                     critical = true;
                  }

                  this.showHitEffect(0);
                  // Sets a 2-frame hit stop in GameData.
                  GameData.hitStop = 2;
                  this.takeDamage(this.player.baseDamage, critical);
               }
            }

            if (this.animation != null) {
               switch(this.state) {
               // Idle: a hero inside the detection box starts the wind-up (13). Otherwise, once
               // attackTimer passes 20 (about every 22 frames), the boss faces the hero and walks
               // (1) with a 65 percent chance or jumps (10).
               case 0:
                  if (FrameClock.rectsIntersect(this.width - this.hitOffsets[0], this.height - this.hitOffsets[1], this.hitOffsets[0] << 1, this.hitOffsets[1] << 1, this.player.width, this.player.height, 1, 1) && !this.player.dying) {
                     if (this.width < this.player.width) {
                        this.direction = 1;
                     }

                     if (this.width > this.player.width) {
                        this.direction = -1;
                     }

                     this.setState((byte)13);
                     break;
                  }

                  if (this.attackTimer++ > 20) {
                     this.attackTimer = 0;
                     if (this.width < this.player.width) {
                        this.direction = 1;
                     }

                     if (this.width > this.player.width) {
                        this.direction = -1;
                     }

                     this.setState(FrameClock.random(100) < 65 ? (byte)1 : (byte)10);
                  }

                  if (this.idleTimer++ > 600) {
                     this.idleTimer = 0;
                     this.setState((byte)9);
                  }
                  break;
               // Walking: the same checks as idle, but the 600-frame timer is tested first, then
               // the boss steps speed4 pixels and clamps to the map.
               case 1:
                  if (this.idleTimer++ > 600) {
                     this.idleTimer = 0;
                     this.setState((byte)9);
                     break;
                  }

                  if (FrameClock.rectsIntersect(this.width - this.hitOffsets[0], this.height - this.hitOffsets[1], this.hitOffsets[0] << 1, this.hitOffsets[1] << 1, this.player.width, this.player.height, 1, 1) && !this.player.dying) {
                     if (this.width < this.player.width) {
                        this.direction = 1;
                     }

                     if (this.width > this.player.width) {
                        this.direction = -1;
                     }

                     this.setState((byte)13);
                     break;
                  }

                  if (this.attackTimer++ > 20) {
                     this.attackTimer = 0;
                     if (this.width < this.player.width) {
                        this.direction = 1;
                     }

                     if (this.width > this.player.width) {
                        this.direction = -1;
                     }

                     this.setState(FrameClock.random(100) < 65 ? (byte)1 : (byte)10);
                  }

                  if (this.direction == -1) {
                     this.move(-this.speed4, 0);
                     if (this.width < 0) {
                        this.width = 0;
                     }
                     break;
                  }

                  if (this.direction == 1) {
                     this.move(this.speed4, 0);
                     if (this.width > MapRenderer.mapWidth) {
                        this.width = MapRenderer.mapWidth;
                     }
                  }
                  break;
               // Rises 4 px per frame until y is 192 or less, then returns to idle.
               case 2:
                  if (this.height > 192) {
                     this.move(0, -4);
                     break;
                  }

                  this.setState((byte)0);
                  break;
               // Charge: moves 4 * speed4 per frame until the animation ends and damages the hero
               // on every overlapping frame.
               case 4:
                  if (this.direction == -1) {
                     this.move(-this.speed4 << 2, 0);
                     if (this.width < 0) {
                        this.width = 0;
                     }
                  } else if (this.direction == 1) {
                     this.move(this.speed4 << 2, 0);
                     if (this.width > MapRenderer.mapWidth) {
                        this.width = MapRenderer.mapWidth;
                     }
                  }

                  if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                     this.setState((byte)0);
                  }

                  if (overlaps(this.animation, this.player.animation)) {
                     this.player.takeHit(this.damage);
                     this.player.playRandomAttack();
                  }
                  break;
               // When the animation ends, hides the boss and removes listed entities with the same
               // id; any exception from the removal is caught and the message is left unused.
               case 5:
                  if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                     this.visible = false;
                     int id = this.id;

                     try {
                        for(int i = 0; i < ActorList.entities.size(); ++i) {
                           if (id == ((Sprite)ActorList.entities.elementAt(i)).id) {
                              ActorList.entities.removeElementAt(i);
                           }
                        }
                     } catch (Exception e) {
                        String message = "删除角色出错";
                     }
                  }
                  break;
               // On animation frame 5, spawns the bing effect 40 px ahead on the side the boss
               // faces, at y 272; when the animation ends, goes to state 2.
               case 6:
                  if (this.animation.getFrame() == 5) {
                     this.bingActive = true;
                     int facing = 0;
                     this.bingX = this.width + 40;
                     this.bingY = 272;
                     if (this.direction < 0) {
                        facing = 1;
                        this.bingX = this.width - 40;
                     }

                     this.bingSprite.setAnimation(facing);
                  }

                  if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                     this.setState((byte)2);
                  }
                  break;
               // The same spawn rule as state 6 for the bolt, which also copies direction so it
               // keeps flying that way.
               case 7:
                  if (this.animation.getFrame() == 5) {
                     this.boltActive = true;
                     int facing = 0;
                     this.boltX = this.width + 40;
                     this.boltY = 272;
                     if (this.direction < 0) {
                        facing = 1;
                        this.boltX = this.width - 40;
                     }

                     this.boltDirection = this.direction;
                     this.boltSprite.setAnimation(facing);
                  }

                  if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                     this.setState((byte)2);
                  }
                  break;
               // On frame 9, drops a splash at the hero's current x. At the end of the animation,
               // 70 percent of rolls go to state 2 and the rest repeat state 8.
               case 8:
                  if (this.animation.getFrame() == 9) {
                     this.splashActive = true;
                     this.splashX = this.player.width;
                     this.splashY = 272;
                  }

                  if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                     this.setState(FrameClock.random(100) < 70 ? (byte)2 : (byte)8);
                  }
                  break;
               // When the animation ends, spawns two type-6 items at x 160 and 320, y 272, then
               // returns to idle.
               case 9:
                  if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                     GameCanvas.gameWorld.activeScreen.spawnItem((byte)6, 160, 272);
                     GameCanvas.gameWorld.activeScreen.spawnItem((byte)6, 320, 272);
                     this.setState((byte)0);
                  }
                  break;
               // Wind-up: charges once attackTimer passes 5.
               case 13:
                  if (this.attackTimer++ > 5) {
                     this.attackTimer = 0;
                     this.setState((byte)4);
                  }
                  break;
               // Closes to within 50 px of targetX at 5 px per frame, drops to y 272 at 4 px per
               // frame, faces the target and starts state 6.
               case 14:
                  if (this.width < this.targetX - 50) {
                     this.move(5, 0);
                     break;
                  }

                  if (this.width > this.targetX + 50) {
                     this.move(-5, 0);
                     break;
                  }

                  if (this.height < 272) {
                     this.move(0, 4);
                     break;
                  }

                  if (this.width < this.targetX) {
                     this.direction = 1;
                  }

                  if (this.width > this.targetX) {
                     this.direction = -1;
                  }

                  this.setState((byte)6);
                  break;
               // Moves toward the nearer map edge until within 50 px of it, with direction set
               // toward the centre. It then drops to y 272 and fires the bolt (7).
               case 15:
                  if (this.width <= MapRenderer.mapWidth / 2 && this.width > 50) {
                     this.direction = 1;
                     this.move(-4, 0);
                     break;
                  }

                  if (this.width > MapRenderer.mapWidth / 2 && this.width < MapRenderer.mapWidth - 50) {
                     this.direction = -1;
                     this.move(4, 0);
                     break;
                  }

                  if (this.height < 272) {
                     this.move(0, 4);
                     break;
                  }

                  this.setState((byte)7);
                  break;
               // Centres on the map within 5 px, faces the hero and starts state 8.
               case 16:
                  if (this.width <= MapRenderer.mapWidth / 2 - 5) {
                     this.move(4, 0);
                     break;
                  }

                  if (this.width > MapRenderer.mapWidth / 2 + 5) {
                     this.move(-4, 0);
                     break;
                  }

                  if (this.width < this.player.width) {
                     this.direction = 1;
                  }

                  if (this.width > this.player.width) {
                     this.direction = -1;
                  }

                  this.setState((byte)8);
                  break;
               // Pins the boss to its start position each frame for as long as it stays in this
               // state.
               case 17:
                  this.width = this.startX;
                  this.height = this.startY;
                  break;
               default:
                  break;
               }
            }

            // Final clamp so that no state leaves x outside 0..mapWidth.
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
    * Knocks the hero back by this boss's damage (12) and starts the crit effect whenever the given
    * effect overlaps the hero.
    */
   private void attackPlayerIfOverlap(AnimatedSprite effect) {
      if (overlaps(effect, this.player.animation)) {
         this.player.knockBack(this.damage);
         this.player.startCritEffect();
      }
   }
}
