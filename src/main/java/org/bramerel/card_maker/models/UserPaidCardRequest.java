/*
 * Request body holding a cost as a string, sent under the JSON key "cost" by the deductCredits and
 * cardRequestPayment endpoints.
 */
package org.bramerel.card_maker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserPaidCardRequest {

    @Expose
    @SerializedName("cost")
    public String cost;

    public void setCost(String cost){
        this.cost = cost;
    }

    public String getCost(){
        return cost;
    }
}
