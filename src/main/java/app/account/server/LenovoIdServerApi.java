/*
 * Issues account-service HTTP calls against the base URL from
 * ServerAddresses.resolveServerUrl(context, "uss"), covering existence checks, ticket login and
 * renewal, service tickets, logout, password change, SMS codes and verification links. Each method
 * builds an alternating name/value parameter array, mostly from DeviceInfoProvider, and sends it
 * through ServerRequest. The response becomes a ticket, code or body via TicketParser,
 * ResultParser or ServerRequest. An AccountException from ServerRequest is mapped to a fixed error
 * string, -203, StatusCode.UNKNOWN or an empty string instead of being thrown. getNewTgtData and
 * sendVerifyLink read the stored ticket through UserAccountManager.getLoginData, while
 * getStCredentialByServer takes it as an argument.
 */
package app.account.server;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.LsfUtility;
import com.lenovo.lsf.lenovoid.OnVerifyListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import account.db.UserAccountManager;
import app.auth.singleuser.Md5Helper;
import app.channel.DeviceInfoProvider;

import app.game.sdk.http.ApiClient;
import app.game.sdk.http.ApiResponse;
import app.game.sdk.http.BackgroundExecutor;
import app.game.sdk.http.ResponseCallback;
import app.game.sdk.http.TaskPriority;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpResponse;

public class LenovoIdServerApi {
	/**
	 * Sent unchanged as the serialKey field by sendRegisterPhoneCode. Because it is static, any
	 * assignment affects every later call.
	 */
	public static String serialKey = "";
	
	public static String getAccountType(String userName) {
		return (userName != null) && (userName.contains("@")) ? "email"
				: "msisdn";
	}

	/**
	 * 判断账户是否存在
	 */
	public static int isAccountExist(Context context, String userName) {
		// The account travels in the query string and the body is empty. The parsed result code is
		// returned as is, and an AccountException becomes -203.
		String ussUrl = ServerAddresses.resolveServerUrl(context, "uss");
		String path = "accounts/1.4/getUid?"
				+ ServerRequest.buildQuery(new String[] { getAccountType(userName),
             userName });
		HashMap header = new HashMap();
		header.put("Content-Type", "application/x-www-form-urlencoded");
		try{
			HttpResponse httpresponse = ServerRequest.send(context, ServerRequest.HttpMethod.POST,ussUrl,path, null, header);
			int code = ResultParser.parseResultCode(httpresponse);
			LogUtil.d("LenovoIdServerApi", (new StringBuilder()).append(
					"isAccountExist exist = ").append(code).toString());

			return code;
		}catch (AccountException e){
			LogUtil.d("LenovoIdServerApi", "isAccountExist", e);
			return -203;
		}

	}

    /**
     * 登出
     */
	public static int logout(Context context, String userName,
			String lpsutgt) {

		// Stays 0 if anything other than an AccountException is thrown, because the outer catch
		// swallows it. Otherwise it holds the status parsed from the response, or -203.
		int i = 0;
		try{
			String[] params = new String[] { "source",
					DeviceInfoProvider.getSource(context), "lang",
					DeviceInfoProvider.getLang(context), "lpsutgt", lpsutgt };

			String ussUrl = ServerAddresses.resolveServerUrl(context, "uss");

			HttpResponse httpresponse = null;
			Map header = new HashMap();
			header.put("Content-Type", "application/x-www-form-urlencoded");
			try{
				httpresponse = ServerRequest.send(
						context, ServerRequest.HttpMethod.POST, ussUrl,
						"authen/1.2/clientlogout", params, header);
				i = ServerRequest.parseStatusCode(httpresponse);
			}catch (AccountException e){
				LogUtil.e("LenovoIdServerApi", "logout", e);
				i = -203;
			}

		}catch(Exception e){

		}
		return i;
	}

	/**
	 * 获取tgt
	 * @param onekpass true表示使用一键登录，false表示使用密码登录
	 */
	public static String getTgtData(Context context,
			String userName, String passWord, boolean onekpass) {
		String result = null;
		try{
			// Without a device id no request is made and a fixed error string is returned.
			String deviceid = DeviceInfoProvider.getDeviceId(context);
			if (deviceid == null){
				result = "USS-0x0201";
				return result;
			}
			String accountType = getAccountType(userName);
			String lang = DeviceInfoProvider.getLang(context);
			String source = DeviceInfoProvider.getSource(context);
			String deviceidtype = DeviceInfoProvider.getDeviceIdType(context);
			String devicecategory = DeviceInfoProvider.getDeviceCategory(context);
			String devicevendor = DeviceInfoProvider.getDeviceVendor(context);
			String devicefamily = DeviceInfoProvider.getDeviceFamily(context);
			String devicemodel = DeviceInfoProvider.getDeviceModel(context);
			String osversion = DeviceInfoProvider.getOsVersion(context);
			// 对密码进行第一次md5加密
			String passwordMd5 = Md5Helper.getInstance().md5(
					passWord);
			// 对密码进行第二次md5加密
			String passwordMd5Twice = Md5Helper.getInstance()
					.md5(passwordMd5);
			String imsi = DeviceInfoProvider.getImsi(context);
			// Parameters alternate name and value. The password is hashed twice with Md5Helper and
			// only the second digest is sent, named "onekpass" or "password" according to the
			// flag, together with passwordEncryptionType 1.
			String[] params = {
					"lang",
					lang,
					"source",
					source,
					"deviceidtype",
					deviceidtype,
					"deviceid",
					deviceid,
					"devicecategory",
					devicecategory,
					"devicevendor",
					devicevendor,
					"devicefamily",
					devicefamily,
					"devicemodel",
					devicemodel,
					"osversion",
					osversion,
					"osname",
					"Android",
					onekpass ? "onekpass" : "password",
					passwordMd5Twice,
					"imsi",
					imsi,
					"passwordEncryptionType", "1" };

			String ussUrl = ServerAddresses.resolveServerUrl(context, "uss");


			// The flag also selects the path, get2 for one-key login and get otherwise, with the
			// account type and name in the query.
			String userParam =  new StringBuilder()
					.append(onekpass ? "authen/1.2/tgt/user/get2?"
							: "authen/1.2/tgt/user/get?").append(
							ServerRequest.buildQuery(new String[] { accountType,
									userName })).toString();
			Map header = new HashMap();
			header.put("Content-Type", "application/x-www-form-urlencoded");
			HttpResponse httpResponse = null;


			try{
				// One-key login goes through send with the context; password login goes through
				// sendRequest without it.
				if(onekpass) {
					httpResponse = ServerRequest.send(context,
							ServerRequest.HttpMethod.POST, ussUrl, userParam, params,
							header);
				} else {
					httpResponse = ServerRequest.sendRequest(
							ServerRequest.HttpMethod.POST, ussUrl, userParam, params,
							header);
				}

			}catch (AccountException e){
				LogUtil.e("LenovoIdServerApi", "getTgtData", e);
				result = "USS-0x0203";
				return result;
			}
			// A 200 reply yields the ticket from parseTicketWithName, or a fixed error string if
			// none is parsed. Any other status yields the server's code from parseCodeResponse. An
			// unexpected exception leaves result null.
			int httpCode = httpResponse.getStatusLine().getStatusCode();
			if (httpCode == 200) {
				String httpValue = TicketParser.parseTicketWithName(httpResponse);
				if (httpValue == null)
					httpValue = "USS-0x0200";
				result = httpValue;
			} else {
				String httpValue = TicketParser.parseCodeResponse(httpResponse);
				result = httpValue;
			}

		}catch(Exception e){

		}
		return result;
	}

	/**
	 * 判断账户是否被使用
	 */
	public static boolean isAccountCanUse(Context context, String userName) {
		String ussUrl = ServerAddresses.resolveServerUrl(context, "uss");
		String path = "accounts/1.4/getUid?"
				+ ServerRequest.buildQuery(new String[] { getAccountType(userName),
             userName });
		HashMap header = new HashMap();
		header.put("Content-Type", "application/x-www-form-urlencoded");
		try{
			HttpResponse httpresponse = ServerRequest.send(context, ServerRequest.HttpMethod.POST,ussUrl,path, null, header);
			// Sends the same request as isAccountExist, but only result code 103 counts as usable.
			// Every other code, and an AccountException, give false.
			int result = ResultParser.parseResultCode(httpresponse);
			if(result == 103){
				LogUtil.d("LenovoIdServerApi", (new StringBuilder()).append(
						"isAccountCanUse:can use this account = ").append(userName).toString());
				return true;
			}
		}catch (AccountException e){
			LogUtil.d("LenovoIdServerApi", "isAccountUsed", e);
		}
		return false;

	}

	/**
	 * 获取TGT
	 */
	public static String getNewTgtData(Context context, String userName) {
		LogUtil.i("fastonekey", "--LenovoIdServerApi-getNewTgtData-username :"+userName);
		String result=null;
		try{
			// Renewal needs a ticket stored under "TgtData" for this name; without one, a fixed
			// error string is returned before any request.
			String tgtData = UserAccountManager.getInstance().getLoginData(context, "TgtData", userName);
			if (tgtData == null){
				result = "USS-0x0202";
				return result;
			}
			String lang = DeviceInfoProvider.getLang(context);
			String[] param = { "source",
					DeviceInfoProvider.getSource(context), "lang", lang,
					"lpsutgt", tgtData};

			String ussUrl = ServerAddresses.resolveServerUrl(context, "uss");

			Map header = new HashMap();
			header.put("Content-Type", "application/x-www-form-urlencoded");
			HttpResponse httpResponse = null;

			try{
				httpResponse = ServerRequest.send(context,
						ServerRequest.HttpMethod.POST, ussUrl,
						"authen/1.2/tgt/renew", param, header);
			}catch (AccountException e){
				LogUtil.e("LenovoIdServerApi", "getNewTgtData", e);
				result="USS-0x0203";
				return result;
			}

			// On 200 the renewed ticket comes from parseTicketValue rather than
			// parseTicketWithName. The log below masks it as "***".
			if (httpResponse.getStatusLine().getStatusCode() == 200){
				result = TicketParser.parseTicketValue(httpResponse);
				if (result == null) result = "USS-0x0200";
			} else {
				result = TicketParser.parseCodeResponse(httpResponse);
			}
		}catch(Exception e){

		}
		LogUtil.i("fastonekey", "--LenovoIdServerApi-getNewTgtData-retData :"+(result != null ? "***" : null));
		return result;
	}

	/**
	 * 获取st
	 */
	public static String getStCredentialByServer(Context context, String realm,
			String username, String tgtData, String packageName, String packageSign, String appName) {
		LogUtil.i("fastonekey", "--LenovoIdServerApi-getStCredentialByServer-rid :"+realm+"  userName:"+username+
				"  tgtData:"+(tgtData != null ? "***" : null)+"  packageName:"+packageName+"  packageSign:"+packageSign+"  appName:"+appName);

		String param = null;
		String httpValue = null;
		// A null ticket returns a fixed error string before any parameters or request are built.
		if (tgtData == null){
			param = "USS-0x0202";
			return param;
		}
		HttpResponse httpResponse = null;
		try{
			String[] paramArr = { "source", DeviceInfoProvider.getSource(context),
					"lang", DeviceInfoProvider.getLang(context), "lpsutgt",
					tgtData, "realm", realm,"packagename",packageName,"packagesign",packageSign,"appname",appName};

			String ussUrl = ServerAddresses.resolveServerUrl(context, "uss");

			LogUtil.d("LenovoIdServerApi",
					(new StringBuilder()).append("getbycredential realid = ")
							.append(realm).toString());


			try{
				// Sent as GET with no extra headers. The parameters carry the realm and the
				// calling package's name, signature and app name.
				httpResponse = ServerRequest.send(context,
						ServerRequest.HttpMethod.GET, ussUrl,
						"authen/1.2/st/getbycredential", paramArr, null);
			}catch (AccountException e){
				LogUtil.e("LenovoIdServerApi", "getStCredentialByServer", e);
				param = "USS-0x0203";
				return param;
			}


			int httpCode = httpResponse.getStatusLine().getStatusCode();

			// Even on 200, a value for which LsfUtility.isUssAccount is true is replaced by a
			// fixed error string, so only other values come back. Non-200 replies return
			// parseCodeResponse's code, and other exceptions leave null.
			if (httpCode == 200) {
				httpValue = TicketParser.parseUssStatus(httpResponse);
				if (LsfUtility.isUssAccount(httpValue))
					return "USS-0x0200";
				param = httpValue;
			} else {
				httpValue = TicketParser.parseCodeResponse(httpResponse);
				param = httpValue;
			}


		}catch(Exception e){

		}
		LogUtil.i("fastonekey", "--LenovoIdServerApi-getStCredentialByServer-retData :"+(param != null ? "***" : null));
		return param;
	}


	/**
	 * 重置密码
	 */
	public static String modifyPassword(Context context,
			String userName, int type, String verifyCode,
			String newPassword, String reserved) {
		// Starts empty, so an AccountException or any failure before parsing returns an empty
		// string; otherwise the raw body from parseBody is returned.
		String param = "";

		try{
			String channelSource = DeviceInfoProvider.getChannelSource(context);


			// Uses the fixed realm literal and the channel source, where most other calls here
			// send getSource.
			String[] params = {"username",userName,"realm","cashier.lenovomm.com","source",channelSource,"verifycode",verifyCode,"newpassword",newPassword};

			String url = ServerAddresses.resolveServerUrl(context, "uss");

			HttpResponse httpResponse = null;
			Map headers = new HashMap();
			headers.put("Content-Type", "application/x-www-form-urlencoded");

			try{
				httpResponse = ServerRequest.sendRequest(
						ServerRequest.HttpMethod.GET, url, "accounts/1.5/mpwd",
						params, headers);
			}catch (AccountException e){
				LogUtil.e("LenovoIdServerApi", "modifyPassword", e);
				return param;
			}

			param = ServerRequest.parseBody(httpResponse);
		}catch(Exception e){

		}
		return param;
	}

	/**
	 * 发送验证码
	 */
	public static StatusCode sendRegisterPhoneCode(Context context,
			String phone, String code) {
		String areaCode = "";
		// A leading '+' is taken as a three-character area code. For example, "+441234" gives
		// areacode "+44" and phone "1234". Without a '+' the area code is sent empty.
		if (phone.startsWith("+")) {
			areaCode = phone.substring(0, 3);
			phone = phone.substring(3, phone.length());
		}
		String accountType = getAccountType(phone);
        String lang = DeviceInfoProvider.getLang(context);
		String[] params = { "type", String.valueOf(1), "lang", lang,
				"areacode", areaCode, "serialKey", serialKey, "code", code};

		String ussUrl = ServerAddresses.resolveServerUrl(context, "uss");
		String path = "accounts/1.4/sendSmsCode?"
				+ ServerRequest.buildQuery(new String[] { accountType, phone });
		Map header = new HashMap();
		header.put("Content-Type", "application/x-www-form-urlencoded");
		HttpResponse httpresponse = null;
		try{
			httpresponse = ServerRequest.send(context, ServerRequest.HttpMethod.POST,ussUrl,path, params, header);
		}catch (AccountException e){
			LogUtil.d("LenovoIdServerApi", "getRegistByPhoneVC", e);
			return StatusCode.UNKNOWN;
		}

		// A null or empty code in the body falls back to the HTTP status as a string, so 404
		// becomes "404". StatusCode.fromCode then maps whichever string results.
		String codeResponse = TicketParser.parseCodeResponse(httpresponse);
		int statusCode = httpresponse.getStatusLine().getStatusCode();
		return StatusCode.fromCode(TextUtils.isEmpty(codeResponse) ? Integer
				.toString(statusCode) : codeResponse);
	}

	/**
	 * 获取验证码
	 */
	public static String getVerifyCode(Context context,
			String userName, int codeType, String areaCode, String lpsutgt) {
        HttpResponse httpResponse = null;
        String lang = DeviceInfoProvider.getLang(context);

        String[] params = null;
        // codeType picks the parameter set: 4 and 5 add the ticket, 2 sends a signed request keyed
        // by phone, and every other type sends only type, lang and area code.
        if(codeType == 5 || codeType == 4) {
            params = new String[] { "type", String.valueOf(codeType), "lang",
                    lang, "areacode", areaCode ,"lpsutgt", lpsutgt};
        } else if(codeType == 2) {
            String channelSource = DeviceInfoProvider.getChannelSource(context);

            String SH_KEY = "01234567890123456789012345678912";
            // The signature input joins the SH_KEY constant, userName, the realm literal, channel
            // source and codeType in that order. Its SHA-256 digest is sent as lowercase hex, so
            // changing any piece or the order changes the sign value.
            String sign = SH_KEY + userName + "cashier.lenovomm.com"+channelSource+codeType;

            String signEncrypt = new String(Hex.encodeHex(DigestUtils.sha256(sign)));
            params = new String[]{"phone",userName,"lang",lang,"realm","cashier.lenovomm.com","source",channelSource,"type",String.valueOf(codeType),"sign",signEncrypt};

        } else {
            params = new String[] { "type", String.valueOf(codeType), "lang",
                    lang, "areacode", areaCode};
        }
		String url = ServerAddresses.resolveServerUrl(context, "uss");

		Map headers = new HashMap();
		headers.put("Content-Type", "application/x-www-form-urlencoded");

		try{
            httpResponse = ServerRequest.send(context,
                    ServerRequest.HttpMethod.GET, url, "accounts/1.5/sendSmsCode",
                    params, headers);
		}catch (AccountException e){
			LogUtil.d("LenovoIdServerApi", "getVerifyCode", e);
			// An AccountException returns an empty string; otherwise parseVerifyCode decides the
			// result.
			return "";
		}


        return ServerRequest.parseVerifyCode(httpResponse);
	}

	/**
	 * 注册或登录
	 */
	public static String regLogin(Context context,
			String userName, String code, String areaCode) {
		String result = "";
		String account = userName;
		// A leading '+' drops the first three characters from the account sent in the query. The
		// area code travels separately in the areacode parameter.
		if (userName.startsWith("+")){
			account = userName.substring(3, userName.length());
		}
		String deviceId = DeviceInfoProvider.getDeviceId(context);
		if (deviceId == null){
			result = "USS-0x0201";
			return result;
		}
		String accountType = getAccountType(account);
		String[] paramArr = { "lang", DeviceInfoProvider.getLang(context),
				"code", code, "source", DeviceInfoProvider.getSource(context), "deviceidtype",
				DeviceInfoProvider.getDeviceIdType(context), "deviceid", deviceId,
				"devicecategory", DeviceInfoProvider.getDeviceCategory(context),
				"devicevendor", DeviceInfoProvider.getDeviceVendor(context),
				"devicefamily", DeviceInfoProvider.getDeviceFamily(context),
				"devicemodel", DeviceInfoProvider.getDeviceModel(context),
				"osversion", DeviceInfoProvider.getOsVersion(context), "imsi",
				DeviceInfoProvider.getImsi(context), "areacode" , areaCode};

		String ussUrl = ServerAddresses.resolveServerUrl(context, "uss");
		String path = "accounts/1.4/regLogin?"+ServerRequest.buildQuery(new String[] { accountType, account });
		Map header = new HashMap();
		header.put("Content-Type", "application/x-www-form-urlencoded");
		HttpResponse httpresponse = null;

		try{
			httpresponse = ServerRequest.send(context,
					ServerRequest.HttpMethod.POST, ussUrl, path, paramArr, header);
		}catch (AccountException e){
			LogUtil.d("LenovoIdServerApi", "regLogin", e);
			result = "USS-0x0203";
			return result;
		}

		// Result handling matches getTgtData: the ticket with name on 200, or a fixed error string
		// if none is parsed; otherwise the server code, which is also logged.
		int statusCode = httpresponse.getStatusLine().getStatusCode();
		if (statusCode == 200){
			result = TicketParser.parseTicketWithName(httpresponse);
			if (result == null) result= "USS-0x0200";
		} else {
			result = TicketParser.parseCodeResponse(httpresponse);
			LogUtil.d("LenovoIdServerApi", (new StringBuilder()).append(
					"regLogin failed: ").append(result).toString());
		}
		return result;

	}


	public static void loadVerifyImage(Context context,
			ImageView imageView, ImageLoadingListener listener) {
		try {
			// Only queues VerifyImageTask at high priority and returns at once. The image view and
			// listener are handed to the task, and only a failure to queue is logged here.
			BackgroundExecutor.getInstance().execute(TaskPriority.HIGH,
					new VerifyImageTask(context, imageView, listener));
		}catch (Exception e) {
			LogUtil.e("LenovoIdServerApi", "getVerfyImageCode",
					e);
		}
	}
	
	/*
	 * 发送链接进行验证
	 */
	public static void sendVerifyLink(final Context context, final String verifyObject,
									  final OnVerifyListener verifyListener) {
		String uss = ServerAddresses.resolveServerUrl(context, "uss");
		String source = DeviceInfoProvider.getSource(context);
		String lang = DeviceInfoProvider.getLang(context);
		UserAccountManager accountManager = UserAccountManager.getInstance();
		// verifyObject also serves as the account name for the stored ticket, and a missing ticket
		// is passed on as it is.
		String tgtData = accountManager
				.getLoginData(context, "TgtData", verifyObject);
		String deviceVendor = DeviceInfoProvider.getDeviceVendor(context);
		// Posts asynchronously, so the method returns before the reply and reports only through
		// verifyListener.
		ApiClient.post(uss
						+ "accounts/1.2/v/gotoverify").param("lpsutgt",
				tgtData).param("verifyobject", verifyObject)
				.param("source", source)
				.param("lang", lang)
				.param("devicevendor", deviceVendor)
				.execute(new ResponseCallback<String>(String.class) {
					@Override
					public void onFinish(ApiResponse<String> result) {
						// A 200 status reports the success text followed by verifyObject. Any
						// other status reports the failure text with no target appended.
						if (result.getStatusCode() == 200) {
							verifyListener.OnVerify(context.getString(ResourceProxy.getString(context,
											"com_lenovo_lg_lenovouser_register_sendsuccesst"))
									+ verifyObject);
						} else {
							verifyListener.OnVerify(context.getString(ResourceProxy.getString(context,
									"com_lenovo_lg_lenovouser_register_sendfailuret")));
						}
					}
				});
	}
}
