/*
 * Drives one object per instance, chosen by kind: a bouncing coin (0), a soul that homes in on the
 * hero with a three-point trail (1), a leaping object that knocks the hero back on contact (2),
 * and item drops (3 to 10) that bob, blink and expire. setMode loads the images or animation and
 * start values, setTarget supplies the hero, then update moves the object once per call and drawAt
 * renders it shifted by the given offset. The inherited width and height fields serve as the x and
 * y position throughout. On reaching the hero, coins, souls and items apply their reward and
 * delete themselves from ActorList.entities.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameCanvas;

public final class Monster3 extends Sprite {
   /**
    * Selects the behaviour in drawAt and update; -1 does nothing but still runs the pickup test.
    * setMode does not set it.
    */
   public byte kind = -1;
   /**
    * For kind 0: index 0 is the bounce stage, index 1 the horizontal step per frame.
    */
   private int[] phase = new int[2];
   /**
    * For kind 1: the last three positions, newest at index 0, each drawn with the frame of the
    * same index.
    */
   private int[][] trail = new int[3][2];
   private Hero target;
   /**
    * Frames a soul waits before homing: starting from 10 it idles for 11 update calls.
    */
   private int cooldown = 10;
   private Image[] frames;
   /**
    * Homing speed for kind 1, growing by one per frame up to 15.
    */
   private int speed3;
   /**
    * Vertical speed for the coin and the item bob; rising stages subtract it from height and
    * falling stages add it.
    */
   private int velocity = 10;
   /**
    * Frames spent hovering for the coin and items, leading to removal past 150; kind 2 instead
    * uses it as its jump stage, 0 rising and 1 falling.
    */
   private int age;
   /**
    * Kind 2 vertical speed: starts at 15 upward, counts down to 0, then falls, speeding up to 15.
    */
   private int jumpVelocity = 15;
   private int horizontalSpeed = 4;
   /**
    * Blink toggle for the last stretch of hovering; drawAt hides items and the coin while it is
    * false.
    */
   private boolean visible2 = true;
   /**
    * Bob direction: true while velocity climbs toward 2, false while it drops toward -2.
    */
   private boolean flipDirection;

    public Monster3(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    /**
     * Clears animation first, so mode 1 and the default leave it null and update skips animation
     * stepping for them.
     */
    public final void setMode(int mode) {
        this.animation = null;
        
        switch (mode) {
            case 1: // soul
               this.frames = Resources.getSoulImages();
               // A random offset spreads out souls that start at the same spot; all three trail
               // points start there, so the images stack until it moves.
               this.width += FrameClock.randomRange(-10, 11);
               this.height += FrameClock.randomRange(-12, 1);
               this.trail[0][0] = this.width;
               this.trail[0][1] = this.height;
               this.trail[1][0] = this.trail[0][0];
               this.trail[1][1] = this.trail[0][1];
               this.trail[2][0] = this.trail[1][0];
               this.trail[2][1] = this.trail[1][1];
               break;
    
            case 2: // fu
               this.animation = new AnimatedSprite("/spritex/fu.sprite", Resources.getFuImage());
               this.animation.setPosition(this.width, this.height);
               break;
    
            case 0: // gold
               this.animation = new AnimatedSprite("/spritex/gold.sprite", Resources.getGoldImage());
               this.animation.setPosition(this.width, this.height);
               // A random horizontal step and launch speed give each coin its own arc.
               this.phase[1] = FrameClock.randomRange(1, 6);
               this.velocity = FrameClock.randomRange(8, 15);
               break;
    
            default:
               this.velocity = 0;
               break;
         }

    }

    /**
     * Must be called before update, because the pickup test at its end reads target for every
     * kind.
     */
    public final void setTarget(Hero hero) {
        this.target = hero;
    }

    public final void drawAt(Graphics g, int x, int y) {
        // Items (kinds above 2) are skipped entirely while the blink toggle is off; kind 0 checks
        // visible2 itself below.
        if (this.kind > 2 && !this.visible2) {
            return; // items blink before they disappear
        }
        switch (this.kind) {
            case -1:
            default:
               break;
            case 0:
               if (this.animation != null && this.visible2) {
                  this.animation.draw(g, this.width + x, this.height + y - 10);
               }
               break;
            case 1:
               // Draws the oldest trail point first, so frames[0] at the newest point ends on top;
               // frames must have at most the three entries trail has.
               if (this.frames[0] != null) {
                  for (int i = this.frames.length - 1; i >= 0; i--) {
                     g.drawImage(this.frames[i], this.trail[i][0] + x, this.trail[i][1] + y - 15, 3);
                  }
               }
               break;
            case 2:
               if (this.animation != null) {
                  this.animation.draw(g, this.width + x, this.height + y);
               }
               break;
            case 3:
               // Anchor 33 is bottom-centre, so the icon stands on the position. Kinds map to icon
               // slots 1, 3, 7, 8, 9, 10, 11 and 6; from kind 5 on, the slot matches the
               // itemCounts row its pickup changes.
               g.drawImage(GameCanvas.gameWorld.gameScreen.itemIcons[1], this.width + x, this.height + y, 33);
               break;
            case 4:
               g.drawImage(GameCanvas.gameWorld.gameScreen.itemIcons[3], this.width + x, this.height + y, 33);
               break;
            case 5:
               g.drawImage(GameCanvas.gameWorld.gameScreen.itemIcons[7], this.width + x, this.height + y, 33);
               break;
            case 6:
               g.drawImage(GameCanvas.gameWorld.gameScreen.itemIcons[8], this.width + x, this.height + y, 33);
               break;
            case 7:
               g.drawImage(GameCanvas.gameWorld.gameScreen.itemIcons[9], this.width + x, this.height + y, 33);
               break;
            case 8:
               g.drawImage(GameCanvas.gameWorld.gameScreen.itemIcons[10], this.width + x, this.height + y, 33);
               break;
            case 9:
               g.drawImage(GameCanvas.gameWorld.gameScreen.itemIcons[11], this.width + x, this.height + y, 33);
               break;
            case 10:
               g.drawImage(GameCanvas.gameWorld.gameScreen.itemIcons[6], this.width + x, this.height + y, 33);
         }

    }

    public final void update() {
        if (!this.visible) {
            return;
        }
        
        // The animation is placed at the position from before this frame's move.
        if (this.animation != null) {
            this.animation.nextFrame();
            this.animation.setPosition(this.width, this.height);
        }
        
        switch (this.kind) {
            case -1:
               break;
            case 0:
               if (this.animation != null) {
                  // Horizontal drift runs only during the six bounce stages; once hovering the
                  // coin stays in place.
                  if (this.phase[0] <= 5) {
                     this.width += this.phase[1] * this.direction;
                  }
    
                  // Stages 0, 2 and 4 rise while velocity counts down; 1, 3 and 5 fall with
                  // velocity rising until isWalkable holds at the position. Landings set the next
                  // launch speed to 6, then 4, then 0, so each bounce is lower.
                  switch (this.phase[0]) {
                     case 0:
                        if (this.velocity > 0) {
                           this.velocity--;
                           this.height -= this.velocity;
                        } else {
                           this.phase[0]++;
                        }
                        break;
                     case 1:
                        if (isWalkable(this.width, this.height)) {
                           // Snaps height down to a multiple of 16, e.g. 37 / 16 = 2, and 2 << 4 =
                           // 32.
                           this.height = this.height / 16 << 4;
                           this.phase[0]++;
                           // A landing at the capped speed of 15 restarts the sequence from stage
                           // 0 with launch speed 15.
                           if (this.velocity >= 15) {
                              this.phase[0] = 0;
                              this.velocity = 15;
                              return;
                           }
    
                           this.velocity = 6;
                        } else {
                           this.velocity++;
                           this.height += this.velocity;
                        }
                        break;
                     case 2:
                        if (this.velocity > 0) {
                           this.velocity--;
                           this.height -= this.velocity;
                        } else {
                           this.phase[0]++;
                        }
                        break;
                     case 3:
                        if (isWalkable(this.width, this.height)) {
                           this.height = this.height / 16 << 4;
                           this.phase[0]++;
                           if (this.velocity >= 15) {
                              this.phase[0] = 0;
                              this.velocity = 15;
                              return;
                           }
    
                           this.velocity = 4;
                        } else {
                           this.velocity++;
                           this.height += this.velocity;
                        }
                        break;
                     case 4:
                        if (this.velocity > 0) {
                           this.velocity--;
                           this.height -= this.velocity;
                        } else {
                           this.phase[0]++;
                        }
                        break;
                     case 5:
                        if (isWalkable(this.width, this.height)) {
                           this.height = this.height / 16 << 4;
                           this.phase[0]++;
                           if (this.velocity >= 15) {
                              this.phase[0] = 0;
                              this.velocity = 15;
                              return;
                           }
    
                           this.velocity = 0;
                        } else {
                           this.velocity++;
                           this.height += this.velocity;
                        }
                        break;
                     default:
                        // Stage 6 onward: velocity swings between -2 and 2 and is added to height,
                        // a small bob. From 0 with flipDirection false it runs -1, -2 (flip), -1,
                        // 0, 1, 2 (flip), and so on.
                        if (this.flipDirection) {
                           this.velocity++;
                           if (this.velocity > 1) {
                              this.flipDirection = false;
                           }
                        } else {
                           this.velocity--;
                           if (this.velocity < -1) {
                              this.flipDirection = true;
                           }
                        }

                        this.height += this.velocity;
                        // age is compared before it grows, so removal comes on the call where age
                        // was 151. After age 120, every third FrameClock tick toggles visible2,
                        // making the coin blink.
                        if (this.age++ > 150) {
                           this.visible = false;
                           removeById(this.id);
                        }
    
                        if (this.age > 120 && FrameClock.ticks % 3 == 0) {
                           this.visible2 = !this.visible2;
                        }
                  }
    
                  // Caps the speed at 15 after every stage.
                  if (this.velocity > 15) {
                     this.velocity = 15;
                  }
    
                  // Reverses when isWalkable holds one tile (16 px) ahead and one tile up, or when
                  // the coin leaves the map sideways.
                  if (this.direction < 0) {
                     if (isWalkable(this.width - 16, this.height - 16)) {
                        this.direction = -this.direction;
                     }
    
                     if (this.width < 0) {
                        this.direction = -this.direction;
                     }
                  } else {
                     if (isWalkable(this.width + 16, this.height - 16)) {
                        this.direction = -this.direction;
                     }
    
                     if (this.width > MapRenderer.mapWidth) {
                        this.direction = -this.direction;
                     }
                  }
               }
    
               // Runs whether or not the animation exists: when isWalkable holds 32 px above, the
               // stage advances and velocity becomes 5.
               if (isWalkable(this.width, this.height - 32)) {
                  this.phase[0]++;
                  this.velocity = 5;
               }
    
               // Falling below the map bottom removes the coin.
               if (this.height > MapRenderer.mapHeight) {
                  this.visible = false;
                  removeById(this.id);
               }
               break;
            case 1:
               // No homing until cooldown drops below zero.
               if (this.cooldown >= 0) {
                  this.cooldown--;
                  break;
               }
                     
                     // Faces the hero horizontally and ramps speed3 by one per frame up to 15;
                     // when the x values are equal neither branch runs and speed3 keeps its value.
                     if (this.width > this.target.width) {
                        this.direction = -1;
                        if (this.width < this.target.width) {
                           this.speed3 = 1;
                        } else if (this.speed3 < 15) {
                           this.speed3++;
                        }
                     } else if (this.width < this.target.width) {
                        this.direction = 1;
                        if (this.width > this.target.width) {
                           this.speed3 = 1;
                        } else if (this.speed3 < 15) {
                           this.speed3++;
                        }
                     }
                     // Moves speed3 pixels along the straight line to the hero with integer
                     // division. Example: 30 px right of and 40 px below the hero with speed3 5,
                     // distance is 50, the x step 5 * -30 / 50 = -3 and the y step 5 * -40 / 50 =
                     // -4.
                     long distance = FrameClock.sqrt(
                        (this.width - this.target.width) * (this.width - this.target.width) +
                              (this.height - this.target.height) * (this.height - this.target.height));
                     long v2 = this.speed3 * -(this.width - this.target.width) / distance;
                     long v3 = this.speed3 * -(this.height - this.target.height) / distance;
                     this.width = (int)(this.width + v2);
                     this.height = (int)(this.height + v3);
                     // Shifts the trail: the oldest point is dropped, the others move one slot
                     // back, and the new position goes in at index 0.
                     this.trail[2][0] = this.trail[1][0];
                     this.trail[2][1] = this.trail[1][1];
                     this.trail[1][0] = this.trail[0][0];
                     this.trail[1][1] = this.trail[0][1];
                     this.trail[0][0] = this.width;
                     this.trail[0][1] = this.height;
               break;
            case 2:
               // Moves 4 px sideways per frame while jumping; needs the animation from setMode(2)
               // and the target for the collision test.
               this.width += this.horizontalSpeed * this.direction;
    
               switch (this.age) {
                  case 0:
                     if (this.jumpVelocity > 0) {
                        this.jumpVelocity--;
                        this.height -= this.jumpVelocity;
                     } else {
                        this.age++;
                     }
                     break;
                  case 1:
                     if (this.jumpVelocity < 15) {
                        this.jumpVelocity++;
                     }
                     this.height += this.jumpVelocity;
                     break;
               }
    
               // Kind 2 is not removed on contact, so the hero gets knockBack(10) and
               // playRandomAttack on every frame the animations overlap.
               if (this.animation.collidesWith(this.target.animation, 0, 1, 1)) {
                  this.target.knockBack(10);
                  this.target.playRandomAttack();
               }
    
               if (this.height > MapRenderer.mapHeight) {
                  this.visible = false;
                  removeById(this.id);
               }
               break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
               // Same bob, life span and blink as the hovering coin.
               if (this.flipDirection) {
                  this.velocity++;
                  if (this.velocity > 1) {
                     this.flipDirection = false;
                  }
               } else {
                  this.velocity--;
                  if (this.velocity < -1) {
                     this.flipDirection = true;
                  }
               }
    
               this.height += this.velocity;
               if (this.age++ > 150) {
                  this.visible = false;
                  removeById(this.id);
               }
    
               if (this.age > 120 && FrameClock.ticks % 3 == 0) {
                  this.visible2 = !this.visible2;
               }
         }
    
         // Pickup happens when the position falls in a 30 by 30 box centred on the hero; each
         // rewarded kind removes itself and returns, while kinds -1 and 2 fall to the default and
         // stay.
         if (FrameClock.inRect(this.width, this.height, this.target.width - 15, this.target.height - 15, 30, 30)) {
            switch (this.kind) {
               case 0:
                  // Coins pass 20 to GameScreen.addPendingCoins and souls 3 to addSpirit; kinds 3
                  // and 4 pass 10 to the hero's adjustHp and adjustMp.
                  GameScreen.addPendingCoins(20);
                  this.visible = false;
                  removeById(this.id);
                  return;
               case 1:
                  GameScreen.addSpirit(3);
                  this.visible = false;
                  removeById(this.id);
                  return;
               case 3:
                  this.target.adjustHp(10);
                  this.visible = false;
                  removeById(this.id);
                  return;
               case 4:
                  this.target.adjustMp(10);
                  this.visible = false;
                  removeById(this.id);
                  return;
               case 5:
                  // Kinds 5 to 9 each add one to itemCounts rows 7 to 11.
                  GameData.itemCounts[7][0]++;
                  this.visible = false;
                  removeById(this.id);
                  return;
               case 6:
                  GameData.itemCounts[8][0]++;
                  this.visible = false;
                  removeById(this.id);
                  return;
               case 7:
                  GameData.itemCounts[9][0]++;
                  this.visible = false;
                  removeById(this.id);
                  return;
               case 8:
                  GameData.itemCounts[10][0]++;
                  this.visible = false;
                  removeById(this.id);
                  return;
               case 9:
                  GameData.itemCounts[11][0]++;
                  this.visible = false;
                  removeById(this.id);
                  return;
               case 10:
                  // Kind 10 marks the second column of the last active task and sets itemCounts
                  // row 6 to 1 rather than adding to it.
                  GameData.activeTasks[GameData.activeTasks.length - 1][1] = 1;
                  GameData.itemCounts[6][0] = 1;
                  this.visible = false;
                  removeById(this.id);
                  return;
               default:
                  return;
            }
         }
    }
   
    /**
     * Removes the entries in ActorList.entities whose id matches; any exception during the scan is
     * caught and not rethrown.
     */
    private static void removeById(int id) {
      try {
         for (int i = 0; i < ActorList.entities.size(); i++) {
            if (id == ((Sprite)ActorList.entities.elementAt(i)).id) {
                  ActorList.entities.removeElementAt(i);
               }
         }
      } catch (Exception ex) {
         String message = "删除角色出错";
      }
   }

}
