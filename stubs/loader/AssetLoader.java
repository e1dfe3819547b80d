package loader;

/** Stand-in for the downloader plugin's asset loader and its config. */
public class AssetLoader {
    public final Config config = new Config();

    public static class Config {
        public String appBundlePath;
    }
}
