/*
 * Inflates the error page, sets its message from the locale configuration once that arrives, and
 * closes the whole screen on any tap of the page.
 */
package com.welsavel.igniteui.appdetails.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.welsavel.igniteui.R;
import com.welsavel.igniteui.appdetails.viewmodel.AppDetailsViewModel;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * Shown in the app-details screen when there is no app to show; tapping it closes the screen.
 */
@AndroidEntryPoint
public class AppDetailsErrorFragment extends Hilt_AppDetailsErrorFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_details_error, container, false);
        TextView message = view.findViewById(R.id.fragment_app_details_error_message);
        // ViewModelProvider(this) scopes the view model to this fragment. Observing with the
        // view's lifecycle stops updates when the view is destroyed, and a null locale keeps the
        // layout's own text.
        new ViewModelProvider(this).get(AppDetailsViewModel.class).getLocale().observe(getViewLifecycleOwner(), locale -> {
            if (locale != null) {
                message.setText(locale.getResMsgGeneralError());
            }
        });
        view.setOnClickListener(v -> requireActivity().finish());
        return view;
    }
}
