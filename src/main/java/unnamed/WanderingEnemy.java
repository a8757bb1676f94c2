/*
 * An NPC that idles and walks left and right around its spawn x, showing a bobbing badge above its
 * head while the hero's animation overlaps its own. update drives a four-state loop: idle for a
 * random time, walk, pause once more than 15 px from home, then turn and walk back home before
 * idling again. setState picks the animation for the state and facing, and draws a fresh random
 * wait for idle and pause. When the hero overlaps it with an action queued, the action is consumed
 * and, on maps 5 and 32, a value is passed to GameCanvas.scene.onKey.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//徘徊NPC
//在出生点附近左右徘徊，与主角重叠时头顶显示浮动提示符号
public final class WanderingEnemy extends Sprite {
    //=====逻辑状态常量=====
    private static final byte STATE_IDLE = 0;   // 原地停留，等待随机帧数
    private static final byte STATE_WALK = 1;   // 沿当前朝向移动
    private static final byte STATE_PAUSE = 2;  // 离开徘徊范围后的停顿
    private static final byte STATE_RETURN = 3;  // 停顿结束后返回原点

    /**
     * Must be set through setOwner before drawAt or update runs, since both read owner.animation.
     */
    private Hero owner;             //玩家主角引用

    private byte mode = STATE_IDLE; //当前逻辑状态

    private int homeX;              //原始生成X坐标（徘徊中心点）

    /**
     * Counts frames in IDLE and PAUSE. It goes back to 0 each time it passes waitTime.
     */
    private int modeTimer;          //状态计时器：IDLE/PAUSE 计数用
    private int waitTime;           //当前停留的随机帧数（在setState时随机生成）

    private AnimatedSprite badge;   //头顶提示符号动画
    private boolean bobUp;          //符号上下浮动方向
    private int bobOffset;          //符号浮动偏移量（像素）

    //=====构造函数=====
    public WanderingEnemy(int type, int id, int x, int y) {
        super(type, id, x, y);
        // width holds the x position here, so update compares width with homeX.
        this.homeX = x;     // 记录出生点作为徘徊基准

        this.animation = new AnimatedSprite(
                Resources.getNpc1SpritePath(),
                Resources.getNpc1Image());

        this.animation.setPosition(x, y);
        // Built from the shared GameState.fuhaoSprite, which must already exist. GameState loads
        // it before rebuilding the scene.
        this.badge = new AnimatedSprite(GameState.fuhaoSprite);
        this.badge.setAnimation(3);    //使用提示符号的第3个动画

        direction = -1; //初始朝左面
        // Called after direction is set to -1, so the idle animation starts in its left-facing
        // variant (1).
        setState(STATE_IDLE);
    }

    //=====设置玩家主角引用=====
    public final void setOwner(Hero owner) {
        this.owner = owner;
    }

    //=====渲染=====
    public final void drawAt(Graphics g, int sx, int sy) {
        if (!visible) {
            return;
        }
        if (this.animation != null) {
            // width and height act as the world position. The badge sits 40 px above this anchor,
            // plus bobOffset.
            this.animation.draw(g, width + sx, height + sy);

            // 当主角与NPC重叠时，在头顶显示浮动符号
            if (overlaps(owner.animation, this.animation)) {
                this.badge.draw(g, width + sx, height + sy - 40 + bobOffset);
                this.badge.nextFrame();
            }
        }
    }

    //=====每隔一帧水平移动sx像素=====
    private void moveHorizontal(int sx, int sy) {
        // Moves only on even ticks, so the speed is 1 px every two frames. Only x changes.
        if (FrameClock.ticks % 2 == 0) {
            width += sx;    //单侧移动，Y不变
        }
    }

    //=====状态切换：配置动画方向和参数=====
    public final void setState(byte state) {
        if (this.animation == null) {
            return;
        }
        this.mode = state;
        // Animations come in pairs: the base index when direction >= 0, +1 when direction < 0,
        // with 0/1 standing and 2/3 walking. direction is read at call time, so it must be flipped
        // before calling.
        int dirOffset = 0;
        if (direction < 0) {
            dirOffset = 1;  // 朝左时使用对应朝向的动画
        }

        switch (this.mode) {
            case STATE_IDLE:
                // 进入停留状态，随机等待100~230帧
                this.waitTime = FrameClock.randomRange(100, 230);
                this.animation.setAnimation(0 + dirOffset);
                break;
            case STATE_WALK:
                this.animation.setAnimation(2 + dirOffset);
                break;
            case STATE_PAUSE:
                this.waitTime = FrameClock.randomRange(100, 230);
                this.animation.setAnimation(0 + dirOffset);
                break;
            case STATE_RETURN:
                this.animation.setAnimation(2 + dirOffset);
                break;
        }
    }

    //=====碰撞检测=====
    private static boolean overlaps(AnimatedSprite a, AnimatedSprite b) {
        return a.collidesWith(b, 0, 0, 1);
    }

    //=====逻辑更新（每帧调用）=====
    public final void update() {
        if (!visible) {
            return;
        }

        //符号上下浮动动画
        if (this.bobUp) {
            // Starting from 0 with bobUp false, the offset goes 1, 2, 3 and flips to up, then
            // falls to -3 and flips back. It always stays within -3 to 3.
            --this.bobOffset;
            if (this.bobOffset < -2) {
                this.bobUp = false;
            }
        } else {
            ++this.bobOffset;
            if (this.bobOffset > 2) {
                this.bobUp = true;
            }
        }

        if (this.animation != null) {
            // Keeps the animation at the logical position before advancing it, so the overlap
            // checks below use this frame's location.
            this.animation.setPosition(width, height);
            this.animation.nextFrame();

            if (this.animation != null) {
                switch (this.mode) {
                    // ===== STATE_IDLE：停留中 =====
                    case STATE_IDLE:
                        ++this.modeTimer;
                        if (this.modeTimer > this.waitTime) {
                            this.modeTimer = 0;
                            // 50% 概率继续停留，50% 概率开始移动
                            if (FrameClock.random(100) < 50) {
                                setState(STATE_IDLE);
                            } else {
                                setState(STATE_WALK);
                            }
                        }
                        break;

                    // ===== STATE_WALK：沿当前朝向移动 =====
                    case STATE_WALK:
                        // Walking covers 1 px every two frames in the current direction. On every
                        // 30th tick there is a 70% chance of dropping back to idle.
                        moveHorizontal(1 * direction, 0);
                        // 每30帧有70%几率随机切换回停留
                        if (FrameClock.ticks % 30 == 0
                                && FrameClock.random(100) < 70) {
                            setState(STATE_IDLE);
                        }
                        // 超出 ±15px 范围后进入停顿
                        if (width < this.homeX - 15
                                || width > this.homeX + 15) {
                            // This check runs after the idle roll, so leaving the home range wins:
                            // for example, x at homeX + 16 always ends in PAUSE.
                            setState(STATE_PAUSE);
                        }
                        break;

                    // ===== STATE_PAUSE：边界停顿 =====
                    case STATE_PAUSE:
                        ++this.modeTimer;
                        if (this.modeTimer > this.waitTime) {
                            this.modeTimer = 0;
                            // direction flips before setState, so RETURN picks the walk animation
                            // for the new facing.
                            direction = -direction; // 翻转方向
                            setState(STATE_RETURN);
                        }
                        break;

                    // ===== STATE_RETURN：返回 homeX =====
                    case STATE_RETURN:
                        moveHorizontal(1 * direction, 0);
                        // Steps are 1 px, so the walker lands exactly on homeX. For example,
                        // paused at homeX + 16, it moves back one pixel every two frames until it
                        // reaches homeX.
                        if (width == this.homeX) {
                            //回到中心点后重新停留
                            setState(STATE_IDLE);
                        }
                        break;
                }
            }

            //主角在重叠范围内触发动作时播放声音
            if (overlaps(this.owner.animation, this.animation) && this.owner.actionQueued) {
                // Map 5 passes a random value from randomRange(4, 7), map 32 passes 7, and other
                // maps pass nothing. actionQueued is cleared in every case, so one queued action
                // is handled only once.
                switch (MapRenderer.mapId) {
                    case 5:
                        GameCanvas.scene.onKey(FrameClock.randomRange(4, 7));
                        break;
                    case 32:
                        GameCanvas.scene.onKey(7);
                        break;
                }
                this.owner.actionQueued = false;
            }
        }
    }
}
