/*
 * Builds one promotion page for the pager from the shared menu item at its position. If the item
 * is active and its image URL has the expected prefix, the page gets two things: an image loaded
 * through a Picasso instance owned by this fragment, and a button whose action opens a search
 * screen or loads a link. In every other case, and whenever building throws, an error layout is
 * shown instead. Link results are handled by PromoCallback through the PromoLoader created here.
 */
package com.evdedex.internal;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilevan.visareward.Activity.SplashScreenActivity;
import com.squareup.picasso.Picasso;
import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;

public class PromoSlideFragment extends BaseFragment {

    /**
     * Index into SplashScreenActivity.menuItems, taken from the "position" argument that
     * PromoSlidesPagerAdapter sets. It stays 0 when there are no arguments.
     */
    private int position;
    PromoLoader promoLoader;
    private Picasso picasso;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (arguments != null) {
            position = arguments.getInt("position");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.item_view_sliding, container, false);

        // The loader reports back through PromoCallback, which opens the purchase flow for the
        // loaded URI.
        promoLoader = new PromoLoader(getActivity(), new PromoCallback(this), R.drawable.concierge_loading_native, 0);


        try {
            final RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.slide_error);
            // An image is shown only when the active flag is exactly "YES" and the image URL
            // contains the fixed prefix. Both other branches show the error layout.
            if (SplashScreenActivity.menuItems.get(position).active.equals("YES")) {
                if (SplashScreenActivity.menuItems.get(position).imageUrl
                        .contains("https://images.allegraplatform.com/img/visa_rewards/Promotions/")) {

                    rl.setVisibility(View.GONE);


                    final ImageView imageView = (ImageView) rootView.findViewById(R.id.imagenSlide);

                    final Button btn = (Button) rootView.findViewById(R.id.btnUrl);

                    btn.setTypeface(AppBase.getInstance().regularTypeface);


                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Action letters are compared ignoring case: h calls
                            // showSearchFragment with 3, f with 1 and a with 4. Any other action
                            // is treated as a link. KeyboardUtils.buildNonce() is appended to it,
                            // and it is loaded while the loader's dialog is showing.
                            if (SplashScreenActivity.menuItems.get(position).action.toLowerCase().equals("h")) {
                                SlidingMenuFragment.showSearchFragment(getActivity(), 3);
                            } else if (SplashScreenActivity.menuItems.get(position).action.toLowerCase().equals("f")) {
                                SlidingMenuFragment.showSearchFragment(getActivity(), 1);
                            } else if (SplashScreenActivity.menuItems.get(position).action.toLowerCase().equals("a")) {
                                SlidingMenuFragment.showSearchFragment(getActivity(), 4);
                            } else {
                                String link = SplashScreenActivity.menuItems.get(position).action + KeyboardUtils.buildNonce();
                                promoLoader.dialog.show();
                                promoLoader.loadUrl(link);
                            }

                        }
                    });

                    final String url = SplashScreenActivity.menuItems.get(position).imageUrl;
                    Picasso.Builder builder = new Picasso.Builder(getContext());
                    // On a failed load the error layout appears and a local fallback drawable
                    // replaces the image.
                    Picasso.Listener lis = new Picasso.Listener() {
                        @Override
                        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                            rl.setVisibility(View.VISIBLE);
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.img_rental));
                        }
                    };
                    builder.listener(lis);
                    picasso = builder.build();
                    picasso.load(url).into(imageView, null);
                } else {
                    rl.setVisibility(View.VISIBLE);
                }
            } else {
                rl.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Any exception while building, for example a position outside menuItems, falls back
            // to the error layout.
            RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.slide_error);
            rl.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.imagenSlide);
        }


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Shutting down this fragment's own Picasso instance and clearing the field keeps a later
        // onDestroyView from shutting it down again.
        if (picasso != null) {
            picasso.shutdown();
            picasso = null;
        }
        super.onDestroyView();
    }


}
