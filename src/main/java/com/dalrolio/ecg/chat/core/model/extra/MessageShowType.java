/*
 * Defines the integer show-type codes carried by messages and converts them. toMessageType turns a
 * code into an IMessage.Type for display, consulting SwitchManager flags for GIF and red-package
 * codes. fromInt keeps known codes and collapses the rest to DEFAULT, and isSystemMessage tells
 * whether a code is a system or group notice. The three methods share the constants but not one
 * code set: COMMAND and the bare value 2 are treated differently in each.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IMessage;

public class MessageShowType {
  public static final int DEFAULT = 0;
  public static final int TEXT = 1;
  public static final int GAMESHARE = 3;
  public static final int VOICE = 4;
  public static final int IMAGE = 5;
  public static final int GIF = 7;
  public static final int BUILDINGS_OCCUPY = 8;
  public static final int REDPACKAGE = 9;
  public static final int LUCKYCARD = 10;
  public static final int DRAGONMATE = 100;
  public static final int WITCHCARD = 11;
  public static final int SYSTEMTIP = 1000;
  public static final int GROUPCREATE = 1001;
  public static final int GROUPINVITE = 1002;
  public static final int GROUPQUITE = 1003;
  public static final int GROUPKICK = 1004;
  public static final int GROUPDISBAND = 1005;
  public static final int GROUPMODIFYNAME = 1006;
  public static final int GROUPMODIFYFOUNDER = 1007;
  public static final int GROUPTOPMSG = 1008;  //组群通知类消息
  public static final int GROUPCANCELTOPMSG = 1009; //群置顶消息取消
  /**
   * group权限变更。
   */
  public static final int GroupShowTypeAddManagers = 1010;
  public static final int GroupShowTypeDelManagers = 1011;

  public static final int GroupShowTypeRuleInviteAll = 1012;
  public static final int GroupShowTypeRuleInviteManagers = 1013;
  public static final int GroupShowTypeRuleRenameAll = 1014;
  public static final int GroupShowTypeRuleRenameManagers = 1015;
  public static final int GroupShowTypeRuleSendAll = 1016;
  public static final int GroupShowTypeRuleSendManagers = 1017;
  public static final int GroupShowTypeRuleSendSelectedUsersAdd = 1018;
  public static final int GroupShowTypeRuleSendSelectedUsersDel = 1019;
  /**
   * Counted as a system message by isSystemMessage, but fromInt maps it to DEFAULT and
   * toMessageType falls through to TEXT.
   */
  public static final int COMMAND = 2000;



  /**
   * Every input yields a type: unknown codes, COMMAND and 2 fall to TEXT. The group codes 1001 to
   * 1019 all become TIP, while SYSTEMTIP alone becomes SYSTEM_TIP.
   */
  public static IMessage.Type toMessageType(int showType) {
    switch (showType) {
      case DEFAULT:
      case TEXT:
        return IMessage.Type.TEXT;
      case IMAGE:
        return IMessage.Type.IMAGE;
      case VOICE:
        return IMessage.Type.AUDIO;
      case GIF:
        // The flag is read on each call; while it is off, a GIF code (7) maps to TEXT, so the
        // result for the same code changes if the flag changes.
        if (SwitchManager.get().isGifEmojiExpressionEnable()) {
          return IMessage.Type.GIF;
        }
        return IMessage.Type.TEXT;
      case BUILDINGS_OCCUPY:
        return IMessage.Type.BUILDINGS_OCCUPY;
      case REDPACKAGE:
        // Red packages use the same gating: code 9 gives RED_PACKAGE only while the flag is on,
        // otherwise TEXT.
        if (SwitchManager.get().isRedPackageEnable()) {
          return IMessage.Type.RED_PACKAGE;
        }
        return IMessage.Type.TEXT;
      case DRAGONMATE:
        return IMessage.Type.DRAGON_MATE;
      case LUCKYCARD:
        return IMessage.Type.LUCKY_CARD;
      case WITCHCARD:
        return IMessage.Type.WITCH_CARD;
      case SYSTEMTIP:
        return IMessage.Type.SYSTEM_TIP;
      case GAMESHARE:
        return IMessage.Type.SHARE;
      case GROUPCREATE:
      case GROUPKICK:
      case GROUPDISBAND:
      case GROUPINVITE:
      case GROUPQUITE:
      case GROUPTOPMSG:
      case GROUPMODIFYNAME:
      case GROUPMODIFYFOUNDER:
      case GROUPCANCELTOPMSG:
      case GroupShowTypeAddManagers:
      case GroupShowTypeDelManagers:
      case GroupShowTypeRuleInviteAll:
      case GroupShowTypeRuleInviteManagers:
      case GroupShowTypeRuleRenameAll:
      case GroupShowTypeRuleRenameManagers:
      case GroupShowTypeRuleSendAll:
      case GroupShowTypeRuleSendManagers:
      case GroupShowTypeRuleSendSelectedUsersAdd:
      case GroupShowTypeRuleSendSelectedUsersDel:
        return IMessage.Type.TIP;
      default:
        return IMessage.Type.TEXT;
    }
  }


  /**
   * Returns the input unchanged when it is one of the listed codes and DEFAULT (0) otherwise; e.g.
   * 6 gives 0 and 1005 gives 1005. COMMAND (2000) is not listed, so it also becomes 0.
   */
  public static int fromInt(int msgShowType) {
    switch (msgShowType) {
      case DEFAULT:
      case TEXT:
      // 2 has no named constant but is kept as a valid code here; toMessageType still maps it to
      // TEXT through its default branch.
      case 2:
      case IMAGE:
      case VOICE:
      case GAMESHARE:
      case GIF:
      case BUILDINGS_OCCUPY:
      case REDPACKAGE:
      case DRAGONMATE:
      case LUCKYCARD:
      case WITCHCARD:
        // system message
      case SYSTEMTIP:
      case GROUPCREATE:
      case GROUPKICK:
      case GROUPDISBAND:
      case GROUPINVITE:
      case GROUPQUITE:
      case GROUPTOPMSG:
      case GROUPMODIFYNAME:
      case GROUPMODIFYFOUNDER:
      case GROUPCANCELTOPMSG:
      case GroupShowTypeAddManagers:
      case GroupShowTypeDelManagers:
      case GroupShowTypeRuleInviteAll:
      case GroupShowTypeRuleInviteManagers:
      case GroupShowTypeRuleRenameAll:
      case GroupShowTypeRuleRenameManagers:
      case GroupShowTypeRuleSendAll:
      case GroupShowTypeRuleSendManagers:
      case GroupShowTypeRuleSendSelectedUsersAdd:
      case GroupShowTypeRuleSendSelectedUsersDel:
        return msgShowType;
      default:
        return DEFAULT;
    }
  }

  /**
   * A plain comparison against SYSTEMTIP, COMMAND and each group notice code from 1001 to 1019. No
   * SwitchManager flag is consulted, and codes such as 0 or 2 return false.
   */
  public static boolean isSystemMessage(int showType) {
    return SYSTEMTIP == showType ||
        GROUPCREATE == showType ||
        GROUPINVITE == showType ||
        GROUPQUITE == showType ||
        GROUPKICK == showType ||
        GROUPDISBAND == showType ||
        COMMAND == showType ||
        GROUPMODIFYNAME == showType ||
        GROUPMODIFYFOUNDER == showType ||
        GROUPTOPMSG == showType ||
        GROUPCANCELTOPMSG == showType ||
        GroupShowTypeAddManagers == showType ||
        GroupShowTypeDelManagers == showType ||
        GroupShowTypeRuleInviteAll == showType ||
        GroupShowTypeRuleInviteManagers == showType ||
        GroupShowTypeRuleRenameAll == showType ||
        GroupShowTypeRuleRenameManagers == showType ||
        GroupShowTypeRuleSendAll == showType ||
        GroupShowTypeRuleSendManagers == showType ||
        GroupShowTypeRuleSendSelectedUsersAdd == showType ||
        GroupShowTypeRuleSendSelectedUsersDel == showType;
  }

}
