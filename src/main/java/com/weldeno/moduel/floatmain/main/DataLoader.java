/*
 * Fetches the floating panel's data and hands parsed results to an OnDataLoadedListener. Each
 * method fills a Params with a path plus token, device number and game info, posts it through
 * HttpClient.postGetJson, and parses the JSON reply into MainData, ArticleWholeData or an article
 * list. A positive mock value swaps the request URL for a mock endpoint. The boolean given to the
 * listener reports whether the network call succeeded, separately from whether any data came back.
 */
package com.weldeno.moduel.floatmain.main;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.moduel.floatmain.article.ArticleEntry;
import com.weldeno.moduel.floatmain.article.ArticleWholeData;

import java.util.List;

import org.json.JSONObject;

public class DataLoader {

    // 测试模拟用
    public static int mock = 0;
    private static String mock_maindata_url = "https://dev.usemock.com/MOCK_PROJECT_ID/api/floatmain";
    private static String mock_articel_url = "https://dev.usemock.com/MOCK_PROJECT_ID/api/floatarticle";
    private static String mock_articel_more_url = "https://dev.usemock.com/MOCK_PROJECT_ID/api/floatarticlemore";

    public interface OnDataLoadedListener<T> {
        /**
         * obj can be null even when isNetSuccess is true, depending on the method and the reply.
         */
        void onDataLoaded(T obj, boolean isNetSuccess);
    }

    public void startLoadMain(final OnDataLoadedListener<MainData> listener) {
         Params params = new Params();
        params.setPassportUrl("float/getFloatInfo");
        if(0 < mock){
         params.setUrl(mock_maindata_url);
        }
        params.setTokenID();
        params.setDeviceNo();
        params.setGameInfo();
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {

            @Override
            public void success(JSONObject response) {
                MainData mainData = new MainData();

                // A null or empty reply still delivers an unparsed MainData with null lists and
                // success true, so a successful call here always hands the listener a non-null
                // object.
                if (response != null && response.length() > 0) {
                    mainData.parseHttpData(response);
                    listener.onDataLoaded(mainData, true);
                } else {
                    listener.onDataLoaded(mainData, true);
                }
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                // A network failure sends null data and false.
                listener.onDataLoaded(null, false);
            }
        });

    }

    public void startLoadArticle(String tagId, int currentPage, final OnDataLoadedListener<ArticleWholeData> listener) {
        Params params = new Params();
            params.setPassportUrl("float/getFloatArticle");
        if(0 < mock) {
            params.setUrl(mock_articel_url + tagId);
        }
        params.setTokenID();
        params.setDeviceNo();
        params.setGameInfo();

        params.setKV("ctp", tagId);
        // Sends the page one above currentPage, so currentPage 0 is requested as p=1.
        params.setKV("p", currentPage + 1);

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {

            @Override
            public void success(JSONObject response) {
                if (response != null && response.length() > 0) {
                    ArticleWholeData wholeData = new ArticleWholeData();
                    wholeData.parseWholeHttpData(response);
                    listener.onDataLoaded(wholeData, true);
                } else {
                    // Unlike startLoadMain, an empty reply here gives null data with success true.
                    listener.onDataLoaded(null, true);
                }
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                listener.onDataLoaded(null, false);
            }
        });

    }

    public void startLoadArticleMore(String tagId, int currentPage, final OnDataLoadedListener<List<ArticleEntry>> listener) {
        Params params = new Params();
        params.setPassportUrl("float/getFloatArticle");
        if(0 < mock) {
            params.setUrl(mock_articel_more_url + tagId);
        }
        params.setTokenID();
        params.setDeviceNo();
        params.setGameInfo();
        params.setKV("ctp", tagId);
        params.setKV("p", currentPage + 1);

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {

            @Override
            public void success(JSONObject response) {
                // An empty object is still passed to parsePageListData, unlike startLoadArticle,
                // which treats an empty reply as no data.
                if (response != null) {

                    listener.onDataLoaded(ArticleWholeData.parsePageListData(response), true);
                } else {
                    listener.onDataLoaded(null, true);
                }
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                listener.onDataLoaded(null, false);
            }
        });

    }

    /**
     * 切换页面刷新礼包new标志
     */
    public void refreshGiftTagNewState(final OnDataLoadedListener<MainData> listener) {
        Params params = new Params();
        params.setPassportUrl("float/getFloatInfo");
        if(0 < mock){
            params.setUrl(mock_maindata_url);
        }
        params.setTokenID();
        params.setDeviceNo();
        params.setGameInfo();

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {

            @Override
            public void success(JSONObject response) {

                // Only a non-empty successful reply reaches the listener; empty replies and
                // failures call nothing, so callers cannot rely on receiving a callback.
                if (response != null && response.length() > 0) {
                    MainData mainData = new MainData();
                    mainData.parseHttpData(response);
                    listener.onDataLoaded(mainData, true);
                }
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
            }
        });

    }

}
