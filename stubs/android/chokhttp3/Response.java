// Stand-in for chokhttp3.Response (renamed okhttp3 inside the SDK): hands on to okhttp3.Response.
package chokhttp3;

public class Response {
    final okhttp3.Response delegate;
    private ResponseBody body;

    Response(okhttp3.Response delegate) {
        this.delegate = delegate;
    }

    public int code() {
        return delegate.code();
    }

    public boolean isSuccessful() {
        return delegate.isSuccessful();
    }

    public ResponseBody body() {
        if (body == null && delegate.body() != null) {
            body = ResponseBody.of(delegate.body());
        }
        return body;
    }

    public void close() {
        delegate.close();
    }

    public Builder newBuilder() {
        return new Builder(delegate.newBuilder());
    }

    @Override
    public String toString() {
        return delegate.toString();
    }

    public static class Builder {
        private final okhttp3.Response.Builder delegate;

        Builder(okhttp3.Response.Builder delegate) {
            this.delegate = delegate;
        }

        public Builder body(ResponseBody body) {
            delegate.body(body == null ? null : body.toOkHttp());
            return this;
        }

        public Response build() {
            return new Response(delegate.build());
        }
    }
}
