// Stand-in for chokhttp3.MediaType (renamed okhttp3 inside the SDK): hands on to okhttp3.MediaType.
package chokhttp3;

public class MediaType {
    final okhttp3.MediaType delegate;

    MediaType(okhttp3.MediaType delegate) {
        this.delegate = delegate;
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
