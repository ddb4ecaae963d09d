/*
 * Looks up one member of the current user's alliance by scanning the members stored locally under
 * that alliance id.
 */
package com.dalrolio.ecg.chat.alliance;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.user.UserManager;
import com.lanvetor.db.DBManager;

import java.util.List;

/**
 * 当前用户联盟的成员，从本地 User 表按联盟 id 读取
 */
public class AllianceManager {
    private static final AllianceManager INSTANCE = new AllianceManager();

    public static AllianceManager getInstance() {
        return INSTANCE;
    }

    public UserInfo getAllianceMember(String userId) {
        String allianceId = UserManager.getInstance().getCurrentUserAllianceId();
        // Returns null without touching the database when the current user has no alliance or the
        // given id is empty.
        if (TextUtils.isEmpty(allianceId) || TextUtils.isEmpty(userId)) {
            return null;
        }
        // Each call reads the whole member list and scans it in order. The first member whose id
        // equals userId is returned, and null means none matched.
        List<UserInfo> members = DBManager.getInstance().getAllianceMembers(allianceId);
        for (UserInfo member : members) {
            if (userId.equals(member.getUserId())) {
                return member;
            }
        }
        return null;
    }
}
