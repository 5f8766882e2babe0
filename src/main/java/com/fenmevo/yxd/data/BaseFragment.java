/*
 * Base fragment whose getrelogin reopens MainActivity with the saved fragment id and closes the
 * current activity.
 */
package com.fenmevo.yxd.data;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.fenmevo.yxd.activity.homePage.MainActivity;
import com.fenmevo.yxd.tools.SharedPreferencesTools;

public class BaseFragment extends Fragment {

    /**
     * Reads the id through the passed context; getActivity() is dereferenced, so call this only
     * while the fragment is attached.
     */
    public void getrelogin(Context mainActivity){
        String frgId = SharedPreferencesTools.getFrgId(mainActivity);
        Intent intent = new Intent(mainActivity, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("frgId",frgId);
        startActivity(intent);
        getActivity().finish();
    }
}
