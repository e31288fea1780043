// Stand-in for the EasyImage library's DefaultCallback (EasyImage is not served here; see
// EasyImage): what handleActivityResult reports to. A cancelled pick is not reported.
package pl.aprilapps.easyphotopicker;

import java.io.File;

public abstract class DefaultCallback {
    public abstract void onImagePickerError(Exception e, EasyImage.ImageSource source, int type);

    public abstract void onImagePicked(File imageFile, EasyImage.ImageSource source, int type);
}
