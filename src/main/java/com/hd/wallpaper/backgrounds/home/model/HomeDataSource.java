package com.hd.wallpaper.backgrounds.home.model;

import android.arch.lifecycle.LiveData;

import java.util.List;

/**
 * The entries of the home screen, by the values that NewHomePresenter.onEntryClick handles.
 */
public interface HomeDataSource {

    LiveData<List<Integer>> getEntries();
}
