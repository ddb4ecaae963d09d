/*
 * Holds one floating-ball promotion, either empty or parsed from a JSON object. The JSON
 * constructor reads the top-level fields, then parses promote_source as a nested JSON string for
 * the text, image URLs and close type. It also reads an optional condition string into
 * conditionType and conditionValue. Any parse failure is logged, and the fields not yet read keep
 * their defaults.
 */
package com.weldeno.moduel.floatball.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

public class FloatPushData {
    public static final int IMAGE_OLD = 1;
    public static final int IMAGE_NEW = 3;
    public static final int IMAGE_COUNT = 5;

    public static final int MSG_OLD = 2;
    public static final int MSG_NEW = 4;
    public static final int WEB = 6;

    public String des;

    public String text;
    public int type;
    public String link;
    public long endTime;
    public String id;
    public String logId;
    public String portraitImageUrl;
    public String landscapeImageUrl;
    public String extra;
    public long delayTime;
    //左右分辨率
    public String leftImageUrl;
    public String rightImageUrl;
    public int playType;
    public int conditionType;
    public String conditionValue;
    public String playValue;
    /**
     * Neither constructor sets drawable, width or height.
     */
    public Drawable drawable;
    public int closeType;
    public int width;
    public int height;

    public FloatPushData() {

    }

    public FloatPushData(JSONObject data) {
        try {
            playType = data.optInt("play_type");
            playValue = data.optString("play_value");
            type = data.optInt("promote_mode");
            id = data.optString("id");
            logId = data.optString("log_id");
            link = data.optString("promote_link");
            des = data.optString("promote_topic");
            endTime = data.optLong("end_time");
            delayTime = data.optLong("delay_time");
            String source = data.optString("promote_source");
            // An empty or invalid promote_source throws here, so text, the image URLs, close type
            // and the condition stay unset while the fields read above keep their values.
            JSONObject jsonObject = new JSONObject(source);

            text = jsonObject.optString("text");
            landscapeImageUrl = jsonObject.optString("landscape");
            portraitImageUrl = jsonObject.optString("portrait");
            leftImageUrl=jsonObject.optString("left");
            rightImageUrl=jsonObject.optString("right");
            closeType = jsonObject.optInt("close_type");
            // 0 also covers a missing key, so close type defaults to 1.
            if (closeType == 0) {
                closeType = 1;
            }

            String condition = data.optString("condition");
            // Empty, "[]", "{}" and "null" mean no condition; anything else must parse as a JSON
            // object, or the catch logs it.
            if (!TextUtils.isEmpty(condition) && !condition.equals("[]") && !condition.equals("{}") && !condition.equals("null")) {
                JSONObject conditionJson = new JSONObject(condition);
                conditionType = conditionJson.optInt("type");
                conditionValue = conditionJson.optString("value");
            }
        } catch (Exception e) {
            LogUtil.e(e, "PushNewData");
        }
    }

    @Override
    public String toString() {
        return text + "," + type + "," + link + "," + des + "," + conditionType + "," + conditionValue + "," + closeType;
    }
}
