package nsl.tb.com.mymind.fragment;

import android.support.v4.app.Fragment;

/**
 * The second page of MainActivity's sections pager.
 */
public class FragmentDouble extends Fragment {
}
