/*
 * Builds the wizard page: newInstance stores the session id and list type in the arguments.
 * onViewCreated hands the host activity to IntegrationController and, on first creation only, puts
 * into the container an AppListFragment built from the configured options and those arguments.
 * onDestroyView takes the activity back.
 */
package com.welsavel.igniteui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welsavel.igniteui.R;
import com.welsavel.igniteui.fragment.applist.mvvm.AppListFragment;
import com.welsavel.igniteui.integration.IntegrationController;
import com.welsavel.igniteui.list.AppListOptions;
import com.welsavel.igniteui.view.util.AppListHelper;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * The app's wizard page inside another app's screen (a setup wizard that embeds it): it gives the
 * host activity to the integration side, which reports the wizard's outcome to it, and shows the
 * recommended-apps list of the given session and list type.
 */
@AndroidEntryPoint
public class IgniteWizardFragment extends Hilt_IgniteWizardFragment {

    private static final String ARG_SESSION_ID = "argIgniteWizardSessionId";
    private static final String ARG_LIST_TYPE = "argIgniteWizardListType";

    /**
     * onViewCreated reads these keys back; a null sessionId is stored as null and passed on as
     * null.
     */
    public static IgniteWizardFragment newInstance(String sessionId, int listType) {
        Bundle args = new Bundle();
        args.putString(ARG_SESSION_ID, sessionId);
        args.putInt(ARG_LIST_TYPE, listType);
        IgniteWizardFragment fragment = new IgniteWizardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ignite_wizard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on each view creation, so after recreation the controller gets the new activity.
        IntegrationController.getInstance(requireContext()).setActivity(requireActivity());
        // On recreation the child fragment manager restores the list itself; replacing it again
        // would throw away its restored state.
        if (savedInstanceState == null) {
            // With no arguments, the list gets a null session id and list type 0.
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            AppListOptions options = AppListHelper.getInstance(requireContext()).getConfiguredAppListOptions();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.ignite_wizard_container, AppListFragment.Companion.newInstance(options,
                            args.getString(ARG_SESSION_ID), args.getInt(ARG_LIST_TYPE)))
                    .commit();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, pairing with the call in onViewCreated, so the controller no
        // longer holds this activity once the view is gone.
        IntegrationController.getInstance(requireContext()).setActivity(null);
        super.onDestroyView();
    }
}
