/*
 * Holds one task reward's description, name, icon and whether it is present.
 */
package com.meldavel.drarero.live.constants;

public class RoomTaskReward {

    public String rewardDesc = "";
    public String rewardName = "";
    public String rewardIcon = "";
    public boolean haveReward = false;

    /**
     * Builds a debug string whose labels differ from the field names, e.g. a new object prints
     * RoomTaskRewardInfo{mTaskRewardDesc='', mTaskRewardName='', mTaskRewardIcon='',
     * mTaskHaveReward=false}.
     */
    @Override
    public String toString() {
        return "RoomTaskRewardInfo{" +
                "mTaskRewardDesc='" + rewardDesc + '\'' +
                ", mTaskRewardName='" + rewardName + '\'' +
                ", mTaskRewardIcon='" + rewardIcon + '\'' +
                ", mTaskHaveReward=" + haveReward +
                '}';
    }

}
