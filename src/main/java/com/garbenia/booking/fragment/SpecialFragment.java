package com.garbenia.booking.fragment;

import android.support.v4.app.Fragment;

/**
 * The special-offers tab. MainActivity keeps a field for it but shows no such tab.
 */
public class SpecialFragment extends Fragment {
}
