/*
 * Shows three photo slots and a comment box for one activity code of the current project. onCreate
 * builds each slot's file path from ValueKeeper.DataBasePath, the project ID and the activity
 * code, shows any image already at that path, and loads the saved comment from tblSavedComments2.
 * Tapping a slot runs CreatePopUpMenu, which stores that slot's view and path in imgvPic and
 * imgPath and offers camera, gallery or delete. Camera and gallery results return through
 * onActivityResult, which sets Latt/Longt and calls ResizeAndSetPic. Those shared fields, and pop,
 * must be set by CreatePopUpMenu before any result arrives.
 */
package com.torvezo.remoteprojectmanagement;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;

import tools.hadi.CameraHelper;
import tools.hadi.FileHelper;
import tools.hadi.MessageBox;
import tools.hadi.PersianReshape;
import tools.hadi.ValueKeeper;

public class DialogActivity_TakePic extends Activity {
	/**
	 * Request code for the gallery chooser; it differs from TAKE_PICTURE so the switch in
	 * onActivityResult can tell the two results apart.
	 */
	private static final int FILE_SELECT_CODE = 253698;

	final int TAKE_PICTURE = 115;// do not duplicate request codes

	/**
	 * Read from the launching intent; it is part of every slot file name and the key of the saved
	 * comment row.
	 */
	int ActivityCode;
	boolean ImageTaked = false;
	/**
	 * imgPath holds the slot last chosen in CreatePopUpMenu, while imagePath1 to imagePath3 stay
	 * fixed for their slots.
	 */
	String imgPath, imagePath1, imagePath2, imagePath3;
	Context context;
	Bundle bundle;
	PopupWindow pop;
	ImageView imgvPic;
	Button btnOk;
	public static String Latt = "", Longt = "";// if user chooses a pic from
												// gallery, location of that
												// picture is obtained from
												// its meta data.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_take_pic);

		context = this;
		// The launching intent must carry extras, or this line throws; a missing ActivityCode key
		// gives 0, because getInt returns 0 by default.
		bundle = this.getIntent().getExtras();
		ActivityCode = bundle.getInt("ActivityCode");
		try {
			// Project 7 and activity 12 give DataBasePath + "/Images/7-12-1.jp"; slots 2 and 3
			// differ only in the suffix. If the project ID lookup throws, the path is left empty.
			imagePath1 = ValueKeeper.DataBasePath + "/Images/"
					+ ValueKeeper.getProjectID(context, false) + "-"
					+ ActivityCode + "-1.jp";
		} catch (Exception err) {
			imagePath1 = "";
		}
		try {
			imagePath2 = ValueKeeper.DataBasePath + "/Images/"
					+ ValueKeeper.getProjectID(context, false) + "-"
					+ ActivityCode + "-2.jp";
		} catch (Exception err) {
			imagePath2 = "";
		}
		try {
			imagePath3 = ValueKeeper.DataBasePath + "/Images/"
					+ ValueKeeper.getProjectID(context, false) + "-"
					+ ActivityCode + "-3.jp";
		} catch (Exception err) {
			imagePath3 = "";
		}
		ImageView imgvActivity1 = (ImageView) findViewById(R.id.imgvActivity1);
		ImageView imgvActivity2 = (ImageView) findViewById(R.id.imgvActivity2);
		ImageView imgvActivity3 = (ImageView) findViewById(R.id.imgvActivity3);
		final EditText txtComment = (EditText) findViewById(R.id.txtComment);
		txtComment.setHint(PersianReshape
				.reshape(context, R.string.act_comment));
		txtComment.setTypeface(ValueKeeper.getTypeFace(context));

		// The saved comment is keyed by activity code and project ID; when rows match, CM_Text is
		// read from only one of them.
		Cursor crCmnt = ValueKeeper.GetDBHelper().ReadfromDB(
				"tblSavedComments2",
				"A_ActivityCode = " + ActivityCode + " AND P_ID = "
						+ ValueKeeper.getProjectID(context, true));
		if (crCmnt.getCount() > 0) {
			String cmnt = crCmnt.getString(crCmnt
					.getColumnIndex("CM_Text"));
			txtComment.setText(cmnt);
		}
		crCmnt.close();

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setText(PersianReshape.reshape(context, R.string.ok));
		btnOk.setTypeface(ValueKeeper.getTypeFace(context));

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String cmnt = txtComment.getText().toString();
				// Only non-empty text is saved, by deleting the old row and inserting a new one,
				// so this path keeps one row per activity and project; clearing the box leaves the
				// old comment stored.
				if (cmnt.length() > 0) {
					ValueKeeper.GetDBHelper().DeleteFromDB(
							"tblSavedComments2",
							"A_ActivityCode = " + ActivityCode + " AND P_ID = "
									+ ValueKeeper.getProjectID(context, true));
					ValueKeeper.GetDBHelper().InsertIntoDB(
							"tblSavedComments2",
							new String[] { "A_ActivityCode", "CM_Text", "P_ID" },
							new Object[] { ActivityCode, cmnt,
									ValueKeeper.getProjectID(context, true) });
				}
				finish();
			}
		});

		// A slot is decoded only if its file exists, and decode errors are swallowed, so the slot
		// keeps its layout image.
		try {
			File file = new File(imagePath1);
			if (file.exists()) {
				Bitmap bitmap1 = BitmapFactory.decodeFile(imagePath1);
				imgvActivity1.setImageBitmap(bitmap1);
			}
		} catch (Exception err) {
		}
		try {
			File file = new File(imagePath2);
			if (file.exists()) {
				Bitmap bitmap2 = BitmapFactory.decodeFile(imagePath2);
				imgvActivity2.setImageBitmap(bitmap2);
			}
		} catch (Exception err) {
		}
		try {
			File file = new File(imagePath3);
			if (file.exists()) {
				Bitmap bitmap3 = BitmapFactory.decodeFile(imagePath3);
				imgvActivity3.setImageBitmap(bitmap3);
			}
		} catch (Exception err) {
		}

		// Each slot passes its own fixed path, which CreatePopUpMenu then copies into the shared
		// imgPath field.
		imgvActivity1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CreatePopUpMenu(imgvActivity1, imagePath1);
			}
		});
		imgvActivity2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CreatePopUpMenu(imgvActivity2, imagePath2);
			}
		});
		imgvActivity3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CreatePopUpMenu(imgvActivity3, imagePath3);
			}
		});
	}

	public void CreatePopUpMenu(ImageView imgv, String imgpath) {
		// These fields tell TakeImage, the delete button and onActivityResult which slot to act
		// on.
		imgvPic = imgv;
		imgPath = imgpath;

		// instantiate the popup_window_layout layout file
		LayoutInflater layoutInflater = getLayoutInflater();
		View v = layoutInflater.inflate(R.layout.popup_window_layout, null);
		pop = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The Images folder is created here so the camera or the gallery copy has a folder to
		// write into.
		File imagesDir = new File(ValueKeeper.DataBasePath + "/Images");
		if (!imagesDir.exists()) {
			imagesDir.mkdirs();
		}
		// A background drawable is set so that outside touches can dismiss the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		// pop is created fresh on each call, so it is not yet showing and this branch shows it.
		if (!pop.isShowing()) {
			pop.showAsDropDown(imgv, 0, 0);
		} else {
			pop.dismiss();
		}
		Button btnTackPic = (Button) v.findViewById(R.id.btnPopUpTackPic);
		Button btnSelectPic = (Button) v.findViewById(R.id.btnpopUpSelectPic);
		Button btnDeletePic = (Button) v.findViewById(R.id.btnpopUpDeletePic);

		TextView lblTackPic = (TextView) v.findViewById(R.id.lblPopUpTackPic);
		TextView lblSelectPic = (TextView) v
				.findViewById(R.id.lblPopUpSelectPic);
		TextView lblDeletePic = (TextView) v
				.findViewById(R.id.lblPopUpDeletePic);

		TextView lblCaption = (TextView) v.findViewById(R.id.lblPopUpCaption);
		lblCaption.setTypeface(ValueKeeper.getTypeFace(context));
		lblSelectPic.setTypeface(ValueKeeper.getTypeFace(context));
		lblTackPic.setTypeface(ValueKeeper.getTypeFace(context));
		lblDeletePic.setTypeface(ValueKeeper.getTypeFace(context));

		lblTackPic.setText(PersianReshape.reshape(context, R.string.TakePhoto));
		lblSelectPic.setText(PersianReshape
				.reshape(getString(R.string.TakeFromGallery)));
		lblCaption
				.setText(PersianReshape.reshape(getString(R.string.ChangeActivityPic)));
		lblDeletePic.setText(PersianReshape
				.reshape(getString(R.string.DeleteActivityPic)));
		btnTackPic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TakeImage();
			}
		});

		btnSelectPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showFileChooser();
			}
		});

		btnDeletePic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Delete clears the view, removes the slot file and then shows the camera
				// placeholder.
				imgvPic.setImageBitmap(null);
				DeleteFile(imgPath);
				imgvPic.setImageResource(R.drawable.camera_background);
			}
		});
	}

	private void TakeImage() {
		// Define the file-name to save photo taken by Camera activity
		// create parameters for Intent with filename
		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// The old slot file is removed first, and its Uri goes to the camera as EXTRA_OUTPUT, so
		// the camera writes straight to imgPath, which onActivityResult then reads.
		File file = new File(imgPath);
		if (file.exists()) {
			file.delete();
		}
		Uri outputFileUri = Uri.fromFile(file);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		// start the image capture Intent
		startActivityForResult(cameraIntent, TAKE_PICTURE);
	}

	private void showFileChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(
					Intent.createChooser(intent, "Select a File to Upload"),
					FILE_SELECT_CODE);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "Please install a File Manager.",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled result leaves the popup open and the slot
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			pop.dismiss();
			CameraHelper.Loc location;
			String path;
			switch (requestCode) {
			case TAKE_PICTURE:
				if (resultCode == Activity.RESULT_OK) {// Activity.RESULT_OK is
														// -1
					location = CameraHelper.GetLocationDataFromImage(imgPath);
					if (location != null) {
						Latt = location.Latt + "";
						Longt = location.Longt + "";
					} else {
						Latt = ValueKeeper.Latt;
						Longt = ValueKeeper.Longt;
					}

					// Passing null makes ResizeAndSetPic read the file the camera wrote at
					// imgPath.
					ResizeAndSetPic(null);
				}
				break;
			case FILE_SELECT_CODE:
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = data.getData();
					// From KitKat on, document-provider URIs need a different lookup.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						path = FileHelper
								.getPathFromUri(DialogActivity_TakePic.this,
										uri);
					} else {
						path = FileHelper.getPathFromUri_KitKat(
								DialogActivity_TakePic.this, uri);
					}

					// Only names ending in .jpg, in any case, are accepted. The message box's
					// action reopens the chooser, and the early return also skips the super call
					// below.
					if (!path.toLowerCase().endsWith(".jpg")) {
						MessageBox
								.Show(context, R.string.error,
										R.string.invalid_image_file,
										new Runnable() {
											@Override
											public void run() {
												showFileChooser();
											}
										},
										MessageBox.MessageBoxIcon.Error);
						return;
					}

					// Unlike the camera branch, there is no fallback here: without metadata, Latt
					// and Longt keep their earlier values.
					location = CameraHelper.GetLocationDataFromImage(path);
					if (location != null) {
						Latt = location.Latt + "";
						Longt = location.Longt + "";
					}

					// The gallery path is passed so the picture is resized from there and then
					// copied over imgPath.
					ResizeAndSetPic(path);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A null galleryPath means the camera already wrote to imgPath. Otherwise the gallery file is
	 * resized for display and then copied over imgPath. If any step before the copy throws, the
	 * slot file stays unchanged.
	 */
	private void ResizeAndSetPic(String galleryPath) {
		try {
			// Resample the saved image to fit the ImageView
			String sourcePath = imgPath;
			if (galleryPath != null) {
				sourcePath = galleryPath;
			}
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inJustDecodeBounds = true;

			// The resized image arrives as a stream, which is decoded only for display and closed
			// straight after.
			FileInputStream fis = CameraHelper
					.ResizePhoto(sourcePath, ValueKeeper.ImageSizePercent,
							ValueKeeper.ImageQualityPercent, true, true,
							"Remote Project Management");
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			fis.close();

			// Set the ImageView bitmap to the newly added image
			imgvPic.setImageBitmap(bitmap);
			// The view is updated before the copy, so if the copy throws, the new image is on
			// screen while the slot file stays as it was.
			ImageTaked = true;
			imgvPic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imgvPic.setAdjustViewBounds(true);

			// Only gallery picks need copying, since the camera has already written to imgPath.
			if (galleryPath != null) {
				FileHelper.copy(galleryPath, imgPath);
			}
			
			
		} catch (NullPointerException err) {
			Toast.makeText(
					context,
					PersianReshape.reshape(getResources().getString(
							R.string.ErrorInSaveFile)), Toast.LENGTH_LONG)
					.show();
		} catch (Exception err) {
			Toast.makeText(
					context,
					PersianReshape.reshape(getResources().getString(
							R.string.ErrorInSaveFile)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * File.delete returns false instead of throwing for a missing file, and that result is ignored
	 * here.
	 */
	private void DeleteFile(String filePath) {
		try {
			File fileToDelete = new File(filePath);
			fileToDelete.delete();
		} catch (Exception err) {
			Log.e("tag", err.getMessage());
		}
	}

}
