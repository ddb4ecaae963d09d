/*
 * Maps share-bubble image names to bundled drawables, so a name received as text can be turned
 * into a local resource id.
 */
package com.dalrolio.ecg.chatui.helper;

import com.lanvetor.chatui.sdk.R;

import java.util.HashMap;
import java.util.Map;

public class LocalResourceHelper {
    /** 分享卡片气泡图名 -> 本地资源 */
    public static final Map<String, Integer> sShareBgCache = new HashMap<String, Integer>() {{
        put("ecgnc_game_share_bubble_top_witch", R.drawable.ecgnc_game_share_bubble_top_witch);
        put("ecgnc_game_share_bubble_bottom", R.drawable.ecgnc_game_share_bubble_bottom);
    }};
}
