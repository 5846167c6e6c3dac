package com.evdedex.internal;

final class PromoCallback implements PromoLoader.PromoLoaderCallback {
    final PromoSlideFragment q;

    PromoCallback(PromoSlideFragment fragment) {
        q = fragment;
    }

    @Override
    public void onPromoSelected(String uri) {
        // Opens the purchase flow with request code 565 for the chosen uri. getActivity() must be a
        // SlidingMenuFragment for the cast below.
        q.a(IntentFactory.createPurchaseIntent(q.m(), PageUrlBuilder.urlFor(q.m(), uri)), 565);

        if (q.m() != null) {
            ((SlidingMenuFragment) q.m()).popBackStack();
        }

    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void onBackRequested() {
        if (q.m().e().e() > 1) {
            q.m().e().d();
        }
    }
}
