// Stand-in for EasyPhotos' EasyResult (not served here): a headless Fragment that starts an activity for a result
// and receives that result, so that the album needs nothing from the host activity's onActivityResult.
package com.huantansheng.easyphotos.utils.result;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class EasyResult extends Fragment {

    private static final String TAG = "com.huantansheng.easyphotos.EasyResult";
    private static final int REQUEST_CODE = 0x0E5A;

    public interface Listener {
        void onResult(int resultCode, Intent data);
    }

    private Listener listener;

    /** The activity's EasyResult fragment, added now if it is not there yet (so calling it in onCreate prepares it). */
    public static EasyResult get(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        EasyResult fragment = (EasyResult) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new EasyResult();
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    /** Starts {@code intent}; {@code listener} gets its result (RESULT_CANCELED when nothing can handle it). */
    public void startForResult(Intent intent, Listener listener) {
        this.listener = listener;
        try {
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            deliver(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) deliver(resultCode, data);
    }

    private void deliver(int resultCode, Intent data) {
        Listener l = listener;
        listener = null;
        if (l != null) l.onResult(resultCode, data);
    }
}
