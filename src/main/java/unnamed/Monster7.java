package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameCanvas;

public final class Monster7 extends Sprite {
   private Player2 player;
   private boolean active;
   private int spawnX;
   private int spawnY;
   private int idleTimer = 0;
   private boolean spawned = false;
   private byte state = 0;
   private int stuckTimer = 0;
   private int stateTimer = 0;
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
   private int hitOffsetX;
   private int hitOffsetY;
   private int slashX;
   private int slashY;
   private AnimatedSprite fireball;
   private boolean fireballOn;
   private int fireballX;
   private int fireballY;
   private int fireballDir;
   // [0] left edge, [1] y, [2] width
   private final int[] patrolRange = new int[3];
   private final short[] attackBox = new short[]{90, 25};
   private final short[] detectBox = new short[]{65, 20};
   // each slot: [0] kind (0 free, 1 normal, 2 critical), [1] x, [2] y, [3] rise step, [4] amount
   private int[][] damageNumbers;

   public Monster7(int id, int type, int x, int y) {
      super(id, type, x, y);
      this.animation = new AnimatedSprite(SpriteCache.getMonster5SpritePath(), SpriteCache.getMonster5Image());
      this.animation.setPosition(x, y);
      this.health = 22000;
      this.speed = 3;
      this.direction = -1;
      this.spawnX = this.width;
      this.spawnY = this.height;
      this.setState((byte)0);
      this.patrolRange[0] = this.width - 35;
      this.patrolRange[1] = this.height;
      this.patrolRange[2] = 70;
      this.damageNumbers = new int[10][5];

      for(int i = 0; i < this.damageNumbers.length; ++i) {
         this.damageNumbers[i][3] = 8;
      }

   }

   public final void setPlayer(Player2 player) {
      this.player = player;
      this.hitEffect = new AnimatedSprite(this.player.hitSprite);
      this.slashEffect = new AnimatedSprite(this.player.stabSprite);
      this.pierceEffect = new AnimatedSprite(this.player.runSprite);
      this.shootEffect = new AnimatedSprite(this.player.deathSprite);
      this.deathEffect = new AnimatedSprite("/spritex/npc_dead.sprite", SpriteCache.getDeadNpcImage());
      this.fireball = new AnimatedSprite("/spritex/fire.sprite", SpriteCache.getFireImage());
   }

   public final void drawAt(Graphics g, int offsetX, int offsetY) {
      if (this.visible) {
         if (this.spawned) {
            if (this.animation != null && !this.dying) {
               this.animation.drawAt(g, offsetX + this.width, offsetY + this.height);
               if (this.damageNumbers != null) {
                  for(int i = 0; i < this.damageNumbers.length; ++i) {
                     if (this.damageNumbers[i][0] != 0) {
                        this.damageNumbers[i][2] -= this.damageNumbers[i][3]--;
                        EffectRenderer.drawDamage(g, this.damageNumbers[i][1], this.damageNumbers[i][2] - (this.radius << 1), this.damageNumbers[i][4], this.damageNumbers[i][0]);
                        if (this.damageNumbers[i][3] < 0) {
                           this.damageNumbers[i][0] = 0;
                           this.damageNumbers[i][3] = 8;
                        }
                     }
                  }
               }
            }

            if (this.dying) {
               this.deathEffect.drawAt(g, offsetX + this.width, offsetY + this.height);
            }

         }
      }
   }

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

   private static boolean overlaps(AnimatedSprite first, AnimatedSprite second) {
      return first.collidesWith(second, 0, 1, 1);
   }

   private void wander(int dx, int dy) {
      if (Random.tick % 2 == 0) {
         this.width += dx;
         this.height += dy;
      }

   }

   private void takeDamage(int baseDamage, boolean critical) {
      Battle.cancelCombo();
      Battle.resetHitCount();
      int totalDamage = baseDamage + 10 * Stage.damageScale[this.player.level - 1] + Random.randomRange(-100, 101);
      if (critical) {
         totalDamage += totalDamage * Random.randomRange(10, 25) / 100;
      }

      this.health -= totalDamage;
      if (this.health <= 0) {
         this.setState((byte)7);
      }

      if (!Game.paused) {
         EffectRenderer.clear();

         for(int i = 0; i < this.damageNumbers.length; ++i) {
            if (this.damageNumbers[i][0] == 0) {
               this.damageNumbers[i][0] = critical ? 2 : 1;
               this.damageNumbers[i][1] = this.width + Camera.cameraX;
               this.damageNumbers[i][2] = Math.abs(this.height + Camera.cameraY - (this.radius << 1));
               this.damageNumbers[i][4] = totalDamage;
               break;
            }
         }

      }
   }

   private void startAttack(int facing) {
      switch(this.player.state) {
      case 5:
      case 8:
      case 9:
      case 25:
      case 27:
         this.hitEffectOn = true;
         this.hitEffect.setFrame(0);
         this.hitOffsetX = Random.randomRange(-4, 4);
         this.hitOffsetY = Random.randomRange(-12, 2);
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
         switch(Random.randomRange(0, 2)) {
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

         this.slashX = this.width;
         this.slashY = this.height - this.radius;
         break;
      default:
      }
   }

   public final void drawOverlayAt(Graphics g, int offsetX, int offsetY) {
      if (this.hitEffectOn) {
         this.hitEffect.drawAt(g, offsetX + this.width + this.hitOffsetX, offsetY + this.height + this.hitOffsetY - this.radius);
      }

      if (this.slashOn) {
         this.slashEffect.drawAt(g, offsetX + this.slashX, offsetY + this.slashY - 14);
      }

      if (this.pierceOn) {
         this.pierceEffect.drawAt(g, offsetX + this.slashX, offsetY + this.slashY - 14);
      }

      if (this.shootOn) {
         this.shootEffect.drawAt(g, offsetX + this.width + this.hitOffsetX, offsetY + this.height + this.hitOffsetY - this.radius - this.radius);
      }

      if (this.fireballOn) {
         this.fireball.drawAt(g, offsetX + this.fireballX, offsetY + this.fireballY);
      }

   }

   public final void reset() {
      if (this.hitEffectOn) {
         this.hitEffect.nextFrame();
         if (this.hitEffect.getFrame() == this.hitEffect.frameCount() - 1) {
            this.hitEffectOn = false;
         }
      }

      if (this.slashOn) {
         this.slashEffect.nextFrame();
         if (this.slashEffect.getFrame() == this.slashEffect.frameCount() - 1) {
            this.slashOn = false;
         }
      }

      if (this.pierceOn) {
         this.pierceEffect.nextFrame();
         if (this.pierceEffect.getFrame() == this.pierceEffect.frameCount() - 1) {
            this.pierceOn = false;
         }
      }

      if (this.shootOn) {
         if (this.shootEffect.getFrame() == this.shootEffect.frameCount() - 1) {
            this.shootOn = false;
         }

         this.shootEffect.nextFrame();
      }

      if (this.fireballOn) {
         if (this.fireballDir == -1) {
            this.fireballX -= 8;
         } else if (this.fireballDir == 1) {
            this.fireballX += 8;
         }

         this.fireball.nextFrame();
         this.fireball.setPosition(this.fireballX, this.fireballY);
         if (overlaps(this.fireball, this.player.animation)) {
            this.player.knockBack(this.speed << 1);
            this.player.resetHitState();
         }

         if (this.fireball.getX() < -30 || this.fireball.getX() > Camera.viewWidth + 30) {
            this.fireballOn = false;
         }
      }

   }

   public final void update() {
      if (!this.visible) {
         if (++this.idleTimer > 500) {
            this.health = 22000;
            this.idleTimer = 0;
            this.width = this.spawnX;
            this.height = this.spawnY;
            this.spawned = false;
            this.visible = true;
         }

      } else {
         if (!this.spawned && this.state != -2) {
            this.spawned = true;
            this.setState((byte)8);
         } else if (this.animation != null) {
            this.animation.setPosition(this.width, this.height);
            this.animation.nextFrame();
            switch(this.state) {
            case 0:
            case 9:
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
               if (isWalkable(this.width, this.height)) {
                  if (this.direction == -1) {
                     if (!isWalkable(this.width - this.radius, this.height) && !isHazard(this.width - this.radius, this.height)) {
                        this.setState((byte)10);
                     }
                  } else if (!isWalkable(this.width + this.radius, this.height) && !isHazard(this.width - this.radius, this.height)) {
                     this.setState((byte)10);
                  }
               }
            }

            if (this.dying) {
               this.deathEffect.nextFrame();
               this.deathEffect.setPosition(this.width, this.height - 3);
               if (this.deathEffect.getFrame() == 2) {
                  if (Stage.stageTriggers[Stage.stageTriggers.length - 1][0] == 8 && Stage.stageTriggers[Stage.stageTriggers.length - 1][3] < Stage.stageTriggers[Stage.stageTriggers.length - 1][2]) {
                     Stage.stageTriggers[Stage.stageTriggers.length - 1][3]++;
                     if (Stage.stageTriggers[Stage.stageTriggers.length - 1][3] == Stage.stageTriggers[Stage.stageTriggers.length - 1][2]) {
                        Stage.stageTriggers[Stage.stageTriggers.length - 1][1] = 1;
                     }
                  }

                  int roll = Random.randomRange(0, 100);
                  if (roll < 80) {
                     int dropCount = Random.randomRange(2, 4);

                     for(int i = 0; i < dropCount; ++i) {
                        GameCanvas.gameWorld.particles.spawn((byte)30, this.width, this.height, (byte)0, -this.direction);
                     }
                  } else if (roll < 95) {
                     GameCanvas.gameWorld.particles.spawn((byte)30, this.width, this.height, Random.randomRange(0, 100) < 50 ? (byte)3 : (byte)4, -this.direction);
                  } else {
                     switch(Random.nextInt(5)) {
                     case 0:
                        GameCanvas.gameWorld.particles.spawn((byte)30, this.width, this.height, (byte)5, -this.direction);
                        break;
                     case 1:
                        GameCanvas.gameWorld.particles.spawn((byte)30, this.width, this.height, (byte)6, -this.direction);
                        break;
                     case 2:
                        GameCanvas.gameWorld.particles.spawn((byte)30, this.width, this.height, (byte)7, -this.direction);
                        break;
                     case 3:
                        GameCanvas.gameWorld.particles.spawn((byte)30, this.width, this.height, (byte)8, -this.direction);
                        break;
                     case 4:
                        GameCanvas.gameWorld.particles.spawn((byte)30, this.width, this.height, (byte)9, -this.direction);
                     }
                  }

                  int extraCount = Random.randomRange(1, 3);

                  for(int i = 0; i < extraCount; ++i) {
                     GameCanvas.gameWorld.particles.spawn((byte)30, this.width, this.height, (byte)1, -this.direction);
                  }
               }

               if (this.deathEffect.getFrame() >= this.deathEffect.frameCount() - 1) {
                  this.dying = false;
                  this.deathEffect.setFrame(0);
                  this.idleTimer = 0;
                  this.visible = false;
                  this.active = false;
                  if (Camera.stageId == 46) {
                     int ownId = this.id;

                     try {
                        for(int i = 0; i < EntityList.entities.size(); ++i) {
                           if (ownId == ((Sprite)EntityList.entities.elementAt(i)).id) {
                              EntityList.entities.removeElementAt(i);
                           }
                        }
                     } catch (Exception e) {
                        String message = "删除角色出错";
                     }
                  }
               }
            }

            if (this.health > 0 && this.spawned) {
               boolean critical = false;
               int facing = 0;
               if (Player2.mobile) {
                  if (this.width > this.player.width) {
                     this.direction = -1;
                  } else {
                     facing = 1;
                     this.direction = 1;
                  }

                  switch(this.player.state) {
                  case 25:
                  case 27:
                     if (this.width + Camera.cameraX > 0 && this.width + Camera.cameraX < Screen.width && this.height + Camera.cameraY > 0 && this.height + Camera.cameraY < Screen.height + 20 && this.player.animation.getFrame() % 2 == 0) {
                        if (Random.nextInt(100) > 60) {
                           this.shootOn = true;
                           this.shootEffect.setFrame(0);
                           Battle.attacking = true;
                           critical = true;
                        }

                        this.startAttack(facing);
                        this.animation.setFrame(0);
                        this.takeDamage(this.player.attackPower, critical);
                     }
                  }
               } else if (overlaps(this.player.animation, this.animation)) {
                  if (this.width > this.player.width) {
                     this.direction = -1;
                  } else {
                     facing = 1;
                     this.direction = 1;
                  }

                  if (Random.nextInt(100) > 85) {
                     this.shootOn = true;
                     this.shootEffect.setFrame(0);
                     Battle.attacking = true;
                     critical = true;
                  }

                  this.startAttack(facing);
                  this.takeDamage(this.player.attackPower, critical);
               }

               if (this.player.projectileSprite != null && this.player.projectileSprite.getX() + Camera.cameraX > 0 && this.player.projectileSprite.getX() + Camera.cameraX < Screen.width && overlaps(this.player.projectileSprite, this.animation) && this.player.attackable) {
                  if (Random.nextInt(100) > 85) {
                     this.shootOn = true;
                     this.shootEffect.setFrame(0);
                     Battle.attacking = true;
                     critical = true;
                  }

                  this.startAttack(facing);
                  Stage.mode = 2;
                  this.takeDamage(this.player.attackPower, critical);
               }
            }

            if (this.animation != null) {
               switch(this.state) {
               case 0:
                  if (Random.rectsOverlap(this.width - this.detectBox[0], this.height - this.detectBox[1], this.detectBox[0] << 1, this.detectBox[1] << 1, this.player.width, this.player.height, 1, 1) && !this.player.dying) {
                     if (this.width < this.player.width) {
                        this.direction = 1;
                     }

                     if (this.width > this.player.width) {
                        this.direction = -1;
                     }

                     this.setState((byte)4);
                  } else if (Random.pointInRect(this.player.width, this.player.height, this.width - this.attackBox[0], this.height - this.attackBox[1], this.attackBox[0] << 1, this.attackBox[1] << 1)) {
                     if (this.width < this.player.width) {
                        this.direction = 1;
                     }

                     if (this.width > this.player.width) {
                        this.direction = -1;
                     }

                     this.setState((byte)2);
                  } else if (this.stuckTimer++ > 100) {
                     this.stuckTimer = 0;
                     this.direction = Random.nextInt(100) < 50 ? -1 : 1;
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
               case 1:
                  if (this.direction == -1) {
                     this.wander(-1, 0);
                     if (Random.pointInRect(this.player.width, this.player.height, this.width - this.attackBox[0], this.height - this.attackBox[1], this.attackBox[0] << 1, this.attackBox[1] << 1)) {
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
                     if (Random.pointInRect(this.player.width, this.player.height, this.width - this.attackBox[0], this.height - this.attackBox[1], this.attackBox[0] << 1, this.attackBox[1] << 1)) {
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

                     if (this.width > Camera.viewWidth) {
                        this.width = Camera.viewWidth;
                     }
                  }
                  break;
               case 2:
                  if (this.direction == -1) {
                     if (!Random.rectsOverlap(this.width - this.detectBox[0], this.height - this.detectBox[1], this.detectBox[0] << 1, this.detectBox[1] << 1, this.player.width, this.player.height, 1, 1)) {
                        this.wander(-1, 0);
                     }

                     if (this.patrolRange[0] - this.width < 50) {
                        if (!Random.rectsOverlap(this.width - this.attackBox[0], this.height - this.attackBox[1], this.attackBox[0] << 1, this.attackBox[1] << 1, this.player.width, this.player.height, 1, 1)) {
                           this.setState((byte)0);
                        } else if (Random.rectsOverlap(this.width - this.detectBox[0], this.height - this.detectBox[1], this.detectBox[0] << 1, this.detectBox[1] << 1, this.player.width, this.player.height, 1, 1) && !this.player.dying) {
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
                     if (!Random.rectsOverlap(this.width - this.detectBox[0], this.height - this.detectBox[1], this.detectBox[0] << 1, this.detectBox[1] << 1, this.player.width, this.player.height, 1, 1)) {
                        this.wander(1, 0);
                     }

                     if (this.width - (this.patrolRange[0] + this.patrolRange[2]) < 50) {
                        if (!Random.rectsOverlap(this.width - this.attackBox[0], this.height - this.attackBox[1], this.attackBox[0] << 1, this.attackBox[1] << 1, this.player.width, this.player.height, 1, 1)) {
                           this.setState((byte)0);
                        } else if (Random.rectsOverlap(this.width - this.detectBox[0], this.height - this.detectBox[1], this.detectBox[0] << 1, this.detectBox[1] << 1, this.player.width, this.player.height, 1, 1) && !this.player.dying) {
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
               case 3:
                  if (overlaps(this.animation, this.player.animation)) {
                     this.player.takeHit(this.speed);
                     this.player.stagger();
                  }

                  if (this.animation.getFrame() >= this.animation.frameCount() - 1) {
                     this.setState((byte)0);
                  }
                  break;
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
                     int fireballFacing = 0;
                     this.fireballX = this.width + 43;
                     if (this.direction < 0) {
                        fireballFacing = 1;
                        this.fireballX = this.width - 43;
                     }

                     this.fireballY = this.height - 15;
                     this.fireball.setAnimation(fireballFacing);
                  }

                  if (this.animation.getFrame() >= this.animation.frameCount() - 1) {
                     this.setState((byte)0);
                  }
                  break;
               case 6:
                  ++this.stateTimer;
                  if (this.stateTimer > 20) {
                     this.stateTimer = 0;
                     this.setState((byte)5);
                  }
                  break;
               case 7:
                  if (this.animation.getFrame() >= this.animation.frameCount() - 1) {
                     this.dying = true;
                  }
                  break;
               case 8:
                  if (this.animation.getFrame() >= this.animation.frameCount() - 1) {
                     this.setState((byte)0);
                  }
                  break;
               case 9:
                  if (this.stuckTimer++ > 60) {
                     this.stuckTimer = 0;
                     this.setState((byte)0);
                  }
                  break;
               case 10:
                  if (Random.rectsOverlap(this.width - this.detectBox[0], this.height - this.detectBox[1], this.detectBox[0] << 1, this.detectBox[1] << 1, this.player.width, this.player.height, 1, 1) && !this.player.dying) {
                     if (this.width < this.player.width) {
                        this.direction = 1;
                     }

                     if (this.width > this.player.width) {
                        this.direction = -1;
                     }

                     this.setState((byte)4);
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
