/*
 * Binds five values from a fragment-scoped IFUnitViewModel to text views. It observes with the
 * view lifecycle, so updates stop when the view is destroyed. It starts the model's polling in
 * onResume and stops it in onPause.
 */
package com.pritabex.lima.scene.ifunit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.pritabex.lima.R;
import com.pritabex.lima.scene.ifunit.viewmodel.IFUnitViewModel;

/**
 * The I/F unit screen: its values as IFUnitViewModel polls them while the screen is shown.
 */
public class IFUnitFragment extends Fragment {
    private IFUnitViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_ifunit, container, false);
        // Scoped to this fragment, so the same model survives a view recreation within it.
        viewModel = new ViewModelProvider(this).get(IFUnitViewModel.class);
        show(viewModel.getIfUnit(), v.findViewById(R.id.ifunit_info));
        show(viewModel.getGps(), v.findViewById(R.id.ifunit_gps));
        show(viewModel.getVehicle(), v.findViewById(R.id.ifunit_vehicle));
        show(viewModel.getNfc(), v.findViewById(R.id.ifunit_nfc));
        TextView odometer = v.findViewById(R.id.ifunit_odometer);
        viewModel.getOdometerState().observe(getViewLifecycleOwner(), changed ->
                odometer.setText(changed ? R.string.odometer_changed : R.string.odometer_unchanged));
        return v;
    }

    private <T> void show(LiveData<T> value, TextView view) {
        // String.valueOf shows each value through its toString, and a null value as the text
        // "null".
        value.observe(getViewLifecycleOwner(), v -> view.setText(String.valueOf(v)));
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.start();
    }

    @Override
    public void onPause() {
        // Stopped before super.onPause, so polling ends as soon as the screen leaves the
        // foreground.
        viewModel.stop();
        super.onPause();
    }
}
