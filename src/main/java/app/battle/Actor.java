/*
 * Holds the state of one in-game unit and advances it by one step per call to tick(), which runs
 * these steps in order: reward setup, motion along the heading, the offscreen check, the hit-flash
 * countdown, the boss health bar, lock-on damage, the update for the current phase, and then the
 * child units. Phase 1 follows animation keyframes and emits particles from per-layer frame
 * records. When health reaches zero the actor enters phase 3, which plays its effect animation,
 * drops items and coins, and then sets phase 4 (remove) or phase 5 (exit). The static tables,
 * renderer and random source are shared by every instance. initialize() must run before tick() or
 * render(), because it fetches those singletons and reads the loaded speed and chance tables.
 * Subclasses supply frame data, body drawing, per-type behaviour and routes.
 */
package app.battle;

import app.asset.Canvas2;
import app.asset.PlatformUtility;
import app.audio.SoundPlayer;
import app.core.Clock;
import app.data.ViewState;
import app.render.BitmapFontRenderer;
import app.util.RandomSource;
import game.GameData;
import game.PlatformChecks;
import java.io.BufferedReader;
import java.io.StringReader;

/**
 * Actor 是 游戏内单位（敌人、战车、宝箱等）的抽象基类。
 * <p>
 * 其子类需要通过 {@link #initialize(int, int, int, int, int, int, int, int, int, long, int)}
 * 完成基础属性装载，并实现帧数据和行为逻辑的具体绘制。
 */
public abstract class Actor {

    /** 随机数生成器 */
    protected static RandomSource random;
    /** 渲染器 */
    protected static BitmapFontRenderer renderer;
    /** 射程加成表（按模式与难度） */
    private static int[][] bonusTable;
    /** 生命值加成表（按模式与难度） */
    protected static int[][] speedTable;
    /** 开火概率表（按模式与难度） */
    private static int[][] chanceTable;
    /** 各特效的触发帧 */
    private static final int[] spawnDelays = new int[] { 15, 12, 12, 52 / 2 + 18, 12, 46 / 2, 16 / 2, 26, 15, 9, 41, 17,
            10, 14, 14, 10, 3 * 2, 15, 11, 11, 10, 12, 13, 14, 11, 9, 14, 14, 35 * 2, 55, 11, 14, 25, 15, 99, 113, 123,
            133, 147, 148 / 2, 150, 150, 118, 120, 110, 167, 165, 150, 0, 14 / 2, 7, 99, 114, 10 * 1 * 2, 87 };

    /** 资源管理对象 */
    private static PlatformUtility resources = null;
    /** 当前动画索引 */
    protected int animIndex;
    /** 当前关键帧 */
    protected int keyIndex;
    /**
     * Set in followRoute to the key of the target node when a transit along an edge begins.
     */
    protected int moveDelay;
    /** 触发帧 */
    protected int triggerFrame;
    /** 单位类型 */
    protected int typeId;
    /** 特效动画帧计数 */
    protected int age;
    /** 特效编号 */
    protected int levelId;
    protected int unitSize;
    /** 退场时间 */
    protected int exitTime;
    protected int extraFlags;
    /** 变体标识 */
    protected int variant;

    /** 路径节点序列 */
    protected int[] nodeKeys;
    /** 节点索引映射 */
    protected int[] nodeIndices;
    /** 边集合 */
    protected int[][] edges;

    /** 子单位偏移 */
    protected int[][] childOffsets;

    /** 路线数据 */
    protected int[][][] routes;
    protected short[] tags;
    /** 是否允许开火 */
    private boolean spawnEnabled;

    /** 受击闪烁计时 */
    private int cooldown;
    /** 已计时 */
    private int tickCount;

    /** 当前路线索引 */
    private int routeIndex;
    /** 目标节点 */
    private int targetNode;
    /** 路线中步骤 */
    private int routeStep;
    /** 击破奖励的金币数 */
    private int reward;
    /** 当前移动步骤 */
    private int pathStep;
    /** 当前边索引 */
    private int pathIndex;

    /** 子单位 */
    public Actor[] minions;

    /** 帧数据缓存 */
    private short[][][] frameData;
    /** 朝向角度 */
    public double heading;
    /** 加速度 */
    public int accel;
    /** 当前图层已运行的帧数 */
    public int frameTicks;
    /** 图层 */
    public int layer;
    /** 高度 */
    public int height;
    /** 当前生命值 */
    public int health;

    /**
     * Instance fields below are read by other classes through their public access; comments cover
     * how this class uses them.
     */
    public int power;

    /** 实例序号 */
    public int serial;
    public int priority;
    /**
     * After initialize this is 4096 unless it was 20480 or 24576; updateActive uses it to decide
     * on coin and item drops.
     */
    public int kind;

    /**
     * Chooses the shadow branch in drawEffect (7, 8, 9); updateActive sets it to 4 or 5 when an
     * actor switches to the exit phase.
     */
    public int style;

    /**
     * Number of slots in minions that updateChildren, updateScore and updateActive scan; the array
     * must hold at least this many entries.
     */
    public int childCount;

    public int extraCount;

    /** 状态：1 移动，3 击破，4 移除，5 退场 */
    public int phase;

    /**
     * Until Clock.now() reaches this value, spawnProjectile emits nothing and render draws the aim
     * marker.
     */
    public int firstFireTime;

    public int maxHealth;

    /**
     * Distance moved per tick along heading in hundredths of a position unit; moveByHeading adds
     * accel to it each tick, and setAnimation and updateDying set it to zero.
     */
    public int speed;

    /**
     * Until this time, spawnProjectile lowers the shot range by fireDelay, with a floor of 100,
     * and render draws the charge marker.
     */
    public int lateFireTime;
    public int fireDelay;

    /**
     * Besides shot range, this sets the scatter width for a single dropped coin and the aim marker
     * size.
     */
    public int range;

    /**
     * Positions are kept scaled by 100 relative to tile offsets: tile deltas are multiplied by 100
     * when added, and the position is divided by 100 when handed to spawnActor.
     */
    public int posX;

    public int posY;

    public ViewState[] animations;

    /**
     * render draws nothing until a placeAtStart or placeOnLane call sets this flag; initialize
     * clears it.
     */
    protected boolean placed;

    protected int stateFlag;

    private SoundPlayer soundPlayer = SoundPlayer.getInstance();

    /**
     * Thirteen type ids count as vehicles, each a multiple of 64 from 3200 (50*64) to 3968
     * (62*64); vehicles get unscaled health, a boss health bar and delayed coin drops.
     */
    public static boolean isVehicleType(int type) {
        return type == 3200 || type == 3264 || type == 3328 || type == 3392 || type == 3456 || type == 3520
                || type == 3584 || type == 3648 || type == 3712 || type == 3776 || type == 3840 || type == 3904
                || type == 3968;
    }

    /**
     * Sets phase 4 (removal) once the actor's screen Y passes the bottom of the 480-pixel page by
     * more than half its height plus 5 pixels; vehicles and actors that still have children are
     * kept.
     */
    private void updateOffscreen() {
        if (!isVehicle() && Clock.toScreenY(this.posY) > renderer.getPageIndex() + 480 + this.height / 2 + 5
                && this.minions == null) {
            this.phase = 4;
        }
    }

    /**
     * 按特效编号绘制特效动画
     * 
     * @param canvas 画布数组
     * @param x      x位置
     * @param y      y位置
     */
    private void drawSprite(Canvas2[] canvas, int x, int y) {
        // Effect 48 gets edge-covering scaling, 49 uses a size that depends on the stage type, 50
        // reuses effect 33 tinted (30,180,255), 34 and 36 spin and shrink, and 43 only shrinks.
        switch (this.levelId) {
        case 48: drawScaled(canvas, x, y); break;
        case 49:
            switch (GameData.stageType) {
            case 3:
                // On stage type 3 the vertical position is fixed relative to the page rather than
                // taken from y.
                renderer.drawGlyphScaled(canvas, GameData.effects[this.levelId], Clock.toScreenX(x),
                        renderer.getPageIndex() / 2 + 240, this.age, 255, 255, 255, 255, 1, 1, 0, 110);
                break;
            case 6:
                renderer.drawGlyphScaled(canvas, GameData.effects[this.levelId], Clock.toScreenX(x), Clock.toScreenY(y),
                        this.age, 255, 255, 255, 255, 1, 1, 0, 120);
                break;
            case 7:
                renderer.drawGlyphScaled(canvas, GameData.effects[this.levelId], Clock.toScreenX(x), Clock.toScreenY(y),
                        this.age, 255, 255, 255, 255, 1, 1, 0, 120);
                break;
            default:
                renderer.drawGlyphScaled(canvas, GameData.effects[this.levelId], Clock.toScreenX(x), Clock.toScreenY(y),
                        this.age, 255, 255, 255, 255, 1, 1, 0, 100);
                break;
            }
            break;
        case 50:
            renderer.drawGlyphScaled(canvas, GameData.effects[33], Clock.toScreenX(x), Clock.toScreenY(y), this.age, 30,
                    180, 255, 255, 1, 1, 0, 100f);
            break;
        case 34:
        case 36:
            // The angle grows 3 per frame and the size drops 0.1 per frame; at age 100 that gives
            // angle 300 and size 90.
            renderer.drawGlyphScaled(canvas, GameData.effects[this.levelId], Clock.toScreenX(x), Clock.toScreenY(y),
                    this.age, 255, 255, 255, 255, 1, 1, this.age * 3, 100 - this.age * 0.1f);
            break;
        case 43:
            renderer.drawGlyphScaled(canvas, GameData.effects[this.levelId], Clock.toScreenX(x), Clock.toScreenY(y),
                    this.age, 255, 255, 255, 255, 1, 1, 0, 100 - this.age * 0.1f);
            break;
        default:
            renderer.drawGlyphScaled(canvas, GameData.effects[this.levelId], Clock.toScreenX(x), Clock.toScreenY(y),
                    this.age, 255, 255, 255, 255, 1, 1, 0, 100f);
            break;
        }
    }

    /**
     * 以到屏幕各边缘的最大距离为缩放绘制特效（至少 400）
     */
    private void drawScaled(Canvas2[] canvas, int x, int y) {
        float scaleX = (Clock.toScreenX(x) + renderer.getOffsetX() / renderer.getZoom()) * 200.0F / 125.0F;
        float scaleY = (renderer.getOffsetX() / renderer.getZoom() + 320.0F - Clock.toScreenX(x)) * 200.0F / 125.0F;
        float scaleX2 = Clock.toScreenY(y) * 200.0F / 175.0F;
        float scaleY2 = (renderer.getPageIndex() + 480 - Clock.toScreenY(y)) * 200.0F / 175.0F;
        float scale = scaleX;
        if (scale < scaleY)
            scale = scaleY;
        if (scale < scaleX2)
            scale = scaleX2;
        if (scale < scaleY2)
            scale = scaleY2;
        if (scale < 400.0F)
            scale = 400.0F;
        // The oversized draw is wrapped in beginClipping/resetClipping so that it stays confined
        // to the clip region.
        renderer.beginClipping();
        renderer.drawGlyphScaled(canvas, GameData.effects[this.levelId], Clock.toScreenX(x), Clock.toScreenY(y),
                this.age, 255, 255, 255, 255, 1, 1, 0, scale);
        renderer.resetClipping();
    }

    /**
     * Parses CSV text in which the first line is a header and each later line is one row (one
     * difficulty index). The first column is skipped and columns 1 to 3 fill values[mode][row], so
     * "x,5,7,9" on the second data row sets values[0][1]=5, values[1][1]=7 and values[2][1]=9.
     */
    public static void loadBonusTable(byte[] data) {
        if (data == null)
            return;
        int count = GameData.getInstance().getLevelCount(1);
        // When level count 1 exceeds 100, the row capacity becomes the sum of the first two
        // levelCounts, capped at 30.
        if (count > 100) {
            count = 0;
            for (int i = 0; i <= 1; i++)
                count += GameData.levelCounts[i];
            if (count > 30)
                count = 30;
        }
        String content = new String(data);
        // Any exception leaves the previous table in place, because the field is assigned only
        // after every line parses. Causes include a non-numeric cell, more rows than the capacity,
        // or more than three value columns.
        try {
            BufferedReader reader = new BufferedReader(new StringReader(content));
            String line = reader.readLine();
            int[][] values = new int[3][count];
            String[] parts;
            int row = 1;
            while ((line = reader.readLine()) != null) {
                parts = line.split(",");
                for (int col = 1; col < parts.length; col++)
                    values[col - 1][row - 1] = Integer.parseInt(parts[col]);
                row++;
            }
            bonusTable = values;
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same format as loadBonusTable with at most 13 rows. initialize reads
     * speedTable[mode][difficulty] to scale maxHealth for non-vehicle actors.
     */
    public static void loadSpeedTable(byte[] data) {
        if (data == null)
            return;
        int count = GameData.getInstance().getLevelCount(1);
        if (count > 13)
            count = 13;
        String content = new String(data);
        try {
            BufferedReader reader = new BufferedReader(new StringReader(content));
            String line = reader.readLine();
            int[][] values = new int[3][count];
            String[] parts;
            int row = 1;
            while ((line = reader.readLine()) != null) {
                parts = line.split(",");
                for (int col = 1; col < parts.length; col++)
                    values[col - 1][row - 1] = Integer.parseInt(parts[col]);
                row++;
            }
            speedTable = values;
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same format with one row per level count and no cap. initialize compares a random
     * roll against chanceTable[mode][difficulty] to set spawnEnabled.
     */
    public static void loadChanceTable(byte[] data) {
        if (data == null)
            return;
        int count = GameData.getInstance().getLevelCount(1);
        String content = new String(data);
        try {
            BufferedReader reader = new BufferedReader(new StringReader(content));
            String line = reader.readLine();
            int[][] values = new int[3][count];
            String[] parts;
            int row = 1;
            while ((line = reader.readLine()) != null) {
                parts = line.split(",");
                for (int col = 1; col < parts.length; col++)
                    values[col - 1][row - 1] = Integer.parseInt(parts[col]);
                row++;
            }
            chanceTable = values;
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing before firstFireTime. During the charge window the range is reduced first, then
     * range and appearGap are mapped to screen units by the factor 480/220.
     */
    private void spawnProjectile(int x, int y, float speedY, int range, int bias, int duration, int appearGap,
            int frameIndex) {
        if (Clock.now() < this.firstFireTime)
            return;
        if (Clock.now() < this.lateFireTime) {
            range -= this.fireDelay;
            if (range < 100)
                range = 100;
        }
        // Values whose hundreds exceed 100 encode (v/100 - 100). For example, 12000 becomes 20 and
        // then 20*480/220 = 43, while a plain 300 becomes 654.
        if (range / 100 > 100) {
            range = (range / 100 - 100) * 480 / 220;
        } else {
            range = range * 480 / 220;
        }
        if (appearGap / 100 > 100) {
            appearGap = (appearGap / 100 - 100) * 480 / 220;
        } else {
            appearGap = appearGap * 480 / 220;
        }

        // The third argument, which holds an angle when called from updateFrames, is cast to int
        // and stored in particle slot 8. bias shifts both coordinates by bias*400.
        addEffect(x, y, range, (int) speedY, bias, duration, appearGap, frameIndex);
    }

    /**
     * Each frame record uses these slots: 14 is the running counter (-1 means inactive), 9 is the
     * period in ticks, 10 is the number of shots, 4 and 5 are linear and quadratic angle rates, 2
     * and 3 are the offset, 11 turns on player aiming, and 15 caches the aim angle.
     */
    private void updateFrames() {
        if (hasFrames()) {
            for (int i = 0; i < this.frameData[this.layer].length; i++) {
                short[] frame = this.frameData[this.layer][i];
                if (frame[14] > -1 && frame != null) {
                    frame[14] = (short) (frame[14] + 1);
                    if (frame[9] != 0 && frame[14] % frame[9] == 0) {
                        float scaleX = frame[4];
                        float scaleY = frame[5];
                        // Rates above 100 use the same encoding as the ranges, so 10500 decodes to
                        // 5.
                        if (scaleX > 100.0F)
                            scaleX = scaleX / 100.0F - 100.0F;
                        if (scaleY > 100.0F)
                            scaleY = scaleY / 100.0F - 100.0F;

                        int x;
                        int y;
                        float baseAngle;
                        // For type 3264 the emitter offset is selected by frame[2]/100 and rotated
                        // by the turret path angle, which is tile field 3 divided by 10. Cases 5,
                        // 10, 11 and 12 use the base rotation from path 5 (layer 0) or path 7
                        // instead. The base rotation is 0 when keyIndex runs past that path.
                        if (this.typeId == 3264) {
                            // 炮塔：发射点随炮身旋转
                            int rotation = GameData.turretPaths[this.layer].tiles[this.keyIndex][3] / 10;
                            int baseRotation;
                            if (this.layer == 0)
                                baseRotation = this.keyIndex < GameData.turretPaths[5].tiles.length
                                        ? GameData.turretPaths[5].tiles[this.keyIndex][3] / 10
                                        : 0;
                            else
                                baseRotation = this.keyIndex < GameData.turretPaths[7].tiles.length
                                        ? GameData.turretPaths[7].tiles[this.keyIndex][3] / 10
                                        : 0;

                            int offsetX = 34;
                            int offsetY = 28;
                            switch (frame[2] / 100) {
                            case 1:
                                offsetX = -34;
                                offsetY = 16;
                                break;
                            case 2:
                                offsetX = -34;
                                break;
                            case 3:
                                offsetY = 16;
                                break;
                            case 4:
                                break;
                            case 5: // 武器点
                                offsetY = 62;
                                rotation = baseRotation;
                                offsetX = 0;
                                break;
                            case 6:
                                offsetX = -81;
                                offsetY = -12;
                                break;
                            case 7:
                                offsetX = -81;
                                offsetY = 3;
                                break;
                            case 8:
                                offsetY = -12;
                                offsetX = 81;
                                break;
                            case 9:
                                offsetY = 3;
                                offsetX = 81;
                                break;
                            case 10:
                                offsetX = -29;
                                rotation = baseRotation;
                                offsetY = 40;
                                break;
                            case 11:
                                offsetX = 29;
                                rotation = baseRotation;
                                offsetY = 40;
                                break;
                            case 12:
                                offsetY = 49;
                                rotation = baseRotation;
                                offsetX = 0;
                                break;
                            default:
                                offsetY = 0;
                                offsetX = 0;
                                break;
                            }

                            // This is a standard 2D rotation; the int casts truncate toward zero.
                            // At rotation 0, case 1 gives dx=-34 and dy=16, which are multiplied
                            // by 100 to get position units.
                            double rad = rotation * Math.PI / 180.0;
                            int dx = (int) (Math.cos(rad) * offsetX - Math.sin(rad) * offsetY);
                            int dy = (int) (offsetX * Math.sin(rad) + offsetY * Math.cos(rad));

                            // The player angle is computed once per activation and cached in slot
                            // 15; updateMoving resets slot 15 to -1 on each new layer.
                            if (frame[11] == 1 && frame[15] == -1)
                                frame[15] = (short) random.angleTo(this.posX + dx * 100, this.posY + dy * 100,
                                        GameData.getInstance().getPlayerX(), GameData.getInstance().getPlayerY());

                            x = this.posX + dx * 100;
                            y = this.posY + dy * 100;
                            // Aimed records drop the turret rotation so that it is not added on
                            // top of the absolute angle to the player.
                            if (frame[11] == 1)
                                rotation = 0;
                            baseAngle = frame[15] + frame[1] + rotation;
                        } else {
                            if (frame[11] == 1 && frame[15] == -1)
                                frame[15] = (short) random.angleTo(this.posX + frame[2] * 100,
                                        this.posY + frame[3] * 100, GameData.getInstance().getPlayerX(),
                                        GameData.getInstance().getPlayerY());
                            x = this.posX + frame[2] * 100;
                            y = this.posY + frame[3] * 100;
                            baseAngle = frame[15] + frame[1];
                        }

                        // Angle = base + t*rate1/period*0.55 + t²*rate2/(2*period²)*0.55, where t
                        // is the counter. For example, t=4, period 2 and rate1 10 add 11.
                        spawnProjectile(x, y,
                                baseAngle + frame[14] * scaleX / frame[9] * 176.0F / 320.0F
                                        + frame[14] * frame[14] * scaleY / frame[9] / frame[9] / 2.0F * 176.0F / 320.0F,
                                frame[6] * 100, frame[7], frame[8], frame[12] * 100, frame[13]);
                        // The record deactivates after frame[10]*frame[9] ticks, which equals
                        // frame[10] shots.
                        if (frame[14] >= frame[10] * frame[9])
                            frame[14] = -1;
                    }
                }
            }
        }
    }

    /**
     * Updates the boss bar ratio for vehicles. On difficulty-4 stages, a live child of type 3457
     * supplies the health instead, divided by the parent's maxHealth (for example 500/1000 = 0.5);
     * if several are alive, the last one scanned wins.
     */
    private void updateScore() {
        if (GameData.stageDifficulty[GameData.stageIndex] == 4 && isVehicle()) {
            boolean found = false;
            for (int i = 0; i < this.childCount; i++) {
                if (this.minions != null && this.minions[i] != null && this.minions[i].typeId == 3457) {
                    if (this.minions[i].health > 0) {
                        GameData.bossHealthRatio = (float) this.minions[i].health / maxHealth;
                        found = true;
                    }
                }
            }
            if (!found)
                GameData.bossHealthRatio = (float) this.health / maxHealth;
        } else if (isVehicle())
            GameData.bossHealthRatio = (float) this.health / maxHealth;
    }

    /**
     * Only phases 1, 3 and 5 have per-tick work; phase 4 and any other value do nothing here.
     */
    private void updatePhase() {
        switch (this.phase) {
        case 1:
            updateMoving();
            break;
        case 5:
            updateDying();
            break;
        case 3:
            updateActive();
            break;
        default:
            break;
        }
    }

    /**
     * The age==0 block runs once, on the first tick of destruction. Later ticks only advance the
     * effect and check timed transitions.
     */
    private void updateActive() {
        if (this.age == 0) {
            GameData.getInstance().hud.setMode(6);

            this.accel = 0;
            // spawnDelays has 55 entries, so levelIds 0 to 54 get a table delay (levelId 3 gives
            // 52/2+18 = 44). Other ids keep the 5 set in initialize.
            if (this.levelId < 55 && this.levelId > -1)
                this.triggerFrame = spawnDelays[this.levelId];

            // Kinds 4096 and 20480 give coins. Kind 24576 drops an item and also gives coins,
            // except type 2692, which only drops an item.
            boolean givesCoins = this.kind == 4096 || this.kind == 20480;
            if (this.kind == 24576) {
                if (this.typeId == 2692) {
                    GameData.getInstance().spawnItem(this.posX, this.posY,
                            GameData.dropItems[random.nextInt() % GameData.dropItems.length]);
                } else {
                    int rand = random.nextInt() % 100;
                    // 5% 概率额外掉落宝石
                    if (GameData.getInstance().gemsLeft == 1 && rand < 5) {
                        --GameData.getInstance().gemsLeft;
                        GameData.getInstance().spawnItem(this.posX, this.posY, 7);
                        GameData.getInstance().spawnItem(this.posX, this.posY,
                                GameData.dropItems[random.nextInt() % GameData.dropItems.length]);
                    } else {
                        GameData.getInstance().spawnItem(this.posX, this.posY,
                                GameData.dropItems[random.nextInt() % GameData.dropItems.length]);
                    }
                    givesCoins = true;
                }
            }
            // Type 2691 gives no coins here. A reward of 1 becomes one coin scattered within half
            // the range and half the height. Non-vehicles drop their full reward now, while
            // vehicles drop theirs later at the trigger frame.
            if (givesCoins && this.typeId != 2691) {
                if (this.reward == 1)
                    GameData.getInstance().spawnCoins(this.posX + random.nextSignedInt() % (this.range / 2 * 100),
                            this.posY + random.nextSignedInt() % (this.height / 2 * 100), 4, 0, 1);
                else if (!isVehicle()) {
                    if (this.typeId >= 3200)
                        GameData.getInstance().earnedCoins += this.reward;
                    dropCoins();
                }
            }

            // Score grows by the actor's maxHealth, not by the damage dealt.
            GameData.addScore(this.maxHealth);

            if (this.typeId / 64 == 6)
                soundPlayer.play(6);
            else if (this.typeId >= 351 && this.typeId <= 359)
                soundPlayer.play(7);
            else if (this.typeId == 2688 || this.typeId == 2690)
                soundPlayer.play(2);
            else if (this.typeId == 2691)
                soundPlayer.play(1);

            if (isVehicle()) {
                GameData.getInstance().hud.setMode(7);
                GameData.getInstance().onBossDefeated();
            }
        }

        // This runs on every destruction tick, before age advances, so sounds follow the current
        // effect frame.
        checkSoundTrigger(this.levelId, this.age);
        // These types keep moving along their keyframes while exploding.
        if (this.typeId == 3458 || this.typeId == 3459 || this.typeId == 3521 || this.typeId == 3585
                || this.typeId == 3586)
            advanceKeyframe();
        if (isVehicle() && this.typeId != 3264)
            this.posY -= GameData.scrollSpeed;
        this.age++;
        // Types 320–383 and 653–659 switch to exit phase 5 at the trigger frame with a randomized
        // exitTime, except effect 27, which runs to completion.
        if (this.typeId / 64 == 5 || this.typeId >= 653 && this.typeId <= 659)
            if (this.age == this.triggerFrame && this.levelId != 27) {
                if (this.typeId == 350)
                    this.style = 5;
                else if (this.typeId / 64 == 5)
                    this.style = 4;
                this.phase = 5;
                this.exitTime = random.nextInt() % 100 + Clock.now();
            }
        // Vehicles spawn a type-2691 actor at their position divided by 100, converting back to
        // placement units, and drop their coins at the trigger frame.
        if (isVehicle() && this.age == this.triggerFrame) {
            GameData.spawnActor(this.posX / 100, this.posY / 100, 2691, -1);
            GameData.getInstance().earnedCoins += this.reward;
            dropCoins();
        }
        // getOriginX() of the effect serves as its frame count throughout this class.
        if (this.age == GameData.effects[this.levelId].getOriginX() - 10 && this.typeId == 2691)
            GameData.bossExploding = true;
        // When the effect ends, an actor that has not switched to exit is marked for removal and
        // its children are cleared, along with any lock-ons on them.
        if (this.age >= GameData.effects[this.levelId].getOriginX() && this.phase != 5) {
            this.phase = 4;
            if (this.minions != null) {
                int count = this.childCount;
                for (int i = 0; i < this.childCount; i++) {
                    if (this.minions[i] != null) {
                        if (PlatformChecks.isSignedIn())
                            GameData.lockOn.release(this.minions[i].serial);
                        this.minions[i] = null;
                    }
                    count--;
                }
                if (count == 0)
                    this.minions = null;
            }
            // Type 3586 on animation 8 is restored to phase 1 with 1 health instead of being
            // removed.
            if (this.typeId == 3586 && this.animIndex == 8) {
                this.health = 1;
                this.phase = 1;
            }
            if (this.typeId == 2691) {
                GameData.bossExploding = false;
                GameData.bossExploded = true;
            }
        }
    }

    /**
     * Claims the first free particle among 1024 slots (slot 4 == -1) and fills it. If particles
     * are disabled or every slot is taken, the effect is dropped.
     */
    private void addEffect(int x, int y, int rangeParam1, int rangeParam2, int directionParam, int typeParam,
            int rangeParam3, int rangeParam4) {
        // With no step count the target equals the start, so the per-step delta in slot 5 is 0.
        if (rangeParam4 == 0) {
            rangeParam3 = rangeParam1;
            rangeParam4 = 1;
        }
        GameData data = GameData.getInstance();
        if (!data.isParticlesDisabled())
            for (int i = 0; i < 1024; i++) {
                int[] effect = data.particles[i];
                if (effect[4] == -1) {
                    effect[0] = x + directionParam * 400;
                    effect[1] = y + directionParam * 400;
                    effect[2] = rangeParam1;
                    effect[8] = rangeParam2;
                    effect[4] = typeParam;
                    // This is the per-step change, integer-divided. For example, start 654, target
                    // 1090 and 4 steps give 109.
                    effect[5] = (rangeParam3 - rangeParam1) / rangeParam4;
                    effect[6] = rangeParam4;
                    effect[7] = 0;
                    return;
                }
            }
    }

    /**
     * cooldown is set to 5 by arm() and counts down here; drawEffect shows the hit flash while it
     * is 4 or more.
     */
    private void tickCooldown() {
        if (this.cooldown > 0)
            this.cooldown--;
    }

    /**
     * 移动逻辑
     * <p>
     * Invoke in {@code tick()}
     */
    private void updateMoving() {
        // Vehicles, 3522 and 3457 scroll with the stage; turret 3264 stays put.
        if ((isVehicleType(this.typeId)
                || this.typeId == 3522
                || this.typeId == 3457)
                && this.typeId != 3264) {
            this.posY -= GameData.scrollSpeed;
        }

        // Frame data loads once, on the first moving tick, and every record starts inactive.
        if (this.frameData == null) {
            this.frameData = loadFrameData();
            if (this.frameData != null) {
                for (int i = 0; i < this.frameData.length; i++) {
                    if (this.frameData[i] != null)
                        for (int j = 0; j < this.frameData[i].length; j++)
                            this.frameData[i][j][14] = -1;
                }
            }
        }
        // setLayer sets frameTicks to -1 and the increment below raises it to 0, so the next tick
        // resets counters and aim caches for the new layer.
        if (this.frameTicks == 0 && hasFrames() && this.frameData[this.layer] != null)
            for (int i = 0; i < this.frameData[this.layer].length; i++) {
                this.frameData[this.layer][i][14] = -1;
                this.frameData[this.layer][i][15] = -1;
            }
        updateSpecial();
        // age stays 0 throughout phase 1, because only phases 3 and 5 increase it.
        if (this.age == 0)
            updateFrames();
        advanceKeyframe();
        this.frameTicks++;
        // Zero health triggers destruction; vehicles wait until they are in view.
        if (this.health <= 0) {
            if (isVehicle()) {
                if (GameData.isInView(this.posX, this.posY, 10, 10))
                    this.phase = 3;
            } else
                this.phase = 3;
        }
    }

    /**
     * Applies lock-on damage only when the player is signed in and the actor counts as wounded.
     * Each of the six lock slots aimed at this serial subtracts damage*power/100 per tick, so
     * damage 200 at power 50 removes 100.
     */
    private void updateAttacks() {
        if (PlatformChecks.isSignedIn() && isWounded()) {
            if (this.age < this.triggerFrame) {
                for (int i = 0; i < 6; i++)
                    if (GameData.lockOn.isLocked(i) && GameData.lockOn.getTarget(i) == this.serial) {
                        // 被锁定时持续扣血
                        this.health -= GameData.lockOn.getDamage() * GameData.lockOn.getPower(i) / 100;

                        int x = this.posX + GameData.lockOn.getOffsetX(i);
                        int y = this.posY + GameData.lockOn.getOffsetY(i);
                        GameData.lockSpark.setSpeedCurve(225, 25);
                        GameData.lockSpark.setSizeCurve('K', 5);
                        GameData.lockSpark.spawnParticles(random.nextInt() % 3 + 6, 1, x, y, 500, 150, 50, 0, 2, 0, 0x96, 13, 0,
                                0, 12, 24, 260, 280, 2, this.serial, GameData.lockOn.getPower(i),
                                random.nextInt() % 360);

                        GameData.lockRing.setSpeedCurve(225, 25);
                        GameData.lockRing.spawnParticles(random.nextInt() % 3 + 6, 1, x, y, 500, 150, 50, 0, 3, 59, 197, 11, 0,
                                0, 22, 29, 260, 280, 3, this.serial, GameData.lockOn.getPower(i),
                                random.nextInt() % 360);

                        GameData.lockBeam.setSpeedCurve(864, 45);
                        GameData.lockBeam.spawnParticles(12, 1, x,
                                y - GameData.lockOn.getPower(i) * 20 / 100 * 100,
                                432, 0x51, 0, 137, 3, 39, 48, 40, 187, 0, 12, 22, 260, 280, -6, this.serial,
                                GameData.lockOn.getPower(i), random.nextInt() % 360);
                    }
            } else
                GameData.lockOn.release(this.serial);
        }
    }

    /**
     * Moves by the difference between the next and current tiles, times 100, and only while accel
     * is 0. keyIndex stops at length-2, so the last delta repeats every tick. For tiles with x 0,
     * 4, 6 the moves are +400, +200, +200 and so on.
     */
    private void advanceKeyframe() {
        if (this.animations != null) {
            if (this.animIndex < this.animations.length) {
                if (this.keyIndex + 1 < this.animations[this.animIndex].tiles.length) {
                    if (this.accel == 0) {
                        this.posX += (this.animations[this.animIndex].tiles[this.keyIndex + 1][0]
                                - this.animations[this.animIndex].tiles[this.keyIndex][0]) * 100;
                        this.posY += (this.animations[this.animIndex].tiles[this.keyIndex + 1][1]
                                - this.animations[this.animIndex].tiles[this.keyIndex][1]) * 100;
                    }
                    if (this.keyIndex + 2 < this.animations[this.animIndex].tiles.length)
                        this.keyIndex++;
                }
            }
        }
    }

    /**
     * The effect age runs up to its frame count and then holds. Zeroing speed stops motion along
     * the heading unless accel is set.
     */
    private void updateDying() {
        if (this.age < GameData.effects[this.levelId].getOriginX())
            this.age++;
        if (this.typeId >= 653 && this.typeId <= 659)
            updateSpecial();
        this.speed = 0;
    }

    /**
     * Maps both node indices through nodeIndices to keys and returns the first edge whose entries
     * 0 and 1 match start and end. Identical keys or no match give -1.
     */
    private int findEdge(int startNode, int endNode) {
        int startKey = this.nodeKeys[this.nodeIndices[startNode]];
        int endKey = this.nodeKeys[this.nodeIndices[endNode]];
        if (startKey == endKey)
            return -1;
        for (int i = 0; i < this.edges.length; i++) {
            if (this.edges[i][0] == startKey && this.edges[i][1] == endKey)
                return i;
        }
        return -1;
    }

    /**
     * Each child ticks first and is then pinned to parent position plus offset, which overrides
     * its own motion. Children in phase 4 are dropped; the array is nulled only when the last live
     * child was removed this tick.
     */
    private void updateChildren() {
        if (this.minions != null) {
            int count = 0;
            boolean flag = false;
            for (int i = 0; i < this.childCount; i++) {
                if (this.minions[i] != null) {
                    count++;
                    this.minions[i].tick();
                    if (this.childOffsets != null) {
                        Actor child = this.minions[i];
                        int[] offset = this.childOffsets[i];
                        child.posX = this.posX + offset[0];
                        child.posY = this.posY + offset[1];
                    }
                    if (this.minions[i].phase == 4) {
                        if (PlatformChecks.isSignedIn())
                            GameData.lockOn.release(this.minions[i].serial);
                        this.minions[i] = null;
                        flag = true;
                    }
                }
            }
            if (count == 1 && flag)
                this.minions = null;
        }
    }

    /**
     * heading is in degrees and speed is in hundredths. For example, speed 500 at heading 0 adds 5
     * to posX. The accel is added after moving, so it takes effect on the next tick.
     */
    private void moveByHeading() {
        if (this.speed == 0 && this.accel == 0) // 有加速度可以动
            return;
        this.posX = (int) (this.posX + this.speed * Math.cos(this.heading * Math.PI / 180.0) / 100.0D);
        this.posY = (int) (this.posY + this.speed * Math.sin(this.heading * Math.PI / 180.0) / 100.0D);
        this.speed += this.accel;
    }

    /**
     * Invoke in {@code tick()}
     */
    private void updateReward() {
        // Runs only on the first tick. Reward = health*multiplier/divisor, where the multiplier is
        // about 1.48 in mode 1, 2 in mode 2 and 1 otherwise. Types 640–703 other than 650 and 651
        // are not assigned here.
        if (this.tickCount == 0) {
            float multiplier = 1.0F;
            switch (GameData.gameMode) {
            case 1:
                multiplier = 1.4814814F;
                break;
            case 2:
                multiplier = 2.0F;
                break;
            }
            if (this.typeId / 64 == 10) {
                if (this.typeId == 650 || this.typeId == 651)
                    this.reward = (int) (this.health * multiplier / 1000);
            } else if (this.typeId == 321) {
                this.reward = (int) (this.health * multiplier / 300);
            } else if (this.typeId == 3584) {
                this.reward = (int) (this.health * multiplier / 500);
            } else {
                this.reward = (int) (this.health * multiplier / 1000);
            }
            // Stage index 1 doubles the reward and other stages add 25%. For example, health 8000
            // in mode 0 gives 8, then 10.
            if (GameData.stageIndex == 1)
                this.reward *= 2;
            else {
                this.reward = this.reward * 125 / 100;
            }
            if (this.reward < 1)
                this.reward = 1;
            if (this.typeId != 3522)
                GameData.getInstance().totalCoins += this.reward;
        }
    }

    private boolean hasFrames() {
        return (this.layer >= 0 && this.frameData != null && this.layer < this.frameData.length
                && this.frameData[this.layer] != null);
    }

    public boolean isVehicle() {
        return isVehicleType(this.typeId);
    }

    /**
     * Actors under 1000 max health never qualify. Otherwise lockAnyHealth admits any actor;
     * vehicles qualify below a quarter of max health and others below half, so a vehicle with 4000
     * needs less than 1000.
     */
    public boolean isWounded() {
        if (this.maxHealth < 1000)
            return false;
        if (GameData.lockAnyHealth)
            return true;
        if (isVehicle())
            return (this.health < this.maxHealth / 4);
        return (this.health < this.maxHealth / 2);
    }

    /**
     * Matches advanceKeyframe, which stops at keyIndex length-2, so this turns true once the last
     * tile pair is reached.
     */
    public boolean isAtLastFrame() {
        if (this.animations != null && this.animIndex < this.animations.length) {
            short[][] tiles = this.animations[this.animIndex].tiles;
            return (tiles != null && this.keyIndex + 2 >= tiles.length);
        }
        return false;
    }

    /**
     * flag selects the shadow pass. In that pass only body drawing runs, and effects and markers
     * are skipped.
     */
    public void render(Canvas2[] canvas, boolean flag) {
        if (!this.placed) {
            return;
        }
        int size;

        switch (this.phase) {
        case 3:
            if (isVehicle()) {
                // Vehicles keep their body visible for 24 frames past the trigger frame.
                if (this.age < this.triggerFrame + 24)
                    drawBody(canvas, flag);
            } else if (this.age < this.triggerFrame) {
                drawBody(canvas, flag);
            }

            if (flag) {
                break;
            }
            if (this.levelId == 27) {
                // The path angle is divided by 10 and multiplied by 10 again, so tile value 457
                // becomes 450.
                int rotateTile = GameData.variantPaths[this.variant].tiles[this.keyIndex][3] / 10;
                renderer.renderGlyphs(
                        canvas, GameData.effects[this.levelId].layers[this.age],
                        Clock.toScreenX(this.posX), Clock.toScreenY(this.posY), 255, 255, 255, 255, 1, 1,
                        rotateTile * 10, 100, 100, false);
            } else {
                drawSprite(canvas, this.posX, this.posY);
            }
            break;

        case 1:
            drawBody(canvas, flag);

            // Marker size is range*100/130, capped at 160; range 130 gives 100.
            size = this.range * 100 / 130;
            if (size > 160)
                size = 160;

            if (Clock.now() < this.firstFireTime) {
                final int offset = (this.typeId == 3904 ? 60 : 0);
                // The marker frame cycles with the remaining wait time modulo the marker's frame
                // count; the charge marker cycles at half that rate.
                int delta = (this.firstFireTime - Clock.now()) % GameData.aimMarker.getOriginX();
                renderer.drawGlyphScaled(canvas, GameData.aimMarker, Clock.toScreenX(this.posX),
                        Clock.toScreenY(this.posY) + offset, delta,
                        255, 255, 255, 255, 1, 1, 0, size);
            }
            if (Clock.now() < this.lateFireTime) {
                int delta = (this.lateFireTime - Clock.now()) / 2 % GameData.aimMarker.getOriginX();
                renderer.drawGlyphScaled(canvas, GameData.chargeMarker, Clock.toScreenX(this.posX),
                        Clock.toScreenY(this.posY), delta,
                        255, 255, 255, 255, 1, 1, 0, size);
            }
            break;

        case 5:
            drawBody(canvas, flag);
            if (this.age < GameData.effects[this.levelId].getOriginX())
                drawSprite(canvas, this.posX, this.posY);
            break;
        }
        // Lock-on particles are drawn once even if several slots target this actor, because the
        // method returns after the first match.
        if (PlatformChecks.isSignedIn() && isWounded()) {
            for (int i = 0; i < 6; i++) {
                if (GameData.lockOn.isLocked(i) && GameData.lockOn.getTarget(i) == this.serial) {
                    if (!PlatformChecks.isReady())
                        renderer.beginBatch();
                    GameData.lockSpark.renderWithTwo(canvas, GameData.lockSprites, GameData.lockRing, GameData.lockBeam,
                            this.serial);
                    if (!PlatformChecks.isReady())
                        renderer.endBatch();
                    return;
                }
            }
        }
    }

    /**
     * With flag set this draws a shadow, skipped when shadowAlpha is 0 or less or while exploding.
     * scalar = shadowAlpha/100*scale/100, so 50 and 100 give 0.5 and an offset of sqrt(2) ≈ 1.41.
     * Below 37.5 the offset is fixed at sqrt(8/3).
     */
    protected void drawEffect(Canvas2[] canvas, ViewState tileset, int direction, int y, int offsetX, int layer,
            float scale, boolean flag) {
        if (flag) {
            if (GameData.shadowAlpha <= 0F || this.phase == 3) {
                return;
            }
            float scalar = (float) (GameData.shadowAlpha / 100.0 * scale / 100.0);
            float shadowOffset = (float) Math
                    .sqrt(GameData.shadowAlpha < 37.5 ? 2.6666666666666665 : 1.0F / scalar);
            // Types 320–383 get a fixed (-4,+4) shadow. Other actors draw a shadow only for styles
            // 7, 8 and 9.
            if (this.typeId / 64 == 5) {
                renderer.drawGlyphScaled(canvas, tileset,
                        Clock.toScreenX(direction) + (-4.0F), Clock.toScreenY(y) + 4.0F, offsetX, 0, 0, 0, 200, 0x302,
                        0x303, layer, 100.0F);
            } else {
                switch (this.style) {
                case 9:
                    shadowOffset *= 5.0F / 3.0F;
                    renderer.drawGlyphScaled(canvas, tileset, (int) (Clock.toScreenX(direction) + (-20.0F) * shadowOffset),
                            (int) (Clock.toScreenY(y) + shadowOffset * 20.0F), offsetX, 0, 0, 0,
                            (int) (120.0F * scalar), 0x302, 0x303, layer, 60.0F * scalar);
                    break;
                case 8:
                    shadowOffset *= 1.25F;
                    renderer.drawGlyphScaled(canvas, tileset, (int) (Clock.toScreenX(direction) + (-20.0F) * shadowOffset),
                            (int) (Clock.toScreenY(y) + shadowOffset * 20.0F), offsetX, 0, 0, 0,
                            (int) (160.0F * scalar), 0x302, 0x303, layer, 80.0F * scalar);
                    break;
                case 7:
                    renderer.drawGlyphScaled(canvas, tileset, (int) (Clock.toScreenX(direction) + (-20.0F) * shadowOffset),
                            (int) (Clock.toScreenY(y) + shadowOffset * 20.0F), offsetX, 0, 0, 0,
                            (int) (200.0F * scalar), 0x302, 0x303, layer, 100.0F * scalar);
                    break;
                }
            }
        } else {
            // A hit flash layers a white overlay on the normal draw.
            if (this.cooldown >= 4) {
                renderer.drawGlyphOffset(canvas, tileset, Clock.toScreenX(direction), Clock.toScreenY(y), offsetX,
                        layer, scale);
                renderer.drawGlyphScaled(canvas, tileset, Clock.toScreenX(direction), Clock.toScreenY(y), offsetX,
                        0xff, 0xff, 0xff, 70, 770, 1, layer, scale);
            } else if (this.health < this.maxHealth / 3 && this.health < 40000 && this.maxHealth >= 3000) {
                renderer.drawGlyphOffset(canvas, tileset, Clock.toScreenX(direction), Clock.toScreenY(y), offsetX,
                        layer, scale);
                if (GameData.stageType == 11)
                    renderer.drawGlyphScaled(canvas, tileset, Clock.toScreenX(direction), Clock.toScreenY(y), offsetX,
                            0, 0xba, 0xff, 204, 0x302, 1, layer, scale);
                else
                    renderer.drawGlyphScaled(canvas, tileset, Clock.toScreenX(direction), Clock.toScreenY(y), offsetX,
                            0xff, 0, 0, 120, 0x302, 1, layer, scale);
            } else {
                renderer.drawGlyphOffset(canvas, tileset, Clock.toScreenX(direction), Clock.toScreenY(y), offsetX,
                        layer, scale);
            }
        }
    }

    protected void drawEffectDefault(Canvas2[] canvas, ViewState tileset, int direction, int y, int offsetX, boolean flag) {
        drawEffect(canvas, tileset, direction, y, offsetX, 0, 100.0F, flag);
    }

    /**
     * Packs each glyph record of the current effect frame as (f[1]<<16)+(f[2]<<8)+f[0], so [3,1,2]
     * gives 66051, and compares it with the first hit and alarm keys. The shared time stamps limit
     * each sound to once per clock tick across all actors.
     */
    protected void checkSoundTrigger(int levelId, int age) {
        ViewState effect = GameData.effects[levelId];
        if (effect == null)
            return;
        if (age < effect.getOriginX()) {
            int i = 0;

            while (true) {
                final short[][] frames = GameData.effects[levelId].layers[age];
                if (i >= frames.length) {
                    break;
                }
                short[] frame = frames[i];
                int sort = (frame[1] << 16) + (frame[2] << 8) + frame[0];
                if (sort == GameData.hitColorKeys[0]) {
                    if (Clock.now() != GameData.lastHitSoundTime) {
                        GameData.lastHitSoundTime = Clock.now();
                        GameData.hitSound.play(100);
                    }
                } else if (sort == GameData.alarmColorKeys[0])
                    if (Clock.now() != GameData.lastAlarmSoundTime) {
                        GameData.lastAlarmSoundTime = Clock.now();
                        GameData.alarmSound.play(100);
                    }
                ++i;
            }
        }
    }

    /**
     * Splits the reward into tens and units; a reward of 23 spawns two type-5 coins and three
     * type-4 coins. The count is passed along with each spawn.
     */
    public void dropCoins() {
        int bigCoins = this.reward / 10;
        for (int i = 0; i < bigCoins; i++)
            GameData.getInstance().spawnCoins(this.posX, this.posY, 5, 0, bigCoins);
        int smallCoins = this.reward % 10;
        for (int i = 0; i < smallCoins; i++)
            GameData.getInstance().spawnCoins(this.posX, this.posY, 4, 0, smallCoins);
    }

    /**
     * 放置到指定位置并设为极高生命值
     * 
     * @param posX Actor一开始的横坐标
     * @param posY Actor一开始的纵坐标
     */
    public void placeAt(int posX, int posY) {
        // Only health changes; maxHealth is kept.
        this.health = 10000000;
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * 放置到动画指定帧的位置
     * 
     * @param animation  动画
     * @param frameIndex 帧索引
     */
    protected void placeAtTile(ViewState animation, int frameIndex) {
        // Tile x is offset by 200 and tile y by 240 relative to scrollY, both times 100. Tile
        // (10,-20) gives posX 21000 and posY scrollY+22000. placed is not set here.
        short[] tile = animation.tiles[frameIndex];
        this.posX = (200 + tile[0]) * 100;
        this.posY = Clock.scrollY + (tile[1] + 240) * 100;
    }

    /**
     * No shot when the target is below two-thirds of the page bottom (320 on page 0). Mode 0 turns
     * a range of 300 into 200, and half the bonus table entry is added, so 40 adds 20.
     */
    protected void fireAt(int positionX, int positionY, int scale, int range, int bias, int duration) {
        if (Clock.toScreenY(positionY) > (renderer.getPageIndex() + 480) * 2 / 3)
            return;
        if (GameData.gameMode == 0 && range == 300)
            range = 200;
        if (this.spawnEnabled) {
            int index = getDifficulty();
            int step = bonusTable[GameData.gameMode][index];
            spawnProjectile(positionX, positionY, scale, range + step / 2, bias, duration, 0, 0);
        }
    }

    /**
     * updateReward runs first so that it sees tickCount 0. The phase update comes before
     * updateChildren, so children are pinned to the parent's new position.
     */
    public void tick() {
        this.updateReward();
        this.moveByHeading();
        this.updateOffscreen();
        this.tickCooldown();
        this.updateScore();
        this.updateAttacks();
        this.updatePhase();
        this.updateChildren();
        this.tickCount++;
    }

    protected abstract void updateSpecial();

    protected abstract short[][][] loadFrameData();

    public abstract int[][] getRoutes();

    /**
     * Starts each record whose start tick equals frameTicks. It returns true right after starting
     * a record whose slot 1 is 789, leaving later records unstarted this tick.
     */
    protected boolean findKeyframe() {
        if (!hasFrames())
            return false;
        for (int i = 0; i < this.frameData[this.layer].length; i++) {
            short[] frame = this.frameData[this.layer][i];
            if (frame[0] == this.frameTicks) {
                frame[14] = 0;
                if (frame[1] == 789)
                    return true;
            }
        }
        return false;
    }

    /**
     * Computes 90 + heading - angle to player, wrapped once into 0–360. Under 3 counts as aligned;
     * otherwise heading turns 2 degrees. With heading 0, angle 100 gives 350 and +2, while angle
     * 80 gives 10 and -2.
     */
    protected boolean turnToward() {
        double target = distanceToTarget();
        double current = this.heading;

        current = 90.0D + current - target;
        if (current > 360.0D) {
            current -= 360.0D;
        } else if (current < 0.0D) {
            current += 360.0D;
        }
        if (current < 3.0D)
            return true;
        if (current < 180.0D)
            this.heading -= 2.0D;
        else
            this.heading += 2.0D;
        return false;
    }

    /**
     * The -1 makes the next updateMoving see frameTicks 0 and reset the new layer's records.
     */
    protected void setLayer(int level) {
        this.layer = level;
        this.frameTicks = -1;
    }

    protected abstract void drawBody(Canvas2[] canvas, boolean flag);

    /**
     * A hit during a running flash does not restart it.
     */
    public void arm() {
        if (this.cooldown == 0)
            this.cooldown = 5;
    }

    /**
     * Called at each animation end: walks an edge's animation list from entry 2 onward, then
     * settles on the target node. routes[r][0][0] is a health-percent threshold: above it the
     * actor cycles routes[r][1], and below it moves to the next route, stopping after the last.
     * For example, with threshold 60 and maxHealth 10000, the route holds while health is above
     * 6000.
     */
    protected void followRoute() {
        findKeyframe();
        if (isAtLastFrame()) {
            if (this.pathIndex != -1) {
                if (this.pathStep < this.edges[this.pathIndex].length - 1) {
                    this.pathStep++;
                    setAnimation(this.edges[this.pathIndex][this.pathStep]);
                } else {
                    this.pathIndex = -1;
                    setLayer(this.targetNode);
                    setAnimation(this.nodeIndices[this.targetNode]);
                }
            } else {
                if (this.health > this.maxHealth * this.routes[this.routeIndex][0][0] / 100) {
                    this.routeStep = ++this.routeStep % this.routes[this.routeIndex][1].length;
                    this.targetNode = this.routes[this.routeIndex][1][this.routeStep];
                } else if (this.routeIndex + 1 < this.routes.length) {
                    this.routeIndex = ++this.routeIndex % this.routes.length;
                    this.routeStep = 0;
                    this.targetNode = this.routes[this.routeIndex][1][0];
                } else
                    return;
                // Without an edge the actor jumps straight to the node. Otherwise layer becomes
                // -1, so hasFrames is false and no frame records fire during the transit.
                this.pathIndex = findEdge(this.layer, this.targetNode);
                if (this.pathIndex == -1) {
                    setLayer(this.targetNode);
                    setAnimation(this.nodeIndices[this.targetNode]);
                } else {
                    this.pathStep = 2;
                    setAnimation(this.edges[this.pathIndex][this.pathStep]);
                    this.moveDelay = this.nodeKeys[this.nodeIndices[this.targetNode]];
                    this.layer = -1;
                }
            }
        }
    }

    /**
     * Returns the angle from this actor to the player given by angleTo, which turnToward uses as a
     * heading.
     */
    protected double distanceToTarget() {
        return random.angleTo(this.posX, this.posY, GameData.getInstance().getPlayerX(),
                GameData.getInstance().getPlayerY());
    }

    /**
     * Like the player angle, but each target coordinate is offset by nextSignedInt() % 30 times
     * 100.
     */
    protected double randomDistance() {
        return random.angleTo(this.posX, this.posY, GameData.getInstance().getPlayerX() + random.nextSignedInt() % 30 * 100,
                GameData.getInstance().getPlayerY() + random.nextSignedInt() % 30 * 100);
    }

    /**
     * 获取攻击冷却时间
     */
    protected int getAttackInterval() {
        // 65 without an active HUD or in mode 1, 50 in mode 0 (40 at difficulty 6), and 75 in
        // other modes.
        if (!GameData.getInstance().hud.isActive())
            return 65;
        switch (GameData.gameMode) {
        case 1:
            return 65;
        case 0:
            if (getDifficulty() == 6)
                return 40;
            return 50;
        }
        return 75;
    }

    public int getFrameCount() {
        if (this.animations != null && this.animations[this.animIndex].tiles != null)
            return this.animations[this.animIndex].tiles.length;
        return 0;
    }

    public int getTypeId() {
        return this.typeId;
    }

    public int getLevelId() {
        return this.levelId;
    }

    protected int getTickCount() {
        return this.tickCount;
    }

    /**
     * Uses the same x transform as placeAtStart; startY applies neither the 240 offset nor
     * scrollY.
     */
    protected int startX(ViewState layers) {
        return (200 + layers.tiles[0][0]) * 100;
    }

    protected int startY(ViewState layers) {
        return layers.tiles[0][1] * 100;
    }

    protected int getDifficulty() {
        return GameData.stageDifficulty[GameData.stageIndex];
    }

    /**
     * Kind -1 means no health scaling, no chance roll (spawnEnabled is left unchanged) and, after
     * normalization, kind 4096. Non-vehicles scale maxLife by (speedTable/2+100)/100, so 40 turns
     * 5000 into 6000.
     */
    protected void initialize(int typeId, int style, int x, int y, int kind, int rangeParam, int speed, int range, int height,
            long maxLife, int levelId) {
        if (resources == null)
            resources = PlatformUtility.getInstance();
        if (renderer == null)
            renderer = BitmapFontRenderer.getInstance();
        if (random == null)
            random = RandomSource.getInstance();

        boolean isRage = (kind == -1);
        int d = getDifficulty();
        this.typeId = typeId;
        this.style = style;
        this.posX = x;
        this.posY = y;
        this.kind = kind;
        // The rangeParam argument becomes the initial heading in degrees.
        this.heading = rangeParam;
        this.speed = speed;
        this.range = range;
        this.height = height;

        if (isRage) {
            this.maxHealth = (int) maxLife;
        } else if (isVehicle()) {
            this.maxHealth = (int) maxLife;
        } else {
            this.maxHealth = (int) maxLife * (speedTable[GameData.gameMode][d] / 2 + 100) / 100;
        }
        this.levelId = levelId;

        this.accel = 0;
        this.tickCount = 0;
        this.routeIndex = 0;
        this.routeStep = 0;
        this.minions = null;
        this.animations = null;
        this.nodeKeys = null;
        this.nodeIndices = null;
        this.childOffsets = null;
        this.edges = null;
        this.routes = null;
        this.frameData = null;
        this.placed = false;
        this.stateFlag = 0;
        this.layer = -1;

        this.health = this.maxHealth;
        this.moveDelay = 0;
        this.triggerFrame = 5;
        this.age = 0;
        this.cooldown = 0;
        // Serials come from a global counter and identify this actor to the lock-on system.
        this.serial = GameData.nextSerial++;
        this.childCount = 0;
        this.extraFlags = 0;
        this.phase = 1;
        this.pathIndex = -1;

        if (this.kind != 20480 && this.kind != 24576)
            this.kind = 4096;

        if (!isRage) {
            // Requires chanceTable to be loaded with a row for the current difficulty; a roll
            // below the chance allows firing.
            this.spawnEnabled = (random.nextInt() % 100 >= chanceTable[GameData.gameMode][d] ? false : true);
        }
    }

    protected void setAnimations(ViewState[] animations) {
        this.animations = animations;
    }

    /**
     * Starts the animation from its first key and stops heading motion. Negative indexes are
     * ignored.
     */
    protected void setAnimation(int index) {
        if (index < 0 || index > this.animations.length)
            return;
        this.animIndex = index;
        this.keyIndex = 0;
        this.accel = 0;
        this.speed = 0;
    }

    protected void placeAtStart(ViewState layers) {
        short[] tile = layers.tiles[0];
        this.posX = (200 + tile[0]) * 100;
        this.posY = Clock.scrollY + (240 + tile[1]) * 100;
        this.placed = true;
    }

    /**
     * Only the vertical position is set, and posX stays as it was.
     */
    protected void placeOnLane(ViewState layers) {
        this.posY = Clock.scrollY + (240 + layers.tiles[0][1]) * 100;
        this.placed = true;
    }

    /**
     * Behaves the same as placeOnLane.
     */
    protected void placeOnLaneAfter(ViewState layers) {
        this.posY = Clock.scrollY + (240 + layers.tiles[0][1]) * 100;
        this.placed = true;
    }
}
