/*
 * Adds nothing to the async-http library's RequestParams.
 */
package unnamed;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
