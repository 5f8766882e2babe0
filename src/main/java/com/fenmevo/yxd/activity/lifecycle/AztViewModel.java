/*
 * Holds one observable Model value in a ViewModel so lifecycle owners can share and observe it.
 */
package com.fenmevo.yxd.activity.lifecycle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class AztViewModel extends ViewModel {
    public MutableLiveData<Model> modelData = new MutableLiveData<>();
}
