/*
 * Each getter supplies its own default when the key is absent. Each setter writes with apply,
 * which updates the in-memory values at once and saves to disk in the background, so a value read
 * right after setting it is already the new one. Feedback messages are kept as one JSON array
 * string that getFeedbackMsgs parses and addFeedbackMsg rewrites in full. Instances hold nothing
 * but the preferences handle, and callers create one wherever they need it.
 */
package com.galnetra.callrecorder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.galnetra.callrecorder.event.FBMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用设置，全部保存在同一个SharedPreferences文件中
 */
public class PreferenceHelper {
    private static final String PREFERENCE_NAME = "settings";

    private SharedPreferences preferences;

    public PreferenceHelper(Context ctx) {
        // MODE_PRIVATE limits the file to this app, and every instance opened with this name
        // shares the same underlying preferences.
        preferences = ctx.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** 数字密码（编码后），未设置时为null */
    public String getPwd() {
        // Returned exactly as setPwd stored it; this class does no encoding itself.
        return preferences.getString("pwd", null);
    }

    public void setPwd(String pwd) {
        preferences.edit().putString("pwd", pwd).apply();
    }

    /** 启动时是否要求输入数字密码，默认开启 */
    public boolean isPwdEnable() {
        // Defaults to true, so a fresh install reports the lock as on before any password is set.
        return preferences.getBoolean("pwd_enable", true);
    }

    public void enablePwd(boolean enable) {
        preferences.edit().putBoolean("pwd_enable", enable).apply();
    }

    /** 图案密码（编码后），未设置时为null */
    public String getPatternPwd() {
        return preferences.getString("pattern_pwd", null);
    }

    public void setPatternPwd(String pwd) {
        preferences.edit().putString("pattern_pwd", pwd).apply();
    }

    /** 旧版本数据是否已导入 */
    public boolean isDataImport() {
        return preferences.getBoolean("data_import", false);
    }

    public void setDataImport(boolean flag) {
        preferences.edit().putBoolean("data_import", flag).apply();
    }

    /** 该版本的引导页是否已显示过 */
    public boolean isIntroShow(int versionCode) {
        // The default -1 matches no real version code, so the intro counts as not shown until
        // setIntroShow stores the current version, and an upgrade makes it false again.
        return preferences.getInt("intro_version", -1) == versionCode;
    }

    public void setIntroShow(int versionCode) {
        preferences.edit().putInt("intro_version", versionCode).apply();
    }

    /** 录音导出目录，默认在外部存储下 */
    public String getRecordFolder() {
        // The default is rebuilt on every call from the external storage root plus "/CallRecorder"
        // and is not written back unless setRecordFolder is called.
        return preferences.getString("record_folder", Environment.getExternalStorageDirectory().getAbsolutePath() + "/CallRecorder");
    }

    public void setRecordFolder(String path) {
        preferences.edit().putString("record_folder", path).apply();
    }

    /** 录音质量 0:普通 1:高品质 */
    public int getQuality() {
        // RecordService maps 0 to AMR narrowband and any other value to AMR wideband.
        return preferences.getInt("quality", 0);
    }

    public void setQuality(int quality) {
        preferences.edit().putInt("quality", quality).apply();
    }

    /** 录音来源 0:通话 1:麦克风 */
    public int getMode() {
        // RecordService maps 0 to the voice-call audio source and any other value to the
        // microphone.
        return preferences.getInt("mode", 0);
    }

    public void setMode(int mode) {
        preferences.edit().putInt("mode", mode).apply();
    }

    /** 是否只显示最近的录音 */
    public boolean isFilterEnable() {
        return preferences.getBoolean("filter_enable", false);
    }

    public void enableFilter(boolean enable) {
        preferences.edit().putBoolean("filter_enable", enable).apply();
    }

    /** 只显示多少天以内的录音，0为不过滤 */
    public int getFilterTime() {
        // A count of days, e.g. 7 keeps the last week's recordings; 0 turns the filter off.
        return preferences.getInt("filter_time", 0);
    }

    public void setFilterTime(int days) {
        preferences.edit().putInt("filter_time", days).apply();
    }

    /** 是否开启拦截 */
    public boolean isInterceptEnable() {
        // When false, RecordService records every number regardless of the lists.
        return preferences.getBoolean("intercept_enable", false);
    }

    public void enableIntercept(boolean enable) {
        preferences.edit().putBoolean("intercept_enable", enable).apply();
    }

    /** 拦截模式 0:黑名单 1:白名单 */
    public int getInterceptType() {
        // RecordService treats any value other than 0 as whitelist mode.
        return preferences.getInt("intercept_type", 0);
    }

    public void setInterceptType(int type) {
        preferences.edit().putInt("intercept_type", type).apply();
    }

    /** 录音完成通知，默认开启 */
    public boolean isNotificationEnable() {
        return preferences.getBoolean("notification_enable", true);
    }

    public void enableNotification(boolean enable) {
        preferences.edit().putBoolean("notification_enable", enable).apply();
    }

    /** 通知声音，默认开启 */
    public boolean isSoundEnable() {
        return preferences.getBoolean("sound_enable", true);
    }

    public void enableSound(boolean enable) {
        preferences.edit().putBoolean("sound_enable", enable).apply();
    }

    /** 通知震动，默认关闭 */
    public boolean isVibrateEnable() {
        return preferences.getBoolean("vibrate_enable", false);
    }

    public void enableVibrate(boolean enable) {
        preferences.edit().putBoolean("vibrate_enable", enable).apply();
    }

    /** 常驻通知栏（前台服务），默认开启 */
    public boolean isForegroundEnable() {
        // RecordService checks this only when a FOREGROUND_START intent arrives.
        return preferences.getBoolean("foreground_enable", true);
    }

    public void enableForeground(boolean enable) {
        preferences.edit().putBoolean("foreground_enable", enable).apply();
    }

    /** 通话结束后是否弹出确认窗口，默认关闭 */
    public boolean isConfirmEnable() {
        // When on, RecordService opens the confirm dialog with the id of the record it just saved.
        return preferences.getBoolean("confirm_enable", false);
    }

    public void enableConfirm(boolean enable) {
        preferences.edit().putBoolean("confirm_enable", enable).apply();
    }

    /** 选中的主题皮肤，0为默认主题 */
    public int getSkinId() {
        // SkinManager reads this on every color lookup, and ids outside its table fall back to the
        // default colors.
        return preferences.getInt("skin_id", 0);
    }

    public void setSkinId(int id) {
        preferences.edit().putInt("skin_id", id).apply();
    }

    /** 开发者发来的消息，按收到的先后排列 */
    public List<FBMsg> getFeedbackMsgs() {
        List<FBMsg> list = new ArrayList<>();
        try {
            // An absent key parses as the empty array "[]", which gives an empty list.
            JSONArray array = new JSONArray(preferences.getString("feedback_msgs", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // A malformed entry throws: the entries before it are kept, the rest are dropped
                // and the error is logged.
                list.add(new FBMsg(item.getString("msg"), item.getLong("time")));
            }
        } catch (JSONException e) {
            L.e("feedback messages:" + e);
        }
        return list;
    }

    public void addFeedbackMsg(FBMsg msg) {
        try {
            JSONArray array = new JSONArray(preferences.getString("feedback_msgs", "[]"));
            // New messages are appended at the end to keep arrival order, and the whole array is
            // written back on each add.
            array.put(new JSONObject().put("msg", msg.msg).put("time", msg.time));
            preferences.edit().putString("feedback_msgs", array.toString()).apply();
        } catch (JSONException e) {
            // If the stored string does not parse, only this log line runs and nothing is written,
            // so the new message is not stored.
            L.e("feedback messages:" + e);
        }
    }

    /** 云端上传地址，默认指向本机 */
    public String getCloudUrl() {
        // CloudService appends its query string to this value.
        return preferences.getString("cloud_url", "http://localhost:8086/upload");
    }
}
