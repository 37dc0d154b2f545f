package unnamed;

/** App ids of the QQ and Weibo platforms; placeholders to be replaced by the real ids. */
public class AppConfig {

	/**
	 * These are compile-time constants, inlined into their users, so changing them needs a full
	 * rebuild.
	 */
	public static final String TENCENT_APP_ID = "YOUR_QQ_APP_ID";

	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
}
