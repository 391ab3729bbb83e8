/*
 * Groups four integer study totals: watch times, unlearned, completed and learn days.
 */
package sx.common.bean.study

data class StudyStatistic(
  val totalWatchTimes: Int,
  val unLearnNum: Int,
  val completedNum: Int,
  val learnDays: Int
)
