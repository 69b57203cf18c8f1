package com.welsavel.igniteui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.logger.Logger;

/**
 * A screen that needs the engine: it closes at once when the engine has not been started in this
 * process (e.g. a screen restored by the system in a process that was started for something else).
 */
public abstract class PreconditionActivity extends AppCompatActivity {

    private static final String TAG = "[PreconditionActivity] ";

    private boolean preconditionsMet;

    protected boolean arePreconditionsMet() {
        return Ignite.isInitialized();
    }

    public boolean isPreconditionsMet() {
        return preconditionsMet;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preconditionsMet = arePreconditionsMet();
        if (!preconditionsMet) {
            Logger.d(TAG + getClass().getSimpleName() + ": engine not started, closing");
            finish();
        }
    }
}
