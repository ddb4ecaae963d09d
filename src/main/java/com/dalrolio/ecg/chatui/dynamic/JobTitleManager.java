/*
 * Process-wide lookup from a title background name to its text and stroke colours.
 */
package com.dalrolio.ecg.chatui.dynamic;

import com.dalrolio.ecg.chatui.dynamic.model.JobTitleColor;

import java.util.HashMap;
import java.util.Map;

/**
 * CDN 称号目录：称号背景名 -> 文字/描边颜色。目录为空时 NameView 隐藏称号
 */
public class JobTitleManager {
    private static final JobTitleManager sInstance = new JobTitleManager();
    private final Map<String, JobTitleColor> jobTitleMap = new HashMap<>();

    public static JobTitleManager getInstance() {
        return sInstance;
    }

    public Map<String, JobTitleColor> getJobTitleMap() {
        // Returns the live map, so callers fill or clear the catalog through it.
        return jobTitleMap;
    }

    public JobTitleColor getJobTitleColor(String name) {
        // Unknown names give null.
        return jobTitleMap.get(name);
    }
}
