/*
 * Shows one home-screen transaction screen at a time inside a parent fragment. startFragment maps
 * a TypeContent to a fragment built from the title and menu type held in Temp, then passes it to
 * setContentFragment. That method adds or shows the fragment in frame_layout through the parent's
 * child FragmentManager and hides every other child. It also records the parent and content
 * fragments, which hideContentFragment reuses later, so a fragment must be shown before
 * hideContentFragment is called. A content type with no mapping gets an under-construction dialog
 * instead.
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
import com.melvolin.fintech.ui.fragment.TrxBPJSFragment;
import com.melvolin.fintech.ui.fragment.TrxDonationFragment;
import com.melvolin.fintech.ui.fragment.TrxEcommerceFragment;
import com.melvolin.fintech.ui.fragment.TrxGasFragment;
import com.melvolin.fintech.ui.fragment.TrxGasPrepaidFragment;
import com.melvolin.fintech.ui.fragment.TrxInsuranceFragment;
import com.melvolin.fintech.ui.fragment.TrxInsurancePrepaidFragment;
import com.melvolin.fintech.ui.fragment.TrxMultiFinanceFragment;
import com.melvolin.fintech.ui.fragment.TrxPLNPostpaidFragment;
import com.melvolin.fintech.ui.fragment.TrxPLNPrepaidFragment;
import com.melvolin.fintech.ui.fragment.TrxPdamFragment;
import com.melvolin.fintech.ui.fragment.TrxPhoneDataFragment;
import com.melvolin.fintech.ui.fragment.TrxPhonePostpaidFragment;
import com.melvolin.fintech.ui.fragment.TrxPhonePrepaidFragment;
import com.melvolin.fintech.ui.fragment.TrxTVPostpaidFragment;
import com.melvolin.fintech.ui.fragment.TrxTVPrepaidFragment;
import com.melvolin.fintech.ui.fragment.TrxTaxFragment;
import com.melvolin.fintech.ui.fragment.TrxTelkomPayFragment;
import com.melvolin.fintech.ui.fragment.TrxTicketFragment;
import com.melvolin.fintech.ui.fragment.TrxVoucherFragment;
import com.melvolin.fintech.ui.fragment.cashgiro.FormWithdrawGiroFragment;
import com.melvolin.fintech.ui.fragment.cashin.CashLessGiroFragment;
import com.melvolin.fintech.ui.fragment.cashout.TrxCashoutFragment;
import com.melvolin.fintech.ui.fragment.kurlog.KurlogHomeFragment;
import com.melvolin.fintech.ui.helper.Temp;
import com.melvolin.fintech.ui.helper.TypeContent;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.List;

public class FragmentHomeManager {
    public static final String TAG = FragmentHomeManager.class.getSimpleName();
    /**
     * Eager shared instance; its public constructor still allows other instances, each with its
     * own recorded fragments.
     */
    private static final FragmentHomeManager instance = new FragmentHomeManager();
    /**
     * The content fragment most recently shown; null until setContentFragment runs.
     */
    private Fragment contentFragment;
    /**
     * The parent whose child FragmentManager holds the content; hideContentFragment needs it to be
     * non-null.
     */
    private Fragment parentFragment;

    public static FragmentHomeManager getInstance() {
        return instance;
    }

    public FragmentHomeManager() {
    }

    public Fragment getParentFragment() {
        return this.parentFragment;
    }

    public Fragment getContentFragment() {
        return this.contentFragment;
    }

    /**
     * Temp.title, and Temp.menuType for some types, are read at call time, so callers must set
     * them first. Example: PDAM builds TrxPdamFragment from both values, while VOUCHER uses only
     * the title. Types not listed fall through to the dialog.
     */
    public void startFragment(Fragment parentFragment, TypeContent typeContent) {
        if (typeContent == TypeContent.PHONE_PREPAID) {
            setContentFragment(parentFragment, TrxPhonePrepaidFragment.getInstance(Temp.title));
        } else if (typeContent == TypeContent.PHONE_POSTPAID) {
            setContentFragment(parentFragment, TrxPhonePostpaidFragment.getInstance(Temp.title));
        } else if (typeContent == TypeContent.PLN_PREPAID) {
            setContentFragment(parentFragment, TrxPLNPrepaidFragment.newInstance(Temp.title, Temp.menuType));
        } else if (typeContent == TypeContent.PLN_POSTPAID) {
            setContentFragment(parentFragment, TrxPLNPostpaidFragment.newInstance(Temp.title, Temp.menuType));
        } else if (typeContent == TypeContent.PHONE_DATA) {
            setContentFragment(parentFragment, TrxPhoneDataFragment.getInstance(Temp.title));
        } else if (typeContent == TypeContent.MULTI_FINANCE) {
            setContentFragment(parentFragment, TrxMultiFinanceFragment.getInstance(Temp.title, Temp.menuType));
        } else if (typeContent == TypeContent.TELKOM_PAY) {
            setContentFragment(parentFragment, TrxTelkomPayFragment.newInstance(Temp.title, Temp.menuType));
        } else if (typeContent == TypeContent.PDAM) {
            setContentFragment(parentFragment, TrxPdamFragment.getInstance(Temp.title, Temp.menuType));
        } else if (typeContent == TypeContent.TV_POSTPAID) {
            setContentFragment(parentFragment, TrxTVPostpaidFragment.getInstance(Temp.title, Temp.menuType));
        } else if (typeContent == TypeContent.TV_PREPAID) {
            setContentFragment(parentFragment, TrxTVPrepaidFragment.getInstance(Temp.title));
        } else if (typeContent == TypeContent.BPJS) {
            setContentFragment(parentFragment, TrxBPJSFragment.newInstance(Temp.title, Temp.menuType));
        } else if (typeContent == TypeContent.TAX) {
            setContentFragment(parentFragment, TrxTaxFragment.getInstance(Temp.title, Temp.menuType));
        } else if (typeContent == TypeContent.E_COMMERCE) {
            setContentFragment(parentFragment, TrxEcommerceFragment.newInstance(Temp.title, Temp.menuType));
        } else if (typeContent == TypeContent.INSURANCE) {
            setContentFragment(parentFragment, TrxInsuranceFragment.getInstance(Temp.title, Temp.menuType));
        } else if (typeContent == TypeContent.INSURANCE_PREPAID) {
            setContentFragment(parentFragment, TrxInsurancePrepaidFragment.getInstance(Temp.title));
        } else if (typeContent == TypeContent.TICKET) {
            setContentFragment(parentFragment, TrxTicketFragment.getInstance(Temp.title, Temp.menuType));
        } else if (typeContent == TypeContent.VOUCHER) {
            setContentFragment(parentFragment, TrxVoucherFragment.getInstance(Temp.title));
        } else if (typeContent == TypeContent.GAS_PREPAID) {
            setContentFragment(parentFragment, TrxGasPrepaidFragment.newInstance(Temp.title, Temp.menuType));
        } else if (typeContent == TypeContent.GAS) {
            setContentFragment(parentFragment, TrxGasFragment.getInstance(Temp.title, Temp.menuType));
        } else if (typeContent == TypeContent.DONATION) {
            setContentFragment(parentFragment, TrxDonationFragment.getInstance(Temp.title, Temp.menuType));
        } else if (typeContent == TypeContent.CASH_OUT) {
            setContentFragment(parentFragment, FormWithdrawGiroFragment.getInstance(Temp.title, Temp.menuType));
        } else if (typeContent == TypeContent.CASH_IN) {
            setContentFragment(parentFragment, CashLessGiroFragment.getInstance(Temp.title, Temp.menuType));
        } else if (typeContent == TypeContent.REMITANSI) {
            setContentFragment(parentFragment, TrxCashoutFragment.getInstance(Temp.title, Temp.menuType));
        } else if (typeContent == TypeContent.KURIR_LOGISTIK){
            setContentFragment(parentFragment, KurlogHomeFragment.getInstance(Temp.title));
        } else {
            showDialog(parentFragment);
        }
    }

    /**
     * The fields are set before the transaction is built, so they change even when the transaction
     * is later dropped by state loss.
     */
    public void setContentFragment(Fragment parentFragment, Fragment contentFragment) {
        this.contentFragment = contentFragment;
        this.parentFragment = parentFragment;
        FragmentManager parentFragmentManager = parentFragment.getChildFragmentManager();
        FragmentTransaction ft = parentFragmentManager.beginTransaction();
        // The same slide_up animation is used for both enter and exit.
        ft.setCustomAnimations(R.anim.slide_up, R.anim.slide_up);
        // On the first show the fragment is added to frame_layout; after that the attached
        // instance is only un-hidden, which keeps its state.
        if (!contentFragment.isAdded()) {
            ft.add(R.id.frame_layout, contentFragment);
        } else {
            ft.show(contentFragment);
        }
        // This list reflects committed transactions only, so a fragment added just above is not in
        // it yet; the != check handles a content fragment that is already attached.
        List<Fragment> fragments = parentFragmentManager.getFragments();
        if (fragments!= null){
            for (Fragment f : fragments) {
                if (f != contentFragment) {
                    ft.hide(f);
                }
            }
        }
        // The commit is allowed after onSaveInstanceState, so the change can be lost if the
        // activity is later restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Both fields start null, so calling this before any setContentFragment throws a
     * NullPointerException.
     */
    public void hideContentFragment(){
        FragmentTransaction ft = this.parentFragment.getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_bottom, R.anim.slide_bottom);
        ft.hide(contentFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows a single-button under-construction dialog for content types that have no screen yet.
     */
    public void showDialog(final Fragment parent) {
        WidgetUtil.showSingleButtonDialog(parent.getActivity(), R.drawable.ic_under_construct,
                "",
                "Ops... \nMaaf halaman ini sedang dalam pengembangan\n silahkan kembali lagi nanti :)",
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        // getActivity() returns null once the fragment is detached, and the
                        // instanceof check then fails, so the click only dismisses the dialog. Any
                        // other host activity also just dismisses it.
                        if (parent.getActivity() instanceof MainActivity){
                            ((MainActivity)parent.getActivity()).showBottomNavigation();
                        }
                    }
                });
    }
}
