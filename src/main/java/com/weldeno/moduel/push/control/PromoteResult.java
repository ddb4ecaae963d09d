/*
 * Parses the promote response into two optional results: a list of float push entries from "list",
 * and a task reward notice from "notify". PushDataLoader fills code and error and calls
 * handleResult only with a non-null body. Callers then use hasData and the getters. Each parse
 * step leaves its field null when its section is missing or not valid.
 */
package com.weldeno.moduel.push.control;

import android.text.TextUtils;

import com.weldeno.moduel.floatball.view.FloatPushData;
import com.weldeno.moduel.push.data.TaskPushData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoteResult {
    public int code;
    public String error;
    private JSONObject data;
    private TaskPushData taskPushData;
    private List<FloatPushData> floatPushDataList;

    /**
     * data must be non-null. A second call appends to the existing list rather than replacing it.
     */
    public void handleResult(JSONObject data) {
        this.data = data;
        handlePushData();
        handleTaskPushData();
    }

    public boolean hasData() {
        return (floatPushDataList != null && floatPushDataList.size() > 0) || taskPushData != null;
    }

    public List<FloatPushData> getFloatPushDataList() {
        // An empty list is returned as null, so callers only need a null check.
        if (floatPushDataList != null && floatPushDataList.size() > 0) {
            return floatPushDataList;
        }
        return null;
    }

    public TaskPushData getTaskPushData() {
        return taskPushData;
    }

    private void handlePushData() {
        JSONArray jsonArray = data.optJSONArray("list");
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            if (obj != null) {
                FloatPushData pushNewData = new FloatPushData(obj);
                //只保留有效数据: link不为空或playType不为0
                if (!TextUtils.isEmpty(pushNewData.link) || pushNewData.playType != 0) {
                    if (floatPushDataList == null) {
                        floatPushDataList = new ArrayList<>();
                    }
                    floatPushDataList.add(pushNewData);
                }
            }
        }
    }

    private void handleTaskPushData() {
        JSONObject object = data.optJSONObject("notify");
        if (object == null) {
            return;
        }

        // A missing or 0 task_award gives no task notice; only the value 1 creates one.
        if (object.optInt("task_award") != 1) {
            return;
        }

        taskPushData = new TaskPushData();
        taskPushData.show = true;
        taskPushData.count = object.optInt("task_award_count");
        taskPushData.des = object.optString("des");
        // A missing or empty des is replaced with a default prompt text.
        if (TextUtils.isEmpty(taskPushData.des)) {
            taskPushData.des = "您有一份奖励待领取,前往";
        }
        taskPushData.menuTabId = object.optString("menu_id");
    }
}
