// Stand-in for chokhttp3.ResponseBody (renamed okhttp3 inside the SDK): hands on to okhttp3.ResponseBody.
package chokhttp3;

import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSource;

public abstract class ResponseBody {

    public abstract MediaType contentType();

    public abstract long contentLength();

    public abstract BufferedSource source();

    public final InputStream byteStream() {
        return source().inputStream();
    }

    public final String string() throws IOException {
        return toOkHttp().string();
    }

    okhttp3.ResponseBody toOkHttp() {
        MediaType type = contentType();
        return okhttp3.ResponseBody.create(type == null ? null : type.delegate, contentLength(), source());
    }

    static ResponseBody of(final okhttp3.ResponseBody body) {
        return new ResponseBody() {
            @Override
            public MediaType contentType() {
                return body.contentType() == null ? null : new MediaType(body.contentType());
            }

            @Override
            public long contentLength() {
                return body.contentLength();
            }

            @Override
            public BufferedSource source() {
                return body.source();
            }

            @Override
            okhttp3.ResponseBody toOkHttp() {
                return body;
            }
        };
    }
}
