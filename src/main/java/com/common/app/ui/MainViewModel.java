package com.common.app.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.common.app.api.session.UserManager;

public class MainViewModel extends ViewModel {

    private MutableLiveData<Boolean> liveData;

    public LiveData<Boolean> getStateLiveData() {
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            refresh();
        }
        return liveData;
    }

    public void refresh() {
        if (liveData != null) {
            liveData.setValue(UserManager.getInstance().isLoggedIn());
        }
    }

}
