package com.evdedex.internal;

final class PromoCallback implements PromoLoader.PromoLoaderCallback {
    final PromoSlideFragment q;

    PromoCallback(PromoSlideFragment fragment) {
        q = fragment;
    }

    @Override
    public void onResult(String uri) {
        // Opens the purchase flow with request code 565 for the chosen uri. getActivity() must be a
        // SlidingMenuFragment for the cast below.
        q.startActivityForResult(IntentFactory.createPurchaseIntent(q.getActivity(), PageUrlBuilder.urlFor(q.getActivity(), uri)), 565);

        if (q.getActivity() != null) {
            ((SlidingMenuFragment) q.getActivity()).popBackStack();
        }

    }

    @Override
    public void onClose() {
    }

    @Override
    public void onBack() {
        if (q.getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            q.getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
