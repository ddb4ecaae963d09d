// Stand-in for chokhttp3.OkHttpClient (a renamed copy of okhttp3 shipped inside the SDK): hands on to okhttp3.
package chokhttp3;

import java.util.concurrent.TimeUnit;

public class OkHttpClient {
    final okhttp3.OkHttpClient delegate;

    OkHttpClient(okhttp3.OkHttpClient delegate) {
        this.delegate = delegate;
    }

    public OkHttpClient() {
        this(new okhttp3.OkHttpClient());
    }

    public Call newCall(Request request) {
        return new Call(delegate.newCall(request.delegate));
    }

    public Builder newBuilder() {
        return new Builder(delegate.newBuilder());
    }

    public static class Builder {
        private final okhttp3.OkHttpClient.Builder delegate;

        Builder(okhttp3.OkHttpClient.Builder delegate) {
            this.delegate = delegate;
        }

        public Builder() {
            this(new okhttp3.OkHttpClient.Builder());
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            delegate.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            delegate.readTimeout(timeout, unit);
            return this;
        }

        public Builder addInterceptor(final Interceptor interceptor) {
            delegate.addInterceptor(new okhttp3.Interceptor() {
                @Override
                public okhttp3.Response intercept(final okhttp3.Interceptor.Chain chain) throws java.io.IOException {
                    return interceptor.intercept(new Interceptor.Chain() {
                        @Override
                        public Request request() {
                            return new Request(chain.request());
                        }

                        @Override
                        public Response proceed(Request request) throws java.io.IOException {
                            return new Response(chain.proceed(request.delegate));
                        }
                    }).delegate;
                }
            });
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(delegate.build());
        }
    }
}
