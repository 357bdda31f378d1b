/*
 * Inflates nested_main_fragment without attaching it to the container, leaving the fragment
 * manager to add it, and has no other behaviour.
 */
package com.priretec.goods.main.mainfragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priretec.goods.R;

public class NestedMainFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nested_main_fragment, container,false);
    }
}
