/*
 * Holds the game's shared static state and fixed tables: the UI font and its line height, the
 * volume control, the key help text, attack-boost and upgrade and reward tables, item counts and
 * descriptions, shop codes and prices, and quest and task progress. acceptTask adds a task to
 * activeTasks and takes its target count from taskTargets by ID. reset returns the quest fields,
 * item counts and task list to their starting shape for a new game.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.media.control.VolumeControl;

public final class GameData 
{	    
    public static boolean loaded = false;
    public static int hitStop = 0;
    
    public static Font font;
    /**
     * The initializer assigns font as a side effect, so font is already set when the class
     * finishes initializing, and fontHeight is read from that same font.
     */
    public static final int fontHeight = (font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)).getHeight();

    public static int musicVolume;
    public static VolumeControl volumeControl;
    public static String controlHelp =  "中心键/5键为攻击键,方向键上/2键跳跃,在空中按方向键上/2键为二段跳,方向键左/4键向左移动,方向键右/6键向右移动,方向键下/8键跳下平台,1键向左跳跃,3键向右跳跃,7键补充血量,9键补充魔法值(手动使用的药品需在商店购买),*/#释放对应技能";
           
    public static final String[] attackBoostTexts = {
        "增加攻击力10%",
        "增加攻击力20%",
        "增加攻击力35%",
        "增加攻击力40%",
        "增加攻击力45%",
        "增加攻击力50%",
        "增加攻击力60%",
        "增加攻击力70%",
        "增加攻击力70%",};
    public static final int[] attackBoosts = {0, 10, 20, 35, 40, 45, 50, 60, 70};
    /**
     * upgradeStats, upgradeCosts and rewardStats all have eight rows of seven ints.
     */
    public static final int[][] upgradeStats = {
        {700, 0, 3, 0, 0, 0, 0},
        {1500, 0, 5, 0, 4, 0, 0},
        {2000, 0, 10, 5, 5, 0, 0},
        {3000, 0, 15, 10, 0, 8, 0},
        {5000, 0, 10, 0, 10, 0, 2},
        {7000, 0, 15, 0, 20, 10, 2},
        {10000, 0, 25, 20, 20, 15, 5},
        {15000, 0, 30, 25, 25, 20, 20}};
    public static final int[][] upgradeCosts = {
        {500, 200, 0, 0, 0, 0, 0},
        {1000, 500, 0, 0, 0, 0, 0},
        {1500, 700, 0, 0, 0, 0, 0},
        {2000, 1000, 0, 0, 0, 0, 0},
        {2700, 1400, 0, 0, 0, 0, 0},
        {3500, 1900, 0, 0, 0, 0, 0},
        {4200, 2500, 0, 0, 0, 0, 0},
        {5000, 3500, 0, 0, 0, 0, 0}};
    public static final int[][] rewardStats = {
        {2000, 0, 0, 0, 0, 0, 0},
        {1000, 100, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0},
        {3000, 0, 3, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0},
        {5000, 300, 0, 0, 0, 0, 0},
        {8000, 1000, 0, 0, 0, 0, 0},
        {8000, 1600, 6, 3, 6, 4, 4},};
    /**
     * Twelve counters of one int each, one per entry of itemDescriptions.
     */
    public static int[][] itemCounts = new int[12][1];
    public static final String[] itemDescriptions = {
        "大恢复剂,恢复体力的魔法药剂，恢复30体力",
        "小恢复剂,恢复体力的魔法药剂，恢复10体力",
        "大魔力药剂,恢复魔力的魔法药剂，恢复50魔力",
        "小魔力药剂,恢复魔力的魔法药剂，恢复10魔力",
        "四叶草,可以带来幸运的四叶草，非常稀有",
        "菊花胸针,用黄金和绿宝石做成的胸针，很漂亮",
        "红鞋子,从怪物手中抢回来红色的高跟鞋",
        "绿玛瑙,泛着荧光的绿色玛瑙，价值连成",
        "蓝宝石,有着海洋般的光泽的宝石",
        "金块,价值连成的黄金，用处广泛",
        "绿宝石,稀有的绿色宝石，很稀有",
        "钨钢,非常坚硬的黑色金属",};
    /**
     * Parallel to prices: both have seven entries, so entry k of one goes with entry k of the
     * other.
     */
    public static final int[] itemCodes = {0, 2, 7, 8, 9, 10, 11};
    public static final int[] prices = {300, 200, 1000, 2000, 3000, 4000, 5000};
    public static int questIndex = 0;
    public static boolean questFlag = false;
    public static final int[] questSlots = {3, 0, 0, 8};
    // 当前已接取的任务列表
    // 第二维数组长度为4，依次代表任务ID、任务进度、任务目标数、标识
    public static int[][] activeTasks = new int[1][4];
    /*
     * 按任务ID索引，第二维的第二项为该任务的目标数
     */
    private static int[][] taskTargets = {new int[2],{1,20},{2,10},{3,1},{4,1},{5,1},{6,1},{7,15},{8,20}};
	
    /**
     * Indexed by task ID from 0 to 8, the same range as taskTargets; entry 0 is the text for no
     * task accepted.
     */
    public static final String[] taskTitles = {
		"未接取任务",
 		"消灭僵尸",
       "消灭斧头骑士",
		"信使",
		"妹妹的信",
        "关于结界",
		"寻找失物",
		"消灭木乃伊",
		"消灭骨龙"
        };
    public static final String[] taskDescriptions = {
		"未接取任务",
		"击败20个僵尸",
		"击败10个斧头骑士",
		"获得胸针",
		"将胸针交给姐姐",
		"获得结界的通过方法",
		"在刺客身找到丢失的鞋",
		"消灭15个木乃伊",
		"消灭20个骨龙"
        };
	
   // 接取任务
    public static void acceptTask(int taskId) {
        // 如果任务标号超出总长度
        if((taskId > (taskTargets.length - 1))||(taskId == 0)){
            // IDs above 8, the last taskTargets index, are rejected here, and so is 0, which means
            // no task.
            System.out.println("任务ID错误,大于最大任务数");
            return;
        }
        // An ID already in the list is not added a second time.
        for(int i = 0; i < activeTasks.length; i++){
            if(activeTasks[i][0] == taskId) {
                // 不允许一个任务被多次接取
                System.out.println("任务以接取");
                return;
            }
        }
        // 列表第一项为空时直接放入
		if((activeTasks[0][0] ==0)) {
            // On a fresh list [[0,0,0,0]], acceptTask(2) fills slot 0 with [2,0,10,0], where 10 is
            // taskTargets[2][1].
            activeTasks[0][0] = taskId;
            activeTasks[0][1] = 0;
            activeTasks[0][2] = taskTargets[taskId][1];
            activeTasks[0][3] = 0;
            return;
        }
        // 将一个任务加入到数组中
        if(taskId > 0) {
            // Otherwise the list grows by one row: with [[2,0,10,0]], acceptTask(7) gives
            // [[2,0,10,0],[7,0,15,0]]. activeTasks then points to the new array, so any older
            // reference to the list no longer sees new tasks.
            int[][] newTaskList = new int[activeTasks.length + 1][4];
            for(int i = 0; i < activeTasks.length; i++){
                newTaskList[i][0] = activeTasks[i][0];
                newTaskList[i][1] = activeTasks[i][1];
                newTaskList[i][2] = activeTasks[i][2];
                newTaskList[i][3] = activeTasks[i][3];
            }
            newTaskList[newTaskList.length - 1][0] = taskId;
            newTaskList[newTaskList.length - 1][1] = 0;
            newTaskList[newTaskList.length - 1][2] = taskTargets[taskId][1];
            newTaskList[newTaskList.length - 1][3] = 0;
            activeTasks = newTaskList;
        }
    }

    /**
     * Only the quest fields, item counts and task list are reset; loaded, hitStop, font and volume
     * keep their values.
     */
    public static void reset() {
        questIndex = 0;
        questFlag = false;
        itemCounts = null;
		itemCounts = new int[12][1];
        activeTasks = null;
        activeTasks = new int[1][4];
	}
	
	
}
