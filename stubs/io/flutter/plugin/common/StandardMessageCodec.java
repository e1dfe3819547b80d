package io.flutter.plugin.common;

/** Stand-in for the Flutter host's message codec; the stand-in messenger passes objects as they are. */
public class StandardMessageCodec {
}
