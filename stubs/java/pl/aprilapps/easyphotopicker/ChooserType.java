// Stand-in for EasyImage's ChooserType (easyphotopicker library), written for this app.
package pl.aprilapps.easyphotopicker;

public enum ChooserType {
    GALLERY,
    CAMERA_AND_GALLERY
}
