/*
 * Declares callbacks for progress, failure with an integer code, and completion.
 */
package sx.common.view.photoPicker

interface PickerCallback {
  fun onProgress(progress: Int)

  fun onFailure(errorCode: Int)

  fun onComplete()
}
