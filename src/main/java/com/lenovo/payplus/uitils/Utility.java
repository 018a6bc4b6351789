/*
 * Resolves a distribution channel string for the running app and reads manifest meta-data.
 * getChannelString tries three sources in a fixed order and returns the first non-empty result, or
 * an empty string when all of them fail. The first source is a tag near the end of the installed
 * package file, the second is ChannelUtils, and the third is Walle's ChannelReader. Each source
 * swallows its own lookup and I/O failures, so callers get null or empty text instead of
 * exceptions.
 */
package com.lenovo.payplus.uitils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;

import com.lenovo.game.utility.LogUtil;

import app.channel.ChannelUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 工具类
 */
public class Utility {
	
	public static final String GAME_APPID = "lenovo.open.appid";

	/**
	 * Marker searched for near the end of the package file; it is nine characters long, which is
	 * why getV1Channel starts scanning nine bytes before the end and strips nine characters from a
	 * match.
	 */
	public static final String CHANNEL_TAG = ".LCdohko_";
	/**
	 * Size of the read buffer and how far back from the end of the file the V1 scan reaches.
	 */
	public static final int TAG_MAX_LENGTH = 64;
	public static final String TAG = "Utility";

	/**
	 * 渠道获取，依次尝试V1、V2、V3的渠道
	 */
	public static String getChannelString(Context context){
		LogUtil.d("childChannel-----getChannelString---");
		// getV1Channel returns null on any failure, which TextUtils.isEmpty counts as empty, so
		// the lookup falls through to V2.
		String v1Channel = getV1Channel(context);
		if(!TextUtils.isEmpty(v1Channel)){
			LogUtil.d("childChannel-----v1Channel = "+v1Channel);
			return v1Channel;
		}
		String v2Channel = getV2Channel(context);
		if(!TextUtils.isEmpty(v2Channel)){
			LogUtil.d("childChannel-----v2Channel = "+v2Channel);
			return v2Channel;
		}
		String v3Channel = getV3Channel(context);
		if(!TextUtils.isEmpty(v3Channel)){
			LogUtil.d("childChannel-----v3Channel = "+v3Channel);
			return v3Channel;
		}
		return "";
	}


	/**
	 * 获取AndroidManifest.xml中指定name的meta-data值
	 */
	public static String getLenovoMetaData(String name, Context context) {
		// Stays null when the app has no meta-data bundle, the key is absent, or the package
		// lookup fails.
		String resultData = null;
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (null == applicationInfo.metaData) {
				return resultData;
			}

			if (null == applicationInfo.metaData.get(name)) {
				return resultData;
			}
			// toString lets numeric or boolean meta-data values come back as text.
			resultData = applicationInfo.metaData.get(name).toString();
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.i("Utility", "meta-data" + " : " + "DataName" + " is not Found !");
			e.printStackTrace();
		} catch (Exception e) {
		}
		return resultData;
	}


	/**
	 * V1的渠道：从安装包末尾查找渠道标记
	 */
	public static String getV1Channel(Context context) {
		String channel;
		try {
			final String pkgName = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
			String sourceDir = packageInfo.applicationInfo.publicSourceDir;
			RandomAccessFile rFile = null;
			try {
				final byte[] tags = new byte[TAG_MAX_LENGTH];
				rFile = new RandomAccessFile(sourceDir, "r");
				final long fileSize = rFile.length();
				if (fileSize > TAG_MAX_LENGTH) {
					// Walks backwards one byte at a time. For a 1000-byte file it tries offsets
					// 991 down to 937, so readLength grows from 9 to 63.
					for (long offset = fileSize - 9; offset > fileSize - TAG_MAX_LENGTH; offset--) {
						rFile.seek(offset);
						int readLength = (int) Math.min(TAG_MAX_LENGTH, fileSize - offset);
						rFile.read(tags, 0, readLength);
						String tagString = new String(tags);
						if (tagString.startsWith(CHANNEL_TAG)) {
							// The channel is everything after the marker up to the last byte read,
							// so it always runs to the end of the file.
							channel = tagString.substring(9, readLength);
							rFile.close();
							return channel;
						}
					}
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				// Runs on the success path too, so the stream is closed a second time there; any
				// exception from that close is swallowed.
				if (rFile != null) {
					try {
						rFile.close();
					} catch (Exception e) {
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}


	/**
	 * V2的渠道
	 */
	public static String getV2Channel(Context context){
		// ChannelUtils' own channel wins; its "channel" map entry is only the fallback.
		String channeld = ChannelUtils.getChannel(context);
		if(!TextUtils.isEmpty(channeld)){
			LogUtil.d("childChannel-----channeld = "+channeld);
			return channeld;
		}
		String value = ChannelUtils.getChannelMapValue(context, "channel");
		if(!TextUtils.isEmpty(value)){
			LogUtil.d("childChannel-----value = "+value);
			return value;
		}
		return "";
	}

	/**
	 * V3的渠道
	 */
	public static String getV3Channel(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
			String path = appInfo.sourceDir;
			File file = new File(path);
			if (file.exists()) {
				// ChannelReader reads the channel block from the installed package file; a null
				// result falls through to an empty string.
				ChannelInfo info = ChannelReader.get(file);
				if (info != null) {
					return info.getChannel();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
