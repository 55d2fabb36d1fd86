/*
 * Holds app-wide settings and session state in static fields, and lazily loads project, company
 * and access values from two databases. Cached private fields use "", 0 or -1 to mean "not loaded
 * yet"; each getter calls a Refresh method when it sees that marker or when forced, and a lookup
 * that finds no row leaves the marker, so the next call queries again. Users and companies come
 * from the global database under DataBasePath, while projects, update times and access rows come
 * through GetDBHelper, whose first call appends UserName to DataBaseName. Project-scoped queries
 * key on the cached ProjectID, so the current project must be resolved before them. The string
 * splitting, date, hashing, rounding, font and preference helpers share this static state.
 */
package tools.hadi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

@SuppressLint("SdCardPath")
public class ValueKeeper
{
	public static String apkName = "ProjectManagement";
	public static final String NAMESPACE = "http://projects.example/";
	public static String UserName = "";
	public static int ProjectID = 0;
	public static String MobileNo_Test = "09120000001";
	public static String MobileNo_Test1 = "09120000002";
	public static String SimSerial_Test = "89980000000000000000__";
	public static String Rep_Desc = "";
	public static String Latt = "";
	public static String Longt = "";
	
	public static String BaseServerURL = "http://server.example/";
	public static String ServerURL = "http://server.example/WebService/ProjectManagementService.asmx";
	public static int ImageSizePercent = 80;
	public static int ImageQualityPercent = 75;
	
	public static String ImageBaseURL = "http://files.server.example/file_progress_image/";
	public static String LogoBaseURL = "http://files.server.example/";
	public static String InternetCheckURL = "http://www.yahoo.com";

	
	public static boolean isQuiting = false;
	
	public static String Sep1 = "|";
	public static String Sep2 = "~";
	
	public static char Sp1 = '|';
	public static char Sp2 = '~';
	
	public static ArrayList<String> LST_NTFsTOSHOWING = new ArrayList<String>();
	
	public static boolean FIRST_RUN_COMPLETED = true;
	public static boolean INPUTtoINBOX_CONTROLER = true;
	
	public static int ONACTIVITYRESULT = 0;
	
	public static String requester = "";
	public static String body = "";
	public static String date = "";
	
	public static int BROADCAST_CONTROLER = 0;
	
	public static boolean PlayAudioAlerts = true;
	
	public static boolean DontHideLoading = false;
	
	public static boolean ACTIVITYISRUN = false;
	
	/**
	 * Built on the external storage root, so the global database file, the asset database and
	 * ApkDirectory all sit outside app-private storage.
	 */
	public static String DataBasePath = Environment.getExternalStorageDirectory()+
	        "/data/data/com.torvezo.RemoteProjectManagement";
	
	public static String ApkDirectory = DataBasePath + "/apk";
	
	public static String DataBaseName = "RemoteProjectManagment";
	public static String ASIGN_NAME;
	
	public static String tag = "RPM";
	
	public static String FontName = "BYekan.ttf";
	public static String FontNameKoodak = "BKoodak.ttf";

	public static DataBaseHelper dbAsseet;
	
	/********************* Project Session ************************/
	
	
	
	private static String Name = "";
	
	
	
	private static String AccessType = "";
	private static String PermissionAct = "";
	/**
	 * -1 means "not loaded"; getDecimalPlaces refreshes on it, and
	 * RoundWithCurrentProjectDecimalPlaces reads it as 0 places.
	 */
	private static int DecimalPlaces = -1; 
	private static String ProjectName = "";
	private static String UpdateDate = "";
	private static String UpdateTime = "";
	private static int CompanyID = -1;
	private static String PanelNumber = "";
	/**
	 * Null or empty makes getAllPanelNumbers rebuild the list; once filled, the same instance is
	 * handed to every caller.
	 */
	private static ArrayList<String> PanelNumbers;
	private static String LogoPath = "";
	private static String Password = "";
	private static String MobileNo = "";
	
	// Doubles single quotes so the value can be placed inside a quoted SQL literal
	private static String sqlQuote(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns the session to its start state so the next user's calls re-query everything.
	 * Restoring DataBaseName and nulling dbHelper makes the next GetDBHelper build a fresh name
	 * with the new UserName suffix. Without this, a second user "u2" would extend
	 * "RemoteProjectManagment_u1.db" to "RemoteProjectManagment_u1.db_u2.db".
	 */
	public static void ResetAllStaticVariables()
	{
		Name = "";
		AccessType = "";
		PermissionAct = "";
		DecimalPlaces = -1; 
		ProjectID = 0;
		ProjectName = "";
		UpdateDate = "";
		UpdateTime = "";
		CompanyID = -1;
		PanelNumber = "";
		PanelNumbers = null;
		Rep_Desc = "";
		UserName = "";
		Password = "";
		isQuiting=false;
		DontHideLoading = false;
		DataBaseName = "RemoteProjectManagment";
		dbHelper = null;
		
	}
	
	/**
	 * Deleting before inserting keeps at most one row per P_ID. The refresh afterwards reloads the
	 * cache for the current ProjectID, not for p_id, so the cached date and time change only when
	 * p_id is the current project.
	 */
	public static void UpdateProjectUpdateDateTime(String p_id, String update_date, String update_time,Context context)
	{
		GetDBHelper().DeleteFromDB("tblProjectUpdateDateTimes", "P_ID = '"+sqlQuote(p_id)+"'");
		
		GetDBHelper().InsertIntoDB("tblProjectUpdateDateTimes", new Object[]
		{p_id,update_date,update_time});
		
		RefreshProjectUpdateTimes(context);
	}
	
	/**
	 * Order matters: the project is resolved first, because update times and access rows are both
	 * looked up by the cached ProjectID.
	 */
	public static void RefreshAllProjectInfo(Context context)
	{
		RefreshCurrentProjectInfo(context);
		RefreshProjectUpdateTimes(context);
		RefreshUserProjectAccessParams(context);
	}
	
	
	/**
	 * CompanyID stays -1 until a user row is found, so calls without Force keep querying until one
	 * exists.
	 */
	public static int getCompanyID(Context context, boolean Force)
	{
		if (CompanyID < 0 || Force)
			RefreshCompanyID(context);
			
		return CompanyID;
	}
	
	public static void RefreshCompanyID(Context context)
	{
		// Company data comes from the global database, found through the user row for the cached
		// UserName.
		Cursor cr = GetDBHelperGlobal().ReadfromDB("tblUsers", " UserName = '"+sqlQuote(getUserName(context))+"'");
		
		if (cr.getCount() > 0)
			CompanyID = cr.getInt(cr.getColumnIndex("CP_ID"));
		cr.close();
	}
	
	public static void RefreshCompanyInfo(int cp_id)
	{
		Cursor cr = GetDBHelperGlobal().ReadfromDB("tblCompanies", " CP_ID = "+cp_id);
		
		if (cr.getCount() > 0)
		{
			// The stored CP_LogoPath is relative; prefixing LogoBaseURL turns it into a full URL.
			LogoPath = LogoBaseURL + cr.getString(cr.getColumnIndex("CP_LogoPath"));
			PanelNumber = cr.getString(cr.getColumnIndex("CP_PanelNumber"));
			
		}
		cr.close();
	}
	
	public static String getPanelNumber(Context context)
	{
		// Forces a fresh company ID, so the panel number always matches the current user's
		// company. An empty result leaves PanelNumber as "", which triggers another query on the
		// next call.
		if (PanelNumber.equals(""))
			RefreshCompanyInfo(getCompanyID(context, true));
		return PanelNumber;
	}
	
	public static String getLogoPath(Context context)
	{
		if (LogoPath.equals(""))
			RefreshCompanyInfo(getCompanyID(context, true));
		return LogoPath;
	}
	
	public static ArrayList<String> getAllPanelNumbers(Context context)
	{
		// Each company adds three forms of its panel number: plain, with a "+98" prefix and with a
		// "98" prefix, so an incoming number can be matched in any of those forms.
		if (PanelNumbers == null || PanelNumbers.size() == 0)
		{
			Cursor cr = GetDBHelperGlobal().ReadfromDB("tblCompanies", "");
			PanelNumbers = new ArrayList<String>();
			for (int i = 0; i < cr.getCount(); i++)
			{
				cr.moveToPosition(i);
				String num = cr.getString(cr.getColumnIndex("CP_PanelNumber"));
				PanelNumbers.add(num);
				PanelNumbers.add("+98" + num);
				PanelNumbers.add("98" + num);
			}	
			cr.close();
		}
		// With no company rows, the list falls back to the cached PanelNumber in its plain and
		// "+98" forms, even if that value is still "".
		if (PanelNumbers == null || PanelNumbers.size() == 0)
			PanelNumbers = new ArrayList<String>(Arrays.asList(new String[]{PanelNumber, "+98" + PanelNumber}));
		
		// The contains check stops the three fixed entries from being appended again on later
		// calls that reuse the cached list.
		if (!PanelNumbers.contains("09120000000"))
		{
			PanelNumbers.add("09120000000");
			PanelNumbers.add("+989120000000");
			PanelNumbers.add("989120000000");
		}
		
		return PanelNumbers;
	}
	
	
	
	public static String getProjectName(Context context, boolean ForceUpdate)
	{
		if (ProjectName.equals("") || ForceUpdate)
			RefreshCurrentProjectInfo(context);
		return ProjectName;
	}
	
	public static int getProjectID(Context context, boolean ForceUpdate)
	{
		if (ProjectID == 0 || ForceUpdate)
			RefreshCurrentProjectInfo(context);
		return ProjectID;
	}
	
	/**
	 * Writes only to the database; the cached ProjectName and ProjectID stay the same until
	 * getProjectID or getProjectName is called with ForceUpdate or RefreshCurrentProjectInfo runs.
	 */
	public static void UpdateCurrentProjectInfo(Context context,int p_id,String p_name)
	{
		GetDBHelperGlobal().UpdateDB("tblUsers", new String[]{
				"Current_P_Name","Current_P_ID"
		}, new Object[]{p_name, p_id}, "UserName = '"+sqlQuote(getUserName(context))+"'");
	}
	
	/**
	 * The user row in the global database holds the project last chosen; when it is missing or its
	 * ID is 0, a project is taken from the per-user projects table.
	 */
	public static void RefreshCurrentProjectInfo(Context context)
	{
		Cursor cr = GetDBHelperGlobal().ReadfromDB("tblUsers", " UserName = '"+sqlQuote(getUserName(context))+"'");
		
		if (cr.getCount() > 0)
		{
			ProjectName = cr.getString(cr.getColumnIndex("Current_P_Name"));
			ProjectID = cr.getInt(cr.getColumnIndex("Current_P_ID"));
		}
		cr.close();
		
		if (ProjectID == 0)
		{
			// The fallback takes P_ID and P_Name from the cursor as ReadfromDB returns it, with an
			// empty filter.
			Cursor cr2 = GetDBHelper().ReadfromDB(getNameTblProjects(), "");
			
			if (cr2.getCount() > 0)
			{
				ProjectID = cr2.getInt(cr2.getColumnIndex("P_ID"));
				ProjectName = cr2.getString(cr2.getColumnIndex("P_Name"));
			}	
			cr2.close();
			
			// Writing the fallback back to the user row means later refreshes find a project ID
			// and skip the projects table.
			GetDBHelperGlobal().UpdateDB("tblUsers", new String[]{
				"Current_P_Name","Current_P_ID"
			}, new Object[]{ProjectName, ProjectID}, "UserName = '"+sqlQuote(getUserName(context))+"'");
		}
	}
	
	public static String getUpdateDate(Context context)
	{
		if (UpdateDate.equals(""))
			RefreshProjectUpdateTimes(context);
		return UpdateDate;
	}
	
	public static String getUpdateTime(Context context)
	{
		if (UpdateTime.equals(""))
			RefreshProjectUpdateTimes(context);
		return UpdateTime;
	}
	
	/**
	 * Filters on the cached ProjectID without forcing, so it reads the times of whichever project
	 * is cached, resolving it first only if the ID is 0.
	 */
	public static void RefreshProjectUpdateTimes(Context context)
	{
		Cursor cr = GetDBHelper().ReadfromDB("tblProjectUpdateDateTimes", " P_ID = "+
				getProjectID(context, false));
		
		if (cr.getCount() > 0)
		{
			UpdateDate = cr.getString(cr.getColumnIndex("UpdateDate"));
			UpdateTime = cr.getString(cr.getColumnIndex("UpdateTime"));
		}	
		cr.close();
	}
	
	public static String getAccessType(Context context, boolean isForce)
	{
		if (AccessType.equals("") || isForce)
			RefreshUserProjectAccessParams(context);
		
		return AccessType;
	}
	
	/**
	 * Loads AccessType, PermissionAct and DecimalPlaces together from one row keyed by user and
	 * current project; each of the three getters forcing a refresh reloads all of them.
	 */
	public static void RefreshUserProjectAccessParams(Context context)
	{
		Cursor cr = GetDBHelper().ReadfromDB("tblUserProjectAccess", "UserName = '"+
				sqlQuote(getUserName(context))+"' AND P_ID = "+
				getProjectID(context, false));
		
		if (cr.getCount() > 0)
		{
			AccessType = cr.getString(cr.getColumnIndex("AccessType"));
			PermissionAct = cr.getString(cr.getColumnIndex("PermissionAct"));
			DecimalPlaces = cr.getInt(cr.getColumnIndex("DecimalPlaces"));
		}
		cr.close();
	}
	
	public static String getPermissionAct(Context context, boolean isForce)
	{
		if (PermissionAct.equals("") || isForce)
			RefreshUserProjectAccessParams(context);
		
		return PermissionAct;
	}
	
	public static int getDecimalPlaces(Context context, boolean isForce)
	{
		if (DecimalPlaces == -1 || isForce)
			RefreshUserProjectAccessParams(context);
		
		return DecimalPlaces;
	}
	
	public static String getName(Context context)
	{
		return Name;
	}
	
	public static void setName(String name)
	{
		Name = name;
	}
	
	public static String getUserName(Context context)
	{
		return UserName;
	}
	
	public static void setUserName(String userName)
	{
		UserName = userName;
	}
	
	public static String getPassword(Context context)
	{
		return Password;
	}
	
	public static void setPassword(String password)
	{
		Password = password;
	}
	
	/**
	 * An empty value falls back to the "MobileNo" preference once; after a non-empty value is
	 * cached, the preference is no longer read.
	 */
	public static String getMobileNo(Context context)
	{
		if (MobileNo.equals(""))
			MobileNo = SharedPrefrencesHelper.getStringPref(context, "MobileNo");
		
		return MobileNo;
	}
	
	public static void setMobileNo(String mobileNo)
	{
		MobileNo = mobileNo;
	}
	
	public static String MethodNameProjectList()
	{
		return "ProjectList";
	}
	
	public static String MethodNameLogin()
	{
		return "Login";
	}
	
	public static String MethodNameChangePassword()
	{
		return "ChangePassword";
	}
	
	public static String MethodNameLevelList()
	{
		return "LevelList";
	}
	
	public static String MethodNameActivityList()
	{
		return "ActivityList";
	}
	
	public static String MethodNameActivityLevels()
	{
		return "GetActivityLevels";
	}
	
	public static String MethodNameCheckUpdate()
	{
		return "CheckUpdate";
	}
	
	public static String MethodNameProjectDetail()
	{
		return "GetProjectDetail";
	}
	
	public static String MethodNameLevelNum()
	{
		return "GetLevelNum";
	}
	
	public static String MethodNameNewPercent()
	{
		return "SetNewPercent";
	}
	
	public static String MethodNameScurveReport()
	{
		return "DetailedReport";
	}
	
	public static String MethodNameColumnReport()
	{
		return "ColumnReport";
	}
	
	public static String MethodNameExchangeKey()
	{
		return "ExchangeKey";
	}
	
	public static String GetNameTblActivities()
	{
		return "tblActivities";
	}
	
	public static String getNameTblProjects()
	{
		return "tblProjects";
	}
	
	public static String getNameTblLevels()
	{
		return "tblLevels";
	}
	
	public static String getNameTblActivityLevels()
	{
		return "tblActivityLevels";
	}
	
	public static String GetNameAssetDB()
	{
		return "tblAsset";
	}
	
	public static String GetNotifSoundName()
	{
		return "NotificationSound";
	}
	
	/**
	 * Derives the per-user file name before the helper is built. For UserName "u1",
	 * "RemoteProjectManagment" becomes "RemoteProjectManagment_u1" and then
	 * "RemoteProjectManagment_u1.db"; a second call with the same user matches both endsWith
	 * checks and leaves the name unchanged.
	 */
	private static DataBaseHelper init_DbHelper()
	{
		if (!DataBaseName.endsWith("_"+UserName+".db"))
			DataBaseName += "_"+UserName;
		
		if (!DataBaseName.endsWith(".db"))
			DataBaseName += ".db";
		
		dbHelper = new DataBaseHelper();
		
		return dbHelper;
	}
	
	private static DataBaseHelper init_DbHelperGlobal()
	{
		String dbName = "RemoteProjectManagment.db";
		dbHelperGlobal = new DataBaseHelper(DataBasePath, dbName);
		
		return dbHelperGlobal;
	}
	
	private static DataBaseHelper dbHelper;
	
	private static DataBaseHelper dbHelperGlobal;
	
	public static void ResetDBHelper()
	{
		dbHelper = null;
	}
	
	/**
	 * Reuses the per-user helper until ResetDBHelper, ResetAllStaticVariables or
	 * init_DbHelperAsset replaces it.
	 */
	public static DataBaseHelper GetDBHelper()
	{
		if (dbHelper != null)
			return dbHelper;
		else
		{
			dbHelper = init_DbHelper();
			return dbHelper;
		}
	}
	
	/**
	 * The global helper is never cleared by the reset methods, so it lasts for the whole process.
	 */
	public static DataBaseHelper GetDBHelperGlobal()
	{
		if (dbHelperGlobal != null)
			return dbHelperGlobal;
		else
		{
			dbHelperGlobal = init_DbHelperGlobal();
			return dbHelperGlobal;
		}	
	}
	
	/**
	 * Starts from 17 and keeps it when the "TypeFaceSize" preference is absent or reading it
	 * throws.
	 */
	public static int GetAppTextSize(Context context)
	{
		int textSize = 17;
		try
		{
			textSize = SharedPrefrencesHelper.getIntPref(context, "TypeFaceSize", 17);
		}
		catch (Exception ex)
		{}
		
		return textSize;
	}
	
	/**
	 * Replaces the per-user helper with one on the asset database, so GetDBHelper returns the
	 * asset helper until it is reset.
	 */
	public static void init_DbHelperAsset()
	{
		dbHelper = new DataBaseHelper(DataBasePath,	GetNameAssetDB());
		dbHelper.initDB();
	}
	
	private static Typeface face;
	private static Typeface faceKoodak;
	
	private static Typeface initTypeFace(Context context) 
	{
		face = Typeface.createFromAsset(context.getAssets(),"font/" + FontName);
		return face;
	}
	
	private static Typeface initTypeFaceKoodak(Context context) 
	{
		faceKoodak = Typeface.createFromAsset(context.getAssets(),"font/" + FontNameKoodak);
		return faceKoodak;
	}

	/**
	 * Loads each font from assets/font only on the first request and shares the Typeface after
	 * that.
	 */
	public static Typeface getTypeFace(Context context) 
	{
		if (face != null)
			return face;
		else
			return initTypeFace(context);
	}
	
	public static Typeface getTypeFaceKoodak(Context context) 
	{
		if (faceKoodak != null)
			return faceKoodak;
		else
			return initTypeFaceKoodak(context);
	}
	
	public static void ShowDebugLog(String Tag, String Message)
	{
	}
	
	public static void ShowInfoLog(String Tag, String Message)
	{
	}
	
	public static void ShowWarningLog(String Tag, String Message)
	{
	}
	
	public static void ShowErrorLog(String Tag, String ErrText)
	{
	}
	
	/**
	 * Falls back to "1.0.0" only when the package lookup throws NameNotFoundException.
	 */
	public static String getAppVersion(Context context)
	{
		String ver="1.0.0";
		try
		{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			ver = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}	
		return ver;
	}
	
	/**
	 * Splits on a single character, dropping one leading separator and no trailing empty field.
	 * "|a|b|" gives ["a","b"] and "a||b" gives ["a","","b"]. Any exception, such as the one from
	 * charAt(0) on an empty string, returns null.
	 */
	public static String[] Split(String original, char separator)
	{
		try
		{
			if ( original.charAt(0) == separator)
					original = original.substring(1);
			
			ArrayList<String> lst = new ArrayList<String>();
			
			char[] chars = original.toCharArray();
			
			String buff = "";
			
			for (int i = 0; i < chars.length; i++)
			{	
				if (chars[i] == separator)
				{
					lst.add(buff);
					buff = "";
				}
				else
					buff += chars[i];
			}
			
			// The reference comparison works with the literal: buff is still the interned "" only
			// when nothing followed the last separator, so no empty last element is added. Any
			// text built with += is a new object and is added.
			if (buff != "")
				lst.add(buff);
			
			String[] ss = new String[lst.size()];
			
			for (int k = 0; k < lst.size(); k++)
				ss[k] = lst.get(k).toString();
			
			return ss;
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	
	/**
	 * Splits like the two-argument Split and puts the reshaped CustomText first, so the array is
	 * one longer than the fields. "a|b" with "X" gives [reshaped "X","a","b"]. There is no catch
	 * here, so an empty original throws.
	 */
	public static String[] Split(String original, char separator, String CustomText)
	{
		if ( original.charAt(0) == separator)
				original = original.substring(1);
		
		ArrayList<String> lst = new ArrayList<String>();
		
		char[] chars = original.toCharArray();
		
		String buff = "";
		
		for (int i = 0; i < chars.length; i++)
		{	
			if (chars[i] == separator)
			{
				lst.add(buff);
				buff = "";
			}
			else
				buff += chars[i];
		}
		
		if (buff != "")
			lst.add(buff);
		
		String[] ss = new String[lst.size()+1];
		
		for (int k = 0; k <= lst.size(); k++)
		{
			if (k == 0)
				ss[k] = PersianReshape.reshape(CustomText);
			else	
				ss[k] = lst.get(k-1).toString();
		}
		
		return ss;
	}
	
	
	/**
	 * Builds yyyyMMdd in the default time zone. Calendar.MONTH counts from 0, so March (index 2)
	 * becomes "03"; day 2 is padded to "02".
	 */
	public static String GetCurrentDate()
	{
		Calendar cl = Calendar.getInstance(TimeZone.getDefault());
		String year= "" + cl.get(Calendar.YEAR);
		String month;
		
		if (cl.get(Calendar.MONTH)+1 < 10)
			month = "0"+ (cl.get(Calendar.MONTH)+1);
		else
			month = "" + (cl.get(Calendar.MONTH)+1);
		
		String day = "";
		if (cl.get(Calendar.DAY_OF_MONTH) < 10)
			day += "0";
		
		day += cl.get(Calendar.DAY_OF_MONTH); 
		
		return year+month+day;
	}
	
	/**
	 * Only the exact value "Sms" counts as SMS; a missing preference defaults to "Internet".
	 */
	public static boolean getSendMethodIsSMS(Context context)
	{
		return SharedPrefrencesHelper.getStringPref(context, 
				"SendMethod", "Internet").equals("Sms");
	}
	
	/**
	 * Maps the same preference to a number: 1 for "Sms", 0 for anything else.
	 */
	public static int getSendMethodID(Context context)
	{
		if (SharedPrefrencesHelper.getStringPref(context, 
				"SendMethod", "Internet").equals("Sms"))
			return 1;
		else
			return 0;
	}
	
	/**
	 * Appends a space and a zero-padded 24-hour "HH:mm" to the date text from DateHelper.
	 */
	public static String CurrentPersianDate()
	{
		DateHelper dh = new DateHelper();
		String CurrentPersianDate = dh.getIranianDate();
		String min; 
		
		if (Calendar.getInstance().get(Calendar.MINUTE) < 10)
			min = "0" + Calendar.getInstance().get(Calendar.MINUTE);
		else
			min = "" + Calendar.getInstance().get(Calendar.MINUTE);
		
		CurrentPersianDate += " ";
		
		if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 10)
			CurrentPersianDate += "0" +Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		else
			CurrentPersianDate += "" +Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		
		CurrentPersianDate += ":"+ min;
				
		return CurrentPersianDate;
	}
	
	/**
	 * Same as CurrentPersianDate, but uses "_" between hour and minute and replaces every '/' with
	 * '_', so the result has no slashes or colons.
	 */
	public static String CurrentPersianDate_Safe()
	{
		DateHelper dh = new DateHelper();
		String CurrentPersianDate = dh.getIranianDate();
		String min; 
		
		if (Calendar.getInstance().get(Calendar.MINUTE) < 10)
			min = "0" + Calendar.getInstance().get(Calendar.MINUTE);
		else
			min = "" + Calendar.getInstance().get(Calendar.MINUTE);
		
		CurrentPersianDate += " ";
		
		if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 10)
			CurrentPersianDate += "0" +Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		else
			CurrentPersianDate += "" +Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		
		CurrentPersianDate += "_"+ min;
		
		CurrentPersianDate = CurrentPersianDate.replace('/', '_');
				
		return CurrentPersianDate;
	}
	
	/**
	 * Returns the MD5 digest as 32 lowercase hex characters, two per byte. The input is encoded
	 * with the platform default charset, and "" is returned if MD5 is unavailable.
	 */
	public static final String GenerateMD5Hash(String s) 
	{
		try 
		{
		    
		    MessageDigest digest = MessageDigest.getInstance("MD5");
		    digest.update(s.getBytes());
		    byte messageDigest[] = digest.digest();
		    
		    StringBuffer hexString = new StringBuffer();
		    for (int i=0; i<messageDigest.length; i++)
		    {
		        // Masking with 0xFF turns the signed byte into 0 to 255; the loop pads single
		        // digits, so byte 0x0A gives "0a".
		        String h = Integer.toHexString(0xFF & messageDigest[i]);
		        
		        while (h.length() < 2)
		            h = "0" + h;
		        
		        hexString.append(h);
		    }
		    
		    return hexString.toString();

		} 
		catch (NoSuchAlgorithmException e) 
		{
		    e.printStackTrace();
		}
		return "";
	}	
	
	/**
	 * Rounds half-up to the cached DecimalPlaces without refreshing it. With 2 places, "2.345"
	 * becomes 2.35, giving "2.35"; with 0 places, "2.5" becomes 3, giving "3.0". Text BigDecimal
	 * cannot parse is returned unchanged.
	 */
	public static String RoundWithCurrentProjectDecimalPlaces(String value)
	{
		try
		{
			BigDecimal bd = new BigDecimal(value);
			int dcm = ValueKeeper.DecimalPlaces;
			
			if (dcm < 0) dcm = 0;
			
			bd = bd.setScale(dcm, RoundingMode.HALF_UP);
			
			// doubleValue always prints at least one fractional digit, so whole results end in
			// ".0".
			return "" + bd.doubleValue();
		}
		catch (Exception ex)
		{
			return value;
		}
	}
	
	/**
	 * Appends the text as given, with no newline added, to TXT.txt at the external storage root;
	 * any I/O error is ignored.
	 */
	public static void WriteTextToFileOnSD(String txt)
	{
		try
		{
			String path = Environment.getExternalStorageDirectory().getPath() + "/TXT.txt";
			
		    FileWriter fileWriter = new FileWriter(path, true);
		    BufferedWriter out = new BufferedWriter(fileWriter);
		    out.append(txt);
		    out.close();
		}
		catch (Exception ex)
		{}
	}
	
	/**
	 * Expects yyyyMMdd: four year digits, two month digits, then the rest as the day. It returns
	 * DateHelper's Iranian date text for that day, or "" if parsing or conversion throws.
	 */
	public static String convertEngDateToPersian(String engDate)
	{
		String s = "";
		try
		{
			int s_yr = Integer.parseInt(engDate.substring(0, 4));
			int s_mn = Integer.parseInt(engDate.substring(4, 6));
			int s_dy = Integer.parseInt(engDate.substring(6));
			
			DateHelper dhStart = new DateHelper(s_yr, s_mn, s_dy);
			
			s = dhStart.getIranianDate();
		}
		catch (Exception ex)
		{}
		
		return s;
	}
	
}
