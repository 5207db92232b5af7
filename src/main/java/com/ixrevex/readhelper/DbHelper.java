/*
 * Stores an e-reader's local data in one SQLite database through Android's SQLiteOpenHelper. The
 * shelf table bookfav holds both online books, matched by bookid, and local files, matched by
 * bookfile, next to tables for bookmarks, cached books and chapters, catalogs and per-book
 * download counts. Callers normally share one helper from Instance. Each method gets the database
 * from the helper, runs its own query or write, and closes any cursor it reads, except the cursor
 * getShelfFolder returns. Row-to-object copying is kept in fillShelfEntity, fillChapter and
 * getBookMarkList, so a column added to a table must also be mapped there.
 */
package com.ixrevex.readhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrevex.entities.BookMarkEntity;
import com.ixrevex.entities.IBookEntity;
import com.ixrevex.entities.IChapterEntity;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ShelfEntity;
import com.ixrevex.utils.MyUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Shared helper created lazily by Instance; the public constructor can still build separate
     * helpers beside it.
     */
    private static DbHelper instance;
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file to decide
     * between onCreate and onUpgrade.
     */
    private final static int DATABASE_VERSION = 1;
    private final static String DATABASE_NAME = "shuchudb";
    /**
     * Context passed to ReadSettingEntity when the tables are first created; through Instance it
     * is the application context.
     */
    Context mContext;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Synchronized so two threads calling it at once cannot each build a helper. It wraps the
     * application context, so the singleton does not keep an Activity alive after the Activity
     * ends.
     */
    public synchronized static DbHelper Instance(Context context) {
        if (instance == null)
            instance = new DbHelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file does not exist yet. Chapter rows keep their previous
        // and next chapter ids as text, which is why findFristChapter compares previouschapterid
        // with the string "0".
        String sql = "CREATE TABLE [ichapter] ( " +
                " [id]  INT primary key NOT NULL, "
                + " [chaptername] NVARCHAR(50) NOT NULL, "
                + " [bookid] INT NOT NULL, "
                + " [isvipchapter] INT, "
                + " [categoryid] INT, "
                + " [previouschapterid] NVARCHAR, "
                + " [nextchapterid] NVARCHAR, "
                + " [chaptercategoryname] NVARCHAR, "
                + " [nobooking] INT DEFAULT 0);";
        db.execSQL(sql);

        sql = "CREATE TABLE [ibook] ("
                + "[id] int primary key NOT NULL, "
                + "[name] CHAR NOT NULL, "
                + "[author] CHAR, "
                + " [information] CHAR, "
                + "[categoryid] INT, "
                + " [isfinished] CHAR, "
                + " [imageurl] CHAR,"
                + " [categoryname] CHAR,"
                + " [sitebookid] int,"
                + "[showviped] int DEFAULT 0);";
        db.execSQL(sql);

        // bookfav is the shelf. Online books fill bookid, local files fill bookfile, and filetype
        // 1 rows act as folders whose children point at them through parentid. Dates go into
        // readdate as fixed-width "yyyy-MM-dd HH:mm:ss" text, so sorting by readdate as a string
        // sorts by time.
        sql = "CREATE TABLE [bookfav] ("
                + "[id] integer primary key autoincrement, "
                + "  [bookname] NVARCHAR, "
                + "[bookfile] NVARCHAR, "
                + "[bookid] INT, "
                + "[chapterid] INT, "
                + "[pos] INT , "
                + "[readdate] DATETIME, "
                + "[chaptername] NVARCHAR, "
                + " [progress] FLOAT, "
                + "[imageurl] NVARCHAR, "
                + "[filetype] INT DEFAULT 0, "
                + "[encoding] NCHAR,"
                + "[shelfmod] INT DEFAULT 0,"
                + "[parentid] INT DEFAULT 0,"
                + "[bookstatus] int DEFAULT 0,"
                + "[newchapterid] int  DEFAULT 0,"
                + "[shownewstatus] int DEFAULT 0, "
                + "[showviped] int DEFAULT 0, "
                + "[downloadfinish] int DEFAULT 0, "
                + "[author] NVARCHAR);";
        db.execSQL(sql);

        sql = "CREATE TABLE [bookmark] ("
                + "[id]  integer primary key autoincrement, "
                + "[markname] NVARCHAR, "
                + "[bookmd5] CHAR, "
                + "[pos] INT, "
                + "[chapterid] INT, "
                + "[info] NVARCHAR, "
                + "[progress] FLOAT, "
                + "[filepath] NVARCHAR, "
                + " [bookid] INT, "
                + "[addtime] DATETIME);";
        db.execSQL(sql);

        sql = "CREATE TABLE [app_advice] ( " +
                " [ID] integer primary key,"
                + " [Addtime] DATETIME," +
                " [AdviceContent] NVARCHAR );";
        db.execSQL(sql);

        // One catalog text per book file, with bookfile as the key, so setBookCatelog can
        // overwrite through replace.
        sql = "CREATE TABLE [bookcatelog] ( " +
                " [bookfile] NVARCHAR primary key," +
                " [catelogcontent] NVARCHAR );";
        db.execSQL(sql);
        // Download progress per online book: totalnum and nownum are written by setDownload, and
        // finish is written by setDownloadStatus.
        sql = "CREATE TABLE [booklocal] ( " +
                " [bookid] INT primary key," +
                " [totalnum] INT DEFAULT 0," +
                " [nownum] INT DEFAULT 0," +
                " [finish] INT DEFAULT 0," +
                " [bookname] NVARCHAR );";
        db.execSQL(sql);
        // Runs after every table exists, with the stored context and a true flag.
        new ReadSettingEntity(mContext,true);

    }

    /**
     * Called only when DATABASE_VERSION is raised above the version stored on the device; its body
     * changes no tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

    }

    /**
     * replace inserts a new row or swaps out the row that has the same bookfile key, so at most
     * one catalog exists per file. It returns the new row id, or -1 if the write fails.
     */
    public long setBookCatelog(String bookfile,String catalogJsonString){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bookfile", bookfile);
        cv.put("catelogcontent", catalogJsonString);
        return db.replace("bookcatelog", null, cv);
    }

    /**
     * Returns null when no catalog was stored for this file.
     */
    public String getBookCatelog(String bookfile){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select catelogcontent from bookcatelog where bookfile = ?",
                new String[] { bookfile });
        String ret = null;
        if(cursor.moveToNext()){
            ret = cursor.getString(0);
        }
        cursor.close();
        return ret;
    }

    /**
     * The entity's add time must be set, since it is formatted into the same text pattern that
     * getBookMarkList parses back. Insert returns the new mark id, or -1 on failure.
     */
    public long insertBookMark(BookMarkEntity entity) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("markname", entity.getMarkName());
        cv.put("bookmd5", entity.getBookmd5());
        cv.put("info", entity.getInfo());
        cv.put("pos", entity.getPos());
        cv.put("progress", entity.getProgress());
        cv.put("filepath", entity.getFilepath());
        cv.put("bookid", entity.getBookid());
        cv.put("chapterid", entity.getChapterid());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
        cv.put("addtime", dateFormat.format(entity.getAddtime()));
        return db.insert("bookmark", null, cv);
    }

    /**
     * 添加下载文件
     * @return
     */
    public long setDownload(int bookid,int totalnum, int nownum,String bookname) {
        // This is an upsert by bookid. A first call for book 5 updates 0 rows and then inserts,
        // returning the new row id. A later call for book 5 updates 1 row and returns 1. The
        // finish column is never put here, so an update keeps it and an insert starts it at 0.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bookid", bookid);
        cv.put("totalnum", totalnum);
        cv.put("nownum", nownum);
        cv.put("bookname", bookname);
        long row =  db.update("booklocal", cv, "bookid=?",
                new String[] { Integer.toString(bookid) });
        if (row == 0) {
            row = db.insert("booklocal", null, cv);
        }
        return row;
    }

    /**
     * 设置下载完成
     * @param bookid  书籍ID
     * @param downloadStatus 是否下载完成
     */
    public void setDownloadStatus(int bookid,int downloadStatus){
        // Updates only a row that setDownload already created; for an unknown bookid no row
        // changes.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("finish", downloadStatus);
        db.update("booklocal", cv, "bookid=?",
                new String[] { Integer.toString(bookid) });
    }

    /**
     * 获取在线书籍标签
     * @param bookid
     * @param chapterid
     * @return
     */
    public List<BookMarkEntity> getBookMarkListOnlineBook(int bookid,int chapterid){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        // A positive chapterid narrows the result to marks in that chapter. A value of 0 or less
        // returns every mark of the book.
        if(chapterid>0){
            cursor = db.rawQuery(
                    "select * from bookmark where bookid=?  and chapterid =?",
                    new String[] { Integer.toString(bookid),Integer.toString(chapterid)});
        }else
            cursor = db.rawQuery(
                "select * from bookmark where bookid=?" ,
                new String[] { Integer.toString(bookid)});
        return getBookMarkList(cursor);
    }

    /**
     * 获取本地书籍标签
     * @param filePath
     * @param bookmd5
     * @return
     */
    public List<BookMarkEntity> getBookMarkListLocalBook(String filePath,String bookmd5){
        SQLiteDatabase db = getReadableDatabase();
        // Rows are matched on filepath only.
        Cursor cursor = db.rawQuery(
                "select * from bookmark where filepath=? ",
                new String[] { filePath });
        return getBookMarkList(cursor);
    }

    /**
     * 删除书签
     * @param bookid
     * @param markId
     * @return
     */
    public int deleteBookMark(int  markId,int bookid) {
        SQLiteDatabase db = getWritableDatabase();
        // The two ids pick different scopes. With bookid 0 only the mark whose id equals markId is
        // removed. With any other bookid every mark of that book is removed and markId is ignored,
        // for example deleteBookMark(9, 3) clears all marks of book 3.
        if(bookid==0){
           return db.delete("bookmark", "id=?", new String[] { Integer.toString(markId)});
        }else
            return db.delete("bookmark", "bookid=?", new String[] {Integer.toString(bookid)});

    }


    /**
     * Copies every row of the cursor into a new list, which is empty when the cursor has no rows,
     * and always closes the cursor. A mark whose addtime text fails to parse is still added, just
     * without an add time.
     */
    private List<BookMarkEntity> getBookMarkList(Cursor cursor){
        List<BookMarkEntity> list = new ArrayList<BookMarkEntity>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                BookMarkEntity entity = new BookMarkEntity();
                entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
                entity.setBookid(cursor.getInt(cursor.getColumnIndex("bookid")));
                entity.setPos(cursor.getInt(cursor.getColumnIndex("pos")));
                entity.setChapterid(cursor.getInt(cursor.getColumnIndex("chapterid")));
                entity.setProgress(cursor.getFloat(cursor.getColumnIndex("progress")));
                entity.setBookmd5(cursor.getString(cursor.getColumnIndex("bookmd5")));
                entity.setMarkName(cursor.getString(cursor.getColumnIndex("markname")));
                entity.setInfo(cursor.getString(cursor.getColumnIndex("info")));
                entity.setFilepath(cursor.getString(cursor.getColumnIndex("filepath")));
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.SIMPLIFIED_CHINESE);
                Date d;
                try {
                    d = df.parse(cursor.getString(cursor
                            .getColumnIndex("addtime")));
                    entity.setAddtime(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                list.add(entity);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * 添加在线阅读文件
     * @return
     */
    public long setBookShelf(int bookid, String author, String bookName, int chapterid , int pos, String chaptername,String imageurl, float progress, Date readdate,boolean needAdd) {
        // Writes the reading position of an online book, matched by bookid. The result is the
        // shelf id of the existing row after an update, the new id after an insert when needAdd is
        // true, or 0 when the book is not on the shelf and needAdd is false.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bookid", bookid);
        // Author is only written when given, so a null here keeps the author already stored on an
        // existing row.
        if(author!=null)
            cv.put("author", author);
        // SQLite column names are case-insensitive, so "bookName" writes the bookname column.
        cv.put("bookName", bookName);
        cv.put("chapterid", chapterid);
        cv.put("pos", pos);
        cv.put("chaptername", chaptername);
        cv.put("imageurl", imageurl);
        cv.put("progress", progress);
        cv.put("encoding", "utf-8");
        cv.put("filetype", 0);
        cv.put("parentid", 0);
        cv.put("shownewstatus", 0);
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
        cv.put("readdate", dateFormat.format(readdate));
        // Update first, then insert only on a miss. Several rows with the same bookid would all be
        // updated, and then the id of the first one is returned.
        long row = db.update("bookfav", cv, "bookid=?",
                new String[] { Integer.toString(bookid) });
        if (row == 0 && needAdd) {
            row = db.insert("bookfav", null, cv);
        }else if(row>0){
          // After an update, db.update returned a row count, so the row is read back to return its
          // shelf id instead.
          ShelfEntity shelfEntity=getBookShelf(bookid);
            row = shelfEntity.getId();
        }else
            row = 0;
        return row;
    }
    /**
     * Matches local books by bookfile and returns the number of rows changed, 0 when the file is
     * not on the shelf.
     */
    public long updateBookImageurl(String bookfile,String imageurl){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("imageurl", imageurl);
        return db.update("bookfav", cv, "bookfile=?",new String[] { bookfile});
    }

    /**
     * 设置书籍编码
     * @param bookfile
     * @param encoding
     * @return
     */
    public long setBookEncoding(String bookfile,String encoding){
        // Same matching as updateBookImageurl. The stored encoding is what fillShelfEntity returns
        // through getEncoding.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("encoding", encoding);
        return db.update("bookfav", cv, "bookfile=?",new String[] { bookfile});
    }
    /**
     * 添加本地文件书籍到书架
     *
     * @param bookfile
     *            文件名
     * @param chapterid
     *            最后阅读章节ID
     * @param pos
     *            阅读最后位置
     * @param progress
     *            最后阅读进度
     * @param readdate
     *            阅读时间
     * @return
     */
    public long setBookShelf(String bookfile,String bookName, int chapterid , int pos, float progress,
                             Date readdate) {
        // Upsert for a local file keyed by bookfile. It always sets shelfmod to 1, which
        // getBookShelf(String) requires, so the read-back after an update finds the row that was
        // just written and returns its id. A first call inserts and returns the new row id
        // instead.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bookfile", bookfile);
        cv.put("pos", pos);
        cv.put("chapterid", chapterid);
        cv.put("bookName", bookName);
        cv.put("progress", progress);
        cv.put("shelfmod", 1);
        cv.put("filetype", 0);
        cv.put("shownewstatus", 0);
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
        cv.put("readdate", dateFormat.format(readdate));
        long row = db.update("bookfav", cv, "bookfile=?",
                new String[] { bookfile });
        if (row == 0) {
            row = db.insert("bookfav", null, cv);
        }else
            row = getBookShelf(bookfile).getId();
        return row;
    }

    /**
     * Returns the first shelf row for this bookid, or null when the book is not on the shelf.
     */
    public ShelfEntity getBookShelf(int bookid) {

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from bookfav where bookid=?",
                new String[] { Integer.toString(bookid) });
        ShelfEntity entity=null;
        if (cursor.moveToFirst()) {
            entity = fillShelfEntity(cursor);
        }
        cursor.close();
        return entity;
    }

    /**
     * 检查书籍
     * @return
     */
    public String getBookShelfNeedUpdate(){
        String ret="";
        SQLiteDatabase db = getReadableDatabase();
        // Books that updateBookShelfNeedUpdate marked with a non-zero status drop out of this
        // list, and so do books already flagged with shownewstatus until
        // updateBookShelfClearNeedUpdate resets the flag.
        Cursor cursor = db.rawQuery("select bookid from bookfav where bookstatus=0 and shownewstatus=0",null);
        boolean isFirst=false;
        // The result is a comma-separated list with no trailing comma, such as "12,40,77", and an
        // empty string when no book matches. It lists only books whose status is 0 and that have
        // no pending new-chapter flag; a local file book has no bookid and is left out.
        while (cursor.moveToNext()){
            if (cursor.isNull(0))
                continue;
            if(!isFirst){
                isFirst=true;
            }else
                ret+=",";
            ret+=cursor.getString(0);
        }
        cursor.close();
        return  ret;
    }

    /**
     * 更新书籍更新状态
     * @param bookId
     * @param statusOver
     * @param lastCId
     */
    public void updateBookShelfNeedUpdate(int bookId,int statusOver,int lastCId){
        // Saves the checked status and the latest chapter id for an online book, and raises the
        // new-chapter flag when the latest chapter moved forward.
        SQLiteDatabase db = getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bookstatus",statusOver);
        cv.put("newchapterid",lastCId);
        //如果 当前最后的章节ID小于这次更新
        if(statusOver==0){
            ShelfEntity bookFav = getBookShelf(bookId);
            if(bookFav!=null && bookFav.getNewChapterId()!=0 && bookFav.getNewChapterId()<lastCId){
                cv.put("shownewstatus",1);
            }
        }
        db.update("bookfav",cv,"bookid=?",new String[]{Integer.toString(bookId)});
    }

    /**
     * 清除更新提示
     * @param bookId
     */
    public void updateBookShelfClearNeedUpdate(int bookId){
        // Only resets the flag; bookstatus and newchapterid stay as they are, so the next check
        // compares against the last recorded chapter.
        SQLiteDatabase db = getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("shownewstatus",0);
        db.update("bookfav",cv,"bookid=?",new String[]{Integer.toString(bookId)});
    }

    /**
     * 把书籍加到书架
     * @param id
     * @return
     */
    public long updateShelfMod(int id) {
        // The id is matched against bookid, not against the shelf row id. It returns the number of
        // rows changed.
        SQLiteDatabase db = getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("shelfmod", 1);
        return db.update("bookfav", cv, "bookid=?",
                new String[] { Integer.toString(id) });

    }

    /**
     * 获取本地书籍的书架数据
     * @param bookfile
     * @return
     */
    public ShelfEntity getBookShelf(String bookfile) {

        // Only rows with shelfmod 1 are returned, so a file row stored without that mark reads as
        // absent and yields null.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from bookfav where bookfile=? and shelfmod =1",
                new String[] { bookfile });
        ShelfEntity entity = null;
        if (cursor.moveToFirst()) {
            entity = fillShelfEntity(cursor);
        }
        cursor.close();
        return entity;
    }

    /**
     * 删除书架数据
     *
     * @param bookname
     * @return
     */
    public int deleteShelfBook(int bookid, String bookname) {
        // A positive bookid removes the online book's rows. Otherwise rows are matched by name,
        // which removes every shelf row sharing that name.
        if (bookid > 0) {
            return deleteShelfBook(bookid);
        } else {
            SQLiteDatabase db = getReadableDatabase();
            return db.delete("bookfav", "bookname=?", new String[] { bookname });
        }
    }

    /**
     * 删除书架数据
     * @return
     */
    public int deleteShelfBook(String bookfile) {
        // Returns the number of removed rows, 0 when the file was not on the shelf.
        SQLiteDatabase db = getReadableDatabase();
        return db
                .delete("bookfav", "bookfile=?", new String[] { bookfile });

    }

    public int deleteShelfBook(int bookid) {
        SQLiteDatabase db = getReadableDatabase();
        return db.delete("bookfav", "bookid=?", new String[] { Integer.toString(bookid) });
    }

    /**
     * Removes a folder and its contents. Rows whose parentid equals id go first, then the row
     * itself. The return value counts only the folder row, so it is 1 or 0.
     */
    public int deleteShelf(int id) {
        SQLiteDatabase db = getReadableDatabase();
        db.delete("bookfav", "parentid=?", new String[] { Integer.toString(id)});
        return db.delete("bookfav", "id=?", new String[] { Integer.toString(id) });
    }

    /**
     * An empty where clause gives a delete with no WHERE, which empties the whole shelf table and
     * returns how many rows were removed.
     */
    public int deleteShelfBook() {
        SQLiteDatabase db = getReadableDatabase();
        return db
                .delete("bookfav", "", null);
    }

    /**
     * 获取本地所有书籍数据
     *
     * @return ArrayList<String>
     */
    public ArrayList<String> getLocalBookFileString() {
        // Returns the file path of every shelf row that has one, in table order, including folders
        // that store a path.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select bookfile from bookfav where bookfile is not null", null);
        ArrayList<String> list = new ArrayList<String>();
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    /**
     * 获取书籍阅读记录
     *
     * @param type
     *            0为读过的，1为收藏的，2为本地书
     * @return
     */
    public List<ShelfEntity> getHistory(int type) {
        // type 0 gives books with progress or any online book, type 1 gives online books only, and
        // type 2 gives local files with progress. Each list is newest read first. Only these three
        // values select a query.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        switch (type) {
            case 0:
                cursor = db.rawQuery(
                        "select * from bookfav where (progress > 0 or bookid >0)  order by readdate desc",
                        null);
                break;
            case 1:
                cursor = db.rawQuery(
                        "select * from bookfav where (bookid >0)  order by readdate desc",
                        null);
                break;
            case 2:
                cursor = db.rawQuery(
                        "select * from bookfav where (progress > 0 and bookfile is not null)  order by readdate desc",
                        null);
            default:
                break;
        }
        List<ShelfEntity> list = new ArrayList<ShelfEntity>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ShelfEntity entity = fillShelfEntity(cursor);
                list.add(entity);
            }
        }
        cursor.close();
        return list;
    }

    /**
     *
     * @return 返回文件夹的游标
     */
    public Cursor getShelfFolder() {
        // The cursor is returned open and the caller owns closing it. rowid is renamed to _id
        // because Android's CursorAdapter needs a column with that name.
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery("select rowid _id,* from bookfav where filetype = 1", null);
    }

    /**
     * type 1 gives local files that are not folders, type 2 gives folders, type 0 gives online
     * books, -2 gives rows marked on the shelf, and any other value gives every row. Unlike
     * getHistory this returns null rather than an empty list when nothing matches.
     */
    public List<ShelfEntity> getShelfListByTypa( int type) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        switch (type){
            case 1:
                cursor =db.rawQuery("select * from bookfav where  bookfile is not null and filetype = 0",null);
                break;
            case 2:
                cursor = db.rawQuery("select * from bookfav where filetype = 1",null);
                break;
            case 0:
                cursor = db.rawQuery("select * from bookfav where bookid >0",null);
                break;
            case -2:
                cursor = db.rawQuery("select * from bookfav where shelfmod = 1",null);
                break;
            default:
                cursor = db.rawQuery("select * from bookfav",null);
        }
        List<ShelfEntity> list=null;
        if (cursor.getCount() > 0) {
            list = new ArrayList<ShelfEntity>();
            while (cursor.moveToNext()) {
                ShelfEntity entity = fillShelfEntity(cursor);
                list.add(entity);
            }
        }
        cursor.close();
        return list;
    }

    public List<ShelfEntity> getShelfListByKeyword( String keyword) {
        // The keyword is wrapped in % for a substring match, so "ring" finds "The Ring Road". A %
        // or _ inside the keyword also acts as a wildcard, and a null keyword becomes the text
        // "%null%". Returns null when nothing matches.
        String sqlString = "%"+keyword+"%";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("bookfav", new String[]{"*"}, "bookname like ?",new String[]{sqlString}, null, null,null);
        List<ShelfEntity> list=null;
        if (cursor.getCount() > 0) {
            list = new ArrayList<ShelfEntity>();
            while (cursor.moveToNext()) {
                ShelfEntity entity = fillShelfEntity(cursor);
                list.add(entity);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * 获取收藏书籍列表
     *
     * @return
     */
    public List<ShelfEntity> getShelfListFav() {
        // parentid 0 keeps only top-level entries, so books inside folders are left out. Returns
        // an empty list, not null, when nothing matches.
        Cursor cursor = getReadableDatabase().rawQuery("select * from bookfav where  parentid=0 order by readdate desc", null);

        List<ShelfEntity> list = new ArrayList<ShelfEntity>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ShelfEntity entity = fillShelfEntity(cursor);
                list.add(entity);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * 获取缓存没有结束的书籍
     * @return
     */
    public List<ShelfEntity> getShelfAndUncache(){
        // Top-level rows whose downloadfinish is still 0, which setDownLoadFinish changes. Returns
        // null when there are none.
        Cursor cursor =getReadableDatabase().rawQuery("select * from bookfav where  parentid = 0 and downloadfinish = 0", null);

        List<ShelfEntity> list=null;
        if (cursor.getCount() > 0) {
            list = new ArrayList<ShelfEntity>();
            while (cursor.moveToNext()) {
                ShelfEntity entity = fillShelfEntity(cursor);
                list.add(entity);
            }
        }
        cursor.close();
        return list;
    }


    public ShelfEntity getlastReadShelfEntity(){
        // filetype 0 leaves folders out; ordering by readdate text and taking one row gives the
        // most recently read book, or null when there is none.
        Cursor cursor =getReadableDatabase().rawQuery("select * from bookfav where filetype = 0 order by readdate desc Limit 1", null);

        ShelfEntity entity = null;
        if (cursor.moveToNext()) {
            entity = fillShelfEntity(cursor);
        }
        cursor.close();
        return entity;
    }



    /**
     * Reads the row the cursor is on and does not move or close the cursor; callers handle both. A
     * NULL integer column reads as 0, which is how a local file gets bookid 0. If readdate fails
     * to parse, the entity is returned without a read date.
     */
    private ShelfEntity fillShelfEntity(Cursor cursor) {
        ShelfEntity entity = new ShelfEntity();
        entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
        entity.setBookid(cursor.getInt(cursor.getColumnIndex("bookid")));
        entity.setBookname(cursor.getString(cursor.getColumnIndex("bookname")));
        entity.setBookfile(cursor.getString(cursor.getColumnIndex("bookfile")));
        entity.setChapterid(cursor.getInt(cursor.getColumnIndex("chapterid")));
        entity.setPos(cursor.getInt(cursor.getColumnIndex("pos")));
        entity.setChaptername(cursor.getString(cursor
                .getColumnIndex("chaptername")));
        entity.setImageurl(cursor.getString(cursor
                .getColumnIndex("imageurl")));
        entity.setProgress(cursor.getFloat(cursor.getColumnIndex("progress")));
        entity.setShelfmod(cursor.getInt(cursor.getColumnIndex("shelfmod")));
        entity.setEncoding(cursor.getString(cursor.getColumnIndex("encoding")));
        entity.setParentId(cursor.getInt(cursor.getColumnIndex("parentid")));
        entity.setShowNewStatus(cursor.getInt(cursor.getColumnIndex("shownewstatus")));
        entity.setBookStatus(cursor.getInt(cursor.getColumnIndex("bookstatus")));
        entity.setNewChapterId(cursor.getInt(cursor.getColumnIndex("newchapterid")));
        entity.setFiletype(cursor.getInt(cursor.getColumnIndex("filetype")));
        entity.setShowviped(cursor.getInt(cursor.getColumnIndex("showviped")));
        entity.setDownloadfinish(cursor.getInt(cursor.getColumnIndex("downloadfinish")));
        entity.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.SIMPLIFIED_CHINESE);
        Date d;
        try {
            d = df.parse(cursor.getString(cursor
                    .getColumnIndex("readdate")));
            entity.setReaddate(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Returns every cached chapter of the book in table order, not in reading order. Readers
     * follow PreviousChapterId and NextChapterId for order.
     */
    public List<IChapterEntity> getBookChapter(int bookid) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from ichapter where bookid=?",
                new String[] { Integer.toString(bookid) });
        List<IChapterEntity> list = new ArrayList<IChapterEntity>();
        while (cursor.moveToNext()) {
            IChapterEntity entity = fillChapter(cursor);
            list.add(entity);
        }
        cursor.close();
        return list;
    }

    /**
     * 查找首篇章节
     *
     * @return
     */
    public IChapterEntity findFristChapter(int bookid) {
        // The first chapter is the one whose previous chapter id is the text "0". Returns null if
        // the book has no such cached chapter.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db
                .rawQuery(
                        "select * from ichapter where bookid=? and previouschapterid=?",
                        new String[] {Integer.toString(bookid), "0" });
        IChapterEntity entity = null;
        if (cursor.moveToFirst()) {
            entity = fillChapter(cursor);
        }
        cursor.close();
        return entity;
    }

    public IChapterEntity selectChapter(int chapterid) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from ichapter where id=?",
                new String[] { Integer.toString(chapterid) });
        IChapterEntity entity = null;
        if (cursor.moveToFirst()) {
            entity = fillChapter(cursor);
        }
        cursor.close();
        return entity;
    }

    /**
     * Copies the current row only; the previous and next ids stay as strings, like their columns.
     */
    private IChapterEntity fillChapter(Cursor cursor) {
        IChapterEntity entity = new IChapterEntity();
        entity.ID = cursor.getInt(cursor.getColumnIndex("id"));
        entity.categoryid = cursor.getInt(cursor.getColumnIndex("categoryid"));
        entity.BookID = cursor.getInt(cursor.getColumnIndex("bookid"));
        entity.IsVipChapter = cursor.getInt(cursor
                .getColumnIndex("isvipchapter"));
        entity.ChapterName = cursor.getString(cursor
                .getColumnIndex("chaptername"));
        entity.PreviousChapterId = cursor.getString(cursor
                .getColumnIndex("previouschapterid"));
        entity.NextChapterId = cursor.getString(cursor
                .getColumnIndex("nextchapterid"));
        entity.ChapterCategoryName = cursor.getString(cursor
                .getColumnIndex("chaptercategoryname"));
        entity.noBooking = cursor.getInt(cursor
                .getColumnIndex("nobooking"));
        return entity;
    }

    /**
     * Returns null when the book was never cached with insertBook.
     */
    public IBookEntity selectBook(int bookid) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from ibook where id=?",
                new String[] { Integer.toString(bookid) });
        IBookEntity entity = null;
        if (cursor.moveToFirst()) {
            entity = new IBookEntity();
            entity.ID = cursor.getInt(cursor.getColumnIndex("id"));
            entity.CategoryID = cursor.getInt(cursor.getColumnIndex("categoryid"));
            entity.SiteBookID = cursor.getInt(cursor.getColumnIndex("sitebookid"));
            entity.Name = cursor.getString(cursor.getColumnIndex("name"));
            entity.CategoryName = cursor.getString(cursor.getColumnIndex("categoryname"));
            entity.Author = cursor.getString(cursor.getColumnIndex("author"));
            entity.IsFinished = cursor.getString(cursor.getColumnIndex("isfinished"));
            entity.showviped = cursor.getInt(cursor.getColumnIndex("showviped"));
            entity.ImageUrl = cursor.getString(cursor.getColumnIndex("imageurl"));
            entity.Information = cursor.getString(cursor.getColumnIndex("information"));
        }
        cursor.close();
        return entity;
    }

    /**
     * A null entity returns 0 without touching the database. A plain insert means an id already in
     * ibook is not overwritten and the result is -1. showviped is not written, so a new book
     * starts at the column default 0.
     */
    public long insertBook(IBookEntity entity) {
        if (entity == null)
            return 0;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", entity.ID);
        cv.put("name", entity.Name);
        cv.put("author", entity.Author);
        cv.put("categoryname", entity.CategoryName);
        cv.put("isfinished", entity.IsFinished);
        cv.put("categoryid", entity.CategoryID);
        cv.put("sitebookid", entity.SiteBookID);
        cv.put("imageurl", entity.ImageUrl);
        cv.put("information", entity.Information);
        return db.insert("ibook", null, cv);
    }

    /**
     * replace overwrites a chapter already stored under the same id, so the same chapter can be
     * cached again without an error.
     */
    public long insertChapter(IChapterEntity entity) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", entity.ID);
        cv.put("chaptername", entity.ChapterName);
        cv.put("bookid", entity.BookID);
        cv.put("isvipchapter", entity.IsVipChapter);
        cv.put("categoryid", entity.categoryid);
        cv.put("previouschapterid", entity.PreviousChapterId);
        cv.put("nextchapterid", entity.NextChapterId);
        cv.put("chaptercategoryname", entity.ChapterCategoryName);
        cv.put("nobooking", entity.noBooking);
        return db.replace("ichapter", null, cv);
    }

    /**
     * Writes the flag on the cached book in ibook. setShowviped writes the same flag on the shelf
     * row instead. Both return true only when at least one row changed.
     */
    public boolean setBookVipShowed(int bookId,int status){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("showviped", status);
        return db.update("ibook", cv, "id=?",
                new String[] { Integer.toString(bookId) })>0;

    }

    public boolean setShowviped(int bookId,int status){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("showviped", status);
        return db.update("bookfav", cv, "bookid=?",
                new String[] { Integer.toString(bookId) })>0;
    }

    /**
     * The boolean is stored as 1 or 0; this is the column that getShelfAndUncache checks for 0.
     */
    public boolean setDownLoadFinish(int bookId,boolean isFinish){
        int downloadfinish=0;
        if(isFinish)
            downloadfinish=1;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("downloadfinish", downloadfinish);
        return db.update("bookfav", cv, "bookid=?",
                new String[]{Integer.toString(bookId)})>0;
    }

    /**
     * 获取免费章节
     * @return
     */
    public List<IChapterEntity> getFreeChapters() {
        // Selects chapters with both isvipchapter and nobooking equal to 1, across all books.
        // deleteFreeChapters removes exactly this set.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from ichapter where isvipchapter = ? and nobooking = ?",
                new String[] {"1", "1" });
        List<IChapterEntity> list = new ArrayList<IChapterEntity>();
        while (cursor.moveToNext()){
            IChapterEntity chapterEntity = fillChapter(cursor);
            list.add(chapterEntity);
        }
        cursor.close();
        return list;
    }

    /**
     * 删除免费章节。
     */
    public void deleteFreeChapters() {
        SQLiteDatabase db = getWritableDatabase();
        // The delete uses the same filter as getFreeChapters, and the count removed is logged.
        int row = db.delete("ichapter", "isvipchapter = ? and nobooking = ?", new String[] {"1", "1" });
        MyUtil.log("删除数："+row);
    }
}
