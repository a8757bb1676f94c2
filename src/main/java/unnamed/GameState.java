/*
 * Builds and runs the entities of the current map. rebuildScene reads the map's spawn table,
 * places or resets the hero, and adds one actor for each recognised kind to the shared ActorList.
 * Each frame, update advances the sprites unless a screen sweep or hit-stop holds them, checks the
 * tile under the hero for a map transfer, and then moves MapRenderer.cameraX/cameraY. The camera
 * either follows the focus sprite or, after startMove, travels toward a cutscene target. Input
 * goes only to the focus sprite, and render draws everything relative to the camera plus the
 * screen-shake offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import main.GameCanvas;

//场景实体管理器：负责初始化场景对象、更新每帧逻辑、处理输入事件、绘制所有场景元素
public final class GameState {
    public static boolean blocked = false;          //为true时禁止通过传送区域切换地图（战斗实体生成时设置）
    private static int nextId = 0;                  //全局实体创建序号，用于生成唯一ID
    private int[][] spawnTable;                     //场景对象生成表，每项为[kindId, x, y]

    public Hero hero;                               //玩家主角引用

    public static AnimatedSprite fuhaoSprite;       //头顶提示符号动画

    //-----摄像机焦点（跟随对象）-----
    public Sprite focus;                            //当前焦点精灵（摄像机跟随）
    /**
     * Both are copied from the focus sprite's width and height fields, which this code uses as its
     * world X and Y, just as drawAt adds width + sx and height + sy.
     */
    public int focusX, focusY;                      //焦点精灵的世界坐标
    private int offsetX, offsetY;                   //焦点在屏幕上的偏移量

    /**
     * Zero means "use the default" in follow mode. update takes the absolute value, may raise it,
     * and sets both back to 0 at the end of every follow frame, so a value set from outside lasts
     * only one frame.
     */
    public static int moveStepX = 0;                //摄像机水平移动步长
    public static int moveStepY = 0;                //摄像机垂直移动步长

    public int moveState = 0;                       //摄像机移动状态（0=跟随，1=过场移动）
    /**
     * The scroll clamps also set these when the camera hits a map edge, so a cutscene move ends at
     * the edge instead of pushing further. isSettled reads both.
     */
    private static boolean reachedX = false;        //过场移动是否到达目标X
    private static boolean reachedY = false;        //过场移动是否到达目标Y
    /**
     * Kept relative to the camera: startMove and advanceMove both recompute posX as targetX +
     * cameraX, and posY the same way.
     */
    private int targetX, targetY;                   //过场移动目标相对坐标
    private int posX, posY;                         //过场移动目标的屏幕位置

    /**
     * The shared badge sprite is loaded before rebuildScene because sprites built there, such as
     * WanderingEnemy, construct their badge from GameState.fuhaoSprite.
     */
    public GameState() {
        fuhaoSprite = new AnimatedSprite("/spritex/fuhao.sprite",
                "/spritex/fuhao.png");
        rebuildScene();
    }

    //=====场景重建：解析当前地图的实体，初始化主角并创建所有场景精灵=====
    public final void rebuildScene() {
        // Each row is [kindId, x, y]. The loop below reads all three columns, except for kind -12,
        // which uses only x.
        spawnTable = MapRenderer.extractObjects();  // 从当前地图提取生成点数据
        // Non-combat actors get ids 0, 1, 2 and so on, in spawn-table order. Combat actors use
        // their kind as a fixed id instead.
        nextId = 0;

        // Captured before the hero is moved, so checkSpawn on map 1 places its BossEntity at the
        // map's own player start even when the hero enters somewhere else.
        int savedX = MapRenderer.playerX;
        int savedY = MapRenderer.playerY;

        // 初始化主角：首次创建，后续重置
        if (hero == null) {
            // On the first build the hero is added to ActorList once. Later builds keep the same
            // object and list entry and only reset it through setState(0), clearKeys and
            // resetLevel.
            hero = new Hero((byte) 0, -1, MapRenderer.playerX, MapRenderer.playerY);
            ActorList.add(hero);
        } else {
            hero.setState((byte) 0);
            hero.clearKeys();
            hero.resetLevel();

            // 根据来源地图关系设定主角入场位置和朝向
            if (MapRenderer.areaId > MapRenderer.mapId) {
                // 从编号更大的地图返回：在入口旁入场并调整镜头
                hero.setPosition(
                        MapRenderer.findTilePosition(MapRenderer.areaId)[0] - 16 * -hero.direction,
                        MapRenderer.findTilePosition(MapRenderer.areaId)[1]);
                // The camera puts the entrance at the left screen edge (cameraX = -tileX) but
                // never past the right limit -(mapWidth - Screen.width). For example, mapWidth
                // 480, width 240 and tile x 300 give -240, not -300. cameraY goes to its lowest
                // value, which shows the bottom of the map.
                MapRenderer.cameraX = -MapRenderer.findTilePosition(MapRenderer.areaId)[0] < -(MapRenderer.mapWidth - Screen.width)
                        ? -(MapRenderer.mapWidth - Screen.width)
                        : -MapRenderer.findTilePosition(MapRenderer.areaId)[0];
                MapRenderer.cameraY = -(MapRenderer.mapHeight - Screen.height);
            } else if (MapRenderer.areaId == 33) {
                hero.setPosition(
                        MapRenderer.findTilePosition(MapRenderer.areaId)[0] - 16 * -hero.direction,
                        MapRenderer.findTilePosition(MapRenderer.areaId)[1]);
                MapRenderer.cameraX = -MapRenderer.findTilePosition(MapRenderer.areaId)[0] < -(MapRenderer.mapWidth - Screen.width)
                        ? -(MapRenderer.mapWidth - Screen.width)
                        : -MapRenderer.findTilePosition(MapRenderer.areaId)[0];
                MapRenderer.cameraY = -(MapRenderer.mapHeight - Screen.height);
            } else if (MapRenderer.areaId == 37) {
                // Arriving on map 38 from map 37, the hero is turned to face right before
                // placement, so the entrance offset lands at tile x + 16.
                if (MapRenderer.areaId == 37 && MapRenderer.mapId == 38) {
                    hero.direction = 1;
                    hero.setState((byte) 0);
                }
                hero.setPosition(
                        MapRenderer.findTilePosition(MapRenderer.areaId)[0] - 16 * -hero.direction,
                        MapRenderer.findTilePosition(MapRenderer.areaId)[1]);
                MapRenderer.cameraX = -MapRenderer.findTilePosition(MapRenderer.areaId)[0] < -(MapRenderer.mapWidth - Screen.width)
                        ? -(MapRenderer.mapWidth - Screen.width)
                        : -MapRenderer.findTilePosition(MapRenderer.areaId)[0];
                MapRenderer.cameraY = -(MapRenderer.mapHeight - Screen.height);
            } else {
                // 普通入场：放到地图设定的主角坐标
                hero.setPosition(MapRenderer.playerX, MapRenderer.playerY);
            }
        }

        // Entry actors are added before the spawn table is walked, so they sit earlier in
        // ActorList and update and draw before the map's own actors.
        checkSpawn(savedX, savedY);
        // Every rebuild resets the camera focus to the hero, dropping any focus chosen earlier
        // with focusById.
        setFocus(hero);

        // ===== 遍历生成表，根据 kindId 实例化对应的场景精灵 =====
        for (int i = 0; i < spawnTable.length; i++) {
            // Kinds without a case create nothing.
            switch (spawnTable[i][0]) {

                case -19: // Ghost
                    // On map 3, ghosts appear only until that map's first script flag is finished.
                    // On every other map they are always spawned.
                    switch (MapRenderer.mapId) {
                        case 3:
                            if (!unnamed.GameCanvas.game.script.finished[MapRenderer.mapId][0])
                                spawnGhost((byte) -19, spawnTable[i][1],
                                        spawnTable[i][2]);
                            break;
                        default:
                            spawnGhost((byte) -19, spawnTable[i][1],
                                    spawnTable[i][2]);
                            break;
                    }
                    break;

                case -16: // BossEnemy - 战斗场景Boss
                    // Combat kinds -16 to -11 spawn only while finished[mapId][0] is false. Each
                    // one sets blocked, so from then on update ignores transfer tiles.
                    if (!unnamed.GameCanvas.game.script.finished[MapRenderer.mapId][0]) {
                        blocked = true;
                        // Because combat actors use their kind as id, several actors of one kind
                        // share that id, and removeActorsById removes them together.
                        BossEnemy boss = new BossEnemy(-16, -16,
                                spawnTable[i][1], spawnTable[i][2]);
                        boss.attachPlayer(hero);
                        ActorList.add(boss);
                    }
                    break;

                case -15: // EnemyNpc - 战斗场景普通敌人
                    if (!unnamed.GameCanvas.game.script.finished[MapRenderer.mapId][0]) {
                        blocked = true;
                        EnemyNpc e = new EnemyNpc(-15, -15,
                                spawnTable[i][1], spawnTable[i][2]);
                        e.setPlayer(hero);
                        ActorList.add(e);
                    }
                    break;

                case -14: // Monster2 - 战斗场景怪物2
                    if (!unnamed.GameCanvas.game.script.finished[MapRenderer.mapId][0]) {
                        blocked = true;
                        Monster2 m = new Monster2(-14, -14,
                                spawnTable[i][1], spawnTable[i][2]);
                        m.bindPlayer(hero);
                        ActorList.add(m);
                    }
                    break;

                case -13: // Monster - 战斗场景怪物1
                    if (!unnamed.GameCanvas.game.script.finished[MapRenderer.mapId][0]) {
                        blocked = true;
                        Monster m = new Monster(-13, -13,
                                spawnTable[i][1], spawnTable[i][2]);
                        m.setTarget(hero);
                        ActorList.add(m);
                    }
                    break;

                case -12: // Enemy2 - 战斗场景敌人2
                    if (!unnamed.GameCanvas.game.script.finished[MapRenderer.mapId][0]) {
                        blocked = true;
                        // Enemy2 takes only the x column, so the row's y value is not passed on.
                        Enemy2 e2 = new Enemy2(-12, -12, spawnTable[i][1]);
                        e2.setPlayer(hero);
                        ActorList.add(e2);
                    }
                    break;

                case -11: // Enemy - 战斗场景敌人1
                    if (!unnamed.GameCanvas.game.script.finished[MapRenderer.mapId][0]) {
                        blocked = true;
                        Enemy e1 = new Enemy(-11, -11,
                                spawnTable[i][1], spawnTable[i][2]);
                        e1.bindPlayer(hero);
                        ActorList.add(e1);
                    }
                    break;

                case -10: // Monster8
                    switch (MapRenderer.mapId) {
                        case 3:
                            if (!unnamed.GameCanvas.game.script.finished[MapRenderer.mapId][0])
                                spawnMonster((byte) -10, spawnTable[i][1],
                                        spawnTable[i][2]);
                            break;
                        default:
                            spawnMonster((byte) -10, spawnTable[i][1],
                                    spawnTable[i][2]);
                            break;
                    }
                    break;

                case -8: // Marker - 标记点
                {
                    StaticSprite mk = new StaticSprite(-8, nextId,
                            spawnTable[i][1], spawnTable[i][2]);
                    ActorList.add(mk);
                    nextId++;
                }
                break;

                case -7: // Chest - 宝箱
                {
                    BobbingTrigger chest = new BobbingTrigger(-7, nextId,
                            spawnTable[i][1], spawnTable[i][2]);
                    chest.setPlayer(hero);
                    ActorList.add(chest);
                    nextId++;
                }
                break;

                case -6: // Door - 门
                {
                    BobbingSwitch door = new BobbingSwitch(-6, nextId,
                            spawnTable[i][1], spawnTable[i][2]);
                    door.setPlayer(hero);
                    ActorList.add(door);
                    nextId++;
                }
                break;

                case -5: // ShopSprite - 商店入口
                {
                    ShopSprite shop = new ShopSprite(-5, nextId,
                            spawnTable[i][1], spawnTable[i][2]);
                    shop.setPlayer(hero);
                    ActorList.add(shop);
                    nextId++;
                }
                break;

                case -4: // ItemSprite - 可拾取物品
                {
                    ItemSprite item = new ItemSprite(-4, nextId,
                            spawnTable[i][1], spawnTable[i][2]);
                    item.setPlayer(hero);
                    ActorList.add(item);
                    nextId++;
                }
                break;

                case -3: // PatrolSprite
                {
                    PatrolSprite patrol = new PatrolSprite(-3, nextId,
                            spawnTable[i][1], spawnTable[i][2]);
                    patrol.player = hero;
                    ActorList.add(patrol);
                    nextId++;
                }
                break;

                case -2: // WanderingEnemy - 徘徊NPC
                {
                    WanderingEnemy wander = new WanderingEnemy(-2, nextId,
                            spawnTable[i][1], spawnTable[i][2]);
                    wander.setOwner(hero);
                    ActorList.add(wander);
                    nextId++;
                }
                break;

                case 1: // Monster4 - 地图怪物4
                {
                    Monster4 m4 = new Monster4((byte) 1, nextId,
                            spawnTable[i][1], spawnTable[i][2]);
                    m4.bindTarget(hero);
                    ActorList.add(m4);
                    nextId++;
                }
                break;

                case 2: // Enemy4 - 地图敌人4
                {
                    Enemy4 e4 = new Enemy4(2, nextId,
                            spawnTable[i][1], spawnTable[i][2]);
                    e4.setTarget(hero);
                    ActorList.add(e4);
                    nextId++;
                }
                break;

                case 3: // Enemy3 - 地图敌人3
                {
                    Enemy3 e3 = new Enemy3(3, nextId,
                            spawnTable[i][1], spawnTable[i][2]);
                    e3.setPlayer(hero);
                    ActorList.add(e3);
                    nextId++;
                }
                break;

                case 4: // Monster5 - 地图怪物5
                {
                    Monster5 m5 = new Monster5((byte) 4, nextId,
                            spawnTable[i][1], spawnTable[i][2]);
                    m5.setPlayer(hero);
                    ActorList.add(m5);
                    nextId++;
                }
                break;

                case 5: // Trap - 地图陷阱
                {
                    Trap trap = new Trap(5, nextId,
                            spawnTable[i][1], spawnTable[i][2]);
                    trap.setTarget(hero);
                    ActorList.add(trap);
                    nextId++;
                }
                break;

                case 6: // MapItem - 地图物品
                    // Kind 6 goes through spawnItem, which builds a Monster7 of kind 6 and takes
                    // the next sequential id.
                    spawnItem((byte) 6, spawnTable[i][1], spawnTable[i][2]);
                    break;

                case 7: // Monster6 - 地图怪物6
                {
                    Monster6 m6 = new Monster6(7, nextId,
                            spawnTable[i][1], spawnTable[i][2]);
                    m6.setPlayer(hero);
                    ActorList.add(m6);
                    nextId++;
                }
                break;

                default:
                    break;
            }
        }
    }

    //设置焦点精灵的状态
    public final void setFocusState(byte state) {
        // Requires a focus. rebuildScene always sets the hero as one.
        focus.setState(state);
    }

    //=====内部：将当前摄影机焦点设置为目标精灵=====
    private void setFocus(Sprite target) {
        // A null target leaves the current focus and its offsets unchanged.
        if (target != null) {
            focus = target;
            focusX = focus.width;
            focusY = focus.height;
            // 计算偏移量：世界坐标 - 摄影机坐标
            offsetX = focusX - MapRenderer.cameraX;
            offsetY = focusY - MapRenderer.cameraY;
        }
    }

    //按 ID 查找并聚焦到指定的精灵
    public final void focusById(int targetId) {
        // Only the first sprite with a matching id gains focus. If nothing matches, the focus
        // stays as it is.
        for (int i = 0; i < ActorList.entities.size(); i++) {
            Sprite s = (Sprite) ActorList.entities.elementAt(i);
            if (s.id == targetId) {
                setFocus(s);
                break;
            }
        }
    }

    //进入地图时按地图生成入场实体
    private void checkSpawn(int x, int y) {
        // Map 1 puts the BossEntity at the saved player start and map 3 at the fixed point (128,
        // 16). Both stop once the map's first script flag is finished, and other maps get no entry
        // actor.
        switch (MapRenderer.mapId) {
            case 1:
                if (!unnamed.GameCanvas.game.script.finished[MapRenderer.mapId][0]) {
                    spawnEffect((byte) -20, x, y);
                }
                break;
            case 3:
                if (!unnamed.GameCanvas.game.script.finished[MapRenderer.mapId][0]) {
                    spawnEffect((byte) -20, 128, 16);
                }
                break;
            default:
                break;
        }
    }

    //在指定坐标创建BossEntity
    public final void spawnEffect(byte effectType, int px, int py) {
        // Builds a kind -20 actor with the fixed id -2. init receives the hero before the actor is
        // added to ActorList.
        BossEntity boss = new BossEntity(-20, -2, px, py);
        boss.init(hero);
        ActorList.add(boss);
    }

    //在指定坐标生成Monster3
    public final void spawnProjectile(byte type, int px, int py,
            byte kindFlag, int dir) {
        // Kind 30 with the next sequential id. kindFlag sets both its mode and its kind field.
        Monster3 m3 = new Monster3(30, nextId, px, py);
        m3.setMode(kindFlag);
        m3.kind = kindFlag;
        m3.direction = dir;

        int flip = 0;
        // For kind 2 only, direction picks the animation: dir < 0 selects animation 1; otherwise
        // the animation stays as the constructor set it.
        if (dir < 0) {
            flip = 1;   // 朝左时使用动画1
        }

        switch (m3.kind) {
            case 2:
                m3.animation.setAnimation(flip);
                break;
            default:
                break;
        }

        m3.setTarget(hero);
        ActorList.add(m3);
        nextId++;
    }

    //生成地图物品
    public final void spawnItem(byte type, int px, int py) {
        Monster7 item = new Monster7(6, nextId, px, py);
        item.setPlayer(hero);
        ActorList.add(item);
        nextId++;
    }

    //生成Monster8怪物
    public final void spawnMonster(byte type, int px, int py) {
        blocked = true;  // 禁止切换地图
        // Uses the fixed id -10, like the combat kinds, so nextId is not advanced.
        Monster8 monster = new Monster8(-10, -10, px, py);
        monster.setTarget(hero);
        ActorList.add(monster);
    }

    //生成Ghost精灵
    private void spawnGhost(byte type, int px, int py) {
        blocked = true;
        // Uses the fixed id -19. setStage receives the hero before the ghost joins ActorList.
        Ghost ghost = new Ghost(-19, -19, px, py);
        ghost.setStage(hero);
        ActorList.add(ghost);
    }

    //=====输入事件转发：将按键和触屏事件转发给焦点精灵=====
    public final void pressKey(int key) {
        // With no focus, key and pointer events are dropped.
        if (focus != null) {
            focus.handleKeyPressed(key);
        }
    }

    public final void releaseKey(int key) {
        if (focus != null) {
            focus.handleKeyReleased(key);
        }
    }

    public final void pressPointer(int tx, int ty) {
        if (focus != null) {
            focus.handlePointerPressed(tx, ty);
        }
    }

    public final void releasePointer(int tx, int ty) {
        if (focus != null) {
            focus.handlePointerReleased(tx, ty);
        }
    }

    //=====渲染所有场景精灵=====
    public final void render(Graphics g) {
        // 绘制屏幕附近的非主角精灵
        for (int i = 0; i < ActorList.entities.size(); i++) {
            Sprite s = (Sprite) ActorList.entities.elementAt(i);
            if (s.type == 0) {
                continue; // type为0的是主角，在下面单独绘制
            }
            // Culling is horizontal only. A sprite is drawn while its screen x (width + cameraX)
            // lies strictly between -80 and Screen.width + 110. With a width of 240 that is -79 to
            // 349.
            if (s.width + MapRenderer.cameraX > -80
                    && s.width + MapRenderer.cameraX < Screen.width + 110) {
                // Every draw shifts by the camera plus the shake offset, with a fixed extra 7 px
                // downward in Y.
                s.drawAt(g,
                        0 + MapRenderer.cameraX
                        + ScreenShake.offsetX,
                        7 + MapRenderer.cameraY
                        + ScreenShake.offsetY);
            }
        }

        // 绘制主角
        if (hero != null) {
            // The hero is drawn after all other base sprites, so it appears above them.
            hero.drawAt(g,
                    0 + MapRenderer.cameraX
                    + ScreenShake.offsetX,
                    7 + MapRenderer.cameraY
                    + ScreenShake.offsetY);
        }

        // 第二遍：绘制所有精灵的叠加层
        for (int i = 0; i < ActorList.entities.size(); i++) {
            // Overlays are drawn for every sprite, hero included and without culling, after all
            // base sprites, so they sit on top of them.
            Sprite s = (Sprite) ActorList.entities.elementAt(i);
            s.drawOverlayAt(g,
                    0 + MapRenderer.cameraX
                    + ScreenShake.offsetX,
                    7 + MapRenderer.cameraY
                    + ScreenShake.offsetY);
        }

        ScreenShake.render(g);  // 最后绘制，覆盖在最上面
    }

    // 渲染所有精灵（渲染顺序由外部控制）
    public static void renderActors(Graphics g) {
        // Calls draw(g) with no camera or shake offset, in list order.
        for (int i = 0; i < ActorList.entities.size(); i++) {
            Sprite s = (Sprite) ActorList.entities.elementAt(i);
            s.draw(g);
        }
    }

    //在指定位置绘制提示符号的指定帧
    public static void renderSprite(Graphics g, int sx, int sy,
            int frameIdx) {
        // fuhaoSprite is one static instance. Each call overwrites its animation and advances it
        // one frame, so several calls in one frame step it several times.
        fuhaoSprite.setAnimation(frameIdx);
        fuhaoSprite.draw(g, sx, sy);
        fuhaoSprite.nextFrame();
    }

    //=====游戏逻辑更新=====
    public final void update() {
        // The label lets the locked-map case leave the whole hero block at once. That skips the
        // facing check below while still running the camera code after it.
        checkTeleport:
        if (hero != null) {

            // While ScreenShake.sweeping is set, neither update nor updateEffects runs, but the
            // transfer check and the camera still do.
            ScreenShake.tick();

            if (!ScreenShake.sweeping) {
                // hitStop counts frozen frames: at 3, sprites skip three frames while it falls to
                // 0, then update again. A negative value skips updates without counting down.
                // updateEffects runs in all of these cases.
                if (GameData.hitStop == 0) {
                    // 正常模式：更新所有精灵（主角+各NPC）
                    for (int i = 0; i < ActorList.entities.size(); i++) {
                        ((Sprite) ActorList.entities.elementAt(i)).update();
                    }
                } else if (GameData.hitStop > 0) {
                    GameData.hitStop--;    // 逐帧倒计时，期间不更新精灵
                }

                for (int i = 0; i < ActorList.entities.size(); i++) {
                    ((Sprite) ActorList.entities.elementAt(i)).updateEffects();
                }
            }

            // 检测主角是否踏入传送区域
            if (Sprite.getTile(hero.width, hero.height) > 0
                    && Sprite.getTile(hero.width, hero.height) < 80
                    && !blocked && hero.hp > 0) {
                // A transfer tile holds a destination map id from 1 to 79. It is ignored while
                // blocked is set or the hero has no hp. The tens digit picks the rule: 1-9 always
                // open, 10-19 need questIndex 3 or more, and 20-49 are open except 46. Values
                // 50-79 match no case and change no map.
                switch (Sprite.getTile(hero.width, hero.height) / 10) {
                    case 0:
                        // 普通地图传送
                        MapRenderer.areaId = MapRenderer.mapId;
                        MapRenderer.mapId = Sprite.getTile(hero.width, hero.height);
                        unnamed.GameCanvas.screenState = -1;
                        break;
                    case 1:
                        // 需要完成前置任务才能进入
                        if (GameData.questIndex < 3) {
                            // The hero stays on the tile, so this message is set again on every
                            // frame it stands there.
                            GameCanvas.showingMessage = true;
                            GameCanvas.message = "请先完成任务!";
                        } else {
                            MapRenderer.areaId = MapRenderer.mapId;
                            MapRenderer.mapId = Sprite.getTile(hero.width, hero.height);
                            unnamed.GameCanvas.screenState = -1;
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                        // 进入地图46需要先击败三个元素骑士
                        if (Sprite.getTile(hero.width, hero.height) == 46
                                && (!unnamed.GameCanvas.game.script.finished[34][0]
                                || !unnamed.GameCanvas.game.script.finished[38][0]
                                || !unnamed.GameCanvas.game.script.finished[41][0])) {
                            GameCanvas.showingMessage = true;
                            GameCanvas.message = "请先打败三个元素骑士!";
                            break checkTeleport;
                        }
                        MapRenderer.areaId = MapRenderer.mapId;
                        MapRenderer.mapId = Sprite.getTile(hero.width, hero.height);
                        unnamed.GameCanvas.screenState = -1;
                        break;
                }
                // 入口位置X为8时，主角朝左
                if (MapRenderer.findTilePosition(MapRenderer.mapId)[0] == 8) {
                    // This reads the entrance of mapId whether it just changed or not, so it also
                    // runs when the quest rule refused the transfer.
                    hero.direction = -1;
                }
            }
        }

        // 更新焦点精灵坐标和屏幕偏移
        if (focus != null) {
            // Recomputed every frame from the focus sprite, so offsetX/offsetY give its screen
            // position for the camera logic below.
            focusX = focus.width;
            focusY = focus.height;
            offsetX = focusX + MapRenderer.cameraX;
            offsetY = focusY + MapRenderer.cameraY;
        }

        // 摄影机状态机处理
        switch (moveState) {
            case 0:
                // === 跟随模式：摄影机自动追踪焦点 ===

                // 确定移动步长（未设定时使用默认值）
                if ((moveStepX = Math.abs(moveStepX)) == 0) {
                    moveStepX = 8;
                }
                if ((moveStepY = Math.abs(moveStepY)) == 0) {
                    moveStepY = 9;
                }

                // 焦点远离屏幕中心时加快水平移动
                if (Math.abs(focusX + MapRenderer.cameraX) > Screen.centerX + 30) {
                    moveStepX = 20;
                }

                // 脚本播放中焦点为特定实体时调整步长
                if (ScriptPlayer.enabled && focus.type != 0) {
                    switch (focus.type) {
                        case -20:   // BossEntity
                            moveStepX = 6;
                            break;
                        default:
                            break;
                    }
                }

                // 根据焦点位置决定摄影机移动方向
                boolean scrollLeft = offsetX <= Screen.centerX - 10;
                if (scrollLeft) {
                    scrollCameraLeft(moveStepX);
                } else if (offsetX >= Screen.centerX + 10) {
                    scrollCameraRight(moveStepX);
                }

                // Y uses the same rule with ±10 around centerY. A focus high on the screen raises
                // cameraY through scrollCameraDown.
                boolean scrollDown = offsetY <= Screen.centerY - 10;
                if (scrollDown) {
                    scrollCameraDown(moveStepY);
                } else if (offsetY >= Screen.centerY + 10) {
                    scrollCameraUp(moveStepY);
                }

                // 重置步长
                moveStepX = 0;
                moveStepY = 0;
                break;

            case 1:
                // === 过场移动模式：摄影机平滑移动到指定位置 ===
                if (!reachedX) {
                    // Cutscene mode uses a fixed 9 px step and a tighter ±7 px window. Each axis
                    // stops once posX/posY falls inside the window, or once a scroll clamp reports
                    // the map edge.
                    if (posX <= Screen.centerX - 7) {
                        scrollCameraLeft(9);
                        // advanceMove rebuilds posX from targetX and the cameraX that was just
                        // moved.
                        advanceMove(-9, 0);
                    } else if (posX >= Screen.centerX + 7) {
                        scrollCameraRight(9);
                        advanceMove(9, 0);
                    } else {
                        reachedX = true;
                    }
                }
                if (!reachedY) {
                    if (posY <= Screen.centerY - 7) {
                        scrollCameraDown(9);
                        advanceMove(0, -9);
                    } else if (posY >= Screen.centerY + 7) {
                        scrollCameraUp(9);
                        advanceMove(0, 9);
                    } else {
                        reachedY = true;
                    }
                }
                break;
        }
    }

    //=====摄影机平移方法：更新 cameraX/cameraY，并自动限制边界=====
    //向左平移摄影机
    private static void scrollCameraLeft(int step) {
        // cameraX is the negative left edge of the view, so screen x = world x + cameraX. Adding
        // to it moves the view left, up to 0.
        MapRenderer.cameraX += step;
        if (MapRenderer.cameraX > 0) {
            MapRenderer.cameraX = 0;
            reachedX = true;
        }
        // 1号地图中摄影机不能左移超过的边界
        if (MapRenderer.mapId == 1 && MapRenderer.cameraX > -300) {
            MapRenderer.cameraX = -300;
        }
    }

    //向右平移摄影机
    private static void scrollCameraRight(int step) {
        MapRenderer.cameraX -= step;
        // 限制摄影机右移不超出地图边界，防止看到地图外
        if (MapRenderer.cameraX < -(MapRenderer.mapWidth - Screen.width)) {
            MapRenderer.cameraX = -(MapRenderer.mapWidth - Screen.width);
            reachedX = true;
        }
    }

    //向下平移摄影机
    private static void scrollCameraDown(int step) {
        MapRenderer.cameraY += step;
        // 上边界限制
        if (MapRenderer.cameraY > 30) {
            MapRenderer.cameraY = 30;
            reachedY = true;
        }
    }

    //向上平移摄影机
    private static void scrollCameraUp(int step) {
        MapRenderer.cameraY -= step;
        // 下边界限制
        if (MapRenderer.cameraY < -(MapRenderer.mapHeight - Screen.height + 40)) {
            MapRenderer.cameraY = -(MapRenderer.mapHeight - Screen.height + 40);
            reachedY = true;
        }
    }

    //=====批量应用状态：对所有符合条件的精灵应用指定状态=====
    // 对所有怪物/敌人应用同一状态
    public static void applyToActors(byte state) {
        // Only sprites of the listed kinds that still have health > 0 get the state. Every other
        // type, and defeated actors, keep their own.
        for (int i = 0; i < ActorList.entities.size(); i++) {
            Sprite s = (Sprite) ActorList.entities.elementAt(i);
            switch (s.type) {
                case -16:   // BossEnemy
                case -15:   // EnemyNpc
                case -14:   // Monster2
                case -13:   // Monster
                case -12:   // Enemy2
                case -10:   // Monster8
                case 1:     // Monster4
                case 2:     // Enemy4
                case 3:     // Enemy3
                case 4:     // Monster5
                    if (s.health > 0) {
                        s.setState(state);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //=====按 ID 删除实体列表中的精灵=====
    public static void removeActorsById(int targetId) {
        for (int i = 0; i < ActorList.entities.size(); i++) {
            if (targetId == ((Sprite) ActorList.entities.elementAt(i)).id) {
                // i-- makes the loop recheck index i, which now holds the next element. For
                // example, ids [3, 3, 5] with target 3 lose both 3s.
                ActorList.entities.removeElementAt(i--);
            }
        }
    }

    //=====触发过场移动：将摄影机移动到目标位置=====
    public final void startMove(int targetX, int targetY) {
        // Switches update to cutscene mode. posX/posY start as the target's screen position, and
        // both arrival flags are cleared.
        moveState = 1;
        this.targetX = targetX;
        this.targetY = targetY;
        posX = this.targetX + MapRenderer.cameraX;
        posY = this.targetY + MapRenderer.cameraY;
        reachedX = false;
        reachedY = false;
    }

    //=====推进过场移动：每帧更新偏移，模拟摄影机平滑移动=====
    private void advanceMove(int offsetX, int offsetY) {
        // targetX moves opposite to the given step, then posX/posY are recomputed against the
        // current camera.
        targetX -= offsetX;
        targetY -= offsetY;
        posX = targetX + MapRenderer.cameraX;
        posY = targetY + MapRenderer.cameraY;
    }

    //查询过场移动是否完成
    public static boolean isSettled() {
        // True once both axes have reached the centre window or a map edge. It stays true until
        // startMove clears the flags.
        return reachedX && reachedY;
    }

}
