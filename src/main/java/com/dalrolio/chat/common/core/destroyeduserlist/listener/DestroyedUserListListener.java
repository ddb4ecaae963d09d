/*
 * Receives each batch of ids that DestroyedUserManager.onReceived gets.
 */
package com.dalrolio.chat.common.core.destroyeduserlist.listener;

import java.util.List;

public interface DestroyedUserListListener {
    void onDestroyedUserListReceived(List<String> userIds);
}
