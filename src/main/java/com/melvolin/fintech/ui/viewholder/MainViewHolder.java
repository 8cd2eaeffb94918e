/*
 * Hosts the home menu grid: the constructor builds a HomeAdapter and lays it out as a four-column
 * grid, and addMenu fills it. Taps from the adapter are dispatched by content type.
 * HEKSA_INSURANCE and MOBILECOM open an external page, in WebviewActivity or through an
 * ACTION_VIEW intent as remote config decides. Every other type starts a fragment over the home
 * screen. The Fragment given to the constructor must already have an activity, and the fallback
 * branch casts it to MainHomeFragment.
 */
package com.melvolin.fintech.ui.viewholder;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.OnTransactionClickListener;
import com.melvolin.fintech.manager.FragmentHomeManager;
import com.melvolin.fintech.manager.ProductManager;
import com.melvolin.fintech.manager.RemoteConfigManager;
import com.melvolin.fintech.network.response.ListServiceResponse;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.activity.WebviewActivity;
import com.melvolin.fintech.ui.adapter.HomeAdapter;
import com.melvolin.fintech.ui.fragment.MainHomeFragment;
import com.melvolin.fintech.ui.helper.Temp;
import com.melvolin.fintech.ui.helper.TypeContent;
import com.melvolin.fintech.util.DigestUtil;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.RecyclerUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class MainViewHolder extends RecyclerView.ViewHolder {

    // Shared AES key and signing secret for the Mobilcom link (16 bytes)
    private static final String AES_SECRET = "YOUR_SECRET_KEY!";

    public ProductManager productManager = ProductManager.getInstance();
    public HomeAdapter adapter;
    public RecyclerView recyclerView;
    public Fragment fragment;

    public MainViewHolder(@NonNull View itemView, Fragment fragment) {
        super(itemView);
        this.fragment = fragment;
        setupView();
    }

    public void setupView() {
        adapter = new HomeAdapter(fragment.getActivity());

        adapter.setListener(new OnTransactionClickListener() {
            @Override
            public void onItemClick(View v, int position, TypeContent data) {
                // Both external branches act only when the hosting activity is a MainActivity; in
                // any other host the tap does nothing.
                if (data == TypeContent.HEKSA_INSURANCE) {
                    if (fragment.getActivity() instanceof MainActivity) {
                        String url = RemoteConfigManager.getInstance().get("url_heksa_insurance");
                        Intent intent;
                        // The value of open_heksa_insurance picks the viewer: "webview" in any
                        // letter case keeps the page inside the app, and any other value hands the
                        // URL to whichever app handles ACTION_VIEW.
                        if (RemoteConfigManager.getInstance().get("open_heksa_insurance").equalsIgnoreCase("webview")) {
                            intent = WebviewActivity.createIntent(fragment.getActivity(), "HEKSA INSURANCE", url);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                        }
                        fragment.getActivity().startActivity(intent);
                    }
                } else if (data == TypeContent.MOBILECOM) {
                    if (fragment.getActivity() instanceof MainActivity) {
                        String link;
                        // The payload is JSON built by string concatenation, putting the values of
                        // PropertyUtil.getFullname and getPosVA under the keys nama and norek; the
                        // same string is later encrypted and hashed.
                        String query = "{\"nama\":\"" + PropertyUtil.getFullname() + "\",\"norek\":\"" + PropertyUtil.getPosVA() + "\"}";
                        String enc = "";
                        try {
                            byte[] bytesOfMessage = query.getBytes();
                            Log.d("[aes] plain", query);

                            String key_secret = AES_SECRET;
                            Log.d("[aes] secret length", "" + key_secret.getBytes().length);
                            SecretKey key = new SecretKeySpec(key_secret.getBytes(), "AES");
                            Cipher cipher = Cipher.getInstance("AES");
                            cipher.init(Cipher.ENCRYPT_MODE, key);
                            // Base64.DEFAULT wraps its output with line breaks every 76 characters
                            // and adds one at the end. The URLEncoder.encode call below turns
                            // those into %0A, and turns +, / and = into %2B, %2F and %3D.
                            String result = Base64.encodeToString(cipher.doFinal(bytesOfMessage), Base64.DEFAULT);
                            Log.d("[aes] enc", result);

                            enc = URLEncoder.encode(result, "utf-8");
                        } catch (Exception e) {
                            Log.d("[aes] error", "" + e.getMessage());
                            e.printStackTrace();
                        }
                        // The digest covers "GET;", the secret, ";" and the plain JSON, not the
                        // ciphertext, so the value of s depends on exactly this order and these
                        // separators.
                        String sign = DigestUtil.generateSHA256("GET;" + AES_SECRET + ";" + query);
                        link = RemoteConfigManager.getInstance().get("url_mobilcom") + "?q=" + enc + "&s=" + sign;
                        Log.d("[aes] link", link);

                        Intent intent;
                        if (RemoteConfigManager.getInstance().get("open_mobilcom").equalsIgnoreCase("webview")) {
                            intent = WebviewActivity.createIntent(fragment.getActivity(), "Pospay Agen", link);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(link));
                        }
                        fragment.getActivity().startActivity(intent);
                    }
                } else {
                    if (fragment.getActivity() instanceof MainActivity) {
                        ((MainActivity) fragment.getActivity()).hideBottomNavigation();
                    }
                    // Temp's menuType and title are written before startFragment runs, so anything
                    // that reads them while the fragment starts sees the values for the tapped
                    // tile.
                    Temp.menuType = adapter.getItemPosition(position).menuType;
                    Temp.title = adapter.getItemPosition(position).title;
                    FragmentHomeManager.getInstance().startFragment(fragment, data);
                    ((MainHomeFragment)fragment).frameLayout.setVisibility(View.VISIBLE);
                }

            }
        });


        recyclerView = itemView.findViewById(R.id.recyclerview);
        // The grid layout is set before the adapter is attached. Nested scrolling is turned off so
        // this inner list does not scroll on its own and the enclosing scroll container handles
        // the scroll.
        RecyclerUtil.recyclerGrid(recyclerView, 4);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    public void addMenu(ArrayList<ListServiceResponse.Service> data) {
        adapter.addItem(data);
    }
}
