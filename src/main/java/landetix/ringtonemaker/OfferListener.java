/*
 * Lets FullAd report what became of the offer it showed back to whoever opened it.
 */
package landetix.ringtonemaker;

/**
 * What FullAd reports of the offer it shows, each call with its "page" extra.
 */
public interface OfferListener {
    void onOfferClicked(String page);

    void onOfferDismissed(String page);
}
