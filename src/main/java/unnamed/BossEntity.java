/*
 * A script-driven actor built on Sprite that picks its animation from a numbered state, moves and
 * clamps itself on the tile map, and fires one projectile across the screen. init must run before
 * setState or the key handlers, because they use the animations it loads; drawAt and update do
 * nothing until then. Key handlers and update change state through setState, which maps each state
 * to an animation index for the facing direction. Each update runs the state's movement only while
 * ScriptPlayer is enabled. It then syncs the animation to the position held in the width and
 * height fields and advances one frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BossEntity extends Sprite
{
    
    private Hero hero;
    
    /**
     * Walking speed in map units per step. update raises it by 2 after each step while it is below
     * 6, so successive steps move 1, 3, 5, 7, 7 units.
     */
    private int moveSpeed = 1;        // 移动速度
    private int hp = 100;        // 血量
    private int maxHp = 100;    // 最大血量
    private static boolean flag = false;
    /**
     * One of the states 0 to 19 that setState maps to animations; update and the key handlers
     * branch on it.
     */
    private byte state; // 当前状态
    private AnimatedSprite tailSprite;            // 攻击动画
    private AnimatedSprite yieldSprite;            // 技能动画
    private AnimatedSprite zSprite;                // 技能动画
    private AnimatedSprite skillSprite;            // 技能动画
    /**
     * Set on entering state 13 and cleared on landing; while it is set, drawAt paints skillSprite
     * over the body.
     */
    private boolean slamming;        // 大招特效显示标记
    private AnimatedSprite projectileSprite;            // 技能动画
    private int projectileX;
    private int projectileY;
    /**
     * Set by state 17 on its first frame and cleared by updateEffects once the projectile has left
     * the screen.
     */
    private boolean projectileActive;
    private AnimatedSprite skillEffect;    // 技能动画
    
    public BossEntity( int tx, int ty, int type, int id )
    {
        // Passes a fixed -2 as the second superclass argument, whatever ty holds, and records
        // state 0 without picking an animation, since none exists before init.
        super( tx, -2, type, id );
        this.state = 0;
    }
 
    public final void init( Hero hero )
    {
        // hero must be non-null: its jump and attack sprites are used below to build this actor's
        // effect sprites.
        this.hero = hero;    // 保存引用
        // 加载动画
        this.animation = new AnimatedSprite( "/spritex/p2.sprite", "/spritex/p2.png" );
        this.projectileSprite = new AnimatedSprite( "/spritex/bo.sprite", "/spritex/bo.png" );
        this.skillSprite = new AnimatedSprite( "/spritex/boss_0_skill.sprite", "/spritex/boss_0_skill.png" );
        this.skillEffect = new AnimatedSprite( this.hero.jumpSprite );
        this.tailSprite = new AnimatedSprite( this.hero.attackSprite2 );
        this.yieldSprite = new AnimatedSprite( this.hero.attackSprite3 );
        this.zSprite = new AnimatedSprite( this.hero.attackSprite4 );
        // Faces right before setState, so the first standing animation picked is index 0, not 1.
        this.direction = 1;
        this.setState( ( byte ) 0 ); // 站立
        this.animation.setPosition( this.width, this.height );
    }
 
    public final void drawAt( Graphics g, int x, int y )
    {
        if( this.animation != null )
        {
            // x and y are a screen offset added to the map position held in width and height.
            this.animation.draw( g, this.width + x, this.height + y );
            if( this.slamming )
            {
                this.skillSprite.draw( g, this.width + x, this.height + y );
            }
            // While a script is playing and its current event name id is 16, an extra GameState
            // sprite is drawn 45 units above this actor.
            if( ScriptPlayer.enabled )
            {
                switch( GameCanvas.game.script.getCurrentEventNameId() )
                {
                case 16:
                    GameState.renderSprite( g, this.width + x, this.height + y - 45, 0 );
                    break;
                default:
                    break;
                }
            }
        }
    }
 
    /* 按键按下（本地玩家用） */
    public final void handleKeyPressed( int keyCode )
    {
        // Keys act only while standing or walking; in states 2 to 19 presses are ignored, so input
        // never interrupts an action.
        switch( this.state )
        {
        case 0: /* 站立待命 */
        case 1: /* 移动 */
            switch( keyCode )
            {
            // Each action accepts two key codes, a negative one and a digit one; the first two
            // pairs do nothing.
            case -1:
            case 50:
                break;
            case -2:
            case 56:
                break;
            case -3:
            case 52:
                // direction is set before setState so that the walk animation picks the matching
                // left or right index.
                this.direction = -1; /* 往左走 */
                this.setState( ( byte ) 1 ); /* 移动状态 */
                break;
            case -4:
            case 54:
                this.direction = 1; /* 往右走 */
                this.setState( ( byte ) 1 ); /* 移动状态 */
                break;
            case -5:
            case 53:
                this.setState( ( byte ) 5 ); // 攻击2
                break;
            case -7:
            default:
                break;
            }
            break;
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
            break;
        }
    }
 
    /* 按键释放（本地玩家用） */
    public final void handleKeyReleased( int keyCode )
    {
        // Releasing any key, not only the one that started the walk, returns states 0 and 1 to
        // standing.
        switch( this.state )
        {
        case 0:
        case 1:
            this.setState( ( byte ) 0 ); /* 站立状态 */
            break;
        default:
            break;
        }
    }
 
    /**
     * Adds dx and dy, then clamps only the horizontal position to the range 0 to mapWidth -
     * radius; the vertical position is not clamped.
     */
    private void moveBy( int dx, int dy )
    {
        this.width += dx;
        this.height += dy;
        if( this.width <= 0 )
        {
            this.width = 0;
        }
        if( this.width >= MapRenderer.mapWidth - this.radius )
        {
            this.width = MapRenderer.mapWidth - this.radius;
        }
    }
 
    /* 设置状态和动画对应关系 */
    public final void setState( byte pState )
    {
        // dirOffset is 1 when facing left and 0 otherwise, so each pose is a pair of animations:
        // the even index faces right and the odd index faces left. For example, state 5 facing
        // left selects 6 + 1 = 7.
        int dirOffset = 0;
        if( this.direction < 0 ) dirOffset = 1; // 获取左右方向偏移量
        // The state is stored even for 3 and unknown values, which leave the current animation
        // running.
        this.state = pState; // 设置当前状态
        switch( this.state )
        {
        case 0:
            this.animation.setAnimation( dirOffset + 0 ); // 角色通用站立0
            return;
        case 1:
            this.animation.setAnimation( dirOffset + 2 ); // 角色通用移动2
            return;
        case 2:
            this.animation.setAnimation( dirOffset + 4 ); // 角色通用攻击1 
            return;
        case 4:
            this.animation.setAnimation( dirOffset + 26 ); // 坐
            return;
        case 5:
            this.animation.setAnimation( dirOffset + 6 ); // 角色通用攻击2 
            return;
        case 6:
            this.animation.setAnimation( dirOffset + 8 ); // 角色通用攻击3
            return;
        case 7:
            this.animation.setAnimation( dirOffset + 10 ); // 角色通用攻击4 
            return;
        case 8:
            this.animation.setAnimation( dirOffset + 12 ); // 角色通用攻击5 
            return;
        case 9:
            this.animation.setAnimation( dirOffset + 14 ); // 角色冲刺技能
            return;
        case 10:
            this.animation.setAnimation( dirOffset + 14 ); // 角色冲刺技能
            return;
        case 11:
            this.animation.setAnimation( dirOffset + 24 ); // 角色双重冲刺2
            return;
        case 12:
            this.animation.setAnimation( dirOffset + 18 ); // 角色跳
            return;
        case 13:
            // Also picks the overlay's animation from the same direction offset, 0 or 1.
            this.slamming = true;
            this.skillSprite.setAnimation( dirOffset );
            this.animation.setAnimation( dirOffset + 16 ); // 角色大招
            return;
        case 14:
            this.animation.setAnimation( dirOffset + 20 ); // 受伤
            return;
        case 15:
        case 19:
            this.animation.setAnimation( dirOffset + 22 ); // 死
            return;
        case 16:  
            this.animation.setAnimation( dirOffset + 28 ); // 抓
            return;
        case 17:
            this.animation.setAnimation( dirOffset + 30 );
            return;
        case 18:
            this.animation.setAnimation( dirOffset + 32 );
            return;
        case 3:
        default: 
            return;
        }
    }
    
    public final void drawOverlayAt( Graphics g, int x, int y )
    {
        if( this.projectileActive )
        {
            this.projectileSprite.draw( g, this.projectileX + x, this.projectileY + y );
        }
    }
 
    public final void updateEffects()
    {
        if( this.projectileActive )
        {
            // Moves 10 map units toward larger x on each call.
            this.projectileX += 10;
            this.projectileSprite.nextFrame();
            // Screen x is the map x plus the sprite's own x and the camera offset. Once it is more
            // than 30 units past the right screen edge, the projectile is switched off and its x
            // is reset to 0.
            if( this.projectileX + this.projectileSprite.getX() + MapRenderer.cameraX > Screen.width + 30 )
            {
                this.projectileX = 0;
                this.projectileActive = false;
            }
        }
    }
 
    public final void update()
    {
        if( this.animation == null ) return;
        // Movement and state effects run only while a script is playing; otherwise the actor keeps
        // animating in place.
        if( ScriptPlayer.enabled )
        {
            if( this.animation != null )
            {
                switch( this.state )
                {
                case 1: /* 移动状态 */
                    // Walks only when its current point is walkable or a platform; otherwise it
                    // stays put this frame.
                    if( !Sprite.isWalkable( this.width, this.height ) && !Sprite.isPlatform( this.width, this.height ) ) break;
                    if( this.direction < 0 )
                    {
                        int v = this.moveSpeed;
                        if( this.moveSpeed < 6 ) this.moveSpeed += 2;
                        this.width -= v;
                        if( this.width <= 0 )
                        {
                            this.width = 0;
                        }
                        // On map 1 the boss cannot walk left past x = 300.
                        if( MapRenderer.mapId == 1 && this.width < 300 ) this.width = 300;
                        // If the point one radius to the left and up is walkable, x is snapped
                        // through tileCenter for that point and offset back by radius.
                        if( Sprite.isWalkable( this.width - this.radius, this.height - this.radius ) )
                        {
                            this.width = Sprite.tileCenter(this.width - this.radius ) + this.radius;
                        }
                    }
                    else
                    {
                        int v = this.moveSpeed;
                        if( this.moveSpeed < 6 ) this.moveSpeed += 2;
                        this.width += v;
                        if( this.width >= MapRenderer.mapWidth - this.radius )
                        {
                            this.width = MapRenderer.mapWidth - this.radius;
                        }
                        if( Sprite.isWalkable( this.width + this.radius, this.height - this.radius ) )
                        {
                            // Snaps x to a 16-unit tile boundary, measured at the right edge: with
                            // x = 100 and radius 8, (108 / 16) << 4 = 96, giving x = 88.
                            this.width = ( ( this.width + this.radius ) / 16 << 4 ) - this.radius;
                        }
                    }
                    break;
                case 13:
                    // Each frame moves 9 units in the facing direction and 15 down, until the new
                    // point is walkable or a platform.
                    this.moveBy( this.direction * 9, 15 );
                    if( ( ( Sprite.isWalkable( this.width, this.height ) ) || ( Sprite.isPlatform( this.width, this.height ) ) ) )
                    {
                        this.slamming = false;
                        // Rounds y down to a multiple of 16, so 170 becomes 160.
                        this.height = this.height / 16 << 4;
                        this.setState( ( byte ) 0 ); /* 站立状态 */
                    }
                    break;
                case 17:
                    // On the animation's first frame the projectile starts 25 units out on the
                    // facing side, at the actor's height.
                    if( this.animation.getFrame() == 0 )
                    {
                        this.projectileActive = true;
                        if( this.direction == -1 )
                        {
                            this.projectileX = ( this.width - 25 );
                        }
                        else
                        {
                            this.projectileX = ( this.width + 25 );
                        }
                        this.projectileY = this.height;
                    }
                    // On the last frame every actor of type 1 takes 99999 damage; each such entry
                    // must be a Monster4 or the cast throws.
                    if( this.animation.getFrame() >= this.animation.getFrameCount() - 1 )
                    {
                        for( int i = 0; i < ActorList.entities.size(); i++ )
                        {
                            Sprite item = ( ( Sprite ) ActorList.entities.elementAt( i ) );
                            if( item.type == 1 )
                            {
                                ( ( Monster4 ) item ).takeDamage( 99999, true );
                            }
                        }
                        this.setState( ( byte ) 0 ); /* 站立状态 */
                    }
                    break;
                case 2: /* 攻击1 */
                    break;
                case 19: 
                    // Rises 5 units per frame while y is above 170, then moves 12 units right per
                    // frame; from y = 180 it rises twice and then moves right.
                    if( this.height > 170 )
                    {
                        this.moveBy( 0, -5 );
                    }
                    else
                    {
                        this.moveBy( 12, 0 );
                    }
                    break;
                case 3:
                case 4:
                case 5: // 攻击2
                case 6: // 攻击3
                case 7: // 攻击4
                case 8: // 攻击5
                case 9:
                case 10:
                case 11:
                case 12:
                case 14: // 受伤
                case 15: // 死
                default:
                    break;
                }
            }
            // On maps 1 and 3 the actor is removed once x passes 650 or 500 respectively; this
            // check also runs only during a script.
            switch( MapRenderer.mapId )
            {
            case 1:
                if( this.width > 650 ) GameState.removeActorsById( this.id );
                break;
            case 3:
                if( this.width > 500 ) GameState.removeActorsById( this.id );
                break;
            }
        }
        // Runs whether or not a script is playing, so the animation always follows the position
        // and keeps advancing.
        this.animation.setPosition( this.width, this.height );
        this.animation.nextFrame();
    }
}
