/*
 * Callbacks through which OfferLoader tells a screen how its in-house offer is doing: loaded,
 * images ready, seen, clicked, taken or left.
 */
package landetix.ringtonemaker;

/**
 * What OfferLoader reports of an in-house offer, each call with the offer's category.
 */
public interface CustomAdListener {
    void onCustomAdLoaded(String categoryId);

    void onCustomAdImpression(String categoryId);

    void onImagesLoaded(String categoryId);

    void onCustomAdClicked(String categoryId);

    void onBackWithoutClick(String categoryId);

    void onAppInstallCall(String categoryId);
}
