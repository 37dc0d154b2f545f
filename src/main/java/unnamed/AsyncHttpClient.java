/*
 * Subclass of the loopj AsyncHttpClient that adds nothing to it.
 */
package unnamed;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
