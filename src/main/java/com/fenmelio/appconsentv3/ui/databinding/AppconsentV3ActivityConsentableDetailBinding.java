/*
 * Binds the layout of the consentable detail screen: a LinearLayout root that holds one
 * RecyclerView. bind looks the RecyclerView up by id and fails with a NullPointerException that
 * names the missing id. The inflate overloads inflate the layout and then bind it.
 */
package com.fenmelio.appconsentv3.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmelio.appconsentv3.ui.R;

public final class AppconsentV3ActivityConsentableDetailBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final RecyclerView recyclerConsentableDetail;

  public AppconsentV3ActivityConsentableDetailBinding(@NonNull LinearLayout root,
      @NonNull RecyclerView recyclerConsentableDetail) {
    this.root = root;
    this.recyclerConsentableDetail = recyclerConsentableDetail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static AppconsentV3ActivityConsentableDetailBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labelled block is the only way to reach the throw below, and a found
    // view returns from inside the block.
    missingId: {
      id = R.id.recycler_consentable_detail;
      RecyclerView recyclerConsentableDetail = ViewBindings.findChildViewById(rootView, id);
      if (recyclerConsentableDetail == null) {
        break missingId;
      }

      // The root is cast without a check, so a root view that is not a LinearLayout throws
      // ClassCastException.
      return new AppconsentV3ActivityConsentableDetailBinding((LinearLayout) rootView,
          recyclerConsentableDetail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static AppconsentV3ActivityConsentableDetailBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppconsentV3ActivityConsentableDetailBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout's own root, then
    // attaches it by hand. attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.appconsent_v3_activity_consentable_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
