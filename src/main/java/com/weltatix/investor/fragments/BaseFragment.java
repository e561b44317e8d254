package com.weltatix.investor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.weltatix.investor.App;

/**
 * BaseFragment is base fragment class that is used all of the app fragments and provides base method for them.
 *
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Set only when the host context implements FragmentInteractionListener. While it is null,
     * every delegating method below does nothing.
     */
    private FragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, so a recreated fragment is tracked again under its simple class
        // name.
        App.trackScreen(getClass().getSimpleName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) context;
        } else {
            mListener = null;
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach(), so late network callbacks see isFragmentVisible() as
        // false.
        mListener = null;
        super.onDetach();
    }

    /**
     * Controls the activity attachment. Not attached during onDetach.
     *
     * @return {@code boolean} activity is attached or not
     */
    public boolean isFragmentVisible() {
        // Also false while attached to a host that does not implement the listener. It reports
        // listener presence, not actual visibility.
        return mListener != null;
    }

    /**
     * Sets the object downloaded.
     *
     * @param type the type of data object
     */
    public void setObjectDownloaded(String type) {
        if (mListener != null) mListener.setDownloadedData(type);
    }

    /**
     * Checks if data exists
     *
     * @param type the type of data object
     * @return {@code boolean} data exist or not
     */
    public boolean isObjectDownloaded(String type) {
        // With no listener this reports false, so callers download again rather than use the
        // cache.
        if (mListener != null) return mListener.isDataDownloaded(type);
        return false;
    }

    /**
     * Back to Home Page
     */
    public void backToHomePage() {
        if (mListener != null) mListener.returnToHomePage();
    }

    /**
     * Open fragment.
     *
     * @param fragment the open fragment
     */
    public void setFragment(Fragment fragment, String key) {
        if (mListener != null) mListener.openFragment(fragment, key);
    }

    /**
     * Open fragment.
     * @param fragment the open fragment
     */
    public void setFragmentWithBackButton(Fragment fragment, Fragment currentFragment, String key) {
        if (mListener!=null)
            mListener.openFragmentWithBackButton(fragment, currentFragment, key);
    }

    public void setUpperFragment() {
        if (mListener!=null)
            mListener.showUpperFragment();
    }

    public interface FragmentInteractionListener {
        /**
         * Used for setting object is downloaded
         *
         * @param type the type of object
         */
        void setDownloadedData(String type);

        /**
         * Checks if data was downloaded.
         *
         * @param type the type of object
         * @return {@code boolean} data was downloaded or not
         */
        boolean isDataDownloaded(String type);

        /**
         * calls when user wants to back
         */
        void returnToHomePage();

        /**
         * Open fragment.
         *
         * @param fragment the open fragment
         */
        void openFragment(Fragment fragment, String key);

        /**
         * Open fragment.
         * @param fragment the open fragment
         */
        void openFragmentWithBackButton(Fragment fragment, Fragment currentFragment, String key);

        void showUpperFragment();

        /**
         * Closes or opens menu
         */
        void closeOrOpenMenu();

    }

    public void openOrCloseMenu(){
        if (mListener != null){
            mListener.closeOrOpenMenu();
        }
    }
}
