/*
 * Shows the network dialog layout in a window with a transparent background, so only what the
 * layout itself draws is visible around its content.
 */
package com.norrovan.merchantapp.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.norrovan.merchantapp.R;

public class NetworkDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.network_dialog, container, false);

		// getDialog() is used inside onCreateView, which the dialog fragment calls after creating
		// its dialog. If the dialog has no window, the view is returned without the background
		// change.
		Window window = getDialog().getWindow();
		if (window == null) {
			return view;
		}
		//----------------------------------------------------------------------------------------------
		// REMOVE BACKGROUND COLOR
		//----------------------------------------------------------------------------------------------
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }
}
