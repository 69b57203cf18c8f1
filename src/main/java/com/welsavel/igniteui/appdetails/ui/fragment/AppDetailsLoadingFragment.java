package com.welsavel.igniteui.appdetails.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsavel.igniteui.R;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * Shown in the app-details screen until its texts (the locale configuration) are there.
 */
@AndroidEntryPoint
public class AppDetailsLoadingFragment extends Hilt_AppDetailsLoadingFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_details_loading, container, false);
    }
}
