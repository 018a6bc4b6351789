/*
 * Holds one process-wide pair of resource sets: originSkin, built from the host Context by
 * prepare(), and activeSkin, an optional skin loaded from skinPath. Lookups such as getColor,
 * getInteger, getLayout and getResId use the active skin only while isSkinReady() holds, remapping
 * ids through getId, and otherwise fall back to the origin. Callers set the path, font and locale
 * first, then call init(), which either finishes at once or starts a background SkinLoadTask whose
 * result is handed to the main thread before the queued SkinInitCallbacks run. Several lookups
 * dereference originSkin directly, so prepare() or init() with an activity must come before them.
 */
package com.netease.ntunisdk.core.skins;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.ntunisdk.core.logs.LoggingCore;
import com.netease.ntunisdk.core.skins.audio.SoundBox;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SkinManager
{
    public static final String SUPPORT_SKIN_VERSION = "1.0.0";
    private static SkinManager instance;

    public static synchronized SkinManager getInstance()
    {
        if (instance == null)
        {
            instance = new SkinManager();
        }
        return instance;
    }

    private Skin activeSkin;
    private boolean loading = false;
    private String language = "en";
    private String country = "US";
    private String skinPath;
    private String fontPath;
    private boolean skinRequested = false;
    private int skinState = SkinState.STATE_IDLE;
    /**
     * skinLoaded says whether the active skin's resources are complete; loadFinished, exposed by
     * hasLoaded(), turns true once a background load reports back, whatever its outcome.
     */
    private final AtomicBoolean skinLoaded = new AtomicBoolean(false);
    private final AtomicBoolean loadFinished = new AtomicBoolean(false);
    /**
     * Callbacks from every init() call made while a load is running wait here and are run and
     * cleared together when that load ends.
     */
    private final ArrayList<SkinInitCallback> initCallbacks = new ArrayList<>();
    private Skin originSkin;

    private SkinManager()
    {
    }

    /**
     * Falls back to the origin's assets when no skin is ready, and returns null only if prepare()
     * has never run.
     */
    public AssetManager getAssetManager()
    {
        if (isSkinReady() && activeSkin != null)
        {
            return activeSkin.mAssetManager;
        }
        if (originSkin != null)
        {
            return originSkin.mAssetManager;
        }
        return null;
    }

    public int getColor(int id)
    {
        if (isSkinReady())
        {
            id = getId(id);
            try
            {
                return activeSkin.mRes.getColor(id);
            }
            catch (Exception e)
            {
                // -1 is 0xFFFFFFFF, opaque white, so a missing color shows as white instead of
                // throwing.
                return -1;

            }
        }
        else
        {
            try
            {
                return originSkin.mRes.getColor(id);
            }
            catch (Exception e)
            {
                return -1;
            }

        }

    }

    public int getDimensionPixelOffset(int id)
    {
        Skin skin = null;
        if (isSkinReady())
        {
            id = getId(id);
            skin = activeSkin;
        }
        else
        {
            skin = originSkin;
        }
        // Unlike getColor, a missing resource is not caught here and the Resources exception
        // reaches the caller.
        return skin.mRes.getDimensionPixelOffset(id);
    }

    public int getDimensionPixelOffset(String idName)
    {
        Skin skin = null;
        // The name is looked up in the ready skin's package or else the origin's, so the id
        // already belongs to the skin chosen below and needs no getId remapping.
        int id = getResId(idName, "dimen");
        if (isSkinReady())
        {
            skin = activeSkin;
        }
        else
        {
            skin = originSkin;
        }
        return skin.mRes.getDimensionPixelOffset(id);
    }

    /**
     * Translates an origin resource id into the id of the same-named resource in the active skin,
     * but only for app-package resources whose entry name contains noah_game__; every other id,
     * and every id while no skin is ready, comes back unchanged.
     */
    public int getId(int id)
    {
        if (isSkinReady())
        {
            // 资源 id 高 8 位为包 id，应用包内资源为 127
            int higher = id >> 24;
            // For 0x7f0a0012 the shift gives 127 and remapping continues; a framework id such as
            // 0x01080000 gives 1 and is returned as is.
            if (higher < 127)
            {
                // 非应用包内的资源，直接返回即可。
                return id;
            }

            String entryName = getResourceEntryName(null, id);
            if (entryName == null)
            {
                return id;
            }

            if (!entryName.contains("noah_game__"))
            {
                // 直接使用原值
                return id;
            }

            String type = originSkin.mRes.getResourceTypeName(id);
            // getIdentifier returns 0 when the skin has no entry with that name and type, so
            // callers can receive 0.
            id = activeSkin.mRes.getIdentifier(entryName, type, activeSkin.mPackageName);
        }
        return id;
    }

    public int getInteger(int id)
    {
        Skin skin = null;
        if (isSkinReady())
        {
            id = getId(id);
            skin = activeSkin;
        }
        else
        {
            skin = originSkin;
        }
        return skin.mRes.getInteger(id);
    }

    /**
     * Only layouts whose name contains noah_game__ are taken from the skin, and their TextViews
     * get the skin's typeface; any inflation error falls back to the original layout below.
     */
    public View getLayout(Context context, int layoutRes, ViewGroup root, boolean attachToRoot)
    {
        final LayoutInflater inflater = LayoutInflater.from(context);
        String entryName = getResourceEntryName(context, layoutRes);
        if (isSkinReady() && entryName != null && entryName.contains("noah_game__"))
        {
            try
            {
                int id = getInstance().getId(layoutRes);
                View view = inflater.inflate(id, root, attachToRoot);
                final Typeface typeAceTypeface = activeSkin != null ? activeSkin.mTypeface : null;
                replaceFont(view, typeAceTypeface);
                return view;
            }
            catch (Exception ignored)
            {

            }
        }
        return inflater.inflate(layoutRes, root, attachToRoot);
    }

    /**
     * Lazily prepares the origin from the given context; getId passes null, so there it returns
     * null until prepare() has run.
     */
    private String getResourceEntryName(Context context, int resid)
    {
        if (originSkin == null && context != null)
        {
            prepare(context);
        }
        if (originSkin == null)
        {
            return null;
        }
        return originSkin.mRes.getResourceEntryName(resid);
    }

    public Skin getOrigin()
    {
        return originSkin;
    }

    public Resources getOriginResources()
    {
        if (originSkin == null)
        {
            return null;
        }
        return originSkin.mRes;
    }

    public int getResId(String name, String type)
    {
        if (isSkinReady())
        {
            return activeSkin.mRes.getIdentifier(name, type, activeSkin.mPackageName);
        }
        return originSkin.mRes.getIdentifier(name, type, originSkin.mPackageName);
    }

    public Skin getSkinProxy()
    {
        return activeSkin;
    }

    public Resources getSkinResources()
    {
        if (isSkinReady())
        {
            return activeSkin.mRes;
        }
        return null;
    }

    public Typeface getTypeFace()
    {
        if (isSkinReady())
        {
            return activeSkin.mTypeface;
        }
        return null;
    }

    public boolean hasLoaded()
    {
        return loadFinished.get();
    }

    /**
     * The callback is queued before the loading check, so a call made during a load is answered
     * when that load ends, not dropped.
     */
    public synchronized void init(Activity activity, SkinInitCallback callback)
    {
        if (callback != null)
        {
            initCallbacks.add(callback);
        }

        if (loading)
        {
            return;
        }

        if (activity != null)
        {
            prepare(activity);
        }
        skinState = SkinState.STATE_LOADING;
        loading = true;


        // Without an activity or a non-empty skin path there is nothing to load, so queued
        // callbacks run at once on the caller's thread.
        if (activity == null || !skinRequested)
        {
            skinState = SkinState.STATE_IDLE;
            loading = false;
            for (SkinInitCallback cb : initCallbacks)
            {
                cb.onFinish();
            }
            initCallbacks.clear();
            return;
        }

        // The loader reports on its own thread; this main-looper handler moves the final callbacks
        // onto the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                loading = false;
                for (SkinInitCallback cb : initCallbacks)
                {
                    cb.onFinish();
                }
                initCallbacks.clear();
            }
        };

        final Context context = activity;
        final String skinPathCopy = this.skinPath;
        AtomicBoolean skinLoaded = this.skinLoaded;
        // A skin is reused only when its resources, assets and theme are all set, as after an
        // earlier successful load; then only the locale-specific Resources and the typeface are
        // rebuilt, synchronously.
        skinLoaded.set(activeSkin != null && activeSkin.mRes != null && activeSkin.mAssetManager != null && activeSkin.mTheme != null);
        if (skinLoaded.get())
        {
            activeSkin.mRes = SkinResources.createResources(activity.getResources(), activeSkin.mAssetManager, country, language);
            activeSkin.mTypeface = SkinResources.createTypeface(fontPath, activity.getAssets());
            skinState = SkinState.STATE_LOADED;
            loading = false;
            for (SkinInitCallback cb : initCallbacks)
            {
                cb.onFinish();
            }
            initCallbacks.clear();
        }
        else
        {

            // Path, font and locale are captured now, so setters called during the load only
            // affect the next init().
            new Thread(new SkinLoadTask(context, skinPathCopy, fontPath, country, language, new SkinLoadCallback()
            {
                @Override
                public synchronized void onSkinLoaded(Skin skin, Skin origin)
                {
                    loadFinished.set(true);
                    // A load counts as successful only if both the skin and the origin came back;
                    // on failure activeSkin keeps its previous value but the state returns to
                    // idle, so isSkinReady() is false.
                    if (skin != null && origin != null)
                    {
                        skinLoaded.set(true);
                        activeSkin = skin;
                        originSkin = origin;
                        skinState = SkinState.STATE_LOADED;
                        SoundBox.getInstance().loadSounds();
                    }
                    else
                    {
                        skinLoaded.set(false);
                        skinState = SkinState.STATE_IDLE;
                    }
                    handler.sendEmptyMessage(1000);
                    loading = false;
                }
            }), "skin-loading—thread").start();
        }
    }

    /**
     * Both checks matter: reset() clears activeSkin, while a failed load leaves the state idle
     * even if an older skin object remains.
     */
    public boolean isSkinReady()
    {
        if (activeSkin == null)
        {
            return false;
        }
        return skinState == SkinState.STATE_LOADED;
    }

    /**
     * Overwrites the origin's resources, assets and theme on every call but resolves the package
     * name only the first time; if that lookup fails the name stays empty.
     */
    public void prepare(Context context)
    {
        if (originSkin == null)
        {
            originSkin = new Skin();
        }
        originSkin.mRes = context.getResources();
        originSkin.mAssetManager = context.getAssets();
        originSkin.mTheme = context.getTheme();
        originSkin.path = "";
        if (TextUtils.isEmpty(originSkin.mPackageName))
        {
            try
            {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                originSkin.mPackageName = info.packageName;
            }
            catch (Exception e)
            {
                originSkin.mPackageName = "";
            }
        }
    }

    /**
     * Walks the view tree depth-first and sets the typeface on each TextView, which includes
     * subclasses such as Button and EditText; a null typeface leaves the tree untouched.
     */
    public void replaceFont(View vriew, Typeface type)
    {
        if (vriew == null || type == null)
        {
            return;
        }

        if (vriew instanceof TextView)
        {
            ((TextView) vriew).setTypeface(type);
        }
        else if (vriew instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) vriew;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++)
            {
                replaceFont(group.getChildAt(i), type);
            }
        }
    }

    /**
     * Drops the active skin but keeps the origin, so later lookups fall back to the host resources
     * until init() loads a skin again.
     */
    public synchronized void reset()
    {
        if (activeSkin != null)
        {
            activeSkin.reset();
        }
        activeSkin = null;
        skinLoaded.set(false);
        loadFinished.set(false);
        loading = false;
        skinState = SkinState.STATE_IDLE;
        SoundBox.getInstance().loadSounds();
    }

    public void setCountry(String country, String language)
    {
        this.language = language;
        this.country = country;
    }

    public void setFontPath(String path)
    {
        this.fontPath = path;
    }

    /**
     * An empty or null path turns off loading in the next init().
     */
    public void setSkinPath(String path)
    {
        this.skinPath = path;
        this.skinRequested = !TextUtils.isEmpty(path);
    }

    public interface SkinInitCallback
    {
        void onFinish();
    }

    interface SkinLoadCallback
    {
        void onSkinLoaded(Skin skin, Skin oldSkin);
    }

    static final class SkinLoadTask implements Runnable
    {
        SkinLoadCallback callback;
        Context context;
        String skinPath;
        private String fontPath;
        private String country;
        private String language;

        SkinLoadTask(Context context, String skinPath, String fontPath, String country, String language, SkinLoadCallback callback)
        {
            this.callback = callback;
            this.context = context;
            this.skinPath = skinPath;
            this.fontPath = fontPath;
            this.country = country;
            this.language = language;
            LoggingCore.d("skin path:" + skinPath);
        }

        /**
         * Results are read from the loader's fields right after construction; any Exception or
         * Error thrown meanwhile is reported as a failed load with two nulls.
         */
        @Override
        public final void run()
        {
            try
            {
                SkinLoader loader = new SkinLoader(context, skinPath, fontPath, country, language);
                Skin skin = loader.activeSkin;
                Skin origin = loader.originSkin;
                if (callback != null)
                {
                    callback.onSkinLoaded(skin, origin);
                }
            }
            catch (Exception ignored)
            {
                if (callback != null)
                {
                    callback.onSkinLoaded(null, null);
                }
            }
            catch (Error ignored)
            {
                if (callback != null)
                {
                    callback.onSkinLoaded(null, null);
                }
            }
            finally
            {
                // The context reference is dropped after the callback so the finished task does
                // not keep the activity reachable.
                context = null;
            }
        }
    }

    static final class SkinState
    {
        public static final int STATE_IDLE = 1;
        public static final int STATE_LOADING = 2;
        public static final int STATE_LOADED = 3;
        private static final int[] STATES = new int[]{STATE_IDLE, STATE_LOADING, STATE_LOADED,};

        protected SkinState()
        {

        }
    }
}
