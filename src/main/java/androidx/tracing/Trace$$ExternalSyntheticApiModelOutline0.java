/*
 * Static helpers that wrap single framework calls: building a job trigger URI, a keystore key spec
 * builder or touch-delegate info, reading a drawer's root insets, setting editor MIME types, and
 * saving styleable attribute data for a RecyclerView or ViewPager2. None keeps state, so they can
 * be called in any order.
 */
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

    /**
     * Empty body, so calling it has no effect.
     */
    public static void m()
    {
    }

    public static JobInfo.TriggerContentUri m(Uri uri, int flags)
    {
        // The flags pass through unchanged, for example
        // JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS.
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    public static KeyGenParameterSpec.Builder m(String keystoreAlias, int purposes)
    {
        // The purposes are a bitwise OR of KeyProperties purpose flags.
        return new KeyGenParameterSpec.Builder(keystoreAlias, purposes);
    }

    public static WindowInsets m(DrawerLayout drawerLayout)
    {
        // Returns whatever the view reports, which is null while the drawer is not attached.
        return drawerLayout.getRootWindowInsets();
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo m(Map targetMap)
    {
        // The raw Map should hold Region keys mapped to delegate View values.
        return new AccessibilityNodeInfo.TouchDelegateInfo(targetMap);
    }

    public static void m(EditorInfo editorInfo, String[] mimeTypes)
    {
        // Stores the array reference itself, so later edits to mimeTypes show through editorInfo.
        editorInfo.contentMimeTypes = mimeTypes;
    }

    public static void m$1()
    {
    }

    public static void m(RecyclerView recyclerView, Context context, int[] styleable, AttributeSet attrs, TypedArray typedArray, int defStyleAttr, int defStyleRes)
    {
        // Forwards all six arguments unchanged so the view keeps its attribute data for
        // inspection.
        recyclerView.saveAttributeDataForStyleable(context, styleable, attrs, typedArray, defStyleAttr, defStyleRes);
    }

    public static void m(ViewPager2 viewPager2, Context context, int[] styleable, AttributeSet attrs, TypedArray typedArray, int defStyleAttr, int defStyleRes)
    {
        viewPager2.saveAttributeDataForStyleable(context, styleable, attrs, typedArray, defStyleAttr, defStyleRes);
    }
}
