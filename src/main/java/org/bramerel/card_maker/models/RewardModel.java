/*
 * Gson writes the reward field as the request body; a reward that was never set is sent as 0.
 */
package org.bramerel.card_maker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of rewardUser: the credits added to the user.
 */
public class RewardModel {

    @Expose
    @SerializedName("reward")
    public int reward;

    public void setReward(int reward) {
        this.reward = reward;
    }

    public int getReward() {
        return reward;
    }
}
