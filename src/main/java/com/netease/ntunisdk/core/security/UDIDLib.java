/*
 * Builds device identifiers from the Android ID and the build serial. getDeviceId() returns a
 * freshly scrambled string on each call, while both getUDID() overloads hash a seed through
 * SecurityUtils and cache the result in one static field, so whichever overload runs first fixes
 * the UDID for the process. The Context overload also persists a newly chosen seed through
 * UdidStorage and keeps it in key, which getKEY() returns.
 */
package com.netease.ntunisdk.core.security;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

public class UDIDLib {

    private static String udid;
    static String key;

    /**
     * The serial counts as usable only if it has at least 10 characters and is not all zeros; for
     * example 0000000000 is empty after removing zeros and yields null.
     */
    private static String getSerial()
    {
        String serial = android.os.Build.SERIAL;

        if (serial == null)
        {
            return null;
        }

        if (serial.length() < 10)
        {
            return null;
        }

        String noZero = serial.replace("0","");

        if (noZero.equals(""))
        {
            return null;
        }
        else
        {
            return serial;
        }
    }


    /**
     * 由 android_id 与序列号生成设备标识，Base64 编码后逐字符交替偏移 ±1
     */
    public static String getDeviceId(Context context)
    {
        String androidID = null;
        {
            String serial = null;

            if (Build.VERSION.SDK_INT >= 9)
            {
                serial = getSerial();
            }else {
                serial = "";
            }

            String equipmentId = String.format(
                    "%s:%s",
                    orUnknown(Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID)),
                    orUnknown(serial)
            );

            {
                //把equipmentId 的 Base64 字符交替偏移 ±1
                String modEquipmentId = null;
                {
                    // Flag 0 is Base64 DEFAULT, which ends the text with a newline that is shifted
                    // too; for example "QQ==" plus its newline becomes "PR<>" plus a tab.
                    char[] bEncode = Base64.encodeToString(equipmentId.getBytes(),0).toCharArray();

                    for(int i=0;i<bEncode.length;i++){
                        bEncode[i] = (char) (bEncode[i] + ((i%2==0) ? -1 : 1));
                    }
                    modEquipmentId = new String(bEncode);
                }

                androidID = "noahgame" + modEquipmentId;
            }
        }

        return androidID;
    }

    private static String orUnknown(String str){
        if(str==null || str.equals("")){
            return "unknown";
        }else{
            return str;
        }
    }

    /**
     * Ignores its argument once any UDID is cached, and a null uuid throws.
     */
    public static synchronized String getUDID(String uuid) {
        if(udid!=null)
            return udid;
        udid = SecurityUtils.hexlify(SecurityUtils.md5(uuid.getBytes()));
        return udid;
    }

    public static String getKEY() {
        return key;
    }

    public static synchronized String getUDID(Context context, String hmsUdidStoreFileName) {

    	if(udid != null) {
    		return udid;
        }

    	UdidStorage udidStorage = new UdidStorage(context, hmsUdidStoreFileName);
    	String readUdid = udidStorage.storage.read(udidStorage.fileName);
		System.out.println("get>>>>>>>>>"+readUdid);
		// A seed is chosen only when nothing is stored: the static key from an earlier call, else
		// the Android ID, else the serial, else a timestamp.
		if(TextUtils.isEmpty(readUdid)) {
            Context storageContext = udidStorage.context;
            if(!TextUtils.isEmpty(key)) {
            	readUdid = key;
            }else {
            	String androidId = Settings.Secure.getString(storageContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            	String randomKey;
                // The Android ID is accepted only if it is non-empty, at least 15 characters long
                // and not one specific excluded value.
                if( androidId !=null && !androidId.equals("") && !androidId.equals("9774d56d682e549c") && (androidId.length()>=15) )
                {
                	randomKey = "ANDROID_ID_4_LOGIN:" + androidId;
                }
                else
                {
                    if (Build.VERSION.SDK_INT >= 9)
                    {
                        String serial = getSerial();
                        if (serial != null)
                        {
                        	randomKey = "BUILD_SERIAL_4_LOGIN:" + serial;
                        }else {
                        	randomKey = null;
                        }
                    }else {
                    	randomKey = androidId;
                    }
                }

                //仍为空，则只能每次生成了。
                if(randomKey == null)
                {
                	// A timestamp seed differs on every call, so saving it below is what keeps the
                	// UDID stable across launches.
                	randomKey = "NULL_ID_4_LOGIN:"+ System.currentTimeMillis();
                }
                key = randomKey;
                readUdid = randomKey;
        	}
            //存
            udidStorage.storage.save(udidStorage.fileName, readUdid);
            System.out.println("save>>>>>>>>>"+readUdid);
		}

        System.out.println("key:"+readUdid+",bytes:" + readUdid.getBytes());
        UDIDLib.udid = SecurityUtils.hexlify(SecurityUtils.md5(readUdid.getBytes()));
        return UDIDLib.udid;
    }
}
