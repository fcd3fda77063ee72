package com.fentalor.stock.module.trade.hold.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** Whether the trade pages show amounts (true) or mask them; shared by one screen's pages. */
public class AssetsStateModel extends ViewModel {

    private final MutableLiveData<Boolean> state = new MutableLiveData<>(true);

    public LiveData<Boolean> getStateLiveData() {
        return state;
    }

    public void toggle() {
        state.setValue(!Boolean.TRUE.equals(state.getValue()));
    }
}
