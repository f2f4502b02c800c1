/*
 * Holds one request's settings: URL, body text, login flag, method code, progress listeners, a
 * bitmap and a string map. The method codes are the constants 1 to 7. Setters store the given
 * references without copying them, and getters return them as stored.
 */
package in.parsel.pvr.core;

import android.graphics.Bitmap;

import java.util.Map;

public class ServiceInput {
	
	private String url;
	private String input;
	
	private boolean isLogin;
	
	/**
	 * Holds one of the constants below; if it is never set it stays 0, which matches none of them.
	 */
	private int method;
	
	public static final int GET = 1;
	public static final int GET_DOWNLOAD = 2;
	public static final int POST = 3;
	public static final int POST_UPLOAD = 4;
	public static final int POST_DOWNLOAD = 5;
	public static final int DELETE = 6;
	public static final int PUT = 7;
	
	private ParselDownloadListener downloadListener;
	private ParselUploadListener uploadListener;
	
	private Bitmap file;
	
	private Map<String, String> ipMap;
	
	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getInput() {
		return input;
	}
	
	public int getMethod() {
		return method;
	}
	
	public ParselDownloadListener getDownloadListener() {
		return downloadListener;
	}

	public ParselUploadListener getUploadListener() {
		return uploadListener;
	}
	
	public Bitmap getFile() {
		return file;
	}
	
	public Map<String, String> getIpMap() {
		return ipMap;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public void setMethod(int method) {
		this.method = method;
	}
	
	public void setDownloadListener(ParselDownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}
	
	public void setUploadListener(ParselUploadListener uploadListener) {
		this.uploadListener = uploadListener;
	}
	
	public void setFile(Bitmap file) {
		this.file = file;
	}
	
	public void setIpMap(Map<String, String> ipMap) {
		this.ipMap = ipMap;
	}
}
