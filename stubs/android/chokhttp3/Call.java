// Stand-in for chokhttp3.Call (renamed okhttp3 inside the SDK): hands on to okhttp3.Call.
package chokhttp3;

import java.io.IOException;

public class Call {
    final okhttp3.Call delegate;

    Call(okhttp3.Call delegate) {
        this.delegate = delegate;
    }

    public Response execute() throws IOException {
        return new Response(delegate.execute());
    }

    public void enqueue(final Callback callback) {
        delegate.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(Call.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                callback.onResponse(Call.this, new Response(response));
            }
        });
    }

    public void cancel() {
        delegate.cancel();
    }

    public boolean isCanceled() {
        return delegate.isCanceled();
    }
}
