/*
 * Debounces API entry points by method name: lock() reads its caller's name from the stack trace
 * and asks one shared instance whether that name was accepted less than 2000 ms ago. A true result
 * marks the call as a repeat; clear() forgets every recorded name so all callers pass again.
 */
package com.netease.ntunisdk.core.others;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;

public class ApiLock
{
    private static ApiLock instance;

    public static void clear()
    {
        ApiLock.getInstance().iClear();
    }

    private static synchronized ApiLock getInstance()
    {
        if (instance == null)
        {
            instance = new ApiLock();
        }
        return instance;
    }

    public static boolean lock()
    {
        String methodName = null;
        try
        {
            // Frame 0 is lock() itself, so frame 1 is the method that called it; any failure
            // leaves the name null, which never locks.
            methodName = new Exception().getStackTrace()[1].getMethodName();
        }
        catch (Throwable ignored)
        {
        }
        return ApiLock.getInstance().lock(methodName);
    }

    private HashMap<String, Long> lockTimes = new HashMap<>();

    private ApiLock()
    {
    }

    public synchronized void iClear()
    {
        if (lockTimes != null)
        {
            lockTimes.clear();
        }
        else
        {
            lockTimes = new HashMap<>();
        }
    }

    public synchronized boolean lock(String methodName)
    {
        if (TextUtils.isEmpty(methodName))
        {
            return false;
        }

        Long lastLock = lockTimes.get(methodName);
        if (lastLock != null)
        {
            // Rejected calls do not refresh the stored time, so calls at 0, 1500 and 2100 ms
            // return false, true, false.
            if (SystemClock.elapsedRealtime() - lastLock < 2000)
            {
                return true;
            }
        }
        lockTimes.put(methodName, SystemClock.elapsedRealtime());
        return false;
    }
}
