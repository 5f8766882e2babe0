/*
 * Fragment base that forwards getrelogin to its host activity, which must be a BaseActivity.
 */
package com.fenmevo.yxd.activity.homePage;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.fenmevo.yxd.activity.BaseActivity;

public class BaseFrg extends Fragment {


    public void getrelogin(Context context){
        ((BaseActivity) getActivity()).getrelogin(context);
    }
}
