/*
 * Shows one tab of paged articles in a RecyclerView. doLoad fetches the current page and replaces
 * the adapter contents, and scrolling down to the bottom fetches the following pages and appends
 * them. currentLoadedPage counts the pages fetched and is sent as the page argument of each
 * request, while totalPage comes from the first response and caps further requests. The noMoreData
 * and loadingMore flags stop repeated fetches. Scroll events go to listeners held by the base
 * class, together with a flag that tells whether the list has moved past its first row.
 */
package com.weldeno.moduel.floatmain.article;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldeno.moduel.floatmain.R;
import com.weldeno.moduel.floatmain.main.DataLoader;
import com.weldeno.moduel.floatmain.widget.CHFragment;
import com.weldeno.utils.LogUtil;

import java.util.List;

public class ArticleFragment extends CHFragment {
    private static final String TAG = "ArticleFragment";


    RecyclerView recyclerView;
    TextView load_more;
    String typeId;
    ArticleRecyclerAdapter articleRecyclerAdapter;
    int currentLoadedPage = 0;
    int totalPage = 0;
    LinearLayoutManager linearLayoutManager;


    /**
     * typeId is passed to every DataLoader request to pick the article set; tabIndex and tabTitle
     * go to the base class.
     */
    public ArticleFragment(String typeId, int tabIndex, String tabTitle) {
        super(tabIndex, tabTitle);
        this.typeId = typeId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView", tabTitle);
        View view = inflater.inflate(R.layout.ch_fragment_floatmain_article, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.d(TAG, "onViewCreated", tabTitle);
        this.load_more = view.findViewById(R.id.load_more);
        this.recyclerView = view.findViewById(R.id.recyclerview);
        this.linearLayoutManager = new LinearLayoutManager(getContext());
        // The adapter starts with a single loading row, which stays until doLoad's result arrives.
        this.articleRecyclerAdapter = new ArticleRecyclerAdapter(getContext());
        this.recyclerView.setAdapter(articleRecyclerAdapter);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state is forwarded, so outside listeners never see drag or settle
                // transitions.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (onScrollListener != null) {
                        onScrollListener.onScrollStateChanged(recyclerView, newState);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (onScrollListener != null) {
                    onScrollListener.onScrolled(recyclerView, dx, dy);
                }
                ArticleFragment.this.onScrollTopChange();

                // dy > 0 means scrolling toward the end, and canScrollVertically(1) being false
                // means the last row is reached. Together they start loadMoreData when the user
                // hits the bottom, as long as noMoreData is still false.
                if (dy > 0) {
                    boolean canScrollVertically = recyclerView.canScrollVertically(1);
                    if ((!canScrollVertically) && (!noMoreData)) {
                        LogUtil.d(TAG, "加载更多");
                        loadMoreData();

                    }
                }
            }
        });


    }

    /**
     * Reports true when the first visible row is past position 0 and false at the top, including
     * when the list is empty and the position is NO_POSITION (-1). An unselected tab reports
     * nothing, so only the shown tab drives the listener.
     */
    public void onScrollTopChange() {
        if (!selected) {
            return;
        }

        int firstIndex = linearLayoutManager.findFirstVisibleItemPosition();
        boolean state;
        if (firstIndex > 0) {
            state = true;
        } else {
            state = false;
        }
        if (onScrollTopChangeListener != null) {
            onScrollTopChangeListener.onScrollTopChange(state);
        }
    }

    @Override
    public void onScrollTopClick() {
        linearLayoutManager.smoothScrollToPosition(recyclerView, null, 0);
    }

    /**
     * Re-reports the scroll position on selection, so the listener reflects this tab rather than
     * the one shown before.
     */
    @Override
    public void onSelected() {
        super.onSelected();
        onScrollTopChange();
    }

    /**
     * Requests page currentLoadedPage, which is 0 on the first call. A null or empty result shows
     * the empty row and sets noMoreData, so scrolling never triggers loadMoreData. Otherwise the
     * page count is stored, the counter moves to 1 and the whole list is replaced.
     */
    @Override
    public void doLoad() {
        super.doLoad();

        DataLoader dataLoader = new DataLoader();
        dataLoader.startLoadArticle(typeId, currentLoadedPage, new DataLoader.OnDataLoadedListener<ArticleWholeData>() {
            @Override
            public void onDataLoaded(ArticleWholeData data, boolean error) {
                // The callback may arrive after the host activity has closed; returning here keeps
                // the adapter of a finished screen untouched.
                if (getActivity() == null || getActivity().isFinishing()) {
                    LogUtil.e(TAG, "startLoadArticle 页面已经关闭");
                    return;
                }

                if (data == null || data.isDataEmpty()) {
                    articleRecyclerAdapter.setEmpty();
                    noMoreData = true;
                } else {
                    totalPage = data.totalPage;
                    currentLoadedPage++;
                    articleRecyclerAdapter.setData(data.articleEntries);
                }
            }
        });
    }

    /**
     * noMoreData blocks scroll-triggered loading once set, and nothing here clears it. loadingMore
     * holds off overlapping load-more requests while one is in flight.
     */
    boolean noMoreData;
    boolean loadingMore;

    /**
     * Shows the footer, then fetches the next page only while pages remain. With totalPage 3,
     * doLoad leaves currentLoadedPage at 1; requests are then sent for 1 and 2, and at 3 the check
     * fails and noMoreData runs. If total_page was missing, totalPage is 0 and paging ends at
     * once.
     */
    private void loadMoreData() {
        if (loadingMore) {
            return;
        }
        load_more.setVisibility(View.VISIBLE);
        if (totalPage > 0 && currentLoadedPage < totalPage) {
            loadingMore = true;
            DataLoader dataLoader = new DataLoader();
            dataLoader.startLoadArticleMore(typeId, currentLoadedPage, new DataLoader.OnDataLoadedListener<List<ArticleEntry>>() {
                @Override
                public void onDataLoaded(List<ArticleEntry> data, boolean success) {
                    // Cleared before the activity check, so an early return cannot leave further
                    // loads blocked.
                    loadingMore = false;
                    if (getActivity() == null || getActivity().isFinishing()) {
                        LogUtil.e(TAG, "startLoadArticleMore 页面已经关闭");
                        return;
                    }

                    // On failure the footer hides but noMoreData stays false, so the next scroll
                    // to the bottom retries the same page.
                    if (!success) {
                        load_more.setVisibility(View.GONE);
                    } else if (data == null || data.isEmpty()) {
                        noMoreData();
                    } else {
                        load_more.setVisibility(View.GONE);
                        currentLoadedPage++;
                        articleRecyclerAdapter.addData(data);
                    }
                }
            });
        } else {
            noMoreData();
        }
    }

    /**
     * Sets the flag, shows the end-of-data text on the footer for one second and then hides it.
     */
    private void noMoreData() {
        noMoreData = true;
        load_more.setText("没有更多数据");
        load_more.postDelayed(new Runnable() {
            @Override
            public void run() {
                load_more.setVisibility(View.GONE);
            }
        }, 1000);
    }


}
