/*
 * Shows a spinner of a furniture item's available variants, or hides its container when there are
 * none. It writes the chosen variant back to the furniture and then runs a callback.
 */
package com.talrerel.osmose.android.util;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.core.utils.functions.Action0;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture;
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant;

import java.util.List;

public final class VariantSpinner {
  private VariantSpinner() {
  }

  public static void bindVariantSpinner(
      final ConfigurationViewFurniture furniture,
      final View container,
      final Spinner spinner,
      final Action0 onSelected
  ) {
    if (furniture.hasVariants()) {
      container.setVisibility(View.VISIBLE);
      // The old listener is removed before the adapter and initial selection change, so those
      // changes cannot trigger it.
      spinner.setOnItemSelectedListener(null);
      final List<FurnitureVariant> variants = furniture.availableVariants().second;
      final FurnitureVariant selected = furniture.availableVariants().first;
      final ArrayAdapter<FurnitureVariant> adapter = new ArrayAdapter<>(spinner.getContext(),
          R.layout.util_spinner_tiny, variants
      );
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spinner.setAdapter(adapter);
      // Without a selected variant the first entry is shown, and false skips the selection
      // animation.
      spinner.setSelection((selected == null) ? 0 : variants.indexOf(selected), false);
      // The new listener is attached from a later message on the spinner's queue, after the
      // adapter and the selection above are set.
      spinner.post(() -> bindSelectionListener(spinner, variants, furniture, onSelected));
    } else {
      container.setVisibility(View.GONE);
    }
  }

  private static void bindSelectionListener(
      final Spinner spinner,
      final List<FurnitureVariant> variants,
      final ConfigurationViewFurniture furniture,
      final Action0 onSelected
  ) {
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A position outside the list leaves the furniture unchanged, but the callback still runs.
        if (variants.size() > position) {
          furniture.selectVariant(variants.get(position));
        }
        onSelected.call();
      }

      @Override
      public final void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }
}
