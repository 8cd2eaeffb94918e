/*
 * Keeps one shared record of a parent fragment and the content fragment shown in its
 * R.id.frame_layout, and switches that content in and out with slide animations.
 * setContentFragment adds or shows the content, hides the parent's other children and stores both
 * fragments. hideContentFragment then hides the stored content, so it relies on setContentFragment
 * having run first. showDialog shows a single-button notice and, when it is dismissed, asks a
 * MainActivity host to show its bottom navigation.
 */
package com.melvolin.fintech.manager;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.List;

public class FragmentTransactionManager {
    public final static String TAG = FragmentTransactionManager.class.getSimpleName();

    /**
     * Created eagerly when the class loads. Every caller shares the same two fragment fields, so
     * the last setContentFragment call decides what hideContentFragment hides.
     */
    private static final FragmentTransactionManager instance = new FragmentTransactionManager();

    private Fragment parentFragment;
    private Fragment contentFragment;

    public static FragmentTransactionManager getInstance() {
        return instance;
    }

    public Fragment getParentFragment() {
        return parentFragment;
    }

    public Fragment getContentFragment() {
        return contentFragment;
    }

    /**
     * Makes contentFragment the only visible child of parentFragment, adding it to R.id.frame_layout
     * on first use and re-showing it afterwards. Both fragments are remembered for
     * hideContentFragment.
     */
    public void setContentFragment(Fragment parentFragment, Fragment contentFragment) {
        this.contentFragment = contentFragment;
        this.parentFragment = parentFragment;

        FragmentManager fragmentManager = parentFragment.getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The same slide-up animation is used for both entering and exiting views in this
        // transaction.
        fragmentTransaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_up);

        if (!contentFragment.isAdded()) {
            fragmentTransaction.add(R.id.frame_layout, contentFragment);
        } else {
            fragmentTransaction.show(contentFragment);
        }

        // Hides every other child, so at most one content fragment is visible. The list is read
        // before commit, so contentFragment may not be in it yet, hence the identity check.
        List<Fragment> list = fragmentManager.getFragments();
        if (list != null) {
            for (Fragment fragment : list) {
                if (fragment != contentFragment) {
                    fragmentTransaction.hide(fragment);
                }
            }
        }

        // Allowing state loss lets the switch happen even after the host's state was saved, but
        // the change may then not survive a state restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showDialog(Fragment fragment) {
        // The empty string is passed as the title, and the icon and notice text are fixed.
        WidgetUtil.showSingleButtonDialog(fragment.getActivity(),
                R.drawable.ic_under_construct,
                "",
                "Ops... \nMaaf halaman ini sedang dalam pengembangan\n silahkan kembali lagi nanti :)",
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        // The activity is read again at click time, so a detached fragment yields
                        // null and the instanceof check skips the call.
                        if (fragment.getActivity() instanceof MainActivity) {
                            ((MainActivity) fragment.getActivity()).showBottomNavigation();
                        }
                    }
                });
    }

    /**
     * Throws a NullPointerException if setContentFragment was never called, because parentFragment
     * is still null.
     */
    public void hideContentFragment() {
        FragmentManager fragmentManager = parentFragment.getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_bottom, R.anim.slide_bottom);
        fragmentTransaction.hide(contentFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
