/*
 * Reads the home entry values once, at construction, from an integer-array resource and exposes
 * them as LiveData that is not changed afterwards.
 */
package com.hd.wallpaper.backgrounds.home.model;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.colorfulwallpaper.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home entries from the integer-array resource home_entries.
 */
public class HomeDataSourceImpl implements HomeDataSource {

    private final MutableLiveData<List<Integer>> entries = new MutableLiveData<>();

    public HomeDataSourceImpl(Context context) {
        List<Integer> list = new ArrayList<>();
        for (int entry : context.getResources().getIntArray(R.array.home_entries)) {
            list.add(entry);
        }
        // setValue must run on the main thread, so this object must be built there.
        entries.setValue(list);
    }

    @Override
    public LiveData<List<Integer>> getEntries() {
        return entries;
    }
}
