/*
 * Wraps a server status code string; only "200" counts as success, and an empty or null code maps
 * to the shared UNKNOWN instance.
 */
package app.account.server;

import android.text.TextUtils;

public class StatusCode {
	public static final StatusCode UNKNOWN = new StatusCode("") {
		@Override
		public String getCode() {
			return "未知异常";
		};
	};

	public String code;
	
	public StatusCode(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return this.code;
	}
	
	public boolean isSuccess() {
		return "200".equals(code);
	}
	
	public static StatusCode fromCode(String code) {
		if (TextUtils.isEmpty(code)) {
			return UNKNOWN;
		}
		return new StatusCode(code);
	}
}
