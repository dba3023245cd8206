/*
 * Bottom sheet dialog whose only content is the frg_bottomsheet_filter_albaran layout, inflated
 * when the view is created.
 */
package com.dorsatix.albaranesplus.MenuFlotante;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorsatix.albaranesplus.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetFragment_FiltroAlbaran extends BottomSheetDialogFragment{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves the container unattached, because the fragment framework attaches
        // the returned view itself.
        return inflater.inflate(R.layout.frg_bottomsheet_filter_albaran, container, false);
    }


}
