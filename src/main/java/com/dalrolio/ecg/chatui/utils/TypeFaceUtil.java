/*
 * Loads Typeface objects from the active skin's assets and caches them by asset path. A runtime
 * switch picks a plain synchronized cache or an optimized flow. In the optimized flow a per-path
 * AtomicBoolean lets one caller load at a time: main-thread callers hand the load to the UI pool
 * and get null or the old font, while background threads load under CACHE_LOCK. setTypeface queues
 * views whose font is not ready in a weak-keyed map, which is drained by a successful async load,
 * by notifyUpdateFont or by resetState.
 */
package com.dalrolio.ecg.chatui.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.ecg.chat.core.ApkChannelManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import skin.support.content.res.SkinCompatResources;
import skin.support.utils.ContextUtil;

/**
 * 字体工具类
 * 1. 缓存已加载的字体
 * 2. 优化开关开启时，主线程异步加载字体，字体可用后更新等待中的 TextView
 * 3. notifyUpdateFont 重置失败标记，支持重新加载
 */
public class TypeFaceUtil {
    private static final String TAG = "TypeFaceUtils";

    // ==================== 静态字体常量（使用 getter 方法获取实际路径）====================
    private static final String fontPath_UTMAlterGothic = "fonts/UTMAlterGothic.ttf";
    private static final String fontPath_DroidSansFallbackBd = "fonts/DroidSansFallbackBd.ttf";
    private static final String fontPath_DroidSansFallback = "fonts/DroidSansFallback.ttf";
    private static final String fontPath_ARIAL = "fonts/ARIAL.TTF";

    // ==================== 缓存相关 ====================
    /** 字体缓存映射表 */
    private static final SimpleArrayMap<String, Typeface> TYPEFACE_CACHE = new SimpleArrayMap<>();

    /** 加载失败的字体集合 */
    private static final ConcurrentHashMap<String, Boolean> FAILED_FONTS = new ConcurrentHashMap<>();

    /** 加载中的字体集合 */
    private static final ConcurrentHashMap<String, AtomicBoolean> LOADING_FONTS = new ConcurrentHashMap<>();

    // ==================== TextView 引用管理 ====================
    /** TextView 与字体路径的映射关系 */
    private static HashMap<WeakReference<TextView>, String> mFontTextViewHashmap = new HashMap<>();
    
    /** 字体更新通知标记：通知后即使缓存命中也会重新加载 */
    private static final AtomicBoolean sNotifyUpdateFontCalled = new AtomicBoolean(false);

    // ==================== 锁对象 ====================
    /** 缓存读写锁 */
    private static final Object CACHE_LOCK = new Object();

    /** TextView 映射锁 */
    private static final Object TEXTVIEW_MAP_LOCK = new Object();

    // ==================== 主线程 Handler ====================
    private static Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 获取字体（公开接口）
     * 
     * @param context 上下文
     * @param path 字体路径
     * @return 字体对象
     */
    public static Typeface get(Context context, String path) {
        // The switch is read on every call, so later calls can move between the two paths at
        // runtime. Both paths share TYPEFACE_CACHE, but getOriginal locks the map object while
        // getOpt locks CACHE_LOCK.
        if (SwitchManager.get().isAndroidTypeFaceUtilOptEnable()) {
            return getOpt(context, path);
        } else {
            return getOriginal(context, path);
        }
    }

    // ==================== 核心字体获取逻辑 ====================

    /**
     * 优化后的字体获取方法
     * 
     * 加载流程：
     * 1. 缓存命中且未通知更新 → 直接返回
     * 2. 缓存命中且已通知更新 → 尝试重新加载，拿不到加载标志则返回旧缓存
     * 3. 未通知更新且此前加载失败 → 返回 null
     * 4. 其他情况 → 加载新字体（主线程异步，子线程同步）
     */
    private static Typeface getOpt(Context context, String path) {
        // The flag is read once so every later step of this call uses the same value. Once
        // notifyUpdateFont sets it, it stays true until resetState, and from then on every cache
        // hit goes through tryReloadTypeface.
        boolean isNotifyUpdate = sNotifyUpdateFontCalled.get();

        // 步骤1: 只读检查缓存
        Typeface cached = getCachedTypeface(path);
        if (cached != null) {
            if (!isNotifyUpdate) {
                return cached; // 步骤2: 缓存命中，直接返回
            }
            // For example, after notifyUpdateFont a main-thread call for a cached path gets the
            // cached Typeface back at once, and a reload is queued to the UI pool.
            return tryReloadTypeface(path, cached); // 步骤2: 已通知更新，尝试重新加载
        }

        // 步骤3: 未通知更新时跳过此前加载失败的字体
        if (!isNotifyUpdate && FAILED_FONTS.containsKey(path)) {
            // Failures are remembered only while the flag is false. notifyUpdateFont clears
            // FAILED_FONTS, so a path that failed before is tried again.
            return null; // 避免无意义的重复加载
        }

        // 步骤4: 其他情况加载新字体
        return tryLoadNewTypeface(path);
    }

    /** 加锁读取缓存字体 */
    private static Typeface getCachedTypeface(String path) {
        synchronized (CACHE_LOCK) {
            return TYPEFACE_CACHE.get(path);
        }
    }

    /** 尝试重新加载字体（已通知更新后），拿不到加载标志即返回旧缓存 */
    private static Typeface tryReloadTypeface(String path, Typeface oldCache) {
        // The flag object is shared per path through LOADING_FONTS. Only the caller that wins
        // compareAndSet(false, true) loads; the others fall back.
        AtomicBoolean loading = getOrCreateLoadingFlag(path);
        
        // 获取加载权限
        if (!loading.compareAndSet(false, true)) {
            // Another caller holds the flag, so the stale font is returned instead of waiting.
            return oldCache;
        }

        try {
            // 主线程：异步加载并返回旧缓存；子线程：同步加载
            if (isMainThread()) {
                // The finally block clears the flag as soon as the task is submitted, not when it
                // finishes. Any overlapping loads for the path still run one at a time inside
                // syncLoadTypeface under CACHE_LOCK.
                asyncReloadTypeface(path);
                return oldCache;
            }
            return syncLoadTypeface(path, oldCache);
        } finally {
            loading.set(false);
            // Removing the entry means the next call for this path creates a fresh flag through
            // getOrCreateLoadingFlag.
            LOADING_FONTS.remove(path);
        }
    }

    /** 尝试加载新字体，拿不到加载标志则短暂等待后读取缓存 */
    private static Typeface tryLoadNewTypeface(String path) {
        AtomicBoolean loading = getOrCreateLoadingFlag(path);
        
        // 获取加载权限
        if (!loading.compareAndSet(false, true)) {
            // The losing caller sleeps 50 ms and then reads the cache. The result is null if the
            // winner has not finished, has failed, or was on the main thread and only submitted a
            // task.
            return waitAndGetCachedTypeface(path);
        }

        // On the main thread the result is always null, because asyncLoadTypeface only submits
        // work. setTypeface takes that null as the signal to queue the view.
        try {
            // 主线程：异步加载，不阻塞；子线程：同步加载
            return isMainThread() ? asyncLoadTypeface(path) : syncLoadTypeface(path, null);
        } finally {
            loading.set(false);
            LOADING_FONTS.remove(path);
        }
    }

    /** 通过 ConcurrentMap.get / putIfAbsent 无锁获取或创建加载标志 */
    private static AtomicBoolean getOrCreateLoadingFlag(String path) {
        AtomicBoolean loading = LOADING_FONTS.get(path);
        if (loading == null) {
            AtomicBoolean newFlag = new AtomicBoolean(false);
            // 使用 putIfAbsent 确保线程安全（无锁）
            AtomicBoolean existing = LOADING_FONTS.putIfAbsent(path, newFlag);
            // If another thread inserted a flag first, its flag is returned, so both callers
            // contend on the same AtomicBoolean.
            if (existing != null) {
                return existing;
            }
            return newFlag;
        }
        return loading;
    }

    /** 同步加载字体（仅子线程） */
    private static Typeface syncLoadTypeface(String path, Typeface fallback) {
        // Holding CACHE_LOCK for the whole load makes all font loads, for every path, run one at a
        // time. The recheck lets a thread that waited on the lock reuse the winner's result.
        synchronized (CACHE_LOCK) {
            // 加锁后再次检查缓存，避免重复加载
            Typeface cached = TYPEFACE_CACHE.get(path);
            // Before notifyUpdateFont a cache hit is returned as it is. After it, the font is
            // created again and replaces the entry.
            if (cached != null && !sNotifyUpdateFontCalled.get()) {
                return cached;
            }

            Typeface typeface = createTypefaceFromAssets(path);
            
            if (typeface != null) {
                TYPEFACE_CACHE.put(path, typeface);
                FAILED_FONTS.remove(path);
                SDKLog.d(TAG, "Font '" + path + "' loaded successfully");
                return typeface;
            } else {
                // 加载失败，未通知更新时记录到失败集合
                if (!sNotifyUpdateFontCalled.get()) {
                    // Failures after notifyUpdateFont are not recorded, so such a path is retried
                    // on every call.
                    FAILED_FONTS.put(path, true);
                }
                SDKLog.w(TAG, "Font '" + path + "' failed to load");
                // The fallback is the old cached font when reloading and null for a first load.
                return fallback;
            }
        }
    }

    /** 异步加载字体（主线程，不阻塞），在 UI 线程池加载完成后更新等待中的 TextView */
    private static Typeface asyncLoadTypeface(String path) {
        ChatThreadPoolManager.getInstance().getUiPool().execute(new Runnable() {
            @Override
            public void run() {
                // This runs on a pool thread, so the load is synchronous here. Views are updated
                // only on success, so after a failure queued views wait for notifyUpdateFont.
                Typeface typeface = syncLoadTypeface(path, null);
                if (typeface != null) {
                    updateWaitingTextViewsForFont(path, typeface);
                }
            }
        });
        // Always null; the font arrives later through updateWaitingTextViewsForFont.
        return null;
    }

    /** 异步重新加载字体，不阻塞主线程 */
    private static void asyncReloadTypeface(String path) {
        ChatThreadPoolManager.getInstance().getUiPool().execute(new Runnable() {
            @Override
            public void run() {
                // Only the cache entry is replaced. Views already showing the old font are not
                // touched here.
                syncLoadTypeface(path, null);
            }
        });
    }

    /** 短暂等待后获取缓存（其他线程正在加载）*/
    private static Typeface waitAndGetCachedTypeface(String path) {
        try {
            // The main thread can reach this method through tryLoadNewTypeface, so it can also
            // block for the 50 ms.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // Restores the interrupt status for callers; the cache read below still happens.
            Thread.currentThread().interrupt();
        }
        return getCachedTypeface(path);
    }

    /** 是否主线程 */
    private static boolean isMainThread() {
        // Compares loopers, so a background thread with its own Looper still counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** 创建 Typeface 对象 */
    private static Typeface createTypefaceFromAssets(String path) {
        try {
            // The font is read from whatever skin resources are active at call time.
            return Typeface.createFromAsset(SkinCompatResources.getInstance().getSkinResources().getAssets(), path);
        } catch (Exception e) {
            SDKLog.e(TAG, "Could not get typeface '" + path + "' because " + e.getMessage());
            return null;
        }
    }

    // ==================== 原始方案 ====================
    /**
     * 获取字体（原始方案，使用 synchronized SimpleArrayMap）
     */
    private static Typeface getOriginal(Context context, String path) {
        // The map's own monitor is held across the asset load. Failures are not cached, so a
        // missing font is retried on every call.
        synchronized (TYPEFACE_CACHE) {
            if (!TYPEFACE_CACHE.containsKey(path)) {
                try {
                    Typeface typeface = Typeface.createFromAsset(SkinCompatResources.getInstance().getSkinResources().getAssets(), path);
                    TYPEFACE_CACHE.put(path, typeface);
                } catch (Exception e) {
                    SDKLog.e(TAG, "Could not get typeface '" + path + "' because " + e.getMessage());
                    return null;
                }
            }
            return TYPEFACE_CACHE.get(path);
        }
    }

    /**
     * 设置 TextView 字体
     * 字体暂不可用时加入等待列表
     */
    public static void setTypeface(TextView tv, String fontpath) {
        try {
            if (tv == null || TextUtils.isEmpty(fontpath)) {
                return;
            }
            // Earlier entries for this view are dropped first, so a queued view gets only the font
            // from its latest call.
            removeFromWaitingList(tv);
            Typeface typeface = get(ContextUtil.getAppContext(), fontpath);
            if (typeface == null) {
                // A queued view gets its font when an async load for that path succeeds, or when
                // notifyUpdateFont retries the queue.
                addToWaitingList(tv, fontpath);
            } else {
                tv.setTypeface(typeface);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "Error in setTypeface: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /** 从等待列表中移除该 TextView 的已有条目 */
    private static void removeFromWaitingList(TextView tv) {
        synchronized (TEXTVIEW_MAP_LOCK) {
            // This is a linear scan over the whole map. Entries whose views were collected are
            // left for cleanupTextViewMap.
            Iterator<WeakReference<TextView>> iterator = mFontTextViewHashmap.keySet().iterator();
            while (iterator.hasNext()) {
                WeakReference<TextView> ref = iterator.next();
                // The view is compared by identity, not equals.
                if (ref != null && ref.get() == tv) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 将 TextView 添加到等待列表
     * 仅在未取到字体时调用
     */
    private static void addToWaitingList(TextView tv, String fontpath) {
        if (SwitchManager.get().isAndroidTypeFaceUtilOptEnable()) {
            synchronized (TEXTVIEW_MAP_LOCK) {
                // The weak key means the queue does not keep a view alive.
                WeakReference<TextView> tvWeakReference = new WeakReference<>(tv);
                // WeakReference compares by identity. setTypeface drops earlier entries for the
                // same TextView before it is queued again.
                mFontTextViewHashmap.put(tvWeakReference, fontpath);
            }
        } else {
            WeakReference<TextView> tvWeakReference = new WeakReference<>(tv);
            mFontTextViewHashmap.put(tvWeakReference, fontpath);
        }
    }

    /**
     * 用 Assets 中的字体替换系统默认字体 SANS_SERIF
     * 
     * @param context 上下文
     * @param customFontFileNameInAssets Assets 中的字体文件路径
     */
    public static void replaceSystemDefaultFont(Context context, String customFontFileNameInAssets) {
        final Object typeface = TypeFaceUtil.get(context, customFontFileNameInAssets);
        // Reflection replaces the static Typeface.SANS_SERIF. Nothing is replaced when get returns
        // null, for example on the main thread in the optimized flow before the font is cached.
        replaceTypefaceField("SANS_SERIF", typeface);
    }

    /**
     * 替换 Typeface 的静态字段
     */
    private static void replaceTypefaceField(String fieldName, Object value) {
        if (null == value) {
            return;
        }
        try {
            // Any lookup or access failure is only logged, never thrown.
            Field defaultField = Typeface.class.getDeclaredField(fieldName);
            defaultField.setAccessible(true);
            defaultField.set(null, value);
        } catch (NoSuchFieldException e) {
            SDKLog.e(TAG, "NoSuchFieldException: " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            SDKLog.e(TAG, "IllegalAccessException: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 通知更新字体
     * 
     * 1. 设置 sNotifyUpdateFontCalled 标记，使后续调用重新加载字体
     * 2. 重置 FAILED_FONTS，避免永久标记失败导致无法重新加载
     * 3. 不清空 TYPEFACE_CACHE，复用已成功的缓存
     */
    public static void notifyUpdateFont(Context context) {
        SDKLog.i(TAG, "notifyUpdateFont called");
        // 步骤1: 替换系统默认字体
        if (context != null) {
			// The font path depends on the channel check in getFontPath_ARIAL.
			replaceSystemDefaultFont(context, getFontPath_ARIAL());
		}
        // The flag is set before the queue is retried, so every cached path in the queue goes
        // through tryReloadTypeface.
        if (SwitchManager.get().isAndroidTypeFaceUtilOptEnable()) {
            // 步骤2: 设置通知标记（使后续调用重新加载字体）
            sNotifyUpdateFontCalled.set(true);
            // 步骤3: 重置失败字体集合，避免永久标记失败
            FAILED_FONTS.clear();
            // 步骤4: 更新所有等待的 TextView
            updateAllWaitingTextViews();
        } else {
            // In this branch, entries stay in the map after their font is applied. The result of
            // get is applied even when it is null.
            if (mFontTextViewHashmap != null && !mFontTextViewHashmap.isEmpty()) {
                Set<Map.Entry<WeakReference<TextView>, String>> entries = mFontTextViewHashmap.entrySet();
                for (Map.Entry<WeakReference<TextView>, String> entry : entries) {
                    WeakReference<TextView> weakReference = entry.getKey();
                    String fontpath = entry.getValue();
                    if (weakReference != null && weakReference.get() != null && !TextUtils.isEmpty(fontpath)) {
                        TextView tv = weakReference.get();
                        Typeface tf = TypeFaceUtil.get(ContextUtil.getAppContext(), fontpath);
                        tv.setTypeface(tf);
                    }
                }
            }
        }
    }

    /**
     * 批量更新所有等待中的 TextView
     * 
     * 1. 尝试加载字体，即使之前失败
     * 2. 更新后清理已回收的引用
     */
    private static void updateAllWaitingTextViews() {
        // This lock is held while get may take CACHE_LOCK, so the lock order is TEXTVIEW_MAP_LOCK
        // then CACHE_LOCK. None of the shown methods take them in the opposite order.
        synchronized (TEXTVIEW_MAP_LOCK) {
            if (mFontTextViewHashmap == null || mFontTextViewHashmap.isEmpty()) {
                return;
            }

            int totalCount = mFontTextViewHashmap.size();
            int successCount = 0;

            Set<Map.Entry<WeakReference<TextView>, String>> entries = mFontTextViewHashmap.entrySet();
            for (Map.Entry<WeakReference<TextView>, String> entry : entries) {
                WeakReference<TextView> weakReference = entry.getKey();
                String fontpath = entry.getValue();

                if (weakReference != null && weakReference.get() != null && !TextUtils.isEmpty(fontpath)) {
                    TextView tv = weakReference.get();
                    // On the main thread an uncached path returns null here. The view stays queued
                    // until the async load posts its update. Views that do get a font are not
                    // removed from the map.
                    Typeface tf = get(ContextUtil.getAppContext(), fontpath);
                    if (tf != null) {
                        tv.setTypeface(tf);
                        successCount++;
                    }
                }
            }

            cleanupTextViewMap();

            // totalCount is taken before cleanup, so it includes collected references. For
            // example, 5 entries with 2 collected and 3 updated log "Updated 3/5".
            SDKLog.i(TAG, "Updated " + successCount + "/" + totalCount + " TextViews");
        }
    }

    /**
     * 在主线程更新使用指定字体的等待中 TextView
     * 仅更新 fontPath 匹配的 TextView
     *
     * @param fontPath 字体路径
     * @param typeface 加载后的字体对象
     */
    private static void updateWaitingTextViewsForFont(final String fontPath, Typeface typeface) {
        // Posting to the main looper keeps view changes on the UI thread. Every matching entry is
        // removed, including those whose view was already collected.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TEXTVIEW_MAP_LOCK) {
                    Iterator<Map.Entry<WeakReference<TextView>, String>> iterator = mFontTextViewHashmap.entrySet().iterator();

                    while (iterator.hasNext()) {
                        Map.Entry<WeakReference<TextView>, String> entry = iterator.next();
                        WeakReference<TextView> weakReference = entry.getKey();
                        String path = entry.getValue();

                        if (fontPath.equals(path)) {
                            if (weakReference != null && weakReference.get() != null) {
                                TextView tv = weakReference.get();
                                tv.setTypeface(typeface);
                            }
                            iterator.remove();
                        }
                    }
                }
            }
        });
    }

    /**
     * 清理无效的 WeakReference
     */
    private static void cleanupTextViewMap() {
        // The caller must hold TEXTVIEW_MAP_LOCK; its only caller, updateAllWaitingTextViews,
        // does.
        Iterator<Map.Entry<WeakReference<TextView>, String>> iterator = mFontTextViewHashmap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<WeakReference<TextView>, String> entry = iterator.next();
            WeakReference<TextView> weakReference = entry.getKey();
            if (weakReference == null || weakReference.get() == null) {
                iterator.remove();
            }
        }
    }

    /**
     * 重置状态
     * 清空所有缓存和标记
     */
    public static void resetState() {
        // Clearing the flag makes cache hits return directly again. LOADING_FONTS and any replaced
        // Typeface.SANS_SERIF are left as they are.
        sNotifyUpdateFontCalled.set(false);
        FAILED_FONTS.clear();
        synchronized (CACHE_LOCK) {
            TYPEFACE_CACHE.clear();
        }
        synchronized (TEXTVIEW_MAP_LOCK) {
            mFontTextViewHashmap.clear();
        }
    }
    
    
    /**
     * 获取字体路径，越南版使用越南语字体
     */
    public static String getFontPath_ARIAL() {
    	// The channel check sends all three getters to the same UTMAlterGothic asset.
    	if(ApkChannelManager.getInstance().isVietnam()) {
    		return fontPath_UTMAlterGothic;
    	} else {
    		return fontPath_ARIAL;
    	}
    }
    
    /**
     * 获取字体路径，越南版使用越南语字体
     */
    public static String getFontPath_DroidSansFallbackBd() {
    	if(ApkChannelManager.getInstance().isVietnam()) {
    		return fontPath_UTMAlterGothic;
    	} else {
    		return fontPath_DroidSansFallbackBd;
    	}
    }
    
    /**
     * 获取字体路径，越南版使用越南语字体
     */
    public static String getFontPath_DroidSansFallback() {
    	if(ApkChannelManager.getInstance().isVietnam()) {
    		return fontPath_UTMAlterGothic;
    	} else {
    		return fontPath_DroidSansFallback;
    	}
    }
}
