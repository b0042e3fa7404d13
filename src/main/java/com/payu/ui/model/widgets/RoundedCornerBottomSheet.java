/*
 * Shows a bottom sheet dialog whose layout id travels in the fragment arguments and whose
 * OnBottomSheetListener hears of attach, the inflated view, close and detach. newInstance stores
 * the id, but the listener is a plain field: it must be set before the sheet is shown to hear
 * attach, and a sheet the system rebuilds from its arguments has no listener and skips every
 * callback.
 */
package com.payu.ui.model.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A bottom sheet that shows one layout and hands the inflated view to its listener. Written in Java
 * so that Kotlin listeners may take the view and the sheet as nullable or non-null.
 */
public class RoundedCornerBottomSheet extends BottomSheetDialogFragment {

    private static final String ARG_LAYOUT_ID = "layoutId";

    private OnBottomSheetListener listener;

    /**
     * The public no-argument constructor lets the fragment manager recreate the sheet; the layout
     * id comes back from the arguments.
     */
    public RoundedCornerBottomSheet() {
    }

    public static RoundedCornerBottomSheet newInstance(int layoutId) {
        RoundedCornerBottomSheet sheet = new RoundedCornerBottomSheet();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, layoutId);
        sheet.setArguments(args);
        return sheet;
    }

    public static RoundedCornerBottomSheet newInstance(int layoutId, OnBottomSheetListener listener) {
        // Goes through the one-argument factory so the id lands in the arguments either way.
        RoundedCornerBottomSheet sheet = newInstance(layoutId);
        sheet.setListener(listener);
        return sheet;
    }

    public OnBottomSheetListener getListener() {
        return listener;
    }

    public void setListener(OnBottomSheetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener != null) {
            listener.bottomSheetAttach();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments or an id of 0 fall back to the superclass's view instead of inflating.
        int layoutId = getArguments() != null ? getArguments().getInt(ARG_LAYOUT_ID) : 0;
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // With attachToRoot false, adding the view to the dialog's container is left to the
        // framework.
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            // The sheet itself is passed so the listener can dismiss it, as the closed-loop wallet
            // pay button does.
            listener.getInflatedView(view, this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener.bottomSheetDetach();
        }
    }

    /** A cancel (back key, outside tap) ends here too, so the listener hears of each close once. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.handleBottomSheetClose();
        }
    }

    public interface OnBottomSheetListener {
        void getInflatedView(View view, RoundedCornerBottomSheet sheet);

        void bottomSheetAttach();

        void bottomSheetDetach();

        void handleBottomSheetClose();
    }
}
