package unnamed;

import android.os.Environment;

/**
 * The backend's URLs, all built from one base read from the Java system property
 * "seer.server" (for example "http://127.0.0.1:8080/"). Each URL is base + "?m=X&a=Y", so
 * callers append further parameters as "&name=value".
 */
public class ApiUrls {

	public static final String BASE_URL = System.getProperty("seer.server", "http://127.0.0.1:8080/");

	// account
	public static final String phoneLoginUrl = BASE_URL + "?m=User&a=phoneLogin";
	public static final String pfLoginAltUrl = BASE_URL + "?m=User&a=pfLogin";
	public static final String phoneRegSmsUrl = BASE_URL + "?m=User&a=phoneRegSms";
	public static final String phoneRegUrl = BASE_URL + "?m=User&a=phoneReg";
	public static final String checkAuthCodeUrl = BASE_URL + "?m=User&a=checkAuthCode";
	/**
	 * These are aliases: sending the code uses the phoneRegSms endpoint, and checking it uses
	 * checkAuthCode.
	 */
	public static final String URL_SEND_CODE = phoneRegSmsUrl;
	public static final String URL_CHECK_CODE = checkAuthCodeUrl;
	public static final String URL_REGISTER = BASE_URL + "?m=User&a=register";
	public static final String forgetPwdSmsUrl = BASE_URL + "?m=User&a=forgetPwdSms";
	public static final String resetPwdUrl = BASE_URL + "?m=User&a=resetPwd";
	public static final String pfBindPhoneSmsUrl = BASE_URL + "?m=User&a=pfBindPhoneSms";
	public static final String pfBindPhoneUrl = BASE_URL + "?m=User&a=pfBindPhone";
	public static final String changePhoneUrl = BASE_URL + "?m=User&a=changePhone";
	public static final String userInfoUrl = BASE_URL + "?m=User&a=userInfo";
	public static final String updateUserInfoUrl = BASE_URL + "?m=User&a=updateUserInfo";
	public static final String personCenterUrl = BASE_URL + "?m=User&a=personCenter";
	public static final String medalPageUrl = BASE_URL + "?m=Medal&a=medalPage";
	public static final String MESSAGE_LIST_URL = BASE_URL + "?m=Message&a=messageList";
	public static final String feedbackUrl = BASE_URL + "?m=Feedback&a=add";
	public static final String userActionUrl = BASE_URL + "?m=Stat&a=userAction";
	public static final String vipItemUrl = BASE_URL + "?m=Vip&a=vipItem";

	// content
	public static final String userAgreementUrl = BASE_URL + "?m=Index&a=userAgreement";
	/** The newest version of the app (UpdateUtil): {versionCode:int, url, updateinfo}. */
	public static final String versionUrl = BASE_URL + "?m=Index&a=version";
	public static final String appFirstPageUrl = BASE_URL + "?m=Index&a=firstPage";
	/** The city name is appended. */
	public static final String weatherUrl = BASE_URL + "?m=Index&a=weather&city=";
	/** The ad type is appended (1 splash, 2 news). */
	public static final String adUrl = BASE_URL + "?m=Ad&a=ad&type=";
	public static final String BOOK_DATA_URL = BASE_URL + "?m=Book&a=bookData";
	public static final String moviePageUrl = BASE_URL + "?m=Video&a=moviePage";
	public static final String cartoonPageUrl = BASE_URL + "?m=Video&a=cartoonPage";
	public static final String videoPlayUrl = BASE_URL + "?m=Video&a=videoPlay";
	/** The episode id is appended. */
	public static final String videoUrlApi = BASE_URL + "?m=Video&a=videoUrl&episode_id=";
	public static final String spreadAppUrl = BASE_URL + "?m=SpreadApp&a=appList";
	public static final String spreadAppInfoUrl = BASE_URL + "?m=SpreadApp&a=appInfo";
	public static final String newsListUrl = BASE_URL + "?m=News&a=newsList";
	public static final String wallPaperUrl = BASE_URL + "?m=WallPaper&a=wallPaperList";

	/** Where the camera saves its pictures, as shown to the user. */
	public static final String cameraDirName = "/DCIM/Camera/";
	/**
	 * Worked out when the class loads. It does not follow later changes to external storage.
	 */
	public static final String cameraDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + cameraDirName;
}
