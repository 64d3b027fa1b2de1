// Stand-in for EasyImage's MediaSource (easyphotopicker library), written for this app.
package pl.aprilapps.easyphotopicker;

public enum MediaSource {
    GALLERY,
    CAMERA_IMAGE
}
