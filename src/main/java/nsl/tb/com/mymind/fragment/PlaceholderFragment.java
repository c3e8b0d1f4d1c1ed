/*
 * Builds first-page fragments that carry their section number in the argument bundle.
 */
package nsl.tb.com.mymind.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The first page of MainActivity's sections pager.
 */
public class PlaceholderFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    public static PlaceholderFragment newInstance(int sectionNumber) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        // The framework keeps arguments set before attachment across recreation; no code here
        // reads the value back.
        fragment.setArguments(args);
        return fragment;
    }
}
