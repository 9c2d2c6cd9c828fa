package com.obvanix.pd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Looks up the SDK's resources by name. The SDK's init hands it the application context.
 */
public class ResourcesUtil {
    private static Context mContext;

    public static void init(Context context) {
        // The application context is kept so that no Activity is held by this static field.
        mContext = context.getApplicationContext();
    }

    private static int getIdentifier(String name, String type) {
        // mContext must already be set by init, or this throws NullPointerException. Only
        // getLayout(name, context) initialises it on demand.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public static int getLayout(String name, Context context) {
        if (mContext == null) {
            init(context);
        }
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    /** An unknown name gives 0, so getString(0) throws and callers fall back to their own text. */
    public static int getString(String name) {
        return getIdentifier(name, "string");
    }

    public static int getStyle(String name) {
        return getIdentifier(name, "style");
    }

    public static int getDimen(String name) {
        return getIdentifier(name, "dimen");
    }

    public static int getDrawable(String name) {
        return getIdentifier(name, "drawable");
    }

    /** The colour value (ARGB) of the named colour. */
    public static int getColor(String name) {
        // An unknown colour name gives id 0, and getColor(0) throws Resources.NotFoundException.
        return mContext.getResources().getColor(getIdentifier(name, "color"));
    }

    public static Bitmap GetBitmapByName(Context context, int drawableId) {
        // Uses the given context rather than mContext, so it works before init.
        return BitmapFactory.decodeResource(context.getResources(), drawableId);
    }

    /** The layout id by name, once the SDK's init has handed in the context. */
    public static int getLayout(String name) {
        // Throws NullPointerException if init has not run yet.
        return getIdentifier(name, "layout");
    }
}
