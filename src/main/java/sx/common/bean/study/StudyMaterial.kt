/*
 * Describes a course file; its decoded URL, path, download state and progress can change.
 */
package sx.common.bean.study

data class StudyMaterial(
  val id: Int,
  val courseNo: String,
  val fileName: String,
  val fileUrl: String,
  var decodeUrl: String? = null,
  var path: String? = null,
  var downloadState: Int = 0,
  var progress: Int = 0
)
