package com.welsavel.ignitefolder;

import android.content.Context;

import com.welsavel.ignitefolder.model.TrackingInfo;

/**
 * The app's side of the smart-folder module: FolderContentHelper calls it when the folders
 * should start. The app's implementation (igniteui SmartFolderContentImpl) requests the folder
 * content from the backend and receives the answers.
 */
public abstract class FolderContentHelperImplBase {
    /**
     * The folder module starts: request its content, tagged with the tracking info.
     */
    public abstract void onFolderModuleStart(Context context, TrackingInfo trackingInfo);
}
