/*
 * Stores the state of a call in the private SharedPreferences file "call_state": a dialled or
 * incoming number and a calling flag. Saving one direction's number removes the other, so through
 * this class at most one of the two is set.
 */
package com.galnetra.callrecorder.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CallStatePreference {
    private SharedPreferences preferences;
    public CallStatePreference(Context ctx){
        preferences= ctx.getSharedPreferences("call_state",Context.MODE_PRIVATE);
    }
    public void saveOutNumber(String num){
        preferences.edit().remove("inNumber").putString("outNumber",num).apply();
    }
    /**
     * 出呼
     */
    public String getOutNumber(){
        return  preferences.getString("outNumber",null);
    }
    public void saveInNumber(String num){
        preferences.edit().remove("outNumber").putString("inNumber",num).apply();
    }
    /**
     * 进呼
     */
    public String getInNumber(){
        return preferences.getString("inNumber",null);
    }

    public boolean isCalling(){
        return preferences.getBoolean("calling",false);
    }
    public void setCalling(boolean flag){
        L.w("1021","setCalling:"+flag);
        preferences.edit().putBoolean("calling",flag).apply();
    }

    public void clearCallState(){
        // Removes every key, the calling flag included, so isCalling then returns false and both
        // number getters return null.
        preferences.edit().clear().apply();
    }
}
