package T2;

/** Stand-in for the Flutter host's message codec; the stand-in messenger passes objects as they are. */
public class m {
}
