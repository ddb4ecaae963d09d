// Stand-in for chokhttp3.Interceptor (renamed okhttp3 inside the SDK).
package chokhttp3;

import java.io.IOException;

public interface Interceptor {
    Response intercept(Chain chain) throws IOException;

    interface Chain {
        Request request();

        Response proceed(Request request) throws IOException;
    }
}
