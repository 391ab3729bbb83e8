/*
 * Room data access for cached file records in tab_file. It inserts, deletes and looks up single
 * rows, lists all rows, filters them by course and type, and clears the table. A row whose
 * file_type is above zero counts as a video of its course.
 */
package sx.common.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import sx.common.room.bean.FileInfo

/**
 * Because put uses REPLACE, a row that clashes on a unique key is removed and the new one is
 * inserted in its place. The Long it returns is the row id, and delete returns how many rows were
 * removed.
 */
@Dao
interface FileInfoDao {

    //增加文件
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun put(fileInfo: FileInfo) : Long

    //删除文件
    @Delete
    fun delete(fileInfo: FileInfo) : Int

    //查询文件
    @Query("SELECT * FROM tab_file Where file_id = :fileId LIMIT 1")
    fun get(fileId : Int) : FileInfo?

   //查询所有
    @Query("SELECT * FROM tab_file")
    fun getAll(): List<FileInfo>

    //按课程和类型查询
    @Query("SELECT * FROM tab_file Where course_no = :courseNo and file_type = :type ")
    fun getAll(courseNo : String, type : Int): List<FileInfo>

    //查询课程下的视频
    @Query("SELECT * FROM tab_file Where file_type > 0 and course_no = :courseNo")
    fun getAllVideo(courseNo : String): List<FileInfo>

    //删除所有
    @Query("DELETE FROM tab_file")
    fun deleteAll()

}
