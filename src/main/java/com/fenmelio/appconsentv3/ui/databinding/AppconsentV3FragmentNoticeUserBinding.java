/*
 * Binds the user notice layout, a LinearLayoutCompat root holding a close image and four text
 * views, to typed final fields. The inflate overloads load the layout and hand it to bind. Bind
 * looks up each child by ID and either returns a complete binding or throws, so no binding is
 * built with a missing child.
 */
package com.fenmelio.appconsentv3.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmelio.appconsentv3.ui.R;

public final class AppconsentV3FragmentNoticeUserBinding implements ViewBinding {
  @NonNull
  public final LinearLayoutCompat root;

  @NonNull
  public final AppCompatImageView imageClose;

  @NonNull
  public final AppCompatTextView textCopy;

  @NonNull
  public final AppCompatTextView textDescription;

  @NonNull
  public final AppCompatTextView textTitle;

  @NonNull
  public final AppCompatTextView textUuid;

  public AppconsentV3FragmentNoticeUserBinding(@NonNull LinearLayoutCompat root,
      @NonNull AppCompatImageView imageClose, @NonNull AppCompatTextView textCopy,
      @NonNull AppCompatTextView textDescription, @NonNull AppCompatTextView textTitle,
      @NonNull AppCompatTextView textUuid) {
    this.root = root;
    this.imageClose = imageClose;
    this.textCopy = textCopy;
    this.textDescription = textDescription;
    this.textTitle = textTitle;
    this.textUuid = textUuid;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return root;
  }

  @NonNull
  public static AppconsentV3FragmentNoticeUserBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup so that, after a break, it names the view that was
    // missing.
    int id;
    // Lookups run in a fixed order and stop at the first null, so only the first missing child is
    // reported; for example, if text_copy and text_uuid are both absent, the error names
    // text_copy.
    missingId: {
      id = R.id.image_close;
      AppCompatImageView imageClose = ViewBindings.findChildViewById(rootView, id);
      if (imageClose == null) {
        break missingId;
      }

      id = R.id.text_copy;
      AppCompatTextView textCopy = ViewBindings.findChildViewById(rootView, id);
      if (textCopy == null) {
        break missingId;
      }

      id = R.id.text_description;
      AppCompatTextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.text_title;
      AppCompatTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.text_uuid;
      AppCompatTextView textUuid = ViewBindings.findChildViewById(rootView, id);
      if (textUuid == null) {
        break missingId;
      }

      // This cast requires the root view itself to be a LinearLayoutCompat.
      return new AppconsentV3FragmentNoticeUserBinding((LinearLayoutCompat) rootView, imageClose,
          textCopy, textDescription, textTitle, textUuid);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static AppconsentV3FragmentNoticeUserBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppconsentV3FragmentNoticeUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.appconsent_v3_fragment_notice_user, parent, false);
    // Adding the view here after a detached inflate keeps the parent from being returned, so bind
    // always receives the layout's own root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
