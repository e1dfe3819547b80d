package io.flutter.plugin.platform;

/** Stand-in for the Flutter host's platform views controller. */
public class PlatformViewsController {
}
