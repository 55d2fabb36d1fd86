/*
 * Wraps one SQLite file at DataBasePath/DataBaseName with helpers for insert, update, select,
 * count and delete. Each instance method opens the database, runs one statement and closes it, so
 * no connection is held between calls and the instance keeps only the two path strings. Both
 * constructors run initDB, which creates the directory and each table with CREATE TABLE IF NOT
 * EXISTS, so building a helper repeatedly is harmless. Failures are logged and turned into -1, 0
 * or null rather than thrown. The static copyDatabaseFromAssets seeds a database file from the
 * app's assets.
 */
package tools.hadi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.List;

public class DataBaseHelper {

    /**
     * Directory holding the database file; every instance method opens DataBasePath + "/" +
     * DataBaseName.
     */
    String DataBasePath ="";
    String DataBaseName = "";

    public DataBaseHelper() {
        // The no-argument form takes its location from the shared ValueKeeper settings.
        this.DataBasePath = ValueKeeper.DataBasePath;
        this.DataBaseName = ValueKeeper.DataBaseName;
        initDB();
    }

    public DataBaseHelper(String DBPath, String DBName) {
        this.DataBaseName = DBName;
        this.DataBasePath = DBPath;
        initDB();
    }

    public void initDB() {
        SQLiteDatabase db = null;
        File f;
        try {
            f = new File(DataBasePath);
            // mkdirs returns false when the directory already exists, so a false in this log line
            // is not by itself an error.
            ValueKeeper.ShowDebugLog(null, "Creating Directories: " + f.mkdirs());

            // openOrCreateDatabase creates an empty file on first use; the statements below then
            // add any table that is missing.
            db = SQLiteDatabase.openOrCreateDatabase(DataBasePath + "/" + DataBaseName, null);
            // Because each table uses IF NOT EXISTS, a table already present keeps its old
            // columns; editing a column list here does not change an existing database file.
            db.execSQL("CREATE TABLE IF NOT EXISTS tblProjects (P_ID INTEGER PRIMARY KEY," +
            		" P_Name NVARCHAR," +
            		" P_LevelNumbers INT," +
                    " P_LID INT," +
                    " P_Kind INT," +
                    " P_CompanyId INT" +
            		");");
            db.execSQL("CREATE TABLE IF NOT EXISTS tblLevels(" +
                    "L_ID INTEGER PRIMARY KEY," +
                    " L_Code INTEGER," +
                    " P_ID INT," +
                    " L_Number INT," +
                    " L_Description NVARCHAR," +
                    " P_LID NVARCHAR" +
                    ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS tblActivities (" +
                    "A_ID INTEGER PRIMARY KEY," +
                    " A_ActivityCode INT," +
                    " P_ID INT," +
                    " A_ActivityDescription NVARCHAR ," +
                    "A_Percent REAL," +
                    "A_QTY REAL, " +
                    "A_Total_QTY REAL, " +
                    "A_WF_Physical REAL, " +
                    "A_WF_Money REAL, " +
                    "A_WF_Other REAL, " +
                    "A_StartDate NVARCHAR, " +
                    "A_FinishDate NVARCHAR, " +
                    "P_LID INT, " +
                    "A_Synced INT" +
                    ");");

            // tblActivityLevels, tblCompanies, tblUsers, tblUserProjectAccess and
            // tblProjectUpdateDateTimes declare no key or unique constraint, so duplicate rows are
            // possible in them.
            db.execSQL("CREATE TABLE IF NOT EXISTS tblActivityLevels (" +
                    "AL_ID INTEGER , " +
                    "AL_ActivityCode INTEGER, " +
                    "AL_LID INTEGER" +
                    ");");
            // R_ID, SPS_ID and CM_ID are assigned by SQLite when an insert leaves them out.
            db.execSQL("CREATE TABLE IF NOT EXISTS tblSavedReports(R_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
            		" R_Content NVARCHAR, R_Date NVARCHAR, R_Type NVARCHAR, R_Description NVARCHAR, P_ID INT);");

            db.execSQL("CREATE TABLE IF NOT EXISTS tblSavedProgressesBySMS2(" +
            		"SPS_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            		"A_ActivityCode INT, " +
            		"SPS_ProgressID INT, " +
            		"P_ID INT" +
                    ");");
            
            db.execSQL("CREATE TABLE IF NOT EXISTS tblSavedComments2(" +
            		"CM_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            		"A_ActivityCode INT, " +
            		"CM_Text NVARCHAR, " +
            		"P_ID INT" +
                    ");");
            
            db.execSQL("CREATE TABLE IF NOT EXISTS tblCompanies (CP_ID INTEGER , CP_LogoPath NVARCHAR, CP_PanelNumber NVARCHAR);");
            
            db.execSQL("CREATE TABLE IF NOT EXISTS tblUsers (" +
            		"UserName NVARCHAR, " +
            		"Password NVARCHAR, " +
            		"Name NVARCHAR, " +
            		"CP_ID INT, " +
            		"Current_P_ID INT, " +
            		"Current_P_Name NVARCHAR, " +
            		"RefreshProjectsNeed INT, " +
            		"RefreshAccessNeed INT" +
            		");");
            
            db.execSQL("CREATE TABLE IF NOT EXISTS tblUserProjectAccess (" +
            		"UserName NVARCHAR, " +
            		"P_ID INT, " +
            		"CP_ID INT, " +
            		"AccessType NVARCHAR, " +
            		"PermissionAct NVARCHAR, " +
            		"DecimalPlaces INT" +
            		");");

            db.execSQL("CREATE TABLE IF NOT EXISTS tblProjectUpdateDateTimes (" +
                    "P_ID NVARCHAR, " +
                    "UpdateDate NVARCHAR, " +
                    "UpdateTime NVARCHAR" +
                    ");");
            db.close();
            ValueKeeper.ShowDebugLog(null, "DataBase:" + DataBaseName + " Initialized!");
        } catch (Exception ex) {
            ValueKeeper.ShowErrorLog(null, "initDB Error: " + ex.getMessage());
        }
    }

    /**
     * Inserts one row by position, so Values must match the table's column count and order.
     * Strings become ? parameters and other values are written into the SQL through toString.
     * Example: {5, "abc", 2.5} gives VALUES ( 5,?,2.5) with "abc" bound. A null element fails at
     * getClass and the insert is only logged.
     */
    public void InsertIntoDB(String tblName, Object[] Values) {
        SQLiteDatabase db = null;
        try {
            String prms = "";
            // string values are bound as parameters instead of being quoted inline
            List<Object> stringArgs = new ArrayList<Object>();
            for (int i = 0; i < Values.length; i++) {

                // prms starts as the literal "" and each concatenation makes a new string, so this
                // reference test is true from the second value on and commas go only between
                // values.
                if (prms != "")
                    prms = prms + ",";

                if (Values[i].getClass() == String.class) {
                    prms = prms + "?";
                    stringArgs.add(Values[i]);
                }
                else
                    prms = prms + Values[i];
            }

            db = SQLiteDatabase.openOrCreateDatabase(DataBasePath + "/" + DataBaseName, null);
            ValueKeeper.ShowDebugLog(null, "inserting Data to DB: " + DataBaseName + " Table: " + tblName);
            // The bound arguments line up with the ? marks because both were added in the same
            // loop order.
            db.execSQL("INSERT INTO " + tblName +
                    " VALUES ( " + prms + ");", stringArgs.toArray());

            db.close();
            ValueKeeper.ShowDebugLog(null, "Insert Into DB Success!");
        } catch (Exception ex) {
            Log.e(ValueKeeper.tag, "Error Inserting Into DB : " + ex.getMessage());
        }
    }

    /**
     * Builds INSERT INTO t ( a,b ) VALUES ( ?,? ) from ParamNames and binds ParamValues by index,
     * so both arrays must have the same length and order. Returns the new row id, or -1 on
     * failure.
     */
    public long InsertIntoDB(String tblName, String[] ParamNames, Object[] ParamValues) {
        SQLiteDatabase db = null;
        long ret = -1L;

        try {
            String PN = "";
            String PRMs = "";
            for (int i = 0; i < ParamNames.length; i++) {

                if (PN != "") {
                    PN = PN + ",";
                    PRMs = PRMs + ",";
                }
                PN = PN + ParamNames[i];
                PRMs = PRMs + "?";
            }

            db = SQLiteDatabase.openOrCreateDatabase(DataBasePath + "/" + DataBaseName, null);
            ValueKeeper.ShowDebugLog(null, "inserting Data to DB: " + DataBaseName + " Table: " + tblName);
            String sql = "INSERT INTO " + tblName + " ( " + PN + " ) ";
            sql += " VALUES ( " + PRMs + ");";

            SQLiteStatement insertStmt = db.compileStatement(sql);
            // After clearBindings, a null value is left unbound and is stored as SQL NULL.
            insertStmt.clearBindings();
            for (int i = 0; i < ParamValues.length; i++) {
                if (ParamValues[i] != null) {
                    // Only Long, Double and byte[] get typed bindings; Integer, Float and other
                    // types are bound as text, and the column's declared affinity converts numeric
                    // text when storing.
                    if (ParamValues[i] instanceof Long)
                        insertStmt.bindLong(i + 1, Long.parseLong(ParamValues[i].toString()));
                    else if (ParamValues[i] instanceof Double)
                        insertStmt.bindDouble(i + 1, Double.parseDouble(ParamValues[i].toString()));
                    else if (ParamValues[i] instanceof Blob || ParamValues[i] instanceof byte[])
                        insertStmt.bindBlob(i + 1, (byte[]) ParamValues[i]);
                    else
                        insertStmt.bindString(i + 1, ParamValues[i].toString());
                }
            }

            ret = insertStmt.executeInsert();
            db.close();
            ValueKeeper.ShowDebugLog(null, "Insert Into DB Success!");
        } catch (Exception ex) {
            Log.e(ValueKeeper.tag, "Error Inserting Into DB : " + ex.getMessage());
            ret = -1L;
        }
        return ret;
    }

    /**
     * Produces UPDATE t SET a=?,b=? WHERE Condition; values are bound to the SET placeholders
     * only, and Condition is inserted as raw SQL text. Returns the number of changed rows, or -1
     * on failure.
     */
    public long UpdateDB(String tblName, String[] ParamNames, Object[] ParamValues, String Condition) {
        SQLiteDatabase db = null;
        long ret = -1L;

        try {
            String Cond = "";

            // With a null condition no WHERE clause is added and every row of the table is
            // updated.
            if (Condition != null && Condition != "")
                Cond = " WHERE " + Condition;

            String PRMs = "";
            for (int i = 0; i < ParamNames.length; i++) {
                if (PRMs != "")
                    PRMs = PRMs + ",";

                PRMs = PRMs + ParamNames[i] + "=?";

            }
            db = SQLiteDatabase.openOrCreateDatabase(DataBasePath + "/" + DataBaseName, null);
            ValueKeeper.ShowDebugLog(null, "Updating DB: " + DataBaseName + " Table: " + tblName + " Condition:" + Cond);
            String sql = "UPDATE " + tblName + " SET " + PRMs + Cond + ";";
            SQLiteStatement updateStmt = db.compileStatement(sql);
            updateStmt.clearBindings();
            for (int i = 0; i < ParamValues.length; i++) {
                if (ParamValues[i] != null) {
                    if (ParamValues[i] instanceof Long)
                        updateStmt.bindLong(i + 1, Long.parseLong(ParamValues[i].toString()));
                    else if (ParamValues[i] instanceof Double)
                        updateStmt.bindDouble(i + 1, Double.parseDouble(ParamValues[i].toString()));
                    else if (ParamValues[i] instanceof Blob || ParamValues[i] instanceof byte[])
                        updateStmt.bindBlob(i + 1, (byte[]) ParamValues[i]);
                    else
                        updateStmt.bindString(i + 1, ParamValues[i].toString());
                }
            }
            // Logs the first value; an empty ParamValues array throws here and the method returns
            // -1.
            ValueKeeper.ShowDebugLog(null, ParamValues[0] + "");
            ret = updateStmt.executeUpdateDelete();

            db.close();
            ValueKeeper.ShowDebugLog(null, "Update DB Success!  RET: " + ret);
        } catch (Exception ex) {
            Log.e(ValueKeeper.tag, "Error Updating DB : " + ex.getMessage());
            ret = -1L;
        }
        return ret;
    }

    /**
     * Runs a complete update or delete statement given by the caller, with no parameters, and
     * returns the affected row count or -1.
     */
    public long UpdateDbForFine(String sql) {
        SQLiteDatabase db = null;
        long ret = -1L;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(DataBasePath + "/" + DataBaseName, null);

            SQLiteStatement updateStmt = db.compileStatement(sql);
            updateStmt.clearBindings();

            ret = updateStmt.executeUpdateDelete();
            db.close();
            ValueKeeper.ShowDebugLog(null, "Update DB Success!");
        } catch (Exception ex) {
            Log.e(ValueKeeper.tag, "Error Updating DB : " + ex.getMessage());
            ret = -1L;
        }
        return ret;
    }


    /**
     * Returns all columns of the matching rows with the cursor already moved to the first row;
     * callers should check getCount before reading, since an empty result has no first row.
     * Returns null on error.
     */
    public Cursor ReadfromDB(String tblName, String Condition) {
        SQLiteDatabase db = null;
        Cursor ret = null;

        try {
            String Cond = "";

            if (Condition != null && Condition != "")
                Cond = " WHERE " + Condition;

            ValueKeeper.ShowDebugLog(null, "Raeading DB:" + DataBaseName + " Table:" + tblName + " Condition:" + Cond);
            db = SQLiteDatabase.openOrCreateDatabase(DataBasePath + "/" + DataBaseName, null);

            String sql = "SELECT * FROM " + tblName + Cond;
            ret = db.rawQuery(sql, null);
            ret.moveToFirst();
            db.close();
            ValueKeeper.ShowDebugLog(null, "Read From Table " + tblName + " Success! RowCount:" + ret.getCount());
            return ret;

        } catch (Exception ex) {
            Log.e(ValueKeeper.tag, "Error Reading From DB: " + ex.getMessage());
            db.close();
            return null;
        }
    }

    /**
     * Same as the two-argument read with ORDER BY added after the WHERE. Example: tblActivities,
     * "P_ID=3", "A_ActivityCode" gives SELECT * FROM tblActivities WHERE P_ID=3 ORDER BY
     * A_ActivityCode.
     */
    public Cursor ReadfromDB(String tblName, String Condition, String OrderBy) {
        SQLiteDatabase db = null;
        Cursor ret = null;

        try {
            String Cond = "";
String OB="";
            if (Condition != null && Condition != "")
                Cond = " WHERE " + Condition;

            if(OrderBy!=null && OrderBy!="")
                OB=" ORDER BY "+OrderBy;

            ValueKeeper.ShowDebugLog(null, "Raeading DB:" + DataBaseName + " Table:" + tblName + " Condition:" + Cond);
            db = SQLiteDatabase.openOrCreateDatabase(DataBasePath + "/" + DataBaseName, null);

            String sql = "SELECT * FROM " + tblName + Cond + OB;
            ret = db.rawQuery(sql, null);
            ret.moveToFirst();
            db.close();
            ValueKeeper.ShowDebugLog(null, "Read From Table " + tblName + " Success! RowCount:" + ret.getCount());
            return ret;

        } catch (Exception ex) {
            Log.e(ValueKeeper.tag, "Error Reading From DB: " + ex.getMessage());
            db.close();
            return null;
        }
    }

    /**
     * The parameter holds a whole SELECT statement, not just a condition; it runs as given and the
     * cursor comes back on its first row, or null on error.
     */
    public Cursor ReadFromDBSelect(String condition) {
        SQLiteDatabase db = null;
        Cursor ret = null;

        try {
            db = SQLiteDatabase.openOrCreateDatabase(DataBasePath + "/" + DataBaseName, null);
            ret = db.rawQuery(condition, null);
            ret.moveToFirst();
            db.close();
        } catch (Exception ex) {
            Log.e(ValueKeeper.tag, "Error Reading From DB: " + ex.getMessage());
            db.close();
            ret = null;
        }
        return ret;
    }

    /**
     * Like ReadFromDBSelect, but a query with no rows also yields null, so a null result means
     * either an error or an empty result.
     */
    public Cursor JoinReadFromDB(String condition) {
        SQLiteDatabase db = null;
        Cursor ret = null;

        try {
            db = SQLiteDatabase.openOrCreateDatabase(DataBasePath + "/" + DataBaseName, null);
            ret = db.rawQuery(condition, null);
            ret.moveToFirst();
            db.close();
            if (ret.getCount() == 0)
                ret = null;

            return ret;

        } catch (Exception ex) {
            Log.e(ValueKeeper.tag, "Error Reading From DB: " + ex.getMessage());
            db.close();
            return null;
        }
    }

    /**
     * Counts rows with SELECT COUNT(*) and an optional WHERE. A query that fails in the inner try
     * is printed and gives 0, as do other errors, so 0 does not tell an empty table from a bad
     * condition.
     */
    public int GetTableCount(String tblName, String Condition) {
        SQLiteDatabase db = null;
        int ret = 0;
        String sql = "";
        try {
            String Cond = "";

            if (Condition != null && Condition != "")
                Cond = " WHERE " + Condition;


            ValueKeeper.ShowDebugLog(null, "Geting tblCount DB:" + DataBaseName + " Table:" + tblName + " Condition:" + Cond);
            db = SQLiteDatabase.openOrCreateDatabase(DataBasePath + "/" + DataBaseName, null);

            Cursor mCount = null;
            try {

                sql = "SELECT COUNT(*) FROM " + tblName + Cond;
                mCount = db.rawQuery(sql, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (mCount != null) {
                mCount.moveToFirst();

                db.close();
                // COUNT(*) returns one row with one column, so column 0 of the first row is the
                // count.
                ret = mCount.getInt(0);
                mCount.close();

                ValueKeeper.ShowDebugLog(null, "GetTblCount Table: " + tblName + " Condition:" + Cond + "Count is: " + ret);
            } else {
                db.close();
                ret = 0;
            }
        } catch (Exception ex) {
            Log.e(ValueKeeper.tag, "Error GetTableCount From DB: " + ex.getMessage());
            if (db != null) db.close();

            return 0;
        }

        return ret;

    }

    /**
     * The caller supplies a whole query; only the integer in the first column of its first row is
     * returned, so the query should yield a single number. Errors give 0.
     */
    public int GetTableJoinCount(String condition) {
        SQLiteDatabase db = null;
        int ret = 0;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(DataBasePath + "/" + DataBaseName, null);

            Cursor mCount = null;
            try {
                mCount = db.rawQuery(condition, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (mCount != null) {
                mCount.moveToFirst();

                db.close();
                ret = mCount.getInt(0);
                mCount.close();

            } else {
                db.close();
                ret = 0;
            }
        } catch (Exception ex) {
            Log.e(ValueKeeper.tag, "Error GetTableCount From DB: " + ex.getMessage());
            db.close();

            return 0;
        }

        return ret;

    }

    /**
     * Deletes rows matching Condition and returns how many were removed, or -1 on error. A null or
     * empty condition reaches delete as an empty where clause, which removes every row of the
     * table.
     */
    public int DeleteFromDB(String tblName, String Condition) {
        SQLiteDatabase db = null;
        int ret = -1;

        try {
            if (Condition == null || Condition == "")
                Condition = "";

            ValueKeeper.ShowDebugLog(null, "Deleting From DB:" + DataBaseName + " Table:" + tblName + " Condition:" + Condition);
            db = SQLiteDatabase.openOrCreateDatabase(DataBasePath + "/" + DataBaseName, null);

            ret = db.delete(tblName, Condition, null);

            db.close();
            ValueKeeper.ShowDebugLog(null, "Delete From Table " + tblName + " Success! Affected Rows:" + ret);
            return ret;

        } catch (Exception ex) {
            Log.e(ValueKeeper.tag, "Error Deleting From DB: " + ex.getMessage());
            db.close();
            return -1;
        }
    }

    /**
     * Reads at most ROWS rows by appending LIMIT after the WHERE and ORDER BY parts. Example:
     * tblSavedReports, null, "R_ID DESC", 5 gives SELECT * FROM tblSavedReports ORDER BY R_ID DESC
     * LIMIT 5, the five rows with the highest R_ID.
     */
    public Cursor ReadTopfromDB(String tblName, String Condition, String OrderBy, int ROWS) {
        SQLiteDatabase db = null;
        Cursor ret = null;

        try {
            String Cond = "";
            String OB = "";
            if (OrderBy != null && OrderBy != "")
                OB = " ORDER BY " + OrderBy;

            if (Condition != null && Condition != "")
                Cond = " WHERE " + Condition;

            ValueKeeper.ShowDebugLog(null, "Raeading DB:" + DataBaseName + " Table:" + tblName + " Condition:" + Cond);
            db = SQLiteDatabase.openOrCreateDatabase(DataBasePath + "/" + DataBaseName, null);

            String sql = "SELECT * FROM " + tblName + Cond + OB + " LIMIT " + ROWS;
            ret = db.rawQuery(sql, null);
            ret.moveToFirst();
            db.close();
            ValueKeeper.ShowDebugLog(null, "Read From Table " + tblName + " Success! RowCount:" + ret.getCount());
            return ret;

        } catch (Exception ex) {
            Log.e(ValueKeeper.tag, "Error Reading From DB: " + ex.getMessage());
            db.close();
            return null;
        }
    }

    /**
     * Copies the asset named DB_Name to DBasePath/DB_Name and returns whether the file is in
     * place. It needs no instance and does not run initDB, so the copied file keeps the schema it
     * ships with until a helper is built on it. The directory must already exist, otherwise
     * opening the output fails and false is returned.
     */
    public static boolean copyDatabaseFromAssets(Context context, String DBasePath, String DB_Name) {
        boolean retValue = false;
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(DB_Name);
            File dbFile = new File(DBasePath + "/" + DB_Name);

            // An existing file whose length equals available() on the asset stream counts as
            // already copied and true is returned without writing; any size difference overwrites
            // the file.
            if (dbFile.exists()) {
                int sz = (int) dbFile.length();
                int szis = is.available();
                if (sz == szis) {
                    ValueKeeper.ShowDebugLog(null, "Copy Database From Assets: DataBase Exists!");
                    is.close();
                    return true;
                }
            }

            os = new FileOutputStream(dbFile);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the asset, ending the loop; each chunk of up to 1024
            // bytes is written as it is read.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
            os.close();
            is.close();
            retValue = true;
            ValueKeeper.ShowDebugLog(null, "Copy Database From Assets Succeed!");

        } catch (Exception ex) {
            // On failure each stream that was opened is closed, and false is returned.
            ValueKeeper.ShowErrorLog(null, "Error Copy Database From Assets: " + ex.getLocalizedMessage());
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
            }
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
        }
        return retValue;
    }
}
