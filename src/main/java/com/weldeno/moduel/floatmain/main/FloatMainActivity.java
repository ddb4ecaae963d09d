/*
 * Runs a full-screen page with a collapsible header (background image, banner, tags), a tab strip
 * and a pager of fragments, shown behind a loading overlay until data arrives. onCreate binds the
 * views, sizes the header from the screen width, attaches click and scroll listeners, then starts
 * an asynchronous load. The result builds either one article page per tab or a single account
 * page. A spacer view under the header, header_pit, is the state all header motion shares: list
 * scrolling shrinks it, and the slide gesture and the list-edge animations grow or collapse it,
 * bounded by pitViewMaxHeight. The overlay shows a spinner or a GIF and is removed 250 ms after
 * the load callback, which also sets loadingFinished so a GIF arriving later is not shown.
 */
package com.weldeno.moduel.floatmain.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chbumptech.glide.Glide;
import com.chbumptech.glide.load.resource.drawable.GlideDrawable;
import com.chbumptech.glide.load.resource.gif.GifDrawable;
import com.chbumptech.glide.request.RequestListener;
import com.chbumptech.glide.request.target.Target;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.floatmain.R;
import com.weldeno.moduel.floatmain.account.AccountFragment;
import com.weldeno.moduel.floatmain.account.AccountInfoActivity;
import com.weldeno.moduel.floatmain.account.AccountMenuItem;
import com.weldeno.moduel.floatmain.article.ArticleFragment;
import com.weldeno.moduel.floatmain.banner.BannerView;
import com.weldeno.moduel.floatmain.tag.TagView;
import com.weldeno.moduel.floatmain.widget.CHCoordinator;
import com.weldeno.moduel.floatmain.widget.CHFragment;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.ui.view.ColorHelper;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.MaterialProgressDrawable;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.PicUtil;
import com.weldeno.utils.ViewUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class FloatMainActivity extends AppCompatActivity
{
    private static final String TAG = "FloatMainActivity";
    View layout_accout;
    View accountView;
    View msgView;
    View msgRedView;
    View backView;
    View scrollTopView;
    ImageView header_img_bg;
    View header_pit;
    BannerView viewBanner;
    TagView tagView;
    CHCoordinator chCoordinator;
    AppBarLayout appBarLayout;
    TabLayout tabLayout;
    ViewPager viewpagerFragment;
    /**
     * Pages handed to the adapter; onPageSelected matches each fragment's getIndex() against the
     * pager position, so every entry must carry its own position as its index.
     */
    List<CHFragment> fragmentList = new ArrayList<>();
    FragmentPageAdapter infoPageAdapter;
    /**
     * Set by the runnable posted in calculateHeight, not at construction; it stays 0 until that
     * runnable has run.
     */
    int headerImgHeight;
    /**
     * Upper bound for header_pit's height; every grow animation clamps to it, and the slide and
     * edge animations start only while the current height is below it.
     */
    int pitViewMaxHeight;
    private ImageView loadingImgGif;
    private View loadingDefView;
    private ValueAnimator valueAnimator;
    private MaterialProgressDrawable progressDrawable;
    String accountCenterBgImgUrl;
    /**
     * True while the animator started by executeSlideAnim is running; the slide action and both
     * list-edge handlers skip starting a new animation while it is set.
     */
    boolean isAnimRunning = false;
    /**
     * 0 while the loading overlay is up, 1 once the delayed runnable in setData has hidden it; the
     * Glide callback checks it so a GIF that finishes loading afterwards is ignored.
     */
    int loadingFinished;

    /**
     * Clears the gift-tag clicked flag and the shared system-message dot state before requesting
     * data, so onResume skips the gift refresh until that flag is set again and the dot depends
     * only on the new result.
     */
    private void setData()
    {
        TagView.setGiftTagClicked(false);

        AccountMenuItem.setSystemMsgRedState(false);
        DataLoader dataLoader = new DataLoader();
        dataLoader.startLoadMain(new DataLoader.OnDataLoadedListener<MainData>()
        {
            @Override
            public void onDataLoaded(MainData mainData, boolean success)
            {
                // The load completes asynchronously; if the page was closed in the meantime, no
                // view is touched.
                if (isFinishing())
                {
                    LogUtil.e(TAG, "startLoadMain 页面已经关闭");
                    return;
                }
                // The overlay is hidden 250 ms later rather than at once, and loadingFinished is
                // set in the same runnable, so until then a GIF delivered by Glide can still
                // replace the spinner.
                UIHandler.postDelay(new Runnable() {
                    @Override
                    public void run() {
                        loadingFinished = 1;
                        stopLoadingDef();
                        findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    }
                }, 250);
                if (success)
                {
                    loadDataSuccess(mainData);
                }
                else
                {
                    CHToast.show("加载数据异常！");
                    // On failure the toast is shown and the page is still built, from a freshly
                    // constructed MainData.
                    loadDataSuccess(new MainData());
                }
            }
        });
    }

    /**
     * Applies loaded data to the views and creates the pager pages. The account-center background
     * URL is stored only when non-empty, so otherwise the account button passes the field's
     * earlier value, initially null.
     */
    private void loadDataSuccess(MainData mainData)
    {
        AccountMenuItem.setSystemMsgRedState(mainData.showSystemMsgRed);

        if (!TextUtils.isEmpty(mainData.topBgImg))
        {
            PicUtil.showPicInFloatMain(mainData.topBgImg, header_img_bg);
        }

        if (!TextUtils.isEmpty(mainData.accountCenterBgImg))
        {
            accountCenterBgImgUrl = mainData.accountCenterBgImg;
        }

        tagView.initData(mainData.tagDataList);
        viewBanner.initData(mainData.bannerDataList);

        // A non-empty tab list selects the article layout; a null or empty one selects the single
        // account page and hides the account bar and tab strip.
        if (mainData.tabDataList != null && !mainData.tabDataList.isEmpty())
        {
            layout_accout.setVisibility(View.VISIBLE);
            if (mainData.showSystemMsgRed)
            {
                msgRedView.setVisibility(View.VISIBLE);
            }
            tabLayout.setVisibility(View.VISIBLE);


            // Each ArticleFragment gets the loop index i as its index, which is the pager position
            // onPageSelected compares against.
            for (int i = 0; i < mainData.tabDataList.size(); i++)
            {
                TabEntry tabEntry = mainData.tabDataList.get(i);
                ArticleFragment chFragment = new ArticleFragment(tabEntry.id, i, tabEntry.title);
                chFragment.setOnScrollTopChangeListener(new CHFragment.OnScrollTopChangeListener()
                {
                    @Override
                    public void onScrollTopChange(boolean show)
                    {
                        // Every article page toggles the one shared scroll-to-top button; its
                        // click is then forwarded to whichever page is current.
                        scrollTopView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
                // Each page gets its own OnRecycleScroll, so scrolling the list in any tab drives
                // header_pit.
                chFragment.setOnScrollListener(new OnRecycleScroll());
                fragmentList.add(chFragment);
            }

            infoPageAdapter.setDataList(fragmentList);
            // Setting the offscreen limit to the page count keeps every page alive while switching
            // tabs; with 3 tabs the limit is 3.
            viewpagerFragment.setOffscreenPageLimit(fragmentList.size());
            viewpagerFragment.setAdapter(infoPageAdapter);

            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(ColorHelper.text_highlight_color));
            tabLayout.setTabTextColors(Color.parseColor(ColorHelper.text_bold_color), Color.parseColor(ColorHelper.text_highlight_color));
            tabLayout.setupWithViewPager(viewpagerFragment);
            // One tab uses scrollable mode; two or more use fixed mode, e.g. 3 tabs give
            // MODE_FIXED.
            tabLayout.setTabMode(mainData.tabDataList.size() <= 1 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
            // "0" marks the strip as expanded; the AppBarLayout offset listener flips the tag
            // between "0" and "1" and repaints the background only when it changes.
            tabLayout.setTag("0");
            // Posted so the tabs created by setupWithViewPager exist; the first tab is made bold
            // and the first page is told it is selected here directly rather than through the
            // page-change listener.
            tabLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    TabLayout.Tab tab = tabLayout.getTabAt(0);
                    setTabStyle(tab, true);
                    fragmentList.get(0).setSelectedByInit();
                }
            });
        }
        else
        {
            layout_accout.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);

            // With only this page at index 0, it is marked selected right after the adapter is
            // set.
            AccountFragment accountFragment = new AccountFragment(0, "个人中心");
            accountFragment.setCallFrom(true);
            accountFragment.setOnScrollListener(new OnRecycleScroll());
            fragmentList.add(accountFragment);

            infoPageAdapter.setDataList(fragmentList);
            viewpagerFragment.setOffscreenPageLimit(fragmentList.size());
            viewpagerFragment.setAdapter(infoPageAdapter);
            accountFragment.setSelectedByInit();
        }
    }

    /**
     * Sizes the header image, header_pit and banner from the screen width. The work is posted to
     * header_img_bg so it runs after the view is attached, and it fills headerImgHeight and
     * pitViewMaxHeight, which every header animation reads.
     */
    private void calculateHeight()
    {
        final int widthPixels = getResources().getDisplayMetrics().widthPixels;
        final int heightPixels = getResources().getDisplayMetrics().heightPixels;
        LogUtil.d(TAG, "widthPixels", widthPixels, "heightPixels", heightPixels);
        header_img_bg.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The header keeps a 360:136 ratio to the screen width; a 1080 px wide screen
                // gives (1080*136)/360 = 408 px.
                headerImgHeight = (int) ((widthPixels * 136) / 360f);
                header_img_bg.setBackgroundResource(R.drawable.ch_floatmain_header_defpic);
                // These casts require header_img_bg's parent to be a RelativeLayout and the pit's
                // and banner's parents to be LinearLayouts; another parent type throws
                // ClassCastException here.
                RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams) header_img_bg.getLayoutParams();
                headerLayoutParams.height = headerImgHeight;
                header_img_bg.setLayoutParams(headerLayoutParams);

                pitViewMaxHeight = (int) (headerImgHeight * 2 / 3f);
                // The maximum pit height is the header height minus 60 dp: with 408 px and density
                // 3 (60 dp = 180 px) it is 228 px.
                pitViewMaxHeight = headerImgHeight - ViewUtil.dp2px(PluginApplication.getContext(), 60);

                LinearLayout.LayoutParams pitLayoutParams = (LinearLayout.LayoutParams) header_pit.getLayoutParams();
                pitLayoutParams.height = pitViewMaxHeight;
                header_pit.setLayoutParams(pitLayoutParams);


                // Banner width is the screen width minus 70 px, and its height keeps a 338:92
                // ratio: 1080 px gives 1010 wide and (int)(1010*92/338f) = 274 px tall.
                int bannerWidth = widthPixels - 70;
                int bannerHeight = (int) (bannerWidth * 92 / 338f);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewBanner.getLayoutParams();
                layoutParams.height = bannerHeight;
                viewBanner.setLayoutParams(layoutParams);
            }
        });
    }

    private void setClickEvent()
    {
        accountView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NewReportData.otherPageShow();
                // Passes the background URL stored by loadDataSuccess, which is null if the data
                // never supplied one.
                AccountInfoActivity.lauch(FloatMainActivity.this, accountCenterBgImgUrl);
            }
        });
        msgView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dot is reported only while it is visible, so clicks after it has been
                // cleared send no further report.
                if (msgRedView.getVisibility() == View.VISIBLE)
                {
                    NewReportData.systemMsgRed();
                }

                // The dot is cleared both on screen and in AccountMenuItem's shared state before
                // the message page opens.
                msgRedView.setVisibility(View.GONE);
                NewReportData.otherPageShow();
                AccountMenuItem.setSystemMsgRedState(false);

                WebActivity.lauchWithData(FloatMainActivity.this, AccountMenuItem.getSystemMsgUrl());
            }
        });
        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        scrollTopView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Forwards the click to the page at the pager's current position, which performs
                // its own scroll to the top.
                if (infoPageAdapter != null)
                {
                    int selecedPosition = viewpagerFragment.getCurrentItem();
                    infoPageAdapter.getItem(selecedPosition).onScrollTopClick();
                }
            }
        });
    }

    /**
     * Registers four listeners: the coordinator slide action expands the header spacer, the
     * app-bar offset listener restyles the tab strip, the pager listener moves selection between
     * fragments, and the tab listener switches bold text.
     */
    private void setOnGuesture()
    {
        chCoordinator.setSlideAction(new Runnable()
        {
            @Override
            public void run()
            {
                executeSlideAnim();
            }
        }, null);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                String tabLayoutTag = String.valueOf(tabLayout.getTag());
                // verticalOffset runs from 0 (fully expanded) to -totalScrollRange (fully
                // collapsed); the strip counts as collapsed within the last 40 px. With a range of
                // 500, offsets above -460 count as expanded and -470 counts as collapsed.
                if (verticalOffset > -appBarLayout.getTotalScrollRange() + 40)
                {
                    // The tag check makes the background change once per transition instead of on
                    // every offset callback.
                    if ("1".equals(tabLayoutTag))
                    {
                        LogUtil.d(TAG, "onOffsetChanged", "appBarLayout 设置成展开");
                        tabLayout.setTag("0");
                        tabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                }
                else
                {
                    if ("0".equals(tabLayoutTag))
                    {
                        LogUtil.d(TAG, "onOffsetChanged", "appBarLayout 设置成收缩");
                        tabLayout.setTag("1");
                        tabLayout.setBackgroundResource(R.drawable.ch_shape_floatmain_header_bg2);
                    }
                }
            }
        });
        viewpagerFragment.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Hidden on every page switch; the newly selected page's scroll-top listener shows
                // it again when needed.
                scrollTopView.setVisibility(View.GONE);
                if (infoPageAdapter == null)
                {
                    return;
                }
                // Every page gets exactly one call: onSelected for the page whose index equals
                // position, onUnselected for all the others.
                for (CHFragment chFragment : infoPageAdapter.getDataList())
                {
                    if (chFragment.getIndex() == position)
                    {
                        chFragment.onSelected();
                    }
                    else
                    {
                        chFragment.onUnselected();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                setTabStyle(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                setTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LogUtil.e(TAG, "onCreate", savedInstanceState);
        // Either branch passes null, so the superclass never restores saved fragment or view state
        // and the page is rebuilt from a fresh load.
        super.onCreate(savedInstanceState != null ? null : savedInstanceState);
        // Without a user id the activity closes before any layout is inflated, and none of the
        // later setup runs.
        if (TextUtils.isEmpty(GameParams.getInstance().getUserId()))
        {
            LogUtil.e(TAG, "onCreate", "请重新登录游戏");
            finish();
            return;
        }
        LogUtil.d(TAG, "setContentView1");
        setContentView(R.layout.ch_activity_floatmain);
        LogUtil.d(TAG, "setContentView2");
        // Called right after setContentView because it looks up the loading views inside that
        // layout.
        showLoading();

        layout_accout = findViewById(R.id.layout_accout);
        accountView = findViewById(R.id.account);
        msgView = findViewById(R.id.msg);
        msgRedView = findViewById(R.id.msg_red);
        backView = findViewById(R.id.back);
        scrollTopView = findViewById(R.id.view_scrolltop);
        header_img_bg = findViewById(R.id.header_img_bg);
        header_pit = findViewById(R.id.header_pit);
        viewBanner = findViewById(R.id.viewpager_banner);
        tagView = findViewById(R.id.tag_view);
        chCoordinator = findViewById(R.id.coordinatorLayout);
        appBarLayout = findViewById(R.id.appbarlayout);
        viewpagerFragment = findViewById(R.id.viewpager_fragment);

        // The adapter exists before setData so the load callback can fill it; the scroll-top click
        // checks it for null.
        infoPageAdapter = new FragmentPageAdapter(getSupportFragmentManager());

        tabLayout = findViewById(R.id.tablayout);

        // Sizing is posted first, then listeners are attached, and only then is data requested, so
        // every listener is in place before the callback creates the fragments.
        calculateHeight();
        setClickEvent();
        setOnGuesture();

        setData();

        NewReportData.floatMainShow();
    }

    /**
     * Picks the loading visual: an empty GIF setting gives the spinner; a drawable already held by
     * LoadingAnim is shown at once; otherwise the spinner is shown and, when LoadingAnim's load
     * state is 1, the GIF is fetched through Glide and swapped in on arrival.
     */
    private void showLoading()
    {
        loadingImgGif = findViewById(R.id.loading_icon);
        loadingDefView = findViewById(R.id.loading_icon2);
        String loadingGif = SdkParams.getInstance().getLoadingGif();
        if (TextUtils.isEmpty(loadingGif))
        {
            showLoadingDef();
        }
        else
        {
            Drawable drawable = LoadingAnim.getDrawable();
            if (drawable != null)
            {
                showLoadingGif(drawable);
            }
            else
            {
                LogUtil.e(TAG, "showLoading drawable null", LoadingAnim.getLoadState());
                showLoadingDef();
                if (LoadingAnim.getLoadState() == 1)
                {
                    try
                    {
                        Glide.with(PluginApplication.getContext()).load(loadingGif).listener(new RequestListener<String, GlideDrawable>()
                        {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
                            {
                                LogUtil.e(e, TAG, "preloadFloatMainAnimBg onException", model);
                                // Returning false lets Glide continue its normal handling; this
                                // callback only logs the failure.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache)
                            {
                                // The GIF is dropped if the activity is closing or the overlay has
                                // already been hidden by setData's delayed runnable.
                                if (FloatMainActivity.this.isFinishing())
                                {
                                    LogUtil.e(TAG, "preloadFloatMainAnimBg isFinishing");
                                    return false;
                                }
                                if (loadingFinished == 1)
                                {
                                    LogUtil.e(TAG, "preloadFloatMainAnimBg loadingFinished");
                                    return false;
                                }

                                if (resource == null)
                                {
                                    LogUtil.e(TAG, "preloadFloatMainAnimBg glideDrawable = null");
                                }
                                else
                                {
                                    LogUtil.e(TAG, "preloadFloatMainAnimBg success");
                                    // The spinner is stopped before the GIF replaces it in the
                                    // overlay.
                                    stopLoadingDef();
                                    showLoadingGif(resource);
                                }
                                return false;
                            }
                        }).preload();
                    }
                    catch (Exception e)
                    {
                        // Any exception thrown while starting the request is logged, and the
                        // spinner stays visible.
                        LogUtil.e(e, TAG);
                    }
                }
            }
        }
    }

    /**
     * Swaps the spinner view for the image view; only a GifDrawable is started, and any other
     * drawable is shown as a still image.
     */
    private void showLoadingGif(Drawable drawable)
    {
        LogUtil.d(TAG, "showLoadingGif", drawable);
        loadingDefView.setVisibility(View.GONE);
        loadingImgGif.setVisibility(View.VISIBLE);
        loadingImgGif.setImageDrawable(drawable);
        if (drawable instanceof GifDrawable)
        {
            GifDrawable gifDrawable = (GifDrawable) drawable;
            gifDrawable.start();
        }
        else
        {
            LogUtil.e(TAG, "showLoadingGif not GifDrawable");
        }
    }

    /**
     * Builds a white progress ring 50 dp across with a 3 dp stroke on a transparent background; at
     * density 3 that is 150 px, a third argument of 75 px and a 9 px stroke. The 100 ms animator
     * sets a fixed rotation and a 0 to 0.8 trim on each frame and starts the spinning only when it
     * ends.
     */
    private void showLoadingDef()
    {
        LogUtil.d(TAG, "showLoadingDef");
        loadingImgGif.setVisibility(View.GONE);
        loadingDefView.setVisibility(View.VISIBLE);
        ImageView loadingImg2 = findViewById(R.id.ch_dialog_loading_img);
        progressDrawable = new MaterialProgressDrawable(this, loadingImg2);
        progressDrawable.setBackgroundColor(Color.TRANSPARENT);
        progressDrawable.setColorSchemeColors(Color.WHITE);

        int progressDiameter = ViewUtil.dp2px(this, 50);
        progressDrawable.setSizeParameters(progressDiameter, progressDiameter, progressDiameter / 2, ViewUtil.dp2px(PluginApplication.getContext(), 3));
        loadingImg2.setImageDrawable(progressDrawable);

        //从无到有的过程
        valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(100);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                if(progressDrawable!=null)
                {
                    progressDrawable.setProgressRotation(0.25f);
                    progressDrawable.setStartEndTrim(0f, .8f);
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (progressDrawable != null)
                {
                    progressDrawable.start();
                }
            }
        });
        progressDrawable.setAlpha(255);
        valueAnimator.start();
    }

    /**
     * Removing the animator's listeners first prevents its end listener from starting the ring
     * again after it is stopped. Both fields are null-checked, so it can run from the delayed
     * runnable, the Glide callback and onDestroy, repeatedly or before showLoadingDef ever ran.
     */
    private void stopLoadingDef()
    {
        LogUtil.d(TAG, "stopLoadingDef", valueAnimator != null, progressDrawable != null);
        if (valueAnimator != null)
        {
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.removeAllListeners();
        }
        if (progressDrawable != null)
        {
            progressDrawable.stop();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        stopLoadingDef();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The gift state is refreshed only when the flag cleared in setData has since been set
        // again.
        if (TagView.isGiftTagClicked())
        {
            refreshGiftTagNewState();
        }
    }

    /**
     * Result code 1 clears the gift marker, 2 sets it, and any other value leaves it as is; null
     * data or a closed page are ignored.
     */
    private void refreshGiftTagNewState()
    {
        DataLoader dataLoader = new DataLoader();
        dataLoader.refreshGiftTagNewState(new DataLoader.OnDataLoadedListener<MainData>()
        {
            @Override
            public void onDataLoaded(MainData mainData, boolean success)
            {
                if (isFinishing())
                {
                    LogUtil.e(TAG, "refreshGiftTagNewState 页面已经关闭");
                    return;
                }
                if (mainData != null)
                {
                    int hasGiftTagNew = mainData.hasGiftTagNew();
                    if (hasGiftTagNew == 1)
                    {
                        if (tagView != null)
                        {
                            tagView.updataGiftNewState(false);
                        }
                    }
                    else if (hasGiftTagNew == 2)
                    {
                        if (tagView != null)
                        {
                            tagView.updataGiftNewState(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the trimmed tab text as a SpannableString with one bold or normal StyleSpan over
     * all its characters, so surrounding whitespace is dropped from the label; a null tab or text
     * returns early.
     */
    private void setTabStyle(TabLayout.Tab tab, boolean textBold)
    {
        if (tab == null || tab.getText() == null)
        {
            return;
        }

        String tabText = tab.getText().toString().trim();
        SpannableString spStr = new SpannableString(tabText);
        StyleSpan styleSpan = new StyleSpan(textBold ? Typeface.BOLD : Typeface.NORMAL);
        spStr.setSpan(styleSpan, 0, tabText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tab.setText(spStr);
    }

    /**
     * 首页内容列表滑动时，HEADER顶部区域缩放动画
     */
    private void handleListScroll(RecyclerView recyclerView, int dx, int dy)
    {
        // dy>0 表示向下滑动,<0 表示向上滑动
        LinearLayout.LayoutParams pitLayoutParams = (LinearLayout.LayoutParams) header_pit.getLayoutParams();
        int pitMarginTop = pitLayoutParams.height;
        // Only positive dy shrinks the spacer, by dy/3 capped at 10 px per event and floored at 0:
        // height 100 with dy 45 gives 15, capped to 10, so 90; dy 2 gives 0 and no change. Other
        // dy values leave it, and growing back is done by the edge and slide animations.
        if (dy > 0)
        {   //下滑，收缩顶部区域
            int subIndex = dy / 3;
            if (subIndex > 10)
            {
                subIndex = 10;
            }
            pitMarginTop = pitMarginTop - subIndex;

            if (pitMarginTop < 0)
            {
                pitMarginTop = 0;
            }
            pitLayoutParams.height = pitMarginTop;
        }
        // The params are set again in every case, including when the height did not change.
        header_pit.setLayoutParams(pitLayoutParams);
    }

    /**
     * 动画向上滑动,高度更新
     */
    private void executeSlideAnim()
    {
        final LinearLayout.LayoutParams pitLayoutParams = (LinearLayout.LayoutParams) header_pit.getLayoutParams();
        int pitMarginTop = pitLayoutParams.height;
        final int startHeight = pitMarginTop;
        // Runs only while the spacer is below its maximum; it animates the added height from 0 to
        // (max minus start) over 500 ms, e.g. start 40 and max 228 give values 0 to 188 and
        // heights 40 to 228, each clamped to the maximum.
        if ( pitMarginTop < pitViewMaxHeight)
        {
            // A second slide while one is running is ignored instead of starting a competing
            // animator on the same layout params.
            if(isAnimRunning){
                LogUtil.e(TAG, "executeSlideAnim running!!!");
                return;
            }else {
                LogUtil.d(TAG, "executeSlideAnim",pitMarginTop, pitViewMaxHeight);
            }

            isAnimRunning = true;
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pitViewMaxHeight - startHeight);
            valueAnimator.setDuration(500);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    final float curValue = (float) animation.getAnimatedValue();
                    int newHeight = (int) (startHeight + curValue);

                    if(newHeight>pitViewMaxHeight){
                        pitLayoutParams.height = pitViewMaxHeight;
                    }else{
                        pitLayoutParams.height = newHeight;
                    }

                    header_pit.setLayoutParams(pitLayoutParams);

                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // The flag is reset when the animation ends. It holds back the scroll-edge
                    // animations and further slide animations until then.
                    isAnimRunning = false;
                }
            });
            valueAnimator.start();

        }

    }


    /**
     * Opens this page from the caller's activity with no extras; all content comes from the load
     * started in onCreate.
     */
    public static void lauch(Activity gameActivity)
    {
        Intent intent = new Intent(gameActivity, FloatMainActivity.class);
        gameActivity.startActivity(intent);
    }

    /**
     * Attached to every page's list: onScrolled feeds handleListScroll, and onScrollStateChanged
     * reacts when the list can no longer scroll down or up.
     */
    class OnRecycleScroll extends RecyclerView.OnScrollListener
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            //底部
            if (!recyclerView.canScrollVertically(1))
            {
                if(isAnimRunning){
                    LogUtil.e(TAG, "onScrollStateChanged executeSlideAnim 滑到底部 正在执行动画中");
                }else{
                    //初始化动画
                    LinearLayout.LayoutParams pitLayoutParams = (LinearLayout.LayoutParams) header_pit.getLayoutParams();
                    final int startHeight = pitLayoutParams.height;

                    // At the bottom, a spacer strictly between 0 and the maximum shrinks to 0 over
                    // 500 ms; e.g. 120 is animated by 0 to 120, giving heights 120 down to 0.
                    if (startHeight > 0 && startHeight < pitViewMaxHeight){
                        LogUtil.e(TAG, "onScrollStateChanged 滑到底部 executeSlideAnim",startHeight);

                        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, startHeight);
                        valueAnimator.setDuration(500);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                        {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation)
                            {
                                final float curValue = (float) animation.getAnimatedValue();
                                int newHeight = (int) (startHeight - curValue);

                                if(newHeight<=0){
                                    pitLayoutParams.height = 0;
                                }else{
                                    pitLayoutParams.height = newHeight;
                                }

                                header_pit.setLayoutParams(pitLayoutParams);
                            }
                        });
                        valueAnimator.start();
                    }
                }
            }
            //顶部
            if (!recyclerView.canScrollVertically(-1)){
                if(isAnimRunning){
                    LogUtil.e(TAG, "onScrollStateChanged executeSlideAnim 滑到顶部 正在执行动画中");
                }else{
                    //初始化动画
                    LinearLayout.LayoutParams pitLayoutParams = (LinearLayout.LayoutParams) header_pit.getLayoutParams();
                    final int startHeight = pitLayoutParams.height;

                    // At the top, a spacer taller than 20 px but below the maximum grows back to
                    // it over 500 ms; e.g. 100 with a maximum of 228 rises to 228, while 20 px or
                    // less is left unchanged.
                    if (startHeight > 20 && startHeight < pitViewMaxHeight){
                        LogUtil.e(TAG, "onScrollStateChanged 滑到顶部 executeSlideAnim",startHeight,pitViewMaxHeight);

                        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pitViewMaxHeight - startHeight);
                        valueAnimator.setDuration(500);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                        {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation)
                            {
                                final float curValue = (float) animation.getAnimatedValue();
                                int newHeight = (int) (startHeight + curValue);

                                if(newHeight>pitViewMaxHeight){
                                    pitLayoutParams.height = pitViewMaxHeight;
                                }else{
                                    pitLayoutParams.height = newHeight;
                                }

                                header_pit.setLayoutParams(pitLayoutParams);
                            }
                        });
                        valueAnimator.start();
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            // Every scroll delta is forwarded, so the spacer shrinks while the list content moves
            // up (dy > 0).
            handleListScroll(recyclerView, dx, dy);
        }
    }

}
