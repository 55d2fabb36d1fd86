/*
 * Post-processes camera photos on disk and reads GPS position from their EXIF data. ResizePhoto
 * decodes the file at reduced resolution and may scale it by a percentage. It can also draw a
 * yellow date line and watermark text near the bottom edge. It then overwrites the same path with
 * a JPEG and returns a fresh stream over the new file. GetLocationDataFromImage reads the four GPS
 * tags and turns each degree/minute/second string into signed decimal degrees through
 * convertToDegree.
 */
package tools.hadi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class CameraHelper {
	/**
	 * Returns an open stream over the rewritten file, which the caller must close, or null if the
	 * photo can't be decoded or an I/O step fails. ImageQualityLevel goes straight to JPEG
	 * compression, so it must be 0 to 100.
	 */
	public static FileInputStream ResizePhoto(String PhotoPath,int ImageSizePercent ,int ImageQualityLevel, boolean AddWatermark,boolean AddTimeStamp,String WatrmarkText)
	{
		File oldFile=new File(PhotoPath);
		FileInputStream fis =null;
		try {
			
			BitmapFactory.Options o = new BitmapFactory.Options();
	        // inSampleSize 2 keeps every second pixel in each direction, so a 4000x3000 photo
	        // decodes to about 2000x1500 using a quarter of the memory; all later sizes are
	        // relative to this decoded bitmap.
	        o.inSampleSize=2;
	        fis = new FileInputStream(oldFile);
	       
	        Bitmap bitmap = BitmapFactory.decodeStream(fis,null,o);
	        fis.close();
	        if(bitmap==null)
	        	return null;
	        Bitmap scaledBitmap = null;
	        
	        File photoFile=new File(PhotoPath);
	        long FileSize=photoFile.length();
	        
	        
	        
	        int ImageQuality=ImageQualityLevel;
	        
	        final int Original_Width = bitmap.getWidth();
	        final int Original_Height = bitmap.getHeight();

	        // Example: at 50 percent a 2000x1500 decoded bitmap becomes 1000x750; the float
	        // division keeps percentages below 100 from truncating to zero.
	        int Scaled_Width= (int) (ImageSizePercent/100f * Original_Width);
	        int Scaled_Height= (int) (ImageSizePercent/100f * Original_Height);
	        
	        // The size of the file on disk decides this: files under 400000 bytes keep the decoded
	        // size whatever percentage was asked for, though they are still sampled down and
	        // recompressed.
	        if(FileSize<400000)
	        {
	        	Scaled_Width= Original_Width;
	            Scaled_Height= Original_Height;
	        }
	        
	        
	        // Only the height is compared: at 100 percent, or after the small-file override, the
	        // decoded bitmap is reused instead of scaled.
	        if(Scaled_Height==Original_Height) // if none of DownScale selected then just consider Image Quality
	        {
	        	scaledBitmap=bitmap;
	        }
	        else
	        {
	        	scaledBitmap = Bitmap.createScaledBitmap(bitmap,Scaled_Width, Scaled_Height, true);
	        	bitmap.recycle();
	        }
	        Bitmap TSBitmap = null;
	        if(AddTimeStamp || AddWatermark)
	        {
		        Calendar calendar = Calendar.getInstance();
		        String TimeStamp;
		        int index=calendar.getTime().toString().lastIndexOf("GMT");
		        if(index!=-1)
		   		 TimeStamp=calendar.getTime().toString().substring(0, calendar.getTime().toString().indexOf("GMT"));
		        else
		        	TimeStamp=calendar.getTime().toString();
		        
		        // Drawing needs a mutable bitmap, so the text is painted onto an ARGB_8888 copy.
		        TSBitmap= scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
		        Canvas cs = new Canvas(TSBitmap);
		        Paint tPaint = new Paint(); 
		        tPaint.setTextSize(20);
		        tPaint.setColor(Color.YELLOW);
		        tPaint.setStyle(Paint.Style.FILL); 
		        tPaint.setAntiAlias(true);
		        
		        Paint ditherPaint=new Paint();
		        ditherPaint.setDither(true);
		        
		        cs.drawBitmap(scaledBitmap, 0f, 0f,ditherPaint);
		        // The measured width of "yY" at size 20 serves as the line spacing that lifts the
		        // watermark above the date line.
		        float height = tPaint.measureText("yY"); 
		        
		        if(AddTimeStamp)
		        {
		        	DateHelper today=new DateHelper();
		        	
		    		// The date line's baseline sits 4 pixels above the bottom edge and 10 pixels
		    		// from the left.
		    		cs.drawText(today.getIranianDate(), 10, Scaled_Height- 4f, tPaint);
		        }
		        tPaint.setColor(Color.YELLOW);
		        if(AddWatermark)
		        {
		        	 if(WatrmarkText!=null && !WatrmarkText.equals(""))
			        	cs.drawText(WatrmarkText, 10,   Scaled_Height- height- 4f, tPaint);
		        }
		       
		        scaledBitmap.recycle();
	        }
	        
	        	if(oldFile.exists())
	        		oldFile.delete();
	        
	        	// The original file was deleted just above, so the JPEG written here replaces the
	        	// photo at the same path.
	        	FileOutputStream fo=new FileOutputStream(PhotoPath);
	       
	        	if(TSBitmap!=null)
	        		TSBitmap.compress(Bitmap.CompressFormat.JPEG, ImageQuality, fo);
	        	else
	        		scaledBitmap.compress(Bitmap.CompressFormat.JPEG, ImageQuality, fo);
	        
		        if(TSBitmap!=null)
		        {
		        	TSBitmap.recycle();
		        }
		        fo.close();
		        if (scaledBitmap != null) {
		            scaledBitmap.recycle();
		        }
		        fis=new FileInputStream(PhotoPath);
	        } 
	        catch (IOException e) {
	        return null;
	        }
		return fis;
	}
	
	
	public static class Loc
	{
		public float Latt;
		public float Longt;
	}
	
	public static Loc GetLocationDataFromImage(String ImagePath)
	{
		
		Loc location;
		
		try
		{
			ExifInterface exif;
		    exif = new ExifInterface(ImagePath);
		
		    Float Latitude = null;
		    Float Longitude = null;
		  
		    String LATITUDE = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
		    String LATITUDE_REF = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
		    String LONGITUDE = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
		    String LONGITUDE_REF = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
		  
		    if((LATITUDE !=null) 
		     && (LATITUDE_REF !=null)
		     && (LONGITUDE != null)
		     && (LONGITUDE_REF !=null))
		    {

		     // Any reference other than N or E makes the value negative, giving southern latitudes
		     // and western longitudes.
		     if(LATITUDE_REF.equals("N")){
		        Latitude = convertToDegree(LATITUDE);
		     }
		     else{
		        Latitude = 0 - convertToDegree(LATITUDE);
		     }
		  
		     if(LONGITUDE_REF.equals("E")){
		        Longitude = convertToDegree(LONGITUDE);
		     }
		     else{
		        Longitude = 0 - convertToDegree(LONGITUDE);
		     }
		    }
		    
		     // If any of the four tags is absent, Latitude and Longitude stay null and unboxing
		     // them into the float fields throws, so the catch returns null.
		     location=new Loc();
		     location.Latt=Latitude;
		     location.Longt=Longitude;
		  }
		  catch(Exception ex)
		  {
			  location=null;
		  }
		     
		  return location;
	    }

		/**
		 * Parses a rational triple such as "35/1,41/1,3000/100" into 35 + 41/60 + 30/3600 =
		 * 35.6917 degrees. A string lacking three comma-separated parts, each with a slash, throws
		 * into the caller's catch.
		 */
		private static Float convertToDegree(String stringDMS){
		  Float result = null;
		  String[] DMS = stringDMS.split(",", 3);
		
		  String[] stringD = DMS[0].split("/", 2);
		  Double D0 = new Double(stringD[0]);
		  Double D1 = new Double(stringD[1]);
		  Double FloatD = D0/D1;
		
		  String[] stringM = DMS[1].split("/", 2);
		  Double M0 = new Double(stringM[0]);
		  Double M1 = new Double(stringM[1]);
		  Double FloatM = M0/M1;
		 
		  String[] stringS = DMS[2].split("/", 2);
		  Double S0 = new Double(stringS[0]);
		  Double S1 = new Double(stringS[1]);
		  Double FloatS = S0/S1;
		  
		  result = new Float(FloatD + (FloatM/60) + (FloatS/3600));
		  

		  
		  return result;
		};
	
	
}
