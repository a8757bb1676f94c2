/*
 * Steps through scripted scene sequences one step per handleTouch call, and hands most visible
 * work to a Listener as (action, value, flag) events. loadScript fills a ScriptManager and drops
 * to mode 0, where the given coordinates pick a script through findAt and selectStep starts it at
 * step 0. Mode 1 then dispatches on the current step's id. Instant steps act and call advance at
 * once. Lasting steps send an event on their first call and then poll a condition on later calls;
 * each restores its flag before advancing, so the next step of its kind starts fresh.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScriptPlayer {
   /**
    * Coordinates from the latest handleTouch call; the swipe steps compare them with startX or
    * startY.
    */
   private int touchX;
   private int touchY;
   /**
    * Static; within this class it is only ever cleared, by step 29.
    */
   public static boolean enabled = false;
   /**
    * Action names in the same order as the step ids handleTouch switches on, e.g. index 1 "moveup"
    * beside case 1 measuring upward movement.
    */
   public static final String[] actionNames = new String[]{"startsp", "moveup", "movedown", "moveleft", "moveright", "attacktime", "playskill", "gotoxy", "setfocus", "setaction", "talknum", "endsp", "wait", "keypressed", "keyreleased", "remove", "zhendong", "fuhuo", "juqing_1", "juqing_2", "go", "jump", "guangqiu", "fuhao", "mapauto", "zhen", "heiping", "baiping", "flash", "gomap", "gameover"};
   // 0: looking for a script to start, 1: running the selected script
   private byte mode = 0;
   /**
    * Created by the first loadScript call; handleTouch reads it without a null check, so
    * loadScript must run first.
    */
   public ScriptManager script;
   private Listener listener;
   /**
    * While true, the next call of a swipe step (1 to 4) records a start coordinate instead of
    * measuring; steps 0, 11 and 29 also set it back to true.
    */
   private boolean waiting = true;
   private int startX;
   private int startY;
   /**
    * Shared by steps 5 and 6: true means the step's opening event has not been sent yet. It is
    * cleared when that event fires and set again when the hero's animation frame is back at 0.
    */
   private boolean pending = true;
   /**
    * True until step 5 has set its counter to 1; re-armed when step 5 ends so the next attack step
    * restarts at 1.
    */
   private boolean firstTick = true;
   /**
    * Count of attack events sent in step 5; the value 10 is only a marker that routes the switch
    * to its default branch.
    */
   private int repeatCount = 0;
   /**
    * Shared by every countdown step (12, 16, 23, 25, 26, 28): true means the countdown still has
    * to be loaded from the step's first parameter.
    */
   private boolean waitFirst = true;
   private int waitFrames = 0;
   /**
    * False while a step 7 move is under way, until GameState reports settled.
    */
   private boolean moveReady = true;
   /**
    * False while a step 10 dialogue is showing, until MessageBox reaches state 5.
    */
   private boolean talkReady = true;

   /**
    * Reuses one ScriptManager across loads and always falls back to mode 0, so a new script must
    * then be picked by coordinates. The per-step flags keep their values across this call.
    */
   public final void loadScript(byte id) {
      if (this.script == null) {
         this.script = new ScriptManager();
      }

      this.script.loadScene(id);
      this.mode = 0;
   }

   public final void setListener(Listener listener) {
      this.listener = listener;
   }

   public final void render(Graphics graphics) {
   }

   public final void handleTouch(int x, int y) {
      // Until the ScriptManager reports ready, calls are dropped, not queued.
      if(!this.script.scriptReady) {
         return;
      }

      this.touchX = x;
      this.touchY = y;
      switch(this.mode) {
      case 0:
         // Mode 0: a script found at the coordinates starts from its first step; with no match the
         // case falls into default and the call ends.
         if(this.script.findAt(this.touchX, this.touchY) != -1) {
            this.selectStep(this.script.findAt(this.touchX, this.touchY));
            return;
         }
      default:
         break;
      case 1:
         // Mode 1: params[scriptIndex][stepIndex] holds the current step's arguments, and most
         // cases read only index 0.
         switch(this.script.getCurrentEventNameId()) {
         case 0:
            // Start of a sequence: actors get state -2, the listener is told once, and the step
            // advances in the same call.
            this.waiting = true;
            GameState.applyToActors((byte)-2);
            this.listener.onEvent(0, 0, 0);
            this.script.advance();
            return;
         case 1:
            // Swipe steps take two or more calls: the first stores the start, later ones measure.
            // For step 1 with parameter 30 and start y 200, y 165 gives 200 - 165 = 35 >= 30, so
            // an event with flag 0 fires and the step advances. A y of 180 gives only 20, so just
            // an event with flag 1 fires.
            if(this.waiting) {
               this.startY = this.touchY;
               this.waiting = false;
               return;
            }

            if(this.startY - this.touchY >= this.script.params[this.script.scriptIndex][this.script.stepIndex][0]) {
               this.listener.onEvent(1, this.script.params[this.script.scriptIndex][this.script.stepIndex][0], 0);
               this.waiting = true;
               this.script.advance();
               return;
            }

            this.listener.onEvent(1, this.script.params[this.script.scriptIndex][this.script.stepIndex][0], 1);
            return;
         case 2:
            // Same as step 1 with the distance taken downward, touchY - startY.
            if(this.waiting) {
               this.startY = this.touchY;
               this.waiting = false;
               return;
            }

            if(this.touchY - this.startY >= this.script.params[this.script.scriptIndex][this.script.stepIndex][0]) {
               this.listener.onEvent(2, this.script.params[this.script.scriptIndex][this.script.stepIndex][0], 0);
               this.waiting = true;
               this.script.advance();
               return;
            }

            this.listener.onEvent(2, this.script.params[this.script.scriptIndex][this.script.stepIndex][0], 1);
            return;
         case 3:
            // Leftward distance, startX - touchX.
            if(this.waiting) {
               this.startX = this.touchX;
               this.waiting = false;
               return;
            }

            if(this.startX - this.touchX >= this.script.params[this.script.scriptIndex][this.script.stepIndex][0]) {
               this.listener.onEvent(3, this.script.params[this.script.scriptIndex][this.script.stepIndex][0], 0);
               this.waiting = true;
               this.script.advance();
               return;
            }

            this.listener.onEvent(3, this.script.params[this.script.scriptIndex][this.script.stepIndex][0], 1);
            return;
         case 4:
            // Rightward distance, touchX - startX.
            if(this.waiting) {
               this.startX = this.touchX;
               this.waiting = false;
               return;
            }

            if(this.touchX - this.startX >= this.script.params[this.script.scriptIndex][this.script.stepIndex][0]) {
               this.listener.onEvent(4, this.script.params[this.script.scriptIndex][this.script.stepIndex][0], 0);
               this.waiting = true;
               this.script.advance();
               return;
            }

            this.listener.onEvent(4, this.script.params[this.script.scriptIndex][this.script.stepIndex][0], 1);
            return;
         case 5:
            // Attack loop: with parameter N the listener gets counts 1, 2, ... one each time the
            // hero's animation returns to frame 0. For N = 2, count 1 goes out on the first call
            // and count 2 at the next frame 0. At the frame 0 after that, count 3 > 2 becomes 10,
            // and default advances at the following frame 0.
            if(this.firstTick) {
               this.repeatCount = 1;
               this.firstTick = false;
            }

            switch(this.repeatCount) {
            case 1:
               // Count 1's opening event is sent without a frame check; afterwards count 1 waits
               // for frame 0 like the other counts.
               if(this.pending) {
                  this.pending = false;
                  this.listener.onEvent(5, this.repeatCount, 1);
                  return;
               }

               if(main.GameCanvas.gameWorld.activeScreen.hero.animation.getFrame() == 0) {
                  this.pending = true;
                  ++this.repeatCount;
                  if(this.repeatCount > this.script.params[this.script.scriptIndex][this.script.stepIndex][0]) {
                     // 10 sends later calls to default, which advances and re-arms firstTick.
                     this.repeatCount = 10;
                     return;
                  }

                  this.listener.onEvent(5, this.repeatCount, 1);
                  return;
               }
               break;
            case 2:
               if(main.GameCanvas.gameWorld.activeScreen.hero.animation.getFrame() == 0) {
                  this.pending = true;
                  ++this.repeatCount;
                  if(this.repeatCount > this.script.params[this.script.scriptIndex][this.script.stepIndex][0]) {
                     this.repeatCount = 10;
                     return;
                  }

                  this.listener.onEvent(5, this.repeatCount, 1);
                  return;
               }
               break;
            case 3:
               if(main.GameCanvas.gameWorld.activeScreen.hero.animation.getFrame() == 0) {
                  this.pending = true;
                  ++this.repeatCount;
                  if(this.repeatCount > this.script.params[this.script.scriptIndex][this.script.stepIndex][0]) {
                     this.repeatCount = 10;
                     return;
                  }

                  this.listener.onEvent(5, this.repeatCount, 1);
                  return;
               }
               break;
            case 4:
               if(main.GameCanvas.gameWorld.activeScreen.hero.animation.getFrame() == 0) {
                  this.pending = true;
                  ++this.repeatCount;
                  if(this.repeatCount > this.script.params[this.script.scriptIndex][this.script.stepIndex][0]) {
                     this.repeatCount = 10;
                     return;
                  }

                  this.listener.onEvent(5, this.repeatCount, 1);
                  return;
               }
               break;
            case 5:
               if(main.GameCanvas.gameWorld.activeScreen.hero.animation.getFrame() == 0) {
                  this.pending = true;
                  ++this.repeatCount;
                  if(this.repeatCount > this.script.params[this.script.scriptIndex][this.script.stepIndex][0]) {
                     this.repeatCount = 10;
                     return;
                  }

                  this.listener.onEvent(5, this.repeatCount, 1);
                  return;
               }
               break;
            default:
               if(main.GameCanvas.gameWorld.activeScreen.hero.animation.getFrame() == 0) {
                  this.script.advance();
                  this.firstTick = true;
                  return;
               }
            }
            break;
         case 6:
            // Skill: the event goes out once, then the step advances when the hero's animation is
            // at frame 0.
            if(this.pending) {
               this.pending = false;
               this.listener.onEvent(6, this.script.params[this.script.scriptIndex][this.script.stepIndex][0], 1);
               return;
            }

            if(main.GameCanvas.gameWorld.activeScreen.hero.animation.getFrame() == 0) {
               this.pending = true;
               this.script.advance();
               return;
            }
            break;
         case 7:
            // Move to a point: both parameters go to the listener once, then the step waits until
            // GameState.isSettled().
            if(this.moveReady) {
               this.moveReady = false;
               this.listener.onEvent(7, this.script.params[this.script.scriptIndex][this.script.stepIndex][0], this.script.params[this.script.scriptIndex][this.script.stepIndex][1]);
               return;
            }

            if(GameState.isSettled()) {
               this.moveReady = true;
               this.script.advance();
               return;
            }
            break;
         case 8:
            // Steps 8, 9, 13, 14 and 15 act directly on the active screen or GameState and advance
            // in the same call.
            main.GameCanvas.gameWorld.activeScreen.focusById(this.script.params[this.script.scriptIndex][this.script.stepIndex][0]);
            this.script.advance();
            return;
         case 9:
            main.GameCanvas.gameWorld.activeScreen.setFocusState((byte)this.script.params[this.script.scriptIndex][this.script.stepIndex][0]);
            this.script.advance();
            return;
         case 10:
            // Dialogue: opened once, then the step waits for MessageBox state 5.
            if(this.talkReady) {
               this.talkReady = false;
               this.listener.onEvent(10, this.script.params[this.script.scriptIndex][this.script.stepIndex][0], 1);
               return;
            }

            if(MessageBox.getState() == 5) {
               this.script.advance();
               this.talkReady = true;
               return;
            }
            break;
         case 11:
            // End of sequence: actors return to state 0, and mode 0 makes later calls search for a
            // script again. finished[mapId][scriptIndex] marks this script done for the current
            // map; advance still runs afterwards.
            GameState.applyToActors((byte)0);
            this.mode = 0;
            this.script.finished[MapRenderer.mapId][this.script.scriptIndex] = true;
            this.waiting = true;
            this.listener.onEvent(11, 0, 0);
            this.script.advance();
            return;
         case 12:
            // Countdown: the first call loads N, and each later call tests before decrementing, so
            // the step advances on the call that sees -1. For N = 2 the tests see 2, 1, 0, -1,
            // which takes four calls after loading.
            if(this.waitFirst) {
               this.waitFirst = false;
               this.waitFrames = this.script.params[this.script.scriptIndex][this.script.stepIndex][0];
               return;
            }

            if(this.waitFrames-- < 0) {
               this.waitFirst = true;
               this.script.advance();
               return;
            }
            break;
         case 13:
            main.GameCanvas.gameWorld.activeScreen.pressKey(keyCodeFor(this.script.params[this.script.scriptIndex][this.script.stepIndex][0]));
            this.script.advance();
            return;
         case 14:
            main.GameCanvas.gameWorld.activeScreen.releaseKey(keyCodeFor(this.script.params[this.script.scriptIndex][this.script.stepIndex][0]));
            this.script.advance();
            return;
         case 15:
            GameState.removeActorsById(this.script.params[this.script.scriptIndex][this.script.stepIndex][0]);
            this.script.advance();
            return;
         case 16:
            if(this.waitFirst) {
               this.waitFirst = false;
               this.waitFrames = this.script.params[this.script.scriptIndex][this.script.stepIndex][0];
               return;
            }

            // Same countdown as step 12, but each call that does not finish sends event 16, so
            // parameter N gives N + 1 events.
            if(this.waitFrames-- < 0) {
               this.waitFirst = true;
               this.script.advance();
               return;
            }

            this.listener.onEvent(16, 0, 0);
            return;
         case 17:
            // Steps 17 to 22 only notify the listener and advance.
            this.listener.onEvent(17, 0, 0);
            this.script.advance();
            return;
         case 18:
            this.listener.onEvent(18, 0, 0);
            this.script.advance();
            return;
         case 19:
            this.listener.onEvent(19, 0, 0);
            this.script.advance();
            return;
         case 20:
            this.listener.onEvent(20, 0, 0);
            this.script.advance();
            return;
         case 21:
            this.listener.onEvent(21, 0, 0);
            this.script.advance();
            return;
         case 22:
            this.listener.onEvent(22, 0, 0);
            this.script.advance();
            return;
         case 23:
            if(this.waitFirst) {
               this.waitFirst = false;
               this.waitFrames = this.script.params[this.script.scriptIndex][this.script.stepIndex][0];
               return;
            }

            if(this.waitFrames-- < 0) {
               this.waitFirst = true;
               this.script.advance();
               return;
            }

            this.listener.onEvent(23, 0, 0);
            return;
         case 24:
            // Steps 24 and 27 pass the first parameter and advance at once.
            this.listener.onEvent(24, this.script.params[this.script.scriptIndex][this.script.stepIndex][0], 0);
            this.script.advance();
            return;
         case 25:
            if(this.waitFirst) {
               this.waitFirst = false;
               this.waitFrames = this.script.params[this.script.scriptIndex][this.script.stepIndex][0];
               return;
            }

            if(this.waitFrames-- < 0) {
               this.waitFirst = true;
               this.script.advance();
               return;
            }

            this.listener.onEvent(25, 0, 0);
            return;
         case 26:
            if(this.waitFirst) {
               this.waitFirst = false;
               this.waitFrames = this.script.params[this.script.scriptIndex][this.script.stepIndex][0];
               return;
            }

            if(this.waitFrames-- < 0) {
               this.waitFirst = true;
               this.script.advance();
               // Once the countdown ends, the map camera is put back at (0, -40).
               MapRenderer.cameraX = 0;
               MapRenderer.cameraY = -40;
               return;
            }

            this.listener.onEvent(26, 0, 0);
            return;
         case 27:
            this.listener.onEvent(27, this.script.params[this.script.scriptIndex][this.script.stepIndex][0], 0);
            this.script.advance();
            return;
         case 28:
            if(this.waitFirst) {
               this.waitFirst = false;
               this.waitFrames = this.script.params[this.script.scriptIndex][this.script.stepIndex][0];
               return;
            }

            if(this.waitFrames-- < 0) {
               this.waitFirst = true;
               this.script.advance();
               // Same camera reset as step 26.
               MapRenderer.cameraX = 0;
               MapRenderer.cameraY = -40;
               return;
            }

            this.listener.onEvent(28, 0, 0);
            return;
         case 29:
            GameState.applyToActors((byte)0);
            // Like step 11, but it also clears the static enabled flag and passes the first
            // parameter with the event.
            this.mode = 0;
            enabled = false;
            this.script.finished[MapRenderer.mapId][this.script.scriptIndex] = true;
            this.waiting = true;
            this.listener.onEvent(29, this.script.params[this.script.scriptIndex][this.script.stepIndex][0], 0);
            this.script.advance();
            return;
         case 30:
            // Step 30 never advances, so this event fires again on every later call while the step
            // stays current.
            this.listener.onEvent(30, this.script.params[this.script.scriptIndex][this.script.stepIndex][0], 0);
         }
      }

   }

   /**
    * Starts any script index at step 0 in mode 1; the per-step flags are left as they are.
    */
   public final void selectStep(int index) {
      this.script.scriptIndex = index;
      this.script.stepIndex = 0;
      this.mode = 1;
   }

   // Maps a script key index to a key code: '0'-'9', then '*' and '#'
   private static int keyCodeFor(int index) {
      switch(index) {
      case 0:
         return 48;
      case 1:
         return 49;
      case 2:
         return 50;
      case 3:
         return 51;
      case 4:
         return 52;
      case 5:
         return 53;
      case 6:
         return 54;
      case 7:
         return 55;
      case 8:
         return 56;
      case 9:
         return 57;
      case 10:
         return 42;
      case 11:
         return 35;
      // Indices outside 0 to 11 give 0, which is passed on as is.
      default:
         return 0;
      }
   }
}
