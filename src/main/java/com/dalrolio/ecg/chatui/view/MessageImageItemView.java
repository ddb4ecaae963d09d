/*
 * Shows an image chat message in the chat list. It sizes the ImageView from the photo's stored
 * dimensions, then loads the picture through Glide from a local file, a cached thumbnail or the
 * thumbnail URL. It also wires up the preview click, the long-click/recall state, selection and
 * the upload progress bar. A switch chooses between two binding paths on each bind: the older one
 * issues Glide requests directly, while the newer one cancels the previous request, tags the
 * ImageView with a timestamped load tag and, when no local file is found at once, picks a source
 * on a small background pool before loading on the main thread. The view tag and the imageMessage
 * and photoInfo fields are the shared state that late callbacks read to detect that the view now
 * shows another message. init and onFinishInflate must run before any bind, because they set the
 * size limits, the child views and the shared Glide options.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.core.model.impl.message.ImageMessage;
import com.dalrolio.ecg.chat.filetransfer.FileTransferAdapter;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.image.CustomSimpleTarget;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.ImageMessageItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Extends MessageItemView, from which mLlChosenStateContainer, mChosenBtn, mMessageLongClick,
 * mMessageView, chatAdapter, mSendProgress and mSendFailView come, since none of them is declared
 * here.
 */
public class MessageImageItemView extends MessageItemView {
    private static final String TAG = "MessageImageItemView";

    private View mContentContainer;
    private ImageView mContentView;
    private TextView mTvWithdraw;
    private View mMessageViewLayout;
    private ProgressBar uploadProgressBar;
    /**
     * The message currently bound to this view. The click listener, isBoundTo, generateLoadingTag
     * and determineImageLoadStrategy read it, so async callbacks see whatever was bound last
     * rather than what was bound when they started.
     */
    private ImageMessage imageMessage;
    /**
     * Photo metadata of the bound message. The preview click only opens when it is non-null, and
     * the thumbnail URL in it names both the network source and the cache file.
     */
    private PhotoInfo photoInfo;
    /**
     * These four limits are pixel values computed in init and used only by setImgParams to fit the
     * image into a box.
     */
    private int maxImageWidth;
    private int maxImageHeight;
    private int minImageHeight;
    private int minImageWidth;
    /**
     * Built once in initView and applied to every request of this view. Each bind calls override
     * on it with the current view size, so the latest bind's size is what later requests carry.
     */
    private RequestOptions glideOptions;

    /**
     * Passed as both the first and second arguments of dotError when a load failure is reported.
     */
    private static final String LOAD_IMG_TAG = "load_img";
    /**
     * Start of every load tag. generateLoadingTag appends message, URL and time parts to it.
     */
    private static final String LOADING_TAG_PREFIX = "IMG_LOAD_";

    public MessageImageItemView(Context context) {
        super(context);
    }

    public MessageImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageImageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void init()   {
        super.init();
        // Converts the dp limits to pixels once per view. On a density of 2, for example, the
        // maximum becomes 240x360 px and the minimum 100x100 px.
        maxImageWidth = UILibUtils.dp2px(getContext(), 120);
        maxImageHeight =  UILibUtils.dp2px(getContext(), 180);
        minImageWidth = UILibUtils.dp2px(getContext(), 50);
        minImageHeight = UILibUtils.dp2px(getContext(), 50);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after super.onFinishInflate, so the child views exist when findViewById is called.
        initView();
    }

    private void initView() {
        mContentContainer = findViewById(R.id.ecg_chatui_chat_message_content_container);
        mContentView = (ImageView) findViewById(R.id.ecg_chatui_chat_message_content);
        mTvWithdraw = findViewById(R.id.ecg_tv_withdraw);
        mMessageViewLayout = findViewById(R.id.ecg_rl_message_view);
        uploadProgressBar = findViewById(R.id.ecg_chatui_chat_upload_picture_progressbar);
        // 统一的圆角半径
        int cornerRadius = (int) getContext().getResources().getDimension(
                R.dimen.ecg_chatui_chat_image_message_round_size);

        // The corner radius comes from a dimension resource and is truncated to whole pixels by
        // the int cast. The same placeholder and error drawable is used while loading and on
        // failure.
        glideOptions = new RequestOptions()
                .placeholder(R.drawable.ecgnc_chat_ui_message_default_image)
                .error(R.drawable.ecgnc_chat_ui_message_default_image)
                .transform(new RoundedCorners(cornerRadius));

        // Fills the inherited selection views so that setChosenState can toggle them later.
        mLlChosenStateContainer = (LinearLayout) findViewById(R.id.ecg_chatui_friends_item_choice_container);
        mChosenBtn = (CheckBox) findViewById(R.id.ecg_chatui_friends_item_choice);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T messageView) {
        // With the switch on, all work goes to setMessageContentNew and nothing below runs for
        // this bind.
        if (SwitchManager.get().isAndroidImgItemOptEnable()) {
            setMessageContentNew(messageView);
            return;
        }
        // A non-image item leaves the view as it was, including the previous image, click listener
        // and upload listener.
        if (messageView == null
                || !(messageView instanceof ImageMessageItem)) {
            return;
        }
        ImageMessageItem info = (ImageMessageItem) messageView;
        if (!(info.getMessage() instanceof ImageMessage)) {
            return;
        }
        // Stored in fields so the click listener and upload callbacks can reach it after this
        // method returns.
        imageMessage = (ImageMessage) info.getMessage();
        MessageInfoExtra extra = imageMessage.getAppExtra();
        // Without photo info no request is made and the view is not resized. The listeners below
        // are still attached.
        if (extra != null && extra.getPhotoInfo() != null) {
            photoInfo = extra.getPhotoInfo();
            // Must run before override, because override reads the layout size that setImgParams
            // has just written.
            setImgParams(info, photoInfo);
            // The start time goes into failure reports as their time field.
            final long start = System.currentTimeMillis();
            // 关键：设置 override，Glide 会按指定尺寸解码，避免全尺寸解码吃内存
            glideOptions.override(mContentView.getLayoutParams().width,
                    mContentView.getLayoutParams().height);


            // With the context switch on, the current chat activity is preferred when one exists;
            // otherwise the view's own context is used.
            RequestManager req = null;
            if (SwitchManager.get().isAndroidChatGlideContextOptEnable()) {
                Activity activity = ChatCommonManager.getInstance().getActivity();
                req = Glide.with(activity == null ? mContentView.getContext() : activity);
            } else {
                req = Glide.with(mContentView.getContext());
            }
            // A valid message is loaded from its local path. Otherwise the thumbnail is tried from
            // the cache, then from the network.
            if (imageMessage.isValid()) {
                if (req == null) {
                    req = Glide.with(mContentView);
                }
                req.load(imageMessage.getLocalPath()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        failDot(e, start, "", imageMessage.getLocalPath());
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).apply(glideOptions).into(mContentView);
            } else {
                // The cache file name is the MD5 of the thumbnail URL inside the file transfer
                // image directory. tryLoadLocalImageSync and determineImageLoadStrategy use the
                // same naming.
                String fileName = null;
                if (!TextUtils.isEmpty(photoInfo.getPhotoThumbUrl())) {
                    fileName = EncryptHelper.md5(photoInfo.getPhotoThumbUrl());
                }
                if (!TextUtils.isEmpty(fileName)) {
                    File file = new File(ChatApiManager
                            .getInstance().getFileTransfer().getImageDir(), fileName);
                    // A cached thumbnail is shown from disk and no network request is made.
                    if (file.exists()) {
                        if (req == null) {
                            req = Glide.with(mContentView);
                        }
                        String finalFileName = fileName;
                        req.load(file).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                failDot(e, start, "", finalFileName);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).apply(glideOptions).into(mContentView);

                    } else {
                        if (req == null) {
                            req = Glide.with(mContentView);
                        }
                        // No cached file: the URL is shown directly, and a second download-only
                        // request follows through CustomSimpleTarget keyed by the same URL.
                        req.load(photoInfo.getPhotoThumbUrl()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // photoInfo is re-read when the callback fires, so a rebind in
                                // between changes the URL that is reported.
                                failDot(e, start, "", photoInfo != null ? photoInfo.getPhotoThumbUrl() : "");
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).apply(glideOptions).into(mContentView);
                        req.load(photoInfo.getPhotoThumbUrl()).downloadOnly(new CustomSimpleTarget(photoInfo.getPhotoThumbUrl()));
                    }
                } else {
                    // An empty thumbnail URL (and so an empty file name) ends here and requests
                    // the empty URL, which normally fails into the error drawable.
                    if (req == null) {
                        req = Glide.with(mContentView);
                    }
                    req.load(photoInfo.getPhotoThumbUrl()).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            failDot(e, start, "", photoInfo != null ? photoInfo.getPhotoThumbUrl() : "");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).apply(glideOptions).into(mContentView);
                    req.load(photoInfo.getPhotoThumbUrl()).downloadOnly(new CustomSimpleTarget(photoInfo.getPhotoThumbUrl()));
                }
            }

            // Runs after whichever load started above. A later into() on the same ImageView
            // replaces the earlier request, so for error code 1000000 the default drawable is what
            // stays shown.
            if (imageMessage.getErrorCode() == 1000000) {
                if (req == null){
                    req = Glide.with(mContentView);
                }
                req.load(R.drawable.ecgnc_chat_ui_message_default_image).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        failDot(e, start, imageMessage.getErrorCode() + "", "");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).apply(glideOptions).into(mContentView);
            }
        }
        // Tapping opens a full preview with the photo info and the local path. Taps do nothing
        // while photoInfo is null.
        mContentContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoInfo != null) {
                    PhotoPreviewView mPhotoPreView = new PhotoPreviewView(
                            getContext(), photoInfo, imageMessage.getLocalPath());
                    mPhotoPreView.show(mContentContainer);
                }
            }
        });

        // Both listener set-ups run even when the message had no photo info.
        addRecallListener(messageView, imageMessage);
        addUploadListener(imageMessage, info);

        // Selection state is only refreshed when message selection is switched on.
        if (SwitchManager.get().isSelectMessageEnable()) {
            // 设置选中状态
            setChosenState(messageView);
        }
    }


    /**
     * Binding path used when the image item switch is on. It cancels old work first, then tags the
     * view and loads either from a local file at once or through the background strategy.
     */
    public <T extends IMessageView> void setMessageContentNew(T messageView) {
        // 1. Glide请求取消
        clearPreviousContent();
        // Invalid items get the placeholder and return before the click, recall and upload
        // listeners are attached.
        if (messageView == null || !(messageView instanceof ImageMessageItem)) {
            showPlaceholder();
            return;
        }

        ImageMessageItem info = (ImageMessageItem) messageView;
        if (!(info.getMessage() instanceof ImageMessage)) {
            showPlaceholder();
            return;
        }
        // Stored only after clearPreviousContent has reset the fields, so a failed type check
        // leaves both fields null.
        imageMessage = (ImageMessage) info.getMessage();
        MessageInfoExtra extra = imageMessage.getAppExtra();

        if (extra != null && extra.getPhotoInfo() != null) {
            photoInfo = extra.getPhotoInfo();
            // Order matters: the layout size has to exist before override reads it.
            setImgParams(info, photoInfo);
            final long startTime = System.currentTimeMillis();
            glideOptions.override(mContentView.getLayoutParams().width,
                    mContentView.getLayoutParams().height);

            // The placeholder is requested first so the old image never stays visible while the
            // real source is chosen. Any later into() on the view replaces this request.
            showPlaceholder();

            // 2. 使用统一的Glide实例管理
            RequestManager requestManager = getRequestManager();

            // 3. 设置加载标识
            final String loadingTag = generateLoadingTag(imageMessage);
            // Set before any load starts. Async stages compare against this exact string, and a
            // later bind overwrites it, which cancels their work.
            mContentView.setTag(loadingTag);

            // 4. 处理错误状态
            if (imageMessage.getErrorCode() == 1000000) {
                // For error code 1000000 only the default drawable is loaded, with the code
                // reported as extra on failure.
                loadDefaultImage(requestManager, startTime);
            } else {
                // True means a Glide request was started from a local file, not that decoding
                // succeeded. Decode failures reach failDot through the listener instead.
                boolean imageLoaded = tryLoadLocalImageSync(requestManager, startTime, loadingTag);
                if (imageLoaded) {
                    SDKLog.d(TAG, "从本地加载图片成功");
                } else {
                    // 本地加载失败，异步加载
                    loadImageAsync(requestManager, startTime, loadingTag);
                }
            }
        } else {
            // No photo info: only the placeholder is shown, and the view keeps its previous layout
            // size.
            showPlaceholder();
        }

        // Same preview behaviour as the older path. Here photoInfo is reset on each bind, so a
        // message without photo info never opens a stale preview.
        mContentContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoInfo != null) {
                    PhotoPreviewView mPhotoPreView = new PhotoPreviewView(
                            getContext(), photoInfo, imageMessage.getLocalPath());
                    mPhotoPreView.show(mContentContainer);
                }
            }
        });

        addRecallListener(messageView, imageMessage);
        addUploadListener(imageMessage, info);

        if (SwitchManager.get().isSelectMessageEnable()) {
            // 设置选中状态
            setChosenState(messageView);
        }
    }

    /**
     * 清理之前的内容和状态
     */
    private void clearPreviousContent() {
        // Cancels any request still targeting the ImageView, so a slow earlier load cannot land on
        // the new message. Exceptions here are dropped, and the fields below are reset anyway.
        try {
            // 1. 取消当前正在进行的Glide请求
            Glide.with(mContentView).clear(mContentView);
        } catch (Exception e) {
            // 忽略清理异常
        }
        
        // 2. 清理View状态
        mContentView.setTag(null);
        
        // 3. 重置状态变量
        imageMessage = null;
        // With the tag cleared and both fields null, earlier async work fails isCurrentTask and
        // isBoundTo until the new message is stored.
        photoInfo = null;
    }
    
    /**
     * 显示占位符图片
     */
    private void showPlaceholder() {
        // Shown through Glide with the shared options so the placeholder gets the same rounded
        // corners. If Glide throws, the drawable is set directly without rounding.
        try {
            RequestManager requestManager = getRequestManager();
            requestManager.load(R.drawable.ecgnc_chat_ui_message_default_image)
                    .apply(glideOptions)
                    .into(mContentView);
        } catch (Exception e) {
            // 如果Glide失败，直接设置资源图片
            mContentView.setImageResource(R.drawable.ecgnc_chat_ui_message_default_image);
        }
    }
    
    /**
     * 尝试同步加载本地图片
     */
    private boolean tryLoadLocalImageSync(RequestManager requestManager, long startTime, String tag) {
        // The file checks run on the calling thread, but the decode itself is still asynchronous
        // in Glide. Any exception is swallowed and reported as false, which sends the caller to
        // the background path.
        try {
            // 1. 尝试加载原始本地文件
            if (imageMessage != null && !TextUtils.isEmpty(imageMessage.getLocalPath())) {
                File localFile = new File(imageMessage.getLocalPath());
                // The local path wins when it names an existing regular file. A directory or
                // missing file falls through to the cache check.
                if (localFile.exists() && localFile.isFile()) {
                    requestManager.load(localFile)
                            .listener(createRequestListener(startTime, "", imageMessage.getLocalPath()))
                            .apply(glideOptions)
                            .into(mContentView);
                    return true;
                }
            }
            
            // 2. 尝试加载缓存文件
            if (photoInfo != null && !TextUtils.isEmpty(photoInfo.getPhotoThumbUrl())) {
                // Same MD5-of-URL cache name as the other paths. Both the existence check and the
                // isFile check must pass.
                String fileName = EncryptHelper.md5(photoInfo.getPhotoThumbUrl());
                if (!TextUtils.isEmpty(fileName)) {
                    File cacheFile = new File(ChatApiManager
                            .getInstance().getFileTransfer().getImageDir(), fileName);
                    if (cacheFile.exists() && cacheFile.isFile()) {
                        requestManager.load(cacheFile)
                                .listener(createRequestListener(startTime, "", fileName))
                                .apply(glideOptions)
                                .into(mContentView);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
    
    /**
     * 生成唯一的加载标识
     */
    private String generateLoadingTag(ImageMessage imageMessage) {
        // For message id "m1" and a URL whose hashCode is 99, the tag is IMG_LOAD_MSG_m1_URL_99_
        // followed by the current millis.
        StringBuilder tag = new StringBuilder(LOADING_TAG_PREFIX);
        
        if (imageMessage != null) {
            if (!TextUtils.isEmpty(imageMessage.getMessageId())) {
                tag.append("MSG_").append(imageMessage.getMessageId());
            } else if (!TextUtils.isEmpty(imageMessage.getLocalPath())) {
                // Only used when the message id is empty. The hash may be negative, for example
                // PATH_-1234.
                tag.append("PATH_").append(imageMessage.getLocalPath().hashCode());
            }
        }
        
        // Reads the photoInfo field rather than a parameter, so the URL part reflects whatever is
        // bound when the tag is built.
        if (photoInfo != null && !TextUtils.isEmpty(photoInfo.getPhotoThumbUrl())) {
            tag.append("_URL_").append(photoInfo.getPhotoThumbUrl().hashCode());
        }
        
        // 添加时间戳
        tag.append("_").append(System.currentTimeMillis());
        
        return tag.toString();
    }
    
    /**
     * 检查当前加载标识是否有效（防止View复用导致的状态不一致）
     */
    private boolean isCurrentTask(String loadingTag) {
        // An empty or null tag never counts as current, so work started without a tag is always
        // dropped.
        if (TextUtils.isEmpty(loadingTag)) {
            return false;
        }
        
        Object currentTag = mContentView.getTag();
        // String equality against the tag set by the latest bind. clearPreviousContent sets the
        // tag to null, so after a clear every older tag fails.
        return currentTag != null && currentTag.equals(loadingTag);
    }
    
    /**
     * 获取RequestManager，优化Glide实例使用
     */
    private RequestManager getRequestManager() {
        // The application context is tried first, so requests follow the application lifecycle
        // rather than a single activity's. The later branches only run if getApplicationContext
        // returns null.
        try {
            // 优先使用ApplicationContext
            Context applicationContext = mContentView.getContext().getApplicationContext();
            if (applicationContext != null) {
                return Glide.with(applicationContext);
            }
            
            // 如果ApplicationContext不可用，尝试使用Activity
            if (SwitchManager.get().isAndroidChatGlideContextOptEnable()) {
                Activity activity = ChatCommonManager.getInstance().getActivity();
                if (activity != null && !isActivityDestroyed(activity)) {
                    return Glide.with((Context) activity);
                }
            }
            
            // 最后的fallback
            return Glide.with(mContentView.getContext());
        } catch (Exception e) {
            // 如果所有方式都失败，尝试最基本的方式
            try {
                // If the lookups above threw, this retries with the application context and,
                // failing that, binds to the view itself.
                return Glide.with(mContentView.getContext().getApplicationContext());
            } catch (Exception ex) {
                return Glide.with(mContentView);
            }
        }
    }

    private boolean isActivityDestroyed(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Finishing counts as destroyed, so an activity that is closing is not used for new
            // requests.
            return activity.isDestroyed() || activity.isFinishing();
        }
        return false;

    }
    
    /**
     * 异步加载图片
     */
    private void loadImageAsync(final RequestManager requestManager, final long startTime, final String loadingTag) {
        // 捕获当前 View 和 Context，防止 View 引用变化
        final View currentContentView = mContentView;
        // Captured now so the main-thread checks test the view and context this load was started
        // for.
        final Context currentContext = mContentView.getContext();

        
        // The work runs on the shared two-thread pool below. If the pool rejects it by throwing,
        // execute posts it to the main thread instead.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 检查是否还是同一个加载任务
                    if (!isCurrentTask(loadingTag)) {
                        return;
                    }
                    
                    // 预处理图片路径和文件信息（在后台线程）
                    final ImageLoadInfo loadInfo = determineImageLoadStrategy();

                    try {
                        // 切换到主线程加载图片
                        ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // 再次检查是否还是同一个任务，并验证View有效性
                                    if (isCurrentTask(loadingTag) && isViewValid(currentContentView, currentContext)) {
                                        // 再次验证View的内容是否还是我们要加载的（防止View复用导致的内容错乱）
                                        if (isContentConsistent(loadingTag)) {
                                            executeImageLoad(requestManager, startTime, loadInfo);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        // If the hand-off to the main thread throws, the same checks and load are
                        // posted through the view's own message queue instead.
                        if (currentContentView != null) {
                            currentContentView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (isCurrentTask(loadingTag) && isViewValid(currentContentView, currentContext)) {
                                            if (isContentConsistent(loadingTag)) {
                                                executeImageLoad(requestManager, startTime, loadInfo);
                                            }
                                        }
                                    } catch (Exception e) {
                                        SDKLog.d(TAG, e.getMessage());
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * 检查View是否仍然有效
     */
    private boolean isViewValid(View view, Context context) {
        // A view that is detached from its parent or from the window, or whose activity is
        // destroyed or finishing, is treated as invalid. Any exception during the checks also
        // counts as invalid.
        if (view == null) return false;
        
        try {
            // 检查View是否还附加在父容器上
            if (view.getParent() == null) return false;
            
            // 检查View是否还附加在窗口上
            if (!view.isAttachedToWindow()) return false;
            
            // 检查Context是否有效
            Context viewContext = view.getContext();
            if (viewContext == null) return false;
            
            // 如果是Activity，检查是否还活着
            if (viewContext instanceof Activity) {
                Activity activity = (Activity) viewContext;
                if (activity.isDestroyed()) return false;
                if (activity.isFinishing()) return false;
            }
            
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 检查View的内容是否与当前加载标识一致
     */
    private boolean isContentConsistent(String loadingTag) {
        // Rebuilds a tag from the current fields and compares both tags without their time part. A
        // rebind to a different message id or URL therefore fails even if the view tag somehow
        // matched.
        if (loadingTag == null) {
            return false;
        }
        
        // 重新生成当前的加载标识
        String currentTag = generateLoadingTag(imageMessage);

        // Cuts at the last underscore, which is always the one before the millis. For example,
        // IMG_LOAD_MSG_m1_URL_99_<millis> becomes IMG_LOAD_MSG_m1_URL_99, so underscores inside a
        // message id do no harm.
        String currentTagBase = currentTag.substring(0, currentTag.lastIndexOf('_'));

        String loadTagBase = loadingTag.substring(0, loadingTag.lastIndexOf('_'));
        
        // 比较基础部分
        return loadTagBase.equals(currentTagBase);
    }
    
    /**
     * 图片加载信息封装
     */
    private static class ImageLoadInfo {
        /**
         * Result of determineImageLoadStrategy. LOCAL_ORIGINAL fills imagePath, LOCAL_THUMBNAIL
         * fills localFile and localFileName, and the NETWORK types fill networkUrl.
         */
        String imagePath;
        File localFile;
        String localFileName;
        String networkUrl;
        LoadType loadType;
    }
    
    /**
     * Chosen in the declared order of precedence: original file, cached thumbnail, URL with cache
     * download, then direct URL.
     */
    private enum LoadType {
        LOCAL_ORIGINAL,    // 本地原始文件
        LOCAL_THUMBNAIL,   // 本地缓存缩略图
        NETWORK_WITH_DOWNLOAD, // 网络下载
        NETWORK_DIRECT     // 直接网络加载
    }
    
    /**
     * 确定图片加载策略
     */
    private ImageLoadInfo determineImageLoadStrategy() {
        // Built on the pool thread and then only read on the main thread.
        ImageLoadInfo info = new ImageLoadInfo();
        
        // 1. 检查本地原始文件
        if (imageMessage != null && imageMessage.isValid()) {
            info.loadType = LoadType.LOCAL_ORIGINAL;
            info.imagePath = imageMessage.getLocalPath();
            return info;
        }
        
        // 2. 检查本地缓存文件
        if (photoInfo != null && !TextUtils.isEmpty(photoInfo.getPhotoThumbUrl())) {
            String thumbUrl = photoInfo.getPhotoThumbUrl();
            String fileName = EncryptHelper.md5(thumbUrl);
            if (!TextUtils.isEmpty(fileName)) {
                File cacheFile = new File(ChatApiManager
                        .getInstance().getFileTransfer().getImageDir(), fileName);
                // Only existence is checked here, whereas the synchronous attempt also required a
                // regular file.
                if (cacheFile.exists()) {
                    info.loadType = LoadType.LOCAL_THUMBNAIL;
                    info.localFile = cacheFile;
                    info.localFileName = fileName;

                    return info;
                }
            }
            // 需要网络下载
            info.loadType = LoadType.NETWORK_WITH_DOWNLOAD;
            info.networkUrl = thumbUrl;
            return info;
        }
        
        // 3. 网络加载
        info.loadType = LoadType.NETWORK_DIRECT;
        info.networkUrl = photoInfo != null ? photoInfo.getPhotoThumbUrl() : "";

        return info;
    }
    
    /**
     * 执行图片加载
     */
    private void executeImageLoad(RequestManager requestManager, final long startTime, ImageLoadInfo loadInfo) {
        try {
            // Read when this method is called. The posted runnable drops the load if a newer bind
            // has changed the tag by the time it runs.
            final Object expectedTag = mContentView.getTag();
            ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Third tag check, made because the load is posted to the main thread once
                    // more even when already there.
                    if (expectedTag == null || !expectedTag.equals(mContentView.getTag())) {
                        return;
                    }
                    // A request manager is fetched when the runnable runs. Placeholder and error
                    // are set per request, and the shared options are applied after them.
                    RequestManager req = getRequestManager();
                    
                    switch (loadInfo.loadType) {
                        case LOCAL_ORIGINAL:
                            req.load(loadInfo.imagePath)
                                    .placeholder(R.drawable.ecgnc_chat_ui_message_default_image)
                                    .error(R.drawable.ecgnc_chat_ui_message_default_image)
                                    .listener(createRequestListener(startTime, "", loadInfo.imagePath))
                                    .apply(glideOptions)
                                    .into(mContentView);
                            break;
                            
                        case LOCAL_THUMBNAIL:
                            req.load(loadInfo.localFile)
                                    .placeholder(R.drawable.ecgnc_chat_ui_message_default_image)
                                    .error(R.drawable.ecgnc_chat_ui_message_default_image)
                                    .listener(createRequestListener(startTime, "", loadInfo.localFileName))
                                    .apply(glideOptions)
                                    .into(mContentView);
                            break;
                            
                        case NETWORK_WITH_DOWNLOAD:
                            req.load(loadInfo.networkUrl)
                                    .placeholder(R.drawable.ecgnc_chat_ui_message_default_image)
                                    .error(R.drawable.ecgnc_chat_ui_message_default_image)
                                    .listener(createRequestListener(startTime, "", loadInfo.networkUrl))
                                    .apply(glideOptions)
                                    .into(mContentView);
                            // 同时下载到本地缓存
                            req.load(loadInfo.networkUrl).downloadOnly(new CustomSimpleTarget(loadInfo.networkUrl));
                            break;
                            
                        case NETWORK_DIRECT:
                            // This case re-reads photoInfo instead of using networkUrl, so it
                            // loads whatever URL is bound at run time, an empty string when
                            // photoInfo is null.
                            loadNetworkImageDirect(req, startTime);
                            break;
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while posting are caught here; failures inside the runnable
            // are not.
            e.printStackTrace();
            showErrorPlaceholder();
        }
    }
    
    /**
     * 直接网络加载
     */
    private void loadNetworkImageDirect(RequestManager requestManager, long startTime) {
        try {
            // A null photoInfo gives an empty URL, which Glide reports as a failure and replaces
            // with the error drawable.
            String url = photoInfo != null ? photoInfo.getPhotoThumbUrl() : "";
            requestManager.load(url)
                    .placeholder(R.drawable.ecgnc_chat_ui_message_default_image)
                    .error(R.drawable.ecgnc_chat_ui_message_default_image)
                    .listener(createRequestListener(startTime, "", url))
                    .apply(glideOptions)
                    .into(mContentView);
        } catch (Exception e) {
            showErrorPlaceholder();
        }
    }

    /**
     * 加载默认图片
     */
    private void loadDefaultImage(RequestManager requestManager, long startTime) {
        try {
            // The request manager is fetched again here rather than taken from the argument.
            RequestManager req = getRequestManager();
            // The error code is sent as extra and the domain is left empty, matching the older
            // path's report for this case.
            req.load(R.drawable.ecgnc_chat_ui_message_default_image)
                    .listener(createRequestListener(startTime, "" + imageMessage.getErrorCode(), ""))
                    .apply(glideOptions)
                    .into(mContentView);
        } catch (Exception e) {
            showErrorPlaceholder();
        }
    }
    
    /**
     * 显示错误占位符
     */
    private void showErrorPlaceholder() {
        try {
            // Sets the drawable without Glide, so no rounding or sizing applies. If even that
            // throws, a plain background colour is set.
            mContentView.setImageResource(R.drawable.ecgnc_chat_ui_message_default_image);
        } catch (Exception e) {
            // 如果都失败了，至少设置一个背景色
            mContentView.setBackgroundColor(0xffe0e0e0);
        }
    }

    /**
     * 创建请求监听器
     */
    private RequestListener<Drawable> createRequestListener(final long startTime, final String extra, final String domain) {
        // Each load gets its own listener carrying its start time and source, so a failure report
        // names the file or URL that failed.
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                failDot(e, startTime, extra, domain);
                // Returning false from both callbacks leaves Glide's normal handling in place, so
                // the error drawable or the loaded image is still set on the view.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };
    }

    private RequestManager getGlideManager() {
        RequestManager req = null;
        {
            Activity activity = ChatCommonManager.getInstance().getActivity();
            if (SwitchManager.get().isAndroidChatGlideContextOptEnable()) {
                req = Glide.with(activity == null ? mContentView.getContext() : activity);
            } else {
                req = Glide.with(mContentView.getContext());
            }
        }
        return req;
    }

    private void loadImage(RequestManager req, Object model, final long startTime, String file) {
        req.load(model).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                failDot(e, startTime, "", file);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).apply(glideOptions).into(mContentView);
    }

    private void preloadImage(String photoThumbUrl) {
        if (TextUtils.isEmpty(photoThumbUrl)) {
            return;
        }
        RequestManager req = Glide.with(mContentView.getContext());
        req.load(photoThumbUrl).downloadOnly(new CustomSimpleTarget(photoThumbUrl));
    }

    private void failDot(Exception e, long startTime, String extra, String domain) {
        // Nothing is built or sent unless image-load reporting is enabled.
        if (ChatApiManager.getInstance().getDot().isLoadImgDotEnable()) {
            Map<String,Object> params = new HashMap<>();
            // User and server ids are only added when a user is logged in; the app id, time, extra
            // and domain are always added.
            if(UserManager.getInstance().getCurrentUser()!= null) {
                params.put("userId", UserManager.getInstance().getCurrentUser().getUserId());
                params.put("serverId", UserManager.getInstance().getCurrentUser().getServerId());
            }
            params.put("appId", ChatCommonManager.getInstance().getAppId());
            // The time field holds the moment loading started, not the moment it failed.
            params.put("time", startTime);
            params.put("extra", extra);
            // The domain holds the path, cache file name or URL that was being loaded, or an empty
            // string for the default drawable.
            params.put("domain", domain);
            if (e != null) {
                params.put("description", e.getMessage());
            }

            try {
                // Network type and state are added only when there is an active network. Any
                // exception in this lookup is ignored, so the report is still sent.
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        ChatCommonManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "onReceive networkInfo: " + networkInfo);
                if (null != networkInfo) {
                    params.put("netType", networkInfo.getType());
                    params.put("netStatus", networkInfo.getState());
                }
            } catch (Exception ex) {}
            // Reports under the load_img name with the collected map and null for the third
            // argument.
            ChatApiManager.getInstance().getDot().dotError(LOAD_IMG_TAG, LOAD_IMG_TAG, null, params);
            if (SDKLog.isDebugLoggable()) SDKLog.d("MessageImageItemView", "map:" + params.toString());
        }
    }

    private void addUploadListener(ImageMessage msg, ImageMessageItem info) {
        // The underlying MessageInfo owns the upload progress and listener. A null message skips
        // all upload UI.
        MessageInfo message = msg.getMessage();
        try {
            if (uploadProgressBar != null && message != null) {
                // The bar only shows for items not received and whose message state is 1; every
                // other item hides it.
                if (!info.isReceive() && msg.getState() == 1) {
                    uploadProgressBar.setVisibility(View.VISIBLE);
                    // Stored progress outside 0..100 is not applied, leaving the bar at whatever
                    // it last showed.
                    if (message.getCurrentPicUploadProgress() >= 0 && message.getCurrentPicUploadProgress() <= 100) {
                        uploadProgressBar.setMax(100);
                        uploadProgressBar.setProgress((int) message.getCurrentPicUploadProgress());
                    }
                    // A listener is registered only when getUploadListener returns null, so a
                    // message keeps the first view's listener until onDetachedFromWindow sets it
                    // to null.
                    if (message.getUploadListener() == null) {
                        final MessageInfo listenedMessage = message;
                        message.setPictureUploadListener(new FileTransferAdapter() {
                            @Override
                            public void onTransferProgress(final long totalLength, final long currentLength) {
                                // Upload callbacks may arrive off the main thread, so each hops to
                                // the UI thread through the view's context, which this cast
                                // assumes is an Activity.
                                Activity activity = (Activity) getContext();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The view may have been rebound to another message since
                                        // the listener was set, so updates are dropped unless it
                                        // still shows this same MessageInfo.
                                        if (!isBoundTo(listenedMessage)) return;
                                        uploadProgressBar.setVisibility(View.VISIBLE);
                                        // Max and progress take the raw byte counts cast to int.
                                        // For example, 2,000,000 total with 500,000 sent draws the
                                        // bar a quarter full.
                                        uploadProgressBar.setMax((int) totalLength);
                                        uploadProgressBar.setProgress((int) currentLength);
                                    }
                                });
                            }

                            @Override
                            public void onTransferComplete(String filePath, String message) {
                                Activity activity = (Activity) getContext();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isBoundTo(listenedMessage)) return;
                                        uploadProgressBar.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void onTransferError(String message, String extra) {
                                Activity activity = (Activity) getContext();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isBoundTo(listenedMessage)) return;
                                        uploadProgressBar.setVisibility(View.GONE);
                                        // On error the upload bar hides and the inherited
                                        // send-progress and send-failure views switch to the
                                        // failed state.
                                        mSendProgress.setVisibility(View.INVISIBLE);
                                        mSendFailView.setVisibility(View.VISIBLE);
                                        if (!TextUtils.isEmpty(message)) {
                                            // Only this exact error message shows a toast, whose
                                            // text comes from the language key.
                                            if ("image is not safe".equals(message)) {
                                                ToastUtil.showShortToastCenter(LanguageManager.getLangKey("670597"));
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                } else {
                    // Received items and other states hide the bar.
                    uploadProgressBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            // Exceptions from the progress UI are only reported when that switch is on; otherwise
            // they are dropped.
            if (SwitchManager.get().isDotProgressBarThreadBugEnable()) {
                ChatApiManager.getInstance().getDot().wrongThreadExceptionDot("MessageImageItemView", "addUploadListener", ex.getMessage());
            }
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "onDetachedFromWindow");
        // Uses the inherited mMessageView rather than the imageMessage field.
        if (checkMessage()) {
            MessageInfo message = ((ImageMessage) mMessageView.getMessage()).getMessage();
            if (message != null) {
                // Clearing the listener lets the next bind of this message register a fresh one
                // that targets a live view.
                message.setPictureUploadListener(null);
            }
        }
    }

    private boolean isBoundTo(MessageInfo message) {
        // Reference comparison: it holds only for the same MessageInfo instance, not an equal
        // copy.
        return imageMessage != null && imageMessage.getMessage() == message;
    }

    private boolean checkMessage() {
        // True only for a non-null inherited message view whose message is an ImageMessage.
        return mMessageView != null && mMessageView.getMessage() != null
                && mMessageView.getMessage() instanceof ImageMessage;
    }
    private void setImgParams(ImageMessageItem item, PhotoInfo photoInfo) {
        // A zero width or height stands in as the maximum, for the ratio and the view size. With 1
        // dp = 1 px the limits are 120x180 max and 50x50 min.
        int iw = photoInfo.getPhotoWidth() == 0 ? maxImageWidth : photoInfo.getPhotoWidth();
        int ih = photoInfo.getPhotoHeight() == 0 ? maxImageHeight : photoInfo.getPhotoHeight();
        float scaleRadio = 1.0f;
        // Too large in either dimension: the larger overflow ratio is used, so both sides fit. For
        // example, 240x360 px against 120x180 gives ratio 2 and 120x180, and 600x100 gives ratio 5
        // and 120x20.
        if (ih > maxImageHeight || iw > maxImageWidth) {
            scaleRadio = Math.max((float) ih / (float) maxImageHeight, (float) iw / (float) maxImageWidth);
        } else if (ih < minImageHeight || iw < minImageWidth) {
            scaleRadio = Math.min((float)ih / (float) minImageHeight, (float) iw / (float)minImageWidth);
        }
        ViewGroup.LayoutParams params = mContentView.getLayoutParams();
        // Division results are truncated to whole pixels. Images already within both bounds keep
        // ratio 1 and their own size.
        params.width = (int) (iw / scaleRadio);
        params.height = (int) (ih / scaleRadio);
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "scaleRadio:" + scaleRadio + ", iw:" + photoInfo.getPhotoWidth() + ", ih:" + photoInfo.getPhotoHeight()+ ", w:" + params.width + ", h:" + params.height);
        mContentView.setLayoutParams(params);
        try {
            // For sent items the upload bar is kept 10 dp narrower than the image.
            if (!item.isReceive() && uploadProgressBar != null) {
                ViewGroup.LayoutParams uploadBarParams = uploadProgressBar.getLayoutParams();
                uploadBarParams.width = params.width - UILibUtils.dp2px(getContext(), 10);
                uploadProgressBar.setLayoutParams(uploadBarParams);
            }
        } catch (Exception e) {
            if (SwitchManager.get().isDotProgressBarThreadBugEnable()) {
                ChatApiManager.getInstance().getDot().wrongThreadExceptionDot("MessageImageItemView", "setImgParams", e.getMessage());
            }
        }
    }

    private <T extends IMessageView> void addRecallListener(T messageView, ImageMessage content) {
        // The long-click handler is rebound to this view and message on every bind.
        mMessageLongClick.setMessageItemView(this, content);
        mContentContainer.setOnLongClickListener(mMessageLongClick);
        // A recalled message shows the withdraw text in place of the image layout; otherwise the
        // image layout is shown and the text hidden.
        if (messageView.isRecalled()) {
            setRecallContent(mTvWithdraw, messageView.getMessage(), false);
            mTvWithdraw.setVisibility(VISIBLE);
            mMessageViewLayout.setVisibility(GONE);
        } else {
            mTvWithdraw.setVisibility(GONE);
            mMessageViewLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onMessageItemViewSelected() {
        super.onMessageItemViewSelected();
        // Selection is only passed to the adapter when a message with a non-empty id is bound.
        if (imageMessage != null && !TextUtils.isEmpty(imageMessage.getMessageId())) {
            if (chatAdapter != null) {
                chatAdapter.chooseItem(imageMessage.getMessageId(), imageMessage.getMessage());
            }
        }
    }

    /**
     * 图片加载专用线程池
     */
    public static class BackgroundExecutor {
        /**
         * Volatile, so the double-checked creation in getInstance publishes a fully built pool.
         */
        private static volatile BackgroundExecutor instance;
        private final ThreadPoolExecutor executor;
        
        /**
         * One core thread, up to two when the queue is full, idle extra threads dropped after 30
         * s. When two threads are busy and 32 tasks wait, the oldest waiting task is discarded to
         * make room for the new one.
         */
        private BackgroundExecutor() {
            // 创建专用的图片加载线程池
            this.executor = new ThreadPoolExecutor(
                1, // 核心线程数
                2, // 最大线程数
                30L, TimeUnit.SECONDS, // 空闲线程存活时间
                new LinkedBlockingQueue<Runnable>(32), // 任务队列（限制大小）
                new ThreadFactory() {
                    // Numbers the threads ImageLoad-1, ImageLoad-2 and so on, for every pool
                    // thread created.
                    private final AtomicInteger threadNumber = new AtomicInteger(1);
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "ImageLoad-" + threadNumber.getAndIncrement());
                        t.setPriority(Thread.NORM_PRIORITY);
                        // Non-daemon threads at normal priority. The core thread stays alive while
                        // idle, because core timeout is not enabled.
                        t.setDaemon(false);
                        return t;
                    }
                },
                new ThreadPoolExecutor.DiscardOldestPolicy() // 丢弃最老的任务
            );
        }
        
        /**
         * Lazy, thread-safe creation: the second null check inside the lock stops two threads from
         * building two pools.
         */
        public static BackgroundExecutor getInstance() {
            if (instance == null) {
                synchronized (BackgroundExecutor.class) {
                    if (instance == null) {
                        instance = new BackgroundExecutor();
                    }
                }
            }
            return instance;
        }
        
        public void execute(Runnable runnable) {
            try {
                // If execute throws, the runnable is posted to the main looper. It then does its
                // file checks on the main thread and still passes through the same tag checks.
                executor.execute(runnable);
            } catch (Exception e) {
                // 如果线程池有问题，降级到主线程
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }
    }

}
