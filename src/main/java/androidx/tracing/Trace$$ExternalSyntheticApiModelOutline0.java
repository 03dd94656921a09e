package androidx.tracing;

import android.app.job.JobInfo;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.security.keystore.KeyGenParameterSpec;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Map;

// Outlined API calls so callers avoid direct references to newer platform APIs.
public final class Trace$$ExternalSyntheticApiModelOutline0
{

    public static void m()
    {
    }

    /**
     * Each wrapper touches a platform class or member that older releases lack, so callers must
     * check the SDK level first or the call fails at run time.
     */
    public static JobInfo.TriggerContentUri m(Uri uri, int i)
    {
        return new JobInfo.TriggerContentUri(uri, i);
    }

    public static KeyGenParameterSpec.Builder m(String s, int i)
    {
        // The string is the keystore alias and the int a bitwise OR of KeyProperties purpose
        // flags.
        return new KeyGenParameterSpec.Builder(s, i);
    }

    /**
     * Null while the drawer is not attached to a window.
     */
    public static WindowInsets m(DrawerLayout drawerlayout)
    {
        return drawerlayout.getRootWindowInsets();
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo m(Map map)
    {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static void m(EditorInfo editorinfo, String as[])
    {
        // Stores the caller's array itself, so later edits to it show through.
        editorinfo.contentMimeTypes = as;
    }

    public static void m$1()
    {
    }

    public static void m(RecyclerView recyclerview, Context context, int ai[], AttributeSet attributeset, TypedArray typedarray, int i, int j)
    {
        recyclerview.saveAttributeDataForStyleable(context, ai, attributeset, typedarray, i, j);
    }

    public static void m(ViewPager2 viewpager2, Context context, int ai[], AttributeSet attributeset, TypedArray typedarray, int i, int j)
    {
        viewpager2.saveAttributeDataForStyleable(context, ai, attributeset, typedarray, i, j);
    }
}
