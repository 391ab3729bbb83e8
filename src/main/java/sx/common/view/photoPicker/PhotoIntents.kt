/*
 * Helpers for the picker: one runs an action with a URI only if some installed activity handles
 * image capture, the other exposes UCrop's intent builder.
 */
package sx.common.view.photoPicker

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.yalantis.ucrop.UCrop

@Suppress("DEPRECATION")
internal fun Context.launchCameraIfAvailable(uri: Uri, action: (Uri) -> Unit) {
  val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

  // With no camera app resolved, the action is skipped silently and nothing is reported.
  if (packageManager?.resolveActivity(takePictureIntent, 0) != null) {
    action.invoke(uri)
  }
}

internal fun UCrop.getCropIntent(context: Context): Intent = getIntent(context)
