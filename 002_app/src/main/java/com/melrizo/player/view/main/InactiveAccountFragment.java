/*
 * A fragment that only inflates the inactive-account layout, without attaching it to the container
 * itself, and has no behaviour of its own.
 */
package com.melrizo.player.view.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import core.R;

/**
 * Shown instead of content while the device's account is inactive.
 */
public class InactiveAccountFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inactive_account, container, false);
    }
}
