/*
 * Binds the by-vendor tab layout, keeping its RelativeLayout root and the RecyclerView inside it
 * as final fields. Callers either inflate the layout through one of the inflate overloads, both of
 * which end in bind, or pass an already inflated view straight to bind.
 */
package com.fenmelio.appconsentv3.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmelio.appconsentv3.ui.R;

public final class AppconsentV3FragmentDisplayByVendorTabBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final RecyclerView recyclerVendors;

  public AppconsentV3FragmentDisplayByVendorTabBinding(@NonNull RelativeLayout root,
      @NonNull RecyclerView recyclerVendors) {
    this.root = root;
    this.recyclerVendors = recyclerVendors;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static AppconsentV3FragmentDisplayByVendorTabBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup jump to one shared error path, with id still holding
    // the ID that was not found.
    missingId: {
      id = R.id.recycler_vendors;
      RecyclerView recyclerVendors = ViewBindings.findChildViewById(rootView, id);
      if (recyclerVendors == null) {
        break missingId;
      }

      // The root view must itself be a RelativeLayout, or this cast throws ClassCastException.
      return new AppconsentV3FragmentDisplayByVendorTabBinding((RelativeLayout) rootView,
          recyclerVendors);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static AppconsentV3FragmentDisplayByVendorTabBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppconsentV3FragmentDisplayByVendorTabBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for that parent
    // without adding the view yet; attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.appconsent_v3_fragment_display_by_vendor_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
