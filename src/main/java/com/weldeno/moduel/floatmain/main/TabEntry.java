/*
 * Holds one article tab's id and title, read from class_id and class_name and defaulting to empty
 * strings when missing.
 */
package com.weldeno.moduel.floatmain.main;

import org.json.JSONObject;

// 标签数据
public class TabEntry {
    public String id;
    public String title;

    public TabEntry() {
    }

    public TabEntry(JSONObject jsonObject) {
        // A null object leaves both fields null rather than empty.
        if (jsonObject == null) {
            return;
        }
        id      = jsonObject.optString("class_id","");
        title     = jsonObject.optString("class_name","");
    }

}
