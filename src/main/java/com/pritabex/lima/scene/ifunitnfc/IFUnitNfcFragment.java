/*
 * Shows one TextView holding the NFC value from IFUnitNfcViewModel, and rewrites its text each
 * time the view model publishes a new value.
 */
package com.pritabex.lima.scene.ifunitnfc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pritabex.lima.scene.ifunitnfc.viewmodel.IFUnitNfcViewModel;

/**
 * The NFC screen: the I/F unit's NFC value as IFUnitNfcViewModel polls it.
 */
public class IFUnitNfcFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView nfc = new TextView(inflater.getContext());
        // The view model belongs to the fragment, so it outlives this view. Observing with the
        // view's lifecycle owner ends the updates when the view goes away. String.valueOf turns a
        // null value into the text "null" and does not throw.
        new ViewModelProvider(this).get(IFUnitNfcViewModel.class).getNfc()
                .observe(getViewLifecycleOwner(), value -> nfc.setText(String.valueOf(value)));
        return nfc;
    }
}
