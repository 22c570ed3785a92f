package app.client;

/** Marks a call that may create ConnectionOptions. */
final class AccessMarker {
}
