/*
 * Base activity that hooks Hilt injection and saved-state handling into the activity lifecycle.
 * Both constructors register a listener, so inject runs once the activity first gets a context,
 * and the injected flag stops any second run. The component manager is built lazily with
 * double-checked locking and then serves as the source of generatedComponent and the saved-state
 * holder. onCreate sets up the SavedStateHandleHolder after the superclass call, and onDestroy
 * clears it.
 */
package com.welsavel.igniteui.newdynamic;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_DynamicOptOutDialogActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
    /**
     * Volatile so that a manager published inside the lock is seen in full by threads that read it
     * without the lock.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();

    /**
     * Set before the injector call, so a repeated context callback or a direct call to inject does
     * nothing.
     */
    private boolean injected = false;

    private SavedStateHandleHolder savedStateHandleHolder;

    public Hilt_DynamicOptOutDialogActivity() {
        _initHiltInternal();
    }

    public Hilt_DynamicOptOutDialogActivity(int contentLayoutId) {
        super(contentLayoutId);
        _initHiltInternal();
    }

    /**
     * Injection is tied to context availability, so fields are filled before onCreate code in
     * subclasses that runs after the superclass call.
     */
    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * Wraps the default factory so Hilt view models for this activity are built by Hilt, with the
     * superclass factory as the fallback.
     */
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public void inject() {
        if (!injected) {
            injected = true;
            ((DynamicOptOutDialogActivity_GeneratedInjector) this.generatedComponent()).injectDynamicOptOutDialogActivity(UnsafeCasts.unsafeCast(this));
        }
    }

    /**
     * The superclass call comes first, so initSavedStateHandleHolder runs when the default
     * creation extras are ready.
     */
    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSavedStateHandleHolder();
    }

    /**
     * The null check covers an application that is not a GeneratedComponentManager, where the
     * holder is never set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (savedStateHandleHolder != null) savedStateHandleHolder.clear();
    }

    /**
     * Extras are set only while the holder reports itself invalid, so a holder kept across
     * recreation keeps its earlier extras.
     */
    private void initSavedStateHandleHolder() {
        if (getApplication() instanceof GeneratedComponentManager) {
            this.savedStateHandleHolder = componentManager().getSavedStateHandleHolder();

            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    /**
     * Checks once without the lock for speed and once inside it, so only one
     * ActivityComponentManager is ever created for this activity.
     */
    @Override
    public final ActivityComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }
}
