package source;

/** Stand-in for the media player's media period id. */
public class Item {
    public Object uid;
    public boolean ad;

    public boolean isAd() {
        return ad;
    }
}
