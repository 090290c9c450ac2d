/*
 * Hosts an EntryProxy web app inside a fragment. The first onCreateView builds a FrameLayout and
 * starts the proxy in WEBAPP mode with a WebappModeListener. It then stores both in the host
 * activity, which must be an SDK_WebApp. onPause and onResume pass the lifecycle on to the proxy.
 */
package com.test;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.EntryProxy;
import io.dcloud.feature.internal.sdk.SDK;

public class TestFragment extends Fragment {
    FrameLayout mFrameLayout;
    boolean doHardAcc = true;
    EntryProxy mEntryProxy = null;

    /** The system re-creates a restored fragment through this one. */
    public TestFragment() {
    }

    public TestFragment(EntryProxy mEntryProxy, FrameLayout frameLayout) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The proxy is set up only once per instance, and later calls return the same FrameLayout.
        if (mEntryProxy == null) {
            mFrameLayout = new FrameLayout(getActivity());
            WebappModeListener wm = new WebappModeListener(getActivity(), mFrameLayout);
            mEntryProxy = EntryProxy.init(getActivity(), wm);
            mEntryProxy.onCreate(getActivity(), savedInstanceState, SDK.IntegratedMode.WEBAPP, null);
            ((SDK_WebApp) getActivity()).mEntryProxy = mEntryProxy;
            ((SDK_WebApp) getActivity()).mFrameLayout = mFrameLayout;
        }
        return mFrameLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // This relies on onCreateView having run first; otherwise mEntryProxy is null and this
        // line throws NullPointerException.
        mEntryProxy.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        mEntryProxy.onResume(getActivity());
    }
}
