/*
 * Builds and hands out OkHttp clients that differ in timeouts, logging level and threading, and
 * every client passes requests through the same user-agent interceptor. The general, heavy and dot
 * clients are built once in the private constructor and returned as they are. The translate and
 * fetch-history clients are rebuilt on each call, with a timeout read from the common config. The
 * pooled fetch-history client is created lazily, once, and runs its async calls on the
 * History-Worker executor. The single instance is reached through getInstance.
 */
package com.dalrolio.chat.http;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.http.interceptor.UserAgentInterceptor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpManager {

	/**
	 * Media type for JSON request bodies, encoded as UTF-8.
	 */
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	/**
	 * All timeouts here are in seconds; this one sets connect, write and read separately on the
	 * general and dot clients, each phase with its own 10 second limit.
	 */
	protected static final int CLIENT_TIMEOUT = 10;

	/**
	 * Used by the translate client only when the config manager or its common config is null.
	 */
	protected static final int TRANSLATE_TIMEOUT = 15;

	public static final int DOWNLOAD_TIMEOUT = 60;

	public static final int FETCH_HISTORY_TIMEOUT = 60;

	/**
	 * Set once by getFetchHistoryClientNew; volatile so a thread that sees it non-null also sees
	 * the fully built client.
	 */
	private volatile   OkHttpClient fetchHistoryClientNew;

	/**
	 * Shared by the history thread factory, so threads are named History-Worker-0,
	 * History-Worker-1 and so on.
	 */
	private final AtomicInteger sHistoryNumber = new AtomicInteger(0);

	public static HttpManager getInstance(){
		return Instance.instance;
	}

	private HttpManager(){
		// clientLogger and userAgentInterceptor have field initializers, which run before this
		// constructor body, so both are already non-null here even though they are declared
		// further down.
		clientLogger.setLevel(HttpLoggingInterceptor.Level.BASIC);
		client = new OkHttpClient.Builder()
				.connectTimeout(CLIENT_TIMEOUT,TimeUnit.SECONDS)
				.writeTimeout(CLIENT_TIMEOUT,TimeUnit.SECONDS)
				.readTimeout(CLIENT_TIMEOUT,TimeUnit.SECONDS)
				.addInterceptor(clientLogger)
				.addInterceptor(userAgentInterceptor)
				.build();

		heavyClientLogger = new HttpLoggingInterceptor();
		heavyClientLogger.setLevel(HttpLoggingInterceptor.Level.BASIC);

		translateClientLogger = new HttpLoggingInterceptor();
		translateClientLogger.setLevel(HttpLoggingInterceptor.Level.BASIC);

		fetchHistoryClientLogger = new HttpLoggingInterceptor();
		fetchHistoryClientLogger.setLevel(HttpLoggingInterceptor.Level.BASIC);

		heavyClient = new OkHttpClient.Builder()
				.connectTimeout(DOWNLOAD_TIMEOUT,TimeUnit.SECONDS)
				.writeTimeout(DOWNLOAD_TIMEOUT,TimeUnit.SECONDS)
				.readTimeout(DOWNLOAD_TIMEOUT,TimeUnit.SECONDS)
				.addInterceptor(heavyClientLogger)
				.addInterceptor(userAgentInterceptor)
				.build();

		// This is the only logger created at BODY level, so request and response bodies of dot
		// calls are logged in full until setDebugMode changes it.
		dotClientLogger = new HttpLoggingInterceptor();
		dotClientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);
		// Here the user-agent interceptor is added before the logger, so the logger sees the
		// request as that interceptor passes it on; the other clients add their logger first.
		dotClient = new OkHttpClient.Builder()
				.connectTimeout(CLIENT_TIMEOUT,TimeUnit.SECONDS)
				.writeTimeout(CLIENT_TIMEOUT,TimeUnit.SECONDS)
				.readTimeout(CLIENT_TIMEOUT,TimeUnit.SECONDS)
				.addInterceptor(userAgentInterceptor)
				.addInterceptor(dotClientLogger)
				.build();
		// Workers are non-daemon threads. Because the queue is unbounded, a ThreadPoolExecutor
		// queues extra work rather than starting threads beyond the 3 core ones, and the 30 second
		// keep-alive applies only to threads above the core size.
		historyService = new ThreadPoolExecutor(3, 8,
				30L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(),
				new ThreadFactory() {
					private final AtomicInteger threadNumber = new AtomicInteger(1);
					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "History-Worker-" + sHistoryNumber.getAndIncrement());
						thread.setPriority(Thread.NORM_PRIORITY);
						thread.setDaemon(false);
						return thread;
					}
				}
		);

	}
	/**
	 * Sets the level on all five loggers, including the dot client's, so after any call the dot
	 * client no longer logs at BODY level.
	 */
	public void setDebugMode(boolean debugMode){
		if(debugMode){
			clientLogger.setLevel(HttpLoggingInterceptor.Level.BASIC);
			heavyClientLogger.setLevel(HttpLoggingInterceptor.Level.BASIC);
			dotClientLogger.setLevel(HttpLoggingInterceptor.Level.BASIC);
			translateClientLogger.setLevel(HttpLoggingInterceptor.Level.BASIC);
			fetchHistoryClientLogger.setLevel(HttpLoggingInterceptor.Level.BASIC);
		}else{
			clientLogger.setLevel(HttpLoggingInterceptor.Level.BASIC);
			heavyClientLogger.setLevel(HttpLoggingInterceptor.Level.BASIC);
			dotClientLogger.setLevel(HttpLoggingInterceptor.Level.BASIC);
			translateClientLogger.setLevel(HttpLoggingInterceptor.Level.BASIC);
			fetchHistoryClientLogger.setLevel(HttpLoggingInterceptor.Level.BASIC);
		}
	}

	private final HttpLoggingInterceptor clientLogger = new HttpLoggingInterceptor();

	private final OkHttpClient client;

    private final HttpLoggingInterceptor heavyClientLogger;

	private final HttpLoggingInterceptor translateClientLogger;

	private final HttpLoggingInterceptor fetchHistoryClientLogger;

    private final OkHttpClient heavyClient;

	private final HttpLoggingInterceptor dotClientLogger;

	private final OkHttpClient dotClient;

	private final UserAgentInterceptor userAgentInterceptor = new UserAgentInterceptor();

	public OkHttpClient getHttpClient() {
		return client;
	}

    public OkHttpClient getHeavyHttpClient() {return heavyClient;}

	public OkHttpClient getDotClient() {
		return dotClient;
	}

	/**
	 * A fresh builder is used on each call, so a changed config timeout takes effect on the next
	 * call, but each returned client also gets its own default connection pool and dispatcher. The
	 * config value is taken as seconds for all three timeouts.
	 */
	public OkHttpClient getTranslateClient() {
		int timeout = TRANSLATE_TIMEOUT;
		if(ChatCommonManager.getInstance().getConfigManager()!=null&&ChatCommonManager.getInstance().getConfigManager().getCommonConfig()!=null){
			timeout = ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getTranslate();
		}
		return new OkHttpClient.Builder()
				.connectTimeout(timeout,TimeUnit.SECONDS)
				.writeTimeout(timeout,TimeUnit.SECONDS)
				.readTimeout(timeout,TimeUnit.SECONDS)
				.addInterceptor(translateClientLogger)
				.addInterceptor(userAgentInterceptor)
				.build();
	}

	/**
	 * Works like getTranslateClient but reads the fetch-history timeout, falling back to 60
	 * seconds when the config is missing.
	 */
	public OkHttpClient getFetchHistoryClient() {
		int timeout = FETCH_HISTORY_TIMEOUT;
		if(ChatCommonManager.getInstance().getConfigManager()!=null&&ChatCommonManager.getInstance().getConfigManager().getCommonConfig()!=null){
			timeout = ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getFetchHistoryData();
		}
		return new OkHttpClient.Builder()
				.connectTimeout(timeout,TimeUnit.SECONDS)
				.writeTimeout(timeout,TimeUnit.SECONDS)
				.readTimeout(timeout,TimeUnit.SECONDS)
				.addInterceptor(fetchHistoryClientLogger)
				.addInterceptor(userAgentInterceptor)
				.build();
	}

	/**
	 * Backs the dispatcher of the pooled fetch-history client and is also handed out directly by
	 * getHistoryExecutorService.
	 */
	private final ExecutorService historyService ;

	/**
	 * Double-checked locking on this instance builds the client at most once, and the config
	 * timeout is read only on that first build, so later config changes never reach it. At most 5
	 * idle connections are kept, each for 10 seconds.
	 */
	public OkHttpClient getFetchHistoryClientNew() {
		if(fetchHistoryClientNew == null){
			synchronized (this) {
				if(fetchHistoryClientNew == null){
					int timeout = FETCH_HISTORY_TIMEOUT;
					if(ChatCommonManager.getInstance().getConfigManager()!=null&&ChatCommonManager.getInstance().getConfigManager().getCommonConfig()!=null){
						timeout = ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getFetchHistoryData();
					}
					fetchHistoryClientNew = new OkHttpClient.Builder()
							.connectTimeout(timeout,TimeUnit.SECONDS)
							.writeTimeout(timeout,TimeUnit.SECONDS)
							.readTimeout(timeout,TimeUnit.SECONDS)
							.connectionPool(new ConnectionPool(5, 10, TimeUnit.SECONDS))
							.dispatcher(new Dispatcher(historyService))
							.addInterceptor(fetchHistoryClientLogger)
							.addInterceptor(userAgentInterceptor)
							.build();
				}

			}
		}
		return fetchHistoryClientNew;
	}
	public ExecutorService getHistoryExecutorService() {
		return historyService;
	}
	/**
	 * The JVM initialises this holder on the first getInstance call, which creates the single
	 * HttpManager lazily and thread-safely without explicit locking.
	 */
	private static class Instance{
		public static final HttpManager instance = new HttpManager();
	}
}
