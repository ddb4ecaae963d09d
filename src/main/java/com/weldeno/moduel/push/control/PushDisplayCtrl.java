/*
 * Turns promotion results into on-screen pushes. addPromoteResult sends a list of float push items
 * through handlePushDataList, or, when there is no list, applies a per-user daily cap to a task
 * push. Each item goes through handlePushData, which can delay it on the UI handler by delayTime
 * seconds. handlePushDataInternal then dispatches by type to a popup or bubble IPushUI, an image
 * view, a web dialog or the float ball. One bubble item can be held back in tmpMsgPushData next to
 * a popup and is shown only when showTmpPush is called; IPushUI views are cached per type until
 * stop dismisses and clears them.
 */
package com.weldeno.moduel.push.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.moduel.floatball.view.ActImgView;
import com.weldeno.moduel.floatball.view.FloatPushData;
import com.weldeno.moduel.phone.PhoneBoundMgr;
import com.weldeno.moduel.push.data.PushData;
import com.weldeno.moduel.push.data.TaskPushData;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;

import java.util.List;

public class PushDisplayCtrl {
    private static final String TAG = "PushDisplayCtrl";

    /**
     * Preference key prefixes; the current user name is appended so each account keeps its own
     * window start time and shown count.
     */
    private static final String SP_KEY_TIME = "task_push_time";
    private static final String SP_KEY_COUNT = "task_push_count";

    // 按照数据结果顺序调用
    public void callByOrder(FloatPushData pushNewData){
        // Goes through the same delay handling as list items, so a positive delayTime still
        // postpones the display.
        handlePushData(pushNewData);
    }

    /**
     * Holds at most one cached IPushUI per type code; showPush only ever asks for types 1 and 2.
     * Filled lazily by get and emptied by stop.
     */
    private SparseArray<IPushUI> pushUISparseArray = new SparseArray<IPushUI>();

    /**
     * A non-null list wins even when it is empty, in which case nothing is shown; the task push is
     * only considered when the list is null.
     */
    void addPromoteResult(PromoteResult result) {
        List<FloatPushData> floatPushDataList = result.getFloatPushDataList();
        if (floatPushDataList != null) {
            handlePushDataList(floatPushDataList);
        }else{
            TaskPushData taskPushData = result.getTaskPushData();
            if(taskPushData != null){
                handleTaskPush(taskPushData);
            }
        }
    }

    /**
     * Caps task pushes per user per day at taskPushData.count, using the stored time as the start
     * of the window and the stored count as pushes shown. With count 2: the first call stores now
     * and 1 and shows; a second call the same day reads 1, which is below 2, so it stores 2 and
     * shows; a third reads 2 and only logs. When caculateDay2 reports a non-zero difference, the
     * window restarts at 1. The first push of each window is shown without comparing against
     * count, even when count is 0.
     */
    private void handleTaskPush(TaskPushData taskPushData) {
        Context context = PluginApplication.getContext();

        String userName = GameParams.getInstance().getUserName();

        // The default of 0 means this user has no stored record yet.
        long time = SpUtil.getLong(context,SP_KEY_TIME+userName,0);
        if(time == 0){
            //没找到记录,第一次
            SpUtil.putLong(context,SP_KEY_TIME+userName,System.currentTimeMillis());
            SpUtil.putLong(context,SP_KEY_COUNT+userName,1);
            showTaskPush(taskPushData);
        }else{
            //判断时间是不是今天
            int fromLoginToCurrent = PhoneBoundMgr.caculateDay2(time,
                    System.currentTimeMillis());
            if(fromLoginToCurrent == 0){
                //在今天内
                long currentCount = SpUtil.getLong(context,SP_KEY_COUNT+userName,0);
                if(currentCount < taskPushData.count){
                    SpUtil.putLong(context,SP_KEY_COUNT+userName,currentCount+1);
                    showTaskPush(taskPushData);
                }else{
                    LogUtil.e(TAG, "handleTaskPush 超过次数");
                }
            }else{
                //不是今天的，开启下一轮
                SpUtil.putLong(context,SP_KEY_TIME+userName,System.currentTimeMillis());
                SpUtil.putLong(context,SP_KEY_COUNT+userName,1);
                showTaskPush(taskPushData);
            }
        }
    }

    /**
     * Wraps the task push as a type 4 item with empty ids, the fixed link "action:task" and
     * menuTabId in extra, then passes it to setFloatData with the same first argument that
     * handlePushDataInternal uses for type 4.
     */
    private void showTaskPush(TaskPushData taskPushData) {
        LogUtil.d(TAG,"showTaskPush",taskPushData);
        FloatPushData floatPushData = new FloatPushData();
        floatPushData.logId = "";
        floatPushData.text = taskPushData.des;
        floatPushData.type = 4;
        floatPushData.id = "";
        floatPushData.link = "action:task";
        floatPushData.extra = taskPushData.menuTabId;
        FloatBallHelper.setFloatData(5, floatPushData);
    }

    /**
     * Looks only at the first two items. A single item is shown. For two or more: bubble(2) then
     * popup(1) shows the popup and holds the bubble; popup then bubble shows the popup and holds
     * the bubble; popup then anything else shows only the popup; bubble then a non-popup shows
     * only the bubble; any other first type shows only the first item. The second item is dropped
     * whenever it is not held.
     */
    private void handlePushDataList(List<FloatPushData> pushDataList) {
        LogUtil.d(TAG, "handlePushDataList size", pushDataList.size());
        if (pushDataList.size() == 1) {
            handlePushData(pushDataList.get(0));
        }
        if (pushDataList.size() > 1) {
            //这里只处理前两个
            FloatPushData pushData1 = pushDataList.get(0);
            FloatPushData pushData2 = pushDataList.get(1);

            //type = 1 ,是弹窗
            //type = 2 ,是Toast
            //type:推送类型 1|飘窗 2|泡泡推送 3|动效 4|挂件 5|顶部大图  6|加载预置模板
            if (pushData1.type ==2) {
                // 泡泡推送
                if (pushData2.type == 1) {
                    LogUtil.d(TAG, "handlePushDataList 设置tmpMsgPushData", pushData1);
                    // 弹窗
                    handlePushData(pushData2);
                    // Replaces any bubble already held; it stays pending until showTmpPush runs
                    // from PushHelper's picture-push or web-activity close hooks.
                    tmpMsgPushData = pushData1;
                } else {
                    handlePushData(pushData1);
                }
            }
            if (pushData1.type ==1) {
                // 飘窗推送
                handlePushData(pushData1);
                if (pushData2.type == 2) {
                    LogUtil.d(TAG, "handlePushDataList 设置tmpMsgPushData", pushData2);
                    //泡泡推送,需要等到弹窗消失后显示
                    tmpMsgPushData = pushData2;
                }
            } else if (pushData1.type != 2) {
                handlePushData(pushData1);
            }
        }
    }

    private FloatPushData tmpMsgPushData;

    /**
     * Shows the held item once and clears it, so repeated calls do nothing until another pair sets
     * it again.
     */
    void showTmpPush() {
        if (tmpMsgPushData != null) {
            handlePushData(tmpMsgPushData);
            tmpMsgPushData = null;
        }
    }

    /**
     * delayTime is in seconds and is multiplied by 1000 for postDelay, so 3 becomes 3000 ms. Zero
     * or a negative value runs immediately on the calling thread.
     */
    private void handlePushData(FloatPushData pushData) {
        LogUtil.d(TAG, "handlePushDataDelay", pushData);
        if(pushData == null){
            return ;
        }
        if (pushData.delayTime > 0) {
            // Final copy so the anonymous task can capture it.
            final FloatPushData tmp = pushData;
            //延迟处理弹窗
            UIHandler.postDelay(new UserDelayTask() {
                @Override
                public void exe() {
                    handlePushDataInternal(tmp);
                }
            }, pushData.delayTime * 1000);
        } else {
            handlePushDataInternal(pushData);
        }
    }

    /**
     * Dispatches on type. Unmatched cases are ignored without a log: unknown types, type 5 with
     * endTime 0 or less, and type 6 with an empty link.
     */
    private void handlePushDataInternal(FloatPushData pushNewData) {
        LogUtil.d(TAG, "handlePushDataInternal", pushNewData);
        if(pushNewData == null){
            return ;
        }
        // Type 1 copies the icon, link and play settings but not the text; type 2 below also
        // copies text into content.
        if(pushNewData.type == 1){
            PushData pushData = new PushData();
            pushData.type = 1;
            pushData.id = pushNewData.id;
            pushData.logId = pushNewData.logId;
            pushData.iconUrl = pushNewData.portraitImageUrl;
            pushData.linkUrl = pushNewData.link;
            pushData.playType = pushNewData.playType;
            pushData.playValue = pushNewData.playValue;
            showPush(1, pushData);
        }

        if(pushNewData.type == 2){
            PushData pushData = new PushData();
            pushData.type = 2;
            pushData.id = pushNewData.id;
            pushData.logId = pushNewData.logId;
            pushData.iconUrl = pushNewData.portraitImageUrl;
            pushData.content = pushNewData.text;
            pushData.linkUrl = pushNewData.link;
            pushData.playType = pushNewData.playType;
            pushData.playValue = pushNewData.playValue;
            showPush(2, pushData);
        }

        if (pushNewData.type == 3) {
            //动效
            ActImgView.loadImage(pushNewData);
        }
        if (pushNewData.type == 5 && pushNewData.endTime > 0) {
            //顶部大图，endTime最小为10
            if (pushNewData.endTime < 10) {
                pushNewData.endTime = 10;
            }
            ActImgView.loadImage(pushNewData);
        }

        if (pushNewData.type == 6 && !TextUtils.isEmpty(pushNewData.link)) {
            //加载预置模板
            Activity activity = SdkLifeCycle.getInstance().getGameActivity();
            // Without a game activity the item is dropped, and nothing retries it.
            if (activity != null) {
                WebPushDialog dialog = new WebPushDialog(activity, pushNewData);
                dialog.show();
            }
        }

        if (pushNewData.type == 4) {
            //挂件
            FloatBallHelper.setFloatData(5, pushNewData);
        }

    }

    /**
     * Reuses the cached view for the type, so a second push of the same type resets data on the
     * same IPushUI instance. With no activity it returns before any view is created.
     */
    private void showPush(int type, PushData data){
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity == null) {
            LogUtil.e(TAG, "showPush error: activity null, type", type);
            return;
        }
        LogUtil.d(TAG, "showPush", data);

        IPushUI pushUI = get(type);

        pushUI.setData(data);

        pushUI.show(activity);
        pushUI.setOnDismissListener(new IPushUI.OnDismissListener() {
            @Override
            public void onDismiss(IPushUI pushUI, int state) {
            }
        });
    }

    /**
     * Creates the view through PushUICreator on first use and caches it, so each type is built at
     * most once until stop clears the cache.
     */
    private IPushUI get(int type) {
        IPushUI pushUI = pushUISparseArray.get(type);
        if (pushUI == null) {
            IPushUI tmpUI = PushUICreator.create(type);
            pushUISparseArray.put(type,tmpUI);
            pushUI = tmpUI;
        }
        return pushUI;
    }

    /**
     * Dismisses every cached view, then clears the cache so later pushes create fresh instances.
     * tmpMsgPushData is not cleared here.
     */
    void stop(){
        for(int i = 0 ; i< pushUISparseArray.size(); i++){
            IPushUI pushUI = pushUISparseArray.valueAt(i);
            if(pushUI != null){
                LogUtil.d(TAG, "stop", pushUI);
                pushUI.dismiss();
            }
        }
        pushUISparseArray.clear();
    }
}
