/*
 * Shows one page of a numbered intro: the page number in the arguments bundle picks a layout
 * resource by name, which is looked up at runtime and inflated.
 */
package com.nortedor.software.ggm.Intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FragIntro extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no arguments set, the fragment falls back to page 1.
        int ind = 1;
        if (getArguments() != null) {
            ind = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        // Verificando o id do layout baseado na página atual
        // layouts tem o nome fragment_intro1, fragment_intro2 etc.

        int id = getResources().getIdentifier("fragment_intro" + ind, "layout", getContext().getPackageName());
        return inflater.inflate(id, container, false);
    }

    /**
     * Returns a new FragIntro carrying the page number and leaves the receiver unchanged, so
     * callers must use the returned fragment.
     */
    public FragIntro newInstance(int sectionNumber) {
        FragIntro fragment = new FragIntro();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

}
