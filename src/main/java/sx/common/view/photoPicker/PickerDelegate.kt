/*
 * Lets a host pick an image from documents or capture one with the camera, after a permission
 * request, and crops it to a square JPEG with UCrop. Three launchers are registered at
 * construction through ContextDelegate. Their results chain from onDocumentPicked or
 * onTakePictureResult into startCrop, then to onCropResult, which hands the output URI and its
 * file path to the result lambda. cameraUri carries the capture target from openCamera to the
 * camera result. Because launchers are registered at construction, the delegate has to be built
 * before the host reaches STARTED.
 */
package sx.common.view.photoPicker

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import app.base.ext.createPictureUri
import app.base.ext.getCachePath
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.util.FileUtils
import java.io.File
import sx.common.ext.confirmDialog

class PickerDelegate(val contextDelegate: ContextDelegate, private val result: (Uri, String) -> Unit) {

  private var cameraUri :Uri? = null

  /**
   * A 1:1 ratio with an 800×800 cap means every crop comes out square and at most 800 pixels per
   * side.
   */
  private val cropOptions: UCrop.Options = UCrop.Options().apply{
    setCompressionFormat(Bitmap.CompressFormat.JPEG)
    setHideBottomControls(true)
    withAspectRatio(1f, 1f)
    withMaxResultSize(800, 800)
  }

  private var openDocumentLauncher =
    contextDelegate.registerForResult(contract = ActivityResultContracts.OpenDocument()) {
      onDocumentPicked(it)
    }

  private val takePictureLauncher =

    contextDelegate.registerForResult(ActivityResultContracts.TakePicture()) {
      onTakePictureResult(it)
    }

  private val cropLauncher = contextDelegate.registerForResult(
    ActivityResultContracts.StartActivityForResult()
  ) {
    onCropResult(it)
  }

  private fun onDocumentPicked(uri: Uri?) {
    uri?.also {
      startCrop(it)
    }
  }

  private fun onTakePictureResult(success: Boolean) {
    if (success) {
      // On success, the file the camera wrote into cameraUri is cropped. On cancel or failure, the
      // URI is dropped.
      cameraUri?.also { startCrop(it) }
    } else {
      cameraUri = null
    }
  }

  private fun startCrop(uri: Uri) {
    // mkdir creates only the last directory level, so the cache parent must already exist.
    val path = File(contextDelegate.context.getCachePath("image"))

    if (!path.exists()) {
      path.mkdir()
    }

    // A millisecond timestamp gives each crop its own file name in the shared cache folder.
    val detinationUri = Uri.fromFile(
      File(path, "${System.currentTimeMillis()}.jpg")
    )
    val iet=UCrop
      .of(uri, detinationUri)
      .withOptions(cropOptions)
      .getCropIntent(
        contextDelegate.context
      )

    cropLauncher?.launch(iet)
  }

  private fun onCropResult(result: ActivityResult) {
    // Cancelling or a UCrop error leaves the result lambda uncalled, and the host gets no signal.
    if (result.resultCode == Activity.RESULT_OK) {
      result.data?.let { intent ->
        UCrop.getOutput(intent)?.let { resultUri ->
          val filePath = FileUtils.getPath(contextDelegate.context, resultUri)
          this.result.invoke(resultUri, filePath)
        }
      }
    }
  }

  fun pickImage() {
    XXPermissions
      .with(contextDelegate.context)
      .permission(Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE)
      .request(object : OnPermissionCallback{
        override fun onDenied(list: List<String?>?, z: Boolean) {
         // Shows a confirm dialog, tied to the host's lifecycle, asking the user to enable the
         // needed permissions.
         contextDelegate.context.confirmDialog(contextDelegate.lifecycleOwner,"我们需要相关权限，才能实现功能，请开启应用的相关权限。").show()
        }

        override fun onGranted(list: List<String?>?, z: Boolean) {
          if(z) {
            // The picker only opens when z is true; otherwise the denial dialog is shown instead.
            openDocumentLauncher?.launch(arrayOf("image/*"))
          }
          else{
            onDenied(null,false)
          }
        }
      })
  }

  fun openCamera() {
    XXPermissions
      .with(contextDelegate.context)
      .permission(Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE)
      .request(object : OnPermissionCallback {
        override fun onDenied(list: List<String?>?, z: Boolean) {
          contextDelegate.context.confirmDialog(contextDelegate.lifecycleOwner,"我们需要相关权限，才能实现功能，请开启应用的相关权限。").show()
        }

        override fun onGranted(list: List<String?>?, z: Boolean) {
          if(z) {
            // Each capture gets a fresh timestamped URI. If no camera activity resolves, cameraUri
            // stays set but no capture starts.
            cameraUri = contextDelegate.context.createPictureUri("${System.currentTimeMillis()}.jpg")
            cameraUri?.also {
              contextDelegate.context.launchCameraIfAvailable(it) {
                takePictureLauncher?.launch(it)
              }
            }
          }
          else{
            onDenied(null,false)
          }
        }

      })
  }

  /**
   * Call when the host is finished; launches made after unregistering are no longer valid.
   */
  fun unregisterLaunchers() {
    openDocumentLauncher?.unregister()
    cropLauncher?.unregister()
    takePictureLauncher?.unregister()
  }
}
