/*
 * Binds the vendor lit header item layout, a ConstraintLayout root holding a RejectButtonView and
 * a header text view. inflate loads the layout and delegates to bind, which throws a
 * NullPointerException naming the first absent child instead of returning a partial binding.
 */
package com.fenmelio.appconsentv3.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmelio.appconsentv3.ui.R;
import com.fenmelio.appconsentv3.ui.view.RejectButtonView;

public final class AppconsentV3ItemConsentableDetailVendorLitHeaderBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final RejectButtonView rejectButton;

  @NonNull
  public final AppCompatTextView textVendorLitHeader;

  public AppconsentV3ItemConsentableDetailVendorLitHeaderBinding(@NonNull ConstraintLayout root,
      @NonNull RejectButtonView rejectButton, @NonNull AppCompatTextView textVendorLitHeader) {
    this.root = root;
    this.rejectButton = rejectButton;
    this.textVendorLitHeader = textVendorLitHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static AppconsentV3ItemConsentableDetailVendorLitHeaderBinding bind(
      @NonNull View rootView) {
    // Holds the ID currently being looked up, so the shared error path after the block can name
    // it.
    int id;
    missingId: {
      // reject_button is checked first, so if both children are missing, the error names
      // reject_button.
      id = R.id.reject_button;
      RejectButtonView rejectButton = ViewBindings.findChildViewById(rootView, id);
      if (rejectButton == null) {
        break missingId;
      }

      id = R.id.text_vendor_lit_header;
      AppCompatTextView textVendorLitHeader = ViewBindings.findChildViewById(rootView, id);
      if (textVendorLitHeader == null) {
        break missingId;
      }

      // The root view itself must be a ConstraintLayout for this cast to succeed.
      return new AppconsentV3ItemConsentableDetailVendorLitHeaderBinding((ConstraintLayout) rootView,
          rejectButton, textVendorLitHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static AppconsentV3ItemConsentableDetailVendorLitHeaderBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the caller must add the returned root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppconsentV3ItemConsentableDetailVendorLitHeaderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.appconsent_v3_item_consentable_detail_vendor_lit_header, parent, false);
    // Attaching happens by hand after inflation; a true flag with a null parent throws when
    // addView is called.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
