// Stand-in for chokhttp3.Callback (renamed okhttp3 inside the SDK).
package chokhttp3;

import java.io.IOException;

public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
