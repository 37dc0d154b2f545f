package unnamed;

public class ResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
