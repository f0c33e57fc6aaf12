/*
 * Plain holder for a group's level, points, icons and name; toString prints the name, the points
 * and both icons but leaves out the level.
 */
package tv.miroro.record.datastruct;

public class BangInfo {
    /**
     * 帮等级
     */
    public int level;
    /**
     * 帮积分
     */
    public int bangPoint;
    /**
     * 待点亮图标
     */
    public String readyIcon;
    /**
     * 当前点亮图标
     */
    public String bangIcon;
    /**
     * 帮名称
     */
    public String bangName;

    @Override
    public String toString(){
        return "bang name: " + bangName +
                " bang point: " + bangPoint +
                " ready icon " + readyIcon +
                " bang icon " + bangIcon;
    }
}
